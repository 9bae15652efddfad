// Stand-in for the B2B add-on's class: its counter of unique numbers.
package com.wm.app.tn.db;

import java.util.concurrent.atomic.AtomicLong;

public class Counter
{
    private static final AtomicLong COUNT = new AtomicLong();

    /** A new unique number of at least 16 digits, as text. */
    public static String next()
    {
        return String.format("%d%06d", System.currentTimeMillis() * 1000, COUNT.incrementAndGet() % 1000000);
    }
}
