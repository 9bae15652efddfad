/*
 * Parses XML through the wm.estd.common.tspace:createDocument service, then binds the parsed
 * Document to a named record through wm.estd.common.util:documentToRecord, and checks the shape of
 * the resulting IData. One-time setup copies the record package from src/test/resources into
 * packages/XmlTestRecords before the server starts. Teardown stops the server before deleting that
 * tree. The helpers chain together: run invokes any "folder:service" name on a fresh pipeline,
 * parse takes the node out of createDocument's output, and bind feeds that node to
 * documentToRecord and returns boundNode.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.util.DocumentToRecordService;
import com.wm.lang.xml.Document;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** tspace:createDocument and util:documentToRecord over records read from a package's node.ndf files. */
class DocumentRecordTest
{
    /**
     * Destination of the copied record package; teardown also deletes this whole tree.
     */
    static final Path PKG = Path.of("packages/XmlTestRecords");

    /** Copies the record package into packages/ and starts the server. */
    static void installRecords() throws Exception
    {
        Path from = Path.of("src/test/resources/EstdTestRecords");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before anything inside it, so each directory is
            // created before files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Re-roots each walked path by its path relative to the source, e.g.
                // src/test/resources/EstdTestRecords/a/node.ndf becomes
                // packages/XmlTestRecords/a/node.ndf.
                Path to = PKG.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    // REPLACE_EXISTING overwrites a copy already present instead of failing with
                    // FileAlreadyExistsException.
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Started only after every file is in place.
        Server.startup();
    }

    static void removeRecords() throws Exception
    {
        // The server is stopped before its package files are removed from under it.
        Server.shutdown();
        try (Stream<Path> files = Files.walk(PKG)) {
            // Reverse ordering puts every child ahead of its parent directory, so each directory
            // is already empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        installRecords();
    }

    @AfterAll
    static void stop() throws Exception
    {
        removeRecords();
    }

    /**
     * Splits the name at the first colon, so "wm.estd.common.util:documentToRecord" becomes folder
     * "wm.estd.common.util" and service "documentToRecord". A name without a colon makes
     * substring(0, -1) throw. The method returns the pipeline it built, so callers read outputs
     * from the object the service was given.
     */
    static IData run(String service, Object[][] inputs) throws Exception
    {
        IData pipeline = IDataFactory.create(inputs);
        int colon = service.indexOf(':');
        Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), pipeline);
        return pipeline;
    }

    static Document parse(Object[][] inputs) throws Exception
    {
        return (Document) ValuesEmulator.get(run("wm.estd.common.tspace:createDocument", inputs), "node");
    }

    /**
     * Runs both services in order; nsDecls may be null, and the test at the end leaves it out
     * entirely.
     */
    static IData bind(String xml, String recordName, IData nsDecls) throws Exception
    {
        Document node = parse(new Object[][] {{"xmldata", xml}});
        IData out = run("wm.estd.common.util:documentToRecord",
            new Object[][] {{"node", node}, {"recordName", recordName}, {"nsDecls", nsDecls}});
        return (IData) ValuesEmulator.get(out, "boundNode");
    }

    @Test
    void createDocumentReadsTextBytesAndStreamsInTheGivenEncoding() throws Exception
    {
        // A plain string under xmldata parses directly, and the root element's local name is read
        // back.
        assertEquals("Order", parse(new Object[][] {{"xmldata", "<Order><a/></Order>"}}).getFirstElement().getLocalName());
        byte[] utf8 = "<a>\u00e9</a>".getBytes(StandardCharsets.UTF_8);
        // With no encoding, the two UTF-8 bytes of é come back as two separate characters.
        assertEquals("\u00c3\u00a9", parse(new Object[][] {{"$filedata", utf8}}).getFirstElement().getTextOfChildren());
        // AutoDetect decodes the same bytes as UTF-8, so é comes back as one character.
        assertEquals("\u00e9", parse(new Object[][] {{"$filedata", utf8}, {"encoding", "AutoDetect"}})
            .getFirstElement().getTextOfChildren());
        // Stream input is given an explicit encoding instead of relying on detection.
        BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(utf8));
        assertEquals("\u00e9", parse(new Object[][] {{"$filestream", stream}, {"encoding", "UTF-8"}})
            .getFirstElement().getTextOfChildren());
        // Supplying only an encoding, with no xmldata, $filedata or $filestream, is an error.
        assertThrows(ServiceException.class, () -> parse(new Object[][] {{"encoding", "UTF-8"}}));
        // Mismatched tags make parsing fail with a ServiceException.
        assertThrows(ServiceException.class, () -> parse(new Object[][] {{"xmldata", "<a><b></a>"}}));
    }

    @Test
    void expandDTDReadsTheExternalDtd(@TempDir Path dir) throws Exception
    {
        Path dtd = dir.resolve("a.dtd");
        Files.writeString(dtd, "<!ELEMENT a EMPTY><!ATTLIST a currency CDATA \"EUR\">");
        // The DTD is referenced by its file URI, so the parser can load it from the temp
        // directory.
        String xml = "<!DOCTYPE a SYSTEM \"" + dtd.toUri() + "\"><a/>";
        // Only with expandDTD does the DTD's default currency="EUR" appear on the element.
        assertEquals("EUR", ((org.w3c.dom.Document) parse(new Object[][] {{"xmldata", xml}, {"expandDTD", "true"}})
            .getDOMNode()).getDocumentElement().getAttribute("currency"));
        // Without expansion the attribute is absent, and DOM getAttribute returns "" for a missing
        // attribute.
        assertEquals("", ((org.w3c.dom.Document) parse(new Object[][] {{"xmldata", xml}})
            .getDOMNode()).getDocumentElement().getAttribute("currency"));
    }

    @Test
    void documentToRecordShapesTheDocumentByTheRecord() throws Exception
    {
        // The document covers an attribute, a repeated text field, nested lists, an empty element
        // and an element that is not described.
        IData bound = bind("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PurchaseOrder id=\"7\"><note>rush</note>"
            + "<body><buyer>Ann</buyer><item><sku>1</sku></item></body><empty/><other/></PurchaseOrder>",
            "estd.test:PurchaseOrder", null);
        // The XML declaration's version and encoding land at the top level, beside the root, with
        // "@" prefixes.
        assertEquals("1.0", ValuesEmulator.get(bound, "@version"));
        assertEquals("UTF-8", ValuesEmulator.get(bound, "@encoding"));
        IData po = (IData) ValuesEmulator.get(bound, "PurchaseOrder");
        assertEquals("7", ValuesEmulator.get(po, "@id"));
        // note binds as a String array even though it occurs once, and item binds as an IData
        // array.
        assertArrayEquals(new String[] {"rush"}, (String[]) ValuesEmulator.get(po, "note"));
        IData[] items = (IData[]) ValuesEmulator.get((IData) ValuesEmulator.get(po, "body"), "item");
        assertEquals("1", ValuesEmulator.get(items[0], "sku"));
        // Two equally empty elements bind differently: <empty/> as a document, <other/> as an
        // empty string.
        assertTrue(ValuesEmulator.get(po, "empty") instanceof IData);
        assertEquals("", ValuesEmulator.get(po, "other"));

        // getRootTag reads the bound result back, returning the root's name and its content
        // document.
        IData tag = run("wm.estd.common.util:getRootTag", new Object[][] {{"input", bound}});
        assertEquals("PurchaseOrder", ValuesEmulator.get(tag, "rootTag"));
        assertEquals(po, ValuesEmulator.get(tag, "content"));
    }

    @Test
    void aRootOtherThanTheFirstFieldIsWrappedAroundTheRecordsFields() throws Exception
    {
        // The root Order is not a field name of OrderBody, yet it still appears as the wrapping
        // key, with the record's fields bound inside.
        IData bound = bind("<Order><buyer>Bo</buyer><item><sku>1</sku></item><item><sku>2</sku></item></Order>",
            "estd.test:OrderBody", null);
        // No XML declaration in the input means no @version key in the output.
        assertNull(ValuesEmulator.get(bound, "@version"));
        IData[] items = (IData[]) ValuesEmulator.get((IData) ValuesEmulator.get(bound, "Order"), "item");
        assertEquals(2, items.length);
        assertEquals("2", ValuesEmulator.get(items[1], "sku"));

        // A whitespace-only buyer is removed by removeEmptyStrings, leaving boundNode with no
        // keys.
        IData empty = run("wm.estd.common.util:removeEmptyStrings",
            new Object[][] {{"boundNode", bind("<buyer> </buyer>", "estd.test:OrderBody", null)}});
        assertEquals(0, ValuesEmulator.getKeys((IData) ValuesEmulator.get(empty, "boundNode")).length);
    }

    @Test
    void prefixesComeFromNsDeclsBeforeTheDocuments() throws Exception
    {
        // nsDecls maps prefix o to urn:o, while the document itself uses the prefix x for that
        // same namespace.
        IData bound = bind("<x:Order xmlns:x=\"urn:o\"><x:buyer>Bo</x:buyer></x:Order>", "estd.test:OrderBody",
            IDataFactory.create(new Object[][] {{"o", "urn:o"}}));
        // Keys take the nsDecls prefix o, not the document's x, but the xmlns:x declaration
        // survives as an attribute.
        IData order = (IData) ValuesEmulator.get(bound, "o:Order");
        assertEquals("Bo", ValuesEmulator.get(order, "o:buyer"));
        assertEquals("urn:o", ValuesEmulator.get(order, "@xmlns:x"));
    }

    @Test
    void collectedSiblingsKeepTheirNames() throws Exception
    {
        // Both x and y map to the group name xy. The service is built directly with that collect
        // setting instead of being invoked through the server.
        IData collect = IDataFactory.create(new Object[][] {{"x", "xy"}, {"y", "xy"}});
        IData bound = (IData) new DocumentToRecordService(IDataFactory.create(new Object[][] {{"collect", collect}}))
            .bind(parse(new Object[][] {{"xmldata", "<r><x>1</x><y>2</y></r>"}}));
        IData r = (IData) ValuesEmulator.get(bound, "r");
        IData[] xy = (IData[]) ValuesEmulator.get(r, "xy");
        // Each collected entry records its element name under *name and its text under *body.
        assertEquals("y", ValuesEmulator.get(xy[1], "*name"));
        assertEquals("2", ValuesEmulator.get(xy[1], "*body"));
    }

    @Test
    void anUnknownRecordOrMissingInputIsAnError() throws Exception
    {
        Document node = parse(new Object[][] {{"xmldata", "<Order/>"}});
        // A well-formed node with an unknown record name fails, and the message names the record.
        ServiceException e = assertThrows(ServiceException.class, () -> run("wm.estd.common.util:documentToRecord",
            new Object[][] {{"node", node}, {"recordName", "estd.test:Nope"}}));
        assertTrue(e.getMessage().contains("Record estd.test:Nope does not exist"), e.getMessage());
        // With recordName missing, the message reports the missing input and does not report a
        // record lookup.
        e = assertThrows(ServiceException.class, () -> run("wm.estd.common.util:documentToRecord",
            new Object[][] {{"node", node}}));
        assertTrue(e.getMessage().contains("recordName is required"), e.getMessage());
        assertFalse(e.getMessage().contains("does not exist"));
    }
}
