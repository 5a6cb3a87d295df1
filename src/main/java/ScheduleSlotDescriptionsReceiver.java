/*
 * Reads one schedule slot description of PACKET_LENGTH bytes from TCP and decodes it. The layout
 * is: slot type at byte 0, seven must-be-zero bytes at 1–7, and the slot parameter as two
 * big-endian timestamp parts at 8 and 12. receiveSSD leaves the fields unchanged when the read is
 * short.
 */
import java.net.Socket;

class ScheduleSlotDescriptionsReceiver extends ScheduleSlotDescriptions {

    public ScheduleSlotDescriptionsReceiver(short slot_type, Timestamp slot_parameters) {
        super(slot_type, slot_parameters);
    }

    public ScheduleSlotDescriptionsReceiver() {
    }

    public void create_Datagram_ScheduleSlotDescriptions(byte[] buffer) {
        // Creates an ScheduleSlotDescriptions from a buffer of bytes
        slotType = buffer[0];
        System.arraycopy(buffer, 1, mBZ, 0, 7);
        slotParameter.integerPartOfSeconds = getIntFromByteArray(buffer, 8);
        slotParameter.fractionalPartOfSeconds = getIntFromByteArray(buffer, 12);
    }

    public boolean receiveSSD(Socket sock) {
        if (receivePacket(sock, this.buffer, 0, PACKET_LENGTH) != PACKET_LENGTH) {
            return false; //operation not completed
        }

        this.create_Datagram_ScheduleSlotDescriptions(this.buffer);
        return true;
    }
}
