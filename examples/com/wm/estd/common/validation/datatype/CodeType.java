package com.wm.estd.common.validation.datatype;

import com.wm.data.IDataCursor;
import com.wm.estd.common.validation.ValidationWorkspace;
import com.wm.estd.common.validation.facet.PerlRegexPattern;
import com.wm.lang.ns.NSRecord;

/** The example's data type, found by DataTypeFactory by its name: the value must match the field's pattern. */
public final class CodeType implements DataType
{
	final PerlRegexPattern pattern = new PerlRegexPattern();

	public void extract(IDataCursor icur)
	{
		pattern.extract(icur);
	}

	public boolean validate(String data, ValidationWorkspace ws)
	{
		if (!pattern.validate(data, ws)) {
			ws.addError("PATTERN", ws.getKey() + " does not match its pattern", data);
			return false;
		}
		return true;
	}

	public boolean subfieldable() { return false; }
	public boolean addSubfields(NSRecord rec, String key) { return false; }
	public Object getEntity() { return null; }
}
