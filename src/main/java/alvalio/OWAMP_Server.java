/*
 * Runs an OWAMP-Control server that stands between a client and Session-Receivers. main binds the
 * listening socket, clears the saved-session directory, and for each accepted connection starts a
 * new OWAMP_Server whose run() answers connection setup and then reads one command byte at a time.
 * processPacketReceived reads the rest of that packet into the shared buffer and dispatches it:
 * Request-Session opens a control connection to the named receiver and relays its answer;
 * Start-Sessions forwards the start to every receiver, saves each request to a .rs file and then
 * stays in testStopSession relaying Stop-Sessions; Fetch-Session reloads a saved request by sid
 * and relays the receiver's stored results. Per-session state lives in three parallel arrays
 * indexed 0..numRS-1, plus one spare slot at index numRS that holds the request still being
 * negotiated. Many failure paths end in StopSessions.stopAllSessions and closing the client
 * connection.
 */
package alvalio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

/**
 * One instance serves one client connection; main creates it, sets mode and calls start(), and
 * run() drives all the client's commands. arrayOfSocketToReceiver, arrayOfdataRS and
 * arrayOfdataSSD are kept the same length, numRS+1, so that index i refers to the same session in
 * all three.
 */
public class OWAMP_Server extends OWAMP_Base
															{						
			  /**
			   * Closed on every exit from run(), and also closed directly by a Fetch-Session or an
			   * early Stop-Sessions, which ends the command loop through the isClosed() check.
			   */
			  private Socket socketToClient;  // Connection of the client with the server.
			  																								
				/**
				 * Entry i is the control connection to the receiver of session i; after a receiver
				 * confirms a stop its socket is closed but left in place, and closed entries are
				 * skipped when waiting times are recomputed, when receivers are polled and when
				 * requests are saved.
				 */
				private Socket arrayOfSocketToReceiver[]; // Connections between the server and the receivers.
																										
			  /**
			   * Overwritten for each Request-Session and each Fetch-Session; it is only used right
			   * after it is set.
			   */
			  private InetAddress receiverInetAddress=null;														
			  					  			  			  			  			
				/**
				 * Replaced by generateSid() whenever a request has confReceiver set; on the
				 * rejection paths the current value is sent to the client as is.
				 */
				private byte sid[]=new byte[16];
			  private int mode; // mode=0 (Sender) or mode=1 (Receiver)		
			  /**
			   * Slot numRS holds the Request-Session being negotiated; it becomes a permanent
			   * entry only when numRS is incremented after the receiver accepts.
			   */
			  private RequestSessionReceiver arrayOfdataRS[];
			  /**
			   * Counts accepted sessions and bounds every loop over the parallel arrays; it is
			   * reset to 0 when all sessions are stopped in testStopSession.
			   */
			  private short numRS; // Total of sessions.
			  
			  /**
			   * Row i is allocated with exactly the slot count read from request i, so
			   * arrayOfdataSSD[i].length is that session's number of slots.
			   */
			  private ScheduleSlotDescriptionsReceiver arrayOfdataSSD[][];  // There are SSD for each RS.
			  /**
			   * Reused for every receiver's Accept-Session, so its accept and port fields only
			   * hold the reply most recently read.
			   */
			  private AcceptSessionReceiver dataASr=new AcceptSessionReceiver();
			  /**
			   * One Start-Sessions message object, sent unchanged to each receiver in turn.
			   */
			  private StartingTestSessionsToBeSend dataSTS=new StartingTestSessionsToBeSend();
			  private Start_AckReceiver dataSAr=new Start_AckReceiver();
			  /**
			   * Replaced on every Stop-Sessions from the client; entry i describes the i-th
			   * session listed in that message.
			   */
			  private SessionDescriptionRecordReceiver arrayOfdataSDRr[];
        private SessionDescriptionRecordToBeSend dataSDRs;
        /**
         * Static, so every connection shares one directory, relative to the working directory;
         * main deletes and recreates it at startup, and files inside are named by the hex-encoded
         * sid plus ".rs".
         */
        private static File serverRSdir=new File("serverRSdir");
				
				private int receiverTCPport;
											
		//												**************  Constructor  **************												
		 		
				OWAMP_Server(Socket socketToClient, Timestamp upTime, int receiverTCPport, HiResTimer hiResTimer) 
				             { 
					// The constructor Random initializes the seed from the current time of 
					// day if this constructor is not used with an explicit seed.
					rand=new Random();
				  // The control socket gets the base class's TIMEOUT so that reads on it do not
				  // block forever; a failure is only printed and construction goes on.
				  this.socketToClient = socketToClient;	
				  try
				    {				        	
				    	this.socketToClient.setSoTimeout(TIMEOUT);
				    }
				  catch (IOException e)
				    {
				      System.err.println(e);
				    }	
				  // The full Request-Session is the largest command: 1 command byte at buffer[0]
				  // plus the 111 bytes read after it fills all 112.
				  buffer=new byte[112]; // Max number of bytes possible to be received in a packet.				  								       
				  // Every array starts with one slot so that index 0 (numRS=0) is ready for the
				  // first Request-Session.
				  arrayOfSocketToReceiver=new Socket[1];
				  arrayOfdataRS=new RequestSessionReceiver[1];
				  arrayOfdataSSD=new ScheduleSlotDescriptionsReceiver[1][];
				  // Built from the fields of the argument, so this instance gets its own Timestamp
				  // object rather than the one main passes to every connection.
				  this.upTime=new Timestamp(upTime.integerPartOfSeconds,upTime.fractionalPartOfSeconds);
				  this.receiverTCPport=receiverTCPport;
				  this.hiResTimer=hiResTimer;
				  // dataSSr parses every Stop-Sessions packet and reply for this connection, from
				  // the client or from receivers.
				  dataSSr=new StopSessionsReceiver();
				  try
				    {
				      serverSocket=new ServerSocket();
				    }       
				  catch (IOException e)
				    {
				      System.err.println(e);
				    }
				}
								
				 
			 // ************************************************************
			 public void run() 
					 									 
				{		
				 // Any exception thrown during the exchange is printed; the finally block below
				 // closes the sockets in every case, including the early returns.
				 try 
					 {			 	 	 
				    // Sends the connection-setup-response to the client
				    // before waiting for its commands.
				    
				   if (connectionSetupResponse(mode,socketToClient,upTime)==false) 
				     {
				      // Without a completed setup no command is read; the connection is closed and
				      // this instance ends.
				      System.err.println("Error: Error in processing Connection Setup with client in socket " + socketToClient);
				      closeSocket(socketToClient);
				      return;
					   }				   
					    
				  // Starts with no accepted sessions, so the first Request-Session is stored in
				  // slot 0.
				  numRS=0;
				     while (true)
				         {	         	
				           // processFetchSession and the early Stop-Sessions case close the client
				           // socket and still return true, so the loop ends here instead of
				           // reading from a closed socket.
				           if (socketToClient.isClosed()) // Closes the connection or not?
				              {
				                System.out.println("End of the current Session with Client's machine on "+socketToClient.toString());
				            		System.out.println();
				                return;
				              }
				           // Between commands the client may stay idle without limit; the timeout
				           // is put back right after the command byte so that the rest of the
				           // packet and every later exchange can time out.
				           socketToClient.setSoTimeout(0); // Waits indefinitely for the command (client's request).
						       // Reads only the command byte into buffer[0]; processPacketReceived
						       // then reads the rest of the packet after it, starting at offset 1.
						       int readn=receivePacket(socketToClient,buffer,0,1); // buffer[0] is the command.
						       socketToClient.setSoTimeout(TIMEOUT);					          			         	         		         
						       // A short read while the socket still reports connected is a
						       // receive error; otherwise the client has gone. In both cases any
						       // accepted sessions are stopped before this instance returns.
						       if (readn != 1) 
						          {
						            if (isSocketConnected(socketToClient))
							              System.err.println("Error: Error receiving Packet.");
							          else 
							            if (numRS!=0)
							              { 
							               	System.err.println("Error: The socket connection to Client on "+
							               	                          socketToClient+" is no longer available. All sessions will be finished.\n");
							               	System.out.println("End of the current Session.\n");
							              }
							            else
							               System.out.println("End of the current Session with Client's machine on "+socketToClient.toString()+".\n");
							          if (numRS!=0)
							            StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
							          closeSocket(socketToClient);
						            return;
						          }					         
						     
						     // A false result means the command failed and its sessions were
						     // already stopped; breaking out closes the client and every receiver
						     // connection.
						     if (processPacketReceived()==false) break;						   
						   } // End Loop.					   
					   closeSocket(socketToClient);				     					
					   // Only the first numRS receiver sockets belong to accepted sessions.
					   for (int i=0;i<numRS;i++)
					      closeSocket(arrayOfSocketToReceiver[i]);					   			
				  } // End try. 			     				     		    
		  catch(Exception ex) 
				  {			  
			    ex.printStackTrace();		  	
				  } // End catch.
		  finally 
			    { // Executes always...
			     // Runs after the normal loop exit, every early return and any exception, so each
			     // socket is closed at least once here.
			     closeSocket(socketToClient);
				   for (int i=0;i<numRS;i++)
					    closeSocket(arrayOfSocketToReceiver[i]);			   			   					  
				   // Asks the JVM to run pending finalizers and a collection once this connection
				   // is finished.
				   System.runFinalization();
				   System.gc();				   
				 }
	  } // END run.				

/**
 * Handles the Request-Session whose 112 bytes are already in buffer. It returns false only when
 * the request cannot be parsed, after stopping all sessions; a rejection (both conf flags zero,
 * receiver unreachable or receiver refusal) is sent to the client as an Accept-Session with
 * accept=1 and returns true, leaving numRS unchanged so that the same slot is reused by the next
 * request. The accept parameter is overwritten on every path.
 */
public boolean requestSessionResponse(short accept)
               {
        	      System.out.println("Request Session from Client on " + socketToClient);
        	      System.out.println();        	
        	
		              // The request is stored in the spare slot at index numRS before it is
		              // checked, so a rejected request simply gets overwritten later.
		              arrayOfdataRS[numRS]=new RequestSessionReceiver();				    			
			            System.arraycopy(buffer,0,arrayOfdataRS[numRS].buffer,0,112);  
			          					               			 		 		 		 		     	  		   						              			      	    									                  	       
				// numberOfScheduleSlots (=buffer[4 7]):		 		             		      
    		int numberOfScheduleSlots=Packets.getIntFromByteArray(buffer,4);  					    
    		// The slot count is read as a signed int, so counts with the top bit set arrive as
    		// negatives and are printed as unsigned; for example, bytes FF FF FF FF give -1,
    		// printed as 4294967295.
    		if (numberOfScheduleSlots<0 || numberOfScheduleSlots>RequestSessionReceiver.MAX_SLOTS_OR_PACKETS)
		      {
			       System.err.println("Error: Invalid number of schedule slots ("+(numberOfScheduleSlots & 0xFFFFFFFFL)+") in Request Session, from Client on "+socketToClient);
		         // The count passed here is numRS+1, which includes the slot of the request being
		         // processed.
		         StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS+1,true); // Send StopSessions to all receivers of previous sessions (the closing connections to receivers is done later).
	           return false;
		      }
    		// The slot array is sized from the count just checked; receiveCompleteRequestSession
    		// then reads the remaining slot descriptions from the client into it.
    		arrayOfdataSSD[numRS]=new ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];
    		if (arrayOfdataRS[numRS].receiveCompleteRequestSession(arrayOfdataSSD[numRS],
    		                               socketToClient)==false) 
		      {
			       System.err.println("Error: Error processing complete Request Session, from Client on "+socketToClient);				   	          
		         StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS+1,true); // Send StopSessions to all receivers of previous sessions (the closing connections to receivers is done later).
	           return false;
		      }		
    				  
	  // Are Conf-Sender and Conf-Receiver both equal to 0?
    if ((arrayOfdataRS[numRS].confSender==0) && (arrayOfdataRS[numRS].confReceiver==0))
	     {	    	  
		     // The receiver is never contacted in this case; the client gets accept=1 and the
		     // control loop goes on.
		     System.err.println("Error: At least one of Conf-Sender and Conf-Receiver MUST be 1."+System.getProperty("line.separator"));            							  
         System.out.println("AcceptSession to client on "+socketToClient);
         System.out.println("The Server rejected the Request Session.");
         System.out.println();          							                                                                                                          
         accept=1; 
    	   AcceptSessionToBeSend dataAS=new AcceptSessionToBeSend(accept,0,sid);
         dataAS.sendAS(socketToClient); // Send to client.
         return true;
	     }		 	 	 
	 			     
	 // SID generated by the server.	 
	 if (arrayOfdataRS[numRS].confReceiver!=0) // if confReceiver is diferent from 0.
	   {
			 // A fresh sid is made only when the request has confReceiver set; otherwise the sid
			 // already held in arrayOfdataRS[numRS] is the one returned to the client.
			 sid=generateSid(); // 16 bytes.
			 System.arraycopy(sid,0,arrayOfdataRS[numRS].sid,0,sid.length);
	   }
			 	  	  		  			  
	// Create the connection to the Receiver.
  receiverInetAddress=determineSeReAddress(arrayOfdataRS[numRS].mbz_iPVN,arrayOfdataRS[numRS].receiverAddress);
	// The address was built from the request's mbz_iPVN and receiverAddress fields, and it is
	// dialled on the single receiverTCPport configured for all receivers.
	System.out.println("connectionSetupRequest to receiver "+receiverInetAddress);
	System.out.println();    	 				 					
	// Establish a connection between the server and the receivers.
 	arrayOfSocketToReceiver[numRS]=connectionSetupRequest(mode,receiverInetAddress,receiverTCPport,TIMEOUT);
 	// A null socket means no control connection could be set up; the client gets accept=1 and the
 	// command loop continues.
 	if (arrayOfSocketToReceiver[numRS]==null)
	   {
		   System.err.println("Error: The Session-Receiver specified doesn't exist.\n"+System.getProperty("line.separator")+
				   	                               "Error: Error processing connection Setup");
           System.err.println();				   	                               
           System.out.println("AcceptSession to client on "+socketToClient);
	         System.out.println("\nThe Server rejected the Request Session.");
	         System.out.println();	         
	         accept=1; // M=1 - Failure, reason unspecified (catch-all).          	    
	         AcceptSessionToBeSend dataAS=new AcceptSessionToBeSend(accept,0,sid);
	         dataAS.sendAS(socketToClient); // Send to client.
	         return true;
	   }
				 					 
	 System.out.println("Request Session to Receiver "+(numRS+1)+" on "+arrayOfSocketToReceiver[numRS]);
	 System.out.println();					 					 					   	
	 // On success this call has also copied the receiver's port into the stored request, which is
	 // then what the Accept-Session to the client carries.
	 if (requestSessionToReceiver(numRS)==false)
	   {
		   System.err.println("Error: Error processing Request Session to Session-Receiver on "+arrayOfSocketToReceiver[numRS]);		              						  					
	     accept=1; // M=1 - Failure, reason unspecified (catch-all).		   
		   closeSocket(arrayOfSocketToReceiver[numRS]);
	   }	
	 else accept=0;				
     System.out.println("AcceptSession to client on "+socketToClient);
     System.out.println();
	   // Carries the stored request's receiverPort and sid, so on acceptance the client learns the
	   // values the receiver agreed to.
	   AcceptSessionToBeSend dataAS=new AcceptSessionToBeSend(accept,arrayOfdataRS[numRS].receiverPort,arrayOfdataRS[numRS].sid);
	   dataAS.sendAS(socketToClient); // Send to client.								    					    					    					   					    					
	   // A failed request is not counted; its socket is closed and the slot at numRS stays free
	   // for the next request.
	   if (accept!=0)
       {
         closeSocket(arrayOfSocketToReceiver[numRS]);	
    	   System.err.println("Error: The server rejected the requested session."+System.getProperty("line.separator"));
      	 System.err.println("  Possible errors:"+System.getProperty("line.separator"));
      	 System.err.println("  i)   The Session-Receiver doesn't exist.");
       	 System.err.println("  ii)  An error occurred processing connection to Receiver.");
    	   System.err.println("  iii) The Session-Receiver has no free UDP port to process this test session because all"+System.getProperty("line.separator")+
     			           	"       the UDP ports in the range specified when the Session-Receiver was started are binded.");
       	 System.err.println("  iv)  An error occurred processing Request Session with Receiver.");
       	 System.err.println("  v)   The receiver rejected the requested session."+System.getProperty("line.separator"));
    	   return true;
       } 									    						    													    				
	 // Reallocating the arrays var.			    	      
	 numRS++;    		    			 		
   // Each array is grown by one so that, after the increment above, slot numRS is again free; for
   // example, the first accepted session makes numRS 1 and every array 2 long. Only the first
   // numRS entries are copied, so the new last slot starts as null.
   Socket arrayOfSocketToReceiverAux[]=new Socket[numRS+1];
   System.arraycopy(arrayOfSocketToReceiver,0,arrayOfSocketToReceiverAux,0,numRS);
   arrayOfSocketToReceiver=arrayOfSocketToReceiverAux;	
   RequestSessionReceiver arrayOfdataRSAux[]=new RequestSessionReceiver[numRS+1];
   System.arraycopy(arrayOfdataRS,0,arrayOfdataRSAux,0,numRS);
   arrayOfdataRS=arrayOfdataRSAux;	   				 			 
   // The outer array is rebuilt and each row gets a new array holding the same
   // ScheduleSlotDescriptionsReceiver references, keeping row lengths equal to each session's slot
   // count.
   ScheduleSlotDescriptionsReceiver arrayOfdataSSDAux[][]=new ScheduleSlotDescriptionsReceiver[numRS+1][];
   for (int i=0;i<numRS;i++)
      {
       arrayOfdataSSDAux[i]=new ScheduleSlotDescriptionsReceiver[arrayOfdataSSD[i].length]; 
       System.arraycopy(arrayOfdataSSD[i],0,arrayOfdataSSDAux[i],0,arrayOfdataSSD[i].length);
      }
   arrayOfdataSSD=arrayOfdataSSDAux;   					  			 		 		 			   				 					 							  					 							 										  			 										 		  		  		 
   return true;

               }
               
/**
 * Forwards stored request i with its slots to receiver i and reads the receiver's Accept-Session
 * into dataASr. Any accept value other than 0 (1 to 5 are reported by name, others as unsupported)
 * closes that receiver's socket and returns false.
 */
public boolean requestSessionToReceiver(int i)
               {				
	              // A socket that is null or no longer connected is refused before anything is
	              // sent.
	              if (isSocketConnected(arrayOfSocketToReceiver[i])==false)
	                {
	                 System.err.println("Error: You should connect to a Session-Receiver first, before trying this operation.");
	                 return false;
	                }								
								// Sends the request exactly as received from the client, along
								// with every one of its slot descriptions.
								arrayOfdataRS[i].sendTheCompleteRSreceived(arrayOfdataSSD[i],arrayOfSocketToReceiver[i]);
								// A failed read of the reply also closes the receiver connection,
								// so the caller only has to reply to the client.
								if (dataASr.receiveAS(arrayOfSocketToReceiver[i])==false)
								  {
								   System.err.println("Error: Error receiving packet AcceptSession in operation Request session"+
								                     " from receiver on "+arrayOfSocketToReceiver[i]);	
								   closeSocket(arrayOfSocketToReceiver[i]);
								   return false;
								  }
								System.out.println("AcceptSession from receiver on "+arrayOfSocketToReceiver[i]);
								System.out.println();								 
								boolean error=false;			                           
			    	    // 0 is the only value that lets the request go ahead; each other value is
			    	    // logged and marks the request as failed.
			    	    switch (dataASr.accept) 
				    	  {
				    	   case 0:			   	      	  
								           break;
							             case 1:
							               System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
						    	           System.err.println();			    	                    
						    	           error=true;	        						  			    	        	
				      	               break; 
			    	         case 2:
			    	             System.err.println("Error: Message from receiver - Internal error.");
							    	         System.err.println();	
							    	         error=true; 				      	  	   	
				      	             break; 
				    	         case 3:
				    	        	   System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
				    	        	   System.err.println();
				    	        	   error=true; 				       	    
				      	             break; 
				    	         case 4:
				    	     	     System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
				    	     	     System.err.println();
				    	     	     error=true; 
				      	             break; 
				    	         case 5:
				    	     	     System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");	
				    	     	     System.err.println();
				    	     	     error=true;
				      	             break; 			      	    			      	           	   			              
				    	         default:
				    	      	   System.err.println("Error: The Server doesn't support the accept mode received from the receiver.");
				    	           System.err.println();
				    	           error=true;
				      	    }
				      	 if (error) 
				      	   {
				      		  System.err.println("Request Session rejected by the receiver on "+arrayOfSocketToReceiver[i]);
				      		  closeSocket(arrayOfSocketToReceiver[i]);
				      	    return false; 				    	    	                    
				      	   }
			    	     // The port from the receiver's reply goes into whichever side the request
			    	     // leaves open: with confReceiver 0 and confSender 1 it becomes
			    	     // senderPort; with confReceiver non-zero and confSender 0 it becomes
			    	     // receiverPort; when both are set, neither field is changed here.
			    	     switch (arrayOfdataRS[i].confReceiver) 
			      	    {                 				      	    
			    	        case 0:
			    	        	   if (arrayOfdataRS[i].confSender==1) // else receiverPort was assigned in the buffer of arrayOfdataRS[i].
			    	        	     arrayOfdataRS[i].senderPort=dataASr.port;
								 break;
			    	        default:
			    	        	   if (arrayOfdataRS[i].confSender==0) // else senderPort was assigned in the buffer of arrayOfdataRS[i].
			    	        	     arrayOfdataRS[i].receiverPort=dataASr.port; 
			      	    }													        		 	   		    	  		      	           	  	 		         	    
  return true;

               }  
/**
 * Answers a Start-Sessions whose 32 bytes are in buffer. With accept 0 it starts each session at
 * its receiver, replies Start-Ack to the client, saves the requests and then stays in
 * testStopSession until the sessions end. It returns false only for a bad packet, a failure
 * reported by testStopSession or an unexpected accept value; a refused start stops the sessions
 * and still returns true.
 */
public boolean startingTestSessionsResponse(byte accept)
               {
		            // The receiver object is only used to check the padding of the packet already
		            // in buffer; nothing more is read from the client here.
		            StartingTestSessionsReceiver dataSTSr=new StartingTestSessionsReceiver();
		                                					
		            if (dataSTSr.testIntegrityZeroPadding(buffer,(short) 16,(short) 16)==false)
		               {
		            	  System.err.println("Error: Error receiving packet startingTestSessions"+
		            	      " from client on "+socketToClient);	
		            	  // A malformed start also ends every accepted session.
		            	  StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);						 	
		            	  return false;
		               }
		            System.out.println("Starting Test Sessions from Client on "+socketToClient);
		            System.out.println();
		            // There is no sessions to start?
		            if (numRS<1)
		              {
		             	// With no accepted sessions the accept value becomes 1, so the case 1
		             	// branch refuses the start.
		             	System.err.println("Error: There is no sessions to start.");
		             	accept=1;
		              }						    			
					  // The Start-Ack sent to the client on each branch carries the final accept
					  // value.
					  Start_AckToBeSend dataSAtoClient;
					
		            switch (accept)
		                   {
		                    case 0:
							  							System.out.println("Starting Test Sessions to Receivers.");
							  							System.out.println();							  							
							  							// Receivers are started one by one in index order;
							  							// the first one that cannot be reached, fails to
							  							// answer or refuses sets accept to 1 and breaks out
							  							// of the loop, so later receivers are never sent
							  							// Start-Sessions.
							  							for (int i=0;i<numRS;i++) // Starting Test Sessions to Receivers.
							  								{
							  									if (isSocketConnected(arrayOfSocketToReceiver[i]))
							  									  {
								  		        	    dataSTS.sendSTS(arrayOfSocketToReceiver[i]);
								  		        	    System.out.println("Start_Ack from Receiver "+(i+1)+" on "+arrayOfSocketToReceiver[i]);
								  		        	    System.out.println();
								  		        	    								  		        	    								  		        	  								  		        	    
								  		        	    // The reply is read into the shared dataSAr, whose
								  		        	    // accept field is then checked.
								  		        	    if (dataSAr.receiveSA(arrayOfSocketToReceiver[i])==false)
								  		        	      {
								  		        	    	 System.err.println("Error: Error in Starting Test Session operation."+System.getProperty("line.separator")+
								  		        	    			                 	"Error: Error receiving packet Control-Ack in operation Starting Test Session, from receiver "+(i+1)+
								  		        	    			                 	": "+arrayOfSocketToReceiver[i]+".");	
								  		        	    	 System.err.println("Error: All sessions requested so far will be finished.");	
                                         System.err.println();											 	
								  		        	    	 accept=1;	
								  		        	    	 // This break, like the ones after a refusal and
								  		        	    	 // after a closed socket, leaves the for loop rather
								  		        	    	 // than the switch.
								  		        	    	 break; // Exits for.  						  					
								  		        	      }
								  		        	    boolean error=false;
								  					  		  		       			                       
							    									    	    // Same accept codes as the Accept-Session reply: 0
							    									    	    // goes on to the next receiver, and any other value
							    									    	    // is logged and fails the start.
							    									    	    switch (dataSAr.accept) 
								  					    	  {
							    									    	   case 0:			   	      	  
											  													           break;
											  								             case 1:
											  								               System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
											  						    	           System.err.println();			    	                    
											  						    	           error=true;	        						  			    	        	
							    											      	               break; 
							  								        case 2:
							  								                System.err.println("Error: Message from receiver - Internal error.");
											  										    	         System.err.println();	
											  										    	         error=true; 				      	  	   	
							    											      	             break; 
							  								        case 3:
							  								             	           System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
							    											    	       System.err.println();
							  								        	         error=true; 				       	    
							    											      	             break; 
							  								        case 4:
							  								     	               System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
							  								     	               System.err.println();
							  								     	               error=true; 
							    											      	             break; 
							  								        case 5:
							  								     	               System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");	
							  								     	               System.err.println();
							  								     	               error=true;
							    											      	             break; 			      	    			      	           	   			              
				    	                          default:
				    	      	                        System.err.println("Error: The server doesn't support the accept mode received from the Session-Receiver.");
				    	                                System.err.println();
				    	                                error=true;
				      	   	                  }
				      	           if (error) // Can something else be sent to the client (Failure) in this case?
				                          {
				                	       System.err.println("Error: Error in Starting Test Session operation."+System.getProperty("line.separator")+
				                	       		                             "Error: The Session-Receiver "+(i+1)+" - "+arrayOfSocketToReceiver[i]+
				      		                	                           " - has rejected the Starting Test Session request.");
				                	       System.err.println("Error: All sessions requested so far will be finished.");
				                	       System.err.println();
				                	       accept=1;
				      		               break; // Exits For.				             			                
				                          }
								           }	
								        	else
								        	  {
								        		  System.err.println("Error: Error in Starting Test Session operation."+System.getProperty("line.separator")+
  								        	    			           "Error: The socket connection to receiver "+(i+1)+" - "+arrayOfSocketToReceiver[i]+" - is closed."+System.getProperty("line.separator")+
  								        	    			                 	      "Error: All sessions requested so far will be finished.");	
								        		  System.err.println();
										  							  		 	         	accept=1;
										  							  		 	         	break; // Exits for.	
								        	  }			        	 						  		 	    	 						
							  		    }	// End For.								 							
											  						  							
									  						  		    							    	
		                      System.out.println("Start_Ack to Client on "+socketToClient);
		                      System.out.println();
											  			 												  													  
							  							// The client learns the combined outcome only after
							  							// every receiver has been tried or one has failed.
							  							dataSAtoClient=new Start_AckToBeSend(accept);
							                        dataSAtoClient.sendSA(socketToClient);							  				 										  				 							  				   
							  						// After a refusal, every session is stopped and the
							  						// switch is left without saving requests or waiting
							  						// for Stop-Sessions.
							  						if (accept==1)
							  						  {										
						   									 System.err.println("Error: The Start-Sessions request was rejected."+System.getProperty("line.separator")+
						   											                  	 "Error: All sessions requested so far will be finished.");
										  			 	 System.err.println();
										  			 	 System.err.println("  Possible errors:"+System.getProperty("line.separator"));
										  			 	 System.err.println("  i)   A Session-Receiver doesn't exists.");
										  			 	 System.err.println("  ii)  A failure occurred in processing Starting Test Sessions between the Server and a Receiver.");		   									     										  																																				  			 	 
								  				 	   System.err.println("  iii) A Session-Receiver has rejected the Starting Test Session request.");
								  				 	   System.err.println("  iv)  A failure occurred receiving the Starting Test Sessions command from Client "+socketToClient);
								  				 	   System.err.println();   											   											 
								  				 	   StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);
								  				 	   // Leaves the switch, so the method returns true and
								  				 	   // the client may send further commands.
								  				 	   break; // All sessions were stopped: nothing to save or to wait for.
								  				  }
									    
									    // Taken before the waiting time is computed;
									    // testStopSession measures its deadline from this instant.
									    long startTime=(long) hiResTimer.milliTime(); // Reference instant for the sessions' timeout.									    
									    double totalTimeToWait=0;									    
									    // The sessions run in parallel, so the wait is the longest
									    // per-session value; for example, sessions needing 5000 ms
									    // and 12000 ms give 12000 ms.
									    for (int j=0;j<numRS;j++)
									       {
										      double ti=totalTimeToWait(arrayOfdataRS[j],arrayOfdataSSD[j],hiResTimer);
										      if (totalTimeToWait<ti) totalTimeToWait=ti;
									       }
									    
									    // Save the arrayOfRStoFiles (just for the sessions that have not been stopped).
											arrayOfRStoFiles();										    
									    // Reaching here means every session was started, and the
									    // saved .rs files are what a later Fetch-Session reads.
									    if (testStopSession(startTime,totalTimeToWait)==false) 
									       return false;					           							       	 									 									    
									    break;
								 // Reached only when no session was accepted: the client is told
								 // the start was refused and every session is stopped.
								 case 1:	
									 		   
								  		   System.out.println("Start_Ack to Client on "+socketToClient);
								  		   System.out.println();
								  		         
								  		   dataSAtoClient=new Start_AckToBeSend(accept);
								  		   dataSAtoClient.sendSA(socketToClient);
								  		   System.err.println("Error: The server didn't accept the command Start-Sessions request from client on "+socketToClient);
								  		   System.out.println();						  						  					  
					  				 								  					  
					  				   StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);																									
					  				   break;
								 // Any other accept value is answered and stopped like a refusal,
								 // but returns false so the command loop ends.
								 default:
								  		   System.out.println("Start_Ack to Client on "+socketToClient);
								  		   System.out.println();
								  		   dataSAtoClient=new Start_AckToBeSend(accept);
								  		   dataSAtoClient.sendSA(socketToClient);
								  		   System.err.println("Error: The accept value returned by the server is not valid.");
					  				   StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);
					  				   return false;
							  } 
		          
		return true;
		
               }			                          												
/**
 * Waits after a successful start. Each pass listens on the client for up to 3000 ms for a
 * Stop-Sessions, forwards each listed session's stop to its receiver and waits for that receiver's
 * reply, then polls every open receiver for 1000 ms and checks the deadline. It returns true when
 * all sessions were stopped by the client or the deadline passed, and false on any receive error
 * or refusal, after stopping all sessions.
 */
public boolean testStopSession(long startTime, double totalTimeToWait)
               { 						    	
      	         // receiveSS result: -2 is handled as a receive error; -1, or 1 with a non-zero
      	         // accept, ends the loop; 1 with accept 0 is a Stop-Sessions to relay; any other
      	         // value just moves on to the checks at the end of the pass.
      	         short stopVal=0;       	         
				         // Adds 240000 ms (four minutes) of slack to the sessions' own duration;
				         // for example, 12000 ms becomes a deadline 252000 ms after startTime.
				         totalTimeToWait+=240000.0;
				         
				         double totalTimeToWaitAux=3000.0; // Timeout to check for availability of the connection.
                 int i=0;
				         // numOfSS counts receivers that confirmed a stop, summed across all
				         // Stop-Sessions messages, and is compared with numRS to tell when every
				         // session has ended.
				         int index=0, numOfSS=0;         
				 while (true)
				 {	         									        
						 // The short 3000 ms wait keeps the loop returning often enough to poll
						 // receivers and check the deadline.
						 stopVal=dataSSr.receiveSS(socketToClient,totalTimeToWaitAux);
						 if (stopVal == -2) // Error receiving packet.
			              {
				              	StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);	 
			               	System.err.println("All sessions will be finished.");
			               	System.err.println();
			               	return false;			               	
			              }
						 else if ((stopVal==-1) || ((stopVal==1) && (dataSSr.accept!=0))) break; 
						
						 // **************************************************************************************
      	           // Stop-Sessions from the client: forward it to the receivers of the sessions listed.
     			    if (stopVal==1) // accept==0
     			      { 	
     			       // The rest of the message holds one session description record per listed
     			       // session.
     			       System.out.println("StopSession from Client on "+socketToClient);
     			       System.out.println();     			
     			       arrayOfdataSDRr=new SessionDescriptionRecordReceiver[dataSSr.numberOfSessions];     			    				             
     			       // A null result means the records could not be read; every session is then
     			       // stopped.
     			       arrayOfdataSDRr=dataSSr.receiveCompleteSS(socketToClient);     			     		
     			       if (arrayOfdataSDRr==null)
     				          {		    				    	  
     				    	     System.err.println("Error: Error in StopSession operation from Client.");
     				    	     System.err.println("All sessions will be finished.");
     				    	     System.err.println();
     				    	     StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
     				    	     return false;
     				          } // Stop each session whose sid matches the ones received.    			     
     			         // ********************* Send Stop-Sessions packets to each receiver ********************
     	           
     	           dataSSs=new StopSessionsToBeSend((short) 0,1);   
     	                  
     	           // Copied before the loop because dataSSr is reused below to read each
     	           // receiver's reply, which could change numberOfSessions while the loop is still
     	           // running.
     	           int dataSSr_numberOfSessions=dataSSr.numberOfSessions;    	          
     	           for(i=0;i<dataSSr_numberOfSessions;i++)
     	        	    {         	        		               	           		                     
     	        	     // The record is rebuilt field by field from the client's record, so the
     	        	     // receiver gets the same sid, next sequence number and skip ranges.
     	        	     dataSDRs=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[i].sid,arrayOfdataSDRr[i].nextSeqno,
     	        	     		                               arrayOfdataSDRr[i].numberOfSkipRanges,arrayOfdataSDRr[i].skipRangeDescriptions);
     	        	    	      
     	        	    	 // The session's index in the parallel arrays also picks the receiver
     	        	    	 // socket; an sid with no accepted session stops everything.
     	        	    	 index=findSession(arrayOfdataSDRr[i].sid); // Index of the receiver of that session.
     	        	    	 if (index==-1) // No accepted session has this sid.
     	        	    	   {
     	        	    	    System.err.println("Error: Error in StopSession operation from Client (unknown session).");
     	        	    	    System.err.println("All sessions will be finished.");
     	        	    	    System.err.println();
     	        	    	    StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
     	        	    	    return false;
     	        	    	   }
     	        	     		 	  	          
     	        	     // Only the receiver owning this sid gets the record, one message per
     	        	     // listed session.
     	        	     dataSSs.sendCompleteSS(dataSDRs,arrayOfSocketToReceiver[index]); 			
     	        	     System.out.println("StopSessions to Receiver "+(index+1)+" on "+arrayOfSocketToReceiver[index]);
     	        	     System.out.println();
   		        	 		              	        	   	        	   
     	        	     // A receiver gets up to 120000 ms (two minutes) to answer before the
     	        	     // result is handled as a failure below.
     	        	     stopVal=dataSSr.receiveSS(arrayOfSocketToReceiver[index],120000.0);     			           	     				           
     			           if (stopVal==-2) // Error receiving packet.
         	              {	                                         	                 	                 

         			               System.err.println("Error: The socket connections to Receiver "+(index+1)+" on "+arrayOfSocketToReceiver[index]+" was reset.");
         			               closeSocket(arrayOfSocketToReceiver[index]);
			                       StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
			               	       System.err.println("All sessions will be finished.");
			               	       System.err.println();
			               	       return false;	   
         				      } 
         				      else if ((stopVal==1) && (dataSSr.accept==0))
	           				          {
	           				        	  System.out.println("StopSessions response from Receiver "+(index+1)+" on "+arrayOfSocketToReceiver[index]);
	           				        	  System.out.println();
   		        	 	    				  				   
         				        	    // The closed socket marks this session as finished: later
         				        	    // polling, wait recomputation and file saving skip it.
         				        	    closeSocket(arrayOfSocketToReceiver[index]); // Close the connection for this session.       		
         				        	    numOfSS++;
         				        	    continue;
         				        	  }
         				        else
         				          {
	           				    	      // For a reply with a non-zero accept, verifyAcceptValue
	           				    	      // reports that value before the stop is treated as
	           				    	      // failed.
	           				    	      if (stopVal==1)
	           				    	    	  verifyAcceptValue(dataSSr.accept, "Receiver", arrayOfSocketToReceiver[index], "");		           				    			                                    	  
	           				    	      System.err.println("Error: Error in StopSession operation with Receiver "+(index+1)+" on "+arrayOfSocketToReceiver[index]);			
	           				    	      System.err.println("All sessions will be finished.");
	           				    	      System.err.println();
	           				    	      closeSocket(arrayOfSocketToReceiver[index]);
                          StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
		           				    	      return false;
         				          }		           				        		        	   		
     			    } // End for receiveds. 
     			    													
     			    // *********************** Send Stop-Sessions packet to Client ********************	           
     			    System.out.println("StopSessions response to Client on "+socketToClient);   
     			    System.out.println();
     	        // The client gets one reply after every listed session was confirmed by its
     	        // receiver.
     	        dataSSs=new StopSessionsToBeSend((short) 0,0); 	           		        												    					 	    
			    				dataSSs.sendSS(socketToClient);	         				     				
			    				// When every accepted session has been confirmed, numRS is reset
			    				// so that later cleanup has no sessions left to stop.
			    				if (numOfSS==numRS)
			    				  {
			    					  System.out.println("End of all session between this Server and the Client on "+socketToClient);
			    					  System.out.println();
			    					  numRS=0; // All sessions finished.						    						
			    					  return true;						    					
			    				  }
			    				else
			    				  {											    					
			    					  // Some sessions are still running, so the wait is recomputed
			    					  // from the open ones only, again with 240000 ms added; it is
			    					  // still measured from the original startTime, not from now.
			    					  totalTimeToWait=0;
			    					  double ti=0;											   
			    					  for (i=0;i<numRS;i++)
			    					     {	    					    		 
			    					    	 if (arrayOfSocketToReceiver[i].isClosed()) continue;
					    					     ti=totalTimeToWait(arrayOfdataRS[i],arrayOfdataSSD[i],hiResTimer);
                    if (totalTimeToWait<ti) totalTimeToWait=ti;
	    					         }
			    					  totalTimeToWait+=240000.0;
			    				  }		     				     				     				
     			    } // End if stopVal==1...
     			    
     			    // Verify that the client is still connected.
     			    if (isSocketConnected(socketToClient)==false)
     			      { 	                  
                 // A lost client connection ends every remaining session.
                 System.err.println();
           	     System.err.println("Error: The socket connection to Client on "+
            	      socketToClient+" is no longer available. All sessions will be finished."); 
			             StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);
			             return false;
                  }
     			   else
       	         		for (i=0;i<numRS;i++)
       	         	    {         	         	         			    
       	         	    // Each open receiver is given 1000 ms; only a -2 result is acted on, and
       	         	    // it ends every session, while any other result is ignored.
       	         	    if (arrayOfSocketToReceiver[i].isClosed()) continue;
       	         	    stopVal=dataSSr.receiveSS(arrayOfSocketToReceiver[i], 1000.0); 
       	         	    if (stopVal == -2) // Error receiving packet.
                    		  {			               	             		            	             	
                                closeSocket(arrayOfSocketToReceiver[i]);
             	          	    StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);				               
             	               	System.err.println("All sessions will be finished.");
             	               	System.err.println();
             	               	return false;			               	
               		      } 
           				
       	                 }
      	         		
      	         		      	            	         										    					
   				        // The sum is compared as a double with the current time; for example,
   				        // startTime 1000 and a wait of 252000 end the sessions once milliTime()
   				        // reaches 253000.
   				        if (((startTime+totalTimeToWait)>(long) hiResTimer.milliTime())==false)
  					        {			    
				    	        	System.out.println("TotalTimeToWait occurred");
				    	        	System.out.println("StopSession to Client on "+socketToClient);						    							    		
				    	        	System.err.println("All sessions will be finished.");						    	        						    							    	        		
				    			    StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
				    			    return true;
			    	           }		   
				    	} // End while(true).
				    // Reached only through the break: -1 stops the sessions with true, whereas a
				    // client Stop-Sessions with a non-zero accept is reported and stops them with
				    // false; both paths return false.
				    if (stopVal!=-1)
				      {
				       System.out.println("StopSession from Client on "+socketToClient);
				       verifyAcceptValue(dataSSr.accept, "Client", socketToClient, "");
				       StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);
				      }
				    else
				       StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);
				    System.err.println("All sessions will be finished.");
				    System.err.println();
				    return false;				   	 			             			
               }    
                  
              
/**
 * Serves a Fetch-Session whose 48 bytes are in buffer. It finds the saved request for the sid,
 * opens a new control connection to that request's receiver, forwards the fetch, relays the
 * receiver's Fetch-Ack and then streams the request, skip ranges, padding and packet records from
 * the receiver to the client. Each path, success or failure, closes the client socket, which ends
 * the command loop in run().
 */
public boolean processFetchSession()
               {
				        FetchSessionReceiver dataFS=new FetchSessionReceiver();
                // Only the 48 bytes of this command are copied: the command byte plus the 47 read
                // after it.
                System.arraycopy(buffer,0,dataFS.buffer,0,48);                							
								// A packet that cannot be parsed still gets a Fetch-Ack with a
								// non-zero value, so the client is told before the connection
								// closes.
								if (dataFS.receiveFS()==false) // Sid.								
								  {												
								   System.err.println("Error: Error in receiving FetchSession packet from Client on "+
								                    socketToClient);	
								   System.out.println("Fetch-Ack to Client on "+socketToClient);
								   System.out.println();
									 Fetch_AckToBeSend dataFAs=new Fetch_AckToBeSend((byte) 1);	
									 dataFAs.sendFA(socketToClient);
									 System.err.println("Error: The Fetch Session command was rejected by the Server.");
									 closeSocket(socketToClient);		 	
									 return false;
								  }
								System.out.println("Fetch Session from Client on "+socketToClient);
								System.out.println();									
								// **************************** All session data files ****************************
								ScheduleSlotDescriptions arrayOfdataSSDAux[]=dataRSfromFile(dataFS.sid);
								// A null array means no saved .rs file exists for this sid or it
								// could not be read.
								if (arrayOfdataSSDAux==null)
								  {
								   System.err.println("Error: This Session doesn't exist.");
								   System.out.println("Fetch-Ack to Client on "+socketToClient);
								   System.out.println();
								   Fetch_AckToBeSend dataFAs=new Fetch_AckToBeSend((byte) 1);	
								   dataFAs.sendFA(socketToClient);
				   			   System.err.println("Error: The Fetch Session command was rejected by the Server.");
				   			   System.err.println();
				   			   closeSocket(socketToClient);
								   return false;					   				   					   		 	
								  }								
								
								// **************************** Data Receiver ****************************
               receiverInetAddress=determineSeReAddress(arrayOfdataRS[0].mbz_iPVN,arrayOfdataRS[0].receiverAddress);               
               // dataRSfromFile has just replaced arrayOfdataRS[0] with the request read from the
               // file, so the receiver address comes from the saved request, and slot 0 of this
               // connection's sessions now holds it.
               Socket socketToReceiver=null;							                       		             		             
	             System.out.println("connectionSetupRequest to receiver "+receiverInetAddress);	 
               System.out.println();
               // This connection serves only this fetch and is closed at the end of the method.
               socketToReceiver=connectionSetupRequest(mode,receiverInetAddress,receiverTCPport,TIMEOUT); 
							 if (socketToReceiver==null)
							   {
								   System.err.println("Error: The Session-Receiver specified doesn't exist.\n"+System.getProperty("line.separator")+
								   	                               "Error: Error processing connection Setup");
								   System.err.println();
		               System.out.println("Fetch-Ack to Client on "+socketToClient);
			             System.out.println();
			             Fetch_AckToBeSend dataFAs=new Fetch_AckToBeSend((byte) 1);	
			             dataFAs.sendFA(socketToClient);
				   		     System.err.println("Error: The Fetch Session command was rejected by the Server.");	
				   		     System.err.println();
				   		     closeSocket(socketToClient);
				   		     return false;	
							   }
														
	             // ******************** Send data to the receiver to select the data to be send ********************	             
	             System.out.println("Fetch Session to Receiver on "+socketToReceiver);
	             System.out.println();
	             // The forwarded 48 bytes include the sid, which the receiver uses to pick the
	             // session data.
	             dataFS.sendTCP(socketToReceiver,48); // that data contains the sid.
	                          
		           // ****************** Receive data from the receiver ******************
		           System.out.println("Fetch-Ack from Receiver on "+socketToReceiver);
		           System.out.println();
		           Fetch_AckReceiver dataFA=new Fetch_AckReceiver();
	             // If the receiver's Fetch-Ack cannot be read, a failure is written into dataFA so
	             // that the 32 bytes relayed below tell the client that the fetch failed, and the
	             // switch then closes both sockets.
	             if (dataFA.receiveFA(socketToReceiver)==false)
	               {
	             		System.err.println("Error: Error in receiving the packet Fetch-Ack from receiver on "+socketToReceiver);
	             		System.err.println();
	             		closeSocket(socketToReceiver);
	             	  dataFA.buffer[0]=1; // M!=0
	             	  dataFA.accept=1;
	               }          

				    	  // The Fetch-Ack is relayed as the raw 32 bytes before its accept value
				    	  // is checked, so the client sees the receiver's answer even when it
				    	  // refuses.
				    	  System.out.println("Fetch-Ack to Client on "+socketToClient);
						    System.out.println();
				     		
						    // ********************* Send the Fetch-Ack to the client ********************
						    
						    dataFA.sendTCP(socketToClient,32);
	  
						    // *************************************************************  
	              boolean error=false;
	              // A non-zero accept closes both connections and returns false without sending
	              // any session data.
	              switch (dataFA.accept) 
				            {
				    	       case 0: // A return message of 0 is ok.
							           break;
						         case 1:
						          	 System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
						    	       System.err.println();	    	        	
				  						   error=true;
						    	       break;
				  		    	 case 2:
						    	       System.err.println("Error: Message from receiver - Internal error.");
						    	       System.err.println();
						    	       error=true;
				  						   break;    							  						   
				  		    	 case 3:
						    	       System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
						    	       System.err.println();
						    	       error=true;
						    	       break;
				  		    	 case 4:
						    	       System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
						    	       System.err.println();
				  						   error=true;
						    	       break;
				  			     case 5: 
						    	       System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");
						    	       System.err.println();
						    	       error=true;
				  						   break;
						       default:
						      	     System.err.println("Error: The server doesn't support the accept mode received from the Session-Receiver.");
				  					     System.err.println();
				  					     error=true;
						    }
	              if (error) 
				          {
	              	  closeSocket(socketToClient);
	              	  closeSocket(socketToReceiver);
				  				  System.err.println("The Fetch-Session request was rejected.");
				  				  System.err.println();	
				  				  return false;
	              }   									

				      // *************************** Send data to the client ******************************************				      				      				      			 
					    System.out.println("OWAMP-Test session data to Client on "+socketToClient);
					    System.out.println();					   
					    // The session data starts with the saved request and its slot
					    // descriptions, read back from the file.
					    arrayOfdataRS[0].sendTheCompleteRSreceived(arrayOfdataSSDAux,socketToClient);
              	 							    				     				      				       				      			   				      									    
//********************** RECEIVER -> CLIENT - Skip Range descriptions ***********************
				      if (dataFA.numSkipRanges != 0)			       				    
                {
                  // Each skip range description is relayed as an 8-byte block as soon as it is
                  // read from the receiver.
                  Packets packet=new Packets(8);
				        	int readn=0;
				        	for (int i=0;i<dataFA.numSkipRanges;i++)
				        	  {
				        		  readn=receivePacket(socketToReceiver, packet.buffer, 0, 8);
				        		  if (readn == 8)
				        		    packet.sendTCP(socketToClient,8);
				        		  else
				        		    {
				        			    closeSocket(socketToClient);
					  				      closeSocket(socketToReceiver);
					  				      System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
					  				      System.err.println();	
					  				      return false;								
				        		    }
				        	  }
				        	// If odd -> padding of 8 bytes.
				        	if (dataFA.numSkipRanges%2==1)
				        	  {
					        	  readn=receivePacket(socketToReceiver, packet.buffer, 0, 8);
					        	  if (readn == 8)
					        	    packet.sendTCP(socketToClient,8);
					        	  else
					        		  {
											    closeSocket(socketToClient);
											    closeSocket(socketToReceiver);
											    System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
											    System.err.println();	
											    return false;								
				        		    }
				        	 }				        		
                } // End if
//**************************************************************************************************************
        // ****************** Receive data from the receiver ******************
        IntegrityZeroPaddingReceiver izp=new IntegrityZeroPaddingReceiver(16); 
	      // A 16-byte padding block separates the skip ranges from the packet records.
	      if (izp.receiveIZP(socketToReceiver)==false)
	      	{
	 				  closeSocket(socketToClient);
	 				  closeSocket(socketToReceiver);
	 				  System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
	 				  System.err.println();	
	 				  return false;
	     		}
	        
	       // *************************** Send data to the client ******************************************
        izp.sendTCP(socketToClient,16);
        
        OwampTestPacketRecordReceiver packetRecordReceiver=new OwampTestPacketRecordReceiver();                                          
        // numRecords from the Fetch-Ack sets how many 25-byte records are relayed one at a time;
        // with 0 records, the two padding blocks are sent back to back.
        for (int i=0;i<dataFA.numRecords;i++)
          {          		// ****************** Receive data from the receiver ******************   		  
           if (packetRecordReceiver.receivePR(socketToReceiver)==false)
	           {
	            System.err.println("Error: Error receiving packet PacketRecord "+(i+1)+" in operation Fetch session.");
	            System.err.println();
	            closeSocket(socketToClient);
				      closeSocket(socketToReceiver);
				      return false;             
	           }						
            // *************************** Send data to the client ******************************************
            packetRecordReceiver.sendTCP(socketToClient,25);
            
          }
        // ****************** Receive data from the receiver ******************
        if (izp.receiveIZP(socketToReceiver)==false)
	        {
	         // The trailing 16-byte padding block failed to arrive, so the stream to the client
	         // stops short and both connections are closed.
	         closeSocket(socketToClient);
					 closeSocket(socketToReceiver);
					 System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
					 System.err.println();	
					 return false;
					}
        // *************************** Send data to the client ******************************************
        izp.sendTCP(socketToClient,16);          	      	 					       					          					    
        // Closing the client socket while returning true makes run() end at its isClosed() check.
        closeSocket(socketToClient);
				closeSocket(socketToReceiver);															 																								
				return true;				   		  	
              } // End processFetchSession()    

// ***************************************************************************
public boolean processPacketReceived() // The packet of command is in the buffer[0]
               {                	
							   // -1 marks that no read was made, so the shared error tail below
							   // prints neither of its messages for an unknown command.
							   int readn=-1;
							   // The command byte is masked to its unsigned value; 1 to 4 are
							   // handled, each reading a fixed-length remainder into buffer from
							   // offset 1.
							   switch (buffer[0] & 0x000000FF)
				           {
				            case 1:
				    	            	// 111 more bytes make the full 112-byte Request-Session; a
				    	            	// short read falls through to the common error tail.
				    	            	readn=receivePacket(socketToClient,buffer,1,111);						    														 
																	if (readn==111)
                                	 { // In this case just accept a session.
                          	       // Passed as 0; requestSessionResponse decides the value
                          	       // actually sent to the client.
                          	       short accept=0;
                          	       if (requestSessionResponse(accept)==false)
                          	        { 
                          	    	  System.err.println("Error: Error in Request-Session operation.");
                          	    	  System.err.println();
                          		        return false;
                          	        }
                          	       else return true;					   
				                   }
                				    else
                				      System.err.println("Error: The packet received in socket "+socketToClient+" is not a Request-Session packet.\n");                					        	            		                				    
				    	                break;	
				            case 2:
				    	            	// 31 more bytes make the full 32-byte Start-Sessions
				    	            	// packet.
				    	            	readn=receivePacket(socketToClient,buffer,1,31);
							             // Verifies if the packet received is for Starting-Test-Sessions.
							             if (readn==31)
							             	 {
						       					    byte accept=0;		       					    
						       					    if (startingTestSessionsResponse(accept)==false)
						       					     { 
						       					    	 System.err.println("Error: Error in Starting Test Sessions operation.");
						       					       System.err.println();
						       					 	       return false;				       					 	 
						       					     }
						       					    else return true;			
							             	   }
			        				       else
			        					       System.err.println("Error: The packet received in socket "+socketToClient+
			        					              " is not a Starting Test Sessions packet.\n");		        				    		      				    
				    	              break;
				            case 3:
				            	       // 15 more bytes make the 16-byte Stop-Sessions header;
				            	       // arriving before any Start-Sessions, it ends all sessions
				            	       // and the connection.
				            	       readn=receivePacket(socketToClient,buffer,1,15);		    	                 
				            	       if (readn==15)				            	     
				            	    	   {
				            	    		   // Copied into dataSSr's own buffer so that
				            	    		   // create_Datagram_StopSessions can parse its fields,
				            	    		   // including accept.
				            	    		   System.arraycopy(buffer,0,dataSSr.buffer,0,16); 
				            			       dataSSr.create_Datagram_StopSessions();	 

				            	       System.out.println("Stop Session from Client on "+socketToClient);
				            	       System.err.println("Error: A Stop Session was received before Starting Test session command.");
				            	       System.err.println("All sessions requested so far will be finished.");
				            		     System.err.println();				            	    		   
				            		     // The flag passed to stopAllSessions depends on whether
				            		     // the client's accept value was 1.
				            		     if (dataSSr.accept!=1)				            	    		
				            			     StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);				            	    	 
				            		     else
				            			     StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,false);
				            		     closeSocket(socketToClient);
				            		     // Returns true with the client socket closed, so run()
				            		     // ends at its isClosed() check.
				            		     return true;				            	    		   
				            	    	   }
				            	       
				            	       else 
				            	    	   System.err.println("Error: The packet received in socket "+socketToClient+" is not a Stop Session packet.\n");
				            			   break;
				            case 4: // Fetch-Session
				  		                // 47 more bytes make the full 48-byte Fetch-Session.
				  		                readn=receivePacket(socketToClient,buffer,1,48-1);	
				  		                if (readn==48-1)
				  			              return processFetchSession();	
				    				    else	
				    				      System.err.println("Error: The packet received in socket "+socketToClient+" is not a Fetch-Session packet.\n");
				    				    break; 
				  		              
				 
				            default:         	
				        					    System.err.println("Error: The packet received doesn't exits in the protocol.");
				            }       
				            
				           // Reached after a short read or an unknown command: a partial read is
				           // reported as an unknown packet and a 0-byte read as a timeout, then
				           // every session is stopped and false ends the command loop.
				           if (readn>0) System.err.println("Error: The packet received doesn't exits in the protocol.\n");				            		     							
				           else
					           if (readn==0) System.err.println("Error: Timeout to wait for the packet occurred.\n");
				        	   
				           System.err.println("All sessions requested so far will be finished.");
				           System.err.println();	
				    	   StopSessions.stopAllSessions(socketToClient,arrayOfSocketToReceiver,numRS,true);							   
				           return false;    
               } // End PacketReceived.
                
// Index of the session with that sid, or -1.
public int findSession(byte sid[])
           {				    
				    // Compares the sid bytes of accepted sessions only (indexes below numRS), so
				    // the spare slot is never matched, and the lowest index wins if two sessions
				    // share a sid.
				    for (int i=0;i<numRS;i++)
				    {  
				       if (java.util.Arrays.equals(sid,arrayOfdataRS[i].sid)) return i;
				    }				    				    
				    return -1;                  
           } // End findSession()                  

// **********************************************************************************************	
public boolean arrayOfRStoFiles()
           {					    															    								
						    // Writes each session whose receiver socket is still open to
						    // serverRSdir/<hex sid>.rs. It returns false on the first failed save
						    // or IOException, so sessions after that one are not saved.
						    try
						    {
					       RandomAccessFile outFile;
					       // Recreated here if it is missing, since main creates it only once at
					       // startup.
					       if (serverRSdir.exists()==false)
					         serverRSdir.mkdir();
		
						     for (int i=0;i<numRS;i++)
						       {						      	
							      	if (arrayOfSocketToReceiver[i].isClosed()==true)
							      		continue;
							      // Named with the same hex encoding of the sid that
							      // dataRSfromFile uses, so a Fetch-Session with the same sid
							      // finds this file.
							      File outputFileName=new File(serverRSdir.getPath()+File.separator+owampHexEncode(arrayOfdataRS[i].sid)+".rs");
							      // Removed first because a RandomAccessFile opened in "rw" mode
							      // keeps an existing file's length, which would leave stale bytes
							      // after a shorter new record.
							      if (outputFileName.exists()) outputFileName.delete();
		
								  outFile=new RandomAccessFile(outputFileName,"rw");
							    if (saveRStoFile(arrayOfdataRS[i], arrayOfdataSSD[i], outFile)==false)
							     {
							    	outFile.close();
							    	return false;
							     }
						    outFile.close();
			          }		
                 
						    } catch (IOException ex) {          
						    	System.err.println(ex);
					  			return false;
						    } 	                         
				     return true;		
           }			     
// *****************************************************************************************************************************************
public ScheduleSlotDescriptions[] dataRSfromFile(byte sid[])
  				            {  				                  	          				                 
           
              // Returns null when the directory or the file for the sid is missing, or when
              // reading fails; processFetchSession then rejects the fetch.
              if (serverRSdir.exists()==false) return null;
              String strSid=owampHexEncode(sid);    
              File inputFileName=new File(serverRSdir.getPath()+File.separator+strSid+".rs");  
              if (inputFileName.exists()==false) 
                {
    			       System.err.println("Error: There is no Sessions to Fetch (the Server's file of RS doesn't exits).");			    									        
    			       return null;			    								    										
    					  }    					                            				    					
    					 ScheduleSlotDescriptions[] arrayOfdataSSDAux=null;
    					 RandomAccessFile inFile=null;
    					 try 
    					    {    						  						
    						   inFile=new RandomAccessFile(inputFileName,"r");		
    					
    						  // A new request object is placed in slot 0 of this connection's
    						  // sessions; readRSfromFile fills it from the file and returns the
    						  // slot descriptions.
    						  arrayOfdataRS[0]=new RequestSessionReceiver();
						 
    						 arrayOfdataSSDAux=readRSfromFile(arrayOfdataRS[0], inFile);
    						 // A null result from readRSfromFile is passed back to the caller as a
    						 // missing session.
    						 if (arrayOfdataSSDAux==null)
    			           {		    				    			    			   
    			             inFile.close();
    			             return null;
    			           }    					     				     				      			    									                                                    						    			      					   					  				        						        											   									   						      
    			       inFile.close();    			    
    			    }
    				  catch (IOException ex) 
    				     {
    			       System.err.println(ex);
    					   return null;
    				     }
    				  finally 
    					  {
    						  try 
    							  { 
    							    // The file is closed here as well as on the normal path.
    							    inFile.close(); 
    							  }
    						  catch (IOException ex) 
    							{ 
							       System.err.println(ex);
                    }
    					  }
    				     return arrayOfdataSSDAux;	      
         
			    } // End dataRSfromFile()
// **************************************************************************************************************************************

	// ****************  Server's main.  ****************	

		public static void main(String[] args) throws IOException
		                   {
		 					                                            
		 					 // A null address binds the listening socket on all local addresses.
		 					 InetAddress serverAddress=null; // Default address is any/all local addresses;
		 					 int serverTCPportNumber=-1;
		 					 int receiverTCPport=-1;
		 					 String ntpServerAddress=null;
		 					 int updateInterval=-1;
		
		 					 // Help is shown only when it is the sole argument; anywhere else "-?"
		 					 // counts as an unknown option and leads to the usage message through
		 					 // the catch below.
		 					 if (args.length==1 && (args[0].compareToIgnoreCase("-?")==0 || args[0].compareToIgnoreCase("-help")==0))
		 					   {
		 					     System.out.println("\nUsage: OWAMP_Server [-options]\n");
		 					     System.out.println("where options include:");
		 					     System.out.println("\n   -a | -address             \tThe local IP address to bind to. This address can be used on a multi-homed host\n"+
		 					                        "                               \tfor a Server that will only accept connection requests to one of its addresses.\n"+
		 					                        "                               \tIf not defined, it will by default accept connections on any/all local addresses.");
		 					     System.out.println("\n   -p | -port port           \tThe TCP port number to be used in OWAMP-Control.");
		 					     System.out.println("\n   -r | -receiverTCPport port\tTCP port number to be used in OWAMP-Control with all OWAMP Session-Receivers.");
		 					     System.out.println("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined,\n"+
		 					    		            "                               \tthe system time will be used to get the time reference.");
		 					     System.out.println("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the time interval between two consecutives\n"+
		 					                        "                               \tupdates of the time reference.");
		 					     System.out.println("\n   -? | -help                \tPrints this help message.");
		 					     System.exit(1);		 					 
		 					   }
		 					  
		 					 // With no arguments both TCP ports take their defaults and no NTP
		 					 // server or update interval is set.
		 					 if (args.length==0)
		 					   {
		 						  System.out.println("\nDefault port will be used on OWAMP-Control to this Server (22368).");
		 						  System.out.println("\nDefault port will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers (28181).");
		 						 serverTCPportNumber=DEFAULT_SEVER_PORT;
		 						 receiverTCPport=DEFAULT_RECEIVER_PORT;
		 					   }
		 					 else
		 					 {
		 					 // Each option is searched for in a separate pass that steps over the
		 					 // arguments two at a time, so options must come as name/value pairs
		 					 // starting at index 0 and only the first occurrence of each is used;
		 					 // for example, "-p 5000 -r 6000" is checked at indexes 0 and 2.
		 					 try // Try (2)
				       {		 					
		 					  int numOfArg=0;
		 					  int i=0; // Index for each argument to read.	 					  
		 					  
		 					  while (i<args.length)
		 					    { // Find the option in args.
		 					      if (args[i].compareToIgnoreCase("-a")==0 || args[i].compareToIgnoreCase("-address")==0)
		 					        {
			 						      try // Try (3)
			 						       {
			 						        // A missing value after the option throws an index
			 						        // exception, which the catch below reports as an
			 						        // invalid address and exits.
			 						        serverAddress=InetAddress.getByName(args[i+1]);         
			 						        // An address that resolves but is not local to this
			 						        // host is refused.
			 						        if (isAnyLocalAddress(serverAddress)==false)
			 						          {
			 						        	 System.err.println("Error: The OWAMP server's address read is not a valid local address ("+args[i+1]+").");
			 						        	 System.exit(1);
			 						          }			 						 	
			 						       } //  Try (3)
			 						      catch (Exception e)
			 						       {
			 						       	System.err.println("Error: The OWAMP server's address read is not a valid address ("+args[i+1]+").");
			 						       	System.exit(1);
			 						       }		 						  		 						
			 					        numOfArg++;
			 					        break;
		 					        }
		 					      i+=2; // Next argument to read
		 					    }
		 					  i=0; // Reset of the index var. 
		 				  	while (i<args.length)
			 				  {
			 					  if (args[i].compareToIgnoreCase("-p")==0 || args[i].compareToIgnoreCase("-port")==0)
			 			      {			 						
					 				 // A non-numeric or missing value throws here and reaches the
					 				 // outer catch, which prints the usage text and exits.
					 				 serverTCPportNumber=Integer.parseInt(args[i+1]);
					 				 // Ports from 0 to 65535 are accepted.
					 				 if (serverTCPportNumber<0 || serverTCPportNumber>=65536)
											{				 		
					 		       System.err.println("Error: Server TCP port number out of range ("+serverTCPportNumber+").");
					 		       System.err.println();				 		       				 		       				 						       				       				 		  						
					 		       System.exit(1);
											}				 				
					 			 	  numOfArg++;
					 		     break;
					 			}								   			 				  		
			 				  	i+=2; // Next argument to read.
			 				  } 	 
					  	i=0; // Reset of the index var. 
		 				  	while (i<args.length)
			 				  {
			 					  if (args[i].compareToIgnoreCase("-r")==0 || args[i].compareToIgnoreCase("-receiverTCPport")==0)
			 			      {			 						
					 				 receiverTCPport=Integer.parseInt(args[i+1]);
					 				 if (receiverTCPport<0 || receiverTCPport>=65536)
											{				 		
					 		       System.err.println("Error: Receiver TCP port number out of range ("+receiverTCPport+").");
					 		       System.err.println();				 		       				 		       				 						       				       				 		  						
					 		       System.exit(1);
											}				 				
					 			 	  numOfArg++;
					 		     break;
					 			}								   			 				  		
			 				  	i+=2; // Next argument to read.
			 				  }	
					  	i=0; // Reset of the index var.
					  	while (i<args.length)
		         { // Find the option in args.
		            if (args[i].compareToIgnoreCase("-n")==0 || args[i].compareToIgnoreCase("-ntpServer")==0)
		              { 
		               ntpServerAddress=args[i+1];
		               try // Try (3)
		                 {		                 	
		               	   // A loopback NTP address is refused; a name that cannot be resolved
		               	   // lands in the catch and also exits.
		               	   if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress())
		               	     {
		               		     System.err.println("Error: The NTP server's address read is not a valid address ("+
		               		     		                    InetAddress.getByName(ntpServerAddress)+").");
		               		     System.exit(1);		               		  
		               	     }	
		                 }  // Try (3)
          						catch (Exception e)
          							{
                			  System.err.println("Error: The NTP server's address read is not a valid address ("+ntpServerAddress+").");
                				System.exit(1);
                      }		               	             
		               numOfArg++;
		               break;
		              }
		            i+=2; // Next argument to read   
		         }
		        i=0; // Reset of the index var.
		        while (i<args.length)
		         { // Find the option in args.
		           if (args[i].compareToIgnoreCase("-u")==0 || args[i].compareToIgnoreCase("-updateInterval")==0)
		             {
		               updateInterval=Integer.parseInt(args[i+1]);                 
		               // 0 is accepted; only negative intervals are refused.
		               if (updateInterval < 0)
		                 {
		                  System.err.println("Error: The value of updateInterval can not be a negative number ("+updateInterval+").");
		                  System.err.println();			                  				                                      			                  		                  		                  						       				       				 		  						
		                  System.exit(1);
		                 }                                                  
		               numOfArg++;
		               break;
		             }
		           i+=2; // Next argument to read   
		         }
		        // (numOfArg < (args.length/2)) -> There is some arbitrary argument.
		        if ((numOfArg < (double) args.length/2) || 
		        		(serverAddress==null && serverTCPportNumber==-1 && receiverTCPport==-1 && ntpServerAddress==null && updateInterval==-1))
                 {
                  throw new IllegalArgumentException();
                 }
		        // Options not given fall back to the default ports, with a message.
		        if (serverTCPportNumber==-1)
		          { 
		           System.out.println("\nDefault port will be used on OWAMP-Control to this Server (22368).");
		           serverTCPportNumber=DEFAULT_SEVER_PORT;
		          }
		        if (receiverTCPport==-1)
		          { 
		           System.out.println("\nDefault port will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers (28181).");
		           receiverTCPport=DEFAULT_RECEIVER_PORT;
		          }
		        else
		          System.out.println("\nTCP port "+receiverTCPport+" will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers.");
  	    	 
				      } // Try (2)         				
				      catch (Exception e) 
				        {							      	  
				    	   System.err.println("\nIllegalArgumentException in thread main: Usage: OWAMP_Server [-options]\n");	
				    	   System.err.println("where options include:");
				    	   System.err.println("\n   -a | -address             \tThe local IP address to bind to. This address can be used on a multi-homed host\n"+
				    			              "                               \tfor a Server that will only accept connection requests to one of its addresses.\n"+
				    				            "                               \tIf not defined, it will by default accept connections on any/all local addresses.");
				    	   System.err.println("\n   -p | -port port           \tThe TCP port number to be used in OWAMP-Control.");
				    	   System.err.println("\n   -r | -receiverTCPport port\tTCP port number to be used in OWAMP-Control with all OWAMP Session-Receivers.");
				    	   System.err.println("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined,\n"+
		 			                            "                               \tthe system time will be used to get the time reference.");
				    	   System.err.println("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the time interval between two consecutives\n"+
		 					                       "                               \tupdates of the time reference.");
				    	   System.err.println("\n   -? | -help                \tPrints this help message.");
				    	   System.exit(1);
				    	  
				       } // End catch (Exception e)	         						       					        					 
		 					}
		 					  				 												 					            
		 					 // Reached only with valid options, since every parsing error above
		 					 // exits the process.
		 					 System.out.println("\nStarting on port " +serverTCPportNumber+System.getProperty("line.separator"));   										    								
			   			       				    				     				    				 		 				 					  						    			   			     		 				       								 
		 					 // A SocketException here (for example, when the port is already in
		 					 // use) is printed and main returns; other IOExceptions propagate out
		 					 // of main.
		 					 try // Try (2)
		 					   { // Test server's port.
		 						 ServerSocket serverSocket=null;
		                 if (serverAddress==null)
		                    serverSocket=new ServerSocket(serverTCPportNumber);
	                   else
	                      serverSocket=new ServerSocket(serverTCPportNumber,0,serverAddress);
		                 // One timer is shared by every connection; ntpServerAddress may be null,
		                 // and the update interval is passed only when one was given.
		                 HiResTimer hiResTimer=null;
		                 if (updateInterval==-1)
		                   hiResTimer=new HiResTimer(ntpServerAddress);
		                 else 
		                   hiResTimer=new HiResTimer(ntpServerAddress,updateInterval);
		                 	 							
		                 // Taken once at startup and passed to every connection, which copies it
		                 // for the connection setup reply.
		                 Timestamp upTime=new Timestamp(hiResTimer.milliTime(),(short) 1); // Server's start time.
		                 
										 // Leftover .rs files are deleted so that a Fetch-Session
										 // can only find sessions started by this run; a deletion
										 // error is printed and startup continues.
										 if (serverRSdir.exists())
										     {
										   	  try {
										   		    deleteDir(serverRSdir);
										   	      }
										   	  catch (IOException ex)
										   	       {
										   		      ex.printStackTrace();
										   	      }										       
										     }
	                   serverRSdir.mkdir();
		                 
		                 // The loop never ends on its own; each accepted connection gets its own
		                 // instance sharing upTime, receiverTCPport and hiResTimer.
		                 while (true) // Forever...
		                      {  										 	 								  
								  	      Socket client=serverSocket.accept();
										  				OWAMP_Server server=new OWAMP_Server(client, upTime, receiverTCPport, hiResTimer);
		 			                  // mode is set before start() so that run() uses it in the
		 			                  // connection setup response.
		 			                  server.mode=1; // Server as receiver of the control connection. 
										  	  server.start();
							        }   												      										    				
		 					   }
		 					 catch (SocketException se) 
		 					       {
		 					    	 System.err.println(se);
	           				       }
		                }
 
 										
		  									
} // End OWAMP_Server
