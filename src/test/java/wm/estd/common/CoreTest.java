/*
 * Checks the module's core runtime on a started server: the worker threads of the default queue,
 * unique thread ids, the log service writing to the journal file, another package using
 * configuration, log, resource bundle and queue together, and loading a module bundle from a
 * package's localisation folder. All tests share one server, and the shutdown test starts it again
 * before ending, so tests that run after it still find a running server.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.EstdThread;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.localisation.EstdResourceBundle;
import com.wm.estd.common.queue.QueueContainer;
import com.wm.estd.common.queue.QueueElement;
import com.wm.util.JournalLogger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Package startup and shutdown, the log service and the core library, as the start joins them. */
class CoreTest
{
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

    /**
     * Counts live threads of type EstdThread across the whole JVM.
     */
    static long liveWorkers()
    {
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t instanceof EstdThread && t.isAlive()).count();
    }

    /**
     * Whole text of the log file at the path JournalLogger names; tests search it after each call.
     */
    static String serverLog() throws Exception
    {
        return Files.readString(Path.of(JournalLogger.LOG_FILE));
    }

    /**
     * Polls every 100 ms for up to 50 rounds, about five seconds, until at most count workers are
     * alive, then asserts exactly count, so a count that stays higher or drops lower fails.
     */
    static void awaitWorkers(long count) throws Exception
    {
        for (int i = 0; i < 50 && liveWorkers() > count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, liveWorkers());
    }

    @Test
    void startupRunsTheConfiguredWorkersAndShutdownStopsThem() throws Exception
    {
        // The default queue is configured with two threads.
        assertEquals(2, QueueContainer.getDefault().getThreadCount());
        assertTrue(liveWorkers() >= 2);
        // a second start with the same count leaves the two new workers only
        Service.doInvoke("wm.estd.common.bootStrap", "startUp", IDataFactory.create());
        // Workers from the first start need time to end, so the count is polled rather than read
        // once.
        awaitWorkers(2);

        // a worker busy with an element stops too
        CountDownLatch running = new CountDownLatch(1);
        // The element is added under a current invoke state, cleared afterwards so it does not
        // stay on this thread for later tests.
        InvokeState.setCurrentState(new InvokeState());
        try {
            // The element signals once a worker runs it, then sleeps up to a minute; an interrupt
            // ends the sleep and the run reports success.
            QueueContainer.getDefault().addQueueElement(new QueueElement() {
                public boolean execute()
                {
                    running.countDown();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        // ends the run
                    }
                    return true;
                }

                public int getMaxRetries()
                {
                    return 3;
                }
            });
        } finally {
            InvokeState.setCurrentState(null);
        }
        // Waits until a worker holds the element, so shutdown meets a busy worker.
        assertTrue(running.await(10, TimeUnit.SECONDS));
        Server.shutdown();
        awaitWorkers(0);
        // Started again so the tests that follow have a server.
        Server.startup();
    }

    @Test
    void threadIdsDifferWithinOneMillisecond()
    {
        Set<String> ids = new HashSet<>();
        try {
            // Each of 1000 ids is made under a fresh InvokeState in a tight loop, so many fall
            // within the same millisecond; the set size proves none repeat.
            for (int i = 0; i < 1000; i++) {
                InvokeState.setCurrentState(new InvokeState());
                ids.add(EstdThread.getThreadUniqueId(true));
            }
        } finally {
            InvokeState.setCurrentState(null);
        }
        assertEquals(1000, ids.size());
    }

    @Test
    void logServiceWritesAtTheGivenLevelWithTheTrace() throws Exception
    {
        // At level 2 with an exception, the line shows the level in brackets and the module in
        // angle brackets, and the exception's trace starts on the line after the message.
        IData pipeline = IDataFactory.create(new Object[][] {
            {"msg", "disk almost full"}, {"moduleName", "TestModule"}, {"logLevel", "2"},
            {"exception", new IllegalStateException("quota reached")}});
        Service.doInvoke("wm.estd.common.log", "log", pipeline);
        String log = serverLog();
        assertTrue(log.contains("[2] <TestModule>"), log);
        assertTrue(log.contains("disk almost full" + System.lineSeparator()
            + "java.lang.IllegalStateException: quota reached"), log);
        // the most severe level, 0, is written too, and an Error's trace as well
        Service.doInvoke("wm.estd.common.log", "log", IDataFactory.create(new Object[][] {
            {"msg", "disk failed"}, {"moduleName", "TestModule"}, {"logLevel", "0"},
            {"exception", new OutOfMemoryError("heap full")}}));
        // Only the text after the earlier log length is searched, so the match comes from this
        // call.
        assertTrue(serverLog().substring(log.length()).contains("[0] <TestModule>"));
        assertTrue(serverLog().substring(log.length()).contains("java.lang.OutOfMemoryError: heap full"));
    }

    @Test
    void logServiceDefaultsToLevelThree() throws Exception
    {
        // A level that is not a number and a missing module name fall back to level 3 and the
        // default module name.
        Service.doInvoke("wm.estd.common.log", "log", IDataFactory.create(new Object[][] {
            {"msg", "level left out"}, {"logLevel", "high"}}));
        assertTrue(serverLog().contains("[3] <eStandards Module>"));
        assertTrue(serverLog().contains("level left out"));
    }

    @Test
    void anotherPackageUsesConfigLogBundleAndQueue() throws Exception
    {
        // Raised only for this call, which the example reports as verbose true; cleared even when
        // the call throws.
        System.setProperty("watt.debug.level", "5");
        IData out;
        try {
            out = Service.doInvoke("estd.example.library", "run", IDataFactory.create());
        } finally {
            System.clearProperty("watt.debug.level");
        }
        assertEquals("Hello from the example package", ValuesEmulator.getString(out, "greeting"));
        assertEquals("2", ValuesEmulator.getString(out, "retries"));
        assertEquals("true", ValuesEmulator.getString(out, "verbose"));
        // A configuration key that is absent yields the default the example supplies.
        assertEquals("default", ValuesEmulator.getString(out, "missing"));
        assertEquals("Example partner report", ValuesEmulator.getString(out, "title"));
        assertEquals("2", ValuesEmulator.getString(out, "queueRuns"));
        String submitter = ValuesEmulator.getString(out, "submitterId");
        // The worker's thread id ends with ;Proxy= and the submitter's id, tying the queued work
        // to the caller.
        assertTrue(ValuesEmulator.getString(out, "workerId").endsWith(";Proxy=" + submitter));
        // Exactly one proxy suffix, so the retry does not append the submitter id a second time.
        assertEquals(1, ValuesEmulator.getString(out, "workerId").split(";Proxy=").length - 1, "one proxy id after a retry");
        assertTrue(serverLog().contains("example line from another package"));
        assertTrue(serverLog().contains("Exiting the method with following return value Hello from the example package"));
    }

    @Test
    void moduleBundleComesFromItsPackagesLocalisationFolder(@TempDir Path dir) throws Exception
    {
        // Module config naming locale de and package EstdBundleTest, whose localisation folder
        // holds the bundle.
        Path cnf = Files.writeString(dir.resolve("module.cnf"),
            "module.locale(0).name=de\nmodulePackageName=EstdBundleTest\n");
        // Relative to the working directory.
        Path folder = Path.of("packages/EstdBundleTest/localisation");
        Files.createDirectories(folder);
        try {
            Files.writeString(folder.resolve("i18_de.properties"), "greeting=Guten Tag\n");
            // Registered under BundleModule before loading, since loadResourceBundle is given only
            // that name.
            EstdConfig.addEstdConfig("BundleModule", new EstdConfig(cnf.toString(), false));
            EstdResourceBundle.loadResourceBundle("BundleModule");
            assertEquals("Guten Tag", new EstdResourceBundle().getString("greeting"));
        } finally {
            // Removes the file, then the localisation folder, then the package folder, since
            // Files.delete removes only empty directories.
            Files.deleteIfExists(folder.resolve("i18_de.properties"));
            Files.delete(folder);
            Files.delete(folder.getParent());
        }
    }
}
