/*
 * Gives wall-clock time at milli-, micro- and nanosecond resolution. It pairs a JDK
 * high-resolution counter with reference instants, or on Linux calls a native gettimeofday through
 * JNI. The constructor picks the mode from os.name. In counter mode it anchors the counter to
 * System.currentTimeMillis, fetches an NTP reference with getTimeReference, refines it with
 * synchronizeTimeReference and starts the thread, whose loop re-synchronizes every two minutes.
 * The shared state is two anchors: time/time1 (local clock) and ntpTime/time2 (NTP-corrected),
 * both converted through freq, the counter ticks per second.
 */
package alvalio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Calendar;

import jdk.internal.perf.Perf;

/**
 * The thread is started only in counter mode; when the native library loads, no NTP exchange
 * happens and run never executes.
 */
public class HiResTimer2 extends Thread {
	/**
	 * Host queried by both NTP methods; it is assigned only in counter mode and stays null
	 * otherwise.
	 */
	private String serverName;
	
	/**
	 * Modes 0 and 2 take identical branches in every time method; only mode 1 uses linuxMicroTime.
	 */
	private short testOS;
	
    public HiResTimer2() {
    	// Fixed at 1, so the server name always comes from the owamp.ntpServer system property or
    	// its default.
    	int ntpServerChoice=1;
    	
    	hiResTimer = jdk.internal.perf.Perf.getPerf();
        // Every tick-to-time conversion below divides a tick difference by this rate.
        freq = hiResTimer.highResFrequency();

        /* WINDOWS - 0
         * LINUX   - 1
         * OTHERS  - 2 - use Java Objects
         */
        testOS = 2;
        
        // Case-insensitive substring match; a name containing neither word keeps mode 2.
        String osName = System.getProperties().get("os.name").toString().toLowerCase();
        if (osName.indexOf("windows")>-1)
        	testOS = 0;
        if (osName.indexOf("linux")>-1) {
        	testOS = 1;
        	
        	try {
	            // The library path is relative to the working directory; if loading throws, the
	            // mode falls back to 2 and the counter-based setup below runs instead.
	            java.lang.Runtime.getRuntime().load(System.getProperty("user.dir")+"/HiResTimer/JNIgettimeofday/libHiResTimerImp.so");
        	} catch (UnsatisfiedLinkError e1) {
        		e1.printStackTrace();
        		System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
        		System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
    			System.out.println();
        		testOS = 2;
    		} catch (Exception e) {
        		e.printStackTrace();
        		System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
        		System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
    			System.out.println();       		
        		testOS = 2;
    		}
        }
        
        if (testOS == 0 || testOS == 2) {
	        //To get aproximate pair time System.currentTimeMillis and hiResTimer.highResCounter 
	        timeAux = System.currentTimeMillis();
	        // Spins until currentTimeMillis ticks over, so time1 is read right at a millisecond
	        // edge and the (time, time1) pair agrees within counter resolution rather than within
	        // the clock's granularity.
	        do {
	            time1 = hiResTimer.highResCounter();
	            time = System.currentTimeMillis();
	        } while (timeAux == time);
	
	        if (ntpServerChoice==1)
	        	serverName=System.getProperty("owamp.ntpServer", "203.0.113.1");
	        else
	        	serverName="203.0.113.2";
	        
	        // getTimeReference must succeed first because synchronizeTimeReference extrapolates
	        // from the ntpTime and time2 it sets; either failure ends the JVM.
	        if (!getTimeReference())
	        	System.exit(1);
	        if (!synchronizeTimeReference())
	        	System.exit(1);
	        // Started only after the reference exists, since run calls microTimeNTP immediately.
	        start();
        }
    }

    /**
     * Filled by linuxMicroTime and read by the conversions as seconds in slot 0 and microseconds
     * in slot 1; shared by the synchronized time methods.
     */
    long[] timeval = new long[2];
    
    // high resolution counter used when the native gettimeofday is not available
    private jdk.internal.perf.Perf hiResTimer;
    /**
     * time holds milliseconds from currentTimeMillis at counter value time1; ntpTime holds
     * NTP-corrected milliseconds since the Unix epoch at counter value time2.
     */
    private double freq, time, time1, time2, ntpTime;
    /**
     * Scratch value that holds a millisecond reading in some steps and a counter reading in
     * others.
     */
    private long timeAux;
    private long NTP2UNIX = 2208988800L;
    
    /**
     * Sleeps until the next multiple of interval minutes on the NTP clock, then re-synchronizes.
     * An exception, including an interrupt during sleep, leaves the loop through the outer catch
     * and ends the thread.
     */
    public void run () {
    	try {
    		java.util.Calendar date=java.util.Calendar.getInstance();
    		long currentTime=0;
    		int minute=0, nextMinute=0;
    		int interval=2;
    		
    		while (true) {
    			// microTimeNTP returns microseconds; dividing by 1000 gives the milliseconds
    			// Calendar expects.
    			currentTime= (long)(microTimeNTP()/1000.0);
    			date.setTimeInMillis(currentTime);
    			minute=date.get(java.util.Calendar.MINUTE);
    			// With interval 2, minute 37 gives (18 + 1) * 2 = 38; minute 59 gives 60, which
    			// the lenient Calendar rolls into minute 0 of the next hour.
    			nextMinute=(minute/interval + 1)*interval; //to get the minute of the next multiple of i (= interval)
    			date.set(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DATE), date.get(java.util.Calendar.HOUR_OF_DAY),nextMinute,0);
    			date.set(java.util.Calendar.MILLISECOND,0);
    			Thread.sleep(date.getTimeInMillis() - currentTime);
    			if (!synchronizeTimeReference())
    				System.exit(1);
    		}
    	} catch (Exception e) {
    	}
    }

    /**
     * Native gettimeofday wrapper; usable only in mode 1, after the library has loaded.
     */
    public native void linuxMicroTime (long[] time);
    
    public synchronized double milliTime() {
    	switch (testOS) {
    	        case 0:
    	        // A negative counter reading triggers a fresh Perf instance and a new local
    	        // anchor.
    	        case 2: if (hiResTimer.highResCounter()<0) {
    	        			hiResTimer = jdk.internal.perf.Perf.getPerf();
    	        			timeAux = System.currentTimeMillis();
    	        	        do {
    	        	            time1 = hiResTimer.highResCounter();
    	        	            time = System.currentTimeMillis();
    	        	        } while (timeAux == time);
    	        		}
    	        		else if (((hiResTimer.highResCounter()-time1)*1000.0 / freq)>120000){ //for durations higher than 2 minutes 
    	        			// The anchor is rebuilt once more than 120000 ms of counter time have
    	        			// passed, so counter drift against the system clock cannot accumulate.
    	        			timeAux = System.currentTimeMillis();
    	        	        do {
    	        	            time1 = hiResTimer.highResCounter();
    	        	            time = System.currentTimeMillis();
    	        	        } while (timeAux == time);     				
    	        		}
    	        		// With freq 10,000,000 and 25,000 ticks since time1, this adds 25,000 *
    	        		// 1000 / 10,000,000 = 2.5 ms to time.
    	        		return time + (hiResTimer.highResCounter() - time1) * 1000.0 / freq;   	        		
    	        case 1:	linuxMicroTime(timeval);
    	        		// For {12, 250500} this gives 12000 + 250.5 = 12250.5 ms.
    	        		return (timeval[0]*1000L + timeval[1]/1000d);
    	 }
    	 return 0;
    }
    
    /**
     * Same anchor logic as milliTime but scaled to microseconds; the 2*60*1000000 µs threshold is
     * the same two minutes.
     */
    public synchronized double microTime() {
    	switch (testOS) {
    			case 0:
    			case 2:	if (hiResTimer.highResCounter()<0) {
        	        			hiResTimer = jdk.internal.perf.Perf.getPerf();
					            timeAux = System.currentTimeMillis();
				    	        do {
				    	            time1 = hiResTimer.highResCounter();
				    	            time = System.currentTimeMillis();
				    	        } while (timeAux == time);
    	        			}
    	        			else if (((hiResTimer.highResCounter()-time1)*1000000.0 / freq)>(2*60*1000000.0)){ //for durations higher than 2 minutes 
    							timeAux = System.currentTimeMillis();
	    	    		        do {
	    	    		            time1 = hiResTimer.highResCounter();
	    	    		            time = System.currentTimeMillis();
	    	    		        } while (timeAux == time);     				
    	    	        	}
		        			return time * 1000.0 + (hiResTimer.highResCounter() - time1) * 1000000.0 / freq;   	        		
    					case 1:	linuxMicroTime(timeval);
    							// Seconds times 10^6 plus the microsecond field.
    							return (timeval[0]*1000000L + timeval[1]);
        }
    	return 0;
    }
    
    /**
     * Reads the NTP anchor rather than the local one and never re-anchors on elapsed time; drift
     * is corrected only by the periodic synchronizeTimeReference calls from run.
     */
    public synchronized double microTimeNTP() {
    	switch (testOS) {
    			case 0:
    			case 2:	if (hiResTimer.highResCounter()<0) { // counter became invalid: re-sync with the NTP server
		    	    			hiResTimer = jdk.internal.perf.Perf.getPerf();
				        	    
		    	    		    // This local variable hides the field and rereads the system
		    	    		    // property.
		    	    		    String serverName = System.getProperty("owamp.ntpServer", "203.0.113.1");
		    	    		    try {
		    	    		        // Send request
		    	    		        DatagramSocket socket = new DatagramSocket();
		    	    		        socket.setSoTimeout(120000); //2 minutes
		    	    		        InetAddress address = InetAddress.getByName(serverName);
		    	    		        byte[] buf = new NtpMessage().toByteArray();
		    	    		        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
		    	    	    	    // A zero originate time means the exchange is measured on a
		    	    	    	    // clock that starts at Unix time zero when the request is
		    	    	    	    // sent; the counter supplies the elapsed time.
		    	    	    	    timeAux = 0;
		    	    		        // 2208988800 = seconds between 1900 (NTP epoch) and 1970 (Unix epoch)
		    	    		        NtpMessage.encodeTimestamp(packet.getData(), 40, (timeAux)/1000.0 + NTP2UNIX);
		    	    		        socket.send(packet);

		    	    		        // Get response
			    	    		    timeAux = hiResTimer.highResCounter();
		    	    		        socket.receive(packet);

		    	    		        // Immediately record the incoming timestamp
		    	    		        time2 = hiResTimer.highResCounter();
		    	    		        // Holds the tick count from just after sending until the reply
		    	    		        // arrived.
		    	    		        ntpTime = time2 - timeAux;
		    	    		        // On that zero-based clock, the receive moment lies
		    	    		        // ntpTime/freq seconds past the epoch offset.
		    	    		        double destinationTimestamp =  NTP2UNIX + ntpTime/freq;
		    	    		        
		    	    		        // Process response
		    	    		        NtpMessage msg = new NtpMessage(packet.getData());

		    	    		        double roundTripDelay = (destinationTimestamp - msg.originateTimestamp) -
		    	    		            (msg.transmitTimestamp - msg.receiveTimestamp);

		    	    		        double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) +
		    	    		                                  (msg.transmitTimestamp - destinationTimestamp)) / 2;

		    	    		        // Subtracting NTP2UNIX from the destination and adding the
		    	    		        // clock offset turns zero-based seconds into Unix seconds at
		    	    		        // counter value time2, then converts them to milliseconds.
		    	    		        ntpTime = (destinationTimestamp + (localClockOffset - NTP2UNIX))*1000.0 ;
		    	    		        
		    	    		        // Display response
		    	    		        System.out.println("\n" + "   time " +  System.currentTimeMillis() + "\n" + "NTPtime " + (ntpTime + (hiResTimer.highResCounter() - time2) * 1000.0 / freq));
		    	    		       
		    	    		        // Refines the anchor up to 100 times, stopping early once the
		    	    		        // offset falls under 0.1 ms.
		    	    		        int count = 0;
	    	    		        	do {
		    	    		        count++;
		    	    		        // Send request
		    	    		        buf = new NtpMessage().toByteArray();
		    	    		        packet = new DatagramPacket(buf, buf.length, address, 123);
		    	    		        // The originate timestamp is now the current NTP estimate
		    	    		        // extrapolated from time2, so the server's reply measures the
		    	    		        // remaining error.
		    	    		        NtpMessage.encodeTimestamp(packet.getData(), 40, (ntpTime + (hiResTimer.highResCounter() - time2) * 1000.0 / freq)/1000.0 + NTP2UNIX);
		    	    		        socket.send(packet);

		    	    		        // Get response
		    	    		        socket.receive(packet);

		    	    		        // Immediately record the incoming timestamp
		    	    		        timeAux = hiResTimer.highResCounter();
		    	    		        // The destination is computed from the old anchor; the next
		    	    		        // line moves time2 to the receive counter so the new ntpTime
		    	    		        // is anchored there.
		    	    		        destinationTimestamp =((ntpTime + (hiResTimer.highResCounter() -time2) * 1000.0 / freq)/1000.0 + NTP2UNIX);
		    	    		        time2 = timeAux;
		    	    		        
		    	    		        // Process response
		    	    		        msg = new NtpMessage(packet.getData());

		    	    		        roundTripDelay = (destinationTimestamp - msg.originateTimestamp) -
		    	    		            (msg.transmitTimestamp - msg.receiveTimestamp);

		    	    		        localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) +
		    	    		                                  (msg.transmitTimestamp - destinationTimestamp)) / 2;

		    	    		        ntpTime = (destinationTimestamp + (localClockOffset - NTP2UNIX))*1000.0 ;
		    	    		        
		    	    		        // Display response
		    	    		        System.out.println("\n" + "count " + count + " Local clock offset: " + new DecimalFormat("0.00").format(localClockOffset * 1000.0) + " ms");
		    	    		        System.out.println("time " +  System.currentTimeMillis() + "\n" + "NTPtime " + (ntpTime + (hiResTimer.highResCounter() - time2) * 1000.0 / freq));
	    	    		        } while ((count < 100) && ((Math.abs(localClockOffset*1000.0))>0.1));
		    	    		        
		    	    		        socket.close();
		    	    		    } catch (Exception e) {System.err.println("Error: " + e); System.exit(1);}
		    	    	}
	    	    		// The anchor's milliseconds times 1000 plus the counter ticks since time2
	    	    		// converted to microseconds.
	    	    		return ntpTime*1000.0 + (hiResTimer.highResCounter() - time2) * 1000000.0 / freq;   
    					case 1:	linuxMicroTime(timeval);
    							return (timeval[0]*1000000L + timeval[1]);
        }
    	return 0;
    }
    
    /**
     * Same anchor logic as microTime, returned in nanoseconds.
     */
    public synchronized double nanoTime () {
    	switch (testOS) {
    			case 0:
    			case 2:	if (hiResTimer.highResCounter()<0) {
        	        			hiResTimer = jdk.internal.perf.Perf.getPerf();
						        timeAux = System.currentTimeMillis();
				    	        do {
				    	            time1 = hiResTimer.highResCounter();
				    	            time = System.currentTimeMillis();
				    	        } while (timeAux == time);
    	        			}
		        			else if (((hiResTimer.highResCounter()-time1)*1000000.0 / freq)>(2*60*1000000.0)){ //for durations higher than 2 minutes 
								timeAux = System.currentTimeMillis();
	    	    		        do {
	    	    		            time1 = hiResTimer.highResCounter();
	    	    		            time = System.currentTimeMillis();
	    	    		        } while (timeAux == time);     				
    	    	        	}
		        			return time * 1000000.0 + (hiResTimer.highResCounter() - time1) * 1000000000.0 / freq;
    					case 1:	linuxMicroTime(timeval);
    							// In mode 1 the result moves in whole microseconds (1000 ns
    							// steps), because the native call returns microseconds.
    							return (timeval[0]*1000000000L + timeval[1]*1000L);
        }
    	return 0;
    }
    
    /**
     * Counter ticks per second, as reported by Perf.
     */
    public double getFrequency() {
        return freq;
    }

    public long getTicks() {
        return hiResTimer.highResCounter();
    }

    /**
     * Returns the smallest nonzero step seen between consecutive counter reads over the trials, in
     * ticks; with zero trials it returns Long.MAX_VALUE.
     */
    public long getCounterResolution(int trials) {
        long before = 0;
        long after = 0;
        long delta;
        long min_delta = Long.MAX_VALUE;
        for (int i = 0; i < trials; i++) {
            before = hiResTimer.highResCounter();
            after = hiResTimer.highResCounter();
            while (before == after) {
                after = hiResTimer.highResCounter();
            }
            delta = after - before;
            min_delta  = Math.min (min_delta, delta);
        }
        return min_delta;
    }

    /**
     * Returns the smallest observed step in nanoseconds, taken either from raw counter ticks or
     * from successive nanoTime values.
     */
    public double getClockResolution(int trials, boolean useHiResCounterForClock) {
        double before = 0;
        double after = 0;
        double delta;
        double min_delta = Long.MAX_VALUE;

        if (useHiResCounterForClock) {
            for (int i = 0; i < trials; i++) {
                before = hiResTimer.highResCounter();
                after = hiResTimer.highResCounter();
                while (before == after) {
                    after = hiResTimer.highResCounter();
                }
                delta = after - before;
                min_delta  = Math.min (min_delta, delta);
            }
            // A minimum of 3 ticks at 10,000,000 Hz converts to 3 * 10^9 / 10^7 = 300 ns.
            return min_delta * 1000000000.0d / freq;
        }
        else {
            for (int i = 0; i < trials; i++) {
                before = nanoTime();
                after = nanoTime();
                while (before == after) {
                    after = nanoTime();
                }
                delta = after - before;
                min_delta  = Math.min (min_delta, delta);
            }
            return min_delta;
        }
    }
    
    /**
     * Sends ten requests and averages the clock offset of the replies that arrive. A failed
     * receive is skipped but still counts toward the ten, and the result is folded into
     * ntpTime/time2.
     */
    public boolean synchronizeTimeReference() {
    	DatagramSocket socket = null;
	    
	    try {
	        // Send request
	        socket = new DatagramSocket();
	        socket.setSoTimeout(120000); //2 minutes
	        
	        InetAddress address = InetAddress.getByName(serverName);
	        byte[] buf = new NtpMessage().toByteArray();
	        byte[] bufAux = new byte[buf.length];
	        // receive overwrites buf with the server's reply, so this copy restores the blank
	        // request before each send.
	        System.arraycopy(buf, 0, bufAux, 0, buf.length);
	        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);

	        // A single message object is reused; setMessage reparses each reply into it.
	        NtpMessage msg = new NtpMessage(packet.getData());

	        double destinationTimestamp=0, localClockOffset=0;
	        double avgOffSet=0;
	        int count = 0, countOffSet=0;
	        avgOffSet=0;

	        do {
	        	count++;
		        System.arraycopy(bufAux, 0, buf, 0, bufAux.length);
		        packet.setData(buf, 0, buf.length);
			    // The originate timestamp is the current NTP estimate in seconds, extrapolated
			    // from the anchor.
			    NtpMessage.encodeTimestamp(packet.getData(), 40, (ntpTime)/1000.0 + (hiResTimer.highResCounter()-time2)/freq + NTP2UNIX);
	        	socket.send(packet);

		    	try {
					socket.receive(packet);
					timeAux = hiResTimer.highResCounter();
    		        destinationTimestamp =((ntpTime)/1000.0  + (timeAux -time2) / freq + NTP2UNIX);
    		        msg.setMessage(packet.getData());
    		        localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) +
    		             (msg.transmitTimestamp - destinationTimestamp)) / 2;
    		        
    		        avgOffSet+=localClockOffset;	
    	    		countOffSet++;
				} catch (Exception e) {
				}

    	    } while (count < 10);
	        
	        // Locks on this because the synchronized time methods read ntpTime and time2; the
	        // network loop above runs outside the lock.
	        synchronized (this) {
	        	timeAux = hiResTimer.highResCounter();
	        	// Moves the anchor to now and adds the mean offset. Offsets of 0.002 s and 0.004 s
	        	// average to 0.003 s, i.e. +3 ms. With no replies, the divisor becomes 1 and the
	        	// offset sum is 0, so only the anchor moves.
	        	ntpTime = (ntpTime/1000.0 + (timeAux-time2)/freq + avgOffSet/(countOffSet!=0?countOffSet:1))*1000.0;
	        	time2 = timeAux;
	        }
	        System.out.println("\n" + "time final " +  System.currentTimeMillis() + "\n" + "NTPtime " + (ntpTime + (hiResTimer.highResCounter() - time2) * 1000.0 / freq));
	        System.out.println("avgOffset " +  avgOffSet/(countOffSet!=0?countOffSet:1));
	        socket.close();
	        // Also returned when no reply arrived during the loop.
	        return true;
	    } catch (Exception e) {
	        System.err.println("Error: " + e);
	        if (socket != null)
	        	socket.close();
	        return false;
	    }
    }
    
    /**
     * Makes one NTP exchange with a zero originate time, as in microTimeNTP, and sets
     * ntpTime/time2 from the counter and the server's timestamps.
     */
    public boolean getTimeReference() {
    	DatagramSocket socket = null;
	    
	    try {
	        // Send request
	        socket = new DatagramSocket();
	        socket.setSoTimeout(120000); //2 minutes
	        
	        InetAddress address = InetAddress.getByName(serverName);
	        byte[] buf = new NtpMessage().toByteArray();
	        byte[] bufAux = new byte[buf.length];
	        System.arraycopy(buf, 0, bufAux, 0, buf.length);
	        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);

	        // Originate time zero puts the exchange on a clock starting at the send, which the
	        // destination below also uses.
	        timeAux = 0;
	        // 2208988800 = seconds between 1900 (NTP epoch) and 1970 (Unix epoch)
	        NtpMessage.encodeTimestamp(packet.getData(), 40, (timeAux)/1000.0 + NTP2UNIX);
	        socket.send(packet);

	        // Get response
		    timeAux = hiResTimer.highResCounter();
	        socket.receive(packet);

	        // Immediately record the incoming timestamp
	        time2 = hiResTimer.highResCounter();
	        // Ticks from just after the send until the reply; the next line turns them into
	        // zero-based seconds.
	        ntpTime = time2 - timeAux;
	        double destinationTimestamp =  NTP2UNIX + ntpTime/freq;
	        
	        // Process response
	        NtpMessage msg = new NtpMessage(packet.getData());

	        double roundTripDelay = (destinationTimestamp - msg.originateTimestamp) -
	            (msg.transmitTimestamp - msg.receiveTimestamp);

	        double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) +
	                                  (msg.transmitTimestamp - destinationTimestamp)) / 2;

	        // Same conversion as in microTimeNTP: zero-based seconds plus the clock offset give
	        // Unix milliseconds at counter value time2.
	        ntpTime = (destinationTimestamp - NTP2UNIX + localClockOffset)*1000.0;
	        
	        // Display response
	        System.out.println("\n" + "time " +  System.currentTimeMillis() + "\n ntpTime " + ntpTime);
	        System.out.println("NTP server: " + serverName);
	        System.out.println(msg.toString());

	        System.out.println("Dest. timestamp:     " + NtpMessage.timestampToString(destinationTimestamp));
	        System.out.println("Round-trip delay: " + new DecimalFormat("0.00").format(roundTripDelay*1000.0) + " ms");
	        System.out.println("Local clock offset: " + new DecimalFormat("0.00").format(localClockOffset*1000.0) + " ms");
	        socket.close();
	        return true;
	    } catch (Exception e) {
	        System.err.println("Error: " + e);
	        if (socket != null)
	        	socket.close();
	        return false;
	    }
    }
}
