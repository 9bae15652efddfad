package com.wm.estd.common.validation.datatype;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.validation.DataTypeFactory;

/** A caller package's data type (a test puts its class into that package's code/classes) and the package's service that asks DataTypeFactory for a type. */
public class PostCodeType extends DefaultType
{
    /** type → dataType, the class of what DataTypeFactory makes for that type. */
    public static void find(IData pipeline) throws Exception
    {
        IData field = IDataFactory.create(new Object[][] {{"@type", ValuesEmulator.getString(pipeline, "type")}});
        ValuesEmulator.put(pipeline, "dataType", DataTypeFactory.create(field.getCursor()).getClass().getName());
    }
}
