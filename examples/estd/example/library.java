/*
 * Example services that drive the common library from another package, each writing what it
 * observed into the pipeline under its own keys. run loads a config and a resource bundle under
 * one module name, writes log lines, and pushes a work item through the default queue, waiting on
 * its latch. tspace writes documents and a reservation through TSpaceUtil and copies them back
 * out. trp registers ExampleTransport and invokes a fixed list of trputils services on one shared
 * pipeline. xml builds and reads XML, validates records against a dictionary built from a
 * constraints file, and maps a document to Invoice and back. b2b registers a document type and can
 * also compare certificates.
 */
package estd.example;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.tn.tspace.Reservation;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.file.FileUtil;
import com.wm.estd.common.hash.Constraints;
import com.wm.estd.common.hash.HashDictionary;
import com.wm.estd.common.hash.HashManager;
import com.wm.estd.common.localisation.EstdResourceBundle;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.queue.QueueContainer;
import com.wm.estd.common.queue.QueueElement;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.tspaceutil.TSpaceUtil;
import com.wm.estd.common.utils.BoundedInputStream;
import com.wm.estd.common.utils.XMLBuilder;
import com.wm.estd.common.validation.DataTypeFactory;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.estd.common.validation.Validator;
import com.wm.estd.common.validation.datatype.DataType;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Another package's services calling the common library, run from the start:
 * ./server estd.example.library:run
 * ./server estd.example.library:xml
 */
public final class library
{
	/**
	 * The config, the resource bundle and the validation dictionary are all registered under this
	 * key, and the log calls pass it too.
	 */
	static final String MODULE = "ExampleModule";

	/** A caller's work item: fails on its first run, so the queue runs it again. */
	static final class Work extends QueueElement
	{
		/**
		 * The latch is released only by a successful run, so the submitter's await returns true
		 * only after the second execution.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		int runs;
		String threadId;

		public boolean execute()
		{
			// Example: the first call makes runs 1 and returns false. The retry makes runs 2,
			// counts the latch down and returns true. threadId holds the thread id of the latest
			// run.
			runs++;
			threadId = EstdThread.getThreadUniqueId();
			if (runs == 1) {
				return false;
			}
			done.countDown();
			return true;
		}

		public int getMaxRetries()
		{
			// Three retries leave room beyond the single failure that execute produces.
			return 3;
		}
	}

	public static void run(IData pipeline) throws Exception
	{
		// The config must be added before the lookups below read it. Each lookup carries its own
		// fallback value.
		EstdConfig.addEstdConfig(MODULE, new EstdConfig("examples/example.cnf", false));
		ValuesEmulator.put(pipeline, "greeting", EstdConfig.getValue(MODULE, "example.greeting", "none"));
		// Numbers and booleans are turned into strings, so every pipeline value written here is
		// text.
		ValuesEmulator.put(pipeline, "retries", String.valueOf(EstdConfig.getLongValue(MODULE, "example.retries", 0)));
		ValuesEmulator.put(pipeline, "verbose", String.valueOf(EstdConfig.getBooleanValue(MODULE, "example.verbose", false)));
		ValuesEmulator.put(pipeline, "missing", EstdConfig.getValue(MODULE, "example.missing", "default"));

		EstdLog.log("example line from another package", EstdLog.INFO, MODULE);
		IpLog.log("CID-1", "example line through IpLog", 1);

		EstdResourceBundle.loadResourceBundle(MODULE, "examples/i18_en.properties");
		ValuesEmulator.put(pipeline, "title", new EstdResourceBundle().getString("example.title"));

		Work work = new Work();
		QueueContainer.getDefault().addQueueElement(work);
		// Waits at most 20 seconds. On timeout ran is false, and queueRuns shows how many
		// executions had happened by then.
		boolean ran = work.done.await(20, TimeUnit.SECONDS);
		ValuesEmulator.put(pipeline, "queueRuns", String.valueOf(work.runs));
		ValuesEmulator.put(pipeline, "queueDone", String.valueOf(ran));
		// Both thread ids go into the pipeline, so the caller can compare the submitting thread
		// with the one that ran the item.
		ValuesEmulator.put(pipeline, "submitterId", EstdThread.getThreadUniqueId());
		ValuesEmulator.put(pipeline, "workerId", work.threadId);
	}

	/** Large documents through the tspace library: ./server estd.example.library:tspace */
	public static void tspace(IData pipeline) throws Exception
	{
		int threshold = TSpaceUtil.getDefaultSize();
		ValuesEmulator.put(pipeline, "threshold", String.valueOf(threshold));

		Object small = TSpaceUtil.writeToTSpace(new ByteArrayInputStream("a small document".getBytes(StandardCharsets.UTF_8)), InvokeState.getCurrentState());
		ValuesEmulator.put(pipeline, "smallDoc", small);
		// The large input is threshold + 100 bytes. The cast below needs this result to be a
		// Reservation, while the small result is stored as returned.
		Object large = TSpaceUtil.writeToTSpace(new ByteArrayInputStream(new byte[threshold + 100]), InvokeState.getCurrentState());
		ValuesEmulator.put(pipeline, "largeDoc", large);
		ValuesEmulator.put(pipeline, "largeDocSize", String.valueOf(((Reservation) large).getUsed()));

		Reservation resv = TSpaceUtil.createReservation(20);
		// The reservation is filled three ways: one byte array whole, one with an extra argument
		// of 12, and one through its output stream. It is closed before its size is read.
		TSpaceUtil.writeToTSpace(resv, "first part, ".getBytes(StandardCharsets.UTF_8));
		TSpaceUtil.writeToTSpace(resv, "second part, and no more".getBytes(StandardCharsets.UTF_8), 12);
		TSpaceUtil.getTSpaceOutputStream(resv).write("!".getBytes(StandardCharsets.UTF_8));
		TSpaceUtil.closeTSpace(resv);
		ValuesEmulator.put(pipeline, "reservationSize", String.valueOf(resv.getReservationSize()));

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// The same reservation is copied three times: whole into memory, from a fresh input stream
		// with an argument of 10, and whole into a file after the 8-byte "copied: " prefix.
		TSpaceUtil.copyFromTSpace(resv, copy);
		ValuesEmulator.put(pipeline, "content", copy.toString("UTF-8"));
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		TSpaceUtil.copyFromTSpace(TSpaceUtil.getTSpaceInputStream(resv), head, 10);
		ValuesEmulator.put(pipeline, "head", head.toString("UTF-8"));
		File file = File.createTempFile("example", ".txt");
		try (RandomAccessFile rf = new RandomAccessFile(file, "rw")) {
			rf.write("copied: ".getBytes(StandardCharsets.UTF_8));
			TSpaceUtil.copyFromTSpace(resv, rf);
			// Seeking back to 0 makes readLine return the prefix and the copied text, up to the
			// first line break.
			rf.seek(0);
			ValuesEmulator.put(pipeline, "fileContent", rf.readLine());
		}
		// The temp file is deleted only after the try block has closed it.
		file.delete();
	}

	/**
	 * Registers this package's transport with the library and runs the library's transport
	 * services with it: ./server estd.example.library:trp (or posted through the HTTP listener).
	 */
	public static void trp(IData pipeline) throws Exception
	{
		// The transport is registered, and its name is placed in the pipeline as transportName,
		// before any service below runs.
		TRP.registerTransport("example", new ExampleTransport());
		ValuesEmulator.put(pipeline, "transportName", "example");
		for (String service : new String[] {"inboundValidation", "encodeNSend", "sendSyncResponse",
				"sendReceiptAck", "verifyAcknowledgement", "sendException", "startNOF", "getRetryCountAndWait"}) {
			// All the services share one pipeline, so each sees the keys left by the earlier ones,
			// such as the steps string the transport appends to.
			Service.doInvoke("wm.estd.common.trp.trputils", service, pipeline);
		}
	}

	/** XML documents, constraints and validation, virtual objects and the small helpers. */
	public static void xml(IData pipeline) throws Exception
	{
		// XMLBuilder: build a document by paths, with a DTD reference, then read it back
		XMLBuilder built = new XMLBuilder();
		built.addNodeValue("/order/buyer", "Ann");
		built.addNodeValue("/order/item/sku", "A1");
		built.addNodeValue("/order/item/qty", "2");
		built.setDtd("order.dtd");
		byte[] xmlBytes = built.getInputStream().readAllBytes();
		ValuesEmulator.put(pipeline, "builtXml", new String(xmlBytes, "UTF-8"));
		// The second argument is the examples directory as a file URI string. The bytes read back
		// are the ones getInputStream produced above.
		XMLBuilder read = new XMLBuilder(new ByteArrayInputStream(xmlBytes), new File("examples").toURI().toString());
		ValuesEmulator.put(pipeline, "readBuyer", read.getNodeValue("/order/buyer"));
		ValuesEmulator.put(pipeline, "readCurrency", read.getNodeValue("/order/@currency"));
		ValuesEmulator.put(pipeline, "formattedXml", XMLBuilder.formatXmlString("<?xml version=\"1.0\"?><order><item><sku>A1</sku></item><item><sku>B2</sku></item></order>"));
		ValuesEmulator.put(pipeline, "orderDocument", XMLBuilder.convertNodeToDocument(XMLBuilder.convertStringToNode("<order id=\"9\"><buyer>Ann</buyer></order>")));

		// Constraints into dictionaries, then validation against a record
		new Constraints("examples/constraints.xml");
		// Each field entry gets the DataType that DataTypeFactory makes for its cursor. extract
		// then reads its settings from that same cursor, and the type is stored under the field's
		// @name.
		HashDictionary fields = new HashDictionary();
		IData[] fieldList = Constraints.getFieldList();
		for (int i = 0; i < fieldList.length; i++) {
			IDataCursor cur = fieldList[i].getCursor();
			DataType type = DataTypeFactory.create(cur);
			type.extract(cur);
			fields.addEntry(IDataUtil.getString(cur, "@name"), type);
		}
		// The dictionary is registered under MODULE and fetched back by that key for both
		// validators.
		HashManager.addDictionary(MODULE, fields);
		// The record matches the documents below: buyer is a string, and item is a list (dimension
		// 1) of records with sku and qty.
		NSRecord order = new NSRecord(Namespace.current(), "estd.example:order", 0);
		order.addField("buyer", NSField.FIELD_STRING, 0);
		NSRecord item = (NSRecord) order.addField("item", NSField.FIELD_RECORD, 1);
		item.addField("sku", NSField.FIELD_STRING, 0);
		item.addField("qty", NSField.FIELD_STRING, 0);
		HashDictionary dictionary = (HashDictionary) HashManager.getDictionary(MODULE);
		// good and bad have the same shape with different values. The bad validator is kept in a
		// variable so its errors can be read after validate.
		IData good = IDataFactory.create(new Object[][] {{"buyer", "Ann"},
			{"item", new IData[] {IDataFactory.create(new Object[][] {{"sku", "A1"}, {"qty", "2"}})}}});
		ValuesEmulator.put(pipeline, "goodValid", String.valueOf(new Validator(dictionary, null, new ValidationWorkspace(good), false).validate(good, order)));
		IData bad = IDataFactory.create(new Object[][] {{"buyer", "Bo"},
			{"item", new IData[] {IDataFactory.create(new Object[][] {{"sku", "a1"}, {"qty", "two"}})}}});
		Validator validator = new Validator(dictionary, null, new ValidationWorkspace(bad), false);
		ValuesEmulator.put(pipeline, "badValid", String.valueOf(validator.validate(bad, order)));
		ValuesEmulator.put(pipeline, "badErrors", validator.getErrors());

		// VirtualObjectFactory: a document into the caller's bean and back
		IData source = IDataFactory.create(new Object[][] {{"Invoice", IDataFactory.create(new Object[][] {
			{"number", "INV-1"}, {"count", "3"}, {"paid", "yes"}, {"note", "ignored"},
			{"lines", new IData[] {IDataFactory.create(new Object[][] {{"sku", "A1"}, {"price", "12.5"}}),
				IDataFactory.create(new Object[][] {{"sku", "B2"}, {"price", "3"}})}}})}});
		// The bean is read from the document under the key Invoice. count arrives as the text "3"
		// and paid as "yes", and the two line documents become Line objects.
		Invoice invoice = (Invoice) VirtualObjectFactory.readObject(source, "Invoice", Invoice.class);
		ValuesEmulator.put(pipeline, "invoiceRead", invoice.getNumber() + " count=" + invoice.getCount()
			+ " paid=" + invoice.getPaid() + " lines=" + invoice.getLines().length + " last=" + invoice.getLines()[1].getSku());
		// Changing count before writing shows that the written document reflects the bean's
		// current state.
		invoice.setCount(4);
		IData written = IDataFactory.create();
		VirtualObjectFactory.writeObject(written, "Invoice", invoice);
		ValuesEmulator.put(pipeline, "invoiceWritten", ValuesEmulator.get(written, "Invoice"));

		// BoundedInputStream and FileUtil
		InputStream bounded = new BoundedInputStream(new ByteArrayInputStream("0123456789".getBytes()), 4);
		ValuesEmulator.put(pipeline, "bounded", new String(bounded.readAllBytes()));
		// Lists the files under examples for the xml and dtd extensions.
		ValuesEmulator.put(pipeline, "xmlFiles", FileUtil.listFiles("examples", new String[] {"xml", "dtd"}));
	}

	/**
	 * Registers a document type through the library (added, or updated when it exists):
	 * ./server estd.example.library:b2b. With partnerID and certFile (a PEM certificate, as a
	 * partner's signed message would carry it), also compares that certificate with the partner's
	 * on file.
	 */
	public static void b2b(IData pipeline) throws Exception
	{
		// The document type is registered on every call, whether or not certFile is given.
		wm.estd.common.util.insertRNSignalDocType("EXAMPLE-0A1", "Example Notification of Failure", "Example signal document type",
			"Pip0A1FailureNotification", "V02.00", pipeline);
		String certFile = ValuesEmulator.getString(pipeline, "certFile");
		// Without certFile the certificate steps are skipped.
		if (certFile != null) {
			try (java.io.InputStream in = new java.io.FileInputStream(certFile)) {
				// The parsed certificate is placed as cert1. The partner's userCertBytes are then
				// copied to cert2 before compareCertificates runs on the same pipeline.
				ValuesEmulator.put(pipeline, "cert1", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
			}
			com.wm.app.b2b.server.Service.doInvoke("wm.estd.common.profile", "getCertForPartner", pipeline);
			ValuesEmulator.put(pipeline, "cert2", ValuesEmulator.get(pipeline, "userCertBytes"));
			com.wm.app.b2b.server.Service.doInvoke("wm.estd.common.profile", "compareCertificates", pipeline);
			// cert1 is dropped after the comparison, while cert2 and userCertBytes stay in the
			// pipeline.
			ValuesEmulator.remove(pipeline, "cert1");
		}
	}
}
