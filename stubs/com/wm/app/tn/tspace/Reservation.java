// Stand-in for the B2B add-on's class: a reservation in the large-document store (a file).
package com.wm.app.tn.tspace;

import com.wm.app.tn.util.Config;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Reservation
{
    private final File file;
    long size;
    private long used;
    private FileOutputStream out;
    private final OutputStream stream = new OutputStream() {
        public void write(int b) throws IOException
        {
            write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException
        {
            synchronized (Reservation.this) {
                if (used + len > size) {
                    throw new IOException("Reservation " + getSoftReference() + " of " + size + " bytes is full");
                }
                if (out == null) {
                    out = new FileOutputStream(file, true);
                }
                out.write(b, off, len);
                used += len;
            }
        }

        public void flush() throws IOException
        {
            synchronized (Reservation.this) {
                if (out != null) {
                    out.flush();
                }
            }
        }

        /** Closing twice is harmless; a later write opens the file again. */
        public void close() throws IOException
        {
            synchronized (Reservation.this) {
                if (out != null) {
                    out.close();
                    out = null;
                }
            }
        }
    };

    Reservation(File file, long size)
    {
        this.file = file;
        this.size = size;
    }

    /**
     * The stored reservation of this soft reference in the tspace folder, as a pipeline file names
     * it (the XML coder rebuilds it from its text); it holds what is stored and no more room.
     */
    public Reservation(String softReference) throws IOException
    {
        this(new File(Config.getTSpaceLocation(), softReference), 0);
        if (!file.isFile()) {
            throw new FileNotFoundException("No reservation " + softReference + " in " + file.getParent());
        }
        used = size = file.length();
    }

    /** The same appending stream each time. */
    public OutputStream getOutputStream()
    {
        return stream;
    }

    /** Reads back what was written so far. */
    public InputStream getInputStream() throws IOException
    {
        stream.flush();
        return new FileInputStream(file);
    }

    public long getReservationSize()
    {
        return size;
    }

    /** The bytes written so far. */
    public synchronized long getUsed()
    {
        return used;
    }

    /** The id of the reservation. */
    public String getSoftReference()
    {
        return file.getName();
    }

    /** The soft reference, as a printed pipeline shows the reservation. */
    public String toString()
    {
        return getSoftReference();
    }
}
