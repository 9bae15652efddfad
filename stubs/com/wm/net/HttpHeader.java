// Stand-in for the integration server's class: the header of an HTTP request or response.
package com.wm.net;

import java.util.ArrayList;
import java.util.List;

public class HttpHeader
{
    private final List<String[]> fields = new ArrayList<>();
    private int status = 200;
    private String reason = "OK";

    public void addField(String name, String value)
    {
        fields.add(new String[] {name, value});
    }

    public int getNumFields()
    {
        return fields.size();
    }

    /** The name of the field at index. */
    public String getFieldAttribute(int index)
    {
        return fields.get(index)[0];
    }

    /** The value of the first field of that name, any case, or null. */
    public String getFieldValue(String name)
    {
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    public void setResponse(int status, String reason)
    {
        this.status = status;
        this.reason = reason;
    }

    public int getStatus()
    {
        return status;
    }

    public String getReason()
    {
        return reason;
    }
}
