/*
 * Tests the library's mail transactions by handing raw message files to Server.receiveMail, as the
 * server's mail listener would, and catching replies on an in-process GreenMail SMTP server on a
 * free port. Setup starts the mail server, points the server's SMTP properties at it, writes a
 * users file with two accounts, starts the server and registers the received method as a service,
 * so B2B mails are captured into static fields. Teardown restores or deletes the users file.
 * Before each test the mailboxes and the captured pipeline are cleared, so reply() sees only the
 * current test's mail.
 */
package com.wm.estd.common.smtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.net.email.EmailException;
import com.wm.util.JournalLogger;
import javax.mail.internet.MimeMessage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mails handed in as the server's e-mail listener does (Server.receiveMail); replies caught by GreenMail. */
class EmailTransactionTest
{
    /**
     * ET handles plain mails that are answered with a reply. IPET handles B2B mails that are
     * delivered to a service.
     */
    static final String ET = "com.wm.estd.common.smtp.EmailTransaction";
    static final String IPET = "com.wm.estd.common.smtp.IPEmailTransaction";
    static final String LOG = "wm.estd.common.log:log";
    /**
     * The name under which received is put into the namespace in start, inside the library's
     * package.
     */
    static final String RECEIVED = "com.wm.estd.common.smtp.EmailTransactionTest:received";
    static final Path USERS = Path.of(UserManager.USERS_FILE);

    static GreenMail smtp;
    static String oldUsers;
    /**
     * True when the users file's directory did not exist before, so stop removes that directory
     * too.
     */
    static boolean madeConfig;
    /**
     * These fields are static because the service calls the static received method. empty clears
     * got before each test, but gotStream keeps its old value until the next capture.
     */
    static IData got;
    static byte[] gotStream;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 with dynamicPort picks a free port, and the port actually used is read back for
        // mail.smtp.port.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        System.setProperty("watt.server.smtpServer", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        // The existing users file is saved before being overwritten with an administrator account
        // and a user with a password that the tests send.
        oldUsers = Files.exists(USERS) ? Files.readString(USERS) : null;
        madeConfig = !Files.isDirectory(USERS.getParent());
        Files.createDirectories(USERS.getParent());
        Files.writeString(USERS, "Administrator=manage\nbob=secret\n");
        // The server starts only after the users file and mail properties are in place. The
        // received service is registered afterwards, once the namespace exists.
        Server.startup();
        Namespace.current().putNode(new BaseService(NSName.create(RECEIVED)), PackageManager.getPackage("WmEstdCommonLib"));
    }

    @AfterAll
    static void stop() throws Exception
    {
        Server.shutdown();
        smtp.stop();
        // mail.smtp.host is cleared along with the two properties set in start.
        for (String key : new String[] {"watt.server.smtpServer", "mail.smtp.port", "mail.smtp.host"}) {
            System.clearProperty(key);
        }
        // Puts the saved users file back. Otherwise it deletes the file written in start and, if
        // start created it, its directory.
        if (oldUsers != null) {
            Files.writeString(USERS, oldUsers);
        } else {
            Files.delete(USERS);
            if (madeConfig) {
                Files.delete(USERS.getParent());
            }
        }
    }

    @BeforeEach
    void empty() throws Exception
    {
        // Empty mailboxes keep reply's wait for one message from being satisfied by an earlier
        // test's mail.
        smtp.purgeEmailFromAllMailboxes();
        got = null;
    }

    /** A test package's service for B2B mails: keeps its pipeline and reads the stream it got. */
    public static void received(IData pipeline) throws Exception
    {
        got = pipeline;
        // The stream is read inside the service call and kept as bytes, for comparison with the
        // mail file.
        gotStream = ((InputStream) ValuesEmulator.get(pipeline, "stream")).readAllBytes();
    }

    String mail(String name, String text) throws Exception
    {
        Path file = dir.resolve(name);
        // Line ends become CRLF, and the file written here is what gotStream is later compared
        // against.
        Files.writeString(file, text.replace("\n", "\r\n"));
        return file.toString();
    }

    static MimeMessage reply() throws Exception
    {
        // Fails unless at least one message arrives within 5 seconds. Only the first received
        // message is returned.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        return smtp.getReceivedMessages()[0];
    }

    @Test
    void textPlainMailInvokesTheServiceAndRepliesWithItsOutputAsXml() throws Exception
    {
        String file = mail("order.eml", "From: Alice <alice@example.com>\nTo: orders@example.com\nSubject: order 42\n"
            + "Content-Type: text/plain\n\nmsg=Order+42+received&logLevel=2&moduleName=Mail&$user=bob&$pass=secret\n");
        // With "true" as the last argument, the $user and $pass pair in the body is checked
        // against the users file.
        assertTrue(Server.receiveMail(file, ET, LOG, "", true, true, "true") instanceof EmailTransaction);

        // The msg parameter reaches the journal log form-decoded: "Order+42+received" becomes
        // "Order 42 received".
        assertTrue(Files.readString(Path.of(JournalLogger.LOG_FILE)).contains("Order 42 received"));
        MimeMessage reply = reply();
        // The reply goes to the original sender, comes from the address the mail was sent to, and
        // puts "Re: " before the subject.
        assertEquals("Re: order 42", reply.getSubject());
        assertEquals("Alice <alice@example.com>", reply.getAllRecipients()[0].toString());
        assertEquals("orders@example.com", reply.getFrom()[0].toString());
        String body = GreenMailUtil.getBody(reply);
        assertTrue(body.contains("filename=xml.out"), body);
        assertTrue(body.contains("<value name=\"msg\">Order 42 received</value>"), body);
        // The credentials sent in the body must not appear in the reply.
        assertFalse(body.contains("secret") || body.contains("$user"), body);
    }

    @Test
    void aPartWithoutAHandlerIsAnsweredAsXml() throws Exception
    {
        String file = mail("alt.eml", "From: alice@example.com\nTo: orders@example.com\nSubject: po\nMIME-Version: 1.0\n"
            + "Content-Type: multipart/alternative; boundary=\"a1\"\n\n--a1\nContent-Type: text/plain\n\nid=po-Alt3-x\n"
            + "--a1\nContent-Type: text/html\n\n<p>id=po-Alt3-x</p>\n--a1--\n");
        // The text/html part has no handler, but the text/plain part's parameters still reach
        // getInstanceID. Example: id po-Alt3-x comes back as instanceID Alt3 in the XML reply.
        Server.receiveMail(file, ET, "wm.estd.common.util:getInstanceID", "", true, true, "Administrator");
        String body = GreenMailUtil.getBody(reply());
        assertTrue(body.contains("<value name=\"instanceID\">Alt3</value>"), body);
    }

    @Test
    void b2bMailReachesTheServiceWithContentInfoProtocolInfoAndTheUnreadStream() throws Exception
    {
        // A B2B message of multipart/related with type text/xml and a start part. contentInfo must
        // report its content-type, its type and its boundary.
        String related = "From: partner@example.com\nTo: b2b@example.com\nSubject: PO 7\nMIME-Version: 1.0\n"
            + "Content-Type: multipart/related; type=\"text/xml\"; boundary=\"b1\"; start=\"<env>\"\n\n"
            + "--b1\nContent-Type: text/xml\nContent-ID: <env>\n\n<Envelope>PO 7</Envelope>\n--b1--\n";
        String file = mail("po.eml", related);
        // With IPET no reply is awaited, and the mail is handed to the received service instead.
        assertTrue(Server.receiveMail(file, IPET, RECEIVED, "", false, false, "Administrator") instanceof IPEmailTransaction);

        IData info = (IData) ValuesEmulator.get(got, "contentInfo");
        assertEquals("multipart/related", ValuesEmulator.getString(info, "content-type"));
        assertEquals("text/xml", ValuesEmulator.getString(info, "type"));
        assertEquals("b1", ValuesEmulator.getString(info, "boundary"));
        IData protocol = (IData) ValuesEmulator.get(got, "protocolInfo");
        assertEquals("smtp", ValuesEmulator.getString(protocol, "protocol_type"));
        assertEquals("PO 7", ValuesEmulator.getString(protocol, "subject"));
        assertArrayEquals(new String[] {"partner@example.com"}, (String[]) ValuesEmulator.get(protocol, "from"));
        // The service gets the whole file unread, headers included, and not only the XML part.
        assertArrayEquals(Files.readAllBytes(Path.of(file)), gotStream);

        // only multipart/related of type multipart/related, multipart/signed or text/xml, and no "Re: "
        got = null;
        // Only the type parameter changes here: multipart/signed is delivered. application/xml
        // returns null with no delivery, and so does a subject starting with "Re: ".
        assertNotNull(Server.receiveMail(mail("signed.eml", related.replace("\"text/xml\"", "\"multipart/signed\"")),
            IPET, RECEIVED, "", false, false, "Administrator"));
        assertNotNull(got);
        got = null;
        assertNull(Server.receiveMail(mail("xml.eml", related.replace("\"text/xml\"", "\"application/xml\"")),
            IPET, RECEIVED, "", false, false, "Administrator"));
        assertNull(Server.receiveMail(mail("re.eml", related.replace("Subject: PO 7", "Subject: Re: PO 7")),
            IPET, RECEIVED, "", false, false, "Administrator"));
        assertNull(got);
    }

    /**
     * Sends one mail and returns the trimmed body of the reply. If receiveMail throws, the message
     * must name the invalid service.
     */
    String errorReply(String subject, String type, String body, String service, String authorize) throws Exception
    {
        smtp.purgeEmailFromAllMailboxes();
        String file = mail("err.eml", "From: alice@example.com\nTo: orders@example.com\nSubject: " + subject
            + "\nContent-Type: " + type + "\n\n" + body + "\n");
        try {
            Server.receiveMail(file, ET, service, "", true, true, authorize);
        } catch (EmailException e) {
            assertEquals("emailInvalidSvc: " + service, e.getMessage());
        }
        MimeMessage reply = reply();
        assertEquals("Re: " + subject, reply.getSubject());
        return GreenMailUtil.getBody(reply).trim();
    }

    @Test
    void errorRepliesGoToTheSenderAndReturnedMailIsSkipped() throws Exception
    {
        // The cases are an unknown service, an HTML body where text/plain is needed, a wrong
        // password, an unknown user, and an authorize user with no access to the service.
        assertEquals("ERROR: Invalid service: wm.estd.common.log:nothing",
            errorReply("a", "text/plain", "msg=x", "wm.estd.common.log:nothing", "Administrator"));
        assertEquals("Could not process message: Main message body must have content type of text/plain",
            errorReply("b", "text/html", "<p>msg=x</p>", LOG, "Administrator"));
        assertEquals("Authorization Failed", errorReply("c", "text/plain", "msg=x&$user=bob&$pass=wrong", LOG, "true"));
        assertEquals("Authorization Failed", errorReply("d", "text/plain", "msg=x&$user=eve&$pass=secret", LOG, "true"));
        assertEquals("Access denied for user mallory to service " + LOG,
            errorReply("e", "text/plain", "msg=x", LOG, "mallory"));

        smtp.purgeEmailFromAllMailboxes();
        String bounce = mail("bounce.eml", "From: MAILER-DAEMON@example.com\nTo: orders@example.com\n"
            + "Subject: Returned mail: see transcript\nContent-Type: text/plain\n\nmsg=x\n");
        // Mail from MAILER-DAEMON with a "Returned mail" subject is refused with
        // emailSkipReturnedMsg, and no reply arrives within 300 ms.
        assertEquals("emailSkipReturnedMsg",
            assertThrows(EmailException.class, () -> Server.receiveMail(bounce, ET, LOG, "", true, true, "Administrator")).getMessage());
        assertFalse(smtp.waitForIncomingEmail(300, 1));
    }
}
