/*
 * Tests the transport layer through its public entry points. Transports are registered with TRP by
 * name and reached through the wm.estd.common.trp.trputils services, which also compute the retry
 * settings. Transport.http runs against a local HttpServer, Transport.smtp against a local
 * GreenMail server, and the multipart/related content handler is driven both through Server.http
 * and directly. The server is started once before all tests and shut down after them.
 * StepTransport records each transport method it receives in the pipeline's steps field, so a test
 * can see which calls reached which transport and in what order.
 */
package wm.estd.common.trp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.ContentInfo;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.trp.ContentHandler_MP_REL;
import com.wm.estd.common.trp.FwkUtils;
import com.wm.estd.common.trp.InvalidContentHandlerException;
import com.wm.estd.common.trp.InvalidContentTypeException;
import com.wm.estd.common.trp.InvalidTransportException;
import com.wm.estd.common.trp.InvalidTransportTypeException;
import com.wm.estd.common.trp.RnifTransportIf;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.trp.TRPHttpException;
import com.wm.estd.common.trp.Transport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Transports and content handlers: the TRP registry, the trputils services and Transport.http/smtp. */
public class TrpTest
{
    /** A caller's transport: notes each step in "steps". */
    public static class StepTransport extends Transport
    {
        /**
         * Appends the name to the space-separated steps string, starting the string when it is
         * absent, so the pipeline itself records the call order.
         */
        static void step(IData data, String name)
        {
            String steps = ValuesEmulator.getString(data, "steps");
            ValuesEmulator.put(data, "steps", steps == null ? name : steps + " " + name);
        }

        public IData inboundValidation(IData d) { step(d, "inboundValidation"); return d; }
        public IData send(IData d) { step(d, "send"); return d; }
        public void sendSyncResponse(IData d) { step(d, "sendSyncResponse"); }
        public void sendReceiptAck(IData d) { step(d, "sendReceiptAck"); }
        public void sendException(IData d) { step(d, "sendException"); }
        public void verifyAcknowledgement(IData d) { step(d, "verifyAcknowledgement"); }
    }

    /**
     * Implementing RnifTransportIf adds startNOF. The plain StepTransport lacks it, and the
     * dispatch test relies on that difference.
     */
    public static class RnifTransport extends StepTransport implements RnifTransportIf
    {
        public IData startNOF(IData d) { step(d, "startNOF"); return d; }
    }

    /**
     * The receive service sets these during the listener test, and the test reads them back after
     * Server.http returns.
     */
    static IData received;
    static String receivedBody;

    /** The service the HTTP listener posts to in multipartRelatedBodyReachesTheService. */
    public static void receive(IData pipeline) throws Exception
    {
        received = pipeline;
        // The body arrives as an InputStream under "stream". It is read fully here, while the
        // request is still being handled, and kept as UTF-8 text.
        receivedBody = new String(((InputStream) ValuesEmulator.get(pipeline, "stream")).readAllBytes(), StandardCharsets.UTF_8);
        // The status placed in the pipeline is what the listener prints as "Validation Status:
        // VALID".
        ValuesEmulator.put(pipeline, "status", "VALID");
    }

    @BeforeAll
    static void start() throws Exception
    {
        Server.startup();
    }

    @AfterAll
    static void stop()
    {
        Server.shutdown();
    }

    static IData pipeline(Object[][] pairs)
    {
        return IDataFactory.create(pairs);
    }

    @Test
    void transportServicesHandThePipelineToTheNamedTransport() throws Exception
    {
        // The transport is registered as "Rnif" but the pipeline names "RNIF". Because its steps
        // still end in startNOF, the lookup must ignore case.
        TRP.registerTransport("Rnif", new RnifTransport());
        TRP.registerTransport("plain", new StepTransport());
        IData rnif = pipeline(new Object[][] {{"transportName", "RNIF"}});
        IData plain = pipeline(new Object[][] {{"transportName", "plain"}});
        // Each service is invoked on both pipelines, and encodeNSend lands in send. startNOF
        // reaches only the transport implementing RnifTransportIf, so the plain pipeline's steps
        // end without it, yet that call still raises no exception.
        for (String service : new String[] {"inboundValidation", "encodeNSend", "sendSyncResponse",
                "sendReceiptAck", "verifyAcknowledgement", "sendException", "startNOF"}) {
            Service.doInvoke("wm.estd.common.trp.trputils", service, rnif);
            Service.doInvoke("wm.estd.common.trp.trputils", service, plain);
        }
        String steps = "inboundValidation send sendSyncResponse sendReceiptAck verifyAcknowledgement sendException";
        assertEquals(steps + " startNOF", ValuesEmulator.getString(rnif, "steps"));
        assertEquals(steps, ValuesEmulator.getString(plain, "steps"));
    }

    @Test
    void missingOrUnknownTransportNameGivesThePackagesMessage()
    {
        // A missing transportName and a name that matches no registration each make the service
        // fail with a ServiceException carrying the package's own message.
        ServiceException missing = assertThrows(ServiceException.class,
            () -> Service.doInvoke("wm.estd.common.trp.trputils", "encodeNSend", pipeline(new Object[0][])));
        assertTrue(missing.getMessage().contains("Pipeline variable transportName is null."), missing.getMessage());
        ServiceException unknown = assertThrows(ServiceException.class, () -> Service.doInvoke(
            "wm.estd.common.trp.trputils", "startNOF", pipeline(new Object[][] {{"transportName", "nosuch"}})));
        assertTrue(unknown.getMessage().contains("Transport not found for 'nosuch'"), unknown.getMessage());
    }

    @Test
    void retryCountAndWaitTakeTheDefaultsForZeroAndMinusOne() throws Exception
    {
        // Each row holds max retries, retry wait in milliseconds, then the expected retryCount,
        // retryWait and newRetryCount. The rows with absent, 0 and -1 retries all expect 5 and 20.
        // Otherwise the wait comes out in whole seconds (45000 gives 45, 1500 gives 1), and
        // newRetryCount is one less than retryCount (3 gives 2, -3 gives -4).
        Object[][] cases = {
            {null, null, "5", "20", "4"}, {"0", "-1000", "5", "20", "4"}, {"-1", "500", "5", "20", "4"},
            {"3", "45000", "3", "45", "2"}, {"-3", "1500", "-3", "1", "-4"}};
        for (Object[] c : cases) {
            IData p = pipeline(new Object[][] {{"DeliveryMaxRetries", c[0]}, {"DeliveryRetryWait", c[1]}});
            Service.doInvoke("wm.estd.common.trp.trputils", "getRetryCountAndWait", p);
            assertEquals(c[2], ValuesEmulator.getString(p, "retryCount"));
            assertEquals(c[3], ValuesEmulator.getString(p, "retryWait"));
            assertEquals(c[4], ValuesEmulator.getString(p, "newRetryCount"));
        }
    }

    @Test
    void httpPostsToTheUrlAndRetriesAFailedPost() throws Exception
    {
        List<String> requests = new ArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler logs each request's content type and body. It answers 503 "busy" to the very
        // first call of the whole test and to every call on /down, and 200 with <Ack/> to
        // everything else.
        server.createContext("/", x -> {
            requests.add(x.getRequestHeaders().getFirst("Content-Type") + " "
                + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean fail = calls.incrementAndGet() == 1 || x.getRequestURI().getPath().equals("/down");
            byte[] body = (fail ? "busy" : "<Ack/>").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(fail ? 503 : 200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // With two retries and a one-second wait, the first post gets 503 and the retry gets
            // 200. Exactly two identical requests are logged, and the pipeline ends with
            // statusCode 200 and the response body.
            IData p = pipeline(new Object[][] {{"url", url + "/in"}, {"data", "<Order/>"},
                {"contentType", "text/xml"}, {"DeliveryMaxRetries", "2"}, {"DeliveryRetryWait", "1000"}});
            new StepTransport().http(p);
            assertEquals(List.of("text/xml <Order/>", "text/xml <Order/>"), requests);
            assertEquals("200", ValuesEmulator.getString(p, "statusCode"));
            assertEquals("<Ack/>", ValuesEmulator.getString(p, "body"));

            // With one retry, /down fails on both attempts (calls 3 and 4), so the counter ends at
            // 4. http then throws TRPHttpException with the status in its message and still leaves
            // statusCode 503 in the pipeline.
            IData down = pipeline(new Object[][] {{"url", url + "/down"}, {"data", "x"},
                {"DeliveryMaxRetries", "1"}, {"DeliveryRetryWait", "1000"}});
            TRPHttpException e = assertThrows(TRPHttpException.class, () -> new StepTransport().http(down));
            assertTrue(e.getMessage().contains("HTTP failed with following error:\n503"), e.getMessage());
            assertEquals(4, calls.get());
            assertEquals("503", ValuesEmulator.getString(down, "statusCode"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void smtpSendsTheDataAsMailThroughTheServersSmtpServer() throws Exception
    {
        int port;
        // Binding to port 0 and closing again yields a port number that is free at that moment,
        // for the mail server to use.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        mail.start();
        // The mail reaches GreenMail only if smtp honours these two properties. Both are cleared
        // in finally so later tests are unaffected.
        System.setProperty("watt.server.smtpServer", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        try {
            new StepTransport().smtp(pipeline(new Object[][] {{"to", "partner@example.com"},
                {"from", "hub@example.com"}, {"subject", "Order 42"}, {"data", "<Order/>"},
                {"contentType", "text/xml"}}));
            // Exactly one message must arrive, with its sender, recipient, subject, content type
            // and body all taken from the pipeline's fields.
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("hub@example.com", got[0].getFrom()[0].toString());
            assertEquals("partner@example.com", got[0].getAllRecipients()[0].toString());
            assertEquals("Order 42", got[0].getSubject());
            assertTrue(got[0].getContentType().startsWith("text/xml"));
            assertEquals("<Order/>", GreenMailUtil.getBody(got[0]));
        } finally {
            System.clearProperty("watt.server.smtpServer");
            System.clearProperty("mail.smtp.port");
            mail.stop();
        }
    }

    @Test
    void multipartRelatedBodyReachesTheServiceThroughTheHttpListener(@TempDir Path dir) throws Exception
    {
        // A one-part multipart body with boundary b1, using CRLF line ends as MIME requires.
        String body = "--b1\r\nContent-Type: text/xml\r\n\r\n<Order/>\r\n--b1--\r\n";
        Path file = Files.writeString(dir.resolve("body"), body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Server.http reports on standard output, so output is redirected to a buffer and restored
        // in finally even if the call throws.
        System.setOut(new PrintStream(out, true));
        int status;
        try {
            // The content type uses mixed case and extra spaces around its parameters, yet the
            // handler must still find the boundary b1 and the type text/xml.
            status = Server.http(file.toString(), "Multipart/Related; Type=\"text/xml\" ; boundary=b1",
                "wm.estd.common.trp.TrpTest:receive");
        } finally {
            System.setOut(stdout);
        }
        assertEquals(0, status);
        // Line ends are normalised so the check does not depend on the platform's separator.
        assertEquals("HTTP 200 OK\nValidation Status: VALID\n", out.toString().replace("\r\n", "\n"));
        assertEquals(body, receivedBody);
        // contentInfo keeps the media type as sent, in its original case, with the boundary stored
        // separately. protocolInfo names the protocol and carries the body length, which here
        // equals the character count because the body is ASCII.
        IData info = ValuesEmulator.getValues(received, "contentInfo");
        assertEquals("Multipart/Related", ValuesEmulator.getString(info, "content-type"));
        assertEquals("b1", ValuesEmulator.getString(info, "boundary"));
        IData protocol = ValuesEmulator.getValues(received, "protocolInfo");
        assertEquals("http", ValuesEmulator.getString(protocol, "protocol_type"));
        assertEquals(String.valueOf(body.length()), ValuesEmulator.getString(protocol, "Content-Length"));
        // isType matches the media type regardless of case but requires the type parameter to
        // match, so application/xml is refused.
        assertTrue(FwkUtils.isType(received, "multipart/related", "text/xml"));
        assertFalse(FwkUtils.isType(received, "multipart/related", "application/xml"));
    }

    @Test
    void requestWithoutATransportPropertyGetsAnEmptyProtocolInfo() throws Exception
    {
        // The handler is called directly with a hand-built state whose protocol info lookup
        // returns null for every name. protocolInfo then comes back present but empty, while
        // contentInfo still holds the boundary.
        InvokeState state = new InvokeState();
        state.setContentInfo(new ContentInfo("multipart/related; type=text/xml; boundary=b1"));
        state.setProtocolInfoIf(name -> null);
        IData in = (IData) new ContentHandler_MP_REL().getInputValues(new ByteArrayInputStream(new byte[0]), state);
        assertEquals("b1", ValuesEmulator.getString(ValuesEmulator.getValues(in, "contentInfo"), "boundary"));
        assertEquals(0, ValuesEmulator.getKeys(ValuesEmulator.getValues(in, "protocolInfo")).length);
    }

    @Test
    void registryRejectsEmptyTypesAndNullHandlersAndForgetsRemovedOnes() throws Exception
    {
        // An empty or null content type, a null handler, an empty transport name and a null
        // transport are each refused with their own exception type.
        InvalidContentTypeException type = assertThrows(InvalidContentTypeException.class,
            () -> TRP.registerContentHandler("", new ContentHandler_MP_REL()));
        assertTrue(type.getMessage().startsWith("Invalid content type"));
        assertThrows(InvalidContentHandlerException.class, () -> TRP.registerContentHandler("text/x", null));
        for (InvalidContentTypeException e : new InvalidContentTypeException[] {
                assertThrows(InvalidContentTypeException.class, () -> TRP.lookUp("")),
                assertThrows(InvalidContentTypeException.class, () -> TRP.removeContentHandler(null))}) {
            assertTrue(e.getMessage().startsWith("Invalid content type"), e.getMessage());
        }
        assertThrows(InvalidTransportTypeException.class, () -> TRP.registerTransport("", new StepTransport()));
        assertThrows(InvalidTransportException.class, () -> TRP.registerTransport("x", null));

        // multipart/related has a handler registered by default. After removal lookUp gives null,
        // and finally registers the handler again so the listener tests still find it.
        assertTrue(TRP.lookUp("multipart/related") instanceof ContentHandler_MP_REL);
        TRP.removeContentHandler("multipart/related");
        try {
            assertNull(TRP.lookUp("multipart/related"));
        } finally {
            TRP.registerContentHandler("multipart/related", new ContentHandler_MP_REL());
        }
    }
}
