// Stand-in for the integration server's class: an ordered key/value document.
package com.wm.data;

public interface IData
{
    IDataCursor getCursor();

    IDataIndexCursor getIndexCursor();
}
