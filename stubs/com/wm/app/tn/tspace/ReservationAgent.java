// Stand-in for the B2B add-on's class: hands out reservations in the large-document store.
package com.wm.app.tn.tspace;

import com.wm.app.tn.util.Config;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class ReservationAgent
{
    private static final ReservationAgent CURRENT = new ReservationAgent();
    private static final AtomicLong COUNT = new AtomicLong(System.currentTimeMillis());

    public static ReservationAgent current()
    {
        return CURRENT;
    }

    /** A new, empty reservation of size bytes: a file in the tspace folder. */
    public Reservation createReservation(long size) throws IOException
    {
        if (size <= 0) {
            throw new IOException("Reservation size must be positive: " + size);
        }
        File dir = new File(Config.getTSpaceLocation());
        dir.mkdirs();
        File file = new File(dir, COUNT.incrementAndGet() + ".tspace");
        if (!file.createNewFile()) {
            throw new IOException("Reservation " + file + " exists");
        }
        return new Reservation(file, size);
    }

    /** Gives the reservation a new size, which must hold what is already written. */
    public void resizeReservation(Reservation resv, long size) throws IOException
    {
        if (size < resv.getUsed()) {
            throw new IOException("Reservation " + resv.getSoftReference() + " holds " + resv.getUsed()
                + " bytes, more than " + size);
        }
        resv.size = size;
    }
}
