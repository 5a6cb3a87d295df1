/*
 * Wraps a native timing library through static native methods and thin instance methods. The
 * library is loaded once, when the class initializes. Most wrappers pass one-element or fixed-size
 * arrays for the native side to fill and then read the values back. main demonstrates the calls,
 * resets the base info and prints it again, then takes ten paired readings and ten back-to-back
 * captures.
 */
package com.ibm.ibmts;

// ibmtslink - Java access to the native ibmtslink timing library

public class ibmtslink {
    // one-time library access
    static {

        // Any Throwable is caught so class initialization still succeeds; if the library is
        // absent, each later native call throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("ibmtslink");
        } catch (Throwable t)
        {
            // report the load failure, which later native calls would hide
            System.err.println("Error: " + t);
        }
    };

    // manifest constants
    private static final boolean bDebug = false;
    /**
     * Native status code for success; calcTimeStamp compares the native result against it.
     */
    public static final int IBMTS_SUCCESS = 0;
 
    // native methods of the interface
    public static native int     calcTimeStampLink(int[] sec, int [] usec);
    /**
     * Fills up to four longs in ls; getBaseInfo supplies a zeroed array of four.
     */
    public static native int     getBaseInfoLink(long [] ls);
    public static native void    setBaseInfoLink();
    public static native int     getProcessID();
    public static native int     getThreadID();
    public static native long    getVersionLink();
    public static native int    getEpochMicrosecondsLink(long [] microseconds);

    // java methods based on native interface
    public int  getOSProcessID() {
        return getProcessID();
    }

    public int getOSThreadID() {
        return getThreadID();
    }

	public long getLogicVersion() {
		return getVersionLink();
	}

    // get microseconds since 1/1/70 epoch using Long
    public Long getEpochMicrosecondsAsLong() {
        long[] microseconds = new long[1];
        // Preset to zero; the status returned by the native call is ignored, so a slot the native
        // side leaves untouched reads back as 0.
        microseconds[0]=0;
        getEpochMicrosecondsLink(microseconds);
        return new Long(microseconds[0]);
    }

    // get microseconds since 1/1/70 epoch using long (64 bits)
    public long getEpochMicroseconds()
	{
        // Java zero-fills a new array, so this behaves like the Long variant without boxing.
        long[] microseconds = new long[1];
        getEpochMicrosecondsLink(microseconds);
        return microseconds[0];
    }

   public static String getCopyright() {
	return "(c) Copyright 2001-2002, Example Timing Company.";
	}

// wrap the calcTimeStampLink to allow single view of results
	public boolean calcTimeStamp(int [] result) {
		int [] seconds = new int[1];
		int [] microseconds = new int[1];
		// Starts at -1, one below success, so an array shorter than two returns false without
		// calling the native method; for example, a result of length 1 gives false and stays
		// unchanged.
		int res = IBMTS_SUCCESS-1;
// ensure the results allocated
		if (result.length >=2) {
			seconds[0]=0;
			microseconds[0]=0;
// got to the native method
	    		res=calcTimeStampLink(seconds, microseconds);
			// Only indices 0 and 1 are written, seconds then microseconds; any extra elements keep
			// their old values.
			result[0]=seconds[0];
			result[1]=microseconds[0];
		}
// success is a satus of IBMTS_SUCCESS;
		return (res==IBMTS_SUCCESS);
    	}

	// reset the base timing info held by the native library
    public void setBaseInfo() {
        setBaseInfoLink();
    }
    public long[] getBaseInfo() {
        // main prints these four slots as frequency, counter, seconds and microseconds.
        long[] ls = new long[4];
        ls[0]=0;
        ls[1]=0;
        ls[2]=0;
        ls[3]=0;
        getBaseInfoLink(ls);
        return ls;
    }


	public static void main(String[] args)
	{
		System.out.println(getCopyright());
        ibmtslink gtod = new ibmtslink();
        System.out.println("Version="+gtod.getLogicVersion());
        System.out.println("Process ID="+gtod.getOSProcessID());
        System.out.println("Thread ID="+gtod.getOSThreadID());
        long [] info = gtod.getBaseInfo();
        System.out.println("Base Info:");
        System.out.println("\tFrequency: "+info[0]);
        System.out.println("\tCounter: "+info[1]);
        System.out.println("\tSeconds: "+info[2]);
        System.out.println("\tMicroseconds: "+info[3]);
        int [] clock = new int[2];
        gtod.calcTimeStamp(clock);
        Long microseconds = gtod.getEpochMicrosecondsAsLong();
        System.out.println("Seconds="+clock[0]+" Microseconds="+clock[1]);
        System.out.println("Microseconds since 1/1/70 epoch using Long="+microseconds);
        long lmicro = gtod.getEpochMicroseconds();
        System.out.println("Microseconds since 1/1/70 epoch using long="+lmicro);
        // Resets the native base info so the revised values can be compared with the first ones.
        gtod.setBaseInfo();
        info = gtod.getBaseInfo();
        System.out.println("Revised Base Info:");
        System.out.println("\tFrequency: "+info[0]);
        System.out.println("\tCounter: "+info[1]);
        System.out.println("\tSeconds: "+info[2]);
        System.out.println("\tMicroseconds: "+info[3]);
        for (int i = 0; i < 10; i++) {
            gtod.calcTimeStamp(clock);
            long l1=gtod.getEpochMicroseconds();
            System.out.println("Seconds="+clock[0]+" Microseconds="+clock[1]);
            System.out.println("Microseconds since 1/1/70 epoch="+l1);
        }
        // The captures go into an array first and are printed afterwards, so no console output
        // sits between consecutive readings.
        long tarray[] = new long[10];
        for (int i = 0; i < 10; i++)
			tarray[i] = gtod.getEpochMicroseconds();
		System.out.println();
        System.out.println("Results from 10 consecutive captures:");
        for (int i = 0; i < 10; i++)
			System.out.println("Microseconds since 1/1/70 epoch="+tarray[i]);
	}
}
