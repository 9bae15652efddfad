// Stand-in for the B2B add-on's class: the store of documents.
package com.wm.app.tn.db;

import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Documents lie in the store's docs folder, their content parts in BizDocContent (see Datastore). */
public class BizDocStore
{
    /**
     * A fresh copy of the stored document, with its content parts when withContent is true, or null
     * when there is none of that id. The last two arguments are not used here.
     */
    public static BizDocEnvelope getDocument(String id, boolean withContent, Object a, Object b) throws Exception
    {
        IData fields = Datastore.read("docs", id);
        if (fields == null) {
            return null;
        }
        BizDocEnvelope doc = new BizDocEnvelope();
        doc.setIData(fields);
        try (Connection conn = Datastore.getConnection()) {
            for (BizDocContentPart part : doc.getContentParts()) {
                try (PreparedStatement stmt = conn.prepareStatement(
                        "SELECT COUNT(*) FROM BizDocContent WHERE DocID = ? AND PartName = ?")) {
                    stmt.setString(1, id);
                    stmt.setString(2, part.getPartName());
                    try (ResultSet rs = stmt.executeQuery()) {
                        if (rs.next() && rs.getInt(1) == 0) {
                            insertContentPart(id, part);
                        }
                    }
                }
            }
            doc.clearContentParts();
            if (withContent) {
                try (PreparedStatement stmt = conn.prepareStatement(
                        "SELECT PartName, MimeType, Content FROM BizDocContent WHERE DocID = ? ORDER BY PartName")) {
                    stmt.setString(1, id);
                    try (ResultSet rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            doc.addContentPart(rs.getString(1), rs.getString(2), rs.getBytes(3), -1);
                        }
                    }
                }
            }
        }
        doc.setPersisted(true);
        return doc;
    }

    public static void insertContentPart(String docId, BizDocContentPart part) throws Exception
    {
        try (Connection conn = Datastore.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                 "INSERT INTO BizDocContent (DocID, PartName, MimeType, Content) VALUES (?, ?, ?, ?)")) {
            stmt.setString(1, docId);
            stmt.setString(2, part.getPartName());
            stmt.setString(3, part.getMimeType());
            stmt.setBytes(4, part.getBytes());
            stmt.executeUpdate();
        }
    }

    /**
     * Sets the system status (unless null) and the user status (unless null) of the document, and
     * saves it with its activity log entries when it is in the store.
     */
    public static void changeStatus(BizDocEnvelope doc, String systemStatus, String userStatus) throws Exception
    {
        if (systemStatus != null) {
            doc.put("SystemStatus", systemStatus);
        }
        if (userStatus != null) {
            doc.put("UserStatus", userStatus);
        }
        if (doc.isPersisted()) {
            Datastore.write("docs", doc.getInternalId(), doc.getIData());
        }
    }
}
