/*
 * Builds an email transaction only for multipart/related mail, picks and looks up the service that
 * should handle it, and passes the whole raw message to that service on a server thread. create
 * checks the content type and calls the constructor with the guest and default service names. The
 * overriding initService fills the shared fields subject, finalService, service and bservice.
 * processMessage then writes the message to bytes and starts RunService.
 */
package com.wm.estd.common.smtp;

import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.trp.ContentInfo;
import com.wm.estd.common.trp.FwkUtils;
import com.wm.lang.ns.NSName;
import com.wm.net.email.EmailException;
import com.wm.net.email.EmailTransactionIf;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.Message;

public final class IPEmailTransaction extends EmailTransaction
{
   /**
    * Default constructor for the IPEmailTransaction class.
    */
   public IPEmailTransaction ()
   {
   }
   // creates an IPEmailTransaction when the message content type is one this transaction handles
   public EmailTransactionIf create (Message msg, String gService, String dService, boolean replyOnErr, String email) throws Exception
   {
      IpLog.log("here in ipemailtransaction", 6);
      String contentTypeString = msg.getContentType();
      IpLog.log("here in ipemailtransaction with contentType : "+contentTypeString, 6);
      ContentInfo ctypeInfo = new ContentInfo(contentTypeString);
      IpLog.log("here in ipemailtransaction with contentType from ContentInfo class : "+ctypeInfo.getContentType(), 6);
      IData idata  = IDataFactory.create();
      // The content type and its parameters are stored under "contentInfo", the entry the
      // FwkUtils.isType checks below are given.
      ValuesEmulator.put(idata, "contentInfo",getContentIData(ctypeInfo));
      IpLog.log("In IPEmailTransaction content type string : "+idata.toString(), 6);
      // Passing any one of the three checks is enough; every other content type makes create
      // return null.
      boolean ip = FwkUtils.isType(idata, "multipart/related", "multipart/related") || //EBMS/CIQ
                    FwkUtils.isType(idata, "multipart/related", "multipart/signed") || // Signed EBMS
                    FwkUtils.isType(idata, "multipart/related", "text/xml"); // plain old soap
      IpLog.log("create ip="+ip,6);
      if (ip)
      {
         try {
            // A failing constructor also yields null, so the caller cannot tell a rejected message
            // from an unsupported one.
            return new IPEmailTransaction(msg, gService, dService, replyOnErr, email);
         }catch(Exception e) {
            return null;
         }
      }
      return null;
   }
   public IPEmailTransaction (Message msg, String gservice, String dservice, boolean replyonerr, String email) throws EmailException
   {
      super(msg, gservice, dservice, replyonerr, email);
   }

   /**
    * Initializes the class variables of the IpEmailTransaction class.
    *
    * @param gservice This is service name is configured to execute for this particular guest id.
    * @param dservice Default service name is configured for this TradingPartner's endpoint.
    */
   @Override
   protected void initService (String gservice, String dservice) throws EmailException
   {
      try
      {
         // If the subject cannot be read it counts as absent, and the reply and returned-mail
         // checks are skipped.
         subject = msg.getSubject();
      }
      catch (Exception e)
      {
         subject = null;
      }
      if (subject != null)
      {
         // This check is case-sensitive: "Re: Order" is skipped but "RE: Order" is processed.
         if (subject.startsWith("Re: "))
            throw new EmailException("Skipping processing reply email message");
         // For example, "Returned mail: see transcript" is skipped, because its trimmed lowercase
         // form starts with "returned" and contains "mail".
         if (subject.trim().toLowerCase().startsWith("returned") && subject.toLowerCase().indexOf("mail") != -1)
            throw new EmailException("emailSkipReturnedMsg");
      }
      // A non-empty guest service wins; an empty or null guest service falls back to the default.
      if (gservice != null && gservice.length() > 0)
         finalService = gservice;
      else if (dservice != null)
         finalService = dservice;
      else
         throw new EmailException("emailInvalidSvc");
      // build the service name
      service = NSName.create(finalService);
      // find the service specified
      bservice = Namespace.getService(service);
      // The default is retried only when the guest service was not found, a default exists, and it
      // differs from the name just tried.
      if (bservice == null && (!finalService.equals(dservice) && dservice != null))
      {
         finalService = dservice;
         // build the service name
         service = NSName.create(finalService);
         // find the service specified
         bservice = Namespace.getService(service);
      }

      if (bservice == null)
      {
         try
         {
            // The error reply is sent on a best-effort basis; its failure is ignored, so the
            // exception below is still thrown.
            sendErrMsg("ERROR: Invalid service: " + finalService);
         }
         catch (Exception e)
         {
         }
         throw new EmailException("emailInvalidSvc: " + finalService);
      }
   }
  /**
    *
    * Processes the oncoming MessageObject.
    *
    * @throws Exception
    */
   public void processMessage () throws Exception
   {
      // Each array has exactly one slot, because a transaction carries one message.
      outputInfo = new OutputInfo[1];
      gProp = new Values[1];
      String ct = msg.getContentType();
      byte [] buf = new byte[8192];
      ByteOutputBuffer out = new ByteOutputBuffer();
      // The whole message, headers included, is written into an in-memory buffer that RunService
      // receives along with the message info.
      msg.writeTo(out);
      msgInV = new Values[1];
      msgInV[0] = new Values();
      putMsgInfo(msgInV[0], msg, null, null, 0);
      try {
			RunService runSvc = new RunService(out, msgInV[0], ct, null);
			ThreadManager.runTarget(runSvc);
		} catch (Exception e) {
			 // A failure to start the service is logged, not rethrown.
			 JournalLogger.log(13,68,4,e.getMessage());
		}
   }
   public boolean isMimeTypeSupported(String contentType)
   {
      // Returning true accepts every type here; the content-type filtering happens in create.
      return true;
   }
   private IData getContentIData(ContentInfo ctypeInfo)
   {
           IData contentIData = IDataFactory.create();
           IDataCursor idc = contentIData.getCursor();
           // Content-type and each content-type parameter are added as flat entries of one IData,
           // each inserted after the previous one through the same cursor.
           idc.insertAfter("Content-type",ctypeInfo.getContentType());
   Hashtable parmsTab = ctypeInfo.getContentTypeParameters();
   String key = null;
   String val = null;
   Enumeration parmsEnum = parmsTab.keys();
   while(parmsEnum.hasMoreElements())
   {
      key = (String) parmsEnum.nextElement();
      val = (String) parmsTab.get(key);
      idc.insertAfter(key,val);
   }
           idc.destroy();
           return contentIData;
   }
}
