// Stand-in for the B2B add-on's class: sets statement parameters.
package com.wm.app.tn.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLWrappers
{
    public static void setBinaryStream(PreparedStatement stmt, int index, byte[] bytes) throws SQLException
    {
        stmt.setBytes(index, bytes);
    }

    public static void setCharString(PreparedStatement stmt, int index, String value) throws SQLException
    {
        stmt.setString(index, value);
    }

    /** Sets the value cut to the width of the named column, "Table.Column". */
    public static void setChoppedString(PreparedStatement stmt, int index, String value, String column) throws SQLException
    {
        int width = Datastore.columnWidth(column);
        stmt.setString(index, value != null && width > 0 && value.length() > width ? value.substring(0, width) : value);
    }
}
