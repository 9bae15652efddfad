// Stand-in for the B2B add-on's class: connections to its database (H2) and its store.
package com.wm.app.tn.db;

import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The add-on's store. Content parts lie in the table BizDocContent (DocID, PartName, MimeType,
 * Content) of the database named by the setting tn.db.url (default: tn in the server home), made
 * on first use. Everything else lies in files in the XML coder's format under the folder named by
 * the setting tn.store (default: tnstore in the server home), one file per item named by its id:
 * docs/InternalID.xml (a document's fields, such as InternalID, OriginalSenderID,
 * OriginalReceiverID, DocTypeID, UserStatus, plus ContentParts, records of PartName, MimeType and
 * Content, copied into BizDocContent when the document is first read, and Errors, its activity
 * log entries); doctypes/TypeID.xml (the entry type, the document type with its class);
 * profiles/PartnerID.xml (a partner profile: PartnerID, CorporationName and Security, with the PEM texts
 * Certificates, the partner's certificate then its chain, and SSLKey plus SSLCertificates, the
 * PKCS#8 key and chain used for HTTPS to the partner); models/name.xml (a process model:
 * ModelName, SenderRole, ReceiverRole, Enabled, and Match, the fields a document must carry);
 * processes/ConversationID.xml (a running process: ConversationID, ModelName, DocIDs);
 * tpas/senderID:receiverID:agreementID.xml (an agreement's fields: senderID, receiverID, agreementID, ...);
 * attributes/AttributeName.xml (a document attribute: AttributeID, AttributeName, AttributeType).
 */
public class Datastore
{
    private static String ready;

    public static synchronized Connection getConnection() throws SQLException
    {
        String url = com.wm.util.Config.getProperty("jdbc:h2:./tn;DB_CLOSE_DELAY=-1", "tn.db.url");
        Connection conn = DriverManager.getConnection(url, "sa", "");
        conn.setAutoCommit(true);
        if (!url.equals(ready)) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("CREATE TABLE IF NOT EXISTS BizDocContent (DocID VARCHAR(24) NOT NULL, "
                    + "PartName VARCHAR(100) NOT NULL, MimeType VARCHAR(255), "
                    + "Content VARBINARY, PRIMARY KEY (DocID, PartName))");
            }
            ready = url;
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

    private static File file(String kind, String id)
    {
        return new File(new File(com.wm.util.Config.getProperty("tnstore", "tn.store"), kind), id + ".xml");
    }

    /** The item of that kind and id from the store, or null when there is none. */
    public static IData read(String kind, String id) throws IOException
    {
        File file = file(kind, id);
        if (id == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new IDataXMLCoder().decode(in);
        }
    }

    /** Every item of that kind, in the order of their ids. */
    public static IData[] readAll(String kind) throws IOException
    {
        String[] names = file(kind, "").getParentFile().list((dir, name) -> name.endsWith(".xml"));
        List<IData> items = new ArrayList<>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                items.add(read(kind, name.substring(0, name.length() - 4)));
            }
        }
        return items.toArray(new IData[0]);
    }

    public static void write(String kind, String id, IData item) throws IOException
    {
        File file = file(kind, id);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            new IDataXMLCoder().encode(out, item);
        }
    }
}
