// Stand-in for the integration server's class: a position in an IData.
package com.wm.data;

public interface IDataCursor
{
    boolean first();

    boolean first(String key);

    boolean last();

    boolean next();

    boolean next(String key);

    boolean previous();

    boolean hasMoreData();

    String getKey();

    Object getValue();

    void setKey(String key);

    void setValue(Object value);

    void insertAfter(String key, Object value);

    void insertBefore(String key, Object value);

    boolean delete();

    void destroy();
}
