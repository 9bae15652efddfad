/*
 * Tests the wm.estd.common.util services and the message classes BundleUtil, IPException,
 * Resources and TRP, against a started server. Setup sets the JVM default time zone to Asia/Tokyo
 * before startup, so any use of the local zone by the ISO 8601 helpers would be visible. Most
 * tests call services by name through call and read results back from the pipeline they passed in.
 * Several tests inspect the newest activity log entry to see what a service logged, and compare
 * entry counts to show that nothing was added. Static members of util are used directly, including
 * the bundle in util.res.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.err.ActivityLog;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.resources.Resources;
import com.wm.estd.common.trp.ContentHandler_MP_REL;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.JournalLogger;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.LongStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The util services and the message classes, through the package as the start loads it. */
class UtilServicesTest
{
    /**
     * Folder of the services under test; it is also joined with ":" to build full names for
     * invokeService and invokeTrap.
     */
    static final String UTIL = "wm.estd.common.util";

    @BeforeAll
    static void start() throws Exception
    {
        // a server outside the GMT zone (with no summer time), for the ISO 8601 helpers
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Started only after the default zone is changed.
        Server.startup();
    }

    @AfterAll
    static void stop()
    {
        Server.shutdown();
    }

    static IData doc(Object[][] pairs)
    {
        return IDataFactory.create(pairs);
    }

    static IData call(String service, IData pipeline) throws Exception
    {
        return Service.doInvoke(UTIL, service, pipeline);
    }

    /**
     * Returns the value as a string through ValuesEmulator.getString.
     */
    static String get(IData pipeline, String key)
    {
        return ValuesEmulator.getString(pipeline, key);
    }

    /**
     * Returns null on an empty log, otherwise the last array element, which the tests treat as the
     * newest entry.
     */
    static ActivityLogEntry lastActivity()
    {
        ActivityLogEntry[] all = ActivityLog.getEntries();
        return all.length == 0 ? null : all[all.length - 1];
    }

    @Test
    void initRegistersBundleAndMultipartHandlerAndShutdownRemovesIt() throws Exception
    {
        // The bundle registered under WmEstdCommonLib is the very object held in util.res, and its
        // class name ends in resources.IPRes.
        assertSame(util.res, Resources.getResourceBundle("WmEstdCommonLib"));
        assertTrue(util.res.getClass().getName().endsWith("resources.IPRes"));
        assertTrue(TRP.lookUp("multipart/related") instanceof ContentHandler_MP_REL);
        // Shutting down unregisters the multipart/related handler.
        Server.shutdown();
        try {
            assertNull(TRP.lookUp("multipart/related"));
        } finally {
            // Restarting in finally keeps a running server for the tests that follow, even if the
            // lookup check fails.
            Server.startup();
        }
        // After the restart, lookup matches a content type written in different case and carrying
        // parameters.
        assertTrue(TRP.lookUp("Multipart/Related; type=text/xml") instanceof ContentHandler_MP_REL);
    }

    @Test
    void messagesComeFromTheBundleWithTheirKey() throws Exception
    {
        String key = "ESIPRT.000000.000003";
        // format substitutes the parameter and appends a tab, the key in brackets, and a trailing
        // space.
        assertEquals("Pipeline variable a is null.\t[" + key + "] ", BundleUtil.format(util.res, key, new String[] {"a"}));
        // a second call gets its own values: the bundle's entry is left as it was
        assertEquals("Pipeline variable b is null.\t[" + key + "] ", BundleUtil.format(util.res, key, new String[] {"b"}));
        // formatNoKey returns the same text without the key suffix.
        assertEquals("Pipeline variable c is null.", BundleUtil.formatNoKey(util.res, key, new String[] {"c"}));
        // getStrings returns three values: the formatted message, an empty suggested action, and
        // the level "0".
        assertArrayEquals(new String[] {"Pipeline variable d is null.\t[" + key + "] ", "", "0"},
            BundleUtil.getStrings(util.res, key, new String[] {"d"}));
        // Calling getStrings did not change the bundle entry either, so a new parameter is still
        // substituted.
        assertEquals("Pipeline variable e is null.\t[" + key + "] ", BundleUtil.format(util.res, key, new String[] {"e"}));

        // The message is laid out as Error, Suggested Action, Level and Service Call Stack lines,
        // followed by the exception's class name.
        String message = IPException.fromResource(util.res, key, new String[] {"orderId"}, null).getMessage();
        assertTrue(message.startsWith("\n\tError: Pipeline variable orderId is null.\t[" + key + "] \n\tSuggested Action: "
            + "\n\tLevel: 0\n\tService Call Stack:\n\n" + IPException.class.getName()), message);
        // With a cause, the cause's message follows "Error Message:" after the formatted text.
        String wrapped = IPException.fromResource(util.res, "ESIPRT.000000.000001", new String[] {"svc"},
            new IllegalStateException("boom")).getMessage();
        assertTrue(wrapped.contains("Error while executing service svc\t[ESIPRT.000000.000001] \n\tError Message: boom\n"), wrapped);

        // an unknown key or no bundle gives the bare key
        assertEquals("NO.SUCH.KEY", BundleUtil.format(util.res, "NO.SUCH.KEY", null));
        // formatNoKey with a null bundle returns the key unchanged.
        assertEquals("NO.SUCH.KEY", BundleUtil.formatNoKey(null, "NO.SUCH.KEY", null));
        assertArrayEquals(new String[] {"NO.SUCH.KEY", "", "0"}, BundleUtil.getStrings(util.res, "NO.SUCH.KEY", null));

        // another package's bundle, found under its name in any case; a null bundle is refused
        ResourceBundle other = new ListResourceBundle() {
            protected Object[][] getContents()
            {
                // An entry has the same three-part shape that getStrings returns: message with a
                // {0} placeholder, suggested action, and level.
                return new Object[][] {{"X.1", new String[] {"Partner {0} unknown", "", "0"}}};
            }
        };
        Resources.registerResourceBundle("OtherPkg", other);
        // Registered as OtherPkg but found as otherpkg.
        assertSame(other, Resources.getResourceBundle("otherpkg"));
        // Registering a null bundle throws an IPException carrying its own key.
        IPException refused = assertThrows(IPException.class, () -> Resources.registerResourceBundle("OtherPkg", null));
        assertTrue(refused.getMessage().contains("Supplied ResourceBundle is null\t[ESIPRT.000000.000026]"));
    }

    @Test
    void writeLogAddsAnActivityEntryAndServerLogLine() throws Exception
    {
        // The parameters document is passed along with the message, brief message and level.
        IData pipeline = call("writeLog", doc(new Object[][] {
            {"message", "disk almost full"}, {"briefMessage", "disk"}, {"TNLevel", "WARNING"},
            {"parameters", doc(new Object[][] {{"id", "C42"}})}}));
        ActivityLogEntry entry = lastActivity();
        // Level WARNING becomes the entry type "Warning".
        assertEquals("Warning", entry.getString("EntryType"));
        assertEquals("disk", entry.getString("BriefMessage"));
        assertEquals("disk almost full", entry.getString("FullMessage"));
        // The entry's fields are not left behind as pipeline outputs.
        assertNull(ValuesEmulator.get(pipeline, "FullMessage"));
        assertNull(ValuesEmulator.get(pipeline, "EntryType"));
        // The same message is also written to the journal log file.
        assertTrue(Files.readString(Path.of(JournalLogger.LOG_FILE)).contains("[2] Activity log: Warning: disk almost full"));

        // a brief message alone is the full one too; OFF is a message; no message logs nothing
        call("writeLog", doc(new Object[][] {{"briefMessage", "short"}, {"TNLevel", "OFF"}}));
        // OFF is logged with the entry type "Message", and the brief message alone becomes the
        // full message too.
        assertEquals("Message", lastActivity().getString("EntryType"));
        assertEquals("short", lastActivity().getString("FullMessage"));
        int count = ActivityLog.getEntries().length;
        // With neither message nor briefMessage, no entry is added, as the unchanged count shows.
        call("writeLog", doc(new Object[][] {{"TNLevel", "ERROR"}}));
        assertEquals(count, ActivityLog.getEntries().length);
    }

    @Test
    void writeI18NLogUsesTheCallingServicesPackageBundle() throws Exception
    {
        IData input = doc(new Object[][] {{"key", "ESIPRT.000000.000003"}, {"parms", new String[] {"orderId"}}});
        // Running writeI18NLog through invokeService gives it a calling service, and therefore a
        // package whose bundle supplies the message.
        IData out = (IData) ValuesEmulator.get(call("invokeService", doc(new Object[][] {
            {"serviceName", UTIL + ":writeI18NLog"}, {"input", input}})), "output");
        assertEquals("Pipeline variable orderId is null.\t[ESIPRT.000000.000003] ", get(out, "localizedMessage"));
        assertEquals(get(out, "localizedMessage"), lastActivity().getString("FullMessage"));

        // an unknown key is logged bare; with no calling service there is no package, so nothing is logged
        input = doc(new Object[][] {{"key", "NO.SUCH.KEY"}});
        call("invokeService", doc(new Object[][] {{"serviceName", UTIL + ":writeI18NLog"}, {"input", input}}));
        // The result is read from input, the document that was handed to the inner service as its
        // pipeline.
        assertEquals("NO.SUCH.KEY", get(input, "localizedMessage"));
        assertEquals("NO.SUCH.KEY", lastActivity().getString("FullMessage"));
        int count = ActivityLog.getEntries().length;
        // Called directly, with no calling service, it returns the bare key and logs nothing.
        assertEquals("ESIPRT.000000.000003", get(call("writeI18NLog", doc(new Object[][] {
            {"key", "ESIPRT.000000.000003"}})), "localizedMessage"));
        assertEquals(count, ActivityLog.getEntries().length);
    }

    @Test
    void idsAndTime() throws Exception
    {
        IData pipeline = call("createContentID", IDataFactory.create());
        assertTrue(get(pipeline, "contentID").matches("-?\\d+\\.\\d+\\.JavaMail\\..+@.+"), get(pipeline, "contentID"));
        String fin = get(call("createFinID", IDataFactory.create()), "finID");
        // finID is 16 digits, and two calls in a row give different values.
        assertTrue(fin.matches("\\d{16}"), fin);
        assertNotEquals(fin, get(call("createFinID", IDataFactory.create()), "finID"));
        String pid = get(call("createPID", IDataFactory.create()), "processID");
        assertNotEquals(pid, get(call("createPID", IDataFactory.create()), "processID"));
        // Worked example: in "a-b-c-d" the first "-" is at index 1 and the last at index 5, so the
        // text between them is substring(2, 5) = "b-c".
        assertEquals("b-c", get(call("getInstanceID", doc(new Object[][] {{"id", "a-b-c-d"}})), "instanceID"));
        // The default pattern gives a compact UTC stamp with milliseconds and a Z suffix.
        assertTrue(get(call("dateTimeUTC", IDataFactory.create()), "value").matches("\\d{8}T\\d{6}\\.\\d{3}Z"));
        // zzz prints UTC even though the default zone is Tokyo.
        assertTrue(get(call("dateTimeUTC", doc(new Object[][] {{"pattern", "yyyy-MM-dd zzz"}})), "value")
            .matches("\\d{4}-\\d\\d-\\d\\d UTC"));

        // no id, no "-" in it, a single "-"
        assertTrue(assertThrows(IPException.class, () -> call("getInstanceID", IDataFactory.create()))
            .getMessage().contains("id is required\t[ESIPRT.000000.000011]"));
        assertTrue(assertThrows(IPException.class, () -> call("getInstanceID", doc(new Object[][] {{"id", "abc"}})))
            .getMessage().contains("Could not find starting index for character \" - \"\t[ESIPRT.000000.000024]"));
        // For "a-b" the first and last "-" are both at index 1, so substring(2, 1) fails with
        // "begin 2, end 1".
        assertTrue(assertThrows(IPException.class, () -> call("getInstanceID", doc(new Object[][] {{"id", "a-b"}})))
            .getMessage().contains("Error Message: begin 2, end 1"));
        // a pattern pub.date cannot use
        assertTrue(assertThrows(IPException.class, () -> call("dateTimeUTC", doc(new Object[][] {{"pattern", "qq"}})))
            .getMessage().contains("Error while executing service wm.ip.util:dateTimeUTC"));
    }

    @Test
    void iso8601TimesAreGmtOnManyThreadsAtOnce()
    {
        // Epoch 0 formats as midnight 1970-01-01, not 09:00, so GMT is used instead of the Tokyo
        // default.
        assertEquals("19700101T000000.000", util.getDateTimeISO8601(0));
        assertEquals(0, util.getDateTime("19700101T000000.000"));
        // 20000 instants spaced 3600007 ms apart (one hour plus 7 ms) must round-trip exactly,
        // keeping the milliseconds. They run on parallel threads, so any result mixed up between
        // threads would fail.
        assertTrue(LongStream.range(0, 20000).parallel().map(i -> i * 3600007)
            .allMatch(t -> util.getDateTime(util.getDateTimeISO8601(t)) == t));
    }

    @Test
    void invokeServiceReturnsTheOutputOrRunsOnAThread() throws Exception
    {
        IData pipeline = call("invokeService", doc(new Object[][] {{"serviceName", UTIL + ":getInstanceID"},
            {"input", doc(new Object[][] {{"id", "x-y-z"}})}}));
        // The inner service's output is returned under "output".
        assertEquals("y", get((IData) ValuesEmulator.get(pipeline, "output"), "instanceID"));

        // With threadInvoke set, nothing is returned under output, and joinThreadInvokes waits for
        // the thread before the log is checked.
        pipeline = call("invokeService", doc(new Object[][] {{"serviceName", UTIL + ":writeLog"}, {"threadInvoke", "true"},
            {"input", doc(new Object[][] {{"message", "from a server thread"}})}}));
        assertNull(ValuesEmulator.get(pipeline, "output"), "nothing waits for the thread");
        Service.joinThreadInvokes();
        assertEquals("from a server thread", lastActivity().getString("FullMessage"));

        // With no input, the inner getInstanceID fails, and the failure surfaces as a
        // ServiceException whose cause is the IPException.
        ServiceException failed = assertThrows(ServiceException.class, () -> call("invokeService", doc(new Object[][] {
            {"serviceName", UTIL + ":getInstanceID"}})));
        assertTrue(failed.getCause() instanceof IPException);
        // A missing serviceName is also an error.
        assertThrows(ServiceException.class, () -> call("invokeService", IDataFactory.create()));
    }

    @Test
    void invokeTrapTrapsTheErrorAndFormatErrorMessageReportsIt() throws Exception
    {
        // ifc names the folder and svc the service; the call runs on this same pipeline, so
        // instanceID lands in it.
        IData pipeline = call("invokeTrap", doc(new Object[][] {{"ifc", UTIL}, {"svc", "getInstanceID"}, {"id", "1-2-3"}}));
        assertEquals("2", get(pipeline, "instanceID"));
        assertNull(ValuesEmulator.get(pipeline, "$trappedError"));

        // ifc may also hold the full name. "none" has no "-", so the error is trapped, not thrown.
        pipeline = call("invokeTrap", doc(new Object[][] {{"ifc", UTIL + ":getInstanceID"}, {"id", "none"}}));
        IData trapped = (IData) ValuesEmulator.get(pipeline, "$trappedError");
        assertTrue(get(trapped, "error").contains("[ESIPRT.000000.000024]"), get(trapped, "error"));
        assertEquals(IPException.class.getName(), get(trapped, "errorType"));
        // An unknown service is trapped as well, with a "not found" message.
        assertTrue(get((IData) ValuesEmulator.get(call("invokeTrap", doc(new Object[][] {{"ifc", "no.such:service"}})), "$trappedError"),
            "error").contains("Service no.such:service not found"));

        // the report, from a service that called formatErrorMessage
        IData input = doc(new Object[][] {{"errorMessage", trapped}});
        // Called through invokeService, so the caller recorded in the report is invokeService
        // itself.
        call("invokeService", doc(new Object[][] {{"serviceName", UTIL + ":formatErrorMessage"}, {"input", input}}));
        String caller = UTIL + ":invokeService";
        // The expected text keeps the service's own spelling "Occured".
        assertEquals("Error trapped in service: " + caller + " \nError: " + get(trapped, "error") + " \nOccured at: "
            + get(trapped, "time") + " \nService Call Stack:\n\t" + caller + "\n", get(input, "formattedError"));
        // ipStack records the service in which the error was trapped.
        IData stack = (IData) ValuesEmulator.get(input, "ipStack");
        assertEquals(caller, get(stack, "trapped"));

        // a report that already has a stack gains the new caller
        input = doc(new Object[][] {{"errorMessage", doc(new Object[][] {{"pipeline", doc(new Object[][] {{"ipStack", stack}})}})}});
        call("invokeService", doc(new Object[][] {{"serviceName", UTIL + ":formatErrorMessage"}, {"input", input}}));
        // The same stack object is appended to, giving two entries, and both callers are listed in
        // the text.
        assertEquals(2, ((Vector<?>) ValuesEmulator.get(stack, "stack")).size());
        assertTrue(get(input, "formattedError").endsWith("Service Call Stack:\n\t" + caller + "\n\t" + caller + "\n"));

        // With no errorMessage, the report says no error occurred and carries its key.
        assertEquals("No error occured\t[ESIPRT.000000.000023] ", get(call("formatErrorMessage", IDataFactory.create()), "formattedError"));
        // A missing ifc is thrown directly, not trapped.
        assertTrue(assertThrows(IPException.class, () -> call("invokeTrap", IDataFactory.create()))
            .getMessage().contains("ifc is required"));

        // The result is stack-trace text that starts with the exception's toString.
        pipeline = call("exceptionToString", doc(new Object[][] {{"Exception", new IllegalStateException("quota")}}));
        assertTrue(get(pipeline, "ExceptionMessage").startsWith("java.lang.IllegalStateException: quota\n\tat "));
    }

    @Test
    void pipelineAndTransportHelpers() throws Exception
    {
        IData dest = doc(new Object[][] {{"x", "0"}, {"y", "9"}});
        call("copyIData", doc(new Object[][] {{"src", doc(new Object[][] {{"a", "1"}, {"x", "2"}})}, {"dest", dest}}));
        // Worked order: dest [x, y] with src [a, x] ends as [x, a, x, y]; the duplicate x is kept
        // beside the original, not replaced.
        assertArrayEquals(new String[] {"x", "a", "x", "y"}, ValuesEmulator.getKeys(dest));

        IData pipeline = call("getTransportParams", doc(new Object[][] {{"transport", "SMTP"}, {"ContentParts", new IData[] {
            doc(new Object[][] {{"PartName", "transport:HTTP"}}), doc(new Object[][] {{"PartName", "plain"}})}}}));
        // The part named "transport:HTTP" overrides the SMTP input.
        assertEquals("HTTP", get(pipeline, "transport"));
        // A part without the "transport:" prefix adds no key.
        assertNull(ValuesEmulator.get(pipeline, "plain"));

        IData node = doc(new Object[][] {{"a", " "}, {"b", ""}, {"c", "x"}, {"d", "\t"}, {"e", doc(new Object[0][])}});
        call("removeEmptyStrings", doc(new Object[][] {{"boundNode", node}}));
        // Empty and whitespace-only strings are removed in place, while a nested document is kept
        // even when it is empty.
        assertArrayEquals(new String[] {"c", "e"}, ValuesEmulator.getKeys(node));

        IData order = doc(new Object[][] {{"id", "7"}});
        pipeline = call("getRootTag", doc(new Object[][] {{"input", doc(new Object[][] {{"@version", "1.0"}, {"ns:Order", order}})}}));
        // @version is skipped, and ns:Order is split into the tag Order and the prefix ns; content
        // is the same object that was passed in.
        assertEquals("Order", get(pipeline, "rootTag"));
        assertEquals("ns", get(pipeline, "rootNSPrefix"));
        assertSame(order, ValuesEmulator.get(pipeline, "content"));

        pipeline = call("createSmtpHeader", doc(new Object[][] {{"fromEmail", "a@example.com"}, {"toEmail", "b@example.com"},
            {"inMsgContent", "Hello".getBytes(StandardCharsets.US_ASCII)}}));
        InputStream mime = (InputStream) ValuesEmulator.get(pipeline, "outMimeStream");
        pipeline = call("getBytesFromStream", doc(new Object[][] {{"envStream", mime}}));
        // The headers are joined by CRLF, with the body following the last header directly.
        String text = "MIME-Version: 1.0\r\nFrom: a@example.com\r\nTo: b@example.com\r\nHello";
        assertEquals(text, new String((byte[]) ValuesEmulator.get(pipeline, "msgBytes"), StandardCharsets.US_ASCII));
        // The stream is reset after reading, so reading it again yields the same bytes.
        assertEquals(text, new String(mime.readAllBytes(), StandardCharsets.US_ASCII), "the stream is reset");
        // An empty stream is refused.
        assertTrue(assertThrows(IPException.class, () -> call("getBytesFromStream", doc(new Object[][] {
            {"envStream", new ByteArrayInputStream(new byte[0])}}))).getMessage().contains("Not enough bytes to read"));
    }

    @Test
    void valueByPath()
    {
        IData rec = doc(new Object[][] {{"top", "x"}, {"order", doc(new Object[][] {{"id", "7"}})},
            {"items", new IData[] {doc(new Object[][] {{"product", doc(new Object[][] {{"sku", "1"}})}})}}});
        // Paths are split on "/", and each segment is looked up one level deeper.
        assertEquals("x", util.getValByPath("top", rec));
        assertEquals("7", util.getValByPath("order/id", rec));
        // This path crosses the one-element items array.
        assertEquals("1", util.getValByPath("items/product/sku", rec));
        // A missing segment along the path gives null, not an error.
        assertNull(util.getValByPath("order/none/id", rec));
    }

    @Test
    void verifyAttachmentsGivesEachReason() throws Exception
    {
        IData[] two = {doc(new Object[][] {{"contentID", "p1"}}), doc(new Object[][] {{"contentID", "p2"}})};
        IData[] hrefs = {doc(new Object[][] {{"href", "cid:p2"}}), doc(new Object[][] {{"href", "cid:p1"}})};
        // Expected valid/reason pairs; inputs[i] holds the hrefList and Attachments for case i.
        String[][] cases = {
            {"true", null},
            {"false", "No href attributes have been specified in the PIP"},
            {"false", "Number of href elements 1 is less than the number of attachments 2"},
            {"false", "In service wm.ip.util:verifyAttachments: ContentID p1 has been specified for more than one attachment"},
            {"false", "ContentID p2 has not been specified in any href attribute in the PIP"},
            {"true", null}};
        // In order: matching hrefs in reversed order, no hrefs, one href for two attachments, a
        // duplicate contentID, an href that is not in "cid:" form, and no attachments.
        Object[][] inputs = {
            {hrefs, two}, {null, two}, {new IData[] {hrefs[0]}, two},
            {hrefs, new IData[] {two[0], two[0]}},
            {new IData[] {hrefs[1], doc(new Object[][] {{"href", "http://x/p2"}})}, two},
            {hrefs, null}};
        for (int i = 0; i < cases.length; i++) {
            IData pipeline = call("verifyAttachments", doc(new Object[][] {{"hrefList", inputs[i][0]}, {"Attachments", inputs[i][1]}}));
            assertEquals(cases[i][0], get(pipeline, "valid"), "case " + i);
            assertEquals(cases[i][1], get(pipeline, "reason"), "case " + i);
        }
    }

    @Test
    void writeToFileAndHttpResponse(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("out.txt");
        // When both are given, usrdata is written as UTF-8 and bytesIn is not written.
        call("writeToFile", doc(new Object[][] {{"FileName", file.toString()}, {"usrdata", "h\u00e9"}, {"bytesIn", new byte[] {1}}}));
        assertArrayEquals("h\u00e9".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file));
        // A backslash-separated name reaches the same file, and bytesIn alone replaces the earlier
        // content.
        call("writeToFile", doc(new Object[][] {{"FileName", dir + "\\out.txt"}, {"bytesIn", new byte[] {1, 2}}}));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(file));
        IData pipeline = call("writeToFile", doc(new Object[][] {{"FileName", dir + "/no/such/dir/f"}, {"usrdata", "x"}}));
        // A missing directory is reported in errorStatus instead of being thrown.
        assertTrue(get(pipeline, "errorStatus").contains("No such file or directory"), get(pipeline, "errorStatus"));

        InvokeState state = new InvokeState();
        // A fresh current InvokeState gives setResponse and setResponseCode a state the test can
        // inspect. The finally block clears it afterwards.
        InvokeState.setCurrentState(state);
        try {
            call("setResponse", doc(new Object[][] {{"bytes", "<ack/>".getBytes(StandardCharsets.UTF_8)}}));
            call("setResponseCode", doc(new Object[][] {{"responseCode", "202"}}));
            assertEquals("<ack/>", new String(state.getResponse(), StandardCharsets.UTF_8));
            assertEquals(202, state.getResponseHeader().getStatus());
            call("setResponseCode", IDataFactory.create());
            // Without responseCode, the status is set back to 200.
            assertEquals(200, state.getResponseHeader().getStatus());
            // A non-numeric code is rejected.
            assertThrows(ServiceException.class, () -> call("setResponseCode", doc(new Object[][] {{"responseCode", "OK"}})));
        } finally {
            InvokeState.setCurrentState(null);
        }
    }
}
