// Stand-in for the B2B add-on's class: gives statements back.
package com.wm.app.tn.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLStatements
{
    public static void releaseStatement(PreparedStatement stmt)
    {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            // already closed
        }
    }
}
