package model;

import base.Consts;

import dbaccess.CompanyDao;
import dbaccess.DbService;
import dbaccess.DirectDepositDao;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.collections.transformation.FilteredList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.Utils;

import view.UiService;

/*
 * Writes the selected paychecks as an ACH direct deposit file and records
 * the generated file in the database.
 * 
 * All money amounts are stored using BigDecimal.
 */
public class DirectDepositEditModel 
{
    /**
     * The counters, totals and writer below start at zero only once, so each instance is meant to
     * produce a single file; a second call would carry over the record counts, totals and batch
     * numbers.
     */
    private static Logger logger = LogManager.getLogger (DirectDepositEditModel.class);
    private FilteredList<PaycheckDirectDepositModel> paycheckList = null;
    private CompanyDao company = null;
    private String fileName = null;
    private String fileModifier = "A";
    private boolean preNoteFile = false;
    private boolean balancedFile = false;
    private String serviceCode = "200";
    private PrintWriter writer = null;
    private LocalDateTime creationTime;
    private int traceNo = 0;
    private int checkCount = 0;
    private int recordCount = 0;
    private int entryHash = 0;
    private int batchNumber = 0;
    private int batchEntryCount = 0;
    private int batchCount = 0;
    private long batchHashTotal = 0;
    private long fileHashTotal = 0;
    private BigDecimal batchDebitTotal = BigDecimal.ZERO;
    private BigDecimal fileDebitTotal = BigDecimal.ZERO;
    private BigDecimal batchCreditTotal = BigDecimal.ZERO;
    private BigDecimal fileCreditTotal = BigDecimal.ZERO;
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyMMdd");
    private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HHmm");
 
    public DirectDepositEditModel (FilteredList <PaycheckDirectDepositModel> paycheckList)
    {
        logger.debug ("number of records in filtered list={}", paycheckList.size ());
        this.paycheckList = paycheckList;
        company = GLB.COMPANY;
    }
    
    public void setFileName (String fileName)
    {
        this.fileName = fileName;
    }
    
    public void setFileModifier (String fileModifier)
    {
        this.fileModifier = fileModifier;
    }
    
    public void setIsBalancedFile (boolean balancedFile)
    {
        this.balancedFile = balancedFile;
    }
    
    public void setIsPreNoteFile (boolean preNoteFile)
    {
        this.preNoteFile = preNoteFile;
    }
    
    /**
     * Writes the ACH file as 94-character records: a file header (1), one batch per pay date (5,
     * entries 6, optional offset 6, control 8), a file control (9), then lines of 9s to fill the
     * last block of 10 records. It then records the file in the database.
     */
    public void generateDirectDepositFile ()
    {   
        if (fileName == null || paycheckList == null || paycheckList.size() == 0)
        {
            logger.warn ("empty data filename={} translist={}", fileName, paycheckList);
            return;
        }
        creationTime = LocalDateTime.now();
        
        try
        {
            if (fileName != null && ! fileName.isEmpty ()) 
            {
                // The PrintWriter constructor throws when the file cannot be created, which leaves
                // writer null and ends in the alert below.
                writer = new PrintWriter (fileName, StandardCharsets.US_ASCII);
            }
        }
        catch (IOException ex) 
        {
            logger.error ("file not selected/created.");
        }
        if (writer == null)
        {
            logger.info ("User did not select a valid file name.");
            UiService.alert ("Aborting", "No file name selected, exiting now!");
            return;
        }
        
        // variables used for determining batch breaks
        LocalDate payDate = null;
        // Per the ACH standard, 200 marks a batch of mixed debits and credits and 220 a
        // credits-only batch. A balanced file adds a debit offset entry, so it uses 200.
        serviceCode = balancedFile ? "200" : "220";
        traceNo = GLB.getNextDirectDepositTrace();
        
         // Write File Header Record: 101=1, Priority Code=2..3, Immediate Destination=4..13, 
         // Immediate Origin=14..23, File Creation Date=24..29, File Creation Time=30..33, 
         // File ID Modifier=34..34, Record Size=35..37, Blocking Factor=38..39, Format=40..41, 
         // Immediate Destination Name=42..64, Immediate Origin Name=65..87, Reference Code=88..95
        recordCount++;
        write ("101");
        writePadded (company.getImmediateDestination(), 10);
        writePadded (company.getImmediateOrigin(),       10);
        write (creationTime.format(dateFormatter)); // File_Date
        write (creationTime.format(timeFormatter)); // File_Time
        write (fileModifier);   // ID_Modifier
        write ("094");      // Record_Size
        write ("10");       // Blocking_Factor
        write ("1");        // Format_Code  
        writeAlpha (company.getImmediateDestinationName(), 23, true);
        writeAlpha (company.getImmediateOriginName(), 23, true);
        writeAlpha (" ", 8,  true);    // Reference Code
        writer.println ();

        // Write company batch and check detail info. The paycheckList[] is sorted by pay date
        // for each payDate generate a batch when the payDate changes  
        for (PaycheckDirectDepositModel paycheck : paycheckList)
        {
            BigDecimal checkAmount = paycheck.getNetPay ();
            // Unselected checks and checks with a null or zero net pay are neither written nor
            // counted.
            if (! paycheck.isSelected ().get() || checkAmount == null || checkAmount.compareTo(BigDecimal.ZERO) == 0)
                continue;
            checkCount++;
            LocalDate checkDate = paycheck.getPayDate ();
            if (payDate == null)    // first pass
            {
                writeBatchHeader (paycheck);
            }
            else if (! payDate.isEqual(checkDate))
            {
                writeOffsetEntry ();
                writeBatchControl ();
                writeBatchHeader (paycheck);
            }
            payDate = checkDate;
            
            boolean isCredit = checkAmount.compareTo(BigDecimal.ZERO) > 0;
            transactionCode (paycheck.getBankAccountType (), isCredit);
            
               // Entry detail header
                //   Transaction Code
                //   D checking; -D checking prenote; 
                //   C saving; -C saving prenote
                // RDFI Routing Number
                // RDFI Account Number
                // Amount
                // Employee Id
                // Employee Name
                // Discretionary Info
                // Addenda Record Indicator 0=no, 1=yes 
                // Trace Number
            recordCount++;
            batchEntryCount++;
            entryHash++;
            // The trace number is incremented before use, so the first entry gets the starting
            // value plus one.
            traceNo++;
            checkAmount = paycheck.getNetPay ();
            isCredit = checkAmount.compareTo (BigDecimal.ZERO) > 0;
            String transCode = transactionCode (paycheck.getBankAccountType (), isCredit);
            // A prenote carries a zero amount. Its credit or debit code still follows the sign of
            // the net pay computed above.
            if (preNoteFile) 
            {
                checkAmount = BigDecimal.ZERO;
            }
            if (isCredit)
            {
                batchCreditTotal = batchCreditTotal.add (checkAmount);
                fileCreditTotal = fileCreditTotal.add (checkAmount);
            }
            else
            {
                // A negative net pay becomes a debit, written and totalled as a positive amount.
                // For example, -25.00 adds 25.00 to the debit totals.
                checkAmount = checkAmount.negate ();
                batchDebitTotal = batchDebitTotal.add (checkAmount);
                fileDebitTotal = fileDebitTotal.add (checkAmount);
            }
            write  ("6" + transCode);
            String routingNo = paycheck.getBankRoutingNumber ();
            writePadded (routingNo, 9);
            writeAlpha (paycheck.getBankAccountNumber (), 17, true);
            // The entry hash sums the first 8 digits of each routing number. A routing number
            // shorter than 8 characters makes substring throw.
            int batchHds = Utils.stringToInt (routingNo.substring (0, 8));
            batchHashTotal += batchHds;
            fileHashTotal += batchHds;
            writeAmount (checkAmount, 10); // Amount
            writeZeroPaddedInt (paycheck.getEmployeeId (), 15); // EmployeeId
            writeAlpha (paycheck.getEmployeeName (), 22, true); // EmployeeName
            writeAlpha (" ", 2, true); // DiscretionaryData
            write ("0");               // Addenda Record Indicator 
            writePadded (company.getImmediateDestination(), 8);      // Trace Number
            writeZeroPaddedInt (traceNo, 7);
            writer.println ();
        }
        
        // Write Offset Record and Batch Control Record
        writeOffsetEntry ();
        writeBatchControl ();

        // File control Record (type=9)
          // Batch Count
          // Block Count
          // Entry Count
          // Entry Hash
          // Total Debit Entries
          // Total Credit Entries
          // Reference Code
        recordCount++;
        write ("9");
        writeZeroPaddedInt (batchCount, 6); // Batch Count
        // Records are counted in blocks of 10, rounded up. For example, 23 records give 2 full
        // blocks plus a remainder of 3, so the block count is 3 and 7 filler lines follow.
        int blockCount = recordCount / 10;
        int lastBlockCount = recordCount % 10;
        if (lastBlockCount != 0)
            blockCount++;
        logger.debug ("record cnt={} block cnt={} remainder={}", recordCount, blockCount, lastBlockCount);
        writeZeroPaddedInt (blockCount, 6); // Block Count
        // entryHash is a count of entry records, written in the 8-digit entry/addenda count field.
        writeZeroPaddedInt (entryHash, 8); // Entry hash 
        // Only the low 10 digits of the hash total are kept. For example, 12345678901 is written
        // as 2345678901.
        write (String.format ("%010d", fileHashTotal % 10000000000L)); // File Hash
        writeAmount (fileDebitTotal, 12); // File Debit total
        writeAmount (fileCreditTotal, 12); // File Credit total
        writeAlpha (" ", 39, true); // Reserved
        
        // finish last block
        if (lastBlockCount > 0)
        {
            writer.println ();
            // Each filler line is 94 nines (50 plus 44). The last one gets no line break, so the
            // file ends without a trailing newline.
            for (int i=0; i < 10-lastBlockCount; i++)
            {
                writer.print   ("99999999999999999999999999999999999999999999999999");
                writer.print   ("99999999999999999999999999999999999999999999");
                if (i < 10-lastBlockCount-1)
                    writer.println ();
            }
        }
        writer.close ();

        // update the database by inserting a row in the DirectDeposit table
        // and updating all checked rows with the direct deposit id from the database.
        if (paycheckList == null || paycheckList.size() == 0)
        {
            logger.warn ("empty trans list translist={}", paycheckList);
            return;
        }
        Integer directDepositId = GLB.getNextDirectDepositId ();
        DirectDepositDao directDeposit = new DirectDepositDao (directDepositId);
        // The begin and end dates come from the first and last items of the whole list, selected
        // or not. They depend on the list being sorted by pay date.
        directDeposit.setBeginPayDate (paycheckList.get (0).getPayDate ());
        directDeposit.setEndPayDate (paycheckList.get (paycheckList.size () -1).getPayDate ());
        directDeposit.setCheckCount (checkCount);
        directDeposit.setCreditAmount (fileCreditTotal);
        directDeposit.setDebitAmount (fileDebitTotal);
        directDeposit.setDd5CompanyId (company.getDd5CompanyId ());
        directDeposit.setDd5CompanyName (company.getDd5CompanyName ());
        directDeposit.setDd5ODFI (company.getDd5ODFI ());
        directDeposit.setDdIsPrenoteFile (preNoteFile);
        directDeposit.setDdIsBalancedFile (balancedFile);
        directDeposit.setDdOffsetAccountNumber (company.getDdOffsetAccountNumber ());
        directDeposit.setDdOffsetDescription (company.getDdOffsetDescription ());
        directDeposit.setDdOffsetId (company.getDdOffsetId ());
        directDeposit.setDdOffsetRoutingNumber (company.getDdOffsetRoutingNumber ());
        directDeposit.setFileCreationDate (creationTime.toLocalDate ());
        directDeposit.setFileModifier (fileModifier);
        directDeposit.setFilePath (fileName);
        directDeposit.setImmediateDestination (company.getImmediateDestination ());
        directDeposit.setImmediateDestinationName (company.getImmediateDestinationName ());
        directDeposit.setImmediateOrigin (company.getImmediateOrigin ());
        directDeposit.setImmediateOriginName (company.getImmediateOriginName ());
        directDeposit.setTraceNo (traceNo);
        DbService.getInstance ().insertRecord (directDeposit);

        // A prenote run leaves the paychecks unlinked, so they can still go into a live file.
        if (! preNoteFile)  // only need to update database if its a live run
        {
            for (PaycheckDirectDepositModel paycheck : paycheckList)
            {
                if (paycheck.isSelected ().get())
                {
                    DbService.getInstance ()
                            .updatePaycheckForDirectDeposit (paycheck.getCheckId (), directDepositId);
                }
            }
        }
        // The next trace number is saved after both prenote and live runs.
        GLB.SEQ.setDirectDepositTrace (traceNo+1);
        GLB.saveSequenceNumber ();
    }

    /*
     * Batch Header
     */
    private void writeBatchHeader (PaycheckDirectDepositModel paycheck)
    {
        // Batch control Header record (type=5)
         // Service/classcode
         // Company name
         // Discretionary Data
         // Company ID
         // Standard Entry Class Code
         // Company Entry Description
         // Company Descriptive date
         // Effective date
         // Reserved
         // Originator Status code
         // ODFI id
         // Batch number
        recordCount++;
        // batchNumber and batchCount always move together. The entry count and hash are reset
        // here, while the debit and credit totals are reset in writeBatchControl.
        batchNumber++;
        batchCount++;
        batchEntryCount = 0;
        batchHashTotal  = 0;
        write ("5");            // control Record type
        write (serviceCode);            // Service Class code
        writeAlpha (company.getDd5CompanyName (), 16, true); // Company Name
        writeAlpha (" ", 20, true);     // Discretionary Info 
        writeAlpha (company.getDd5CompanyId (), 10, true); // Company id
        write ("PPD"); // standard entry class code
        writeAlpha ("PAYROLL", 10, true); // Company Entry Description
        LocalDate payDate = paycheck.getPayDate ();
        String payDateStr = payDate.format (dateFormatter);
        write (payDateStr); // Descriptive date
        write (payDateStr); // Effective date
        writeAlpha (" ", 3, true); // Reserved
        write ("1");            // Originator Status Code always 1
        // The ODFI id is the first 8 characters of the padded immediate destination, as in the
        // entry trace numbers.
        writePadded (company.getImmediateDestination(), 8);  // ODFI id
        writeZeroPaddedInt (batchNumber, 7); // batch number 
        writer.println ();
    }

    /*
     * Offset Entry Detail
     */
    private void writeOffsetEntry ()
    {
        // In a balanced file, an offset entry to the company account makes the batch debits equal
        // its credits. Nothing is written when both totals are zero.
        if (balancedFile && (batchCreditTotal.compareTo (Consts.ZeroDollar) != 0 ||
                            batchDebitTotal.compareTo (Consts.ZeroDollar) != 0))
        {
           // Entry detail, offset account information
            //   Transaction Code
            //   D checking; -D checking prenote; C saving; -C saving prenote
            // RDFI Routing Number
            // RDFI Account Number
            // Amount
            // Employee Id
            // Employee Name
            // Discretionary Data
            // Addenda Record Indicator 0=no, 1=yes 
            // Trace Number
            recordCount++;
            batchEntryCount++;
            entryHash++;
            traceNo++;
            String transactionCode = "27"; // debit
            // For example, credits of 1500.00 and debits of 0 give a 1500.00 debit (code 27) to
            // the offset account, leaving both batch totals at 1500.00.
            BigDecimal checkAmount = batchCreditTotal.subtract (batchDebitTotal);
            if (checkAmount.compareTo(BigDecimal.ZERO) < 0)
            {
                checkAmount = checkAmount.negate();
                // When debits exceed credits, the offset becomes a credit for the difference.
                transactionCode = "22"; // credit
                batchCreditTotal = batchCreditTotal.add (checkAmount); 
                fileCreditTotal = fileCreditTotal.add (checkAmount); 
            }
            else
            {
                batchDebitTotal = batchDebitTotal.add (checkAmount); 
                fileDebitTotal = fileDebitTotal.add (checkAmount); 
            }
            write ("6" + transactionCode); // Transaction Code
            String routingNo = company.getDdOffsetRoutingNumber ();
            writePadded (routingNo, 9);
            writeAlpha (company.getDdOffsetAccountNumber (), 17, true);
            // The offset routing number also needs at least 8 characters for the hash.
            int batchHds = Utils.stringToInt (routingNo.substring (0, 8));
            batchHashTotal += batchHds;
            fileHashTotal += batchHds;
            writeAmount (checkAmount, 10); // Amount
            writeAlpha (" ", 15, true); // EmployeeId
            writeAlpha (company.getDdOffsetDescription (), 22, true); // EmployeeName
            writeAlpha (" ", 2, true); // DiscretionaryData
            write ("0");               // Addenda Record Indicator 
            writePadded (company.getImmediateDestination(), 8);      // Trace Number
            writeZeroPaddedInt (traceNo, 7);
            writer.println ();
        }
        else
        {
            logger.debug ("offset record skipped credit={} debit={}", batchCreditTotal, batchDebitTotal);
        }
    }


    /*
     * Batch control
     */
    private void writeBatchControl ()
    {
        // Batch control detail record (type=8)
         // Service/classcode
         // Entry/addenda count
         // Entry hash  
         // Total Debit Entry dollar amount in this batch
         // Total Credit Entry dollar amount in this batch
         // Company ID
         // Message Authentication Code
         // Reserved
         // ODFI identification
         // batch number
        recordCount++;
        // This must be written after writeOffsetEntry so that the offset entry is included in the
        // count, hash and totals.
        write ("8");
        write (serviceCode);
        writeZeroPaddedInt (batchEntryCount, 6);
        write (String.format ("%010d", batchHashTotal % 10000000000L));
        writeAmount (batchDebitTotal, 12);
        writeAmount (batchCreditTotal, 12);
        writeAlpha (company.getDd5CompanyId (), 10, true);
        writeAlpha (" ", 19, true); // MAC
        writeAlpha (" ",  6, true); // Reserved
        writePadded (company.getImmediateDestination(), 8);
        writeZeroPaddedInt (batchNumber, 7);
        writer.println ();
        // The totals are cleared only after the control record has used them.
        batchCreditTotal = BigDecimal.ZERO;
        batchDebitTotal = BigDecimal.ZERO;
    }

    /**
     * Codes 22/27 are checking credit/debit and 32/37 are savings credit/debit. Prenotes use the
     * next code up (23, 28, 33, 38). Any type other than "Checking", including null, is treated as
     * savings.
     */
    private String transactionCode (String accountType, boolean isCredit)
    {
        /* Returns the ach transaction code based on the input parameters */
        String transactionCode;
        if ("Checking".equalsIgnoreCase (accountType))
        {
            if (isCredit)
            {
                transactionCode = preNoteFile ? "23" : "22"; // Checking credit
            }
            else
            {
                transactionCode = preNoteFile ? "28" : "27"; // Checking debit
            }
        }
        else
        {
            if (isCredit)
            {
                transactionCode = preNoteFile ? "33" : "32"; // Savings credit
            }
            else
            {
                transactionCode = preNoteFile ? "38" : "37"; // Savings debit
            }
        }
        return transactionCode;
    }
    
    private void write (String val)
    {
        writer.print (val);
    }
    
    /**
     * The value is upper-cased, left-justified and cut to colcount characters; null becomes
     * blanks. For example, "Acme" in 6 columns gives "ACME  ".
     */
    private void writeAlpha (String val, int colcount, boolean pad)
    {
        if (val == null)
            val = "";
        String text = val.toUpperCase();
        String formatstr = "%-"+colcount+"."+colcount+"s";
        writer.print (String.format (formatstr, text));
    }
    
    /**
     * The value is right-justified with spaces and cut to its first colcount characters. For
     * example, a 9-character value in 10 columns gets one leading space.
     */
    private void writePadded (String text, int colcount)
    {
        if (text == null)
            text = "";
        String formatstr = "%"+colcount+"."+colcount+"s";
        writer.print (String.format (formatstr, text));
    }
    
    private void writeZeroPaddedInt (int value, int colcount)
    {
        String text = String.format ("%0"+colcount+"d", value);
        // When the number needs more than colcount digits, only its leftmost colcount digits are
        // kept.
        if (text.length() > colcount)
            text = text.substring (0, colcount);
        writer.print (text);
    }
    
    private void writeAmount (BigDecimal number, int colcount)
    {
        int cents = 0;
        if (number != null)
            cents = (number.setScale (2, RoundingMode.HALF_UP)).multiply (BigDecimal.valueOf (100)).intValueExact();
        String text = String.format ("%0"+colcount+"d", cents);
        writer.print (text);
    }
}
