/*
 * Turns a planned series of OWAMP test sessions into statistics. It reads the plan from a MySQL
 * configuration table, makes sure each session's results are in the database (fetching them from
 * the OWAMP server when they are not), and writes a per-session summary row plus a per-interval
 * confidence-interval row. main checks the command line and builds the HiResTimer, the constructor
 * resolves the server address and keeps the database settings, and processCI does all the work in
 * one blocking pass. That pass walks the plan interval by interval and test by test, sleeping on
 * the timer until each session should be finished. Per-test values collect in arrays and running
 * sums that are cleared after each interval's row is written.
 */
package alvalio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;

/**
 *  OWAMP Confidence Intervals Calculation Class
 */
public class CalculateCI extends OWAMP_Base
{
    /**
     * Base per-packet byte count; added to paddingLength when computing throughput, with a floor
     * of 24 bytes applied to the sum.
     */
    static final int StreamPackets_Unauthenticated_PACKET_LENGTH = StreamPackets_Unauthenticated.PACKET_LENGTH;
    /**
     * Resolved OWAMP server, restricted to an IPv4 or IPv6 address according to whether the input
     * used brackets.
     */
    private InetAddress serverAddress;
    /**
     * Control connection port, 22368 unless the address string carried an explicit port.
     */
    private int serverTCPportNumber;
    private String sqlServerAddress;
    private String dbJOWAMP_CI;
    /**
     * Table whose row with id = CI_id gives the schedule, packet count, padding and timing for the
     * whole calculation.
     */
    private String CIconfigTable;
    /**
     * Table mapping session numbers 1, 2, 3... to a SID, its real start time and how long to wait
     * for it to complete.
     */
    private String CIsidTable;
    private String userName;
    private String passWord;
    /**
     * Receives one row per interval holding means, sample variances and confidence bounds over
     * that interval's tests.
     */
    private String CI_ResultTable;
    /**
     * Receives one row per test session with its raw summary values.
     */
    private String SS_ResultTable;
        
    /**
     * Parses the server address before anything else; any malformed or unresolvable input prints
     * usage and ends the process with status 1 instead of throwing.
     */
    public CalculateCI(String serverAddress, String sqlServerAddress, String dbJOWAMP_CI, String userName, String passWord, String CIconfigTable, String CIsidTable, short CI_id, String CI_ResultTable, String SS_ResultTable, HiResTimer hiResTimer)
    {
        String address = serverAddress.trim();
        String addressAux = address;
        // Default used when neither "]:port" nor ":port" is present.
        this.serverTCPportNumber = DEFAULT_SEVER_PORT;        
        boolean IPv6 = false;
        int i = 0;
        
        try
        {
            // A bracket marks IPv6, so the address is taken from between "[" and "]" and later
            // only a 16-byte address is accepted.
            if (address.indexOf("[") != -1)
            {
                IPv6 = true;
                // For "[::1]:4000" the text after "]:" gives port 4000 and the address becomes
                // "::1".
                if (address.indexOf("]:") != -1)
                    this.serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));                
                address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
            }
            else if (address.indexOf(":") != -1)
            {
                this.serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":") + 1));
                address = address.substring(0, address.indexOf(":"));
            }
            
            // Rejects ports that were parsed but do not fit in the 0..65535 range.
            if (this.serverTCPportNumber < 0 || this.serverTCPportNumber >= 65536)
            {
                System.err.println("Error: Sender TCP port number out of range (" + this.serverTCPportNumber + ").");
                System.err.println();
                System.exit(1);
            }
            
            // A host name can resolve to several addresses; the loop below keeps the first whose
            // byte length matches the requested family.
            InetAddress inetAddress[] = InetAddress.getAllByName(address);

            for(i = 0; i < inetAddress.length; i++)
            {
                if(IPv6 && inetAddress[i].getAddress().length == 16)
                {
                    this.serverAddress = inetAddress[i];
                    break;
                }
                else if(!IPv6 && inetAddress[i].getAddress().length == 4)
                {
                    this.serverAddress = inetAddress[i];
                    break;
                }

                // Reached only when the current entry did not match; on the last index that means
                // no address of the wanted family exists, so the process exits.
                if(i == inetAddress.length - 1)
                {
                    System.err.println("Error: There isn't a valid IPv" + (IPv6 ? 6 : 4) + " address for the server address introduced (" + address + ").");
                    System.err.println();
                    System.exit(1);
                }                        
            }
            
        }
        catch (NumberFormatException e)
        {
            // Both catch blocks print the same usage text and exit with status 1, so no partly
            // initialised object ever escapes.
            System.err.println("Error: The the server address read is not a valid address (" + addressAux + ").");
            System.err.println("The server address should be in the following format:\n" +
            "\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
            "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
            System.err.println();
            System.exit(1);
        }
        catch (Exception e2)
        {
            System.err.println("Error: The the server address read is not a valid address (" + addressAux + ").");
            System.err.println("The server address should be in the following format:\n" +
            "\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
            "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
            System.err.println();
            System.exit(1);
        }
        
        // Database settings are only stored here; no connection is opened until processCI runs.
        this.sqlServerAddress = sqlServerAddress;
        this.dbJOWAMP_CI = dbJOWAMP_CI;
        this.userName = userName;
        this.passWord = passWord;
        this.CIconfigTable = CIconfigTable;
        this.CIsidTable = CIsidTable;
        this.CI_id = CI_id;
        this.CI_ResultTable = CI_ResultTable;
        this.SS_ResultTable = SS_ResultTable;
        this.hiResTimer = hiResTimer;
    }

    /**
     * The initializer runs before the constructor body, so the value assigned in the constructor
     * is the one that remains.
     */
    private short CI_id = 0;
    
    /**
     * Process confidence intervals calculation.
     *
     * @return  'true' if the confidence intervals were calculated and 'false' otherwise
     */
    public boolean processCI()
    {
        // Returns false on any connection, query or schedule failure and true when all intervals
        // are processed or when the CI result table already holds a row for every interval.
        MySQLcom MySQLclient = null;
        Connection con = null;
            
        try
        {
            // One connection serves every query in this method and is closed on each return path
            // that reaches MySQLclient.close.
            MySQLclient = new MySQLcom(this.sqlServerAddress, this.dbJOWAMP_CI, this.userName, this.passWord);
            con = MySQLclient.getConnection();
        }
        catch (Exception e)
        {
            System.out.println(e);
            return false;
        }

        ResultSet rs = null;
                
        int numberOfPackets = 0;
        int paddingLength = 0;
        int startYear = 0;
        int startMonth = 0;
        int startDate = 0;
        int startHour = 0;
        int startMinute = 0;
        int startSecond = 0;
        int numIntervals = 0;
        int numOfTestsInInterval = 0;
        int timeBetweenSetOfTests = 0;
        int timeBetweenTests = 0;
        double timeOut = 0.0;
        double slotParameter = 0;
        
        try
        {
            // Only the plan row whose id equals CI_id is read; the table name is inserted between
            // backquotes.
            rs = MySQLclient.executeQuery(con, "select numberOfPackets, paddingLength, startYear, startMonth, startDate, startHour, startMinute, startSecond, timeOut, slotParameter, timeBetweenSetOfTests, timeBetweenTests, numIntervals, numOfTestsInInterval from `" + CIconfigTable + "` where id = " + CI_id);

            rs.next();

            numberOfPackets = rs.getInt("numberOfPackets");
            paddingLength = rs.getInt("paddingLength");
            startYear = rs.getInt("startYear");
            startMonth = rs.getInt("startMonth");
            startDate = rs.getInt("startDate");
            startHour = rs.getInt("startHour");
            startMinute = rs.getInt("startMinute");
            startSecond = rs.getInt("startSecond");
            // timeOut is stored in seconds and converted to milliseconds to match
            // hiResTimer.milliTime().
            timeOut = rs.getDouble("timeOut") * 1000;
            slotParameter = rs.getDouble("slotParameter");
            // Stored in minutes, converted to milliseconds: 1.5 becomes 90000.
            timeBetweenSetOfTests = (int)(rs.getDouble("timeBetweenSetOfTests") * 60 * 1000);
            // Stored in seconds, converted to milliseconds: 2.5 becomes 2500.
            timeBetweenTests = (int)(rs.getDouble("timeBetweenTests") * 1000);
            numIntervals = rs.getInt("numIntervals");
            numOfTestsInInterval = rs.getInt("numOfTestsInInterval");
            
            rs.close();
        }
        catch (Exception e)
        {
            System.out.println(e);
            MySQLclient.close(con);
            return false;
        }
        //Create CI_ResultTable table
        try
        {
            // Creating the CI table first also works as a marker: if creation fails, the run is
            // treated as possibly already done.
            MySQLclient.executeUpdate(con, " CREATE TABLE `" + this.CI_ResultTable +
            "` (id int not null AUTO_INCREMENT, averageDelay DOUBLE, varDelay DOUBLE, minIntervalDelay DOUBLE, maxIntervalDelay DOUBLE, " +
            "averageTimeoutLosses DOUBLE, varTimeoutLosses DOUBLE, minIntervalTimeoutLosses DOUBLE, maxIntervalTimeoutLosses DOUBLE, " +
            "averageNotReceivedLosses DOUBLE, varNotReceivedLosses DOUBLE, minIntervalNotReceivedLosses DOUBLE, maxIntervalNotReceivedLosses DOUBLE,  " +
            "averageNumDuplicates DOUBLE, varNumDuplicates DOUBLE, minIntervalNumDuplicates DOUBLE, maxIntervalNumDuplicates DOUBLE, " +
            "averageThroughput DOUBLE, varThroughput DOUBLE, minIntervalThroughput DOUBLE, maxIntervalThroughput DOUBLE, " +
            "PRIMARY KEY (id))");
        }
        catch(Exception e)
        {
            // If the existing table answers a COUNT(*) with a row for every interval, the method
            // returns true without recomputing; fewer rows are left by a run that stopped early, so
            // that table is emptied and the session table dropped to calculate everything again.
            // Only when it cannot be queried is the original creation error reported.
            try
            {
                rs = MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM `" + this.CI_ResultTable + "`");
                rs.next();
                if (rs.getInt(1) >= numIntervals)
                {
                    rs.close();
                    MySQLclient.close(con);
                    return true;
                }
                rs.close();
                MySQLclient.executeUpdate(con, "TRUNCATE TABLE `" + this.CI_ResultTable + "`");
                MySQLclient.executeUpdate(con, "DROP TABLE IF EXISTS `" + this.SS_ResultTable + "`");
            }
            catch (Exception e2)
            {
                System.out.println(e);
                MySQLclient.close(con);
                return false;
            }
        }

        //Create SS_ResultTable table
        try
        {
            // The two result tables are created as a pair.
            MySQLclient.executeUpdate(con, " CREATE TABLE `" + this.SS_ResultTable +
            "` (id INT NOT NULL AUTO_INCREMENT, SID VARCHAR(32), numOfPacketsSent INT, numPacketsReceived INT, " +
            "minDelay DOUBLE, averageDelay DOUBLE, maxDelay DOUBLE, varDelay DOUBLE, numTimeoutLosses DOUBLE, " +
            "numNotReceivedLosses DOUBLE, numDuplicates DOUBLE, throughput DOUBLE, PRIMARY KEY (id))");
        }
        catch (Exception e)
        {
            // If the session table cannot be created, the just-created CI table is dropped so a
            // later run starts from neither table existing.
            try
            {
                MySQLclient.executeUpdate(con, "DROP TABLE `" + this.CI_ResultTable + "`");
            }
            catch (Exception e2)
            {
                System.err.println(e2);
                MySQLclient.close(con);
                return false;
            }
            
            System.err.println(e);
            MySQLclient.close(con);
            return false;
        }

        // Counts tests across all intervals; session + 1 is the id looked up in CIsidTable, so
        // that table needs numIntervals × numOfTestsInInterval rows.
        int session = 0;
        // Position of the current test inside its interval; it cycles 0..numOfTestsInInterval-1 in
        // step with num because it is reset to -1 at each interval end and then incremented.
        int i = 0;
        int c = 0;
        int j = 0;
        int count = 0;
        int testPacketLength = 0;
        int numOfPacketsSkipped = 0;
        int numOfPacketsSent = 0;
        int ID = -1;
        
        String SID = "";
        
        long startTime = 0;
        long realStartTime = 0;
        long intervalStartTime = 0;
        long testStartTime = 0;
        
        double totalTimeToWait = 0;
        double  averageDelay = 0; 
        double varDelay = 0;
        double minDelay = 0;
        double maxDelay = 0;
        double minIntervalDelay = 0; 
        double maxIntervalDelay = 0;
        double averageTimeoutLosses = 0; 
        double varTimeoutLosses = 0;
        double minIntervalTimeoutLosses = 0; 
        double maxIntervalTimeoutLosses = 0;
        double averageNotReceivedLosses = 0; 
        double varNotReceivedLosses = 0;
        double minIntervalNotReceivedLosses = 0; 
        double maxIntervalNotReceivedLosses = 0;
        double averageNumDuplicates = 0; 
        double varNumDuplicates = 0;
        double minIntervalNumDuplicates = 0; 
        double maxIntervalNumDuplicates = 0;
        double averageThroughput = 0; 
        double varThroughput = 0;
        double minIntervalThroughput = 0; 
        double maxIntervalThroughput = 0;
        double beginTime = 0;
        double endTime = 0;
        // Multiplier applied to the standard error (sqrt(variance / n)) to get each confidence
        // bound's distance from the mean.
        double alfaVal = 1.6449;
        
        // Sized only after the plan is read; each array holds one value per test of the current
        // interval and is overwritten interval after interval.
        double[] delay = new double[numOfTestsInInterval];
        double[] numTimeoutLosses = new double[numOfTestsInInterval];
        double[] numNotReceivedLosses = new double[numOfTestsInInterval];
        double[] numDuplicates = new double[numOfTestsInInterval];
        double[] throughput = new double[numOfTestsInInterval];
        
        boolean fetchSessionFinished = true;
        int[] sequenceNumberArray = null;
        boolean testError = false;
        try
        {
            Calendar sessionStartTime = Calendar.getInstance();
            // Calendar months are zero-based while the stored startMonth is one-based, hence the
            // subtraction.
            sessionStartTime.set(startYear, startMonth - 1, startDate, startHour, startMinute, startSecond);
            sessionStartTime.set(Calendar.MILLISECOND, 0);
            startTime = sessionStartTime.getTimeInMillis();

            // One fetch client is reused for every session whose results are missing from the
            // database.
            OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress, serverTCPportNumber, new Socket(), new BufferedReader(new InputStreamReader(System.in)), this.hiResTimer);

            for (int interval = 0; interval < numIntervals; interval++)
            {
                // With startTime T, timeBetweenSetOfTests 90000 and timeBetweenTests 2500,
                // interval 1 test 2 is planned for T + 90000 + 5000 ms.
                intervalStartTime = startTime + interval * timeBetweenSetOfTests;
                for (int num = 0; num < numOfTestsInInterval; num++)
                {
                    testStartTime = intervalStartTime + num * timeBetweenTests;

                    // Waits until the planned start plus the timeout has passed, so the session
                    // can have finished before its results are looked for.
                    if (testStartTime + Math.round(timeOut) > Math.round(this.hiResTimer.milliTime()))
                    {
                        try
                        {
                            // Sleep length is testStartTime + timeOut - now, rounded; an
                            // interruption or other exception is ignored and processing continues.
                            Thread.sleep(testStartTime + Math.round(timeOut - this.hiResTimer.milliTime()));
                        }
                        catch(Exception e) {};
                    }
                    //Obtain the SID
                    rs = MySQLclient.executeQuery(con, " SELECT SID, realStartTime, totalTimeToWait FROM `" + this.CIsidTable + "` " +
                    "WHERE id = " + (session + 1));
                    // A missing row for this session number stops the whole calculation.
                    if(rs.next())
                    {
                        ID = session + 1;
                        SID = rs.getString("SID");
                        realStartTime = rs.getLong("realStartTime");
                        totalTimeToWait = rs.getDouble("totalTimeToWait");
                    }
                    else
                    {
                        System.err.println("Error: Error processing a session in confidence interval calculation.");
                        MySQLclient.close(con);
                        return false;
                    }                    
                    rs.close();

                    //waits for the time of the session loss time and the fetch to receive the results is finished
                    if (realStartTime + Math.round(totalTimeToWait) > Math.round(this.hiResTimer.milliTime()))
                        Thread.sleep(realStartTime + Math.round(totalTimeToWait - this.hiResTimer.milliTime()));

                    //Fetches the desired session results
                    try
                    {
                        // A probe: if the SID table can be queried the results are already stored;
                        // if the query throws, the session is fetched from the server into the
                        // database.
                        rs = MySQLclient.executeQuery(con, "SELECT AVG(ABS(delay)) FROM `" + SID + "`");
                        rs.close();    
                    }
                    catch (Exception e2)
                    {
                        // Receives the plan's packet count and slot parameter together with this
                        // session's real start and wait time.
                        if (!fetch.processFetchSessionToDataBase(this.sqlServerAddress, this.dbJOWAMP_CI, this.userName, this.passWord, SID, numberOfPackets, slotParameter, realStartTime, totalTimeToWait))
                        {
                            System.err.println("Error: Error processing session.");
                            MySQLclient.close(con);
                            return false;
                        }
                    }
                    
                    // The loop below polls until SessionDescriptionRecords holds exactly one row
                    // for this SID.
                    fetchSessionFinished = true;
                    
                    //session finished successfully?
                    do
                    {
                        rs = MySQLclient.executeQuery(con, " SELECT COUNT(*) FROM SessionDescriptionRecords " +
                        "WHERE sid = '" + SID + "'");
                        rs.next();

                        if (rs.getInt(1) != 1)
                        {
                            // Gives up once 240000 ms have passed after realStartTime +
                            // totalTimeToWait; before that it retries every 10 seconds.
                            if (realStartTime + Math.round(totalTimeToWait) + 240000 < Math.round(this.hiResTimer.milliTime()))
                            {
                                System.err.println("Error: No results found for session " + ID + " with sid = " + SID + " from interval " + (i + 1) + ".");
                                MySQLclient.close(con);
                                return false;
                            }
                            else
                            {
                                Thread.sleep(10000);
                                fetchSessionFinished = false;
                            }
                        }
                        else
                        {
                            fetchSessionFinished = true;
                        }                    
                        rs.close();
                    }while(!fetchSessionFinished);
                    
                    
                    try
                    {
                        // Reset per session because both counts are built up from several queries.
                        numOfPacketsSkipped = 0;
                        numOfPacketsSent = 0;
                        // get the number of packets which weren't sent
                        rs = MySQLclient.executeQuery(con, " SELECT firstSeqnoSkipped, lastSeqnoSkipped from `" + SID + "SRD`");

                        while(rs.next())
                        {
                            // Each row is an inclusive range, so firstSeqnoSkipped 5 and
                            // lastSeqnoSkipped 9 add 5 skipped packets.
                            numOfPacketsSkipped += rs.getInt("lastSeqnoSkipped") - rs.getInt("firstSeqnoSkipped") + 1;
                        }
                        rs.close();

                        //get the number of packets sent
                        rs = MySQLclient.executeQuery(con, " SELECT nextSeqno from SessionDescriptionRecords WHERE SID = '" + SID + "'");
                        rs.next();
                        // nextSeqno minus skipped packets: nextSeqno 100 with 5 skipped gives 95
                        // sent.
                        numOfPacketsSent = rs.getInt("nextSeqno") - numOfPacketsSkipped;                        
                        rs.close();

                        //get numPacketsReceived
                        rs = MySQLclient.executeQuery(con, " SELECT COUNT(*) AS numPacketsReceived FROM `" + SID + "`");
                        rs.next();
                        // Counts every stored row, including lost and duplicated ones, not
                        // distinct sequence numbers.
                        int numPacketsReceived = rs.getInt("numPacketsReceived");
                        rs.close();                        
                        
                        // Statistics are computed only when something was both sent and stored;
                        // every ratio below divides by numOfPacketsSent, which this keeps above
                        // zero.
                        if(numOfPacketsSent > 0 && numPacketsReceived > 0)
                        {
                            //Obtain the summary of delays at the respective table (averageDelay, maxDelay, minDelay)
                            rs = MySQLclient.executeQuery(con, "SELECT MIN(ABS(delay)) AS minDelay, AVG(ABS(delay)) AS averageDelay, MAX(ABS(delay)) AS maxDelay FROM `" + SID + "`" + " WHERE receiveTimestamp != 0");                        
                            rs.next();
                            
                            // Delay figures use only rows with a nonzero receiveTimestamp and take
                            // absolute values of delay.
                            minDelay = rs.getDouble("minDelay");
                            // The session's mean delay is both stored per test and added to the
                            // interval sum that is divided at interval end.
                            delay[i] = rs.getDouble("averageDelay");
                            averageDelay += delay[i];
                            maxDelay = rs.getDouble("maxDelay");
                            rs.close();

                            // Calculate the Variance of Delays     
                            rs = MySQLclient.executeQuery(con, " SELECT ABS(delay) AS Delay FROM `" + SID + "` WHERE receiveTimestamp != 0");                        
                            // Second pass over the same rows to sum squared deviations from the
                            // mean just read.
                            varDelay = 0;
                            c = 0;
                            while(rs.next())
                            {
                                varDelay = varDelay + Math.pow((rs.getDouble("Delay") - delay[i]), 2);
                                c++;
                            }
                            rs.close();
                            // Sample variance with c - 1 in the denominator; with a single delay
                            // the sum (zero) is kept undivided.
                            varDelay = (c == 1) ? (varDelay) : (varDelay / (c - 1));
                            
                            // Get the number of Time Out losses
                            rs = MySQLclient.executeQuery(con, " SELECT COUNT(DISTINCT sequenceNumber) AS numTimeoutLosses FROM `" + (SID) + "` WHERE receiveTimestamp = 0");
                            rs.next();
                            // Fraction of sent packets whose rows have receiveTimestamp = 0,
                            // counting each sequence number once: 3 such packets of 95 sent gives
                            // about 0.0316.
                            numTimeoutLosses[i] = ((double)rs.getInt("numTimeoutLosses") / numOfPacketsSent);
                            averageTimeoutLosses += numTimeoutLosses[i];
                            rs.close();


                            // Get the number of Not Received losses
                            rs = MySQLclient.executeQuery(con, " SELECT COUNT(DISTINCT sequenceNumber) AS packetsReceived FROM `" + SID + "` WHERE sequenceNumber >= 0 AND sequenceNumber < " + numberOfPackets);
                            rs.next();
                            // Sent minus distinct sequence numbers in 0..numberOfPackets-1 present
                            // in the table, as a fraction: 95 sent with 90 present gives 5/95.
                            numNotReceivedLosses[i] = ((double)(numOfPacketsSent - rs.getInt("packetsReceived")) / numOfPacketsSent);
                            averageNotReceivedLosses += numNotReceivedLosses[i];
                            rs.close();

                            // Get the number of Duplicates
                            try
                            {
                                // Counts sequence numbers that occur more than once using a
                                // subquery; if the query throws, testError switches to counting in
                                // Java.
                                testError = false;
                                rs = MySQLclient.executeQuery(con, " SELECT COUNT(DISTINCT sequenceNumber) AS numDuplicates FROM `" + (SID) + "`" +
                                " WHERE sequenceNumber IN (SELECT sequenceNumber FROM `" + (SID) + "` GROUP BY sequenceNumber" +
                                " HAVING COUNT(sequenceNumber) > 1)");
                            }
                            catch (Exception ignore)
                            {
                                testError = true;
                            }
                            
                            if (!testError)
                            {
                                rs.next();
                                numDuplicates[i] = ((double)rs.getInt("numDuplicates") / numOfPacketsSent);
                                averageNumDuplicates += numDuplicates[i];
                                rs.close();
                            }
                            else
                            {
                                // Subqueries not supported: count the duplicates locally
                                rs = MySQLclient.executeQuery(con, "SELECT COUNT(*) AS numOfRecords FROM `" + (SID) + "`");
                                rs.next();
                                // Array sized by the row count so every stored sequence number
                                // fits.
                                sequenceNumberArray = new int[rs.getInt("numOfRecords")];
                                rs.close();

                                rs = MySQLclient.executeQuery(con, "SELECT sequenceNumber FROM `" + (SID) + "`");
                                c = 0;
                                while(rs.next())
                                {
                                    sequenceNumberArray[c] = rs.getInt("sequenceNumber");
                                    c++;
                                }
                                rs.close();

                                double duplicates = 0;
                                // Only sequence numbers 0..numberOfPackets-1 are checked; for each
                                // one the scan over all records stops at the second occurrence, so
                                // a number seen three times still counts once.
                                for(j = 0; j < numberOfPackets; j++)
                                {
                                    count = 0;
                                    for(c = 0; c < sequenceNumberArray.length; c++)
                                    {
                                        if(sequenceNumberArray[c] == j)
                                        {
                                            if(++count == 2)
                                            {
                                                count = 0;
                                                duplicates++;
                                                break;
                                            }
                                        }
                                    }
                                }
                                numDuplicates[i] = (duplicates / numOfPacketsSent);
                                averageNumDuplicates += numDuplicates[i];
                            }

                            //Get the beginning and end of a session
                            rs = MySQLclient.executeQuery(con, "SELECT MIN(sendTimestamp) AS beginTime, MAX(sendTimestamp) AS endTime from `" + SID + "`");
                            rs.next();
                            beginTime = rs.getDouble("beginTime");
                            endTime = rs.getDouble("endTime");
                            rs.close();
                            
                            //calculate the throughput
                            testPacketLength = (((paddingLength + StreamPackets_Unauthenticated_PACKET_LENGTH) < 24) ? 24 : (paddingLength + StreamPackets_Unauthenticated_PACKET_LENGTH));
                            // Bytes sent over the send-time span divided by 1000.0: 95 packets of
                            // 24 bytes over 2000 gives 2280 / 2.0 = 1140; a zero span gives 0.
                            if((endTime - beginTime) > 0)
                                throughput[i] = ((testPacketLength * numOfPacketsSent) / (((endTime - beginTime) / 1000.0)));
                            else
                                throughput[i] = 0;
                            averageThroughput += throughput[i];
                        }
                        else
                        {
                            // With nothing sent or nothing stored, all figures are zero, except
                            // that if packets were sent yet none stored, every one counts as lost
                            // (ratio 1).
                            minDelay = 0;
                            delay[i] = 0;
                            maxDelay = 0;
                            varDelay = 0;
                            numTimeoutLosses[i] = 0;
                            if(numOfPacketsSent > 0)
                            {
                                numNotReceivedLosses[i] = 1;
                                averageNotReceivedLosses += numNotReceivedLosses[i];
                            }
                            else
                            {
                                numNotReceivedLosses[i] = 0;
                            }
                            numDuplicates[i] = 0;
                            throughput[i] = 0;
                        }
                        //Insert the results on the Database
                        MySQLclient.executeUpdate(con, "INSERT INTO `" + this.SS_ResultTable + "` ( SID, numOfPacketsSent, numPacketsReceived, minDelay, averageDelay, maxDelay, varDelay, numTimeoutLosses, numNotReceivedLosses, numDuplicates, throughput) " +
                        "VALUES ('" + SID + "', " + numOfPacketsSent + ", " + numPacketsReceived + ", " + minDelay + ", " + delay[i] + ", " + maxDelay + ", " + varDelay + ", " + numTimeoutLosses[i] + ", " +
                        numNotReceivedLosses[i] + ", " + numDuplicates[i] + ", " + throughput[i] + ")");
                        
                    }
                    catch(Exception e2)
                    {
                        // A failure here returns without dropping the result tables, so session
                        // rows written so far remain.
                        System.err.println("Error: " + e2.toString());
                        MySQLclient.close(con);
                        return false;
                    }


                    // True after the last test of an interval, when every array slot holds this
                    // interval's values.
                    if(((i + 1) == numOfTestsInInterval))
                    {
                        // Each metric follows the same steps: divide the running sum by n, compute
                        // the sample variance of the n per-test values, then mean ±
                        // alfaVal·sqrt(variance / n).
                        averageDelay /= (double)numOfTestsInInterval;
                        
                        varDelay = 0;
                        for(j = 0; j < numOfTestsInInterval; j++)
                            varDelay += Math.pow((delay[j] - averageDelay), 2);
                        // varDelay is reused here for the interval variance; the per-session value
                        // was already written to the session table.
                        varDelay = (numOfTestsInInterval == 1) ? (varDelay) : (varDelay / (numOfTestsInInterval - 1));
                        // Delays 10, 12 and 14 give mean 12, variance (4 + 0 + 4) / 2 = 4,
                        // half-width 1.6449 × sqrt(4/3) ≈ 1.90, so bounds ≈ 10.10 and 13.90.
                        minIntervalDelay =  averageDelay - (alfaVal * Math.sqrt((varDelay / numOfTestsInInterval)));
                        maxIntervalDelay =  averageDelay + (alfaVal * Math.sqrt((varDelay / numOfTestsInInterval)));

                        averageTimeoutLosses /= (double)numOfTestsInInterval;
                        
                        varTimeoutLosses = 0;
                        for(j = 0; j < numOfTestsInInterval; j++)
                            varTimeoutLosses += Math.pow((numTimeoutLosses[j] - averageTimeoutLosses), 2);
                        varTimeoutLosses = (numOfTestsInInterval == 1) ? (varTimeoutLosses) : (varTimeoutLosses / (numOfTestsInInterval - 1));
                        minIntervalTimeoutLosses =  averageTimeoutLosses - (alfaVal * Math.sqrt((varTimeoutLosses / numOfTestsInInterval)));
                        maxIntervalTimeoutLosses =  averageTimeoutLosses + (alfaVal * Math.sqrt((varTimeoutLosses / numOfTestsInInterval)));

                        averageNotReceivedLosses /= (double)numOfTestsInInterval;
                        
                        varNotReceivedLosses = 0;
                        for(j = 0; j < numOfTestsInInterval; j++)
                            varNotReceivedLosses += Math.pow((numNotReceivedLosses[j] - averageNotReceivedLosses), 2);
                        varNotReceivedLosses = (numOfTestsInInterval == 1) ? (varNotReceivedLosses) : (varNotReceivedLosses / (numOfTestsInInterval - 1));
                        minIntervalNotReceivedLosses =  averageNotReceivedLosses - (alfaVal * Math.sqrt((varNotReceivedLosses / numOfTestsInInterval)));
                        maxIntervalNotReceivedLosses =  averageNotReceivedLosses + (alfaVal * Math.sqrt((varNotReceivedLosses / numOfTestsInInterval)));

                        averageNumDuplicates /= (double)numOfTestsInInterval;
                        
                        varNumDuplicates = 0;
                        for(j = 0; j < numOfTestsInInterval; j++)
                            varNumDuplicates += Math.pow((numDuplicates[j] - averageNumDuplicates), 2);
                        varNumDuplicates = (numOfTestsInInterval == 1) ? (varNumDuplicates) : (varNumDuplicates / (numOfTestsInInterval - 1));
                        minIntervalNumDuplicates =  averageNumDuplicates - (alfaVal * Math.sqrt((varNumDuplicates / numOfTestsInInterval)));
                        maxIntervalNumDuplicates =  averageNumDuplicates + (alfaVal * Math.sqrt((varNumDuplicates / numOfTestsInInterval)));

                        averageThroughput /= (double)numOfTestsInInterval;
                        
                        varThroughput = 0;
                        for(j = 0; j < numOfTestsInInterval; j++)
                            varThroughput += Math.pow((throughput[j] - averageThroughput), 2);
                        varThroughput = (numOfTestsInInterval == 1) ? (varThroughput) : (varThroughput / (numOfTestsInInterval - 1));
                        minIntervalThroughput =  averageThroughput - (alfaVal * Math.sqrt((varThroughput / numOfTestsInInterval)));
                        maxIntervalThroughput =  averageThroughput + (alfaVal * Math.sqrt((varThroughput / numOfTestsInInterval)));

                        MySQLclient.executeUpdate(con, "insert into `" + CI_ResultTable + "` (averageDelay, varDelay, minIntervalDelay, maxIntervalDelay, averageTimeoutLosses, varTimeoutLosses, minIntervalTimeoutLosses, " +
                        "maxIntervalTimeoutLosses, averageNotReceivedLosses, varNotReceivedLosses, minIntervalNotReceivedLosses, maxIntervalNotReceivedLosses, averageNumDuplicates, varNumDuplicates, " +
                        "minIntervalNumDuplicates, maxIntervalNumDuplicates, averageThroughput, varThroughput, minIntervalThroughput, maxIntervalThroughput ) values ('" +
                        averageDelay + "', '" +
                        varDelay + "', '" +
                        minIntervalDelay  + "', '" +
                        maxIntervalDelay + "', '" +
                        averageTimeoutLosses + "', '" +
                        varTimeoutLosses + "', '" +
                        minIntervalTimeoutLosses + "', '" +
                        maxIntervalTimeoutLosses + "', '" +
                        averageNotReceivedLosses + "', '" +
                        varNotReceivedLosses + "', '" +
                        minIntervalNotReceivedLosses + "', '" +
                        maxIntervalNotReceivedLosses + "', '" +
                        averageNumDuplicates + "', '" +
                        varNumDuplicates + "', '" +
                        minIntervalNumDuplicates + "', '" +
                        maxIntervalNumDuplicates + "', '" +
                        averageThroughput + "', '" +
                        varThroughput + "', '" +
                        minIntervalThroughput + "', '" +
                        maxIntervalThroughput + "')"
                        );
                        
                        // Set to -1 because the increment below brings it to 0 for the next
                        // interval's first test; the sums are cleared so intervals do not mix.
                        i = -1;
                        averageDelay = 0;
                        averageTimeoutLosses = 0;
                        averageNotReceivedLosses = 0;
                        averageNumDuplicates = 0;
                        averageThroughput = 0;
                    }
                    
                    // Both counters advance after every test, whether or not an interval just
                    // ended.
                    i++;      
                    session++;
                    
                }//end of one test set
            }
        }
        catch(Exception e)
        {
            // Failures outside the per-session block (timing, SID lookup, polling, the CI insert)
            // drop both result tables, discarding all results, so a later run recreates them.
            try
            {
                MySQLclient.executeUpdate(con, "drop table `" + CI_ResultTable + "`");
                MySQLclient.executeUpdate(con, "drop table `" + SS_ResultTable + "`");
            }
            catch (Exception e2) { }

            System.out.println(e);
            MySQLclient.close(con);
            return false;
        }        
                
        MySQLclient.close(con);
        return true;
    }
    
    /**
     * @param args      configuration of the confidence intervals calculation
     */
    public static void main(String[] args)
    {
        // Ten arguments: server address, SQL server, database, user, password, config table, SID
        // table, CI id, CI result table, session result table; two more optionally give an NTP
        // server and an update interval.
        if((args.length == 10) || (args.length == 12))
        {
            String ntpServerAddress = null;
            int updateInterval = -1;

            if(args.length == 12)
            {
                // With ten arguments ntpServerAddress stays null and is passed to HiResTimer that
                // way.
                ntpServerAddress = args[10].trim();

                try
                {
                    // A loopback NTP address is rejected, as is any name that cannot be resolved.
                    if(InetAddress.getByName(ntpServerAddress).isLoopbackAddress())
                    {
                        System.err.println("Error: The NTP server's address read is not a valid address (" + InetAddress.getByName(ntpServerAddress) + ").");
                        System.exit(1);
                    }
                }
                catch(Exception e)
                {
                    System.err.println("Error: The NTP server's address read is not a valid address (" + ntpServerAddress + ").");
                    System.err.println();
                    System.exit(1);
                }
                try
                {
                    updateInterval = Integer.parseInt(args[11].trim());
                }
                catch(NumberFormatException e)
                {
                    System.err.println("Error: " + e + ".");
                    System.err.println();
                    System.exit(1);
                }
                // updateInterval must be zero or more; -1 remains only when it was not given.
                if(updateInterval < 0)
                {
                    System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
                    System.err.println();
                    System.exit(1);
                }                    
            }

            HiResTimer hiResTimer = null;

            // Picks the HiResTimer constructor according to whether an update interval was
            // supplied.
            if(updateInterval == -1)
                hiResTimer = new HiResTimer(ntpServerAddress);
            else
                hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);
            
            // args[7] is parsed as a short to select the plan row; the constructor may end the
            // process if the server address is bad.
            CalculateCI calculateCI = new CalculateCI(args[0], args[1], args[2], args[3], args[4], args[5], args[6], (Short.parseShort(args[7])), args[8], args[9], hiResTimer);
                
            if (!calculateCI.processCI())
            {
                System.err.println("Error: Error processing confidence intervals calculation.");
                System.exit(1);
            }

            // Exit status 0 only after processCI returns true; a false result exits with status 1.
            System.exit(0);
        }

        // A wrong argument count prints this message and returns without calling System.exit.
        System.err.println("Error: Number of arguments not valid");
    }
}
