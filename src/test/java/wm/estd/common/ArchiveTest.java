/*
 * Tests the library's archive services end to end. A package under packages/ and a file-based
 * store in a temp folder are written, and an export archive is made from them. Then the source
 * package is deleted, the server is restarted on a store that holds only the partner profiles, and
 * the archive is opened, its manifest read and each entry imported into a new package. Setup runs
 * once for all tests and leaves the server running on the target store. The other tests reuse that
 * archive or build their own packages, archives and records. stop removes both packages and clears
 * the store property.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.doc.BizDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.archive.Manifest;
import com.wm.estd.common.archive.NSItem;
import com.wm.estd.common.archive.NSItemUtil.NSInfo;
import com.wm.estd.common.archive.NSItemUtil.NSRecordWalker;
import com.wm.estd.common.archive.NSItemUtil.ReferenceRecordHandler;
import com.wm.estd.common.archive.ProcessArchive;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.schema.datatype.DatatypeRef;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export from a package and a store made here, then, as on another server (the source package
 * gone, a store with the partners only), import into a new package.
 */
class ArchiveTest
{
    /**
     * Both paths are relative to the working directory, where Server.activate later finds a
     * package written the same way.
     */
    static final Path SRC = Path.of("packages/ArchTestSrc");
    static final Path DEST = Path.of("packages/ArchTestDest");
    /**
     * Four bytes are written as the source package's class file, and the imported class file must
     * match them exactly.
     */
    static final byte[] CLASS_BYTES = {(byte) 0xca, (byte) 0xfe, 1, 2};

    /**
     * Static, so the stores and the archive made in setup last for the whole class.
     */
    @TempDir
    static Path tmp;
    static String archive;
    /**
     * The output of the first of the two exports in setup. Its Errors list must be empty.
     */
    static IData firstExport;

    /**
     * Writes the fields as an IData XML file, creating any missing parent directories. It is used
     * for node files, package manifests and store records.
     */
    static void write(Path file, Object[][] fields) throws Exception
    {
        Files.createDirectories(file.getParent());
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            new IDataXMLCoder().encode(out, IDataFactory.create(fields));
        }
    }

    static IData run(String service, Object[][] fields) throws Exception
    {
        // Splits at the first colon. Example: "wm.estd.common.archive:createExportArchive" gives
        // the folder wm.estd.common.archive and the service createExportArchive.
        int colon = service.indexOf(':');
        return Service.doInvoke(service.substring(0, colon), service.substring(colon + 1), IDataFactory.create(fields));
    }

    static IData rec(Object[][] fields)
    {
        return IDataFactory.create(fields);
    }

    /**
     * Both stores get the same two profiles, so the agreement's partner ids resolve to corporation
     * names on either side.
     */
    static void profiles(Path store) throws Exception
    {
        write(store.resolve("profiles/S1.xml"), new Object[][] {{"PartnerID", "S1"}, {"CorporationName", "Acme"}});
        write(store.resolve("profiles/R1.xml"), new Object[][] {{"PartnerID", "R1"}, {"CorporationName", "Zenith"}});
    }

    static Object[][] exportInput()
    {
        // Exports one agreement written as sender:receiver:agreement, the interface arch.t with
        // its service and record, one document type, and the four process header fields.
        return new Object[][] {{"FileName", archive}, {"PackageName", "ArchTestSrc"},
            {"TPAIDList", new String[] {"S1:R1:AG1"}}, {"NSReferences", new String[] {"arch.t", "arch.t:svc", "arch.t:Rec"}},
            {"BizDocs", new String[] {"PurchaseOrder"}}, {"ProcessName", "Orders"}, {"ProcessNumber", "7"},
            {"ProcessVersion", "1"}, {"ProcessIndustry", "Retail"}};
    }

    @BeforeAll
    static void exportOnTheSourceServer() throws Exception
    {
        Path source = tmp.resolve("source");
        Path target = tmp.resolve("target");
        write(SRC.resolve("manifest.v3"), new Object[][] {{"version", "3.0"}});
        write(SRC.resolve("ns/arch/t/node.ndf"), new Object[][] {{"node_nsName", "arch.t"}, {"node_type", "interface"}});
        write(SRC.resolve("ns/arch/t/svc/node.ndf"), new Object[][] {{"node_nsName", "arch.t:svc"}, {"node_type", "service"}});
        // The record has one string field named kind with an enumeration facet of a and b. After
        // import its node file must contain field_options.
        write(SRC.resolve("ns/arch/t/Rec/node.ndf"), new Object[][] {{"node_nsName", "arch.t:Rec"}, {"node_type", "record"},
            {"rec_fields", new IData[] {rec(new Object[][] {{"field_name", "kind"}, {"field_type", "string"}, {"field_dim", "0"},
                {"field_facets", rec(new Object[][] {{"enumeration", new String[] {"a", "b"}}})}})}}});
        // A fragment file, a source file and a class file belong to the package alongside the
        // nodes.
        Files.writeString(SRC.resolve("ns/arch/t/svc/java.frag"), "frag text");
        Files.createDirectories(SRC.resolve("code/source/arch"));
        Files.writeString(SRC.resolve("code/source/arch/t.java"), "source text");
        Files.createDirectories(SRC.resolve("code/classes/arch"));
        Files.write(SRC.resolve("code/classes/arch/t.class"), CLASS_BYTES);
        profiles(source);
        profiles(target);
        // Only the source store holds the agreement and the document type, so finding them in the
        // target store after import shows they came from the archive.
        write(source.resolve("tpas/AG1.xml"), new Object[][] {{"senderID", "S1"}, {"receiverID", "R1"}, {"agreementID", "AG1"}});
        BizDocType type = new BizDocType();
        type.setId("DT1");
        type.setName("PurchaseOrder");
        // The document type carries one attribute, so the import must also make attribute A1,
        // named OrderNumber, findable by that name.
        type.put("Attributes", rec(new Object[][] {{"A1", rec(new Object[][] {{"AttributeID", "A1"}, {"AttributeName", "OrderNumber"}})}}));
        write(source.resolve("doctypes/DT1.xml"), new Object[][] {{"type", type}});
        archive = tmp.resolve("orders.zip").toString();

        // The store is chosen through tn.store before each startup: the source store for export,
        // then the target store for the tests.
        System.setProperty("tn.store", source.toString());
        Server.startup();
        firstExport = run("wm.estd.common.archive:createExportArchive", exportInput());
        // Exports again to the same file, so the archive the tests read is the one this second
        // call wrote.
        run("wm.estd.common.archive:createExportArchive", exportInput());
        Server.shutdown();
        // The source package is deleted between shutdown and restart, so an import cannot read
        // anything from it.
        delete(SRC);
        System.setProperty("tn.store", target.toString());
        Server.startup();
    }

    static void delete(Path dir) throws Exception
    {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order deletes files before the directories that hold them, since a
                // directory must be empty to be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        Server.shutdown();
        delete(SRC);
        delete(DEST);
        System.clearProperty("tn.store");
    }

    @Test
    void exportedItemsImportIntoANewPackage() throws Exception
    {
        assertArrayEquals(new String[0], (String[]) ValuesEmulator.get(firstExport, "Errors"));
        IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", archive}});
        assertEquals("true", ValuesEmulator.getString(session, "isOpen"));
        // getManifest reads the header and manifest into the same session pipeline that
        // openImportArchive returned.
        Service.doInvoke("wm.estd.common.archive", "getManifest", session);
        assertEquals("false", ValuesEmulator.getString(session, "error"));
        assertEquals("Orders", ValuesEmulator.getString((IData) ValuesEmulator.get(session, "Header"), "ProcessName"));
        IData[] manifest = (IData[]) ValuesEmulator.get(session, "Manifest");
        String[] order = new String[manifest.length];
        for (int i = 0; i < manifest.length; i++) {
            order[i] = ValuesEmulator.getString(manifest[i], "Manifest_Name");
        }
        // The manifest order differs from the export list: the interface first, then the document
        // type, record and service, and the agreement last.
        assertArrayEquals(new String[] {"arch.t", "PurchaseOrder", "arch.t:Rec", "arch.t:svc", "S1:R1:AG1"}, order);
        // The agreement's message names both partners by the corporation names from the target
        // store's profiles.
        assertEquals("TPA: Sender = Acme; Receiver = Zenith; AgreementID = AG1", ValuesEmulator.getString(manifest[4], "Manifest_Message"));
        Object archiveObject = ValuesEmulator.get(session, "Archive");
        for (IData entry : manifest) {
            // Each entry is imported with the archive object, its manifest entry and name, the
            // target package and a root directory. entryExists must change from false to true
            // across importEntry.
            IData in = IDataFactory.create(new Object[][] {{"Archive", archiveObject}, {"ManifestEntry", entry},
                {"EntryName", ValuesEmulator.getString(entry, "EntryName")}, {"DestPackage", "ArchTestDest"}, {"RootDir", "arch"}});
            assertEquals("false", ValuesEmulator.getString(Service.doInvoke("wm.estd.common.archive", "entryExists", in), "exists"));
            Service.doInvoke("wm.estd.common.archive", "importEntry", in);
            assertEquals("true", ValuesEmulator.getString(in, "status"), ValuesEmulator.getString(in, "errorMessage"));
            assertEquals("true", ValuesEmulator.getString(Service.doInvoke("wm.estd.common.archive", "entryExists", in), "exists"));
        }
        Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);

        for (String name : new String[] {"arch", "arch.t", "arch.t:svc", "arch.t:Rec"}) {
            // The interface arch, which was not in the export list, also ends up in the new
            // package, as does its node file.
            assertEquals("ArchTestDest", Namespace.current().getNode(name).getPackage().getName(), name);
        }
        assertInstanceOf(NSService.class, Namespace.current().getNode("arch.t:svc"));
        assertEquals(NSNode.RECORD, Namespace.current().getNode("arch.t:Rec").getNodeType());
        assertEquals("frag text", Files.readString(DEST.resolve("ns/arch/t/svc/java.frag")));
        assertEquals("source text", Files.readString(DEST.resolve("code/source/arch/t.java")));
        assertArrayEquals(CLASS_BYTES, Files.readAllBytes(DEST.resolve("code/classes/arch/t.class")));
        // The imported record's node file holds field_options, although the source record was
        // written with field_facets.
        assertTrue(Files.readString(DEST.resolve("ns/arch/t/Rec/node.ndf")).contains("field_options"));
        assertTrue(new File(DEST.toFile(), "ns/arch/node.ndf").isFile());
        // The agreement and the document type now exist in the target store, read back by id and
        // by name.
        assertEquals("R1", ValuesEmulator.getString(Datastore.read("tpas", "S1:R1:AG1"), "receiverID"));
        IData view = run("wm.tn.doctype:view", new Object[][] {{"typeName", "PurchaseOrder"}});
        assertEquals("DT1", ((BizDocType) ValuesEmulator.get(view, "type")).getId());
        assertEquals("A1", BizDocAttributeStore.getByName("OrderNumber", false).getId());
    }

    @Test
    void nodesMoveIntoASecondPackageOfTheSameServerAndAJavaServiceExportsWithoutItsFiles() throws Exception
    {
        // A second package on the same running server, written and activated inside the test and
        // deleted in finally.
        Path other = Path.of("packages/ArchTestOther");
        try {
            write(other.resolve("manifest.v3"), new Object[][] {{"version", "1.0"}});
            write(other.resolve("ns/arch2/node.ndf"), new Object[][] {{"node_nsName", "arch2"}, {"node_type", "interface"}});
            write(other.resolve("ns/arch2/Rec/node.ndf"), new Object[][] {{"node_nsName", "arch2:Rec"}, {"node_type", "record"}});
            write(other.resolve("ns/arch2/svc/node.ndf"), new Object[][] {{"node_nsName", "arch2:svc"}, {"node_type", "service"}});
            Server.activate("ArchTestOther");
            String file = tmp.resolve("other.zip").toString();
            // Exports only the record and the service, with no agreements, document types or
            // process fields.
            IData out = run("wm.estd.common.archive:createExportArchive", new Object[][] {{"FileName", file},
                {"PackageName", "ArchTestOther"}, {"NSReferences", new String[] {"arch2:Rec", "arch2:svc"}}});
            assertArrayEquals(new String[0], (String[]) ValuesEmulator.get(out, "Errors"));
            IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", file}});
            Service.doInvoke("wm.estd.common.archive", "getManifest", session);
            for (IData entry : (IData[]) ValuesEmulator.get(session, "Manifest")) {
                IData in = IDataFactory.create(new Object[][] {{"Archive", ValuesEmulator.get(session, "Archive")}, {"ManifestEntry", entry},
                    {"EntryName", ValuesEmulator.getString(entry, "EntryName")}, {"DestPackage", "ArchTestDest"}});
                // Unlike the first import, no RootDir is given here.
                Service.doInvoke("wm.estd.common.archive", "importEntry", in);
                assertEquals("true", ValuesEmulator.getString(in, "status"), ValuesEmulator.getString(in, "errorMessage"));
            }
            Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);
            for (String name : new String[] {"arch2:Rec", "arch2:svc"}) {
                assertEquals("ArchTestDest", Namespace.current().getNode(name).getPackage().getName(), name);
            }
            assertTrue(Files.isRegularFile(DEST.resolve("ns/arch2/Rec/node.ndf")));
            // Importing on the same server moves the nodes: the record's folder is gone from the
            // source package.
            assertTrue(Files.notExists(other.resolve("ns/arch2/Rec")));
        } finally {
            delete(other);
        }
    }

    @Test
    void detailsGiveTheRaisedRevisionAndPackageInfoItsManifest() throws Exception
    {
        IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", archive}});
        Service.doInvoke("wm.estd.common.archive", "getManifest", session);
        Service.doInvoke("wm.estd.common.archive", "getArchiveDetails", session);
        Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);
        IData details = (IData) ValuesEmulator.get(session, "ArchiveDetails");
        // The archive written in setup reports format version 1 and revision 1.0.
        assertEquals("1", ValuesEmulator.getString(details, "ArchiveFormatVersion"));
        assertEquals("1.0", ValuesEmulator.getString(details, "ArchiveRevision"));

        IData info = run("wm.estd.common.archive:getPackageInfo", new Object[][] {{"package", "WmEstdCommonLib"}});
        assertEquals("1", ValuesEmulator.getString(info, "build"));
        info = run("wm.estd.common.archive:getPackageInfo", new Object[][] {{"package", "NoSuchPackage"}});
        // An unknown package returns a message instead of throwing. The text is compared exactly,
        // code and trailing space included.
        assertEquals("Unkown package NoSuchPackage\t[ESIPRT.000000.000010] ", ValuesEmulator.getString(info, "message"));
    }

    @Test
    void exportInputErrorsGiveThePackagesMessages() throws Exception
    {
        // Each case pairs with the message at the same index: no FileName, a FileName with a
        // separator while ExportDirectory is given, a directory as FileName, a parent directory
        // that does not exist, and an export with nothing in it.
        Object[][][] cases = {
            {{"PackageName", "ArchTestSrc"}},
            {{"FileName", "sub" + File.separator + "a.zip"}, {"ExportDirectory", tmp.toString()}},
            {{"FileName", tmp.toString()}},
            {{"FileName", tmp.resolve("missing/a.zip").toString()}},
            {{"FileName", tmp.resolve("empty.zip").toString()}}};
        String[] messages = {"Pipeline variable FileName is null.\t[ESIPRT.000050.000001]",
            "FileName cannot contain " + File.separator + " characters.\t[ESIPRT.000050.000002]",
            tmp + " is a directory.\t[ESIPRT.000050.000003]",
            "Directory " + tmp.resolve("missing") + " does not exist.\t[ESIPRT.000050.000005]",
            "Archive " + tmp.resolve("empty.zip") + " is Empty.  It was not created\t[ESIPRT.000050.000006]"};
        for (int i = 0; i < cases.length; i++) {
            Object[][] input = cases[i];
            ServiceException e = assertThrows(ServiceException.class, () -> run("wm.estd.common.archive:createExportArchive", input));
            assertTrue(e.getMessage().contains(messages[i]), e.getMessage());
        }
        // The empty export must not leave a file behind.
        assertTrue(Files.notExists(tmp.resolve("empty.zip")));
        // An unknown node must fail with a message that names it. Only Throwable is checked, not a
        // narrower class.
        Throwable unknown = assertThrows(Throwable.class, () -> run("wm.estd.common.archive:createExportArchive",
            new Object[][] {{"FileName", tmp.resolve("n.zip").toString()}, {"NSReferences", new String[] {"no.such:Node"}}}));
        assertTrue(unknown.getMessage().contains("Node no.such:Node not found"), unknown.getMessage());
        // An unknown document type throws and leaves no archive file.
        assertThrows(ServiceException.class, () -> run("wm.estd.common.archive:createExportArchive",
            new Object[][] {{"FileName", tmp.resolve("d.zip").toString()}, {"BizDocs", new String[] {"NoSuchType"}}}));
        assertTrue(Files.notExists(tmp.resolve("d.zip")));
    }

    @Test
    void unknownEntryIsReportedNotImported() throws Exception
    {
        IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", archive}});
        Service.doInvoke("wm.estd.common.archive", "getManifest", session);
        IData in = IDataFactory.create(new Object[][] {{"Archive", ValuesEmulator.get(session, "Archive")},
            {"EntryName", "Entry99.xml"}, {"DestPackage", "ArchTestDest"}});
        Service.doInvoke("wm.estd.common.archive", "importEntry", in);
        Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);
        assertEquals("false", ValuesEmulator.getString(in, "status"));
        assertEquals("java.io.IOException: Entry Entry99.xml not found\t[ESIPRT.000050.000029] ", ValuesEmulator.getString(in, "errorMessage"));
    }

    @Test
    void anOpenedArchiveEncodesItsVersionNameAndHeader() throws Exception
    {
        IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", archive}});
        Service.doInvoke("wm.estd.common.archive", "getManifest", session);
        Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);
        // Loading the archive's IData into a new ProcessArchive must keep its format version, its
        // name and its user header.
        ProcessArchive copy = new ProcessArchive();
        copy.setIData(((ProcessArchive) ValuesEmulator.get(session, "Archive")).getIData());
        assertEquals("1", copy.getArchiveFormatVersion());
        assertEquals("InboundArchive", copy.getArchiveName());
        assertEquals("Orders", ValuesEmulator.getString(copy.getUserHeader(), "ProcessName"));
    }

    @Test
    void aManifestMessageShorterThanAFolderIsListed() throws Exception
    {
        // A one-entry archive built by hand: a zip holding only Header.cnf, with the manifest
        // under the key ArchvieManifest and the short message "TPA", which must be listed
        // unchanged.
        Manifest entry = new Manifest("S1:R1:AG1", "TPAItem");
        entry.setMessage("TPA");
        String file = tmp.resolve("short.zip").toString();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("Header.cnf"));
            new IDataXMLCoder().encode(zip, rec(new Object[][] {{"ArchvieManifest", rec(new Object[][] {{"Entry0.xml", entry}})},
                {"ProcessName", "P"}, {"ProcessNumber", "1"}, {"ProcessVersion", "1"}, {"ProcessIndustry", "Retail"}}));
        }
        IData session = run("wm.estd.common.archive:openImportArchive", new Object[][] {{"FileName", file}});
        Service.doInvoke("wm.estd.common.archive", "getManifest", session);
        Service.doInvoke("wm.estd.common.archive", "closeImportArchive", session);
        IData[] manifest = (IData[]) ValuesEmulator.get(session, "Manifest");
        assertEquals("TPA", ValuesEmulator.getString(manifest[0], "Manifest_Message"));
    }

    @Test
    void schemaRefsPassOverATypeAndARecordThatAreNotLoaded() throws Exception
    {
        Namespace ns = Namespace.current();
        NSRecord rec = new NSRecord(ns, "arch.w:Rec", 0);
        // The field refers to a schema type and the record ref to a record, and neither is loaded.
        // getSchemaRefs must still return the type's name, and the walker must still reach
        // handleEnd.
        rec.addField("code", NSField.FIELD_STRING, 0).setContentType(new DatatypeRef(NSName.create("no.such:schema")));
        rec.addField(new NSRecordRef(ns, "ref", NSName.create("no.such:Rec"), 0));
        ns.putNode(rec, ns.getPackage("WmEstdCommonLib"));
        assertArrayEquals(new String[] {"no.such:schema"}, NSItem.getSchemaRefs(new String[] {"arch.w:Rec"}));
        boolean[] ended = {false};
        new NSRecordWalker("arch.w:Rec", new ReferenceRecordHandler() {
            public boolean handleRecordRef(NSRecordRef r, NSInfo info) { return true; }
            public void handleEnd() { ended[0] = true; }
        }).traverse();
        assertTrue(ended[0]);
        // The record is removed so that later tests see the namespace without it.
        ns.removeNode(rec);
    }
}
