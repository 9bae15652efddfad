// Stand-in for the integration server's class: an object that the coders write as a document.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable
{
    IData getIData();

    void setIData(IData data);
}
