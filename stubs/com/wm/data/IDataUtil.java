// Stand-in for the integration server's class: helpers on IData cursors.
package com.wm.data;

import com.wm.util.Values;

public class IDataUtil
{
    public static Object get(IDataCursor cursor, String key)
    {
        return cursor.first(key) ? cursor.getValue() : null;
    }

    public static String getString(IDataCursor cursor, String key)
    {
        Object value = get(cursor, key);
        return value instanceof String ? (String) value : null;
    }

    public static String getString(IDataCursor cursor)
    {
        Object value = cursor.getValue();
        return value instanceof String ? (String) value : null;
    }

    public static String[] getStringArray(IDataCursor cursor, String key)
    {
        Object value = get(cursor, key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public static String[] getStringArray(IDataCursor cursor)
    {
        Object value = cursor.getValue();
        return value instanceof String[] ? (String[]) value : null;
    }

    public static IData getIData(IDataCursor cursor, String key)
    {
        Object value = get(cursor, key);
        return value instanceof IData ? (IData) value : null;
    }

    public static boolean getBoolean(IDataCursor cursor)
    {
        Object value = cursor.getValue();
        return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(String.valueOf(value));
    }

    public static void put(IDataCursor cursor, String key, Object value)
    {
        if (cursor.first(key)) {
            cursor.setValue(value);
        } else {
            cursor.last();
            cursor.insertAfter(key, value);
        }
    }

    /** Copies every entry of src into dest, replacing entries of the same key. */
    public static void copy(IData src, IData dest)
    {
        if (src == null || dest == null) {
            return;
        }
        IDataCursor from = src.getCursor();
        IDataCursor to = dest.getCursor();
        while (from.next()) {
            put(to, from.getKey(), from.getValue());
        }
    }

    /** Adds every entry of src to the end of dest. */
    public static void append(IData src, IData dest)
    {
        if (src == null || dest == null) {
            return;
        }
        IDataCursor from = src.getCursor();
        IDataCursor to = dest.getCursor();
        to.last();
        while (from.next()) {
            to.insertAfter(from.getKey(), from.getValue());
        }
    }

    /** A copy of the document; nested documents are copied too, other values are shared. */
    public static IData clone(IData src)
    {
        if (src == null) {
            return null;
        }
        Values copy = new Values();
        IDataCursor from = src.getCursor();
        while (from.next()) {
            Object value = from.getValue();
            // Nested documents are cloned again here, so this stub copies deeper than the public
            // IDataUtil.clone, which makes a shallow copy; IData arrays and all other values are
            // still shared with src.
            copy.add(from.getKey(), value instanceof IData ? clone((IData) value) : value);
        }
        return copy;
    }
}
