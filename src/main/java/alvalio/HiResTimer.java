package alvalio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

import jdk.internal.perf.Perf;

/** Hi resolution counter and time of day, based on sun.misc.Perf, on the
  * Linux gettimeofday function or on an NTP server time reference.
  */

public class HiResTimer extends Thread {

    // NTP port number
    static final int NTPport = 123;

    // Socket connection timeout (in milliseconds)
    static final int TIMEOUT = 120000;

    /**
     * Constructor of the class HiResTimer. Sets up the environment to support 
     * the HiResTimer.  
     *
     * @param   ntpServerAddress the address of the NTP server we are going to 
     *                           use instead of using the internal system 
     *                           clock as the time reference. If the string 
     *                           is null, then the internal system clock will 
     *                           be used as time reference.
     * @param   updateInterval   the value (in minutes) to be used for the 
     *                           interval time between two consecutives 
     *                           updates to the time reference. 
     */
    public HiResTimer(String ntpServerAddress, int updateInterval) { 

        // Setup the Hi Resolution Timer environment
        newHiResTimer (ntpServerAddress, updateInterval);
    }

    /**
     * Constructor of the class HiResTimer. Sets up the environment to support
     * the HiResTimer. The update interval of the time reference is two minutes.
     *
     * @param   ntpServerAddress the address of the NTP server we are going to
     *                           use instead of using the internal system 
     *                           clock as the time reference. If the string 
     *                           is null, then the internal system clock will 
     *                           be used as time reference.
     */
    public HiResTimer(String ntpServerAddress) {

        // Setup the Hi Resolution Timer environment (two minutes by default)
        newHiResTimer (ntpServerAddress, 2);
    }

    /**
     * Constructor of the class HiResTimer. Sets up the environment to support
     * the HiResTimer. The time reference is the system time.
     *
     * @param   updateInterval the value (in minutes) to be used for the
     *                         interval time between two consecutives updates
     *                         to the time reference.
     */
    public HiResTimer(int updateInterval) {

        // Setup the Hi Resolution Timer environment
        newHiResTimer (null, updateInterval);
    }

    /**
     * Constructor of the class HiResTimer. Sets up the environment to support 
     * the HiResTimer. Two minutes is the value used by default for the update
     * interval of the time reference with the system clock.
     */
    public HiResTimer() {

        // Setup the Hi Resolution Timer environment
        newHiResTimer (null, 2);
    }

    // Ntp server address.
    private InetAddress ntpServerAddress;

    // UDP socket to communicate with the ntp server.
    private DatagramSocket socketToNTPserver = null;

    // Message to be sent to the ntp server.
    private NTP_MessageToBeSend ntpMessageToBeSend = null;

    // Message received from the ntp server.
    private NTP_MessageReceiver ntpMessageReceiver = null;

    // Datagram packet to be received from the ntp server.
    private DatagramPacket incoming = null;

    // The value in minutes to be used for the interval time between two
    // consecutives updates to the time reference. 
    private int updateInterval;

    // Variable to indicate the current operating system is Linux or Windows 
    // (1 - Linux, 0 - Windows, 2 - Others).
    private short testOS;

    // Variable to hold the seconds and microseconds past Midnight, January 1,
    // 1970 UTC, as an array of 2 elements, it needs a JNI implementation.
    long timeval[] = new long [2];

    // Variable for Perf class (sun.misc.Perf) .
    private Perf hiResTimer;

    // Frequency of the High Resolution Timer.
    private double freq;           

    // Reference time used as a reference for the HiResTimer determined by using
    // sun.misc.Perf
    private double timeReference;

    // Counter reference determined by using sun.misc.Perf.
    private double counterReference;

    /**
     * Setup the Hi Resolution Timer environment.
     *
     * @param   serverAdd      ntp server address. Could be equal to null, 
     *                         then the system clock is used.
     * @param   updateInterval the value (in minutes) to be used for the 
     *                         interval time between two consecutives updates
     *                         to the time reference.
     */
    public void newHiResTimer(String serverAdd, int updateInterval) {

        // Get the NTP server address
        if (serverAdd != null) {
            try {
                ntpServerAddress = InetAddress.getByName(serverAdd);
            } catch (Exception e) {

                // Couldn't resolve the NTP server address
                System.err.println ( "Error: "+e);
                System.exit(1);
            }
        } else {
            ntpServerAddress = null;
        }

        // Set the interval time (in minutes) between two consecutives updates 
        // to the time reference (one minute at least).
        this.updateInterval = Math.max(updateInterval, 1);

        // Instantiate an object Perf here because 
        // Perf.getPerf () is very time consuming.  
        hiResTimer = Perf.getPerf ();

        // Calculate frequency here because highResFrequency () is a very time 
        // consuming system call and this value is not expected to change.
        freq = hiResTimer.highResFrequency ();

        // Initialize the variable testOS "use Others", just in case we can 
        // not identified if we are running on Windows or Linux.
        testOS = 2;

        // Initialize the variable osName to the OS name in lower case.
        String osName = ((String)System.getProperties().get("os.name")).toLowerCase();
        // Windows case
        if (osName.indexOf("windows") > -1) {
            testOS = 0;
        }

        // Linux case
        if (osName.indexOf("linux") >-1) {

            if (serverAdd != null) {
                // An NTP server was defined, we will be using the sun.misc.Perf 
                // object with the socket connection with the NTP server to 
                // determine the timeReference and we are running on Linux, so 
                // we will be using the sun.misc.Perf object to flow the System
                // time by default.
                testOS = 2;
            } else {
                // We are running on Linux and we are going to run on Java, so we 
                // are using the "gettimeofday" method from system to get the time 
                // reference.
                testOS = 1;
                try {
                    // Load our Library that implements JNI and calls the kernel's 
                    // function to resolve high resolutions problems:
                    //   gettimeofday(DWORD[0], DWORD[1])
                    //   DWORD[0]: seconds 
                    //   DWORD[1]: microseconds (1/1000000)
                    Runtime.getRuntime().load(System.getProperty("user.dir")+
                                        "/HiResTimer/JNIgettimeofday/libHiResTimerImp.so");
                } catch (UnsatisfiedLinkError e) {

                    // Couldn't load the .so file.
                    e.printStackTrace();
                    System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
                    System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
                    System.out.println();
                    testOS = 2;
                } catch (Exception e) {

                    // Couldn't load the .so file.
                    e.printStackTrace();
                    System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
                    System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
                    System.out.println();
                    testOS = 2;
                }
            }
        }

        if ((testOS == 0) || (testOS == 2)) {

            // Initiate the new socket to connect and send messages to the NTP 
            // server to get the time reference.
            if (this.ntpServerAddress != null) {
                try {
                    // Create socket connection to handle the messages to NTP server.
                    socketToNTPserver = new DatagramSocket();
                    socketToNTPserver.setSoTimeout (TIMEOUT);

                    // Create a Datagram byte buffer containing the RFC 1305 request.
                    ntpMessageToBeSend = new NTP_MessageToBeSend ((byte)3);

                    // Create a message to be received by the server.
                    ntpMessageReceiver = new NTP_MessageReceiver();

                    // Packet to be received from the server.
                    incoming = new DatagramPacket (ntpMessageReceiver.buffer, 
                                                   ntpMessageReceiver.buffer.length, 
                                                   ntpServerAddress, NTPport);
                } catch (Exception e) {

                    // Exit the program because of the error.
                    System.err.println ("Error: "+e);
                    if (socketToNTPserver != null)
                        socketToNTPserver.close();
                    System.exit(1);
                }
            }

            // Get the Time reference for the first time, we might be running 
            // on Windows or any other system but Linux and running from Java.
            if (!getTimeReference ()) {

                // Exit the program because of the error occurred trying to 
                // get the time reference.
                System.exit(1);
            }

            // Show the origin time to be used as a reference for the HiResTimer
            // (only if we are using an NTP server).
            if (this.ntpServerAddress != null) {
                Calendar time = Calendar.getInstance();
                System.out.print ("Time reference: ");
        
                // Get time instance
                time.setTimeInMillis ((long)timeReference);
                System.out.println (time.getTime()+" (fraction = "+
                    timeReference%1000+" ms)\n");
            }

            // Starts the thread of execution.
            start ();
        }
    }

    /**
     * Synchronize the time reference with the time reference used for the
     * HiResTimer, trying to keep the clocks on Server and Clients at lest 
     * synchronized.  
     */
    public void run() {

        try{
            Calendar date = Calendar.getInstance(); 
            long currentTime = 0; 
            int minute = 0;
            int nextMinute = 0;
            
            while (true) {

                // Get the current time
                currentTime = ((long)milliTime ());

                // Get time instance
                date.setTimeInMillis (currentTime);

                // Get the minute for this moment
                minute = date.get(Calendar.MINUTE);

                // Get the next minute where we must to sleep
                nextMinute = ((minute/updateInterval)+1)*updateInterval;

                // And set the minute the correct one.
                date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 
                         date.get(Calendar.DAY_OF_MONTH), date.get
                         (Calendar.HOUR_OF_DAY), nextMinute, 0);

                // Set the second and millisecond to zero, so that we sleep
                // until the start of the next update minute.
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);

                // Now sleep
                sleep (date.getTimeInMillis()-currentTime);

                // Synchronize the time reference.
                synchronizeTimeReference ();
            }
        } catch (Exception e) {

            // Stop resynchronizing the time reference
        }
    }

    /**
     * Get a new time reference (used for the HiResTimer), based on the system
     * clock or on an NTP server. 
     *
     * @return  true if it was possible to synchronize the time reference or 
     *          false otherwise
     */
    public boolean getTimeReference () {

        // Set maximum priority to this thread to execute this block of code very fast.
        this.currentThread().setPriority(MAX_PRIORITY);

        if (ntpServerAddress == null) {

            // We are using local system clock, no socket connection necessary

            long timeAux;

            timeAux = System.currentTimeMillis();
            do {
                // Get the instant counter by using the sun.misc.Perf object
                counterReference = hiResTimer.highResCounter ();

                // Get the instant time by using the system time
                timeReference = System.currentTimeMillis();
            } while (timeReference == timeAux);

            // Set normal priority to this thread again
            currentThread().setPriority(NORM_PRIORITY);

            // verify if it was indeed possible to get an instant counterReference
            // and timeReference
            if (counterReference < 0) { 
                hiResTimer = Perf.getPerf ();
                if (hiResTimer.highResCounter () < 0) {
                    System.err.println ("Error: Unable to reset the counter.");

                    // Exit the program because of the error
                    System.exit(1);
                }

                // Call this same method again
                if (!getTimeReference ()) {

                    // Exit the program because of the error occurred trying to
                    // get the time reference.
                    System.exit(1);
                }
            }

            // Was possible to define the time reference
            return (true);
        } else {

            // We are using an NTP server time reference, we will use a socket 
            // connection to the server

            // We are at "Client" side getting the time reference for Windows.
            System.out.println("Getting time reference from NTP server "+ntpServerAddress+" ...");

            try {
                // Send a message to the server 
                if (!ntpMessageToBeSend.sendMessage(ntpServerAddress, socketToNTPserver, NTPport)) {
                    System.err.println ("Error: Error getting time reference from NTP server "+
                                        ntpServerAddress+".");

                    // Set normal priority to this thread again
                    currentThread().setPriority(NORM_PRIORITY);

                    // Close the socket with the NTP server. 
                    socketToNTPserver.close();

                    // Couldn't send message to the NTP server.
                    return (false);
                }

                // Get the instant ticket by using the highResCounter() of 
                // the sun.misc.Perf object
                long counterAux = getTicks ();

                // Read the reply to the NTP request
                socketToNTPserver.receive(incoming);

                // Get the instant ticket by using the 
                // highResCounter () of the sun.misc.Perf object
                counterReference = getTicks ();

                // Number of ticks between sending and receiving
                timeReference = counterReference-counterAux;

                // Calculate the time  in milliseconds between two tickets
                double destinationTimestamp = timeReference*1000/freq;

                // Create the individual parts of the message received from 
                // the NTP server 
                ntpMessageReceiver.create_Datagram_NTP_MessageReceived ();

                // Now we are going to adjust the value of timeReference to 
                // avoid local clock offset we are going to:
                // 
                // Calculate the  time needed to transmit a message 
                // from client to server as:
                // (NTP server transmitTimeStamp [milliseconds] - time to 
                //  receive the message on the Client side [milliseconds]) 
                // 
                // + the time needed to transmit a message from the Client 
                // side to the server as:
                // (time in milliseconds to create a message to be send to 
                // the server before sending it - NTP server 
                // originateTimestamp [milliseconds])
                // 
                // And then divide that the result by two to obtain an 
                // estimate of the host and the server's difference:

                // Add the clock offset to the current time
                double localClockOffset =((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970()-
                                    ntpMessageReceiver.originateTimestamp.timeInMillisecondsSince1970())+
                                    ntpMessageReceiver.transmitTimestamp.timeInMillisecondsSince1970() -
                                    destinationTimestamp)/2;

                // Calculate the new timeReference.
                timeReference = destinationTimestamp + localClockOffset;

                // Set normal priority to this thread again
                currentThread().setPriority(NORM_PRIORITY);

                // Close the socket with the NTP server if the synchronization fails. 
                if (!synchronizeTimeReference ()) {
                    socketToNTPserver.close();

                    // Was not possible synchronize the time reference
                    return (false);
                }
            } catch (Exception e) {

                // Set normal priority to this thread again
                currentThread().setPriority(NORM_PRIORITY);

                // Report the error.
                System.err.println("Error: "+e);

                // Close the socket with the NTP server. 
                socketToNTPserver.close();

                // Was not possible synchronize the time reference
                return (false);
            }
        }

        // Time reference was defined with success.
        System.out.println ("Time reference was defined with success.\n");

        // Was possible to define the time reference
        return (true);
    }

    /**
     * Synchronize the time reference, based on the system clock or on an NTP
     * server, used for the instantCounter.
     *
     * @return  true if it was possible to synchronize the time reference or 
     *          false otherwise
     */
    public boolean synchronizeTimeReference() {

        // Set maximum priority to this thread to execute this block of code very fast.
        this.currentThread().setPriority(MAX_PRIORITY);

        if (ntpServerAddress == null) {

            // We are using local system clock, no socket connection necessary

            // Get the instant counter by using the sun.misc.Perf object
            long counterReferenceAux = 0;
            long timeReferenceAux = 0;
            long timeAux = 0;

            timeAux = System.currentTimeMillis();
            do {
                counterReferenceAux = hiResTimer.highResCounter ();
                timeReferenceAux = System.currentTimeMillis();
            } while (timeReferenceAux == timeAux);

            // update the time references in a synchronized code
            synchronized(this) {
                counterReference = counterReferenceAux;
                timeReference = timeReferenceAux;

                // verify if it was indeed possible to get an instant 
                // counterReference and timeReference
                if (counterReference < 0) { 

                    hiResTimer = Perf.getPerf ();
                    if (hiResTimer.highResCounter () < 0) {
                        System.err.println ("Error: Unable to reset the counter.");

                        // Exit the program because of the error
                        System.exit(1);
                    }

                    // Call this same method again
                    if (!getTimeReference ()) {

                        // Exit the program because of the error occurred trying to 
                        // get the time reference.
                        System.exit(1);
                    }
                }
            }

            // Set normal priority to this thread again
            currentThread().setPriority(NORM_PRIORITY);

            // Was possible to define the time reference
            return (true);

        } else {

            // We are using an NTP server time reference, we will use a socket 
            // connection to the server

            try {
                // request the time 10 times and calculate the offset's average 
                // between our host and the host of the NTP server.
                double  destinationTimestamp = 0;
                double localClockOffset = 0;
                double avgOffSet = 0;
                long counterAux = 0; 
                int count = 0;
                int countOffSet = 0;  // used to determine the divisor of the average offset

                do {
                    // analyze the offset's average

                    // Increment the request counter.
                    count++;

                    // Send a message to the server 
                    if (!ntpMessageToBeSend.sendMessage (ntpServerAddress, socketToNTPserver, 
                                                         NTPport, this)) {

                        // Set normal priority to this thread again
                        currentThread().setPriority(NORM_PRIORITY);

                        // Couldn't send message to the NTP server.
                        return (false);
                    }

                    try {

                        // Read the reply to the NTP request
                        socketToNTPserver.receive(incoming);

                        // Get the instant ticket by using the 
                        // highResCounter () of the sun.misc.Perf object
                        counterAux = getTicks ();

                        // Local time at which the reply was received
                        destinationTimestamp = timeReference +
                                               ((counterAux-counterReference)*1000)/freq;

                        // Create the individual parts of the message received
                        // from the NTP server 
                        ntpMessageReceiver.create_Datagram_NTP_MessageReceived ();

                        // Now we are going to adjust the value of timeReference 
                        // to avoid local clock offset we are going to:
                        // 
                        // Calculate the  time needed to transmit a message 
                        // from client to server as:
                        // (NTP server transmitTimeStamp [milliseconds] - time
                        //  to receive the message on the Client side [milliseconds]) 
                        // 
                        // + the time needed to transmit a message from the Client 
                        // side to the server as:
                        // (time in milliseconds to create a message to be send to 
                        // the server before sending it - NTP server 
                        // originateTimestamp [milliseconds])
                        // 
                        // And then divide that the result by two to obtain an 
                        // estimate of the host and the server's difference:

                        // Add the clock offset to the current time
                        localClockOffset =((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970()-
                                            ntpMessageReceiver.originateTimestamp.timeInMillisecondsSince1970())+
                                            ntpMessageReceiver.transmitTimestamp.
                                            timeInMillisecondsSince1970() -  destinationTimestamp)/2;

                        // Determine the average offset, going to be used to
                        // comprehend the offsets and calculate a new 
                        // synchronized reference.
                        avgOffSet += localClockOffset;

                        // Increment the countOffSet used to determine the
                        // divisor of the average of the offsets.
                        countOffSet++;

                    } catch (Exception e) {

                        // Send another request to the NTP server
                    }

                } while (count < 10);

                // update the time reference
                synchronized(this) {

                    // Get the instant ticket by using the highResCounter () 
                    // of the sun.misc.Perf object
                    counterAux = getTicks ();

                    // Set timeReference comprehending the average of the  
                    // offsets for the synchronization.
                    timeReference = timeReference+
                                    ((counterAux-counterReference)*1000)/freq +
                                    avgOffSet/((countOffSet != 0) ? countOffSet : 1);

                    // Set the instant counterReference
                    counterReference = counterAux;
                }
            } catch (Exception e) {

                // Set normal priority to this thread again
                currentThread().setPriority(NORM_PRIORITY);

                // Report the error.
                System.err.println ("Error: "+e);

                // Couldn't send message to the NTP server.
                return (false);
            }
        }

        // Set normal priority to this thread again
        currentThread().setPriority(NORM_PRIORITY);

        // Was possible to define the time reference
        return (true);
    }

    /**
     * Method implemented in Java to call the "C" function gettimeofday.
     *
     * @param timeval   an  array of 2 elements to hold the seconds and 
     *                  microseconds past Midnight, January 1, 1970 UTC 
     */
    public native void linuxMicroTime(long timeval[]);
        
    /**
     * Returns the current time (at level of milliseconds) in milliseconds, 
     * according to the Hi Resolution clock
     *
     * @return    the current time (at level of milliseconds) in milliseconds
     */
    public synchronized double milliTime () {

        switch (testOS) {
            case 0: // we are on Windows environment
            case 2: // we are not sure, but we prefer to use the hiResTimer object
                long counterAux = getTicks ();
                return (timeReference+((counterAux-counterReference)*1000)/freq);
            case 1: // linux way
                linuxMicroTime (timeval);
                return (timeval[0]*1000+
                        ((((double)timeval[1]))/1000)); 
            default: // this condition should never be reached
                return (0);
        }
    }

    /**
     * Returns the current time (at level of microseconds), in microseconds,
     * according to the Hi Resolution clock
     *
     * @return    the current time (at level of microseconds) in microseconds
     */
    public synchronized double microTime () {

        switch (testOS) {
            case 0: // we are on Windows environment
            case 2: // we are not sure, but we prefer to use the hiResTimer object
                long counterAux = getTicks ();
                return (1000*timeReference+
                       ((counterAux-counterReference)*1e6)/freq);
            case 1: // linux way
                linuxMicroTime (timeval);
                return (timeval[0]*1000000+
                        (((double)timeval[1]))); 
            default: // this condition should never be reached
                return (0);
        }
    }

    /**
     * Returns the current time (at level of nanoseconds), in nanoseconds,
     * according to the Hi Resolution clock
     *
     * @return    the current time (at level of nanoseconds) in nanoseconds
     */
    public synchronized double nanoTime () {

        switch (testOS) {
            case 0: // we are on Windows environment
            case 2: // we are not sure, but we prefer to use the hiResTimer object
                long counterAux = getTicks ();
                return (1e6*timeReference+
                       ((counterAux-counterReference)*1e9)/freq);
            case 1: // linux way
                linuxMicroTime (timeval);
                return (timeval[0]*1000000000+
                        (timeval[1]*1000)); 
            default: // this condition should never be reached
                return (0);
        }
    }

    /**
     * Returns the frequency of the hi resolution clock in ticks per second. 
     */
    public double getFrequency() {
        return freq;
    }

    /**
     * Get the counter (the ticks) given by the Hi Resolution clock. The ticks 
     * depend on the current operating system. With <code>getFrequency</code>
     * it is possible to obtain the counter's frequency. All methods to get
     * Time are using this method.
     *
     * @return    the current counter value from the Hi Resolution clock
     */
    public long getTicks () {

        // Get the counter updated
        long counterAux = hiResTimer.highResCounter ();

        // Verify if the counter is negative and if is, then try to reopen the
        // counter ...
        if (counterAux < 0) { 
            // Resincronize the values synchronizing the counter reference 
            synchronized(this) {
                counterAux = hiResTimer.highResCounter ();
                if (counterAux < 0) {

                    hiResTimer = Perf.getPerf ();
                    if (hiResTimer.highResCounter () < 0) {
                        System.err.println ("Error: Unable to reset the counter.");

                        // Exit the program because of the error
                        System.exit(1);
                    }

                    // Get a new time reference
                    if (!getTimeReference ()) {

                        // Exit the program because of the error occurred trying to 
                        // get the time reference.
                        System.exit(1);
                    }

                    // Get the counter updated with the new values
                    counterAux = hiResTimer.highResCounter ();
                }
            }
        }
        return (counterAux);
    }    

    /**
     * Determine the resolution of a counter.
     *
     * @param   loops the number of iterations to use for measuring counter
     *                resolution.
     *
     * @return  the counter's resolution.
     */
    public long getCounterResolution (int loops) {

        long t1 = 0;
        long t2 = 0;
        long min = Long.MAX_VALUE;
        for (int i = 0; i < loops; ++i) {
            t1 = hiResTimer.highResCounter ();
            while (t1 == (t2 = hiResTimer.highResCounter ())) {
            }
            min = Math.min (min, t2 - t1);
        }
        return min;
    }

    /**
     * Determine the resolution of a clock, using the current timestamp or
     * ticks, depending of the value of the <code>clockTicks</code>.
     *
     * @param   loops the number of iterations to use for measuring clock 
     *                resolution.
     * @param   clockTicks <code>true</code> if current ticks to be used to 
     *                determine the resolution or <code>false</code> if the
     *                current timestamp is the value to use.
     *
     * @return  the resolution of the clock in nanoseconds.
     */
    public double getClockResolution (int loops, boolean clockTicks) {

        double t1 = 0;
        double t2 = 0;
        double min = Long.MAX_VALUE;
        if (clockTicks) {
            for (int i = 0; i < loops; ++i) {
                t1 = hiResTimer.highResCounter ();
                while (t1 == (t2 = hiResTimer.highResCounter ())) {
                }
                min = Math.min (min, t2 - t1);
            }
            return min*1000000000/freq;
        } else {
            for (int i = 0; i < loops; ++i) {
                t1 = nanoTime ();
                while (t1 == (t2 = nanoTime ())) {
                }
                min = Math.min (min, t2 - t1);
            }
        }
        return min;
    }

    /**
     * @param argv  represent the arguments needed to execute the HiResTimer 
     *              from the command line.
     */
    public static void main (String argv[]) throws IOException {

        // Variable to hold the address of the NTP server.
        String serverAdd = null;

        // Variable to indicate the interval time in minutes to be used
        // for updates of the time reference
        int updateInterval = -1;

        // Read the argument defined by the user for the NTP server address and
        // the update interval
        if (argv.length == 1 && 
           ((argv[0].compareToIgnoreCase("-?") == 0) || 
            (argv[0].compareToIgnoreCase("-help") == 0))) {
            System.out.println ("\nUsage: HiResTimer [-options]\n");
            System.out.println ("where options include:");
            System.out.println ("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined");
            System.out.println ("                               \tthe system time will be used to get the time reference.");
            System.out.println ("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the interval time between two consecutives");
            System.out.println ("                               \tupdates to the time reference.");
            System.out.println ("\n   -? | -help                \tPrints this help message.");
            System.exit(1);    
        }

        if (argv.length != 0) {
            try {
                // Variable to hold the number of argument read 
                int numOfArg = 0;

                for (int i = 0; i < argv.length; i+=2) {

                    if (argv[i].compareToIgnoreCase("-n") == 0 || 
                        argv[i].compareToIgnoreCase("-ntpServer") == 0){

                        // Get the NTP server address.
                        serverAdd = argv[i+1];

                        // Verify if the string could be recognized a valid InetAddress
                        try {
                            if (InetAddress.getByName(serverAdd).isLoopbackAddress () == true) {
                                System.err.println ("Error: The NTP server's address read is not a valid address ("+
                                                    InetAddress.getByName(serverAdd)+").");
                                System.exit(1);
                            }
                        } catch (Exception e) {
                            System.err.println ("Error: The NTP server's address read is not a valid address ("+
                                                serverAdd+").");
                            System.exit(1);
                        }

                        // Increment the number of argument read
                        numOfArg++;

                        // Needs to get out from this for if this artument is read 
                        break;
                    }
                }

                for (int i = 0; i < argv.length; i+=2) {

                    if (argv[i].compareToIgnoreCase("-u") == 0 || 
                        argv[i].compareToIgnoreCase("-updateInterval") == 0){

                        // We convert the string to integer.
                        updateInterval = Integer.parseInt(argv[i+1]);

                        // Verify if updateInterval is a non negative number,
                        // if is not the case, then exit the program
                        if (updateInterval < 0) {
                            System.err.println ("Error: The value of updateInterval can not be a negative number ("+
                                                updateInterval+").");
                            System.err.println();
                            System.exit(1);
                        }

                        // Increment the number of argument read
                        numOfArg++;

                        // Needs to get out from this for if this artument is read 
                        break;
                    }
                }

                // Verify if all arguments defined by the user were read
                if ((numOfArg < (argv.length/2.0)) || 
                    ((serverAdd == null) && (updateInterval == -1))) {
                    throw (new IllegalArgumentException());
                }
            } catch (Exception e) {
                System.err.println ("\nIllegalArgumentException in thread main: Usage: HiResTimer ["+
                                    "-options]\n");

                // Print helpful message.
                System.err.println ("where options include:");
                System.err.println ("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined");
                System.err.println ("                               \tthe system time will be used to get the time reference.");
                System.err.println ("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the interval time between two consecutives");
                System.err.println ("                               \tupdates to the time reference.");
                System.err.println ("\n   -? | -help                \tPrints this help message.");
                System.exit(1);
            }
        }

        HiResTimer hiResTimer = null;

        if (updateInterval == -1) {
            hiResTimer = new HiResTimer(serverAdd);
        } else {
            hiResTimer = new HiResTimer(serverAdd, updateInterval);
        }

        System.out.println((long)hiResTimer.milliTime());

        // Needed to make the hiResTimer thread stop synchronizing the time 
        // reference and the application in the end.
        System.exit (0);
    }
}
