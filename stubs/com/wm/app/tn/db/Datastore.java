// Stand-in for the B2B add-on's class: connections to its database (H2).
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database is named by the setting tn.db.url (default: tn in the server home). The table
 * BizDocContent is made on first use.
 */
public class Datastore
{
    private static boolean ready;

    public static synchronized Connection getConnection() throws SQLException
    {
        String url = com.wm.util.Config.getProperty("jdbc:h2:./tn;DB_CLOSE_DELAY=-1", "tn.db.url");
        Connection conn = DriverManager.getConnection(url, "sa", "");
        conn.setAutoCommit(true);
        if (!ready) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("CREATE TABLE IF NOT EXISTS BizDocContent (DocID VARCHAR(24) NOT NULL, "
                    + "PartName VARCHAR(100) NOT NULL, MimeType VARCHAR(255), ContentLength INT, "
                    + "Content VARBINARY, PRIMARY KEY (DocID, PartName))");
            }
            ready = true;
        }
        return conn;
    }

    /** Closes a connection that failed and hands back none. */
    public static Connection handleSQLException(Connection conn, SQLException e)
    {
        releaseConnection(conn);
        return null;
    }

    public static void releaseConnection(Connection conn)
    {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // already closed
        }
    }

    /** The width of a text column, "Table.Column", or 0 when it has none. */
    static int columnWidth(String column)
    {
        String[] parts = column.split("\\.");
        try (Connection conn = getConnection();
             ResultSet rs = conn.getMetaData().getColumns(null, null, parts[0].toUpperCase(), parts[1].toUpperCase())) {
            return rs.next() ? rs.getInt("COLUMN_SIZE") : 0;
        } catch (SQLException e) {
            return 0;
        }
    }
}
