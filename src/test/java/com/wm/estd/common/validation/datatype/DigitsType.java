package com.wm.estd.common.validation.datatype;

import com.wm.data.IDataCursor;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.estd.common.validation.facet.PerlRegexPattern;
import com.wm.lang.ns.NSRecord;

/** A data type of a constraints file, found by DataTypeFactory: the value must match the field's pattern. */
public class DigitsType implements DataType
{
    private final PerlRegexPattern pattern = new PerlRegexPattern();

    public void extract(IDataCursor icur)
    {
        pattern.extract(icur);
    }

    public boolean validate(String data, ValidationWorkspace ws)
    {
        if (pattern.validate(data, ws)) {
            return true;
        }
        ws.addError("DIGITS", ws.getKey() + " is not in its range", data);
        return false;
    }

    public boolean subfieldable() { return false; }
    public boolean addSubfields(NSRecord rec, String key) { return false; }
    public Object getEntity() { return null; }
}
