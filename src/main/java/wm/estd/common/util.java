/*
 * Supplies the static pipeline services of the WmEstdCommonLib package, plus a few Java helpers
 * they share. init loads a resource bundle into the shared field res, starts the TRP and Resources
 * helpers, computes the local hour offset from GMT and then invokes wm.estd.common.cm:init;
 * shutdown invokes the matching cm service. Most services read named keys from the caller's IData
 * pipeline, call other server services through Service.doInvoke, and write results back into that
 * same pipeline. Failures are usually wrapped by IPException.fromResource with res and the
 * resource key ESIPRT.000000.000001. For that reason init must have run before the other services,
 * or their error paths format with a null bundle.
 */
package wm.estd.common;

import com.wm.app.b2b.server.ErrorManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.mime.Sign;
import com.wm.app.tn.tspace.Reservation;
import com.wm.app.tn.tspace.ReservationAgent;
import com.wm.app.tn.util.TNSecurity;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.resources.Resources;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.tspaceutil.TSpaceUtil;
import com.wm.estd.common.util.BundleUtil;
import com.wm.estd.common.util.DocumentToRecordService;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.net.HttpHeader;
import com.wm.util.Values;
import com.wm.util.tx.TXJobId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.mail.internet.InternetAddress;

/**
 * Holder for static services only; every service takes the caller's pipeline and changes it in
 * place rather than returning a result.
 */
public final class util
{
    static final util _instance = new util();

    static util _newInstance() 
    {
        return new util();
    }

    static util _cast(Object o) 
    {
        return (util)o;
    }

    /**
     * Name under which init registers res with Resources, so other code can look the bundle up by
     * package name.
     */
    static String pkgName = "WmEstdCommonLib";

    /**
     * Shared bundle used by every error and message format in this class; null until init
     * succeeds, and it stays null if loading fails.
     */
    public static ResourceBundle res = null;

   /**
    * Called on package startup.
    *
    */
   public final static void init(IData pipeline)
     throws ServiceException
   {
      // The bundle is loaded in its own try block so that a missing bundle is only logged and the
      // remaining startup steps still run.
      try	
      {
         // Get a ResourceBundle for this package.
         Locale defaultLocale = Locale.getDefault();
         // A null default locale is only logged; getBundle is still called with it below.
         if (defaultLocale == null)
         {
            // Log the problem.
            IpLog.log("Could not obtain default Locale", 
                      1);
         }

         res = ResourceBundle.getBundle("com.wm.estd.common.resources.IPRes", defaultLocale);
         // The archive helper class gets the same bundle, so both share one set of messages
         // without loading it twice.
         com.wm.estd.common.archive.util.res = res;

      } 
      catch (Throwable e) 
      {
         IpLog.log(1, e, 
                   "Could not load resource bundle com.wm.estd.common.resources.IPRes");
      }

      // Order matters: TRP and Resources are initialized before the bundle is registered, and
      // initGMTOffset must run before any call to getDateTimeISO8601 or getDateTime, which depend
      // on GMTOffset.
      try
      {
         // Call wm.estd.common.cm:init
         TRP.init();
         Resources.init();
         initGMTOffset();
         Resources.registerResourceBundle(pkgName, res);

         // The cm init service gets the startup pipeline as is; any failure in this block aborts
         // startup with a ServiceException.
         Service.doInvoke("wm.estd.common.cm", "init", pipeline);
      } 
      catch (Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:init"}, 
                                    t);
      } 
  } 

   /**
    * Called on package shutdown.
    *
    */
   public final static void shutdown(IData pipeline) throws ServiceException
   {
      // Shutdown delegates entirely to the cm service; its failure is wrapped the same way as in
      // init.
      try	
      {
         // Call wm.estd.common.cm:shutdown
         Service.doInvoke("wm.estd.common.cm", "shutdown", pipeline);
      } 
      catch (Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:shutdown"}, 
                                    t);
      } 
   }     

   /**
    * Reads from the "stream" found in the pipeline.  It then creates a TSpace
    * reservation and puts the contents of the stream in it.  On success, the
    * "resvId" is added to the pipeline.
    *
    */
   public final static void registerStreamToTSpace(IData pipeline) 
     throws ServiceException
   {
      // A missing or non-stream value makes the service return at once without setting resvId, so
      // callers must check for resvId.
      Object o = ValuesEmulator.get(pipeline, "stream");

      if (!(o instanceof InputStream))
      {
         return;
      }

      InputStream iStream = null; 
      OutputStream oStream = null;
      
      try
      {
         // The stream is copied in 8192-byte chunks through one reused buffer.
         int CHUNK_SIZE = 8192;
         byte[] b = new byte[CHUNK_SIZE];
         int n;

         iStream = (InputStream) o;

         // The reservation starts at size 0 and grows as the loop writes data into it.
         Reservation resv = TSpaceUtil.createReservation(0);
         oStream = resv.getOutputStream();

         // The initial reservation size is kept as the growth step; if it is 0, each resize grows
         // by exactly the chunk length instead.
         long resize = resv.getReservationSize();
         n = iStream.read(b);
         while (n > 0)
         {
            long uSize = resv.getUsed();
            long rSize = resv.getReservationSize();

            // Grows the reservation before writing when the free space is less than the chunk:
            // with size 8192, 4096 used and n = 8192, it grows by max(step, 8192) to 16384 or
            // more.
            if ((rSize - uSize) < n)
            {
               ReservationAgent ag = ReservationAgent.current();
               ag.resizeReservation(resv, resv.getReservationSize() + Math.max(resize, n));
            }

            oStream.write(b, 0, n);
            n = iStream.read(b);
            oStream.flush();
         }
         // The output stream is closed before resvId is published so the stored content is
         // complete; the finally block closes it again and ignores any error.
         oStream.close();

         // The soft reference, not the Reservation object, goes into the pipeline as resvId.
         ValuesEmulator.put(pipeline, "resvId", resv.getSoftReference());
      }
      catch (Exception e)
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:registerStreamToTSpace"}, 
                                    e);
      }
      finally
      {
         // Both streams are closed whatever the outcome, and close errors are dropped so they
         // cannot hide the original exception.
         try
         {
            if (iStream != null)
               iStream.close();
         }
         catch (Exception io)
         {
         }

         try
         {
            if (oStream != null)
               oStream.close();
         }
         catch (Exception io)
         {
         }
      }
   }

   /**
    * Fetches the last bizdoc for each event name in parameters/lastEvents. The names are looked up
    * in the documents record to get internal IDs, each one is viewed through wm.tn.doc:view, and
    * the results go into "events" as records holding bizdoc and eventName, with the name count in
    * "recordCount".
    */
   public final static void getLastDocuments(IData pipeline)
     throws ServiceException
   {
      // input cursor
      IDataCursor cur = pipeline.getCursor();

      // parameters cursor
      IDataCursor pCur = null;

      // documents cursor
      IDataCursor dCur = null;

      // temp cursor
      IDataCursor tempCur = null;

      // param cursor
      IDataCursor paramCur = null;

      IData parameters = null;
      IData documents = null;

      String getContent = "false";

      String[] docNames = null;

      try
      {
         if (cur.first("parameters"))
            parameters = (IData) cur.getValue();

         if (cur.first("documents"))
            documents = (IData) cur.getValue();

         if (cur.first("getContent"))
            getContent = (String) cur.getValue();

         // Both records are required; a missing one fails before any view call is made.
         if (parameters == null || documents == null)
            throw IPException.fromResource(res, "ESIPRT.000000.000002", 
                                       new String[] { "parameters", "documents" }, 
                                       null);

         pCur = parameters.getCursor();

         if (pCur.first("lastEvents"))
            docNames = (String[]) pCur.getValue();

         // lastEvents must be present, but may be empty.
         if (docNames == null)
            throw IPException.fromResource(res, "ESIPRT.000000.000003", 
                                       new String[] { "lastEvents" }, 
                                       null);

         // One parameter record is reused for every view call, so each call's inputs and outputs
         // are removed again after it runs.
         IData param = IDataFactory.create();
         paramCur = param.getCursor();

         dCur = documents.getCursor();

         // With an empty lastEvents no "events" key is written, but recordCount is still set to
         // "0".
         if (docNames.length > 0)
         {
            IData[] docs = new IData[docNames.length]; 

            for (int i=0; i<docs.length; i++)
            {
               IData data = IDataFactory.create();
               tempCur = data.getCursor();
               // Every event name must have an entry in documents; the first one missing aborts
               // the whole service.
               if (!dCur.first(docNames[i]))
                  throw IPException.fromResource(res, "ESIPRT.000000.000013", 
                                             new String[] { docNames[i] }, 
                                             null);

               String docID = (String) dCur.getValue();

               // invoke tn.doc:view to retrieve doc
               paramCur.last();
               // The view is always asked for content; the getContent input read above is not
               // passed on.
               paramCur.insertAfter("internalId", docID);
               paramCur.insertAfter("getContent", "true");
               Service.doInvoke("wm.tn.doc", "view", param);

               if (paramCur.first("internalId"))
                  paramCur.delete();

               if (paramCur.first("getContent"))
                  paramCur.delete();

               // If the view returns no bizdoc, docs[i] stays null, so "events" can hold null
               // entries in the same positions as the event names.
               if (paramCur.first("bizdoc"))
               {
                  // add bizdoc and eventName to document
                  tempCur.last();
                  tempCur.insertAfter("bizdoc", paramCur.getValue());
                  tempCur.insertAfter("eventName", docNames[i]);
                  docs[i] = data;

                  // remove bizdoc from the view parameters
                  paramCur.delete();
               }
               tempCur.destroy();
            }

            // Replaces an existing "events" value, or inserts a new key after the cursor's current
            // position.
            if (cur.first("events"))
               cur.setValue(docs);
            else
               cur.insertAfter("events", docs);
         }

         // recordCount is the number of requested names, not the number of bizdocs actually found.
         if (cur.first("recordCount"))
            cur.setValue(String.valueOf(docNames.length));
         else
            cur.insertAfter("recordCount", String.valueOf(docNames.length));
      }
      catch (Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:getLastDocuments"}, 
                                    t);
      }
      finally
      {
         if (cur != null)
            cur.destroy();

         if (pCur != null)
            pCur.destroy();

         if (dCur != null)
            dCur.destroy();

         if (tempCur != null)
            tempCur.destroy();

         if (paramCur != null)
            paramCur.destroy();
      }
   }

   /**
    * Service to create the content id.
    *
    * @param in The IData pipeline containing the following:
    * <ul>none</ul>
    * @error ServiceException The service encountered an error creating the contents.
    */
   public final static void createContentID(IData in)
    throws ServiceException
   {
      // The ID comes from getContentID and overwrites any existing contentID value.
      ValuesEmulator.put(in, "contentID", getContentID());
   }

   /**
    * Creates a unique ID and places it in the pipeline.
    *
    * @param in The IData pipeline containing the following:
    * <ul>none</ul>
    */
   public final static void createFinID(IData in)
   {
       // Reverses the string form of the next Counter value and keeps its first 16 characters,
       // which are the counter's last 16 characters in reverse order; a value shorter than 16
       // characters makes substring throw.
       StringBuffer sb = new StringBuffer(Counter.next());
       sb.reverse();
       ValuesEmulator.put(in, "finID", sb.toString().substring(0, 16));
       sb = null;
   }

   /**
    * Transforms a Name[space] document into a NSRecord (IData).
    *
    * @param in The IData pipeline containing the following:
    * <ul>
    *  <li> node  (Document) The document to be hydrated from an XML document to an NSRecord.
    *  <li> recordName  (String) The name of the NSName[space] record used to hydrate the IData object.
    *  <li> nsDecls  Optional namespace declarations.
    * </ul>
    * <ul> 
    *  <li> boundNode  The IData object to which the document was mapped.
    * </ul>
    * @error ServiceException An error occured during the hydration.
    */
   public final static void documentToRecord(IData in)
    throws ServiceException
   {
      // Binds an XML Document to a namespace record. If the document's root name differs from the
      // record's first field, a temporary parent record is built so the document's root becomes
      // that record's single field.
      IDataCursor cur = in.getCursor();
      String currentRecordName;

      try
      {
         // Get the top of the document.
         if (!cur.first("node"))
            throw IPException.fromResource(res, "ESIPRT.000000.000011", 
                                       new String[] { 
                                                      "node"
                                                    },
                                       null);

         // The node value is kept now and cast to Document after the record checks; another type
         // fails with a ClassCastException that is wrapped below.
         Object val = cur.getValue();

         if (!cur.first("recordName"))
            throw IPException.fromResource(res, "ESIPRT.000000.000011", 
                                       new String[] { 
                                                      "recordName"
                                                    },
                                       null);

         currentRecordName = (String) cur.getValue();

         Object nsDecls = null;
         // nsDecls is optional and is passed unchanged to the binder.
         if (cur.first("nsDecls"))
            nsDecls = cur.getValue();

         Namespace currentNS = Namespace.current();
         NSName currentRecordNSName = NSName.create(currentRecordName);
         // The named record must exist in the current namespace before any binding is tried.
         if (!currentNS.nodeExists(currentRecordNSName))
            throw IPException.fromResource(res, "ESIPRT.000000.000014", 
                                       new String[] { 
                                                      currentRecordName
                                                    },
                                       null);
         Document doc       = (Document) val;
         Node     root      = doc.getFirstElement();
         // Namespace prefixes are stripped, so a root of "ns:Order" is compared as "Order".
         String   rootNodeName = root.getLocalName().toString(); 
         int colonIndex = rootNodeName.indexOf(":");
         // The length test only guards substring; a trailing colon leaves an empty name.
         if (colonIndex > -1 && rootNodeName.length() > colonIndex)
             rootNodeName = rootNodeName.substring(colonIndex+1);

         NSRecord currentNSRecord = (NSRecord) currentNS.getNode(currentRecordName);

         // For document to record conversions, the rootNodeName must
         // match the first member variable in the namespace record.
         NSField currentRootField = currentNSRecord.getField(0);
         String currentRootName = currentRootField.getName();
         int nscolonIndex = currentRootName.indexOf(":");
         if (nscolonIndex > -1 && currentRootName.length() > nscolonIndex)
             currentRootName = currentRootName.substring(nscolonIndex+1);

         NSRecord boundrecord = null;

         // For example, root "Order" against a first field "PurchaseOrder" takes this branch,
         // while "ns:Order" against "Order" binds directly.
         if (!rootNodeName.equals(currentRootName))
         {
             // Lets build a temporary namespace with the root
             // document name and build a flat internal record.
             // Then we can use this DTR to process the innards.

             // Basically we create a temporary parent
             // record for the root name of the document.
             Namespace tempNS = new Namespace();
             // The temporary parent lives in a throwaway Namespace, so nothing is registered in
             // the real namespace.
             boundrecord = new NSRecord(tempNS, 
                                        currentRecordName,
                                        0);

             // Create a named record to match the current name of the document
             // inside of this artificial parent.
             NSRecord rootRecord = (NSRecord) boundrecord.addField(rootNodeName,
                                                                   NSField.FIELD_RECORD,
                                                                   0);
             // Copy all of the fields from the old internal record
             // into the new parent
             for (int i=0; i<currentNSRecord.getFieldCount(); i++)
             {
                 rootRecord.addField(currentNSRecord.getField(i));
             }
         }
         else
             boundrecord = currentNSRecord;

         DocumentToRecordService dtrs = 
             new DocumentToRecordService(null, 
                                         boundrecord,
                                         nsDecls);

         // The binder receives the original node, not the first element taken above.
         Object ret = dtrs.bind((Node) val);

         // Only an IData result is stored in boundNode; any other result leaves the pipeline
         // without that key.
         if (ret != null && ret instanceof IData)
         {
            if (cur.first("boundNode"))
                cur.setValue(ret);
            else
                cur.insertAfter("boundNode", ret);
         }

         cur.destroy();
      }
      catch (Throwable t) 
      {
         t.printStackTrace();
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:documentToRecord"}, 
                                    t);
      }
      finally
      {
         cur.destroy();
      }
   }

   /**
    * Writes bytes from the pipeline to a file on the local disk.
    *
    * @param in The IData pipeline containing the following:
    * <ul>
    *    <li>FileName:  (String) Path of the local disk location for the file.  I.e. /usr/temp/myFieName.txt
    *    <li>usrdata  (String) Optional.  Text written as UTF-8; takes precedence over bytesIn.
    *    <li>bytesIn  (byte[]) Optional.  Bytes to write.
    * </ul>
    * On an IOException the message is placed in "errorStatus".
    * @error ServiceException If the input pipeline is null.
    */
   public final static void writeToFile(IData in)
    throws ServiceException
   {
      if (in == null)
          throw new ServiceException("Null input");

      String fileName = (String) ValuesEmulator.get(in, "FileName");
      String userData = (String) ValuesEmulator.get(in, "usrdata");
      byte []bytes = (byte []) ValuesEmulator.get(in, "bytesIn");

      // A missing file name, or no data at all, returns without writing and without setting
      // errorStatus.
      if ((fileName == null) || (userData == null && bytes == null))
        return;

      try
      {
         // Text input wins over bytesIn and is encoded as UTF-8.
         if (userData != null)
         {
            bytes = userData.getBytes("UTF8");
         }

         // Both slash styles are mapped to the platform separator, so "dir\\sub/file.txt" becomes
         // "dir/sub/file.txt" on a '/' system.
         String realName = fileName.replace('\\', File.separatorChar);
         realName = realName.replace('/', File.separatorChar);
         // FileOutputStream creates the file or truncates an existing one; missing parent folders
         // give an IOException.
         FileOutputStream f = new FileOutputStream(realName);
         try
         {
            // Bytes are written one at a time through an unbuffered stream.
            for (int i=0; i<bytes.length; i++)
                f.write(bytes[i]);
         }
         finally
         {
            f.close();
         }
      }
      catch (IOException ioe)
      {
         // IO failures, including an unsupported encoding, are reported in errorStatus instead of
         // being thrown, so callers must check that key.
         ValuesEmulator.put(in, "errorStatus", ioe.getLocalizedMessage());
      }
   }

   /**
    * Creates a process ID.
    *
    * @param in The IData pipeline containing the following output values.
    * <ul>
    * <li>none
    * <ul>
    * @return The IData pipeline with the following properties:
    * <li> processID  (String) The process ID is assigned to the ID variable in the IData pipeline.
    * </ul>
    */
   public final static void createPID(IData in)
   {
        // The job ID generator supplies the process ID value; the caller's pipeline gets it as
        // processID.
        String processID = com.wm.util.tx.TXJobId.get();
        ValuesEmulator.put(in, "processID", processID);
   }

   /**
    * Finds the first element-like key of the "input" record and reports its local name, its prefix
    * if it has one, and its value as rootTag, rootNSPrefix and content.
    */
   public final static void getRootTag(IData pipeline)
   {
        IDataCursor idc = pipeline.getCursor();
        IDataCursor inner = null;

        try
        {
             IData input = IDataUtil.getIData( idc, "input");
             if( input != null )
             {
                  inner = input.getCursor();
                  // Keys are scanned in record order, and only the first non-attribute key is
                  // used.
                  while( inner.next() )
                  {
                       String tag = inner.getKey();
                       // skip attributes
                       if( tag.startsWith("@") )
                           continue;

                       // For example, "ns:Order" gives rootTag "Order" and rootNSPrefix "ns";
                       // "Order" sets only rootTag, so any rootNSPrefix already in the pipeline is
                       // left as it was.
                       int index = tag.indexOf(":");
                       if( index < 0 )
                       {
                            IDataUtil.put(idc, "rootTag", tag);
                       }
                       else
                       {
                            IDataUtil.put(idc, "rootTag", tag.substring(index+1));
                            IDataUtil.put(idc, "rootNSPrefix", tag.substring(0, index));
                       }

                       IDataUtil.put(idc, "content", inner.getValue());
                       break;
                  }
             }
        }
        finally
        {
              // Both cursors are destroyed even when input is missing; inner is null in that case.
              if( idc != null )
                  idc.destroy();

              if( inner != null )
                  inner.destroy();
        }
   }


   /**
    * Writes log text to server log based upon several inputs.
    *
    * @param pipe The IData pipeline containing the following:
    *   <ul>
    *       <li> message          (String) Optional The full message to record
    *       <li> briefMessage     (String) Optional The brief message to record
    *       <li> relatedConversationId (String) Optional The conversation the message belongs to
    *       <li> TNLevel          (String) Optional The entry type for the activity log; null or OFF become MESSAGE.
    *   </ul>
    */
   public final static void writeLog(IData pipe)
    throws ServiceException
   {
      try
      {
         String relatedConversationId = null;
         String message = null;  
         String briefMessage = null;
         // Level 5 is used for every server-log line written by this service.
         int debugLevel = 5;

         message = ValuesEmulator.getString( pipe, "message");
         briefMessage = ValuesEmulator.getString( pipe, "briefMessage");
         // With neither message given the service does nothing, and no activity-log entry is
         // written.
         if( message == null && briefMessage == null) 
             return;

         // An explicit conversation ID wins; otherwise parameters/id is used if present.
         relatedConversationId = ValuesEmulator.getString( pipe, "relatedConversationId");
         if( relatedConversationId == null)
         {
             IData parameters = (IData) ValuesEmulator.get(pipe, "parameters");
             if( parameters!= null)
                 relatedConversationId = ValuesEmulator.getString( parameters, "id");
         }

         // First, regardless of server settings, write the message to debug.
         if( message == null )
             message = briefMessage;


         // An empty conversation ID is logged the same way as a missing one.
         if( relatedConversationId == null || relatedConversationId.length() == 0 )
             IpLog.log( message, debugLevel);
         else
             IpLog.log( relatedConversationId, message, debugLevel);

         // Then write an entry to the activity log, using the
         // TNLevel the caller may have set.
         String TNLevel = ValuesEmulator.getString( pipe, "TNLevel");

         // A missing TNLevel or "OFF" becomes "MESSAGE"; any other value is passed through
         // unchecked.
         if( TNLevel == null || TNLevel.equals("OFF") == true )
             TNLevel = "MESSAGE";

         // The activity logger reads its inputs from the caller's pipeline, so these keys are
         // added just before the call and removed right after it.
         ValuesEmulator.put( pipe, "FullMessage", message);
         ValuesEmulator.put( pipe, "BriefMessage", briefMessage);
         ValuesEmulator.put( pipe, "EntryType", TNLevel);

         try
         {
            // A failure writing the activity log is dropped; the server-log line has already been
            // written.
            Service.doInvoke( "pub.prt.log", "logActivityMessages", pipe);
         }
         catch( java.lang.Throwable tt) 
         {
         }

         ValuesEmulator.remove( pipe, "FullMessage");
         ValuesEmulator.remove( pipe, "BriefMessage");
         ValuesEmulator.remove( pipe, "EntryType");
      }
      catch (java.lang.Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:writeLog"}, 
                                    t);
      }

      return;
   }

   /**
    * Gets the current date and time in the UTC time zone.
    *
    * @param in An IData pipeline containing the following input values:
    *<ul>
    * <li> pattern: (optional) The date format is typical Java format using pattern-letters and optional text (e.g., MM-dd-yyyy).
    * Defaults to yyyyMMdd'T'HHmmss'.'SSS'Z'.
    * </ul>
    * @return The IData pipeline with the following properties:
    *<ul>
    * <li> value: The Date value in the requested format.
    * </ul>
    */
   public final static void dateTimeUTC(IData in)
    throws ServiceException
   {
      String pattern = ValuesEmulator.getString( in, "pattern");
      // A separate pipeline keeps pattern and timezone out of the caller's pipeline; only "value"
      // is copied back.
      IData pipe = IDataFactory.create();

      // A null or blank pattern falls back to a compact form such as 20240131T235959.123Z.
      if (pattern == null || pattern.trim().length() == 0)
         ValuesEmulator.put(pipe, "pattern", "yyyyMMdd'T'HHmmss'.'SSS'Z'");
      else
         ValuesEmulator.put(pipe, "pattern", pattern);

      ValuesEmulator.put(pipe, "timezone", "UTC");

      try	
      {
         Service.doInvoke("pub.date", "currentDate", pipe);
         ValuesEmulator.put( in, "value", ValuesEmulator.getString( pipe, "value"));
      } 
      catch (Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:dateTimeUTC"}, 
                                    t);
      } 
    }

   /**
    * Services requires the input "ifc" and optionally "svc". "ifc" is the Name[space] identifier of a
    * folder containing the service defined by svc, or the full service name when svc is absent.
    * Errors are trapped with the ErrorManager.
    *
    * @param in An IData pipeline containing the following input values.
    *<ul>
    * <li> ifc (String) Name[space] identifier of the folder containing the service name defined by svc.
    * <li> svc (String) Name[space] of an IS service.
    * </ul>
    * @return The IData pipeline with the following properties:
    *<ul>
    * <li> $trappedError  Set if the invoked service failed.
    * </ul>
    */
   public static void invokeTrap(IData in)
    throws ServiceException
   {
        // Runs a service and, instead of throwing, stores any failure in $trappedError; only a
        // missing ifc throws.
        String ifc = ValuesEmulator.getString( in, "ifc");
        String svc = ValuesEmulator.getString( in, "svc");

        if (ifc == null)
            throw IPException.fromResource(res, "ESIPRT.000000.000011", 
                                       new String[] { 
                                                      "ifc"
                                                    },
                                       null);
        try
        {
            // Without svc, ifc must be a full service name such as "folder.sub:service"; with svc
            // it is the folder only.
            if (svc == null)
                Service.doInvoke( NSName.create(ifc), in);
            else
                Service.doInvoke( ifc, svc, in);
        }

        catch (Throwable e) 
        {
                // Failures that are not IPException are wrapped so ErrorManager always receives an
                // IPException.
                Throwable e1 = e;
                if (!(e1 instanceof IPException)) 
                    e1 = new IPException(e1.getLocalizedMessage(),e1);

                // The error is recorded and the service returns normally, so callers must test
                // $trappedError to detect failure.
                ValuesEmulator.put( in, "$trappedError", 
                                    ErrorManager.handleError(e1));
        }

        return;
   }

   /**
    * Generates a message digest from the pipeline.
    *
    * @param in An IData pipeline passed to Sign.createMessageDigest.
    */
   public final static void generateMessageDigest(IData in) 
     throws ServiceException 
   {
      try 
      { 
         // All inputs and outputs are handled inside Sign.createMessageDigest on the same
         // pipeline; only its exceptions are changed here.
         Sign.createMessageDigest(in); 
      } 
      catch (Exception e) 
      { 
         throw IPException.fromResource(res, "ESIPRT.000030.000001", null, e); 
      } 
   }

   /**
    * Checks that every attachment's contentID is unique and is referenced by a "cid:" href in
    * hrefList. The outcome goes into "valid", "true" or "false", and on failure "reason" holds a
    * formatted message.
    */
   public static void verifyAttachments(IData in)
    throws ServiceException
   {
      IData []list = (IData []) ValuesEmulator.get( in, "hrefList");

      IData []attachments = (IData []) ValuesEmulator.get(in, "Attachments");
      // A missing attachment list is treated as empty, so a present hrefList with no attachments
      // is valid.
      if (attachments == null)
          attachments = new IData[0];

      // A missing hrefList is always invalid, even when there are no attachments.
      if (list == null)
      {
          ValuesEmulator.put( in, "valid", "false");
          ValuesEmulator.put( in, "reason", 
                              BundleUtil.formatNoKey( res, "ESIPRT.000020.000006", null));
          return;
      }

      // There can be no more attachments than hrefs: 2 hrefs with 3 attachments fails here with
      // both counts in the reason.
      if (list.length < attachments.length)
      {
          ValuesEmulator.put( in, "valid", "false");

          ValuesEmulator.put( in, "reason", 
                              BundleUtil.formatNoKey( res, "ESIPRT.000020.000007",
                                                      new String[] { list.length+"", 
                                                                     attachments.length+""
                                                                   }));
          return;
      } 
      else
      {
          // Check for duplicate contentIDs
          Hashtable ht = new Hashtable();
          for (int i=0; i<attachments.length; i++)
          {
              String id = ValuesEmulator.getString( attachments[i], "contentID");

              Object obj = ht.get(id);
              if (obj != null)
              {
                  ValuesEmulator.put( in, "valid", "false");

                  String msg = BundleUtil.formatNoKey( res, "ESIPRT.000020.000026",
                                                       new String[] { 
                                                                      "wm.ip.util:verifyAttachments",
                                                                      id 
                                                                     });

                  ValuesEmulator.put( in, "reason", msg);

                  return;
              }
              ht.put(id, " ");
          }

          ht = null;

          boolean[] exists = new boolean[attachments.length]; 
          for (int i=0; i<exists.length; i++)
              exists[i] = false;

          // Marks each attachment whose contentID matches a "cid:" href; non-cid hrefs are
          // ignored.
          for (int j=0; j<list.length; j++)
          {
              String href = ValuesEmulator.getString( list[j], "href");
              if (href.startsWith("cid:"))
              {
                  // Takes everything after the first colon: "cid:part1@host" gives "part1@host".
                  String referencedID = href.substring(href.indexOf(":")+1, href.length());
                  for (int k=0; k < attachments.length; k++)
                  {
                      String contentID = ValuesEmulator.getString( attachments[k], "contentID");
                      if (referencedID.equals(contentID))
                      {
                          exists[k] = true;
                          // Only the first matching attachment is marked, which is enough because
                          // contentIDs are unique at this point.
                          break;
                      }
                  }
              }
          }

          for (int m=0; m<exists.length; m++)
          {
              if (!exists[m])
              {
                  ValuesEmulator.put( in, "valid", "false");
                  String contentID = ValuesEmulator.getString( attachments[m], "contentID");

                  ValuesEmulator.put( in, "reason", 
                                      BundleUtil.formatNoKey( res, "ESIPRT.000020.000008",
                                                              new String[] { contentID }));

                  return;
              }
          }
          // Reached only when every attachment is referenced; extra hrefs pointing nowhere do not
          // make the result invalid.
          ValuesEmulator.put( in, "valid", "true");
      }
   }

   public static void getBytesFromStream(IData pipe)
     throws ServiceException
   {
      try
      {
          InputStream is = (InputStream) ValuesEmulator.get(pipe, "envStream");
          if (is == null)
             throw IPException.fromResource(res, "ESIPRT.000000.000011", 
                                        new String[] { 
                                                       "envStream"
                                                     },
                                        null);
          // The size comes from available(), which counts only the bytes readable without
          // blocking; zero is treated as an error.
          int count = is.available();
          if (count <= 0)
             throw IPException.fromResource(res, "ESIPRT.000020.000009", null, null);

          // The stream is marked before reading and reset afterwards so the caller can read
          // envStream again from the same place; a stream without mark support fails at reset.
          is.mark(count);
          byte []msgBytes = new byte[count];
          // A single read call is made for the whole count; zero or fewer bytes read is an error.
          int rc = is.read(msgBytes, 0, count);
          if (rc <= 0)
             throw IPException.fromResource(res, "ESIPRT.000020.000010", null, null);

          // Reset the stream
          is.reset();
          ValuesEmulator.put(pipe, "msgBytes", msgBytes);
      }
      catch (Throwable t)
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:getBytesFromStream"}, 
                                    t);
      }

   }

   public static void exceptionToString(IData pipeline)
    throws ServiceException
   {
      Exception e = null;
      IDataCursor cur = pipeline.getCursor();

      try
      {
         // The value must be an Exception; other Throwable types fail the cast.
         if (cur.first("Exception"))
             e = (Exception) cur.getValue();

         if (e != null)
         {
             // The text is the full stack trace from convertException, not only the message.
             String msg = convertException(e);

             if (cur.first("ExceptionMessage"))
                 cur.setValue(msg);
             else
                 cur.insertAfter("ExceptionMessage", msg);
         }
      }
      finally
      {
         cur.destroy();
      }

      return;
   }

   public static void setResponse(IData in)
    throws ServiceException
   {
       // The byte array becomes the raw response body of the current request.
       byte []arr = (byte []) ValuesEmulator.get( in, "bytes");
       Service.setResponse(arr);
   }

   /**
    * Sets the HTTP Header Response code.  The response code must be a 
    * valid HTTP Header resposne code.  For example, "200" is OK, 
    * "404" is not found.
    * 
    * @param in Values pipeline that contains the following:
    *           responseCode (String) HTTP response code to add to HTTP Header.  Code must be valid response code.
    */
   public static void setResponseCode(IData in) throws ServiceException
   {
      try
      {
         // Without responseCode the status is 200.
         int code = 200;
         String rcode = (String) ValuesEmulator.get( in, "responseCode");

         if (rcode != null)
         {
             // A non-numeric code throws a ServiceException carrying the parse message; the value
             // is not checked further.
             code = Integer.parseInt(rcode);
         }

         HttpHeader header = Service.getHttpResponseHeader();
         // Outside an HTTP request there is no header and the code is silently ignored; the reason
         // text is "OK" for every code.
         if (header != null)
             header.setResponse(code, "OK");	
      }
      catch (NumberFormatException e)
      {
         throw new ServiceException(e.getLocalizedMessage());
      }
   }

   /**
    * Copies "key:value" pairs from each ContentParts entry's PartName into the top level of the
    * pipeline.
    */
   public final static void getTransportParams(IData in)
   {
      // Input cursor
      IDataCursor idh = in.getCursor();

      try
      {
         if (!idh.first("ContentParts")) return;

         IData[] cps = (IData []) idh.getValue();

         for (int i=0; i<cps.length; i++)
         {
            String partName = ValuesEmulator.getString( cps[i], "PartName");
   
            // Only names with exactly two tokens are used: "Host:abc" sets Host to "abc", while
            // "a:b:c" or "abc" are skipped.
            StringTokenizer st = new StringTokenizer(partName, ":");
   
            if (st.countTokens() == 2)
            {
               String key = st.nextToken();
               
               String value = st.nextToken();
               // An existing key is overwritten, so a later content part with the same key wins.
               if (idh.first(key))
                   idh.setValue(value);
               else
                   idh.insertAfter(key, value);
            }
         }
      }
      finally
      {
         idh.destroy();
      }
   }

   /**
    * Builds a readable text in "formattedError" from the trapped error in "errorMessage". It keeps
    * a call trail in an ipStack record (first error, time, first trapping service and a Vector of
    * services) and stores that trail in the pipeline so later calls can extend it.
    */
   public final static void formatErrorMessage(IData pipeline)
     throws ServiceException
   {
      // input cursor
      IDataCursor cur = pipeline.getCursor();

      // error message
      IData theError  = null;

      // pipeline
      IData pipe = null;

      // ipStack
      IData ipStack = null;

      // Grab and decode any of the trappedError handle variables.
      if (cur.first("errorMessage"))
          theError = (IData) cur.getValue();

      StringBuffer msgBuffer = new StringBuffer();

      if (theError != null)
      {
         // An ipStack from an earlier formatting step is looked for in the error's own saved
         // pipeline.
         pipe = (IData) ValuesEmulator.get(theError, "pipeline");

         if (pipe != null)
            ipStack = (IData) ValuesEmulator.get( pipe, "ipStack");

         IDataCursor eCur = theError.getCursor();
         String error = null;
         String time = null;
         String callingService = null;
         String trapped = null;
         IData []callStack = null;

         // The service that invoked this one is taken from the invoke call stack and added to the
         // trail.
         callingService = getCallingService();

         // Document an ipStack if one does not exist.
         if (ipStack == null)
         {
            ipStack = IDataFactory.create();

            ValuesEmulator.put( ipStack, "error", ValuesEmulator.getString( theError, "error"));
            ValuesEmulator.put( ipStack, "trapped", callingService);
            ValuesEmulator.put( ipStack, "time", ValuesEmulator.getString( theError, "time"));

            Vector v = new Vector();
            v.addElement(callingService);
            ValuesEmulator.put( ipStack, "stack", v);
         }
         else
         {
            // Add the new callee
            if (callingService != null && callingService.length() > 0)
            {
               Vector v = (Vector) ValuesEmulator.get( ipStack, "stack");
               v.addElement(callingService);
               ValuesEmulator.put( ipStack, "stack", v);
            }
         }

         // The trail is stored at the top of the pipeline, where a later trap's saved pipeline
         // will find it.
         ValuesEmulator.put( pipeline, "ipStack", ipStack);

         error = ValuesEmulator.getString( ipStack, "error");
         time = ValuesEmulator.getString( ipStack, "time");
         trapped = ValuesEmulator.getString( ipStack, "trapped");
         Vector v = (Vector) ValuesEmulator.get( ipStack, "stack");
         eCur.destroy();

         msgBuffer.append(BundleUtil.formatNoKey( res, "ESIPRT.000000.000020",
                                                  new String[] { 
                                                                 ValuesEmulator.getString(ipStack, "trapped")
                                                               }));

         if (error != null)
         {
             msgBuffer.append(BundleUtil.formatNoKey( res, "ESIPRT.000000.000027",
                                                      new String[] { error}));
         }

         if (time != null)
         {
            msgBuffer.append(BundleUtil.formatNoKey( res, "ESIPRT.000000.000021",
                                                      new String[] { time}));
         }

         // The stack lines follow a header message, one tab-indented service per line, in the
         // order the traps happened.
         if (v != null)
         {
            msgBuffer.append(BundleUtil.formatNoKey( res, "ESIPRT.000000.000019", null));

            for (int i=0; i<v.size(); i++)
            {
                msgBuffer.append("\t"+(String) v.elementAt(i)+"\n");
            }
         }
      }
      else
      {
         // Without an errorMessage record the output is only a fixed resource text.
         msgBuffer.append(BundleUtil.format( res, "ESIPRT.000000.000023", null));
      }
 
      if (cur.first("formattedError"))
         cur.setValue(msgBuffer.toString());
      else
         cur.insertAfter("formattedError", msgBuffer.toString());

      cur.destroy();
   }

   /**
    * Places three header lines, each ended by CR LF, in front of inMsgContent and returns the
    * result as a stream in outMimeStream.
    */
   public static void createSmtpHeader(IData in) 
     throws ServiceException 
   {
      try
      {
          String mimeVersion = "MIME-Version: 1.0";
          // Headers are encoded with the platform default charset.
          byte []mvBytes = mimeVersion.getBytes();

          // A missing address gives the literal text "From: null" or "To: null"; a missing
          // inMsgContent fails on its length.
          String from = "From: "+ValuesEmulator.getString( in, "fromEmail");
          byte []fBytes = from.getBytes();

          String to = "To: "+ValuesEmulator.getString( in, "toEmail");
          byte []tBytes = to.getBytes();

          String cLine = new String("\r");
          byte []cBytes = cLine.getBytes();

          String newLine = new String("\n");
          byte []nBytes = newLine.getBytes();

          byte []msgContent = (byte []) ValuesEmulator.get( in, "inMsgContent");
   
          // Three header lines each need one CR and one LF: for 17-, 10- and 8-byte headers with
          // 100 content bytes the total is 17+10+8+3+3+100 = 141.
          int length = mvBytes.length + fBytes.length + tBytes.length +
                       3 * cBytes.length + 3 * nBytes.length + msgContent.length; 

          byte []smtpPacket = new byte[length];

          System.arraycopy(mvBytes, 0, smtpPacket, 0, mvBytes.length);
          // length now works as the write offset and is moved forward after each copy.
          length = mvBytes.length;

          System.arraycopy(cBytes, 0, smtpPacket, length, cBytes.length);
          length += cBytes.length;
          System.arraycopy(nBytes, 0, smtpPacket, length, nBytes.length);

          length += nBytes.length;
          System.arraycopy(fBytes, 0, smtpPacket, length, fBytes.length);

          length += fBytes.length;
          System.arraycopy(cBytes, 0, smtpPacket, length, cBytes.length);

          length += cBytes.length;
          System.arraycopy(nBytes, 0, smtpPacket, length, nBytes.length);

          length += nBytes.length;
          System.arraycopy(tBytes, 0, smtpPacket, length, tBytes.length);

          length += tBytes.length;
          System.arraycopy(cBytes, 0, smtpPacket, length, cBytes.length);

          length += cBytes.length;
          System.arraycopy(nBytes, 0, smtpPacket, length, nBytes.length);

          length += nBytes.length;
          System.arraycopy(msgContent, 0, smtpPacket, length, msgContent.length);

          ByteArrayInputStream bis = new ByteArrayInputStream(smtpPacket);
          ValuesEmulator.put( in, "outMimeStream", bis);
      }
      catch (Throwable t) 
      {
          throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                     new String[] {"wm.ip.util:createSmtpHeader"}, 
                                     t);
      } 
   }

   public final static void getInstanceID(IData pipeline)
     throws ServiceException 
   {
         // The ID is the text between the first and last '-': "abc-123-xyz" gives "123", "a-b-c-d"
         // gives "b-c", and an ID with a single '-' gives "".
         String id = ValuesEmulator.getString( pipeline, "id");
         if (id == null)
            throw IPException.fromResource(res, "ESIPRT.000000.000011", 
                                       new String[] { 
                                                      "id"
                                                    },
                                       null);
         try
         {
            int begin = id.indexOf("-");
            // An ID without any '-' fails with its own message, which is then wrapped again below.
            if (begin < 0)
               throw IPException.fromResource(res, "ESIPRT.000000.000024", 
                                          new String[] { 
                                                         "-"
                                                       },
                                          null);

            int end = id.lastIndexOf("-");

            ValuesEmulator.put( pipeline, "instanceID", id.substring(begin+1, end));
         }
         catch (Throwable t) 
         {
             throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                        new String[] {"wm.ip.util:getInstanceID"}, 
                                        t);
         }
   }

   /**
    * Writes a localized log text with variable data to server log based upon several inputs.
    *
    * @param in The IData pipeline containing the following:
    *   <ul>
    *       <li> key              (String) The resource key of the message in the calling package's bundle
    *       <li> parms            (String[]) Optional The values substituted into the message
    *       <li> relatedConversationId (String) Optional The conversation the message belongs to
    *       <li> TNLevel          (String) Optional The entry type for the activity log; null or OFF become MESSAGE.
    *   </ul>
    * The formatted message is returned in "localizedMessage".
    */
   public final static void writeI18NLog(IData in)
     throws Exception
   {
      try
      {
         String key = ValuesEmulator.getString( in, "key");
 
         // The message bundle belongs to the package of the calling service, not to this package.
         String pkgName = getPackageName();
         if (pkgName == null)
         {
            // Without a caller package or a registered bundle the key itself becomes
            // localizedMessage and nothing is logged.
            ValuesEmulator.put( in, "localizedMessage", key);
            return;
         }
 
         // A bundle is found only if its package registered it with Resources, as init does for
         // this package.
         ResourceBundle bundle = Resources.getResourceBundle(pkgName);
         if (bundle == null)
         {
            ValuesEmulator.put( in, "localizedMessage", key);
            return;
         }
 
         String []parms = ValuesEmulator.getStringArray(in, "parms");
 
         // parms fill the bundle message's placeholders; the formatted text is returned even if
         // logging fails later.
         String message = BundleUtil.format(bundle, key, parms);
         ValuesEmulator.put(in, "localizedMessage", message);
 
         String relatedConversationId = null;
         int debugLevel = 5;
 
         relatedConversationId = ValuesEmulator.getString(in, "relatedConversationId");
         if (relatedConversationId == null)
         {
             IData parameters = (IData) ValuesEmulator.get(in, "parameters");
             if (parameters != null)
                 relatedConversationId = ValuesEmulator.getString(parameters, "id");
         }
 
         // As in writeLog: level 5, with the conversation ID when one is found directly or in
         // parameters/id.
         if (relatedConversationId == null ||
             relatedConversationId.length() == 0)
                IpLog.log( message, debugLevel);
         else
                IpLog.log( relatedConversationId, message, debugLevel);
 
         String TNLevel = ValuesEmulator.getString(in, "TNLevel");
 
         if (TNLevel == null || TNLevel.equals("OFF"))
             TNLevel = "MESSAGE";
 
         // Only FullMessage and EntryType are set; no brief message is passed to the activity log.
         ValuesEmulator.put(in, "FullMessage", message);
         ValuesEmulator.put(in, "EntryType", TNLevel);
 
         try
         {
             // Activity-log failures are ignored, and the temporary keys are removed afterwards as
             // in writeLog.
             Service.doInvoke("pub.prt.log", "logActivityMessages", in);
         }
         catch (java.lang.Throwable tt)
         {
         }
 
         ValuesEmulator.remove(in, "FullMessage");
         ValuesEmulator.remove(in, "EntryType");
      }
      catch (java.lang.Throwable t) 
      {
         throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                    new String[] {"wm.ip.util:writeLog"}, 
                                    t);
      }

      return;
   }

   /**
    * Removes top-level String values that are empty or only whitespace from the boundNode record;
    * nested records and non-String values are left as they are.
    */
   public final static void removeEmptyStrings(IData pipeline)
     throws ServiceException
   {
      // Input cursor
      IDataCursor idh = pipeline.getCursor();

      // Without a boundNode key the pipeline is left unchanged.
      if (!idh.first("boundNode"))
          return;

      IData record = (IData) idh.getValue();

      if (record != null)
      {
          IDataCursor idc = record.getCursor();

          while (idc.hasMoreData())
          {
             // The loop stops as soon as the cursor cannot move forward.
             if (!idc.next())
                break;

             Object obj = idc.getValue();
             idc.getKey();

             if (obj instanceof String)
             {
                 String text = (String) obj;
                 // For example, "  " and "" are deleted while " a " is kept unchanged.
                 if (text.trim().length() < 1)
                     idc.delete();
             }
          }

          idc.destroy();
      }

      // The same record object is set back, so the cleaned record stays under boundNode.
      idh.setValue(record);
      idh.destroy();
   }

   /**
    * Copies top-level entries of "src" into "dest" (creating dest when absent) and puts dest back
    * in the pipeline; values are shared, not deep-copied.
    */
   public final static void copyIData(IData pipeline)
     throws ServiceException
   {
      // Input cursor
      IDataCursor idc  = pipeline.getCursor();
      IDataCursor srcC = null;
      IDataCursor dstC = null;
      try
      {
          IData src  = (IData) IDataUtil.get(idc, "src");
          IData dest = (IData) IDataUtil.get(idc, "dest");
          // Without src nothing changes and no dest is created.
          if( src == null )
              return;

          if( dest == null ) 
              dest = IDataFactory.create();

          srcC = src.getCursor();
          dstC = dest.getCursor();
          // Copied entries are inserted after dest's first entry, in source order; if dest is
          // empty they start at the beginning.
          dstC.first();
          // insertAfter adds entries without replacing, so a key already in dest appears twice
          // after the copy.
          while( srcC.next() )
              dstC.insertAfter(srcC.getKey(), srcC.getValue());

          IDataUtil.put(idc, "dest", dest);
      }
      finally
      {
          if( idc != null )
              idc.destroy();

          if( srcC != null )
              srcC.destroy();

          if( dstC != null )
              dstC.destroy();
      }
   }

   /**
    * Invokes the service named in serviceName with the "input" record, either synchronously,
    * adding "output" to the pipeline, or on a separate thread with no output.
    */
   public final static void invokeService(IData pipeline)
     throws ServiceException
   {
      // Input Cursor
      IDataCursor cur = pipeline.getCursor();

      if (!cur.first("serviceName"))
         throw new ServiceException("serviceName is required");

      String service = (String) cur.getValue();
      NSName serviceNSName = NSName.create(service);
      boolean threadInvoke = false;
      // Any text other than a case-insensitive "true" means a normal synchronous invoke.
      String tinvoke = IDataUtil.getString(cur, "threadInvoke");
      if( tinvoke != null )
          threadInvoke = new Boolean(tinvoke).booleanValue();

      IData input = null;
      // Without input the service gets a fresh empty record, so it cannot see the caller's
      // pipeline.
      if (cur.first("input"))
         input = (IData) cur.getValue();
      else
         input = IDataFactory.create();
 
      // Invoke the service
      try
      {
          // A threaded invoke returns without waiting, and no output key is written.
          if( threadInvoke )
              Service.doThreadInvoke(serviceNSName, input);
          else
          {
              IData output = Service.doInvoke(serviceNSName, input);
              // Output is inserted after the cursor's current key; an existing "output" key is not
              // replaced, so the pipeline can end up with two.
              cur.insertAfter("output", output);
          }
      }
      catch (Exception fe)
      {
         // Wrap an exception from the invoked service in a new ServiceException
         throw new ServiceException(fe);
      }
      cur.destroy();
   }

   private static String getPackageName()
   {
      // Get the invoke callstack; the entry below the top is the calling service.
      String pkgName = null;
      InvokeState state = InvokeState.getCurrentState();
      Stack callStack = state.getCallStack();
      int size = callStack.size();
      // With fewer than two frames there is no caller, and null is returned.
      if (size >= 2)
      {
          // The top frame is the running service, so the frame below it is the service that called
          // it.
          NSService caller = (NSService) callStack.elementAt(size-2);
          String callingService = caller.getNSName().getFullName();
          Namespace ns = Namespace.current();
          NSNode node = ns.getNode(callingService);
          // The caller's namespace node gives its owning package, whose name selects the message
          // bundle in writeI18NLog.
          pkgName = node.getPackage().getName();
      }

      return pkgName;
   }

   public static Values keyMap = new Values();
   public static IpLog ipLog = null;

   /**
    * One shared formatter with no zone designator; it is not thread-safe, so the methods that use
    * it are synchronized.
    */
   static SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS");
   static TimeZone GMT = TimeZone.getTimeZone("GMT");
   /**
    * Whole hours from GMT to local standard time, set by initGMTOffset during init and 0 before
    * that.
    */
   static int GMTOffset;

   private static Object sy = new Integer(0);
   private static int pCount = 0;

   public static final String THIS_PKG = "WmEstdCommonLib";
   static final String LOG_FILENAME = "EstdCommonLib.log";

    public static final String getCallingService()
    {
        // Get the invoke callstack; the entry below the top is the calling service.
        InvokeState state = InvokeState.getCurrentState();
        Stack callStack = state.getCallStack();
        int size = callStack.size();
        String retval = null;

        // Same frame rule as getPackageName: the second frame from the top, or null when the stack
        // is shorter.
        if (size >= 2)
        {
            NSService caller = (NSService) callStack.elementAt(size-2);
            retval = caller.getNSName().getFullName();
        }

        return retval;
    }

    /**
     * Turns a stack trace into text by printing it into an in-memory writer.
     */
    public static String convertException(Exception e)
    {
       StringWriter sw = new StringWriter();
       PrintWriter pw = new PrintWriter(sw);
     
       e.printStackTrace(pw);

       return sw.toString();
    }

    public static String getDateTimeISO8601()
    {
        return getDateTimeISO8601(System.currentTimeMillis());
    }

    /**
     * Moves the instant back by GMTOffset hours so the local-zone formatter prints GMT wall-clock
     * time: with offset 2, local 14:00:00.000 prints as 12:00:00.000.
     */
    public static synchronized String getDateTimeISO8601(long datetime)
    {
        GregorianCalendar cldr = new GregorianCalendar();
        cldr.setTime(new Date(datetime));
        cldr.add(Calendar.HOUR, 0-GMTOffset);
        return ISO8601.format(cldr.getTime());
    }

    /**
     * Inverse of getDateTimeISO8601: adds the offset hours back to the parsed local time;
     * unparsable text returns 0 instead of throwing.
     */
    public static synchronized long getDateTime(String date)
    {
        try
        {
            Date d = ISO8601.parse(date);
            GregorianCalendar cldr = new GregorianCalendar();
            cldr.setTime(d);
            cldr.add(Calendar.HOUR, GMTOffset);
            return cldr.getTime().getTime();
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    /**
     * Fixed-width padding: ("ab", 5) gives "ab   ", text longer than len is cut, null gives len
     * blanks; len above 50 makes substring throw.
     */
    private static String pad(String s, int len)
    {
        String blk = "                                                  ";
        if (s == null)
            return blk.substring(0, len);
        s = s.trim();
        if (s.length() >= len)
            s = s.substring(0, len);
        else
            s = s+blk.substring(0, len-s.length());
        return s;
    }

    /**
     * Reads a whole file as UTF-8 one character at a time into a String.
     */
    protected final static String getFileText(File file)
      throws IOException 
    {
      StringBuffer buffer = new StringBuffer();
      PushbackInputStream stream = new PushbackInputStream(new FileInputStream(file));
      InputStreamReader reader = new InputStreamReader(stream, "UTF8");

      Reader in = new BufferedReader(reader);

      try 
      {
         int ch;
         while((ch = in.read ()) > -1) 
             buffer.append ((char) ch);

         // The readers are closed on both the success and the IOException path; a failure is
         // printed and then thrown again.
         in.close();
         stream.close();
         reader.close();
         return buffer.toString();      
      } 
      catch (IOException e) 
      {
         in.close();
         stream.close();
         reader.close();
         e.printStackTrace();
         throw e;
      }
    }

    private static void initGMTOffset()
    {
        // Calculate the difference between GMT and local.
        int diff  = GMT.getRawOffset() / 3600000;

        GregorianCalendar cldr = new GregorianCalendar();
        TimeZone tzc = cldr.getTimeZone();
        // Integer division drops partial hours: UTC+5:30 gives 19800000 / 3600000 = 5.
        int diffc = tzc.getRawOffset() / 3600000;

        // Raw offsets leave out daylight saving time, so conversions are off by the DST shift
        // while it is in effect.
        GMTOffset = diffc - diff;
    }

    /**
     * Generates an XMLDocType based on the inputs and adds it through wm.tn.doctype:add,
     * or updates an existing one through wm.tn.doctype:update unless the pipeline
     * contains 'noUpdateCheck'.
     */
    public final static void insertRNSignalDocType(String typeId, 
						   String typeName, 
						   String typeDesc, 
                                                   String docType, 
						   String varValue,
                                                   IData pipeline) 
      throws IPException
    {
       boolean found = false;

       // Input cursor
       IData input = IDataFactory.create();
       IDataCursor idc = input.getCursor();

       try
       {
          // A fresh record carries only typeId, so the view's output does not land in the caller's
          // pipeline.
          IDataUtil.put(idc, "typeId", typeId);
          Service.doInvoke(NSName.create("wm.tn.doctype:view"), input);

          // We found this doc type, so we must do an update.
          Object obj = ValuesEmulator.get( input, "type");
          if (obj instanceof IData) 
              found = true;
       } 
       catch (BizDocTypeException e) 
       { 
           throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                     new String[] {"wm.ip.util:insertRNSignalDocType"}, 
                                     e); 
       } catch (Exception e)
       { 
	   // Probably a doctype exception saying that the doc does not exist.
           found = false;
       }
       
       // Cursors
       idc.destroy();
       // The same variable now reads the caller's pipeline, which only supplies the optional
       // noUpdateCheck flag.
       idc = pipeline.getCursor();

       IDataCursor typeCursor = null;
       try
       {	     
          IData doc = constructXMLDocType(typeId,typeName,typeDesc,docType,varValue);
          typeCursor = doc.getCursor();
	  
	  String updateCheck = IDataUtil.getString(idc, "noUpdateCheck");

          // Found with no flag leads to an update, and not found leads to an add; found with
          // noUpdateCheck present does nothing.
          if (found && updateCheck == null)
          {
             Service.doInvoke(NSName.create("wm.tn.doctype:update"), doc);
	     IpLog.log(BundleUtil.format(res, "ESIPRT.000000.000004", new String[] { typeName }), 6);
          } 
          else if (!found)
          {
             // In OEM mode the new type is marked with "$ip" = "true" before it is added.
             if (TNSecurity.isOEM()) 
                IDataUtil.put(typeCursor, "$ip", "true");

             Service.doInvoke(NSName.create("wm.tn.doctype:add"), doc);
	     IpLog.log(BundleUtil.format(res, "ESIPRT.000000.000005", new String[] { typeName }), 6);
          }
       } 
       catch (Exception e)
       {
          throw IPException.fromResource(res, "ESIPRT.000000.000001", 
                                     new String[] {"wm.ip.doc:insertIPDocType"}, 
                                     e);
       } 
       finally
       {
          if (idc  != null) idc.destroy();
          if (typeCursor != null) typeCursor.destroy();
       }
    }

    /**
     * Builds the XMLDocType record for insertRNSignalDocType: identity fields, plus a pipeline
     * match on processVersion set to varValue.
     */
    private final static IData constructXMLDocType(String typeId, 
						   String typeName, 
                                                   String typeDesc, 
						   String docType, 
						   String varValue) 
      throws BizDocTypeException
    {
       XMLDocType xmlDocType = new XMLDocType();

       // A missing or empty ID is replaced by a newly generated job ID.
       if (typeId == null || typeId.length() == 0)
           typeId = com.wm.util.tx.TXJobId.get();

       xmlDocType.setId            (typeId);
       xmlDocType.setName          (typeName);
       xmlDocType.setDescription   (typeDesc);
       xmlDocType.setDocType       (docType);

       // Create the pipelineMatch object
       IData temp = IDataFactory.create(1);
       IDataCursor idc = temp.getCursor();
       IDataUtil.put(idc, "processVersion", varValue);
       idc.destroy();
       xmlDocType.setPipelineMatchIData(temp);

       // Wrap the doctype in an IData structure
       temp = IDataFactory.create(1);
       idc = temp.getCursor();
       // The type object sits under "type", the same key under which insertRNSignalDocType reads
       // the viewed doc type.
       IDataUtil.put(idc, "type", xmlDocType);
       idc.destroy();

       return temp;
    }

   /**
    * Returns a unique content ID.
    *
    * @return  String
    */
   public static String getContentID() 
   {
     String address = null;

     // The address is the local mail address from InternetAddress; when none can be found a fixed
     // local address is used.
     InternetAddress localAddress = InternetAddress.getLocalAddress(null);
     if (localAddress != null)
         address = localAddress.getAddress(); 
     else
         address = "javamailuser@localhost";

     StringBuffer buffer = new StringBuffer();
     // Joins the identity hash of a fresh buffer, the current milliseconds, "JavaMail." and the
     // address, for example "12345.1000000.JavaMail.user@host"; two calls in the same millisecond
     // differ only if the hashes differ.
     buffer.append(buffer.hashCode()).append('.').append(System.currentTimeMillis()).append('.').append("JavaMail.").append(address);
     return buffer.toString();
   }

   /**
    * Returns the string value found at the '/'-separated path in the record.
    * An IData[] along the path is entered through its first element.
    *
    * @param path      the access name
    * @param rec       the pipeline to search
    * @return  String
    */
   public static String getValByPath(String path, IData rec)
   {
       if (path == null || rec == null)
           return null;

       // Lets tokenize this thing
       StringTokenizer st = new StringTokenizer(path, "/");
       Object obj = null; 
       // The first name is read from rec itself; a single-name path returns rec's value for that
       // name.
       String token = st.nextToken();
       obj = ValuesEmulator.get( rec, token);
       IData data = rec; 
       while (st.hasMoreTokens())
       {
           token = st.nextToken();
           // For example, with "a/b/c" where a is a record and b an IData[], c is read from b's
           // first element.
           if (obj != null && obj instanceof IData)
           {
               IData temp = (IData) obj;
               data = temp;
               obj = ValuesEmulator.get( temp, token);
           }
           else if (obj != null && obj instanceof IData[])
           {
               IData []arr = (IData []) obj;
               // Only element 0 of a record array is ever searched.
               data = arr[0]; 
               obj = ValuesEmulator.get( arr[0], token);
           }
           else
               return null;
       }
       // The last name is read again from the record that holds it, through getString rather than
       // from obj.
       if (data != null)
           return ValuesEmulator.getString(data, token);

       return null;
   }
}
