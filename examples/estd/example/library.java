package estd.example;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.tspace.Reservation;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.localisation.EstdResourceBundle;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.queue.QueueContainer;
import com.wm.estd.common.queue.QueueElement;
import com.wm.estd.common.trp.TRP;
import com.wm.estd.common.tspaceutil.TSpaceUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Another package's services calling the common library, run from the start:
 * ./server estd.example.library:run
 */
public final class library
{
	static final String MODULE = "ExampleModule";

	/** A caller's work item: fails on its first run, so the queue runs it again. */
	static final class Work extends QueueElement
	{
		final CountDownLatch done = new CountDownLatch(1);
		int runs;
		String threadId;

		public boolean execute()
		{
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
			return 3;
		}
	}

	public static void run(IData pipeline) throws Exception
	{
		EstdConfig.addEstdConfig(MODULE, new EstdConfig("examples/example.cnf", false));
		ValuesEmulator.put(pipeline, "greeting", EstdConfig.getValue(MODULE, "example.greeting", "none"));
		ValuesEmulator.put(pipeline, "retries", String.valueOf(EstdConfig.getLongValue(MODULE, "example.retries", 0)));
		ValuesEmulator.put(pipeline, "verbose", String.valueOf(EstdConfig.getBooleanValue(MODULE, "example.verbose", false)));
		ValuesEmulator.put(pipeline, "missing", EstdConfig.getValue(MODULE, "example.missing", "default"));

		EstdLog.log("example line from another package", EstdLog.INFO, MODULE);
		IpLog.log("CID-1", "example line through IpLog", 1);

		EstdResourceBundle.loadResourceBundle(MODULE, "examples/i18_en.properties");
		ValuesEmulator.put(pipeline, "title", new EstdResourceBundle().getString("example.title"));

		Work work = new Work();
		QueueContainer.getDefault().addQueueElement(work);
		boolean ran = work.done.await(20, TimeUnit.SECONDS);
		ValuesEmulator.put(pipeline, "queueRuns", String.valueOf(work.runs));
		ValuesEmulator.put(pipeline, "queueDone", String.valueOf(ran));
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
		Object large = TSpaceUtil.writeToTSpace(new ByteArrayInputStream(new byte[threshold + 100]), InvokeState.getCurrentState());
		ValuesEmulator.put(pipeline, "largeDoc", large);
		ValuesEmulator.put(pipeline, "largeDocSize", String.valueOf(((Reservation) large).getUsed()));

		Reservation resv = TSpaceUtil.createReservation(20);
		TSpaceUtil.writeToTSpace(resv, "first part, ".getBytes(StandardCharsets.UTF_8));
		TSpaceUtil.writeToTSpace(resv, "second part, and no more".getBytes(StandardCharsets.UTF_8), 12);
		TSpaceUtil.getTSpaceOutputStream(resv).write("!".getBytes(StandardCharsets.UTF_8));
		TSpaceUtil.closeTSpace(resv);
		ValuesEmulator.put(pipeline, "reservationSize", String.valueOf(resv.getReservationSize()));

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		TSpaceUtil.copyFromTSpace(resv, copy);
		ValuesEmulator.put(pipeline, "content", copy.toString("UTF-8"));
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		TSpaceUtil.copyFromTSpace(TSpaceUtil.getTSpaceInputStream(resv), head, 10);
		ValuesEmulator.put(pipeline, "head", head.toString("UTF-8"));
		File file = File.createTempFile("example", ".txt");
		try (RandomAccessFile rf = new RandomAccessFile(file, "rw")) {
			rf.write("copied: ".getBytes(StandardCharsets.UTF_8));
			TSpaceUtil.copyFromTSpace(resv, rf);
			rf.seek(0);
			ValuesEmulator.put(pipeline, "fileContent", rf.readLine());
		}
		file.delete();
	}

	/**
	 * Registers this package's transport with the library and runs the library's transport
	 * services with it: ./server estd.example.library:trp (or posted through the HTTP listener).
	 */
	public static void trp(IData pipeline) throws Exception
	{
		TRP.registerTransport("example", new ExampleTransport());
		ValuesEmulator.put(pipeline, "transportName", "example");
		for (String service : new String[] {"inboundValidation", "encodeNSend", "sendSyncResponse",
				"sendReceiptAck", "verifyAcknowledgement", "sendException", "startNOF", "getRetryCountAndWait"}) {
			Service.doInvoke("wm.estd.common.trp.trputils", service, pipeline);
		}
	}
}
