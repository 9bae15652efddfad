/*
 * Exercises the library's helpers from outside their package: XMLBuilder building, reading and
 * converting XML; the constraints-driven Validator and ValidationWalker over namespace records; a
 * data type class loaded from another package in a separate server process; VirtualObjectFactory
 * mapping documents to Invoice objects; and BoundedInputStream with FileUtil.listFiles.
 * DocumentRecordTest installs the namespace records once before all tests and removes them after.
 * Most validation checks go through validate. It builds a fresh Validator over the dictionary that
 * dictionary() reloads from the constraints file on every call, so the Constraints state that one
 * test replaces does not carry into the next validation.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.file.FileUtil;
import com.wm.estd.common.hash.Constraints;
import com.wm.estd.common.hash.HashDictionary;
import com.wm.estd.common.hash.HashManager;
import com.wm.estd.common.utils.BoundedInputStream;
import com.wm.estd.common.utils.XMLBuilder;
import com.wm.estd.common.validation.DataTypeFactory;
import com.wm.estd.common.validation.ValidationHandler;
import com.wm.estd.common.validation.ValidationWalker;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.estd.common.validation.Validator;
import com.wm.estd.common.validation.datatype.DataType;
import com.wm.estd.common.validation.datatype.DefaultType;
import com.wm.estd.common.validation.datatype.CodeType;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.lang.ns.NSRecord;
import estd.example.Invoice;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library's XML, validation, virtual object and stream helpers, as another package calls them. */
class XmlLibraryTest
{
    @BeforeAll
    static void start() throws Exception
    {
        // The records that later tests fetch from Namespace.current() are expected to exist once
        // this has run, and stop removes them again.
        DocumentRecordTest.installRecords();
    }

    @AfterAll
    static void stop() throws Exception
    {
        DocumentRecordTest.removeRecords();
    }

    @Test
    void xmlBuilderBuildsByPathAndReadsBackWithItsDtd(@TempDir Path dir) throws Exception
    {
        XMLBuilder built = new XMLBuilder();
        // Paths with and without a leading slash address the same root. Adding a value at a path
        // whose leaf is already filled appends a sibling, so the two sku values end up as
        // <sku>1</sku><sku>2</sku> under one item.
        built.addNodeValue("/order/buyer", "Ann");
        built.addNodeValue("/order/item/sku", "1");
        built.addNodeValue("order/item/sku", "2");
        // setDtd makes the serialized text carry a DOCTYPE naming the root element, with the given
        // file as the SYSTEM id.
        built.setDtd("order.dtd");
        String xml = new String(built.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<!DOCTYPE order SYSTEM \"order.dtd\">"), xml);
        assertTrue(xml.contains("<order><buyer>Ann</buyer><item><sku>1</sku><sku>2</sku></item></order>"), xml);

        // The DTD only declares a default attribute. currency="EUR" can therefore appear only if
        // the reader resolves order.dtd against the base URI passed as the second constructor
        // argument.
        Files.writeString(dir.resolve("order.dtd"), "<!ATTLIST order currency CDATA \"EUR\">");
        XMLBuilder read = new XMLBuilder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), dir.toUri().toString());
        assertEquals("Ann", read.getNodeValue("/order/buyer"));
        // Positional predicates are 1-based as in XPath, so sku[2] is the second sku, "2". A path
        // with no match yields null rather than throwing.
        assertEquals("2", read.getNodeValue("/order/item/sku[2]"));
        assertEquals("EUR", read.getNodeValue("/order/@currency"));
        assertNull(read.getNodeValue("/order/none"));
        // The bytes are UTF-8 with no XML declaration, and the non-ASCII name must come back
        // unchanged.
        read = new XMLBuilder(new ByteArrayInputStream("<order><buyer>Zoë</buyer></order>".getBytes(StandardCharsets.UTF_8)), dir.toUri().toString());
        assertEquals("Zoë", read.getNodeValue("/order/buyer"));
        // A PUBLIC identifier still has its system id resolved against the base URI, which gives
        // the same default attribute.
        read = new XMLBuilder(new ByteArrayInputStream("<!DOCTYPE order PUBLIC \"-//Ex//DTD Order//EN\" \"order.dtd\"><order/>".getBytes()), dir.toUri().toString());
        assertEquals("EUR", read.getNodeValue("/order/@currency"));
        // Entities declared in an internal subset are expanded, so the root's text reads ACME.
        read = new XMLBuilder(new ByteArrayInputStream("<!DOCTYPE order [<!ENTITY co \"ACME\">]><order>&co;</order>".getBytes()), dir.toUri().toString());
        assertEquals("ACME", read.getNodeValue("/order"));
    }

    @Test
    void xmlTextNodesAndDocumentsConvertThroughTheServersServices() throws Exception
    {
        // The string is parsed to a DOM node and then to an IData whose keys follow the node. The
        // declaration's version becomes @version at the top level and attributes become @-prefixed
        // keys. A repeated element becomes a String array, while a single one stays a String.
        org.w3c.dom.Node node = XMLBuilder.convertStringToNode("<?xml version=\"1.0\"?><order id=\"9\"><sku>1</sku><sku>2</sku><n>x</n></order>");
        IData document = XMLBuilder.convertNodeToDocument(node);
        IData order = (IData) ValuesEmulator.get(document, "order");
        assertEquals("1.0", ValuesEmulator.get(document, "@version"));
        assertEquals("9", ValuesEmulator.get(order, "@id"));
        assertArrayEquals(new String[] {"1", "2"}, (String[]) ValuesEmulator.get(order, "sku"));
        assertEquals("x", ValuesEmulator.get(order, "n"));
        // Converting the document back must reproduce the input string exactly, declaration
        // included, with no added whitespace.
        assertEquals("<?xml version=\"1.0\"?><order id=\"9\"><sku>1</sku><sku>2</sku><n>x</n></order>",
            XMLBuilder.convertIsDocumentToString(document));
    }

    /** The constraints file's fields, each under its name with the data type DataTypeFactory makes. */
    static HashDictionary dictionary() throws Exception
    {
        // Constraints is loaded through its constructor but read through static methods. Each call
        // therefore reloads constraints.xml and replaces whatever another test loaded before.
        new Constraints("src/test/resources/constraints.xml");
        HashDictionary fields = new HashDictionary();
        for (IData field : Constraints.getFieldList()) {
            IDataCursor cur = field.getCursor();
            // The factory picks the DataType subclass from the field's entry, and extract then
            // fills that instance from the same cursor before it is stored under the field's
            // @name.
            DataType type = DataTypeFactory.create(cur);
            type.extract(cur);
            fields.addEntry(IDataUtil.getString(cur, "@name"), type);
        }
        // Registering under "test" again replaces the previous dictionary. The value returned is
        // whatever HashManager now holds under that name.
        HashManager.addDictionary("test", fields);
        return (HashDictionary) HashManager.getDictionary("test");
    }

    static IData doc(Object[][] pairs)
    {
        return IDataFactory.create(pairs);
    }

    static IData[] validate(IData data, NSRecord record) throws Exception
    {
        // Errors collect in a workspace built around the data being validated, so each call starts
        // with an empty error list.
        Validator validator = new Validator(dictionary(), null, new ValidationWorkspace(data), false);
        boolean valid = validator.validate(data, record);
        // The boolean result and the error list must agree: the result is true exactly when no
        // errors were recorded.
        assertEquals(valid, validator.getErrors().length == 0);
        return validator.getErrors();
    }

    @Test
    void constraintsGiveTheDataTypesAndTheValidatorReportsBadData(@TempDir Path dir) throws Exception
    {
        HashDictionary fields = dictionary();
        // constraints.xml holds three fields, with sku mapped to CodeType and buyer to
        // DefaultType.
        assertEquals(3, Constraints.length());
        assertTrue(fields.getEntry("sku") instanceof CodeType);
        assertTrue(fields.getEntry("buyer") instanceof DefaultType);
        NSRecord body = (NSRecord) Namespace.current().getNode("estd.test:OrderBody");
        assertEquals(0, validate(doc(new Object[][] {{"buyer", "Ann"},
            {"item", new IData[] {doc(new Object[][] {{"sku", "12"}, {"qty", "3"}})}}}), body).length);

        // The first item has sku "1x", which fails the sku pattern, and no qty. The second has a
        // good sku and qty "10". Exactly two errors come back in walk order: the pattern error on
        // /item/sku, then one carrying "10". The absent qty adds none.
        IData[] errors = validate(doc(new Object[][] {{"buyer", "Bo"}, {"item", new IData[] {
            doc(new Object[][] {{"sku", "1x"}}), doc(new Object[][] {{"sku", "7"}, {"qty", "10"}})}}}), body);
        assertEquals(2, errors.length);
        assertEquals("/item/sku", ValuesEmulator.get(errors[0], "pathName"));
        assertEquals("PATTERN", ValuesEmulator.get(errors[0], "errorCode"));
        assertEquals("sku does not match its pattern", ValuesEmulator.get(errors[0], "errorMessage"));
        assertEquals("1x", ValuesEmulator.get(errors[0], "data"));
        assertEquals("10", ValuesEmulator.get(errors[1], "data"));

        // The file is written in the platform's default charset, so the assertion holds only if
        // Constraints reads it back in that same charset and keeps the non-ASCII name.
        Files.writeString(dir.resolve("names.xml"), "<constraints><field name=\"Zoë\" type=\"DefaultType\"/></constraints>", Charset.defaultCharset());
        new Constraints(dir.resolve("names.xml").toString());
        assertEquals("Zoë", ValuesEmulator.get(Constraints.getFieldList()[0], "@name"));
        // With no error list in the workspace and no dictionary, validating an empty document
        // still succeeds, and getErrors gives an empty array, not null.
        ValidationWorkspace noList = new ValidationWorkspace(IDataFactory.create());
        noList.setErrors(null);
        Validator validator = new Validator(null, null, noList, false);
        assertTrue(validator.validate(IDataFactory.create(), body));
        assertEquals(0, validator.getErrors().length);
    }

    @Test
    void blocksMissingFieldsAndUnknownKeysAreWalked() throws Exception
    {
        NSRecord blocks = new NSRecord(Namespace.current(), "estd.test:Blocks", 0);
        NSRecord block = (NSRecord) blocks.addField("SB01", 2, 1);
        block.addField("SBa", 1, 1);
        block.addField("SB2A:x", 1, 0);
        // Each value is walked (and, having no data type, is an error): the list field in both
        // elements, and the key that matches its field by generic name only.
        assertEquals(3, validate(doc(new Object[][] {{"SB01", new IData[] {doc(new Object[][] {{"SBa", "1"}}),
            doc(new Object[][] {{"SBa", "2"}, {"SB2B:x", "3"}})}}}), blocks).length);
        // A document list for a string field is a structure error, under an SB key too.
        NSRecord strings = new NSRecord(Namespace.current(), "estd.test:Strings", 0);
        strings.addField("SB02", 1, 1);
        assertEquals(0, validate(doc(new Object[][] {{"SB02", new IData[] {doc(new Object[][] {{"SBa", "1"}})}}}), strings).length);

        // This record lists buyer, sku and qty, but not note.
        NSRecord order = new NSRecord(Namespace.current(), "estd.test:Keys", 0);
        order.addField("buyer", 1, 0);
        order.addField("sku", 1, 0);
        order.addField("qty", 1, 0);
        // Only the bad sku is reported. The extra key note adds no error against this record,
        // unlike the /note error in the PurchaseOrder test.
        IData[] errors = validate(doc(new Object[][] {{"buyer", "Ann"}, {"note", "x"}, {"sku", "1x"}, {"qty", "3"}}), order);
        assertEquals(1, errors.length);
        assertEquals("1x", ValuesEmulator.get(errors[0], "data"));
        List<String> missing = new ArrayList<>();
        // A handler subclass receives each callback the walker makes. Here only missing mandatory
        // fields are collected, as the path joined to the field name.
        new ValidationWalker(new ValidationHandler(null, null, new ValidationWorkspace(IDataFactory.create()), false) {
            public void handleMissingMandatoryFieldError(String path, String field)
            {
                missing.add(path + field);
            }
        }).traverse(doc(new Object[][] {{"sku", "1"}, {"qty", "3"}}), order);
        // buyer is absent from the data, so it is the only field reported. sku and qty are
        // present.
        assertEquals(List.of("/buyer"), missing);
    }

    @Test
    void theFactoryFindsACallerPackagesDataTypeInTheStart() throws Exception
    {
        // The compiled PostCodeType class is copied from test-classes into a package's
        // code/classes folder next to a minimal manifest. The separate server process can then
        // reach it only through that package.
        String cls = "com/wm/estd/common/validation/datatype/PostCodeType.class";
        Path pkg = Path.of("packages/EstdTypeCaller");
        Path to = pkg.resolve("code/classes").resolve(cls);
        try {
            Files.createDirectories(to.getParent());
            Files.writeString(pkg.resolve("manifest.v3"), "<IData><value name=\"version\">1.0</value></IData>");
            Files.copy(Path.of("target/test-classes", cls), to);
            // The child server runs the class's find entry with type=PostCodeType. Its merged
            // output must name the fully qualified class as dataType, and the process must exit
            // with 0.
            Process server = new ProcessBuilder("./server", "type=PostCodeType", "com.wm.estd.common.validation.datatype.PostCodeType:find")
                .redirectErrorStream(true).start();
            String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, server.waitFor(), out);
            assertTrue(out.contains("<value name=\"dataType\">com.wm.estd.common.validation.datatype.PostCodeType</value>"), out);
        } finally {
            // The package directory is removed even when an assertion fails, so the next run
            // starts without it.
            ArchiveTest.delete(pkg);
        }
    }

    @Test
    void recordReferencesChoiceBlocksAndUnknownFieldsAreWalked() throws Exception
    {
        // The structure validated is the first field of the PurchaseOrder record, which is itself
        // a record.
        NSRecord po = (NSRecord) ((NSRecord) Namespace.current().getNode("estd.test:PurchaseOrder")).getField(0);
        // note gets "Validation entry not specified" at /note, and the nested sku "x" fails at
        // /body/item/sku. The errors follow the order of the walk.
        IData[] errors = validate(doc(new Object[][] {{"note", new String[] {"rush"}},
            {"body", doc(new Object[][] {{"item", new IData[] {doc(new Object[][] {{"sku", "x"}})}}})}}), po);
        assertEquals(2, errors.length);
        assertEquals("Validation entry not specified", ValuesEmulator.get(errors[0], "errorMessage"));
        assertEquals("/note", ValuesEmulator.get(errors[0], "pathName"));
        assertEquals("/body/item/sku", ValuesEmulator.get(errors[1], "pathName"));

        NSRecord choice = new NSRecord(Namespace.current(), "estd.test:Choice", 0);
        NSRecord block = (NSRecord) choice.addField("CHOICE1", 2, 1);
        block.addField("sku", 1, 0);
        block.addField("qty", 1, 0);
        // Both fields inside the CHOICE1 element are walked even though they sit in a choice
        // block, giving two errors in all for qty "0" and sku "y".
        errors = validate(doc(new Object[][] {{"CHOICE1", new IData[] {doc(new Object[][] {{"qty", "0"}, {"sku", "y"}})}}}), choice);
        assertEquals(2, errors.length);
    }

    @Test
    void virtualObjectsAreReadFromAndWrittenToDocuments() throws Exception
    {
        IData source = doc(new Object[][] {{"Invoice", doc(new Object[][] {{"number", "INV-1"}, {"count", "3"},
            {"paid", " Yes "}, {"extra", "-"}, {"lines", new IData[] {doc(new Object[][] {{"sku", "A"}}), doc(new Object[][] {{"sku", "B"}})}}})}});
        // readObject takes the document under the given key and fills an Invoice from its fields.
        // The count string becomes the int 3, " Yes " with spaces and a capital reads as true, and
        // the lines list becomes an array of line objects.
        Invoice invoice = (Invoice) VirtualObjectFactory.readObject(source, "Invoice", Invoice.class);
        assertEquals("INV-1", invoice.getNumber());
        assertEquals(3, invoice.getCount());
        assertTrue(invoice.getPaid());
        assertEquals("B", invoice.getLines()[1].getSku());
        // A missing key gives null. An empty document under the key still gives an Invoice, whose
        // unset fields stay null.
        assertNull(VirtualObjectFactory.readObject(source, "Missing", Invoice.class));
        assertNull(((Invoice) VirtualObjectFactory.readObject(doc(new Object[][] {{"Invoice", IDataFactory.create()}}), "Invoice", Invoice.class)).getNumber());

        IData out = IDataFactory.create();
        // Writing goes the other way: the object lands under "Invoice", with the int and boolean
        // written as the strings "3" and "true" and the lines as a document list.
        VirtualObjectFactory.writeObject(out, "Invoice", invoice);
        IData written = (IData) ValuesEmulator.get(out, "Invoice");
        assertEquals("3", ValuesEmulator.get(written, "count"));
        assertEquals("true", ValuesEmulator.get(written, "paid"));
        assertEquals("A", ValuesEmulator.get(((IData[]) ValuesEmulator.get(written, "lines"))[0], "sku"));
    }

    @Test
    void boundedStreamsStopAtTheBoundAndFilesAreListedByExtension(@TempDir Path dir) throws Exception
    {
        // With a bound of 4 over ten bytes, the first read takes "01", and the mark is set with
        // two bytes left under the bound.
        InputStream bounded = new BoundedInputStream(new ByteArrayInputStream("0123456789".getBytes()), 4);
        assertEquals(2, bounded.read(new byte[2]));
        bounded.mark(4);
        // readAllBytes stops at the bound, giving "23" rather than "23456789". reset returns to
        // the mark so the same two bytes come again, and the stream then reports end with -1.
        assertEquals("23", new String(bounded.readAllBytes()));
        bounded.reset();
        assertEquals("23", new String(bounded.readAllBytes()));
        assertEquals(-1, bounded.read());
        // A negative bound places no limit on the stream, so all ten bytes are read.
        assertEquals(10, new BoundedInputStream(new ByteArrayInputStream("0123456789".getBytes()), -1).readAllBytes().length);

        Files.writeString(dir.resolve("a.XML"), "");
        Files.writeString(dir.resolve("b.txt"), "");
        // Extensions match regardless of case, so "xml" finds a.XML. No match gives null rather
        // than an empty array, and a null extension list returns every file, here both.
        assertArrayEquals(new String[] {"a.XML"}, FileUtil.listFiles(dir.toString(), new String[] {"xml"}));
        assertNull(FileUtil.listFiles(dir.toString(), new String[] {"csv"}));
        assertEquals(2, FileUtil.listFiles(dir.toString(), null).length);
    }
}
