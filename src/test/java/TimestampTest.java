/*
 * Builds Timestamps from seconds since 1900, both with the constructor and with timestamp(), and
 * from milliseconds since 1970. It checks the seconds, fraction and milliseconds they give back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Timestamps of the present day, whose seconds since 1900 exceed 2^31. */
public class TimestampTest {

    /**
     * Above 2^31 = 2147483648, so the integer part is negative as a signed int and is read through
     * unsignedIntToLong. The .5 becomes the fraction 0x80000000, half of 2^32.
     */
    private static final double SECONDS_SINCE_1900 = 3913056000.5;

    @Test
    public void secondsSince1900AreSplitIntoTheirTwoParts() {
        Timestamp made = new Timestamp(SECONDS_SINCE_1900, (short) 0);
        Timestamp set = new Timestamp();
        set.timestamp(SECONDS_SINCE_1900, (short) 0);
        for (Timestamp t : new Timestamp[] {made, set}) {
            assertEquals(3913056000L, Packets.unsignedIntToLong(t.integerPartOfSeconds));
            assertEquals(0x80000000, t.fractionalPartOfSeconds);
            assertEquals(3913056000500.0, t.timeInMillisecondsSince1900(), 0);
        }
    }

    @Test
    public void millisecondsSince1900OfATimeSince1970() {
        Timestamp t = new Timestamp(1700000000250.0, (short) 1);
        // With (short) 1 the value is taken as milliseconds since 1970, and 2208988800 s separate
        // 1900 from 1970: (1700000000 + 2208988800) * 1000 + 250 = 3908988800250 ms.
        assertEquals((1700000000L + 2208988800L) * 1000 + 250, t.timeInMillisecondsSince1900(), 1e-3);
    }
}
