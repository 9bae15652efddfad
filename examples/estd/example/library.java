package estd.example;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.localisation.EstdResourceBundle;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.queue.QueueContainer;
import com.wm.estd.common.queue.QueueElement;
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

	/**
	 * Registers a document type through the library (added, or updated when it exists):
	 * ./server estd.example.library:b2b. With partnerID and certFile (a PEM certificate, as a
	 * partner's signed message would carry it), also compares that certificate with the partner's
	 * on file.
	 */
	public static void b2b(IData pipeline) throws Exception
	{
		wm.estd.common.util.insertRNSignalDocType("EXAMPLE-0A1", "Example Notification of Failure", "Example signal document type",
			"Pip0A1FailureNotification", "V02.00", pipeline);
		String certFile = ValuesEmulator.getString(pipeline, "certFile");
		if (certFile != null) {
			try (java.io.InputStream in = new java.io.FileInputStream(certFile)) {
				ValuesEmulator.put(pipeline, "cert1", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
			}
			com.wm.app.b2b.server.Service.doInvoke("wm.estd.common.profile", "getCertForPartner", pipeline);
			ValuesEmulator.put(pipeline, "cert2", ValuesEmulator.get(pipeline, "userCertBytes"));
			com.wm.app.b2b.server.Service.doInvoke("wm.estd.common.profile", "compareCertificates", pipeline);
			ValuesEmulator.remove(pipeline, "cert1");
		}
	}
}
