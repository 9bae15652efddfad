/*
 * Runs the module's bizdoc, conversation, profile, transport and utility services end to end
 * against a server started over a temporary XML store and an in-memory H2 database. put writes
 * IData records as XML files under kinds such as docs, profiles and models. doc seeds a PO
 * document and returns a view pipeline, and view fetches an envelope through wm.tn.doc:view,
 * seeding the document first when its file is absent. start writes the profiles and model and sets
 * the store and database properties before Server.startup, and stop clears those properties after
 * shutdown. Each test drives services through run.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.MBoolean;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataXMLCoder;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HexFormat;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Partner documents, conversations, profiles and certificates on a small store made here. */
class B2BTest
{
    /**
     * Temporary folder made by JUnit once for the class; start points the tn.store property at it
     * and put writes every record below it.
     */
    @TempDir
    static Path store;
    /**
     * Certificates parsed from the partner PEM resource; the tests use index 0 as the partner's
     * own certificate and index 1 as the next chain member, so the PEM must hold at least two.
     */
    static Certificate[] certs;

    /**
     * Encodes the field pairs as one IData and writes it to store/kind/id.xml, creating the kind
     * folder first; FileOutputStream truncates, so an existing record of the same id is replaced.
     */
    static void put(String kind, String id, Object[][] fields) throws Exception
    {
        Files.createDirectories(store.resolve(kind));
        try (OutputStream out = new FileOutputStream(store.resolve(kind).resolve(id + ".xml").toFile())) {
            new IDataXMLCoder().encode(out, IDataFactory.create(fields));
        }
    }

    /**
     * Stores a document from sender S1 to receiver R1 with the given type and a single xmldata
     * part holding <order/>, then returns the wm.tn.doc:view input with content requested.
     */
    static IData doc(String id, String type) throws Exception
    {
        put("docs", id, new Object[][] {{"InternalID", id}, {"DocTypeID", type}, {"OriginalSenderID", "S1"},
            {"OriginalReceiverID", "R1"}, {"ContentParts", new IData[] {IDataFactory.create(new Object[][] {
                {"PartName", "xmldata"}, {"MimeType", "text/xml"}, {"Content", "<order/>".getBytes()}})}}});
        return IDataFactory.create(new Object[][] {{"internalId", id}, {"getContent", "true"}});
    }

    /**
     * Overload that builds the pipeline from field pairs before invoking.
     */
    static IData run(String service, Object[][] fields) throws Exception
    {
        return run(service, IDataFactory.create(fields));
    }

    /**
     * Splits a name such as wm.tn.doc:view at its first colon into folder wm.tn.doc and service
     * view; a name without a colon gives indexOf -1, and substring(0, -1) throws.
     */
    static IData run(String service, IData pipeline) throws Exception
    {
        return Service.doInvoke(service.substring(0, service.indexOf(':')), service.substring(service.indexOf(':') + 1), pipeline);
    }

    /**
     * Returns the stored envelope for id, seeding it first as a PO from S1 to R1 when no docs file
     * exists, so tests can use fresh ids such as D3 or D6 without setup.
     */
    static BizDocEnvelope view(String id) throws Exception
    {
        IData in = Files.exists(store.resolve("docs/" + id + ".xml")) ? IDataFactory.create(new Object[][] {
            {"internalId", id}, {"getContent", "true"}}) : doc(id, "PO");
        return (BizDocEnvelope) ValuesEmulator.get(run("wm.tn.doc:view", in), "bizdoc");
    }

    @BeforeAll
    static void start() throws Exception
    {
        // Named in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after the last connection
        // closes, so storedErrors can still query the server's tables.
        System.setProperty("tn.db.url", "jdbc:h2:mem:b2btest;DB_CLOSE_DELAY=-1");
        System.setProperty("tn.store", store.toString());
        // The same PEM text goes into R1's profile both as its certificates and as its SSL
        // certificates, paired with the key, while R2 gets no Security record at all.
        String pem = new String(B2BTest.class.getResourceAsStream("/b2b/partner.pem").readAllBytes());
        String key = new String(B2BTest.class.getResourceAsStream("/b2b/partner-key.pem").readAllBytes());
        // Opens the resource again, because the earlier stream was consumed by readAllBytes;
        // generateCertificates returns every certificate found in the PEM.
        certs = CertificateFactory.getInstance("X.509").generateCertificates(
            B2BTest.class.getResourceAsStream("/b2b/partner.pem")).toArray(new Certificate[0]);
        put("profiles", "R1", new Object[][] {{"PartnerID", "R1"}, {"Security", IDataFactory.create(new Object[][] {
            {"Certificates", pem}, {"SSLKey", key}, {"SSLCertificates", pem}})}});
        put("profiles", "R2", new Object[][] {{"PartnerID", "R2"}});
        // Model Orders matches documents of type PO, with Buyer as the sender role and Seller as
        // the receiver role; the INVOICE document used later matches no model.
        put("models", "Orders", new Object[][] {{"ModelName", "Orders"}, {"SenderRole", "Buyer"},
            {"ReceiverRole", "Seller"}, {"Match", IDataFactory.create(new Object[][] {{"DocTypeID", "PO"}})}});
        // Runs only after the properties and the records are in place.
        Server.startup();
    }

    @AfterAll
    static void stop()
    {
        Server.shutdown();
        // Cleared after shutdown so later test classes do not inherit this store and database.
        System.clearProperty("tn.db.url");
        System.clearProperty("tn.store");
    }

    /**
     * One-entry errors list whose single record carries the given errorCode.
     */
    static IData[] errors(String code)
    {
        return new IData[] {IDataFactory.create(new Object[][] {{"errorCode", code}})};
    }

    /**
     * Reads the raw bytes of the errors content part for docId straight from the BizDocContent
     * table, or null when no row exists; this is how the tests tell a saved part from one held
     * only in memory.
     */
    static byte[] storedErrors(String docId) throws Exception
    {
        try (Connection conn = Datastore.getConnection();
             ResultSet rs = conn.createStatement().executeQuery(
                 "SELECT Content FROM BizDocContent WHERE DocID = '" + docId + "' AND PartName = 'errors'")) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }

    @Test
    void errorsPartIsInsertedThenUpdatedAndDecodes() throws Exception
    {
        // First call on a saved document: errorType Schema Error becomes both the user status and
        // the brief message of the one recorded error.
        IData out = run("wm.estd.common.bizdoc:addErrorContentPart", new Object[][] {
            {"errors", errors("E1")}, {"bizdoc", view("D1")}, {"errorType", "Schema Error"}});
        BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(out, "bizdoc");
        assertEquals("Schema Error", doc.getString("UserStatus"));
        assertEquals(1, doc.getErrors().length);
        assertEquals("Schema Error", doc.getErrors()[0].getString("BriefMessage"));
        byte[] inserted = storedErrors("D1");
        assertTrue(inserted != null);

        // The second call has no errorType and falls back to Validation Error. It adds a second
        // error record, yet the envelope still holds only the xml part and one errors part, so the
        // errors part is replaced rather than added.
        out = run("wm.estd.common.bizdoc:addErrorContentPart", new Object[][] {{"errors", errors("E2")}, {"bizdoc", view("D1")}});
        doc = (BizDocEnvelope) ValuesEmulator.get(out, "bizdoc");
        assertEquals("Validation Error", doc.getString("UserStatus"));
        assertEquals(2, doc.getErrors().length);
        assertEquals(2, doc.getContentParts().length);
        // The stored bytes decode to the latest list only, E2, not to E1 and E2 together.
        IData decoded = run("wm.estd.common.bizdoc:decodeErrorContentPart", new Object[][] {{"bytes", storedErrors("D1")}});
        IData[] back = (IData[]) ValuesEmulator.get(decoded, "errors");
        assertEquals(1, back.length);
        assertEquals("E2", ValuesEmulator.getString(back[0], "errorCode"));
        // After a reload the errors part comes first in the envelope, and its bytes equal the
        // database row.
        BizDocContentPart part = view("D1").getContentParts()[0];
        assertEquals("errors", part.getPartName());
        assertArrayEquals(storedErrors("D1"), part.getBytes());
        assertEquals("Validation Error", view("D1").getString("UserStatus"));
    }

    @Test
    void unsavedDocumentGetsTheErrorsPartInMemory() throws Exception
    {
        // Envelope never saved to the store, with an id that has no row.
        BizDocEnvelope unsaved = new BizDocEnvelope();
        unsaved.put("InternalID", "D404");
        IData out = run("wm.estd.common.bizdoc:addErrorContentPart", new Object[][] {{"errors", errors("E1")}, {"bizdoc", unsaved}});
        BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(out, "bizdoc");
        assertEquals("errors", doc.getContentParts()[0].getPartName());
        assertEquals("Validation Error", doc.getString("UserStatus"));
        // Nothing is written for the unsaved id, even though the returned envelope carries the
        // errors part.
        assertNull(storedErrors("D404"));
    }

    @Test
    void lastDocumentsOfEventsThroughView() throws Exception
    {
        // D2 is seeded and D404 never is, so the lost event points at a missing document.
        doc("D2", "PO");
        // lastEvents lists the event names in order, and documents maps each name to a document
        // id.
        IData out = run("wm.estd.common.util:getLastDocuments", new Object[][] {
            {"parameters", IDataFactory.create(new Object[][] {{"lastEvents", new String[] {"received", "lost"}}})},
            {"documents", IDataFactory.create(new Object[][] {{"received", "D2"}, {"lost", "D404"}})}});
        IData[] events = (IData[]) ValuesEmulator.get(out, "events");
        // recordCount counts both requested events, including the one whose document is missing.
        assertEquals("2", ValuesEmulator.getString(out, "recordCount"));
        assertEquals("received", ValuesEmulator.getString(events[0], "eventName"));
        BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(events[0], "bizdoc");
        assertEquals("D2", doc.getInternalId());
        assertEquals("<order/>", new String(doc.getContentParts()[0].getBytes()));
        // The missing document leaves a null slot instead of shrinking the array.
        assertNull(events[1]);
    }

    @Test
    void conversationsByDirectionStartAndJoin() throws Exception
    {
        // Outbound ids join the sender id and finID, S1-42; the inbound call below uses the
        // receiver, R1-42.
        IData out = run("wm.estd.common.cm:getConversationScript", new Object[][] {
            {"bizdoc", view("D3")}, {"direction", "OUTBOUND"}, {"finID", "42"}});
        assertEquals("S1-42", ValuesEmulator.getString(out, "convID"));
        out = run("wm.estd.common.cm:getConversationScript", new Object[][] {
            {"bizdoc", view("D3")}, {"direction", "INBOUND"}, {"finID", "42"}});
        assertEquals("R1-42", ValuesEmulator.getString(out, "convID"));

        // Starting with the inbound match result creates process C1 under model Orders.
        run("wm.estd.common.cm:startConversation", new Object[][] {{"matchResult", ValuesEmulator.get(out, "matchResult")}, {"cid", "C1"}});
        IData process = Datastore.read("processes", "C1");
        assertEquals("Orders", ValuesEmulator.getString(process, "ModelName"));
        out = run("wm.estd.common.cm:getConversationScript", new Object[][] {
            {"bizdoc", view("D4")}, {"direction", "INBOUND"}, {"finID", "42"}});
        // Starting C1 again with D4's match joins the existing process, appending D4 after D3
        // instead of making another.
        run("wm.estd.common.cm:startConversation", new Object[][] {{"matchResult", ValuesEmulator.get(out, "matchResult")}, {"cid", "C1"}});
        assertArrayEquals(new String[] {"D3", "D4"}, ValuesEmulator.getStringArray(Datastore.read("processes", "C1"), "DocIDs"));

        // Given only a cid and no direction or finID, the id pairs the receiver with the cid,
        // R1-C1.
        out = run("wm.estd.common.cm:getConversationID", new Object[][] {{"bizdoc", view("D3")}, {"cid", "C1"}});
        assertEquals("R1-C1", ValuesEmulator.getString(out, "convID"));
    }

    @Test
    void noProcessModelMatchGivesNoOutputs() throws Exception
    {
        // INVOICE matches no model, since Orders matches only PO.
        IData in = doc("D5", "INVOICE");
        BizDocEnvelope invoice = (BizDocEnvelope) ValuesEmulator.get(run("wm.tn.doc:view", in), "bizdoc");
        IData out = run("wm.estd.common.cm:getConversationScript", new Object[][] {
            {"bizdoc", invoice}, {"direction", "OUTBOUND"}, {"finID", "42"}});
        assertNull(ValuesEmulator.get(out, "matchResult"));
        assertNull(ValuesEmulator.get(out, "convID"));
    }

    @Test
    void profileIdsAndRoles() throws Exception
    {
        // The sender's role name has a trailing space, yet Buyer finds it and comes back as Buyer,
        // so role names are compared and returned trimmed.
        IData firstDocInfo = IDataFactory.create(new Object[][] {
            {"sender", IDataFactory.create(new Object[][] {{"internalId", "S1"}, {"roleName", "Buyer "}})},
            {"receiver", IDataFactory.create(new Object[][] {{"internalId", "R1"}, {"roleName", "Seller"}})}});
        IData parameters = IDataFactory.create(new Object[][] {{"firstDocInfo", firstDocInfo}, {"roleInfo",
            IDataFactory.create(new Object[][] {{"roleBindings", IDataFactory.create(new Object[][] {
                {"Seller", IDataFactory.create(new Object[][] {{"partnerId", "R1"}})}})}})}});
        // Focal role Buyer is the sender's role, so senderID is S1 and the other party's role,
        // Seller, becomes secondRole.
        IData out = run("wm.estd.common.profile:getInternalIDs", new Object[][] {{"focalRole", "Buyer"}, {"parameters", parameters}});
        assertEquals("S1", ValuesEmulator.getString(out, "senderID"));
        assertEquals("Seller", ValuesEmulator.getString(out, "secondRole"));
        // With Seller as the focal role the ids swap: senderID is R1 and S1 comes back as
        // tpaSenderID.
        out = run("wm.estd.common.profile:getInternalIDs", new Object[][] {{"focalRole", "Seller"}, {"parameters", parameters}});
        assertEquals("R1", ValuesEmulator.getString(out, "senderID"));
        assertEquals("S1", ValuesEmulator.getString(out, "tpaSenderID"));
        assertEquals("Buyer", ValuesEmulator.getString(out, "secondRole"));

        // Seller is found under roleBindings, giving partner R1.
        out = run("wm.estd.common.profile:getProfileID", new Object[][] {{"roleName", "Seller"}, {"parameters", parameters}});
        assertEquals("R1", ValuesEmulator.getString(out, "profileID"));
        // A roles map passed directly is used instead, and its value replaces the profileID
        // already in the pipeline.
        out = run("wm.estd.common.profile:getProfileID", new Object[][] {{"roleName", "Buyer"},
            {"roles", IDataFactory.create(new Object[][] {{"Buyer", "S7"}})}, {"profileID", "old"}});
        assertEquals("S7", ValuesEmulator.getString(out, "profileID"));
        // Buyer has no entry in roleBindings and no roles map is given, so the lookup fails.
        assertThrows(ServiceException.class, () -> run("wm.estd.common.profile:getProfileID", new Object[][] {
            {"roleName", "Buyer"}, {"parameters", parameters}}));
    }

    @Test
    void preferredDeliveryForEachProtocol() throws Exception
    {
        // One delivery per protocol and primary flag, in the same order as the preferred names
        // below, so entry i is the expected match for name i.
        String[][] deliveries = {{"https", "true"}, {"https", "false"}, {"http", "true"}, {"http", "false"},
            {"smtp", "true"}, {"smtp", "false"}};
        IData[] list = new IData[deliveries.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = IDataFactory.create(new Object[][] {{"Protocol", deliveries[i][0]}, {"PrimaryAddr", new MBoolean(deliveries[i][1])}});
        }
        String[] preferred = {"Primary HTTPS", "Secondary HTTPS", "Primary HTTP", "Secondary HTTP", "Primary E-mail", "Secondary E-mail"};
        for (int i = 0; i < preferred.length; i++) {
            IData out = run("wm.estd.common.profile:getPreferredDelivery", new Object[][] {{"preferredProtocol", preferred[i]}, {"Delivery", list}});
            // Reference comparison: the service must return the very record from the list, not a
            // copy.
            assertTrue(list[i] == ValuesEmulator.get(out, "delivery"), preferred[i]);
        }
        // No FTP entry exists, so no delivery is returned and no error is raised.
        IData out = run("wm.estd.common.profile:getPreferredDelivery", new Object[][] {{"preferredProtocol", "Primary FTP"}, {"Delivery", list}});
        assertNull(ValuesEmulator.get(out, "delivery"));
    }

    @Test
    void certificatesOfPartners() throws Exception
    {
        // R1's user certificate bytes equal the first certificate of the PEM.
        IData out = run("wm.estd.common.profile:getCertForPartner", new Object[][] {{"partnerID", "R1"}});
        assertArrayEquals(certs[0].getEncoded(), (byte[]) ValuesEmulator.get(out, "userCertBytes"));
        // Invoked on the same pipeline, so createCertChainList reads what getCertForPartner left
        // there and adds certChain to it.
        run("wm.estd.common.profile:createCertChainList", out);
        Object[] chain = (Object[]) ValuesEmulator.get(out, "certChain");
        // Two encoded certificates: the partner's own, then the next one from the PEM.
        assertEquals(2, chain.length);
        assertArrayEquals(certs[1].getEncoded(), (byte[]) chain[1]);

        // A Certificate object and the encoded bytes of the same certificate compare equal.
        out = run("wm.estd.common.profile:compareCertificates", new Object[][] {{"cert1", certs[0]}, {"cert2", chain[0]}});
        assertEquals("true", ValuesEmulator.getString(out, "isEqual"));
        out = run("wm.estd.common.profile:compareCertificates", new Object[][] {{"cert1", certs[0]}, {"cert2", chain[1]}});
        assertEquals("false", ValuesEmulator.getString(out, "isEqual"));
    }

    @Test
    void keyAndChainForHttpsOrTheErrorMessage() throws Exception
    {
        // Default factory before any call, kept so each call can be checked for replacing it.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // R2 has no Security record, so the default factory stays untouched.
        run("wm.estd.common.trp.trputils:setKeyAndChain", new Object[][] {{"receiverID", "R2"}});
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        // R1's key and chain install a new default factory.
        run("wm.estd.common.trp.trputils:setKeyAndChain", new Object[][] {{"receiverID", "R1"}});
        assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        // R9 has no profile at all, and the failure carries a fixed message prefix.
        ServiceException e = assertThrows(ServiceException.class,
            () -> run("wm.estd.common.trp.trputils:setKeyAndChain", new Object[][] {{"receiverID", "R9"}}));
        assertTrue(e.getMessage().startsWith("Error setting profile certificates for HTTPS."), e.getMessage());
    }

    @Test
    void digestAndSignalDocType() throws Exception
    {
        // The digest bytes are compared in lowercase hex against the expected MD5 of abc.
        IData out = run("wm.estd.common.util:generateMessageDigest", new Object[][] {{"data", "abc"}, {"algorithm", "MD5"}});
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex((byte[]) ValuesEmulator.get(out, "digest")));
        // An algorithm name the platform does not provide ends in a ServiceException.
        assertThrows(ServiceException.class, () -> run("wm.estd.common.util:generateMessageDigest", new Object[][] {{"data", "abc"}, {"algorithm", "XYZ"}}));

        // First insert of type RN-0A1, named Failure.
        util.insertRNSignalDocType("RN-0A1", "Failure", "signal", "Pip0A1", "V02.00", IDataFactory.create());
        // With noUpdateCheck set, the second insert leaves the stored type as it was.
        util.insertRNSignalDocType("RN-0A1", "Failure v2", "signal", "Pip0A1", "V02.01", IDataFactory.create(new Object[][] {{"noUpdateCheck", "true"}}));
        IData type = run("wm.tn.doctype:view", new Object[][] {{"typeId", "RN-0A1"}});
        assertEquals("Failure", ((XMLDocType) ValuesEmulator.get(type, "type")).getName());
        // Without the flag, the newer version replaces the stored type.
        util.insertRNSignalDocType("RN-0A1", "Failure v2", "signal", "Pip0A1", "V02.01", IDataFactory.create());
        type = run("wm.tn.doctype:view", new Object[][] {{"typeId", "RN-0A1"}});
        assertEquals("Failure v2", ((XMLDocType) ValuesEmulator.get(type, "type")).getName());
    }

    @Test
    void missingInputs() throws Exception
    {
        // Without a bizdoc the service returns without one instead of failing.
        IData out = run("wm.estd.common.bizdoc:addErrorContentPart", new Object[][] {{"errors", errors("E1")}});
        assertNull(ValuesEmulator.get(out, "bizdoc"));
        // Both conversation services fail without direction and finID or cid.
        assertThrows(ServiceException.class, () -> run("wm.estd.common.cm:getConversationScript", new Object[][] {{"bizdoc", view("D6")}}));
        assertThrows(ServiceException.class, () -> run("wm.estd.common.cm:getConversationID", new Object[][] {{"bizdoc", view("D6")}}));
        // sent is listed but has no entry in documents, which fails, unlike a document id that is
        // present but missing from the store.
        assertThrows(ServiceException.class, () -> run("wm.estd.common.util:getLastDocuments", new Object[][] {
            {"parameters", IDataFactory.create(new Object[][] {{"lastEvents", new String[] {"sent"}}})}, {"documents", IDataFactory.create()}}));
        assertThrows(ServiceException.class, () -> run("wm.estd.common.profile:getPreferredDelivery", new Object[][] {{"preferredProtocol", "Primary HTTP"}}));
        // Bytes that are no certificate give no chain instead of an error.
        out = run("wm.estd.common.profile:createCertChainList", new Object[][] {{"certChainBytes", new byte[][] {{1}}}});
        assertNull(ValuesEmulator.get(out, "certChain"));
        // A missing cert1 compares as not equal instead of failing.
        out = run("wm.estd.common.profile:compareCertificates", new Object[][] {{"cert2", certs[0].getEncoded()}});
        assertEquals("false", ValuesEmulator.getString(out, "isEqual"));
    }
}
