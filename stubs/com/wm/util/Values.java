// Stand-in for the integration server's class: the ordered key/value document behind every IData.
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataUtil;
import java.util.ArrayList;
import java.util.List;

public class Values implements IData
{
    private final List<String> keys = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public Values()
    {
    }

    public Values(Object[][] pairs)
    {
        if (pairs != null) {
            for (Object[] pair : pairs) {
                add((String) pair[0], pair.length > 1 ? pair[1] : null);
            }
        }
    }

    /** The document itself when it is a Values, else a copy of its entries. */
    public static Values use(IData data)
    {
        if (data == null || data instanceof Values) {
            return (Values) data;
        }
        Values copy = new Values();
        copy.copyFrom(data);
        return copy;
    }

    public synchronized void add(String key, Object value)
    {
        keys.add(key);
        values.add(value);
    }

    public synchronized Object get(String key)
    {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    /** A value kept out of the visible pipeline, such as $msgBytesOut. */
    public Object getPrivate(String key)
    {
        // Reads the ordinary entries here, so a private value also shows through cursors and keys,
        // unlike the server, which keeps private values apart from them.
        return get(key);
    }

    public String getString(String key)
    {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public synchronized Object put(String key, Object value)
    {
        int i = keys.indexOf(key);
        if (i < 0) {
            add(key, value);
            return null;
        }
        return values.set(i, value);
    }

    public synchronized Object remove(String key)
    {
        int i = keys.indexOf(key);
        if (i < 0) {
            return null;
        }
        keys.remove(i);
        return values.remove(i);
    }

    public synchronized boolean containsKey(String key)
    {
        return keys.contains(key);
    }

    /** The keys in order, read through getCursor() so that a subclass keeping its entries elsewhere answers its own. */
    public synchronized String[] getValueKeys()
    {
        List<String> list = new ArrayList<>();
        IDataCursor cursor = getCursor();
        while (cursor.next()) {
            list.add(cursor.getKey());
        }
        return list.toArray(new String[0]);
    }

    public synchronized int size()
    {
        return keys.size();
    }

    public void copyFrom(IData src)
    {
        IDataUtil.copy(src, this);
    }

    public IDataCursor getCursor()
    {
        return new Cursor();
    }

    /** The cursor of getCursor(), so that a subclass keeping its entries elsewhere answers its own. */
    public IDataIndexCursor getIndexCursor()
    {
        IDataCursor cursor = getCursor();
        return cursor instanceof IDataIndexCursor ? (IDataIndexCursor) cursor : new Cursor();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("{");
        IDataCursor cursor = getCursor();
        for (int i = 0; cursor.next(); i++) {
            sb.append(i == 0 ? "" : ", ").append(cursor.getKey()).append('=').append(cursor.getValue());
        }
        return sb.append('}').toString();
    }

    /** Starts before the first entry; insertions move onto the new entry. */
    private class Cursor implements IDataIndexCursor
    {
        private int pos = -1;

        private boolean at(int i)
        {
            if (i < 0 || i >= keys.size()) {
                return false;
            }
            pos = i;
            return true;
        }

        public boolean first()
        {
            return at(0);
        }

        public boolean first(String key)
        {
            synchronized (Values.this) {
                return at(keys.indexOf(key));
            }
        }

        public boolean last()
        {
            return at(keys.size() - 1);
        }

        public boolean next()
        {
            return at(pos + 1);
        }

        public boolean next(String key)
        {
            synchronized (Values.this) {
                for (int i = pos + 1; i < keys.size(); i++) {
                    if (key.equals(keys.get(i))) {
                        return at(i);
                    }
                }
                return false;
            }
        }

        public boolean previous()
        {
            return at(pos - 1);
        }

        public boolean hasMoreData()
        {
            return pos + 1 < keys.size();
        }

        public int count()
        {
            return keys.size();
        }

        public boolean seek(int index)
        {
            return at(index);
        }

        public String getKey()
        {
            return pos >= 0 && pos < keys.size() ? keys.get(pos) : null;
        }

        public Object getValue()
        {
            return pos >= 0 && pos < keys.size() ? values.get(pos) : null;
        }

        public void setKey(String key)
        {
            if (pos >= 0 && pos < keys.size()) {
                keys.set(pos, key);
            }
        }

        public void setValue(Object value)
        {
            if (pos >= 0 && pos < keys.size()) {
                values.set(pos, value);
            }
        }

        public void insertAfter(String key, Object value)
        {
            synchronized (Values.this) {
                pos = Math.min(pos + 1, keys.size());
                keys.add(pos, key);
                values.add(pos, value);
            }
        }

        public void insertBefore(String key, Object value)
        {
            synchronized (Values.this) {
                pos = Math.max(0, Math.min(pos, keys.size()));
                keys.add(pos, key);
                values.add(pos, value);
            }
        }

        public boolean delete()
        {
            synchronized (Values.this) {
                if (pos < 0 || pos >= keys.size()) {
                    return false;
                }
                keys.remove(pos);
                values.remove(pos);
                pos--;
                return true;
            }
        }

        public void destroy()
        {
        }
    }
}
