/*
 * Builds a schedule slot description from given values or from another description and sends it
 * over TCP. sendSSD refills the buffer from the current fields before each write and ignores the
 * result of sendTCP.
 */
import java.net.Socket;

class ScheduleSlotDescriptionsToBeSend extends ScheduleSlotDescriptions {

    public ScheduleSlotDescriptionsToBeSend(short slot_type, Timestamp slot_parameters) {
        super(slot_type, slot_parameters);
    }

    public ScheduleSlotDescriptionsToBeSend(ScheduleSlotDescriptionsReceiver ssd) {
        super(ssd.slotType, ssd.slotParameter);
    }

    public ScheduleSlotDescriptionsToBeSend(ScheduleSlotDescriptions ssd) {
        super(ssd.slotType, ssd.slotParameter);
    }

    public ScheduleSlotDescriptionsToBeSend() {
    }

    public void sendSSD(Socket sock) {
        this.datagrams_To_Buffer();

        this.sendTCP(sock, PACKET_LENGTH);
    }
}
