package alvalio;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

import jdk.internal.perf.Perf;

// Versao que usa sun.misc.Perf
public class HiResTimer3 extends Thread
{
	
	private String ntpServerAddress;
	private int updateInterval;
	// variavel para definir se o S.O. e linux ou windows
	// 0 windows
	// 1 linux
	// 2 outro S.O.
	private short testOS;
	
	
	public  HiResTimer3(String ntpServerAddress, int updateInterval)
	{
		newHiResTimer(ntpServerAddress, updateInterval);
	}
	public  HiResTimer3(String ntpServerAddress)
	{
		newHiResTimer(ntpServerAddress, 2);
	}
	public  HiResTimer3(int updateInterval)
	{
		newHiResTimer(null, updateInterval);
	}
	public  HiResTimer3()
	{
		newHiResTimer(null, 2);
	}
	
	long[] timeval = new long[2];
	private Perf hiResTimer; // Class to access high-resolution timer provided by operating system
 	private double freq;

 	private double timeReference;
 	private double counterReference;
 	
	// Funcao que inicializa o relogio de alta resolucao
	public void newHiResTimer(String ntpServerAddress, int updateInterval){

		this.ntpServerAddress = ntpServerAddress;
		this.updateInterval = Math.max(updateInterval, 1); // one minute at least
		hiResTimer = Perf.getPerf();
		freq = hiResTimer.highResFrequency();

		testOS = 2;
		String osName = ((String)System.getProperties().get("os.name")).toLowerCase();

		if(osName.indexOf("windows") > -1) 
			testOS = 0;
		
		if ((osName.indexOf("linux") > -1) && (ntpServerAddress == null)){ 
			testOS = 1;
			try{
				Runtime.getRuntime().load(new StringBuffer().append(System.getProperty("user.dir")).append("/HiResTimer/JNIgettimeofday/libHiResTimerImp.so").toString());
				}catch(UnsatisfiedLinkError e){
		    	// Trata a excecao UnsatisfiedLinkError dizendo que ocorreu um erro (lança erro).
		    	// Se ocorrer um erro significa que sera utilizado o relogio do sun.misc.Perf para determinar o tempo de sistema.
	        	e.printStackTrace();
	        	System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
	        	System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
	        	System.out.println();
				testOS = 2;
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        	System.err.println("\nError: Error ocurred using JNI (Java Native Interface) to function gettimeofday.");
	        	System.err.println("The time based on the sun.misc.Perf object will be used to determine System time.");
	        	System.out.println();
				testOS = 2;
	        }
		}
		
		if ((testOS == 0) || (testOS == 2) ){ 
			if (!getTimeReference())
				System.exit(1);
			start();
			
			
		}
	}

	// Método usado para sincronizar com NTP server
	public void run() 
	{
		try
		{
			Calendar date = Calendar.getInstance();
			long currentTime = 0;
			int minute = 0;
			int nextMinute = 0;

			// sincroniza relogio de alta resolucao de x em x minutos (valor definido por updateInterval)
			for (;;)
			{
				currentTime = (long)milliTime();
				date.setTimeInMillis(currentTime);
				minute = date.get(Calendar.MINUTE);
				nextMinute = (minute/updateInterval + 1) * updateInterval;
				date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY), nextMinute, 0);
				date.set(Calendar.MILLISECOND, 0);
				sleep(date.getTimeInMillis() - currentTime);
				synchronizeTimeReference();
			}
		}
		catch (Exception e){}
	}
 	
	// Define a estampa de tempo (timestamp) inicial (com o valor atual do relogio)
	public boolean getTimeReference()
	{ 
		if (ntpServerAddress == null)
		{
			long timeAux = System.currentTimeMillis();
			do {
				counterReference = hiResTimer.highResCounter();
				timeReference = System.currentTimeMillis();
			} while (timeReference == timeAux);
			return true;
		}

		System.out.println("Getting time reference from NTP server "+ntpServerAddress+" ...");
		DatagramSocket socket = null;
		try
		{
			socket = new DatagramSocket();
			socket.setSoTimeout(120000); // 2 min
			InetAddress address = InetAddress.getByName(ntpServerAddress);
			NTP_MessageToBeSend ntpMessageToBeSend = new NTP_MessageToBeSend((byte) 3);
			NTP_MessageReceiver ntpMessageReceiver = new NTP_MessageReceiver();
			DatagramPacket incoming = new DatagramPacket(ntpMessageReceiver.buffer, ntpMessageReceiver.buffer.length, address, 123);
			long counterAux;
			double destinationTimestamp;
			double localClockOffset;
						
			ntpMessageToBeSend.sendMessage(address, socket, 123);
			
			counterAux = getTicks();
			socket.receive(incoming);
			// tempo no momento em que foi recebida a resposta (t4)
			counterReference = getTicks();
			timeReference = counterReference -  counterAux;
			destinationTimestamp = timeReference * 1000.0 / freq;
			ntpMessageReceiver.create_Datagram_NTP_MessageReceived();
			// Calculo da diferenca com o relogio local (Clock offset)
			localClockOffset = ((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970() - ntpMessageReceiver.originateTimestamp.timeInMillisecondsSince1970()) + 
			(ntpMessageReceiver.transmitTimestamp.timeInMillisecondsSince1970() - destinationTimestamp))/2.0;
			timeReference = destinationTimestamp  + localClockOffset;
	
			System.out.println("\ntime "+System.currentTimeMillis()+
					                        		 "\n ntpTime "+timeReference);
			
			System.out.println("NTP server: " + ntpServerAddress);
			System.out.println();
			ntpMessageReceiver.process_NTP_Message();
			System.out.println("synchronizeTimeReference ");
			if (!synchronizeTimeReference())
				System.exit(1);
			System.out.println("\ntime "+System.currentTimeMillis()+
					                        		 "\n ntpTime "+(timeReference + ((getTicks()-counterReference)*1000.0)/freq));
			socket.close();
		}
		catch (Exception e)
		{
			System.err.println("Error: "+e);
			if (socket != null)
				socket.close();
			return false;
		}
		System.out.println("Time reference was defined with success.\n");
		return true;
	}

	// Sincroniza estampa de tempo (timestamp) inicial com o tempo NTP (faz media de diferenca do relogio local)
	public boolean synchronizeTimeReference()
	{
		if (ntpServerAddress == null)
		{
			long counterReferenceAux = 0;
			long timeReferenceAux = 0;
			long timeAux = 0;
			timeAux = System.currentTimeMillis();
			do {
				counterReferenceAux = hiResTimer.highResCounter();
				timeReferenceAux = System.currentTimeMillis();
			} while (timeReferenceAux == timeAux);
			synchronized (this)
			{
				counterReference = counterReferenceAux;
				timeReference = timeReferenceAux;
			}
			return true;
		}

		DatagramSocket socket = null;
		try
		{
			socket = new DatagramSocket();
			socket.setSoTimeout(120000); // 2 min
			InetAddress address = InetAddress.getByName(ntpServerAddress);
			NTP_MessageToBeSend ntpMessageToBeSend = new NTP_MessageToBeSend();
			NTP_MessageReceiver ntpMessageReceiver = new NTP_MessageReceiver();
			DatagramPacket incoming = new DatagramPacket(ntpMessageReceiver.buffer, ntpMessageReceiver.buffer.length, address, 123);
			double destinationTimestamp = 0;
			double localClockOffset = 0;
			double avgOffSet = 0;
			long counterAux = 0;
			double originateTimestamp = 0;
			
			int count = 0;
			int countOffSet = 0;
			avgOffSet = 0;
			do{
				count++;
				try{
					// hora local do envio do pedido (t1)
					originateTimestamp = milliTime();
					ntpMessageToBeSend.sendMessage(address, socket, 123);
					socket.receive(incoming);
					counterAux = getTicks();
					destinationTimestamp = timeReference  + ((counterAux - counterReference) * 1000.0) / freq;
					// ler incoming para instanciar ntpMessageReceive
					ntpMessageReceiver.create_Datagram_NTP_MessageReceived();
					// Calculo da diferenca (offset) com o relogio local (Clock offset)
					localClockOffset = ((ntpMessageReceiver.receiveTimestamp.timeInMillisecondsSince1970() - originateTimestamp) + 
							   		   (ntpMessageReceiver.transmitTimestamp.timeInMillisecondsSince1970() - destinationTimestamp))/2.0;
					avgOffSet = avgOffSet + localClockOffset;
					countOffSet++;
				}
				catch (Exception e){System.err.println("Error: "+e);}
			} while(count < 10);

			synchronized (this)
			{
				counterAux = getTicks();
				timeReference = timeReference + ((counterAux - counterReference) * 1000.0) / freq + avgOffSet / ((countOffSet != 0) ? countOffSet : 1);
				counterReference = counterAux;
			}
			System.out.println("\ntime final "+System.currentTimeMillis()+
					      				      "\nNTPtime "+(timeReference + ((getTicks()-counterReference)*1000.0)/freq));
			System.out.println("avgOffset "+(avgOffSet/((countOffSet != 0) ? countOffSet : 1))+" ms countOffSet "+countOffSet);
			socket.close();
			return (countOffSet != 0);
		}
		catch (Exception e)
		{
			System.err.println("Error: "+e);
			if (socket != null)
				socket.close();
			return false;
		}
	}
 	native public void linuxMicroTime(long[] timeval);
 	
	/**
	 * Returns a time value that represents current time in milliseconds (based on high resolution timer)<br>
	 * Note that the point in time primarily determined by counter values (based on high resolution timer) and time reference (timeReference),<br>
	 * which is obtained from the system time when the HiResTimer object is instantiated or when its method <b>synchronizeTimeReference()</b> is executed.<br>
	 * The precision of this time value depends on the resolution of the high resolution timer and not on the operating system's system timer,<br>
	 * which only determines the precision of the synchronization of the time reference (timeReference).<br>
	 */
	public synchronized double milliTime()
	{
		switch (testOS){
			case 0:// Windows
				
			case 2:// Outro SO ; pode gerar tempo inconsistente
				long counterAux = getTicks();
				// tempo de referencia em milissegundos + delta t
				return timeReference + (counterAux - counterReference) * 1000.0 / freq;
					
			case 1:// Linux
				linuxMicroTime(timeval); // function "gettimeofday" of the GNU C Library (System calls)
				return timeval[0]*1000 + timeval[1] / 1000.0;
		}
		return 0.0;
	}

	/**
	 * Returns the current time in microseconds (based on high resolution timer)<br>
	 * Note that the point in time most influenced by counter values (based on high resolution timer) and time reference (timeReference),<br>
	 * which is obtained from the system time when the HiResTimer object is instantiated or when its method <b>synchronizeTimeReference()</b> is executed.<br>
	 * The precision of this time value depends on the resolution of the high resolution timer and not on the operating system's system timer,<br>
	 * which only determines the precision of the synchronization of the time reference (timeReference).<br>
	 */
	public synchronized double microTime()
	{ 
		switch (testOS)
		{
			case 0:
				// Windows
			case 2:
				// Outro SO ; pode gerar tempo inconsistente
				long counterAux = getTicks();
				// tempo de referencia em microssegundos + delta t * 1000 (1 ms = 1000 us)
				return timeReference * 1000.0 + ((counterAux - counterReference) * 1000000.0) / freq;
			case 1:
				// Linux
				linuxMicroTime(timeval); // function "gettimeofday" of the GNU C Library (System calls)
				return timeval[0]*1000000 +  timeval[1];
		}
		return 0.0;
	}

	/**
	 * Returns the current time in nanoseconds (based on high resolution timer)<br>
	 * Note that the point in time most influenced by counter values (based on high resolution timer) and time reference (timeReference),<br>
	 * which is obtained from the system time when the HiResTimer object is instantiated or when its method <b>synchronizeTimeReference()</b> is executed.<br>
	 * The precision of this time value depends on the resolution of the high resolution timer and not on the operating system's system timer,<br>
	 * which only determines the precision of the synchronization of the time reference (timeReference).<br>
	 */

	public synchronized double nanoTime()
	{ 
		switch (testOS)
		{
			case 0:
				// Windows

			case 2:
				long counterAux = getTicks();
				// tempo de referencia em nanossegundos (converte tempo em milissegundos para nanossegundos * 1000000) + delta t
				// 1ms = 1000000ns
				return timeReference * 1000000.0 + ((counterAux - counterReference) * 1000000000.0) / freq;
			case 1:
				// Linux
				linuxMicroTime(timeval); // function "gettimeofday" of the GNU C Library (System calls)
				return timeval[0] * 1000000000 + timeval[1] * 1000;
		}
		return 0.0;
	}

	
	/**
	 * Returns the frequency of the high resolution timer<br>
	 * @return Frequency of high resolution timer
	 */
	public double getFrequency()
	{ 
		return freq;
	}

	/**
	 * Obtains the timestamp (or counter value) of high resolution timer<br>
	 * @return Counter value of high resolution timer
	 */
	public long getTicks()
	{
		// Timestamp do contador de alta resolucao
		long counterAux = hiResTimer.highResCounter();
		// synchronized block
		if (counterAux < 0)
		{
			synchronized (this)
			{
				counterAux = hiResTimer.highResCounter();
				if (counterAux < 0)
				{
					hiResTimer = Perf.getPerf();
					if (!getTimeReference())
						System.exit(1);

					counterAux = hiResTimer.highResCounter();
				}
			}
		}
		return counterAux;
	}

	/** 
	 * Returns the resolution of the high-resolution timer in ticks <br>
	 * <br>
	 * ticks = (nanoseconds * freq)/10<sup>9</sup> <br>
	 * 
	 * @param  loops Number of loops in which the highest resolution is measured 
	 */

	public long getCounterResolution(int loops)
	{
		long before = 0;
		long after = 0;
		long smallest = Long.MAX_VALUE;

		for (int i = 0; i < loops; i++)
		{
			before = hiResTimer.highResCounter(); // the time
			after = hiResTimer.highResCounter(); // the time
			while (before == after)
			{
				after = hiResTimer.highResCounter();
			}
			smallest = Math.min(smallest, after - before);
		}
		return smallest;
	}

	/** 
	 * Returns the resolution of the high-resolution timer in nanoseconds <br>
	 * <br>
	 * nanoseconds = (ticks*10<sup>9</sup>) / freq <br>
	 * 
	 * @param  loops Number of loops in which the highest resolution is measured 
	 * @param clockTicks <b>false</b> = measures clock resolution; <b>true</b> = measures timer resolution (clock ticks)
	 */
 	public double getClockResolution(int loops, boolean clockTicks)
	{ 
		double before = 0;
		double after = 0;
		double smallest = Long.MAX_VALUE;

 		if (clockTicks)
			{
				for (int i = 0; i < loops; i++)
				{
					before = hiResTimer.highResCounter(); // the time
					after = hiResTimer.highResCounter(); // the time
					while (before == after)
					{
						after = hiResTimer.highResCounter();
					}
					smallest = Math.min(smallest, after - before);
				}
				return smallest * 1000000000.0 / freq;
			} else
			{
				for (int i = 0; i < loops; i++)
				{
					before = nanoTime(); // the time
					after = nanoTime(); // the time
					while (before == after)
					{
						after = nanoTime();
					}
					smallest = Math.min(smallest, after - before);
				}
				return smallest;
			}
	}

}
