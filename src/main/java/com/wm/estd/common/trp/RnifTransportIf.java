/*
 * Contract for a transport whose startNOF takes connection info and returns IData.
 */
package com.wm.estd.common.trp;

import com.wm.data.IData;

public interface RnifTransportIf {
    public IData startNOF(IData conInfo) throws TRPRnifException;
}
