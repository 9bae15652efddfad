/*
 * Tests the tspace services and the TSpaceUtil library, which keep small documents in memory and
 * spool large ones into reservations on disk. Setup points tn.tspace.location at a JUnit temp
 * directory and lowers tn.tspace.threshold to 1000 bytes before the server starts, so documents of
 * a few kilobytes already count as large. Teardown stops the server and clears both properties.
 * Most tests carry one Reservation through a pipeline across several calls: create, write or
 * append, close, then read back, measure or archive.
 */
package wm.estd.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.tspace.Reservation;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.tspaceutil.TSpaceUtil;
import com.wm.lang.xml.Document;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Large documents: the tspace services, util:registerStreamToTSpace and TSpaceUtil, on a small threshold. */
class TSpaceTest
{
    /**
     * Shared by every test in the class; reservation files appear here under their ids, as the
     * read of dir.resolve(resvId) shows.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        // Both properties are set before startup.
        System.setProperty("tn.tspace.location", dir.toString());
        System.setProperty("tn.tspace.threshold", "1000");
        Server.startup();
    }

    @AfterAll
    static void stop()
    {
        Server.shutdown();
        System.clearProperty("tn.tspace.location");
        System.clearProperty("tn.tspace.threshold");
    }

    /**
     * The tests read results from the pipeline they pass in, not from the returned IData.
     */
    static IData tspace(String service, IData pipeline) throws Exception
    {
        return Service.doInvoke("wm.estd.common.tspace", service, pipeline);
    }

    /**
     * Fills the array with a repeating a..z pattern, e.g. bytes(28) ends in "ab", so a chunk
     * copied to the wrong offset shows up as a mismatch.
     */
    static byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) ('a' + i % 26);
        }
        return b;
    }

    @Test
    void documentWrittenInPiecesGrowsAndReadsBack() throws Exception
    {
        // createFile reserves 10 bytes and writeToFile writes the 6 bytes of "hello ". The two
        // appends that follow add 11 bytes and then 1, giving 18 in total.
        IData pipeline = IDataFactory.create(new Object[][] {{"fileSize", "10"}, {"strData", "hello "}});
        tspace("createFile", pipeline);
        tspace("writeToFile", pipeline);
        // strData is dropped so that only data is present for the append calls.
        ValuesEmulator.remove(pipeline, "strData");
        ValuesEmulator.put(pipeline, "data", "large world".getBytes(StandardCharsets.UTF_8));
        tspace("appendToFile", pipeline);
        ValuesEmulator.put(pipeline, "data", "!".getBytes(StandardCharsets.UTF_8));
        tspace("appendAndCloseFile", pipeline);
        Reservation resv = (Reservation) ValuesEmulator.get(pipeline, "filename");
        // Worked size: the 11-byte append would take the used count to 17, past the 10 reserved,
        // so the reservation grows by 2 × 11 to 32; the final byte then fits.
        assertEquals(32, resv.getReservationSize());

        // Reads back exactly the 18 bytes written, not the 32 reserved.
        tspace("getInputStream", pipeline);
        InputStream in = (InputStream) ValuesEmulator.get(pipeline, "stream");
        assertEquals("hello large world!", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        tspace("closeStream", pipeline);

        // mapped as a flow would: the reservation under the names the other services read
        ValuesEmulator.put(pipeline, "reservation", resv);
        // The same Reservation is placed under resvId as well, the name that archiveToFile reads.
        ValuesEmulator.put(pipeline, "resvId", resv);
        ValuesEmulator.put(pipeline, "archiveFileName", dir.resolve("archive.txt").toString());
        tspace("getContentLength", pipeline);
        tspace("getReservationId", pipeline);
        tspace("isLargeDoc", pipeline);
        tspace("archiveToFile", pipeline);
        // contentLength reports the 18 bytes used, not the reservation's size.
        assertEquals("18", ValuesEmulator.getString(pipeline, "contentLength"));
        // The returned docResvId is the reservation's soft reference.
        assertEquals(resv.getSoftReference(), ValuesEmulator.get(pipeline, "docResvId"));
        assertEquals("true", ValuesEmulator.getString(pipeline, "largeDoc?"));
        assertEquals("hello large world!", Files.readString(dir.resolve("archive.txt")));

        // A byte array under docResvId counts as a small, in-memory document.
        IData small = IDataFactory.create(new Object[][] {{"docResvId", new byte[] {1, 2}}});
        tspace("isLargeDoc", small);
        assertEquals("false", ValuesEmulator.getString(small, "largeDoc?"));
    }

    @Test
    void inboundStreamIsStoredGrowingChunkByChunk() throws Exception
    {
        // the threshold of 1000 is under the service's 8 KB chunk
        byte[] doc = bytes(30000);
        // At 30000 bytes the stream is far past the 1000-byte threshold, so it is stored as a
        // reservation.
        IData pipeline = IDataFactory.create(new Object[][] {{"stream", new ByteArrayInputStream(doc)}});
        Service.doInvoke("wm.estd.common.util", "registerStreamToTSpace", pipeline);
        String resvId = ValuesEmulator.getString(pipeline, "resvId");
        // The file named by the returned id holds exactly the streamed bytes.
        assertArrayEquals(doc, Files.readAllBytes(dir.resolve(resvId)));
    }

    @Test
    void libraryKeepsSmallStreamsInMemoryAndLargeOnesInAReservation() throws Exception
    {
        InvokeState state = InvokeState.getCurrentState();
        // Exactly 1000 bytes, equal to the threshold, still comes back as a byte array.
        Object small = TSpaceUtil.writeToTSpace(new ByteArrayInputStream(bytes(1000)), state);
        assertArrayEquals(bytes(1000), (byte[]) small);

        // buffered past the threshold, then grown by one threshold at a time, then cut to the size
        byte[] doc = bytes(20000);
        Reservation resv = assertInstanceOf(Reservation.class,
            TSpaceUtil.writeToTSpace(new ByteArrayInputStream(doc), state));
        // After trimming, the used count and the size are both 20000, with no spare room.
        assertEquals(20000, resv.getUsed());
        assertEquals(20000, resv.getReservationSize());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        TSpaceUtil.copyFromTSpace(resv, copy);
        assertArrayEquals(doc, copy.toByteArray());

        // With a negative threshold, even 20000 bytes come back in memory. The finally block
        // restores 1000 so later tests see the threshold set at startup.
        System.setProperty("tn.tspace.threshold", "-5");
        try {
            assertArrayEquals(doc, (byte[]) TSpaceUtil.writeToTSpace(new ByteArrayInputStream(doc), state));
        } finally {
            System.setProperty("tn.tspace.threshold", "1000");
        }
    }

    @Test
    void aTimedOutReadIsSkippedAndCopyingGoesOn() throws Exception
    {
        // read 1 fills the buffered prefix; read 2 is the first one after it, read 4 a later one
        byte[] doc = bytes(20000);
        for (int timeoutAt : new int[] {2, 4}) {
            // Wraps the document so that the timeoutAt-th call to read(byte[], int, int) throws
            // SocketTimeoutException.
            InputStream in = new FilterInputStream(new ByteArrayInputStream(doc)) {
                int reads;

                public int read(byte[] b, int off, int len) throws IOException
                {
                    // The counter includes the call that throws, and that call consumes nothing
                    // from the underlying stream.
                    if (++reads == timeoutAt) {
                        throw new SocketTimeoutException("Read timed out");
                    }
                    return super.read(b, off, len);
                }
            };
            Reservation resv = (Reservation) TSpaceUtil.writeToTSpace(in, InvokeState.getCurrentState());
            // Every byte still arrives, so the timed-out read was skipped and copying carried on.
            assertArrayEquals(doc, resv.getInputStream().readAllBytes(), "timeout at read " + timeoutAt);
        }
    }

    @Test
    void streamServicesTakeAnyStream() throws Exception
    {
        // Opens and closes an output stream on a fresh 10-byte reservation with no data written.
        IData pipeline = IDataFactory.create(new Object[][] {{"fileSize", "10"}});
        tspace("createFile", pipeline);
        tspace("getOutputStream", pipeline);
        tspace("closeStream", pipeline);

        // createDocument accepts a plain ByteArrayInputStream here, not only a
        // BufferedInputStream.
        IData xml = IDataFactory.create(new Object[][] {{"$filestream", new ByteArrayInputStream("<a>b</a>".getBytes())}});
        tspace("createDocument", xml);
        assertEquals("a", ((Document) ValuesEmulator.get(xml, "node")).getFirstElement().getLocalName());
    }

    @Test
    void writePastTheSizeGrowsByTwiceTheLength() throws Exception
    {
        Reservation resv = TSpaceUtil.createReservation(100);
        // 90 bytes fit in the 100 reserved, so the size is unchanged.
        TSpaceUtil.writeToTSpace(resv, bytes(90));
        assertEquals(100, resv.getReservationSize());
        // Writing 20 of the 50 bytes takes used to 110, past 100, so the size grows by 2 × 20 to
        // 140.
        TSpaceUtil.writeToTSpace(resv, bytes(50), 20);
        assertEquals(140, resv.getReservationSize());
        assertEquals(110, resv.getUsed());
        TSpaceUtil.closeTSpace(resv);
        // Closing an already-closed reservation a second time does not throw.
        TSpaceUtil.closeTSpace(resv);

        // a size of 0 takes the threshold
        assertEquals(1000, TSpaceUtil.createReservation(0).getReservationSize());
    }

    @Test
    void missingInputsComeBackAsThePackagesMessages() throws Exception
    {
        // A real reservation is used so that each case lacks only the input it names.
        Reservation resv = TSpaceUtil.createReservation(10);
        Object[][] cases = {
            {"writeToFile", new Object[][] {{"strData", "x"}}, "Pipeline variable filename is null."},
            {"writeToFile", new Object[][] {{"filename", resv}}, "strData and data cannot be null"},
            {"closeFile", new Object[][] {}, "Pipeline variable filename is null."},
            {"getOutputStream", new Object[][] {}, "Pipeline variable filename is null."},
            {"closeStream", new Object[][] {}, "Pipeline variable stream is null."},
            {"archiveToFile", new Object[][] {{"archiveFileName", "x"}}, "Pipeline variable resvId is null."},
            {"archiveToFile", new Object[][] {{"resvId", resv}}, "Pipeline variable archiveFileName is null."},
        };
        for (Object[] c : cases) {
            ServiceException e = assertThrows(ServiceException.class,
                () -> tspace((String) c[0], IDataFactory.create((Object[][]) c[1])));
            // Each failure is reported under the service name prefix wm.ip.tspace, followed by the
            // specific message for the missing input.
            assertTrue(e.getMessage().contains("Error while executing service wm.ip.tspace:" + c[0]), e.getMessage());
            assertTrue(e.getMessage().contains((String) c[2]), c[0] + ": " + e.getMessage());
        }
    }
}
