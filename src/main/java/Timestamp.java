class Timestamp extends Packets {

    static final long NTP2UNIX = 2208988800L;
    static final long EXP2POW32 = 0x100000000L;

    int integerPartOfSeconds;
    int fractionalPartOfSeconds;

    /* constructor */
    public Timestamp(double ts, short format) {

        long conversion_helper_variable = 0L;

        switch (format) {
            case 0:
                // timestamp in seconds since 1900, whole seconds and fraction apart (ts * 2^32 exceeds the long range)
                conversion_helper_variable = (long) Math.floor(ts);
                integerPartOfSeconds = (int) (~0L & conversion_helper_variable);
                fractionalPartOfSeconds = (int) (~0L & (long) ((ts - conversion_helper_variable) * (double) EXP2POW32));
                break;
            case 1: // timestamp in milliseconds since 1970
                integerPartOfSeconds = longToUnsignedInt((long) (ts / 1000) + NTP2UNIX);
                fractionalPartOfSeconds = longToUnsignedInt(Math.round(((double) (Math.round(ts * 1E6)) % 1E9) * 4294967296d / 1E9));
                break;
            case 2: // timestamp in microseconds since 1970
                integerPartOfSeconds = longToUnsignedInt((long) (ts / 1000000) + NTP2UNIX);
                fractionalPartOfSeconds = longToUnsignedInt(Math.round((Math.round(ts * 1000) % 1E9) * 4294967296d / 1E9));
                break;
            default:
                integerPartOfSeconds = 0;
                fractionalPartOfSeconds = 0;
                break;
        }

    }

    /* constructor for 32 bit timestamp values*/
    public Timestamp(int integerPartOfSeconds, int fractionalPartOfSeconds) {
        this.integerPartOfSeconds = integerPartOfSeconds;
        this.fractionalPartOfSeconds = fractionalPartOfSeconds;
    }

    /* constructor 2 */
    public Timestamp() {
    }

    /* time methods */
    public double timeInMillisecondsSince1900() {
        double result;

        /*
        We return the time in milliseconds passed since 1900.
        NTP timestamp are made up of an integer and a fraction part.
        To assemble a double from the fraction part the transformation procedure is inverted.
         */
        result = (unsignedIntToLong(integerPartOfSeconds) + unsignedIntToLong(fractionalPartOfSeconds) / (double) EXP2POW32) * 1000;

        return (result);
    }

    public double timeInMillisecondsSince1970() {

        /*
         We return the time in milliseconds.
         For this value we only use the fraction part of the timestamp and add it to the real seconds.
         The result is a double. 
         */
        double result = (unsignedIntToLong(integerPartOfSeconds) - NTP2UNIX) * 1000L
                + (Math.round((double) unsignedIntToLong(fractionalPartOfSeconds) * 1E9 / (double) EXP2POW32) / 1E6);
        return (result);
    }

    public double timeInMicrosecondsSince1970() {

        /*
         We return the time in microseconds.
         For this value we only use the fraction part of the timestamp and add it to the real microseconds.
         The result is a double. 
         */
        double result = (unsignedIntToLong(integerPartOfSeconds) - NTP2UNIX) * 1000000L
                + (Math.round((double) unsignedIntToLong(fractionalPartOfSeconds) * 1E9 / (double) EXP2POW32) / 1E3);
        return (result);
    }

    /* transforms from timestamp values to timestamp parts */
    public void timestamp(double ts, short format) {

        long conversion_helper_variable = 0L;

        switch (format) {
            case 0:
                // timestamp in seconds since 1900, whole seconds and fraction apart (ts * 2^32 exceeds the long range)
                conversion_helper_variable = (long) Math.floor(ts);
                integerPartOfSeconds = (int) (~0L & conversion_helper_variable);
                fractionalPartOfSeconds = (int) (~0L & (long) ((ts - conversion_helper_variable) * (double) EXP2POW32));
                break;
            case 1: // timestamp in milliseconds since 1970
                integerPartOfSeconds = longToUnsignedInt((long) (ts / 1000) + NTP2UNIX);
                fractionalPartOfSeconds = longToUnsignedInt(Math.round(((double) (Math.round(ts * 1E6)) % 1E9) * 4294967296d / 1E9));
                break;
            case 2: // timestamp in microseconds since 1970
                integerPartOfSeconds = longToUnsignedInt((long) (ts / 1000000) + NTP2UNIX);
                fractionalPartOfSeconds = longToUnsignedInt(Math.round((Math.round(ts * 1000) % 1E9) * 4294967296d / 1E9));
                break;
            default:
                integerPartOfSeconds = 0;
                fractionalPartOfSeconds = 0;
                break;
        }
    }

    /* sets the timestamp parts from 32 bit values */
    public void timestamp(int integerPartOfSeconds, int fractionalPartOfSeconds) {
        this.integerPartOfSeconds = integerPartOfSeconds;
        this.fractionalPartOfSeconds = fractionalPartOfSeconds;
    }

}
