package alvalio;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Calendar;

public class OWAMP_ControlClient extends OWAMP_Base {

    private InetAddress serverAddress;
    private byte[] senderAddress = new byte[16]; // IPv6 format size
    private byte[] receiverAddress = new byte[16]; // IPv6 format size
    private int[] arrayOfSenderTCPportNumber;
    private RequestSessionToBeSend[] arrayOfdataRS;
    private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;


    public boolean readConfigFile(int index) {

        boolean IPv6;
        RandomAccessFile configFile;
        int i = 0;

        try {
            configFile = new RandomAccessFile("RSconfigFile.txt", "r");
            this.arrayOfdataRS[index] = new RequestSessionToBeSend();
            
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            try {
                this.arrayOfdataRS[index].confSender = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].confSender = -1;
            }

            if (this.arrayOfdataRS[index].confSender != 0 && this.arrayOfdataRS[index].confSender != 1) {
                System.err.println("Error: The value of confSender read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            
            try {
                this.arrayOfdataRS[index].confReceiver = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].confReceiver = -1;
            }

            if (this.arrayOfdataRS[index].confReceiver != 0 && this.arrayOfdataRS[index].confReceiver != 1) {
                System.err.println("Error: The value of confReceiver read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            
            try {
                this.arrayOfdataRS[index].numberOfScheduleSlots = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].numberOfScheduleSlots = -1;
            }

            if (this.arrayOfdataRS[index].numberOfScheduleSlots == -1) {
                System.err.println("Error: The value of numberOfScheduleSlots read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            
            try {
                this.arrayOfdataRS[index].numberOfPackets = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].numberOfPackets = -1;
            }

            if (this.arrayOfdataRS[index].numberOfPackets == -1) {
                System.err.println("Error: The value of numberOfPackets read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            try {
                this.arrayOfdataRS[index].senderPort = Integer.parseInt(configFile.readLine().trim());
            } catch(NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading Sender port number.");
                System.err.println();
                return false;
            }

            if (this.arrayOfdataRS[index].senderPort < 0 || this.arrayOfdataRS[index].senderPort >= 65536) {
                System.err.println("Error: Sender port number out of range (" + this.arrayOfdataRS[index].senderPort + ").");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            try {
                this.arrayOfdataRS[index].receiverPort = Integer.parseInt(configFile.readLine().trim());
            } catch(NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading Receiver port number.");
                System.err.println();
                return false;
            }

            if (this.arrayOfdataRS[index].receiverPort < 0 || this.arrayOfdataRS[index].receiverPort >= 65536) {
                System.err.println("Error: Receiver port number out of range (" + this.arrayOfdataRS[index].receiverPort + ").");
                System.err.println();
                return false;
            }

            // read sender address
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            {
                String address = configFile.readLine().trim();
                String addressAux = address;
                int senderTCPportNumber = 4181;
                IPv6 = false;

                try {
                    if (address.indexOf("[") != -1) {
                        IPv6 = true;
                        if (address.indexOf("]:") != -1) {
                            senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
                        }
                        address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                    } else if (address.indexOf(":") != -1) {
                        senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
                        address = address.substring(0, address.indexOf(":"));
                    }

                    // Check if the value of this.arrayOfSenderTCPportNumber read from configuation file is valid
                    if (senderTCPportNumber < 0 || senderTCPportNumber >= 65536) {
                        System.err.println("Error: Sender TCP port number out of range (" + senderTCPportNumber + ").");
                        System.err.println();
                        return false;
                    } else {
                        this.arrayOfSenderTCPportNumber[index] = senderTCPportNumber;
                    }

                    // Get sender IP address in byte form
                    InetAddress[] inetAddress = InetAddress.getAllByName(address);
                    
                    for (i = 0; i < inetAddress.length; i++) {
                        if (IPv6 && inetAddress[i].getAddress().length == 16){
                            this.senderAddress = inetAddress[i].getAddress();
                            break;
                        } else if (!IPv6 && inetAddress[i].getAddress().length == 4) {
                            this.senderAddress = inetAddress[i].getAddress();
                            break;
                        }
                        if (i == inetAddress.length-1) {
                            System.err.println("Error: There isn't a valid IPv" + ((IPv6) ? 6 : 4) + " address for the sender address introduced (" + address + ").");
                            System.err.println();
                            return false;
                        }
                    }
                    
                    // If the sender address is a loopback address, then the OWAMP-Control connection will only be
                    // possible if the Server is on the same machine
                    if (InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()) {
                        if (!isAnyLocalAddress(this.serverAddress)) {
                            System.err.println("Error: The sender address can only be loopback address if the " +
                                               "Control-Client is on the same machine were the Server is running.");
                            System.err.println();
                            return false;
                        }
                    }

                    System.arraycopy(this.senderAddress, 0, this.arrayOfdataRS[index].senderAddress, 0, this.senderAddress.length);
                } catch(NumberFormatException e) {
                    System.err.println("Error: The the sender address read is not a valid address (" + addressAux + ").");
                    System.err.println("The sender address should be in the following format:\n\n" +
                                       "    IPv4_address:TCPportNumber    // for IPv4 address\n" +
                                       "    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
                                       "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \n" +
                                       "Control-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \n" +
                                       "the sender address can be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                } catch(Exception e) {
                    System.err.println("Error: The the sender address read is not a valid address (" + addressAux + ").");
                    System.err.println("The sender address should be in the following format:\n\n" +
                                       "    IPv4_address:TCPportNumber    // for IPv4 address\n" +
                                       "    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
                                       "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \n" +
                                       "Control-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \n" +
                                       "the sender address can be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                }
            }

            // read receiver address
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            {
                String address = configFile.readLine().trim();
                String addressAux = address;
                IPv6 = false;

                try {
                    if (address.indexOf("[") != -1) {
                        IPv6 = true;
                        this.arrayOfdataRS[index].mbz_iPVN = 6;
                        if(address.indexOf("]:") != -1) {
                            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between " +
                                               "the Server and receiver should be defined when running OWAMP_Server.");
                            System.err.println();
                            return false;
                        }
                        address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                    } else {
                        this.arrayOfdataRS[index].mbz_iPVN = 4;
                        if (address.indexOf(":") != -1) {
                            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between " +
                                               "the Server and receiver should be defined when running OWAMP_Server.");
                            System.err.println();
                            return false;
                        }
                    }

                    // Get receiver IP address in byte form
                    InetAddress[] inetAddress = InetAddress.getAllByName(address);
                    
                    for (i = 0; i < inetAddress.length; i++) {
                        if (IPv6 && inetAddress[i].getAddress().length == 16){
                            this.receiverAddress = inetAddress[i].getAddress();
                            break;
                        } else if (!IPv6 && inetAddress[i].getAddress().length == 4) {
                            this.receiverAddress = inetAddress[i].getAddress();
                            break;
                        }
                        if (i == inetAddress.length-1) {
                            System.err.println("Error: There isn't a valid IPv" + ((IPv6) ? 6 : 4) + " address for the receiver address introduced (" + address + ").");
                            System.err.println();
                            return false;
                        }
                    }
                    // If only one of the sender address and the receiver address is a loopback address
                    // then implementation returns error
                    if ((InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()
                            && !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())
                            || (!InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()
                            && InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())) {
                        if (InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()) {
                            System.err.println("Error: The sender address is loopback address and receiver address isn't.");
                        }
                        if (InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) {
                            System.err.println("Error: The receiver address is loopback address and sender address isn't.");
                        }
                        System.err.println();
                        return false;
                    } else if (this.senderAddress.length != this.receiverAddress.length) {
                        System.err.println("Error: The sender and receiver address should have the same IP version.");
                        System.err.println();
                        return false;
                    }

                    System.arraycopy(this.receiverAddress, 0, this.arrayOfdataRS[index].receiverAddress, 0, this.receiverAddress.length);

                } catch(NumberFormatException e) {
                    System.err.println("Error: The the receiver address read is not a valid address (" + addressAux + ").");
                    System.err.println("The receiver address should be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                } catch(Exception e) {
                    System.err.println("Error: The the receiver address read is not a valid address (" + addressAux + ").");
                    System.err.println("The receiver address should be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                }
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            
            try {
                this.arrayOfdataRS[index].paddingLenght = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].paddingLenght = -1;
            }

            if (this.arrayOfdataRS[index].paddingLenght == -1) {
                System.err.println("Error: The value of paddingLenght read is not valid.");
                System.err.println();
                return false;
            }
            
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int year = 0;
            try {
                year = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the year value.");
                System.err.println();
                return false;
            }
            
            if (year < 1970 || year > 2036) {
                System.err.println("Error: The value of year read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int month = 0;
            try{
                month = Integer.parseInt(configFile.readLine().trim());
                month--;
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the month value.");
                System.err.println();
                return false;
            }

            if (month < 0 || month > 11) {
                System.err.println("Error: The value of month read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int date = 0;
            try{
                date = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the date value.");
                System.err.println();
                return false;
            }

            if (date < 1 || date > 31) {
                System.err.println("Error: The value of date read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int hour = 0;
            try{
                hour = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the hour value.");
                System.err.println();
                return false;
            }

            if (hour < 0 || hour > 23) {
                System.err.println("Error: The value of hour read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int minute = 0;
            try{
                minute = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the minute value.");
                System.err.println();
                return false;
            }

            if (minute < 0 || minute > 59) {
                System.err.println("Error: The value of minute read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int second = 0;
            try{
                second = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the second value.");
                System.err.println();
                return false;
            }

            if (second < 0 || second > 59) {
                System.err.println("Error: The value of second read is not valid.");
                System.err.println();
                return false;
            }

            Calendar startTime = Calendar.getInstance();
            startTime.set(year, month, date, hour, minute, second);
            startTime.set(Calendar.MILLISECOND, 0);

            this.arrayOfdataRS[index].startTime = new Timestamp((startTime.getTimeInMillis()), (short) 1);

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            double timeOut = 0.0;
            try {
                timeOut = Double.parseDouble(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                timeOut = -1;
            }

            if (timeOut < 0) {
                System.err.println("Error: The value of timeOut read is not valid.");
                System.err.println();
                return false;
            }
            this.arrayOfdataRS[index].timeout = new Timestamp(timeOut, (short) 0);

            byte typePDescriptor_Type = 0;

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            
            try {
                typePDescriptor_Type = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                typePDescriptor_Type = -1;
            }

            if (typePDescriptor_Type == -1 || typePDescriptor_Type != 0 && typePDescriptor_Type != 1) {
                System.err.println("Error: The type of typePDescriptor read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }

            int typePDescriptor_Value = 0;
            try {
                typePDescriptor_Value = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                typePDescriptor_Value = -1;
            }

            if (typePDescriptor_Value == -1) {
                System.err.println("Error: The value of typePDescriptor read is not valid.");
                System.err.println();
                return false;
            }

            this.arrayOfdataRS[index].typeP_Descriptor = generateTypeP_Descriptor(typePDescriptor_Type, typePDescriptor_Value);

            this.arrayOfdataSSD[index] = new ScheduleSlotDescriptionsToBeSend[this.arrayOfdataRS[index].numberOfScheduleSlots];
            for (i = 0; i< this.arrayOfdataRS[index].numberOfScheduleSlots; i++) {
                this.arrayOfdataSSD[index][i] = new ScheduleSlotDescriptionsToBeSend();

                while (configFile.readByte() == '#') {
                    configFile.readLine();
                }

                try {
                    this.arrayOfdataSSD[index][i].slotType = (byte) Integer.parseInt(configFile.readLine().trim());
                } catch (NumberFormatException e) {
                    System.err.println(e);
                    this.arrayOfdataSSD[index][i].slotType = -1;
                }

                if (this.arrayOfdataSSD[index][i].slotType != 0 && this.arrayOfdataSSD[index][i].slotType != 1) {
                    System.err.println("Error: The value of slotType " + i + " read is not valid.");
                    System.err.println();
                    return false;
                }

                // slot parameter can be meanWaitIR or timestamp value
                while (configFile.readByte() == '#') {
                    configFile.readLine();
                }
                
                double parameter = 0.0;
                try {
                    parameter = Double.parseDouble(configFile.readLine().trim());
                } catch(NumberFormatException e) {
                    System.err.println(e);
                    parameter = -1;
                }

                if (parameter < 0) {
                    System.err.println("Error: The value of slot parameter " + i + " read is not valid.");
                    System.err.println();
                    return false;
                } else if (this.arrayOfdataSSD[index][i].slotType == 0) {
                    // if slot_Type is Poisson the parameter specified in configuration file should be the mean value
                    this.arrayOfdataSSD[index][i].slotParameter = generateSlotParameter(parameter);
                } else {
                    this.arrayOfdataSSD[index][i].slotParameter = new Timestamp(parameter, (short) 0);
                }
            }

        } catch (IOException ex) {
            System.err.println(ex);
            System.err.println("Error: Error reading from configurations file.");
            System.err.println();
            System.err.println("Possible error:");
            System.err.println("i)  The format required is not followed.");
            System.err.println("ii) Error reading from file");
            System.err.println();
            return false;
        }
        return true;
    }

}
