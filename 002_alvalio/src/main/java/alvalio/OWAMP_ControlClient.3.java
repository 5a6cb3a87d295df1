package alvalio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Random;

/** 
 * A <tt> OWAMP_ControlClient</tt> is a <tt>OWAMP_Base</tt> subclass that 
 * represents a Control-Client.
 */
public class OWAMP_ControlClient extends OWAMP_Base {

   /** The socket connected to the server. */
   protected Socket socketToServer;

   /** The array of sockets connected to the session-senders. */
   private Socket[] arrayOfSocketToSender;

   /** The option of this state. */
   private int option;

   /**
    * The data of the Request-Session message sent to the Server/Session-Sender.
    */
   private RequestSessionToBeSend[] arrayOfdataRS;

   /**
    * The data of the Schedule-Slot-Description messages sent to the Server/Session-Sender.
    */
   private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;

   /** Directory where the Request-Session files are stored. */
   private static File clientRSdir = new File("clientRSdir");

   /** Seed used in the slot timing generation. */
   private long seed;

   /** 
    * The data of the Session-Description-Record message(s) received 
    * from the Server/Session-Sender. */
   private SessionDescriptionRecordReceiver[] arrayOfdataSDRr;

   /** 
    * The data of Session-Description-Record message(s) to be send to the Server 
    * on this Stop-Sessions message */
   private SessionDescriptionRecordToBeSend[] arrayOfdataSDRs;
  
  /** The number of received Session-Description-Record(s). */
   private int numSDR = 0;

   /** The BufferedReader of System.in. */
   private BufferedReader systemInReader;
   
    /**
    * The method which corresponds to the client's state related-to the operation
    * of end of the test sessions (Primitive Stop-Sessions and Simple primitive Stop-Session-Sender)
    * for the OWAMP-Test sessions protocol of Control-Client.
    * 
    * @return boolean value.
    */
    public boolean waitTotalTimeToWait(long startTime,double totalTimeToWait, double timeOutOfLongestSession) {
        try{
            boolean endTotalTimeToWait=false;
            double timeOutToWait=0.0;
            arrayOfdataSDRr=new SessionDescriptionRecordReceiver[1];
			arrayOfdataSDRs=new SessionDescriptionRecordToBeSend[numRS];
            numSDR=0;
            int numOfSS=0; // Number of sessions stopped by the user
            do{
	            System.out.println("The only commands available now are: ");
	            System.out.println();
	            System.out.println("3  -  Stop-session ");
                System.out.println("6  -  Finish ");                
                System.out.println(" ");
                System.out.print("Choose one of the options: ");
	            option=0;
                timeOutToWait=3000.0; // Default value
	            do{
                
                    if (systemInReader.ready()) {
                        // Read Command from user
                        try {
                            option=Integer.parseInt(systemInReader.readLine().trim());
                        }
                        catch(NumberFormatException nfe) {
                            System.err.println(nfe);
                            option=0;
                        }
                        if (option!=3 && option!=6) {
                            System.err.println("Error: The only command available is Stop-Sessions or Finish.");
                            System.out.println(" ");
                            System.out.println("3  -  Stop-session ");
                            System.out.println("6  -  Finish ");		
                            System.out.println(" ");			
				            System.out.print("Choose one of the options: ");
                        }
                    }
                    if (option==3 || option==6) {
                        timeOutToWait=1000; // Default value
                    }
                    if(!testStopSession(timeOutToWait)) return false;
                    // Control of stop-time 
                    if (numSDR==numRS || (startTime + totalTimeToWait) < (long)hiResTimer.milliTime()) {
						// Timeout. The loop must be ended
						if (numSDR!=numRS) {
                            System.err.println("Error: Total time to wait occurred and not all the Senders sent the Session Description Record.");
                            System.err.println("Error: All the results will be invalidated.\n");
                            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                            return false;
						}
						else { // numSDR==numRS. All the Senders sent the Session Description Records
							// Sleep for the longest timeout time
							try {
								sleep((long)timeOutOfLongestSession);
							}
							catch(Exception ie) {}
							endTotalTimeToWait=true;
							break;
						}
                    } // End of stop-time control
                    
                }while (option!=3 && option!=6);

	            // The possible commands are 3 or 6
				if (!endTotalTimeToWait) {
					int j=0,i=0;
					int selectedIndexes[]=new int[numRS];
					// Prepare the possible options
					if (option==3) {
						// Print the options to stop sessions
						String senderStrAddress="";
						int maxLength=0;
						do {
							System.out.println("Choose which session do you want to stop: ");
							System.out.println();
							maxLength=0;
							for (i=0; i<numRS; i++) {
								if (!arrayOfSocketToSender[i].isClosed()) {
									senderStrAddress=determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].senderAddress).getHostName();
									// Check on the length of sender address
									maxLength=(senderStrAddress.length()>maxLength)?senderStrAddress.length():maxLength;
								}
							}
							// Print the header padded to the longest sender address
							j=0;
							System.out.print("index\tSender Address");
							for (int c=0; c<maxLength-"Sender Address".length(); c++) {
								System.out.print(" ");
							}
							System.out.print("\t-->\tReceiver Address\n\n");
							for (i=0; i<numRS; i++) {
								if (!arrayOfSocketToSender[i].isClosed()) {
									senderStrAddress=determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].senderAddress).getHostName();
									System.out.print((j+1)+"º\t"+senderStrAddress);
									// Print the offset
									for (int c=0; c<maxLength-senderStrAddress.length(); c++) {
										System.out.print(" ");
									}
									System.out.print("\t-->\t"+determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].receiverAddress).getHostName()+"\n");
									// Save the sessions with open socket
									selectedIndexes[j]=i;									
									j+=1;
								}
							}
							System.out.println((j+1)+"º\tClose all sessions.  ");
                            option=0;
							do {// Wait for the user's choice
                                timeOutToWait=3000.0; // Default
								if (systemInReader.ready()) {
                                    // Read Command from user
									try {
										option=Integer.parseInt(systemInReader.readLine().trim());
									}
									catch(NumberFormatException nfe) {
										System.err.println(nfe);
										option=-1;
									}
                                    timeOutToWait=1000; // Default
								}
                                if(!testStopSession(timeOutToWait)) return false;
                                // Control of stop-time 
                                if (numSDR==numRS || (startTime + totalTimeToWait) < (long)hiResTimer.milliTime()) {
                                    // Timeout. The loop must be ended
                                    if (numSDR!=numRS) {
                                        System.err.println("Error: Total time to wait occurred and not all the Senders sent the Session Description Record.");
                                        System.err.println("Error: All the results will be invalidated.\n");
                                        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                                        return false;
                                    }
                                    else { // numSDR==numRS. All the Senders sent the Session Description Records
                                        // Sleep for the longest timeout time
                                        try {
                                            sleep((long)timeOutOfLongestSession);
                                        }
                                        catch(Exception ie) {}
                                        endTotalTimeToWait=true;
                                        break;
                                    }
                                } // End of stop-time control
                            } // End of do while: waiting for the user's choice
							while(option==0);
							
							if (endTotalTimeToWait) { // All sessions stopped
								break;
							}
							// Choosen option must be a valid session 
							if (option>j+1 || option<0) {
								System.err.println();
								System.err.println("Error: The option entered is not valid.");
								System.err.println();
							}
						} while(option>j+1 || option<0);
					}
					else { // option==6
						// Stop all the sessions
						j=0;
						for (i=0; i<numRS; i++) {
							if (!arrayOfSocketToSender[i].isClosed()) {
								// Save the sessions with open socket
								selectedIndexes[j]=i;									
								j+=1;
							}
						}
						option=j+1;
					}
					
					if (!endTotalTimeToWait) {// Must stop some sessions
						int begin=0,end=option;
						if (option!=j+1) { //j+1 is the last index
							begin=end-1;
						}
						else {
							end=option-1; // all sessions
						}
						// Send and receive the Stop-Sessions to send and receive
						int index=0;
						for (i=begin; i<end; i++) {
							if(!stopSessionToSender(selectedIndexes[i])) {
								return false;
							}
							dataSSs=new StopSessionsToBeSend((short)0,1);//Accept always is correct
							dataSSs.sendCompleteSS(arrayOfdataSDRs[numSDR-1],socketToServer);
							arrayOfdataSDRs[numSDR-1]=null;
							short stopVal=dataSSr.receiveSS(socketToServer,120000.0);
							if (stopVal==1 && dataSSr.accept!=0) {
								verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"Error: All results will be invalidated.");
								StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
								return false;
							}
							else if(stopVal!=1) {
								if(stopVal==0) {
									System.err.println("Error: The Server didn't response the StopSession.\n");
								}
								System.err.println("Error: All results will be invalidated.");
								System.err.println();
								if(stopVal==-2) {
									StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
									return false;
								}
								StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
								return false;
							}
							index+=1;
							numOfSS+=1;
						}
						if (numSDR==numRS) {
							// It is needed receive all stop-Session in arrayOfdataSDR
							// Wait the timeout to be sure that all data has arrived
							if (index!=0) {// Not necessary sleep when all the sessions have been finished before
								sleepTime((int)arrayOfdataRS[selectedIndexes[begin]].timeout.
										timeInMillisecondsSince1900());
								if (numOfSS==numRS) { //all Stop-Session
									return true;
								}
							}
							endTotalTimeToWait=true;
						}
						else {
							// Calculate the totalTimeToWait again 
							if (index!=0) {// Not necessary when all the sessions have been finished before
								double ti=0.0;
								totalTimeToWait=0.0;
								for (i=0; i<numRS; i++) {
									if (!arrayOfSocketToSender[i].isClosed()) {
										// Stop-Session not received.
										ti=totalTimeToWait(arrayOfdataRS[i],arrayOfdataSSD[i],hiResTimer);
										totalTimeToWait=(totalTimeToWait<ti)?ti:totalTimeToWait;
									}
								}
								totalTimeToWait+=120000.0;
							}
						}
					}
				} // End of if end total time to wait not occurred
			}while(!endTotalTimeToWait);
            // All the receivers has sent the Stop-Sessions
            System.out.println("All Test Session finished");
            dataSSs=new StopSessionsToBeSend((short)0,numRS-numOfSS);//Only the Stop-Sessions unsent
            dataSSs.sendCompleteSS(arrayOfdataSDRs,socketToServer);
			// The maximum time is performed to receive all the data 120 seconds for each the Stop-Session message
			short stopVal=dataSSr.receiveSS(socketToServer,(numRS-numOfSS)*120000);
            if (stopVal==1 && dataSSr.accept!=0) {
				verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"Error: All results will be invalidated.");
				closeSocket(socketToServer);
                return false;
            }
            else if(stopVal!=1) {
				if(stopVal==0) {
					System.err.println("Error: The Server didn't response the StopSession.\n");
				}
				closeSocket(socketToServer);
                return false;
			}
			// The data for all the Receivers have been sent and the Server replies the 
			// Stop-Sessions messages
			// Not necessary to close the socket
            return true;
        }
        catch (IOException ioe) {
            System.err.println(ioe);
            System.err.println();
            System.err.println("All sessions requested so far will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
        }
        return false;
    }
    
    /**
    * Checks whether the Server or any Session-Sender has sent a Stop-Sessions
    * message and collects the Session-Description-Records of the stopped sessions.
    * 
    * @param timeOutToWait time to wait for a Stop-Sessions message from the Server.
    * @return false if all the sessions have been finished.
    */
    public boolean testStopSession(double timeOutToWait) {
        if (!isSocketConnected(socketToServer)) {
            System.err.println("Error: The socket connection to Server is no longer available. All sessions will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
            return false;
        }
        else {
            // dataSSr is the object to perform receive operation of Stop sessions 
            short stopVal=0;
            stopVal=dataSSr.receiveSS(socketToServer,timeOutToWait);
            if (stopVal==-2) { // Error in socket
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                //The Server decided to finish all the sessions
                if (stopVal!=-1) {
                    System.out.println("StopSession from Server on "+socketToServer);
                    verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"");
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
                }
                else {
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                }
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if(stopVal==1) { // 1) StopSession from Server with accept zero
                System.out.println("StopSession from Server on "+socketToServer);
                System.err.println("Error: Error in StopSession operation from Server.");
                System.err.println();
                System.err.println("  Possible errors:");
                System.err.println("  i)   The Server is trying to stop sessions that it didn't initiate.");
                System.err.println();
                System.err.println("All sessions will be finished.");
                System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
            // 2) 0 Timeout has occurred without receiving the message. Continue.
        }
        int i=0;
        // The Server didn't finish the sessions
        for (i=0; i<numRS; i++) {
            if (!arrayOfSocketToSender[i].isClosed()) {
                // Check if received StopSession message from Session-sender.
                // The Stop-Session can be notified , in general, when the timeout of RS occurs.
                // A short wait is used because the Stop-Session is expected immediately
                // once the timeout of RS has occurred.
                short stopVal=dataSSr.receiveSS(arrayOfSocketToSender[i],1000.0);
                if (stopVal==-2) { // Error in socket of Sender
                    closeSocket(arrayOfSocketToSender[i]);
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    return false;
                }
                else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                    // If sender doesn't finish sessions, all the sessions will be stopped 
                    // and will be notified to the Server already
                    if (stopVal!=-1) {    
                        System.out.println("StopSession from Session-sender on "+arrayOfSocketToSender[i]);
                        System.out.println();
                        String error="  Possible errors:\n\n"+
                            "  i)   The Sender can not bind the datagram socket to the port especified in RS datagram because this port is already taken.\n";
                        verifyAcceptValue(dataSSr.accept,"Session-sender",arrayOfSocketToSender[i],error);
                        closeSocket(arrayOfSocketToSender[i]);
                    }
                    System.err.println("Error: Error in StopSession operation from Session-Sender.");
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                    return false;
                }
                else if (stopVal==1) // 1 Session stopped
				{
                    // The StopSession message indicates that Session-sender has stopped its session
                    // The Session-Description-Record will be sent to the Server
                    // -> The Session-Description-Record message is on the data of StopSession
                    arrayOfdataSDRr=dataSSr.receiveCompleteSS(arrayOfSocketToSender[i]);
                    if (arrayOfdataSDRr==null) {
                        System.err.println("Error: Error in StopSession operation from Sender "+arrayOfSocketToSender[i]);
                        System.err.println("All sessions will be finished.");
                        System.err.println();
                        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                        return false;
                    }
                    // The StopSessions will be sent to the sender and then all the sessions will be closed
                    // The Session-Description-Record will be send to Control-Client at once
                    // The Stop-Session message will contain the Session-Description-Record
                    arrayOfdataSDRs[numSDR]=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[0].sid,
                        arrayOfdataSDRr[0].nextSeqno,
                        arrayOfdataSDRr[0].numberOfSkipRanges,
                        arrayOfdataSDRr[0].skipRangeDescriptions);
                    numSDR+=1;
                    dataSSs=new StopSessionsToBeSend((short)0,0);//Accept always is correct
                    dataSSs.sendSS(arrayOfSocketToSender[i]);                    
                    // The data will be sent to Server at the end.
                    closeSocket(arrayOfSocketToSender[i]);
                }
            }
        }//End of for loop
        // All sessions have been reported using its StopSessions
        // The Server doesn't need to receive the StopSessions
        return true;
	}// End method testStopSession
    
    
    public boolean isAllSessionsFinished() {
        // Check if all he Sender have been finished
        int j=0;
        for (int i=0; i<numRS; i++) {
            if (!arrayOfSocketToSender[i].isClosed()) {
                j++;
                break;
            }
        }
        if (j==0) {
            closeSocket(socketToServer);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
    * The method which corresponds to the client's state related-to the sessions 
	* transmission operation of Primitive Stop-Session
    * for the OWAMP-Test sessions protocol of Control-Client.
    *
    * @param index is the index of the session data
    * @return boolean value.
    */
    public boolean stopSessionToSender(int index) {
        if (!isSocketConnected(arrayOfSocketToSender[index])) {
            System.err.println("Error: The socket connection to the sender "+arrayOfSocketToSender[index]+" is no longer available. This session is finished.");
            System.err.println("All sessions will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
            return false;
        }
        else {
            dataSSs=new StopSessionsToBeSend((short)0,0);//Accept always is correct
            dataSSs.sendSS(arrayOfSocketToSender[index]);
            // The maximum time is performed to receive the data 120 seconds
            short stopVal=dataSSr.receiveSS(arrayOfSocketToSender[index],120000.0);
            if (stopVal==-2) { // Error in socket of Sender
                closeSocket(arrayOfSocketToSender[index]);
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                if (stopVal!=-1) { 
                    System.out.println("StopSession from Session-sender on "+arrayOfSocketToSender[index]);
                    String error="  Possible errors:\n\n"+
                            "  i)   The Sender can not bind the datagram socket to the port especified in RS datagram because this port is already taken.\n";
                    verifyAcceptValue(dataSSr.accept,"Session-sender",arrayOfSocketToSender[index],error);
                    closeSocket(arrayOfSocketToSender[index]);
                }
                System.err.println("All sessions will be finished.");
                System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
            else if (stopVal==1) // 1 Session stopped 
            {
                // The StopSession message indicates that Session-sender has stopped its session
                // The Session-Description-Record will be sent to the Server
                arrayOfdataSDRr=dataSSr.receiveCompleteSS(arrayOfSocketToSender[index]);
                // The StopSessions will be sent to the sender and then all the sessions will be closed
                // The Session-Description-Record will be send to Control-Client at once
                // The Stop-Session message will contain the Session-Description-Record
                arrayOfdataSDRs[numSDR]=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[0].sid,
						arrayOfdataSDRr[0].nextSeqno,
						arrayOfdataSDRr[0].numberOfSkipRanges,
						arrayOfdataSDRr[0].skipRangeDescriptions);
                numSDR+=1;
                closeSocket(arrayOfSocketToSender[index]);;
                return true;
            }
            else { // Timeout without answer
				System.err.println("Error: Error in StopSession operation from Session-Sender. The Sender didn't answer to the StopSession message.");
				System.err.println("All sessions will be finished.");
				System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
        }
    }
    
    /**
    * The method to generate the TypeP Descriptor according to the type 
    * of the TypeP (zero or a custom type).
    *
    * @param typePDescriptor is 0 or 1 depending on the type of the TypeP
    *        (0: numerical value zero , 1: custom type)
    * @param typePvalue is the value of zeroPadding or customType value.
    */
    
    // generate the binary TypeP descriptor
    public byte[] generateTypeP_Descriptor(byte typePDescriptor, int typePvalue)
    {
        byte[] typeP_Descriptor= new byte[4];
	    switch(typePDescriptor)
	    {
			case 0: // typePDescriptor=0
				// bit 0 and bit 1 are 0
				typeP_Descriptor[0]=(byte)0x00;
				typeP_Descriptor[1]=(byte)0x00;
				// The value goes shifted by two bits into the third byte
				typeP_Descriptor[2]=(byte)(typePvalue <<2);
				break;
			case 1: // typePDescriptor=1
				// bit 0 is 0 and bit 1 is 1
				typeP_Descriptor[0]=(byte)0x00;
				typeP_Descriptor[1]=(byte)0x01;
				// The customType value fills the last two bytes
				typeP_Descriptor[2]=(byte)((typePvalue >>8)&0xFF);
				typeP_Descriptor[3]=(byte)(typePvalue & 0xFF);
				break;
			default:
				// From bit 0 to 31 are zeros
				for (int i=0; i<typeP_Descriptor.length; i++) {
					typeP_Descriptor[i]=(byte)0x00;
				}
	    }
	    return typeP_Descriptor;
    }
    
	/**
	 * The method that transforms RS and SSD received into files. Each RS file contains all the SSD response to this.
	 *
	 */
	public boolean arrayOfRStoFiles() {
		try { 
			if (!OWAMP_ControlClient.clientRSdir.exists()) {
				OWAMP_ControlClient.clientRSdir.mkdir();
			}
			for (int i=0; i<numRS; i++) {
				if (!arrayOfSocketToSender[i].isClosed()) {				
					File outputFileName = new File(OWAMP_ControlClient.clientRSdir.getPath() + File.separator +
						owampHexEncode(arrayOfdataRS[i].sid) + ".rs");
					if (outputFileName.exists()) {
						outputFileName.delete();
					}
					RandomAccessFile outputFile=new RandomAccessFile(outputFileName,"rw");
					if (!saveRStoFile(arrayOfdataRS[i],arrayOfdataSSD[i],outputFile)) {
						outputFile.close();
						return false;
					}
					outputFile.close();
				}
			}
		}
		catch (IOException ex) {
			System.err.println(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Class to generate slot times from an exponential distributed random values.
	 */
	public class RandomExponentialDistribution {
		private Random rand; // a random number generator
		private double mean; // mean, same as reciprocal of lambda
		
		/**
		 * Very short constructor: mean=1.0 and seed default.
		 */
		public RandomExponentialDistribution() {
			this(1.0,new Random());
		}
		
		/**
		 * Short constructor: the seed comes from the timer and the seed counter.
		 */
		public RandomExponentialDistribution(double mean) {
			this(mean,new Random((long)hiResTimer.nanoTime()+seed++));
		}
		
		/**
		 * Power constructor: it is possible to use any type of random number generator and use a seed
		 * to have a sequence of slot times.
		 */
		public RandomExponentialDistribution(double mean, Random randgen) {
			this.mean=mean;
			rand=randgen;
		}
		
		/**
		 * Generates the next random exponetial distributed double 
		 * given the mean value.
		 */
		public double nextDouble() {
			double val;
			// Zero is skipped since log(0) is undefined
			do {
				val=rand.nextDouble();
			} while (val==0.0);
			return mean * -Math.log(val);
		}
	}
	
	/**
	 * Generates the slot parameter with an exponential distribution.
	 * With zero as last parameter.
	 */
	// The mean in exponential distribution function is the reciprocal of lambda (l)
	// so if l = 2 the mean = 0.5
	public Timestamp generateSlotParameter(double mean) {
		RandomExponentialDistribution exponential=new RandomExponentialDistribution(mean);
		Timestamp slotParameter=new Timestamp(exponential.nextDouble(),(short)0);
		return slotParameter;
	}
	
}// END OWAMP_ControlClient
