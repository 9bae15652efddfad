// Stand-in for the integration server's class: a cursor that moves by index.
package com.wm.data;

public interface IDataIndexCursor extends IDataCursor
{
    int count();

    boolean seek(int index);
}
