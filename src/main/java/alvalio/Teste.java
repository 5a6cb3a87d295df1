/*
 * Runs a manual timer and calendar check. It creates two HiResTimer instances a sleep apart and
 * prints their microTime differences and resolutions. It then blocks on 1500 lines of standard
 * input and computes the next whole 3-minute mark after a fixed date.
 */
package alvalio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;

public class  Teste extends OWAMP_Base
{
 public void teste()
 {
   System.out.println( " 32767");
   // The time server comes from the owamp.ntpServer system property, with a default when the
   // property is unset.
   HiResTimer hiResTimer = new HiResTimer( System.getProperty("owamp.ntpServer", "203.0.113.1") );
   hiResTimer.milliTime();
   {
     try
     {
       // This sleep puts 2547 ms between creating the two timers, so their microTime readings can
       // be compared for offset.
       this.sleep(2547); 
      }  
      catch (InterruptedException ex) 
      {
      }
    } 
   HiResTimer hiResTimer2 = new HiResTimer( System.getProperty("owamp.ntpServer", "203.0.113.1") );

   double t2 = 0;
   double delta = 0;

   int i = 0;
   System.out.println( "hiResTimer.resolution  " + hiResTimer.getCounterResolution(100) );  

   for ( i = 0 ;  i < 10 ;i ++ )              
   {
       double difference = hiResTimer.microTime() - hiResTimer2.microTime() ;
       System.out.println( "hiResTimer.microTime() - hiResTimer2.microTime() " + difference );
   } 
   // Two back-to-back reads of the same timer show the cost of one call.
   System.out.println( "\nhiResTimer.microTime() - hiResTimer.microTime() " + (hiResTimer.microTime() -  hiResTimer.microTime() ) );
   System.out.println( "\ngetCounterResolution " + hiResTimer.getCounterResolution(100) +
            " getClockResolutionTicks " + 
            hiResTimer.getClockResolution(100, true) +
            " getClockResolution(ns) " + hiResTimer.getClockResolution(100, false));        
   BufferedReader input = new BufferedReader (new InputStreamReader (System.in) );
   // Each pass prints a line and waits for input. Read errors are ignored, and at end of input
   // readLine returns at once, so the loop just runs out.
   for ( i = 0;i < 1500 ; i ++ )
   {
       System.out.println( "aian" );    
       try{
       input.readLine ();
       }catch(Exception ioe){}
           
   }
           
   Calendar dataLocal1 = Calendar.getInstance();
   // Calendar months start at zero, so 10 is November. The milliseconds keep their current value,
   // and they cancel out in the later difference.
   dataLocal1.set (2005, 10, 29, 16, 0, 10);
                   
   long local1 = dataLocal1.getTimeInMillis();
    
   System.out.println( dataLocal1.getTime() );

   int minute = dataLocal1.get( Calendar.MINUTE );
   int temp = 0;
   int interval = 3;
   // next minute that is a multiple of the interval
   temp = ( minute / interval + 1 ) * interval;

   System.out.println("minute " + minute + " nextMinute " + temp);
   // With minute 0, the next mark is (0/3+1)*3 = 3. A result of 60 rolls over into the next hour
   // under the default lenient Calendar.
   dataLocal1.set( dataLocal1.get( Calendar.YEAR) , dataLocal1.get(Calendar.MONTH), dataLocal1.get( Calendar.DATE), dataLocal1.get( Calendar.HOUR_OF_DAY), temp, 0 );
   
   long local2 = dataLocal1.getTimeInMillis();
           
   // For the fixed start time of 16:00:10, the target is 16:03:00, so this prints 170000.
   System.out.println( "sleep " + (local2 - local1 ) );

 }
 public  static void main(String [ ] args)
 { 
   Teste teste = new Teste(); 
   teste.teste(); 
 }
} // class Teste
