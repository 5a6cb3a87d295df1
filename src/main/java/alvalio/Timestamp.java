package alvalio;

class Timestamp extends Packets
{
 static final long NTP2UNIX = 2208988800L;
 static final long EXP2POW32 = 4294967296L;
 // 32 bits 
 int integerPartOfSeconds;
 // 32 bits
 int fractionalPartOfSeconds;

 public Timestamp( double time, short epoch )
 {
  long temp = 0;
  switch( epoch)
  {
    case 0:
     //calculate from this time the equivalent number
     //of seconds (expressed in 32.32 fixed point)
     //since the beginning of the century (1900)

     //get the number of seconds elapsed as an integer
     //(apart from the fraction, as time * 2**32 exceeds the long range)
     temp = (long)Math.floor( time );
     //the two 32-bit parts of the time are calculated
     integerPartOfSeconds = (int)( temp  & 0xffffffffL );
     fractionalPartOfSeconds = (int)( (long)(( time - temp ) * EXP2POW32 )  & 0xffffffffL );
     break;
    case 1:
     // time is given in milliseconds since 1970
     // get the whole seconds
     temp = (long)(time / 1000.0 );
     // convert this to the number of seconds since 1/1/1900
     
     temp += NTP2UNIX;
     // load the in the two 32-bit integers
     integerPartOfSeconds = longToUnsignedInt(temp);
     
     // get the nanosecond remainder within the current second

     temp = Math.round( time * 1E06 ) % 1000000000L;
     // rescale to a 32 bit scale [0.4294967295]
     temp = Math.round( ((temp * EXP2POW32 ) / 1E09 ));
     //store the result to the fractional part
     fractionalPartOfSeconds = longToUnsignedInt(temp);break;

    case 2:
     // time is given in microseconds since 1970
     // get the whole seconds
     temp = (long)(time / 1E06 );

     //convert this to the number of seconds since 1/1/1900

     temp += NTP2UNIX;
     //load the in the two 32-bit integers
     integerPartOfSeconds = longToUnsignedInt(temp);
     // get the nanosecond remainder within the current second
     temp = Math.round( time * 1000.0 ) % 1000000000L;

     //rescale to a 32 bit scale [0.4294967295]
     temp = Math.round((( temp * EXP2POW32 ) / 1E09 ));

     //store the result to the fractional part
     fractionalPartOfSeconds = longToUnsignedInt(temp);
     break;

   // force null time
   default:
    integerPartOfSeconds = 0;
    fractionalPartOfSeconds = 0;
    break;
  } // switch
 } // Timestamp

 public Timestamp( int _integerPartOfSeconds, int _fractionalPartOfSeconds )
 {
  integerPartOfSeconds = _integerPartOfSeconds;
  fractionalPartOfSeconds = _fractionalPartOfSeconds;
 } // Timestamp

  public Timestamp( )   
 {
 } // Timestamp
 
 public double timeInMillisecondsSince1900( )
 {
  long temp;
   //return time in milliseconds in respect to 1900
  temp=unsignedIntToLong(integerPartOfSeconds);
   // return the number of milliseconds since 1/1/1900 calculated as follows
   // (seconds + fraction / 2**32) * 1000
  return (( temp + unsignedIntToLong(fractionalPartOfSeconds) / (double)EXP2POW32 ) * 1000);
  } // timeInMillisecondsSince1900 
   
  public double timeInMillisecondsSince1970()
  {
   long temp;
   //return time in milliseconds in respect to 1970
   // get the number of seconds since 1900 for the integer part
   temp = unsignedIntToLong(integerPartOfSeconds);
   // convert this to milliseconds in respect to 1970
   temp -= NTP2UNIX ;
   temp *= 1000;
   // add the fractional part rounded to the nearest nanosecond
   return temp + Math.round((unsignedIntToLong(fractionalPartOfSeconds) * 1E09 ) / (double)EXP2POW32 ) / 1E06 ;
  } // timeInMillisecondsSince1970

  public double timeInMicrosecondsSince1970()
  {
   long temp;
   // return time in microseconds since 1970
   // get the number of seconds since 1900 for the integer part
   temp = unsignedIntToLong(integerPartOfSeconds);
   // convert this to seconds since 1970
   temp -= NTP2UNIX;
   // convert to microseconds since 1970
   temp *= 1000000L ;
   // add the fractional part rounded to the nearest nanosecond
   return temp + Math.round((unsignedIntToLong(fractionalPartOfSeconds) * 1E09 ) / (double)EXP2POW32 ) / 1000.0;
  } // timeInMicrosecondsSince1970()
  
 
 public void timestamp( double time, short epoch )
 {
   long temp =0;
  switch( epoch)
  {
    case 0:
    //calculate from this time the equivalent number
     //of seconds (expressed in 32.32 fixed point)
     //since the beginning of the century (1900)
     //get the number of seconds elapsed as an integer
     //(apart from the fraction, as time * 2**32 exceeds the long range)
      temp = (long)Math.floor( time );
   
    //the two 32-bit parts of the time are calculated
      integerPartOfSeconds = (int)( temp  & 0xffffffffL );
      fractionalPartOfSeconds = (int)( (long)(( time - temp ) * EXP2POW32 )  & 0xffffffffL );
     break;
    case 1:
     // time is given in milliseconds since 1970

     // get the whole seconds
     temp = (long)(time / 1000.0);

     // convert this to the number of seconds since 1/1/1900
     temp += NTP2UNIX;
    
     // load the in the two 32-bit integers
     integerPartOfSeconds = longToUnsignedInt(temp);
     // get the nanosecond remainder within the current second
     temp = Math.round( time * 1E06 ) % 1000000000L;

     // rescale to a 32 bit scale [0.4294967295]
     temp = Math.round( ((temp * EXP2POW32 ) / 1E09 ));

     //store the result to the fractional part
     fractionalPartOfSeconds = longToUnsignedInt(temp);
     break;

    case 2:
     // time is given in microseconds since 1970

     // get the whole seconds
     temp = (long)(time / 1E06 );

     //convert this to the number of seconds since 1/1/1900

     temp += NTP2UNIX;

     //load the in the two 32-bit integers
     integerPartOfSeconds = longToUnsignedInt(temp);

     // get the nanosecond remainder within the current second
     temp = Math.round( time * 1000.0 ) % 1000000000L;

     //rescale to a 32 bit scale [0.4294967295]
     temp = Math.round((( temp * EXP2POW32 ) / 1E09 ));

     //store the result to the fractional part
     fractionalPartOfSeconds = longToUnsignedInt(temp);
     break;

   // force null time
   default:
    integerPartOfSeconds = 0;
    fractionalPartOfSeconds = 0;
    break;
  } // switch
 } // timestamp

 public void timestamp( int _integerPartOfSeconds, int _fractionalPartOfSeconds )
 {
  integerPartOfSeconds = _integerPartOfSeconds;
  fractionalPartOfSeconds = _fractionalPartOfSeconds;
 } // timestamp

}
