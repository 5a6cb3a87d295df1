import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

import jdk.internal.perf.Perf;

/**
 *
 * Automatic update of a high resolution time reference, for microseconds or nanoseconds
 * resolution time, including methods to return the microseconds or nanoseconds since
 * 00:00:00 UTC, January 1, 1970.<p>
 *
 * As default, constructor HiResTimer() will use the system's time to get a time
 * reference and update is done every 2 minutes. Otherwise, use
 * HiResTimer({@link #HiResTimer(String serverName) serverName}), or
 * HiResTimer({@link #HiResTimer(String serverName, int updateInterval) serverName},
 * {@link #HiResTimer(String serverName, int updateInterval) updateInterval}), or
 * HiResTimer({@link #HiResTimer(String serverName, int updateInterval) updateInterval}).
 * When the name of the server is given, a NTP server on port 123 will be querried for
 * the time reference. When the name of the server is not specified, the system's time
 * will be querried. When the value of updateInterval is not specified, the default
 * value (2 minutes) will be used.<p>
 *
 * For Linux, the time reference is recovered by a JNI library (libHiResTimerImp.so)
 * using gettimeofday function. This library must be available for loading at
 * (user.dir)/HiResTimer/JNIgettimeofday/libHiResTimerImp.so.<p>
 *
 * Update to the time reference is launched separately using a thread based on the
 * value of updateInterval.<p>
 *
 * This program will use the class sun.misc.Perf.<p>
 *
 */
public class HiResTimer extends Thread {

    /**
     * Port used by the NTP protocol, as default port.
     */
    final static int NTPport = 123;

    /**
     * The time (in milliseconds) to wait for the NTP server response.
     */
    final static int TIMEOUT = 120000;

    /**
     * Address for the NTP server that will provide time reference and calibrations.
     */
    private InetAddress ntpServerAddress;

    /**
     * Constructor HiResTimer() will use the system's time to get a time reference
     * and update is done every 2 minutes.
     */
    public HiResTimer (){
	newHiResTimer (null, 2);
    }

    /**
     * Constructor HiResTimer({@link #HiResTimer(String serverName, int updateInterval) serverName})
     * will communicate with the NTP server provided to get a time reference. Update is
     * done every 2 minutes.
     */
    public HiResTimer (String serverName){
	newHiResTimer (serverName, 2);
    }

    /**
     * Constructor HiResTimer({@link #HiResTimer(String serverName, int updateInterval) updateInterval})
     * will no communicate with the NTP server, but with the system's time, to get a
     * time reference. Update is done every {@link #HiResTimer(String serverName, int updateInterval) updateInterval}
     * minutes.
     */
    public HiResTimer (int updateInterval){
	newHiResTimer (null, updateInterval);
    }

    /**
     * Constructor HiResTimer({@link #HiResTimer(String serverName, int updateInterval) serverName},
     * {@link #HiResTimer(String serverName, int updateInterval) updateInterval})
     * will communicate with the NTP server provided to get a time reference. Update is
     * done every {@link #HiResTimer(String serverName, int updateInterval) updateInterval}
     * minutes.
     */
    public HiResTimer (String serverName, int updateInterval){
	newHiResTimer (serverName, updateInterval);
    }

    /**
     * DatagramSocket used by the NTP protocol to communicate with the NTP server on
     * <code>port 123</code>.
     */
    private DatagramSocket socketToNTPserver = null;

    /**
     * NTP Message to be send to the NTP server.
     */
    private NTP_MessageToBeSend ntpMessageToBeSend = null;

    /**
     * NTP Message to be received from the NTP server.
     */
    private NTP_MessageReceiver ntpMessageReceiver = null;

    /**
     * The datagram to be received from the NTP server.
     */
    private DatagramPacket incoming = null;

    /**
     * The interval time between two consecutives updates to the time reference.
     */
    private int updateInterval;

    /**
     * The test done to determine which class to use to get the time reference
     * (unknow = 2, Windows = 0, Linux = 1, other = 2).
     */
    private short testOS;

    /**
     * An array of two registers, in which the first register stores
     * the seconds and the second stores the microseconds, from JNI.
     */
    long [] timeval = new long [2];

    /**
     * Used by the class <code>Perf</code> to read the value of the counter.
     */
    private Perf hiResTimer;

    /**
     * Return the value of the performance counter frequency.
     */
    private double freq;

    /**
     * Time reference in milliseconds since January 1, 1970.
     */
    private double timeReference;

    /**
     * Value of the counter based on the performance counter frequency
     * defined as time reference.
     */
    private double counterReference;

    /**
     * Initializes variables based on the NTP server, if provided.
     *
     * @param serverName the name, or IP address, of the NTP server, which will be
     * used to get the time reference while it is up. Otherwise, the system clock will
     * be used to get the time reference.
     * @param updateInterval the interval time between two consecutive updates to the
     * time reference
     */
    public void newHiResTimer (String serverName, int updateInterval){
	// Recovering the address for the NTP server to be used to recover the time reference
	if (serverName != null) {
	    try {
		ntpServerAddress = InetAddress.getByName (serverName);
	    }
	    catch (Exception e) {
		System.err.println ("Error: "+e);
		System.exit (1);
	    }
	}
	else {
	    ntpServerAddress = null;
	}

	// One minute at least between two updates
	this.updateInterval = Math.max (updateInterval, 1);

	// Getting the counter resource
	hiResTimer = Perf.getPerf ();
	// Recovering Performance Counter Frequency
	freq = hiResTimer.highResFrequency ();

	testOS = 2;
	String os = (String)System.getProperties ().get ("os.name");
	os = os.toLowerCase ();

	if (os.indexOf ("windows") > -1){
	    testOS = 0;
	}
	if (os.indexOf ("linux") > -1 && serverName == null){
	    testOS = 1;

	    // Loading the JNI library
	    try {
		java.lang.Runtime.getRuntime ().load (System.getProperty ("user.dir")+"/HiResTimer/JNIgettimeofday/libHiResTimerImp.so");
	    }
	    catch (java.lang.UnsatisfiedLinkError e){
		e.printStackTrace ();
		System.err.println ("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
		System.err.println ("The time based on the sun.misc.Perf object will be used to determine System time.");
		System.out.println ();
		testOS = 2;
	    }
	    catch (Exception e) {
		e.printStackTrace ();
		System.err.println ("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
		System.err.println ("The time based on the sun.misc.Perf object will be used to determine System time.");
		System.out.println ();
		testOS = 2;
	    }
	}

	if (testOS == 0 || testOS == 2){
	    if (ntpServerAddress != null) {
		try {
		    // Assigning a dynamic local port
		    socketToNTPserver = new DatagramSocket ();
		    // Specifying a TIMEOUT to receive the UDP datagrams
		    socketToNTPserver.setSoTimeout (TIMEOUT);

		    // Creating objects for NTP message to be send and received by the NTP server
		    ntpMessageToBeSend = new NTP_MessageToBeSend ((byte)3);
		    ntpMessageReceiver = new NTP_MessageReceiver ();

		    // Creating the datagram to be received from the NTP Server
		    incoming = new DatagramPacket (ntpMessageReceiver.buffer, ntpMessageReceiver.buffer.length,
			    ntpServerAddress, NTPport);
		}
		catch (Exception e) {
		    System.err.println ("Error: "+e);
		    if (socketToNTPserver != null)
			socketToNTPserver.close ();
		    System.exit (1);
		}
	    }

	    if (!getTimeReference ())
		System.exit (1);

	    if (ntpServerAddress != null){
		Calendar calendar = Calendar.getInstance ();
		System.out.print ("Time reference: ");
		calendar.setTimeInMillis ((long)timeReference);
		System.out.println (calendar.getTime ()+" (fraction = "+timeReference%1000.0+" ms)"+"\n");
	    }

	    // Starting a thread with defined interval to get time reference
	    start ();
	}
    }

    /**
     * Synchronizing time reference each 'updateInterval' of minutes.
     */
    public void run (){
	try {
	    Calendar calendar = Calendar.getInstance ();
	    long timeNowMilliSeconds = 0;
	    int minutes = 0;

	    while (true){
		timeNowMilliSeconds = (long)milliTime ();
		calendar.setTimeInMillis (timeNowMilliSeconds);
		minutes = calendar.get (Calendar.MINUTE)/updateInterval;
		minutes = ++minutes * updateInterval;
		calendar.set (calendar.get (Calendar.YEAR), calendar.get (Calendar.MONTH),
			calendar.get (Calendar.DATE), calendar.get (Calendar.HOUR_OF_DAY),
			minutes, 0);
		calendar.set (Calendar.MILLISECOND, 0);
		sleep (calendar.getTimeInMillis ()-timeNowMilliSeconds);

		// Synchronizing time reference
		synchronizeTimeReference ();
	    }
	}
	catch (Exception e){
	    return;
	}
    }

    /**
     * Initializes the time reference up to a NTP server, or up to the system's
     * time when no NTP server is provided. With a NTP server, the reference is
     * then refined by {@link #synchronizeTimeReference()}.
     *
     * @return <code>true</code> if the time reference is successfully defined
     * and <code>false</code> if failed
     */
    public boolean getTimeReference (){
	currentThread ().setPriority (Thread.MAX_PRIORITY);

	if (ntpServerAddress == null){
	    long initialTimeMillis = System.currentTimeMillis ();
	    // Taking the counter and the system time right after the system clock changes
	    do {
		counterReference = hiResTimer.highResCounter ();
		timeReference = System.currentTimeMillis ();
	    }
	    while (timeReference == initialTimeMillis);

	    currentThread ().setPriority (Thread.NORM_PRIORITY);

	    // If counter returns a negative result, the counter is reset and
	    // the time reference is defined again
	    if (counterReference < 0){
		hiResTimer = Perf.getPerf ();

		if (hiResTimer.highResCounter () < 0){
		    System.err.println ("Error: Unable to reset the counter.");
		    System.exit (1);
		}

		if (!getTimeReference ())
		    System.exit (1);
	    }

	    return true;
	}

	System.out.println ("Getting time reference from NTP server "+ntpServerAddress+" ...");

	try {
	    // Sending NTP message request
	    if (!ntpMessageToBeSend.sendMessage (ntpServerAddress, socketToNTPserver, NTPport)){
		System.err.println ("Error: Error getting time reference from NTP server "+ntpServerAddress+".");
		currentThread ().setPriority (Thread.NORM_PRIORITY);
		socketToNTPserver.close ();
		return false;
	    }

	    long initialTicks = getTicks ();
	    // waiting for a packet from server
	    socketToNTPserver.receive (incoming);
	    counterReference = getTicks ();
	    // Ticks elapsed while waiting for the answer, converted to milliseconds
	    timeReference = counterReference - initialTicks;
	    double elapsedMillis = timeReference*1000.0/freq;
	    // Creating the datagram received with timestamps in milliseconds after January 1, 1970
	    ntpMessageReceiver.create_Datagram_NTP_MessageReceived ();
	    timeReference = elapsedMillis + ((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970 () -
		    ntpMessageReceiver.originateTimestamp.timeInMillisecondsSince1970 ()) +
		    (ntpMessageReceiver.transmitTimestamp.timeInMillisecondsSince1970 () - elapsedMillis))/2.0;

	    currentThread ().setPriority (Thread.NORM_PRIORITY);

	    if (!synchronizeTimeReference ()){
		socketToNTPserver.close ();
		return false;
	    }
	}
	catch (Exception e){
	    currentThread ().setPriority (Thread.NORM_PRIORITY);
	    System.err.println ("Error: "+e);
	    socketToNTPserver.close ();
	    return false;
	}

	System.out.println ("Time reference was defined with success.\n");
	return true;
    }

    /**
     * Synchronizing time reference up to a NTP server, or up to
     * the system's time when no NTP server is provided.<p>
     *
     * For this method, IOException is equal as the occour of TIMEOUT. Some typical
     * problems fixable by the user is either the non-existence of a listening NTP
     * server at port defined or the server is at a machine at down.<p>
     *
     * For NTP servers time reference synchronization, 10 clock samples are
     * collected and the average will be used to reference time.<p>
     *
     * For system's time reference synchronization, one clock sample is taken as
     * reference to publish following microseconds or nanoseconds resolution time.<p>
     *
     * Method's life time is according to the TIMEOUT parameter.
     *
     * @return <code>true</code> if the time reference is successfully synchronized
     * and <code>false</code> if failed
     */
    public boolean synchronizeTimeReference (){
	currentThread ().setPriority (Thread.MAX_PRIORITY);

	if (ntpServerAddress == null){
	    long ticks = 0, timeMillis = 0;
	    long initialTicks = 0;
	    long initialTimeMillis = System.currentTimeMillis ();
	    // Getting a reference to ticks and system time
	    do {
		ticks = hiResTimer.highResCounter ();
		timeMillis = System.currentTimeMillis ();
	    }
	    while (timeMillis == initialTimeMillis);
	    
	    synchronized (this){
		counterReference = ticks;
		timeReference = timeMillis;

		// If counter returns a negative result, we have to reset the
		// counter by doing a new definition to the time and counter references
		if (counterReference < 0){
		    hiResTimer = Perf.getPerf ();
		    ticks = hiResTimer.highResCounter ();

		    if (ticks < 0){
			System.err.println ("Error: Unable to reset the counter.");
			System.exit (1);
		    }

		    if (!getTimeReference ())
			System.exit (1);
		}
	    }

	    currentThread ().setPriority (Thread.NORM_PRIORITY);
	    return true;
	}
	else {
	    try {
		long initialTicks = 0;
		double times = 0, timesDiff = 0, timeOffset = 0;
		long timeMillisOwampEntry = 0;
		int ntpMessagesLoops = 0, ntpMessagesReceived = 0;

		// Getting time reference and calculating NTP delay
		do {
		    ntpMessagesLoops++;
		    // Sending NTP message request
		    if (!ntpMessageToBeSend.sendMessage (ntpServerAddress, socketToNTPserver, NTPport, this)){
			currentThread ().setPriority (Thread.NORM_PRIORITY);
			return false;
		    }

		    try {
			// waiting for a packet from server
			socketToNTPserver.receive (incoming);
			// Getting a reference to ticks
			initialTicks = getTicks ();
			// Estimating time reference
			times = timeReference + (initialTicks - counterReference)*1000.0/freq;
			// Creating the datagram received with timestamps in milliseconds after January 1, 1970
			ntpMessageReceiver.create_Datagram_NTP_MessageReceived ();
			// Calculating the offset between client and NTP server
			timesDiff = ((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970 () -
				ntpMessageReceiver.originateTimestamp.timeInMillisecondsSince1970 ()) +
				(ntpMessageReceiver.transmitTimestamp.timeInMillisecondsSince1970 () - times))/2.0;
			timeOffset += timesDiff;
			ntpMessagesReceived++;
		    }
		    catch (Exception e) {
		    }
		}
		while (ntpMessagesLoops < 10);

		synchronized (this){
		    initialTicks = getTicks ();
		    timeReference += (initialTicks - counterReference)*1000.0/freq +
			timeOffset/((ntpMessagesReceived != 0) ? ntpMessagesReceived : 1);
		    counterReference = initialTicks;
		}
	    }
	    catch (Exception e){
		currentThread ().setPriority (Thread.NORM_PRIORITY);
		System.err.println ("Error: "+e);
		return false;
	    }

	    currentThread ().setPriority (Thread.NORM_PRIORITY);
	    return true;
	}
    }

    /**
     * Getting a JNI declared method to read Linux clock.
     *
     * @param timeval current system time in seconds and microseconds
     */
    public native void linuxMicroTime (long [] timeval);

    /**
     * Time reference in milliseconds since 00:00:00 UTC, January 1, 1970.
     *
     * @return Time reference in milliseconds
     */
    public synchronized double milliTime (){
	double currentTimeMillis = 0, timeSinceMean = 0;
	long time = 0, ticksNow = 0;

	switch (testOS){
	    case 0: // OS is Windows
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1000.0/freq;
		currentTimeMillis = timeReference + timeSinceMean;
		break;
	    case 1: // OS is Linux
		// Reading current system time
		linuxMicroTime (timeval);
		time = timeval[0]*1000;
		currentTimeMillis = time + (double)timeval[1]/1000.0;
		break;
	    case 2: // OS is other than Windows or Linux
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1000.0/freq;
		currentTimeMillis = timeReference + timeSinceMean;
		break;
	}
	return currentTimeMillis;
    }

    /**
     * Time reference in microseconds since 00:00:00 UTC, January 1, 1970.
     *
     * @return Time reference in microseconds
     */
    public synchronized double microTime (){
	double currentTimeMicroSeconds = 0, timeSinceMean = 0;
	long ticksNow = 0;

	switch (testOS){
	    case 0: // OS is Windows
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1E6/freq;
		currentTimeMicroSeconds = timeReference*1E3 + timeSinceMean;
		break;
	    case 1: // OS is Linux
		// Reading current system time
		linuxMicroTime (timeval);
		currentTimeMicroSeconds = timeval[0]*1000000L + timeval[1];
		break;
	    case 2: // OS is other than Windows or Linux
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1E6/freq;
		currentTimeMicroSeconds = timeReference*1E3 + timeSinceMean;
		break;
	}
	return currentTimeMicroSeconds;
    }

    /**
     * Time reference in nanoseconds since 00:00:00 UTC, January 1, 1970.
     *
     * @return Time reference in nanoseconds
     */
    public synchronized double nanoTime (){
	double currentTimeNanoSeconds = 0, timeSinceMean = 0;
	long ticksNow = 0;

	switch (testOS){
	    case 0: // OS is Windows
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1E9/freq;
		currentTimeNanoSeconds = timeReference*1E6 + timeSinceMean;
		break;
	    case 1: // OS is Linux
		// Reading current system time
		linuxMicroTime (timeval);
		currentTimeNanoSeconds = timeval[0]*1000000000L + timeval[1]*1000L;
		break;
	    case 2: // OS is other than Windows or Linux
		ticksNow = getTicks ();
		timeSinceMean = (ticksNow - counterReference)*1E9/freq;
		currentTimeNanoSeconds = timeReference*1E6 + timeSinceMean;
		break;
	}
	return currentTimeNanoSeconds;
    }

    /**
     * Returns the high-resolution frequency in ticks per second, based on the
     * performance counter frequency.
     *
     * @return The number of ticks in a second.
     */
    public double getFrequency (){
	return freq;
    }

    /**
     * Returns a positive long value representing the high-resolution performance counter.
     *
     * @return The number of ticks on the performance counter.
     */
    public long getTicks (){
	long ticks = hiResTimer.highResCounter ();

	// If counter returns a negative result, we have to reset the
	// counter by doing a new definition of the counter reference and of the
	// time reference. Right here it is set a synchronized block for the most
	// rare cenario when two threads could be passing by test below.
	if (ticks < 0){
	    synchronized (this){
		ticks = hiResTimer.highResCounter ();

		if (ticks < 0){
		    hiResTimer = Perf.getPerf ();
		    ticks = hiResTimer.highResCounter ();

		    if (ticks < 0){
			System.err.println ("Error: Unable to reset the counter.");
			System.exit (1);
		    }

		    if (!getTimeReference ())
			System.exit (1);

		    ticks = hiResTimer.highResCounter ();
		}

	    }
	}

	return ticks;
    }

    /**
     * Returns the smallest interval of the counter, measured n-times to avoid
     * discrepancies (it can happen when other thread is at running at the moment).
     *
     * @param testTimes the times the test will be done to avoid discrepancies.
     * @return The smallest interval of the counter in its time unity
     */
    public long getCounterResolution (int testTimes){
	long fistReading = 0, lastReading = 0;
	long smallestCounterInterval = Long.MAX_VALUE;

	for (int i = 0 ; i < testTimes ; i++){
	    fistReading = hiResTimer.highResCounter ();
	    lastReading = hiResTimer.highResCounter ();

	    while (fistReading == lastReading){
		lastReading = hiResTimer.highResCounter ();
	    }
	    smallestCounterInterval = Math.min (smallestCounterInterval, (lastReading - fistReading));
	}

	return smallestCounterInterval;
    }

    /**
     * Returns the smallest interval in nanoseconds that time reference will
     * change its value. This function measures n-times to avoid discrepancies
     * (it can happen when other thread is at running at the moment).
     *
     * @param testTimes the times the test will be done to avoid discrepancies.
     * @param nanotime <code>true</code> to measure the smallest counter interval, in
     * nanoseconds, and <code>false</code> to measure the smallest system clock interval
     * whose value changes in nanoseconds.
     * @return The smallest interval (greater than zero) in nanoseconds that time
     * reference will change its value.
     */
    public double getClockResolution (int testTimes, boolean nanotime){
	double fistReading = 0, lastReading = 0;
	double smallestClockInterval = (double)Long.MAX_VALUE;

	if (nanotime){
	    for (int i = 0 ; i < testTimes ; i++){
		fistReading = hiResTimer.highResCounter ();
		lastReading = hiResTimer.highResCounter ();

		while (fistReading == lastReading){
		    lastReading = hiResTimer.highResCounter ();
		}
		smallestClockInterval = Math.min (smallestClockInterval, (lastReading - fistReading));
	    }

	    return smallestClockInterval*1E9/freq;
	}
	else {
	    for (int i = 0 ; i < testTimes ; i++){
		fistReading = nanoTime ();
		lastReading = nanoTime ();

		while (fistReading == lastReading){
		    lastReading = nanoTime ();
		}
		smallestClockInterval = Math.min (smallestClockInterval, (lastReading - fistReading));
	    }

	    return smallestClockInterval;
	}
    }

    /**
     * Runs <code>HiResTimer</code>.<p>
     *
     * The parameters to be included as argument:<p>
     * <ul>
     * <li>-n | -ntpServer:  The address of the NTP server to be used to get
     * the time reference. If not defined the system time will be used to get
     * the time reference.</li>
     * <li>-u | -updateInterval:  The value (in minutes) to be used for the
     * interval time between two consecutives updates to the time reference.</li>
     * <li>-? | -help:  Shows the usage and help informations.</li>
     * </ul><p>
     *
     * @param args the command line arguments
     * @throws IOException when an IOException occurs.
     */
    public static void main (String[] args) throws IOException {
	String ntpServerAddress = null;
	int updateInterval = -1;
	HiResTimer hiResTimer = null;

	if (args.length == 1 && (args[0].compareToIgnoreCase ("-?") == 0 ||
		args[0].compareToIgnoreCase ("-help") == 0)){
	    // Printing out on standard output the correct key-value pair usage
	    System.out.println ("\nUsage: HiResTimer [-options]\n");
	    System.out.println ("where options include:");
	    System.out.println ("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get"+
		    " the time reference. If not defined");
	    System.out.println ("                               \tthe system time will be used to get the time"+
		    " reference.");
	    System.out.println ("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the interval"+
		    " time between two consecutives");
	    System.out.println ("                               \tupdates to the time reference.");
	    System.out.println ("\n   -? | -help                \tPrints this help message.");
	    System.exit (1);
	}

	if (args.length != 0){
	    try {
		// Getting arguments to start the program and checking number of correct arguments at the same time
		int i = 0;
		int correctArguments = 0;
		while (i < args.length){
		    if (args[i].compareToIgnoreCase ("-n") == 0 ||
			    args[i].compareToIgnoreCase ("-ntpServer") == 0){
			ntpServerAddress = args[i+1];
			// Checking NTP server loopback condition
			try {
			    // Checking if the name of IP address of the NTP server is a valid address.
			    if (InetAddress.getByName (ntpServerAddress).isLoopbackAddress ()){
				System.err.println ("Error: The NTP server's address read is not a valid"+
					" address ("+InetAddress.getByName (ntpServerAddress)+").");
				System.exit (1);
			    }
			}
			catch (Exception e){
			    // If there is an exception, the NTP server's address read is not a valid address
			    System.err.println ("Error: The NTP server's address read is not a valid"+
				    " address ("+ntpServerAddress+").");
			    System.exit (1);
			}
			correctArguments++;
			break;
		    }
		    i += 2;
		}

		i = 0;
		while (i < args.length){
		    if (args[i].compareToIgnoreCase ("-u") == 0 ||
			    args[i].compareToIgnoreCase ("-updateInterval") == 0){
			updateInterval = Integer.parseInt (args[i+1]);
			if (updateInterval < 0){
			    System.err.println ("Error: The value of updateInterval can not be a negative"+
				    " number ("+updateInterval+").");
			    System.err.println ();
			    System.exit (1);
			}
			correctArguments++;
			break;
		    }
		    i += 2;
		}

		if (((double)correctArguments < ((double)args.length/2.0)) || (ntpServerAddress == null && updateInterval == -1))
		    throw new IllegalArgumentException ();
	    }
	    catch (Exception e){
		System.err.println ("\nIllegalArgumentException in thread main: Usage: HiResTimer [-options]\n");
		System.err.println ("where options include:");
		System.err.println ("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get"+
			" the time reference. If not defined");
		System.err.println ("                               \tthe system time will be used to get the time"+
			" reference.");
		System.err.println ("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the interval"+
			" time between two consecutives");
		System.err.println ("                               \tupdates to the time reference.");
		System.err.println ("\n   -? | -help                \tPrints this help message.");
		System.exit (1);
	    }
	}

	// Instantiating the time reference mechanism
	if (updateInterval == -1){
	    hiResTimer = new HiResTimer (ntpServerAddress);
	}
	else {
	    hiResTimer = new HiResTimer (ntpServerAddress, updateInterval);
	}

	System.out.println ((long)hiResTimer.milliTime ());
	System.exit (0);
    }
}
