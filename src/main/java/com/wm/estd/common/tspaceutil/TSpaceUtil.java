/*
 * Keeps stream content either in memory or in a tspace Reservation obtained from
 * ReservationAgent.current(), and moves bytes into and out of such reservations.
 * writeToTSpace(InputStream, InvokeState) compares the content with Config.getLargeDocThreshold()
 * to choose between a byte array and a reservation. The other methods create, grow, close and copy
 * from reservations the caller already holds. Reads and copies go in READ_CHUNK pieces.
 */
package com.wm.estd.common.tspaceutil;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.tspace.Reservation;
import com.wm.app.tn.tspace.ReservationAgent;
import com.wm.app.tn.util.Config;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.util.BundleUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import wm.estd.common.util;

public final class TSpaceUtil {

    /**
     * Size that getDefaultSize hands out when the configured threshold is -1.
     */
    private static int DEFAULT_THRESHOLD = 5000000;

    private static String CONTENT_LENGTH = "Content-Length";

    /**
     * Chunk size used by getBytes and the copyFromTSpace methods.
     */
    private static int READ_CHUNK = 8192;

    /**
     * Returns a byte[] when the content fits within the threshold or tspace is turned off, and
     * otherwise a Reservation holding the streamed content, so callers must check which type came
     * back. The input stream is not closed here.
     */
    public static Object writeToTSpace( InputStream is, InvokeState state )
    throws Exception {

        IpLog.log( "TSpaceUtil:writeToTSpace",6 );
        int sizeControl = Config.getLargeDocThreshold();

        // A negative threshold means don't use tspace so just read it all into memory
        if( sizeControl<0 ) return getBytes( is, -1 );

        // getBytes stops at the first chunk boundary at or past the threshold. With threshold
        // 10000, a long stream yields 16384 bytes (two 8192-byte chunks), which is over the
        // threshold and takes the reservation path.
        byte[] bytes = getBytes( is, sizeControl );

        // Documents within the threshold are kept in memory.
        if( bytes.length <= sizeControl )
            return bytes;

        // The first reservation holds twice the threshold or the buffered prefix, whichever is
        // larger: threshold 10000 with 16384 bytes buffered gives 20000.
        int totalSize = Math.max( sizeControl * 2, bytes.length );

        Reservation resv = null;
        try {
            resv = ReservationAgent.current().createReservation( totalSize );
        } catch( Exception e ) {
            String err = BundleUtil.format( util.res, "ESIPRT.000040.000001",
                new String[] { e.getMessage() } );
            IpLog.log( err, 4 );
            throw new IOException( err );
        }
        OutputStream os = resv.getOutputStream();

        // The prefix already taken from the stream is written first, so the reservation keeps the
        // original byte order.
        os.write( bytes, 0, bytes.length );

        int total = bytes.length;

        int num = -1;

        try
        {
            // The buffer is reused for later reads, and its length is at least sizeControl.
            num = is.read( bytes, 0, sizeControl );
        }
        catch( InterruptedIOException iie )
        {
            // a timed-out read is ignored: it counts as a read of the bytes it moved
            num = iie.bytesTransferred;
        }

        // Copying goes on past a timed-out read (num 0) until the stream ends. A threshold of 0
        // has buffered the whole stream already.
        while( num>=0 && sizeControl>0 ) {
            total += num;
            // Each read adds at most sizeControl bytes to a total that was within totalSize, so
            // growing by one sizeControl always covers it. For example, a total of 26384 is over
            // 20000, so the reservation is resized to 30000.
            if( total>totalSize ) {
                totalSize += sizeControl;
                try {
                    ReservationAgent.current().resizeReservation( resv, totalSize );
                } catch( Exception e ) {
                    String err = BundleUtil.format( util.res, "ESIPRT.000040.000002",
                        new String[] { e.getMessage() } );
                    IpLog.log( err, 4 );
                    throw new IOException( err );
                }
            }

            os.write( bytes, 0, num );
            try
            {
                num = is.read( bytes, 0, sizeControl );
            }
            catch( InterruptedIOException iie )
            {
                // a timed-out read is ignored
                num = iie.bytesTransferred;
            }
        }
        // The stream is closed first, and then the reservation is resized to the exact byte count,
        // so its size matches what was written.
        os.close();
        try {
            ReservationAgent.current().resizeReservation( resv, total );
        } catch( Exception e ) {
            String err = BundleUtil.format( util.res, "ESIPRT.000040.000003",
                new String[] { e.getMessage() } );
            IpLog.log( err, 4 );
            throw new IOException( err );
        }

        return resv;
    }

    /**
     * A size of 0 is replaced by getDefaultSize(); any other value is passed on as given.
     */
    public static Reservation createReservation( long size ) throws Exception {
        if( size==0 ) size = getDefaultSize();
        ReservationAgent.current();
        return ReservationAgent.current().createReservation( size );
    }

    public static void writeToTSpace( Reservation resv, byte[] data ) throws Exception {
        writeToTSpace( resv, data, data.length );
    }

    /**
     * When the write would pass the reservation size, the reservation grows to the old size plus
     * twice the length: size 100, used 90 and length 20 gives 140. Only the first length bytes of
     * data are written, and the stream is flushed but left open for further writes.
     */
    public static void writeToTSpace( Reservation resv, byte[] data, int length ) throws Exception {
        long used = resv.getUsed();
        long size = resv.getReservationSize();

        if( (used + length) > size ) {
            IpLog.log( "ReSizing the tspace", 9 );
            long defaultSize = Config.getLargeDocThreshold();

            ReservationAgent.current().resizeReservation( resv, size + (2 * length) );
        }
        OutputStream os = resv.getOutputStream();
        os.write( data, 0, length );
        os.flush();
    }

    /**
     * Flushing before the close makes buffered bytes reach the reservation.
     */
    public static void closeTSpace( Reservation resv ) throws Exception {
        OutputStream os = resv.getOutputStream();
        os.flush();
        os.close();
    }

    public static InputStream getTSpaceInputStream( Reservation resv ) throws Exception {
        return resv.getInputStream();
    }

    public static OutputStream getTSpaceOutputStream( Reservation resv ) throws Exception {
        return resv.getOutputStream();
    }

    /**
     * Copies the whole reservation in READ_CHUNK pieces, flushing after each one. Neither stream
     * is closed.
     */
    public static void copyFromTSpace( Reservation resv, OutputStream os ) throws Exception {
        InputStream is = getTSpaceInputStream( resv );

        byte[] b = new byte[READ_CHUNK];

        int c = is.read( b, 0, READ_CHUNK );
        while( c>=0 )
        {
            os.write( b, 0, c );
            os.flush();
            c = is.read( b, 0, READ_CHUNK );
        }
        os.flush();
    }

    /**
     * The file's earlier content is kept, and the file position ends just past the copied bytes.
     */
    public static void copyFromTSpace( Reservation resv, RandomAccessFile rf ) throws Exception {
        InputStream is = getTSpaceInputStream( resv );

        // append to the end of the file
        long length = rf.length();
        rf.seek( length );
        byte[] b = new byte[READ_CHUNK];

        int c = is.read( b, 0, READ_CHUNK );
        while( c>=0 )
        {
            rf.write( b, 0, c );
            c = is.read( b, 0, READ_CHUNK );
        }
    }

    /**
     * Copies at most maxSize bytes. With maxSize 10000, the first read gives 8192, the second read
     * is limited to the 1808 bytes left, and the loop then stops. A first chunk larger than
     * maxSize is cut down to maxSize.
     */
    public static void copyFromTSpace( InputStream is, OutputStream os, int maxSize )
    throws Exception {

        byte[] b = new byte[READ_CHUNK];
        int c = is.read( b, 0, READ_CHUNK );
        int bytesRead = c;
        while( c>=0 )
        {
            if( c>maxSize ) {
                os.write( b, 0, maxSize );
            } else {
                os.write( b, 0, c );
            }
            os.flush();
            if( bytesRead>=maxSize ) break;

            int leftOver = maxSize - bytesRead;
            if( leftOver>READ_CHUNK ) {
                c = is.read( b, 0, READ_CHUNK );
            }
            else
            {
                c = is.read( b, 0, leftOver );
            }
            bytesRead = bytesRead + c;
        }
        os.flush();
    }

    /**
     * Only -1 is mapped to DEFAULT_THRESHOLD; any other configured value, negative ones included,
     * is returned unchanged.
     */
    public static int getDefaultSize() {
        int length = Config.getLargeDocThreshold();
        if( length==-1 ) {
            length = DEFAULT_THRESHOLD;
        }
        return length;
    }

    // Reads the stream until at least size bytes are read, or all of it if size <= 0.
    private static byte[] getBytes( InputStream is, long size )
    throws IOException {
        // A null stream yields null rather than an empty array.
        if( is==null ) return null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] b = new byte[READ_CHUNK];

        int c = is.read( b, 0, READ_CHUNK );

        if( size>0 ) {
            int total = 0;
            while( c>=0 ) {
                bos.write( b, 0, c );
                total = total + c;
                if( total>=size ) break;

                c = is.read( b, 0, READ_CHUNK );
            }
        } else {
            while( c>=0 ) {
                bos.write( b, 0, c );
                c = is.read( b, 0, READ_CHUNK );
            }
        }
        return bos.toByteArray();
    }
}
