package wm.estd.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Utility services for creating and manipulating BizDocs.
 */
public final

class bizdoc

{
    static final bizdoc _instance = new bizdoc();
    /**
     * This is the detail text of the single error entry added to the document. The brief comes
     * from errorType.
     */
    static final String full = "Please refer to the errors content part for details";
    static bizdoc _newInstance() { return new bizdoc(); }

    static bizdoc _cast(Object o) { return (bizdoc)o; }
    /**
     * Puts the validation errors in the pipeline (and database) as a BizDoc content part.
     * The relevant input variables are used to find the BizDocEnvelope and 
     * add an ActivityLogEntry error to it.
     * Then the errors array is encoded into binary and stored in the database.
     * Also changes the BizDoc status using the error type.
     *
     * @param      errors        IData[]            An array of IData documents representing the FW validation errors.
     */
    public static final void addErrorContentPart(IData pipeline)
        throws ServiceException
    {
        try {
            final IData[] errArray = (IData[]) ValuesEmulator.get(pipeline, "errors");
            // A missing errors array or bizdoc makes this service a no-op rather than an error.
            if (errArray == null)
                return;

            BizDocEnvelope doc = (BizDocEnvelope) ValuesEmulator.get(pipeline, "bizdoc");
            if (doc == null)
                return;
            
            //fetch a fresh copy of the document
            final String id = doc.getInternalId();
            // A stored document is reloaded by internal ID, so the part check and the status change
            // work on the stored state, not on the caller's copy. An unsaved one is used as it is.
            if (doc.isPersisted())
                doc = BizDocStore.getDocument(id, true, null, null);
            
            String brief = ValuesEmulator.getString(pipeline, "errorType");
            // The same brief is used both for the activity log entry and as the new user status.
            if (brief == null)
                brief = "Validation Error";
            
            final String mimeType = "application/x-wmidatabin";
            final String partName = "errors";
            
            //check if the part already exists
            BizDocContentPart[] parts = doc.getContentParts();
            BizDocContentPart part = null;
            if (parts != null)
            {
                for (int i=0; i<parts.length; i++)
                {
                    // If several parts share the name, the last one wins.
                    if (parts[i].getPartName().equals(partName))
                        part = parts[i];
                }
            }
            
            //encode the error array into binary
            final IData wrapper = IDataFactory.create();
            // The array is wrapped under the key "errors". decodeErrorContentPart reads the same
            // key back.
            ValuesEmulator.put(wrapper, partName, errArray);
            boolean newPart = false;
            final byte[] arr = IDataCodingUtil.binEncode(wrapper);
            if (part != null)
            {
                //part already exists, update it
                part.setBytes(arr);
                part.setMimeType(mimeType);
            }
            else
            {
                //part not already defined, create new content part
                part = doc.addContentPart(partName, mimeType, arr, -1);
                // newPart chooses between inserting the part and updating it in the database.
                newPart = true;
            }
            
            //add a single ALE to the overall doc
            final String did = doc.getInternalId();
            final ActivityLogEntry entry = ActivityLogEntry.createError(brief, full);
            entry.setRelatedDocId(did);
            doc.addError(entry);
            
            // Content is written to the database only for a persisted document. Otherwise the part
            // exists only on the envelope.
            if (doc.isPersisted())
            {
                //save the updated errors part to the database
                if (newPart)
                    BizDocStore.insertContentPart(did, part);
                else
                    updatePart(did, part);
                doc.replaceContentPart(part.getPartName(), part);
            }
            
            //change the status
            BizDocStore.changeStatus(doc, null, brief);
            // The refreshed envelope replaces the caller's copy in the pipeline.
            ValuesEmulator.put(pipeline, "bizdoc", doc);
        }
        catch (Exception e)
        {
            throw new ServiceException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Decodes an array of IData from binary data.
     *
     * @param      bytes            byte[]        The encoded IData[] array.
     */
    public static final void decodeErrorContentPart(IData pipeline)
        throws ServiceException
    {
        try {
           final byte[] bytes = (byte[]) ValuesEmulator.get(pipeline, "bytes");
           // Missing bytes leave the pipeline unchanged.
           if (bytes == null)
               return;
           
           final IData wrapper = IDataCodingUtil.binDecode(bytes);
           if (wrapper != null)
           {
               // This key must match the one used when the part was encoded in
               // addErrorContentPart.
               final IData[] errors = (IData[]) ValuesEmulator.get(wrapper, "errors");
               ValuesEmulator.put(pipeline, "errors", errors);
           }
        }
        catch (Exception e)
        {
            throw new ServiceException(e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns true only if at least one existing row was updated. It never inserts a row.
     */
    public static boolean updatePart(String doc_id, BizDocContentPart part) throws Exception
    {
      Connection conn = null;
      String sql = "UPDATE BizDocContent SET Content = ? WHERE DocID = ? AND PartName = ?";
      PreparedStatement stmt = null;
      try
      {
        conn = Datastore.getConnection();
        stmt = conn.prepareStatement(sql);
        stmt.clearParameters();
        SQLWrappers.setBinaryStream(stmt, 1, part.getBytes());
        SQLWrappers.setCharString(stmt, 2, doc_id);
        SQLWrappers.setChoppedString(stmt, 3, part.getPartName(), "BizDocContent.PartName");
        return stmt.executeUpdate() > 0;
      }
      catch (SQLException sqlex)
      {
        // The connection returned by the handler replaces the old one, so that is the one released
        // in finally.
        conn = Datastore.handleSQLException(conn, sqlex);
        throw sqlex;
      }
      finally
      {
        // The statement and the connection are released on both success and failure.
        SQLStatements.releaseStatement(stmt);
        Datastore.releaseConnection(conn);
      }
    }
}
