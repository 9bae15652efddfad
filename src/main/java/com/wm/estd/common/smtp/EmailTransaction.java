/*
 * Receives one inbound email as a JavaMail Message, resolves a target service from two candidate
 * names, turns the message into service invocations, and can mail the results back. The
 * constructor picks the service and can reject the message; processMessage then dispatches by
 * content type, decoding a text/plain body into shared input values and buffering each attachment.
 * A RunService task, handed to ThreadManager, installs the listener key and user on InvokeState,
 * invokes the service once per marked part, and collects each output into outputInfo. A Reply
 * builds and sends the answer: either the collected outputs as attachments, or a plain error text
 * when error replies are enabled.
 */
package com.wm.estd.common.smtp;

import com.wm.app.b2b.server.AccessException;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.CGIBinCoder;
import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandler_XML;
import com.wm.app.b2b.server.ContentInfo;
import com.wm.app.b2b.server.ContentManager;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServiceManager;
import com.wm.app.b2b.server.ThreadManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.email.EmailException;
import com.wm.net.email.EmailTransactionIf;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.template.Reporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Each instance handles the single message it was constructed with, while the no-arg instance
 * serves as a factory through create; the fields below are filled in stages by the constructor,
 * the setters and the processing methods, then read by the inner RunService task.
 */
public class EmailTransaction implements EmailTransactionIf
{

    /**
     * Resolved once when the class loads and shared by all instances; the service lookups below
     * use the static Namespace.getService instead.
     */
    protected static Namespace ns = Namespace.current();
    /**
     * Shared by all instances; isMimeTypeSupported enumerates its supported types to decide
     * whether a part gets a content handler.
     */
    protected static ContentManager cmanager = new ContentManager();

    /**
     * Keys of the per-message email properties that putMsgInfo stores under transport/email in
     * gProp.
     */
    protected static final String SUBJECT = "subject";
    protected static final String FROM = "from";
    protected static final String TO = "to";
    protected static final String CC = "cc";
    protected static final String BCC = "bcc";
    protected static final String REPLYTO = "replyto";
    protected static final String RECIPIENTS = "recipients";
    protected static final String RECVDATE = "recvdate";
    protected static final String SENTDATE = "sentdate";

    protected static final String MAINBODY = "mainbody";
    protected static final String FILENAME = "filename";
    protected static final String CONTENTTYPE = "contenttype";
    protected static final String CONTENT = "content";
    /**
     * Pipeline keys for credentials: decodeBody moves them out of the decoded body into username
     * and password, and rmMsgInfo strips them from service output so they are not encoded into a
     * reply.
     */
    protected static final String USERNAME = "$user";
    protected static final String PASSWORD = "$pass";

    protected String tid;
    protected String encoding;
    protected String subject;
    protected String subject_service; // service parsed from the subject
    /**
     * Trimmed text of the text/plain body, decoded by decodeBody into inService.
     */
    protected String query;

    protected String username;
    protected String password;
    /**
     * Per-part protocol properties built by putMsgInfo, indexed like the parts; RunService wraps
     * entry i in an EmailProtocolInfo before invoking the service for part i.
     */
    protected Values[] gProp;
    /**
     * Caller set by setAuthorize when no authorization is required; when it is required,
     * RunService.run replaces it with the account named by $user in the body.
     */
    protected User user = null;
    protected NSName service;
    protected BaseService bservice = null;
    /**
     * Whether successful service output is mailed back; checked only in processOutput.
     */
    protected boolean msgReply = false;
    /**
     * Whether sendErrMsg actually sends; set before initService so that service resolution
     * failures can already be reported.
     */
    protected boolean msgReplyonErr = false;
    protected boolean authRequired = false;
    /**
     * Required by RunService.run, which logs and does nothing while it is still null.
     */
    protected String listenerKey = null;

    protected byte[] data;
    protected long started, size;
    /**
     * When true, parts are printed to standard output instead of being passed to the service.
     */
    protected boolean test = false;
    /**
     * Name of the service that initService settled on, used in logging and error text.
     */
    protected String finalService;

    /**
     * One entry per part; a non-null entry marks a part for which RunService invokes the service,
     * and null entries are skipped.
     */
    protected Values[] msgInV;
    /**
     * Input values decoded from the text/plain body, copied into the pipeline of every invocation
     * for this message; null when there is no body or decoding failed.
     */
    protected Values inService;
    protected Message msg;
    protected String email;
    /**
     * Filled by RunService.write at index outlen and read by processOutput; sized to the number of
     * parts, or one for a single-body message, and each write adds at most one entry.
     */
    protected OutputInfo[] outputInfo = null;

    public EmailTransaction()
    {

    }

    /**
     * Factory entry point: the no-arg instance builds a fully initialized transaction for each
     * incoming message, and any EmailException from service resolution propagates to the caller.
     */
    public EmailTransactionIf create(Message msg, String gservice,
            String dservice, boolean replyonerr, String email) throws Exception
    {
        return new EmailTransaction(msg, gservice, dservice, replyonerr, email);
    }

    /**
     * Order matters: msg and msgReplyonErr must be set before initService, because initService
     * reads the subject and may send an error reply to the sender.
     */
    protected EmailTransaction(Message msg, String gservice, String dservice,
            boolean replyonerr, String email) throws EmailException
    {
        this();
        this.msg = msg;
        // Processing start time in milliseconds.
        this.started = System.currentTimeMillis();
        this.msgReplyonErr = replyonerr;
        this.email = email;
        initService(gservice, dservice);
    }

    protected void initService(String gservice, String dservice)
            throws EmailException
    {
        try
        {
            // A failure to read the subject is treated like a missing subject, so the
            // returned-mail check below is skipped.
            subject = msg.getSubject();
        }
        catch (Exception e)
        {
            subject = null;
        }
        // Case-insensitive test on the subject: e.g. "Returned mail: see transcript" starts with
        // returned after trimming and contains mail, so the message is rejected before any service
        // lookup and without an error reply.
        if (subject != null && subject.trim().toLowerCase().startsWith("returned")
		                   && subject.toLowerCase().indexOf("mail")!=-1)
        {
            throw new EmailException("emailSkipReturnedMsg");
        }

        // gservice takes precedence over dservice
        if ((gservice != null) && (gservice.length() > 0))
        {
            // A non-empty gservice wins, and an empty string counts as absent, e.g. gservice ""
            // with dservice "a:b" selects a:b.
            finalService = gservice;
        }
        else if (dservice == null)
        {
            // Reached only when gservice is null or empty and dservice is null.
            throw new EmailException("emailInvalidSvc");
        }
        else
        {
            finalService = dservice;
        }
        service = NSName.create(finalService);
        bservice = Namespace.getService(service);
        // Fallback: if the chosen gservice does not resolve and a different dservice exists, retry
        // with dservice; e.g. gservice x:y missing and dservice a:b present leaves finalService
        // a:b.
        if (bservice == null && !finalService.equals(dservice)
                && dservice != null)
        {
            // we have an invalid service, lets check to see if dservice
            // available
            finalService = dservice;
            service = NSName.create(finalService);
            bservice = Namespace.getService(service);
        }
        // Still unresolved: notify the sender if error replies are on, ignoring any failure in
        // doing so, then reject the message so no processing happens.
        if (bservice == null)
        {
            // no usable service found, report it back to the sender
            try
            {
                sendErrMsg("ERROR: Invalid service: " + finalService);
            }
            catch (Exception e)
            {
            }
            throw new EmailException("emailInvalidSvc: " + finalService);

        }

    }

    /**
     * Entry point after construction. Dispatches on the top-level content type: multipart messages
     * are handled part by part, text/plain is a body-only request, and any other type only
     * produces an error reply without invoking the service.
     */
    public void processMessage() throws Exception
    {

        Values OutV = null;
        // Lowercased so the startsWith checks below match regardless of case, e.g.
        // Multipart/Mixed.
        String mainType = msg.getContentType().toLowerCase();
        String subject = msg.getSubject();
        JournalLogger.log(9999, 6, "Content type: " + mainType + "\n" + "Service: " + finalService);
        if (test)
        {
            System.out.println("Content type: " + mainType + "\n" + "Subject: "
                    + subject);
        }

        // if this is MultiPart, parse out message and Parts of Message and
        // process separately
        if (mainType.startsWith("multipart"))
        {
            processMultiPart();
        }
        else if (!mainType.startsWith("text/plain"))
        {
            sendErrMsg("Could not process message: Main message body must have content type of text/plain");
        }
        else
        {
            processNoFileMsg();
        }
    }

    /**
     * Two passes over the parts. The first finds the main body, the first part without a filename
     * whose type is text/plain, and decodes it into inService. The second buffers every part that
     * has a filename or is not text/plain as an attachment and marks it in msgInV; other
     * text/plain parts without a filename are skipped. One RunService then handles all marked
     * parts or, when none were found, a single body-only invocation.
     */
    public void processMultiPart() throws Exception
    {

        Multipart mpart = (Multipart) msg.getContent();
        int totalParts = mpart.getCount();
        msgInV = new Values[totalParts];
        BodyPart mainpart = null;
        boolean attachments = false;

        // Arrays are sized to the part count and indexed by part position, so entries for skipped
        // parts stay null.
        outputInfo = new OutputInfo[totalParts]; // (max size)
        gProp = new Values[totalParts];
        ByteOutputBuffer is[] = new ByteOutputBuffer[totalParts];
        String contentType[] = new String[totalParts];
        String filenames[] = new String[totalParts];

        // Look for main body part
        for (int i = 0; i < totalParts; i++)
        {
            BodyPart bpart = mpart.getBodyPart(i);
            if (bpart.getFileName() == null)
            {
                BodyPart tmp = mpart.getBodyPart(i);
                String ctype = tmp.getContentType().toLowerCase();
                if (ctype.startsWith("text/plain"))
                {
                    try
                    {
                        // this is it
                        mainpart = tmp;
                        // Only a String body is decoded; other content leaves inService unset, but
                        // the loop still stops at this part.
                        if (mainpart.getContent() instanceof String)
                        {
                            decodeBody((String) mainpart.getContent());
                        } // subparts handled below
                        break;
                    }
                    catch (Exception e)
                    {
                        // unable to process message
                        JournalLogger.log(10, 68, 4);
                        // A body that cannot be decoded aborts the whole message after an optional
                        // error reply.
                        sendErrMsg("Could not process message: Could not decode message body");
                        throw e;
                    }
                }
            }
        }

        // process each body part individually
        for (int i = 0; i < totalParts; i++)
        {
            BodyPart bpart = mpart.getBodyPart(i);
            // ctype is assigned only when the filename test fails, because || short-circuits; a
            // text/plain part without a filename, such as the main body, fails both tests and is
            // not treated as an attachment.
            String ctype;
            // notice that we captured text/plain Main bodypart above
            if (((bpart.getFileName() != null) || (!((ctype = bpart.getContentType()
                    .toLowerCase())).startsWith("text/plain"))))
            {

                attachments = true;
                msgInV[i] = new Values();
                contentType[i] = bpart.getContentType().toLowerCase();
                if (!test)
                {
                    // Copies the part's decoded stream into memory in 8 KB reads, so the same
                    // bytes back both the content stream stored in gProp and the buffer in is[i].
                    byte b[] = new byte[8192];
                    ByteOutputBuffer out = new ByteOutputBuffer();
                    InputStream in = bpart.getInputStream();
                    int read;
                    while ((read = in.read(b)) > 0)
                    { // re-read the content into a buffer
                        out.write(b, 0, read);
                    }
                    // wrap the buffer in an open stream
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            out.toByteArray());
                    // The content stream and part metadata go into gProp[i], which the invoked
                    // service reaches through its protocol info.
                    putMsgInfo(msgInV[i], msg, mainpart, bpart, bis, i);
                    is[i] = out;
                    filenames[i] = bpart.getFileName();
                }
                if (test)
                {
                    System.out.println("Part " + i + " with Content Type: "
                            + contentType[i]);
                    Enumeration headers = bpart.getAllHeaders();
                    while (headers.hasMoreElements())
                    {
                        Header hdr = (Header) headers.nextElement();
                        System.out.println(hdr.getName() + ": " + hdr.getValue());
                    }
                    int c;
                    while ((c = is[i].read()) != -1)
                        System.out.write(c);
                    System.out.println("\n");
                }
            }
        } // over all the body parts in the multiPart message
        // Done processing each body part, call service now if test flag not on
        if (!test)
        {
            try
            {
                RunService rs = null;

                // With attachments, the service is invoked once per buffered part, each parsed by
                // the content handler for that part's type.
                if (attachments)
                { // number of services to call matches number of body parts with
                    // data
                    rs = new RunService(is, msgInV, contentType, filenames);
                }
                else
                {                     // only one call to the service since no file attachments
                    // No attachments: replace the per-part array with a single entry so exactly
                    // one invocation runs, using only the decoded body and message metadata;
                    // gProp[0] is rebuilt for it.
                    msgInV = null;
                    msgInV = new Values[1];
                    msgInV[0] = new Values();
                    putMsgInfo(msgInV[0], msg, null, null, 0);
                    rs = new RunService(null, msgInV[0], "text/plain", null);
                }
                // Hands the task to ThreadManager.runTarget; a failure there is logged and
                // rethrown.
                ThreadManager.runTarget(rs);
            }
            catch (Exception e)
            {
                JournalLogger.log(13, 68, 4, e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Treats the whole message as one part: its raw content is buffered and passed with the
     * top-level content type to a single invocation. Unlike the other paths, a failure to start
     * the task is logged and returns normally instead of being rethrown.
     */
    public void processSingleMsg() throws Exception
    {
        // top level, when envelope is a single msg
        this.outputInfo = new OutputInfo[1];
        gProp = new Values[1];
        String contentType = msg.getContentType();
        byte b[] = new byte[8192];
        ByteOutputBuffer out = new ByteOutputBuffer();
        int read;
        InputStream is = msg.getInputStream();
        while ((read = is.read(b)) > 0)
        {
            out.write(b, 0, read);
        }
        if (test)
        {
            int c;
            while ((c = is.read()) != -1)
                System.out.write(c);
        }
        else
        { // msg output easy, body and no attachments
            msgInV = new Values[1];
            msgInV[0] = new Values();
            putMsgInfo(msgInV[0], msg, null, null, 0);

            try
            {
                RunService rs = new RunService(out, msgInV[0], contentType,
                        null);
                ThreadManager.runTarget(rs);
            }
            catch (Exception e)
            {
                JournalLogger.log(13, 68, 4, e.getMessage());
                return;
            }
        } // not test
    }

    /**
     * Handles a text/plain message with no parts: the body is decoded into inService and one
     * invocation runs with no content bytes, so write builds the input only from the decoded body.
     */
    public void processNoFileMsg() throws Exception
    {
        this.outputInfo = new OutputInfo[1];
        gProp = new Values[1];
        String contentType = msg.getContentType();
        try
        {
            // Non-String content is not decoded, and the invocation still runs with inService
            // unset.
            if (msg.getContent() instanceof String)
            {
                decodeBody((String) msg.getContent());
            }
        }
        catch (Exception e)
        {
            JournalLogger.log(10, 68, 4);
            sendErrMsg("Could not process message: Could not decode message body");
            throw e;
        }
        msgInV = new Values[1];
        msgInV[0] = new Values();
        putMsgInfo(msgInV[0], msg, null, null, 0);

        try
        {
            RunService rs = new RunService(null, msgInV[0], contentType, null);
            ThreadManager.runTarget(rs);
        }
        catch (Exception e)
        {
            JournalLogger.log(13, 68, 4, e.getMessage());
            throw e;
        }

    }

    /**
     * Convenience form without a content stream.
     */
    protected void putMsgInfo(Values outV, Message msg, BodyPart mpart,
            BodyPart bpart, int ndx)
    {
        putMsgInfo(outV, msg, mpart, bpart, null, ndx);
    }

    /**
     * Builds gProp[ndx] as {transport: {protocol: "email", email: {...}}}, where the inner values
     * hold the content stream, the part's filename and type, and the message subject, dates and
     * addresses where present. Each lookup failure is logged and leaves its keys out. gProp must
     * already be allocated with room for ndx.
     */
    protected void putMsgInfo(Values outV, Message msg, BodyPart mpart,
            BodyPart bpart, ByteArrayInputStream bis, int ndx)
    {

        Values transport = new Values();
        Values values = new Values();
        transport.put("protocol", "email");
        if (mpart != null)
        {
            try
            {
                // get the main body part
                if (mpart.getContent() instanceof String)
                {
                    // handled above
                }
            }
            catch (MessagingException e)
            {
                JournalLogger.log(14, 68, 4, e.getMessage());
            }
            catch (IOException e)
            {
                JournalLogger.log(14, 68, 4, e.getMessage());
            }
        }

        // note that we log bis content separate from contenttype
        if (bis != null)
        {
            // Stored as a stream, so a reader consumes it; body-only invocations pass null and get
            // no content key.
            values.put(CONTENT, bis);
        }

        // could get body part info
        if (bpart != null)
        {
            try
            {
                String filename;
                String contenttype;
                if ((filename = bpart.getFileName()) != null)
                {
                    values.put(FILENAME, filename);
                }
                if ((contenttype = bpart.getContentType()) != null)
                {
                    values.put(CONTENTTYPE, contenttype);
                }
            }
            catch (MessagingException e)
            {
                JournalLogger.log(15, 68, 4, e.getMessage());
            }
        }

        // could get msg info
        if (msg != null)
        {
            try
            {
                if (msg.getSubject() != null)
                    values.put(SUBJECT, msg.getSubject());
                // Dates are stored as Date.toString text, not as Date objects.
                if (msg.getSentDate() != null)
                    values.put(SENTDATE, msg.getSentDate().toString());
                if (msg.getReceivedDate() != null)
                    values.put(RECVDATE, msg.getReceivedDate().toString());

                // first the addresses
                Address[] addr = null;
                // Each address list becomes a String array under its key; a null list adds no key.
                addAddressInfo(msg.getFrom(), FROM, values);
                addAddressInfo(msg.getRecipients(Message.RecipientType.TO),
                        TO, values);
                addAddressInfo(msg.getRecipients(Message.RecipientType.CC), CC,
                        values);
                addAddressInfo(msg.getRecipients(Message.RecipientType.BCC),
                        BCC, values);
                addAddressInfo(msg.getReplyTo(), REPLYTO, values);
            }
            catch (MessagingException e)
            {
                JournalLogger.log(16, 68, 4, e.getMessage());
            }
        }

        transport.put("email", values);

        // set ProtocolInfoIf properties for this message
        gProp[ndx] = new Values();
        // Replaces any earlier entry for this index, as happens in the no-attachment path of
        // processMultiPart.
        gProp[ndx].put("transport", transport);
    }

    /**
     * Converts addresses with toString, e.g. a From holding one address yields a one-element
     * array; null input adds nothing and an empty array stores an empty array.
     */
    protected void addAddressInfo(javax.mail.Address[] addr, String key,
            Values values)
    {
        if (addr == null)
            return;
        String[] addrs = new String[addr.length];
        for (int i = 0; i < addr.length; i++)
        {
            addrs[i] = addr[i].toString();
        }
        values.put(key, addrs);
    }

    /**
     * Renders out through a template file from the service's package and returns false when no
     * template applies. The name comes from $template in the output, else from the service; the
     * type defaults to xml and is appended unless the name already ends with it, e.g. report
     * becomes report.xml and report.xml is kept. A missing file also yields false.
     */
    public boolean putOutputTemplate(OutputStream os, Values out)
            throws IOException
    {
        boolean status = false;

        if (service != null)
        {
            com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) bservice.getPackage();
            String tmplType = bservice.getTemplateType();
            if (tmplType == null)
            {
                tmplType = "xml";
            }
            String tmplName = out.getString("$template");

            if (tmplName == null)
            {
                tmplName = bservice.getTemplate();
            }

            if (tmplName != null)
            {
                File tmplDir = pkg.getTemplateDir();
                File tmpl;
                if (!tmplName.endsWith(tmplType))
                {
                    tmpl = new File(tmplDir, tmplName + "." + tmplType);
                }
                else
                {
                    tmpl = new File(tmplDir, tmplName);
                }

                if (tmpl.exists())
                {
                    Coder coder = new Reporter(tmpl.getName(), tmplDir);

                    coder.encode(os, out);
                    status = true;
                }
            }

        }

        return status;
    }

    /**
     * Enables mailing of service output; error replies are controlled separately by the
     * constructor flag.
     */
    public void setReply(boolean reply)
    {
        msgReply = reply;
    }

    /**
     * With authorization off, the given name becomes the fixed caller for every invocation; with
     * it on, the caller is cleared and must come from $user and $pass in the message body.
     */
    public void setAuthorize(boolean authorize, String user)
    {
        this.authRequired = authorize;
        if (!authRequired)
            this.user = new User(user);
        else
            this.user = null;
    }

    public void setListenerKey(String listener_key)
    {
        this.listenerKey = listener_key;
    }

    /**
     * Decodes the body as a form-style query with CGIBinCoder against the target service, then
     * moves $pass and $user out of the decoded values into the credential fields so they do not
     * reach the service as inputs. On any decoding error inService becomes null, which write
     * treats as no body input.
     */
    private void decodeBody(String body)
    {
        query = body.trim();
        if (query != null)
        {
            try
            {
                this.inService = new CGIBinCoder().decode(
                        new ByteArrayInputStream(query.getBytes()), bservice);
                if (inService.containsKey(PASSWORD))
                { // get $user and $pass
                    password = inService.getString(PASSWORD);
                    inService.remove(PASSWORD);
                }
                if (inService.containsKey(USERNAME))
                {
                    username = inService.getString(USERNAME);
                    inService.remove(USERNAME);
                }
            }
            catch (Exception e)
            {
                this.inService = null;
                JournalLogger.log(11, 68, 4);
            }
        }
    }

    /**
     * Takes the subject text before the first ? or #, e.g. "orders:submit?id=7" gives
     * orders:submit; the tokenizer skips leading delimiters, and a subject made only of delimiters
     * gives null.
     */
    private void decodeSubject()
    {
        if (subject == null)
            return;
        StringTokenizer st = new StringTokenizer(subject, "?#");

        // the service name precedes the first '?' or '#'
        this.subject_service = st.hasMoreTokens() ? st.nextToken() : null;
    }

    // container filled by RunService and used to build the reply
    protected class OutputInfo
    {
        /**
         * Service output for one invocation; processOutput skips entries where this is null.
         */
        Values outV = null;
        String filename = null;
        /**
         * Reply bytes attached to the answer, taken from $msgBytesOut or produced by template or
         * handler encoding, possibly empty.
         */
        byte data[];

        public OutputInfo(byte data[], Values outV, String filename)
        {
            this.outV = outV;
            this.filename = filename;
            this.data = data;
        }
    }

    // send an error reply to the sender
    public void sendErrMsg(String errmsg)
    {
        // A fresh Reply is built for each error, addressed to the Reply-To or From of the original
        // message; construction and send failures are swallowed, so callers never get an exception
        // from here.
        if (!msgReplyonErr)
            return;
        // only sent when replies on error are enabled
        try
        {
            Reply errreply = new Reply();
            errreply.addBody(errmsg);
            errreply.send();
        }
        catch (Exception e)
        {
            // failure to send the error reply is ignored
        }
    }

    /**
     * Case-insensitive exact match against the content types the shared ContentManager reports; a
     * miss is logged together with the target service.
     */
    public boolean isMimeTypeSupported(String mimeType)
    {
        /*
         * Check whether the server supports this mimetype
         */
        Enumeration e = cmanager.getSupportedTypes();
        while (e.hasMoreElements())
        {
            String k = (String) e.nextElement();
            if (mimeType.equalsIgnoreCase(k))
                return true;
        }
        JournalLogger.log(25, 68, 4, mimeType, bservice.toString());
        return false;
    }

    /**
     * Builds one outgoing message back to the sender of msg. Attachments accumulate in mp and
     * become the content only in send, so body text from addBody is replaced once any attachment
     * has been added.
     */
    protected class Reply
    {
        String smtp_server = null;
        MimeMessage rmsg = null;
        Multipart mp = null;
        Session rsession = null;

        public Reply() throws Exception
        {
            // Using system properties and the configured SMTP server, add new Message
            Properties props = System.getProperties();
            // System properties are used directly, so putting mail.smtp.host here changes it for
            // the whole JVM; watt.server.smtpServer wins, and when it is unset props is left as
            // is.
            smtp_server = Config
                    .getProperty(null, "watt.server.smtpServer");
            if (smtp_server == null)
                smtp_server = Config.getProperty(null, "mail.smtp.host");
            else
                props.put("mail.smtp.host", smtp_server);
            // getDefaultInstance returns the JVM-wide default session, which keeps the properties
            // from the call that first created it.
            rsession = Session.getDefaultInstance(props, null);

            rmsg = new MimeMessage(rsession);

            // reply to the Reply-To address, falling back to From
            Address[] recipients = null;

            // Replies go to Reply-To when present, else to From; with neither, construction fails
            // and callers treat the reply as unavailable.
            if ((recipients = msg.getReplyTo()) == null)
            {
                recipients = msg.getFrom();
            }

            if (recipients == null)
            {
                throw new Exception("No recipients to reply to");
            }
            rmsg.setRecipients(Message.RecipientType.TO, recipients);
            // if recipients come from RecipientType TO then use Server set
            // Recipients as From
            Address[] addr = null;
            // The first To address of the original becomes the sender, e.g. a message To a and b
            // is answered From a; with no To, setFrom() uses the session's default sender address.
            if ((addr = msg.getRecipients(Message.RecipientType.TO)) != null)
            {
                rmsg.setFrom(addr[0]);
            }
            else
            {
                rmsg.setFrom();
            }
            // set the subject and time for msg
            rmsg.setSubject("Re: " + msg.getSubject());
            rmsg.setSentDate(new Date());
        }

        public void addBody(String body)
        {
            try
            {
                // Sets the whole content to plain text; errors are swallowed.
                rmsg.setContent(body, "text/plain");
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Wraps the bytes in a part with empty headers and appends it. The attachment name gets
         * .out appended, e.g. data.csv becomes data.csv.out, and a missing name becomes xml.out.
         * The transfer encoding is declared 7bit, and any error drops the attachment silently.
         */
        public void addAttachment(byte[] bob, String filename)
        {
            try
            {
                if (mp == null)
                {
                    mp = new MimeMultipart();
                }
                InternetHeaders hdrs = new InternetHeaders();
                ByteArrayInputStream bar = new ByteArrayInputStream(bob);
                MimeBodyPart mbp = new MimeBodyPart(hdrs, bob);
                // add filename and content-transfer-enc header
                if (filename != null)
                {
                    mbp.setFileName(filename + ".out");
                }
                else
                {
                    mbp.setFileName("xml.out");
                }
                mbp.setHeader("Content-Transfer-Encoding", "7bit");
                mp.addBodyPart(mbp);
            }
            catch (Exception e)
            { // do not send errors back.
            }
        }

        /**
         * Attachments replace any body text here; a send failure is logged with the first To
         * recipient set in the constructor instead of being thrown.
         */
        public void send() throws MessagingException
        {
            if (rmsg == null)
                return;
            if (mp != null)
                rmsg.setContent(mp);
            try
            {
                Transport.send(rmsg);
            }
            catch (MessagingException e)
            {
                // log this send failure and move on
                Address[] recipients = rmsg
                        .getRecipients(Message.RecipientType.TO);
                JournalLogger.log(22, 68, 4, recipients[0].toString());
            }
        }
    }

    /**
     * Invokes the resolved service once per marked part on the thread that runs it, then passes
     * the collected outputs to processOutput. It shares the outer instance's fields, including
     * outputInfo, inService and the credentials.
     */
    public class RunService implements Runnable
    {

        /**
         * Parallel arrays by index: content bytes, msgInV marker, content type and original
         * filename of each part.
         */
        ByteOutputBuffer[] in;
        Values msgInV[];
        String mimeType[]; // the content type
        String filenames[]; // the original filename

        /**
         * Created eagerly in the constructors; stays null when the original message has no reply
         * address, which suppresses the output reply.
         */
        Reply reply = null;
        /**
         * Next free slot in outputInfo, incremented by write after each stored output.
         */
        int outlen = 0;

        /**
         * Single-invocation form: wraps its arguments into one-element arrays so run treats it
         * like a one-part message.
         */
        public RunService(ByteOutputBuffer in, Values msgInV,
                String contentTypeString, String filenames)
        {

            this.in = new ByteOutputBuffer[1];
            this.msgInV = new Values[1];
            this.mimeType = new String[1];
            this.filenames = new String[1];
            this.in[0] = in;
            this.msgInV[0] = msgInV;
            this.mimeType[0] = contentTypeString;
            this.filenames[0] = filenames;
            try
            {
                reply = new Reply();
            }
            catch (Exception e)
            {
            }

        }

        /**
         * Multi-part form: takes the arrays by reference, so their length sets the number of loop
         * passes and entries with a null msgInV are skipped.
         */
        public RunService(ByteOutputBuffer[] in, Values[] msgInV,
                String[] contentTypeString, String[] filenames)
        {

            this.in = in;
            this.msgInV = msgInV;
            this.mimeType = contentTypeString;
            this.filenames = filenames;
            try
            {
                reply = new Reply();
            }
            catch (Exception e)
            {
            }

        }

        public void run()
        {
            // Without a listener key nothing is invoked and no reply goes out.
            if (listenerKey == null)
            {
                JournalLogger.log(12, 68);
                return;
            }
            InvokeState.setCurrentListenerKey(listenerKey);
            // Authorization path: the user named by $user must exist, a $pass must have been
            // given, and it must match; any failure ends the task with an error reply and no
            // invocation.
            if (authRequired)
            {
                user = UserManager.getUser(username);
                // if no valid user, or no password supplied, reject
                if (user == null || password == null)
                {
                    sendErrMsg("Authorization Failed");
                    return;
                }
                // check password and store user info
                if (!user.checkPassword(password))
                {
                    sendErrMsg("Authorization Failed");
                    return;
                }
                InvokeState.setCurrentUser(user);
                InvokeState.setSessionUser(user);
            }
            else
            {
                // Otherwise the fixed user from setAuthorize is installed as both current and
                // session user.
                InvokeState.setCurrentUser(user);
                InvokeState.setSessionUser(user);
            }
            // write input, run service and get output values
            int num_services = in.length;
            // The loop count comes from in.length, which matches the other arrays in both
            // constructors.
            for (int i = 0; i < num_services; i++)
            {
                if (msgInV[i] != null)
                {
                    // Exposes this part's email properties to the invoked service through the
                    // current InvokeState, when one exists.
                    EmailProtocolInfo emailInfo = new EmailProtocolInfo(gProp[i]);
                    if (InvokeState.getCurrentState() != null)
                        InvokeState.getCurrentState().setProtocolInfoIf(
                                emailInfo);
                    try
                    {

                        // An AccessException stops the remaining parts and skips the output reply;
                        // other errors are logged and the next part still runs.
                        write(in[i], msgInV[i], mimeType[i], filenames[i]);
                    }
                    catch (AccessException ae)
                    {
                        // stop processing multi-part body if authorization
                        // fails
                        sendErrMsg("Access denied for user " + user.toString()
                                + " to service " + service.toString());
                        JournalLogger.log(9, 68, 4, user.toString(),
                                service.toString());
                        return;
                    }
                    catch (Exception e)
                    {
                        JournalLogger.log(13, 68, e.getMessage());
                    }
                }
            } // end for
            // reply with the collected service output
            if (outputInfo != null)
            {
                processOutput();
            }
        }

        /**
         * Builds the pipeline and runs the service for one part. Content bytes are parsed by the
         * server's handler for their type only when that type is supported; otherwise the input
         * starts empty. The decoded body values and the marker values are added, then the output
         * is stored in outputInfo as raw $msgBytesOut bytes or encoded by a template, the input
         * handler, or XML. Non-access failures are rethrown as EmailException carrying the message
         * text.
         */
        public void write(ByteOutputBuffer out, Values msgInV,
                String contentTypeString, String filename) throws IOException,
                EmailException, AccessException
        {

            byte b[] = new byte[8192];
            try
            {

                // Looked up again so a service that no longer resolves is reported; the invocation
                // itself still uses bservice.
                BaseService bs = Namespace.getService(service);
                if (bs == null)
                    throw new EmailException("no such service: " + service);

                ContentInfo cInfo = new ContentInfo(contentTypeString);
                String contentType = cInfo.getContentType();
                ContentHandler ch = null;
                if (out != null)
                {
                  // An unsupported type leaves ch null, so the bytes are ignored rather than
                  // rejected, while a supported type without a handler is an error.
                  if (isMimeTypeSupported(contentType))
                  {
                    ch = ServerAPI
                          .getContentHandler(contentType);
                    if (ch == null)
                       throw new EmailException("unknown content type: " + contentType);
                  }
                }

                InvokeState state = InvokeState.getCurrentState();

                // Guarantee state in thread
                if (state == null)
                {
                    // The task may run on a thread with no InvokeState; one is created so the
                    // service and content info can be set on it.
                    state = new InvokeState();
                    InvokeState.setCurrentState(state);
                }
                // ContentInfo holds the charset for parsing
                state.setService(bs);
                state.setContentInfo(cInfo);
                Values inV = null;
                if ((out != null) && (ch != null))
                {
                   inV = ch.getInputValues(new ByteArrayInputStream(out.toByteArray()), state);
                }
                else
                {
                   inV = new Values();
                }
                // Inputs are copied in this order: handler-parsed values, then body values, then
                // the message values.
                if (inService != null) inV.copyFrom(inService);

                // set MsgInfo in the pipeline before calling service
                if (msgInV != null)
                    inV.copyFrom(msgInV);

                // may throw AccessException
                Values outV = ServiceManager.invoke(bservice, inV, false);

                // remove $user and $pass from outV
                rmMsgInfo(outV);
                // A private $msgBytesOut byte array in the output bypasses all encoding and
                // becomes the reply attachment as is.
                byte raw[] = (byte[]) outV.getPrivate("$msgBytesOut");

                if (raw != null)
                {
                    // the service returned raw bytes for the reply
                    String trans = new String(raw);
                    outputInfo[outlen] = new OutputInfo(raw, outV,
                            filename);
                    outlen++;
                }
                else
                {
                    ByteOutputBuffer bob = new ByteOutputBuffer();

                    // Template output takes precedence; when it applies, bob already holds the
                    // encoded result.
                    if (putOutputTemplate(bob, outV))
                    {

                    }
                    else
                    {
                        // Without a template, the reply is encoded by the handler for the input
                        // type. text/plain input, and a part without a handler, are answered with
                        // XML instead.
                        if (ch != null && !contentType.toLowerCase()
                                .startsWith("text/plain"))
                        {
                            ch.putOutputValues(bob, outV, state);
                        }
                        else
                        {
                            // text/plain input gets XML output
                            ContentHandler_XML xmlch = new ContentHandler_XML();
                            xmlch.putOutputValues(bob, outV, state);
                        }
                    }
                    // An empty encoding still stores an entry with a zero-length array, so the
                    // part gets an empty attachment when replies are on.
                    if (bob.size() == 0)
                        raw = new byte[0];
                    else
                        raw = bob.toByteArray();
                    // Keep track of all the OutputInfo objects from multiple
                    // pieces
                    outputInfo[outlen] = new OutputInfo(raw, outV,
                            filename);
                    outlen++;
                } // raw

            }
            catch (AccessException ae)
            {
                // Rethrown unwrapped so run can tell access failures from other errors.
                throw ae;
            }
            catch (Exception e)
            {
                throw new EmailException("Server Error: " + e.getMessage());
            }

        }

        /**
         * Sends only when replies are enabled, a Reply exists and outputs were collected; each
         * stored output with non-null values and data becomes one attachment named after its
         * part's filename.
         */
        private void processOutput()
        {
            // iterate through all outputInfo results and send each piece
            // using reply Object

            if (reply == null)
                return;

            ContentHandler ch = null;
            if (!msgReply)
                return;

            if (outputInfo == null)
                return;

            try
            {
                // Only the first outlen entries are filled; slots beyond stay null.
                for (int i = 0; i < outlen; i++)
                {
                    if (outputInfo[i].outV == null)
                        continue;

                    if (outputInfo[i].data != null)
                    {
                        reply.addAttachment(outputInfo[i].data,
                                outputInfo[i].filename);
                    }

                }
                // all content created, now send it out
                reply.send();
            }
            catch (Exception e)
            {
                JournalLogger.log(13, 68, e.getMessage());
            }
        }

        /**
         * Removes the credential keys from service output, so an echoed $user or $pass is not
         * encoded into the reply.
         */
        private void rmMsgInfo(Values values)
        {
            if (values.containsKey(PASSWORD))
            { // get rid of $user and $pass if
                // present and filled
                values.remove(PASSWORD);
            }
            if (values.containsKey(USERNAME))
            {
                values.remove(USERNAME);
            }
        }

        /**
         * Same lookup as the outer putOutputTemplate: $template in the output, else the service's
         * template, with the type suffix added unless the name already ends with it.
         */
        private boolean putOutputTemplate(OutputStream os, Values out)
                throws IOException
        {
            boolean status = false;

            if (service != null)
            {
                com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) bservice.getPackage();
                String tmplType = bservice.getTemplateType();
                if (tmplType == null)
                {
                    tmplType = "xml";
                }
                String tmplName = out.getString("$template");

                if (tmplName == null)
                {
                    tmplName = bservice.getTemplate();
                }

                if (tmplName != null)
                {
                    File tmplDir = pkg.getTemplateDir();
                    File tmpl;
                    if (!tmplName.endsWith(tmplType))
                    {
                        tmpl = new File(tmplDir, tmplName + "." + tmplType);
                    }
                    else
                    {
                        tmpl = new File(tmplDir, tmplName);
                    }

                    if (tmpl.exists())
                    {
                        Coder coder = new Reporter(tmpl.getName(), tmplDir);

                        coder.encode(os, out);
                        status = true;
                    }
                }

            }

            return status;
        }
    }

    /**
     * Read-only view of one part's gProp entry, installed on the InvokeState before each
     * invocation; its only top-level property is transport.
     */
    protected class EmailProtocolInfo implements ProtocolInfoIf
    {
        // exposes the email transport properties of this message

        Values props;

        public EmailProtocolInfo(Values value)
        {
            this.props = value;
        }

        public Object getProtocolProperty(String property)
        {
            if (props == null)
                return null;
            return props.get(property);
        }

        /**
         * Always refuses changes.
         */
        public boolean setProtocolProperty(String property, String value)
        {
            return false;
        }

        public String[] getProtocolPropertyList()
        {
            return props.getValueKeys();
        }

        /**
         * No response properties are provided for email.
         */
        public IData getResponseProtocolProperties()
        {
            return null;
        }
    }

}
