// Stand-in for the integration server's class: keyed access to an IData.
package com.wm.data;

import com.wm.util.Values;

public class ValuesEmulator
{
    public static Object get(IData data, String key)
    {
        return data == null ? null : IDataUtil.get(data.getCursor(), key);
    }

    public static String getString(IData data, String key)
    {
        Object value = get(data, key);
        return value instanceof String ? (String) value : null;
    }

    public static String[] getStringArray(IData data, String key)
    {
        Object value = get(data, key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public static int getInt(IData data, String key)
    {
        Object value = get(data, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Values getValues(IData data, String key)
    {
        Object value = get(data, key);
        return value instanceof IData ? Values.use((IData) value) : null;
    }

    public static String[] getKeys(IData data)
    {
        return Values.use(data).getValueKeys();
    }

    public static int size(IData data)
    {
        return getKeys(data).length;
    }

    public static void put(IData data, String key, Object value)
    {
        IDataUtil.put(data.getCursor(), key, value);
    }

    public static void remove(IData data, String key)
    {
        IDataCursor cursor = data.getCursor();
        if (cursor.first(key)) {
            cursor.delete();
        }
    }
}
