/*
 * Exposes pipeline services over reserved temporary storage. createFile reserves space and stores
 * the Reservation under filename; later services read that Reservation back from filename, resvId
 * or reservation to write bytes, close it, open input or output streams, copy it to a disk file,
 * or report its reference and used size. createDocument separately parses XML from bytes, a stream
 * or a string into a Document node. Each service works through one IData cursor and wraps any
 * failure, including its own missing-input errors, in IPException code 000001 naming the service.
 */
package wm.estd.common;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.tspace.Reservation;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.estd.common.trp.IPException;
import com.wm.estd.common.tspaceutil.TSpaceUtil;
import com.wm.lang.xml.Document;
import com.wm.util.EncodingNames;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

public final class tspace
{

	static final tspace _instance = new tspace();

	static tspace _newInstance() {
		return new tspace();
	}

	static tspace _cast(Object o) {
		return (tspace) o;
	}

	// --- <<IS-START-SHARED>> ---
	// --- <<IS-END-SHARED>> ---

	private static int READ_CHUNK = 1024;


	/**
	 * Message bundle used for every IPException here; it is the same object as util.res.
	 */
	public static  ResourceBundle  res = util.res;


	/**
	 * Reserves storage of fileSize bytes and puts the Reservation into filename, overwriting any
	 * existing filename entry.
	 */
	public static final void createFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(createFile)>> ---
        // [o] object:0:required filename
        // [i] field:0:required fileSize
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            // An absent fileSize reserves 0; a non-numeric value such as "2k" makes new Long throw
            // NumberFormatException, reported as the wrapped error. Example: "2048" reserves 2048.
            String size = "0";
            if( c.first("fileSize") )
                size = (String)c.getValue();
            // TSpaceUtil.createReservation receives the size as a Long; the returned Reservation
            // is the handle the other services here read back.
            Reservation resv = TSpaceUtil.createReservation( new Long(size) );
            if( c.first("filename") )
                c.setValue(resv); 
            else
                c.insertAfter("filename", resv);
        }
        catch(Throwable t) {
            t.printStackTrace();
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:createFile"}, t);
        }
        finally {
            // Destroying the cursor in finally releases it even when the reservation call fails.
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Performs the same write as writeToFile; a failure surfaces wrapped twice, the inner error
	 * naming writeToFile and the outer naming appendToFile, and a stack trace is printed.
	 */
	public static final void appendToFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(appendToFile)>> ---
        try {
            tspace.writeToFile(pipeline);
        }
        catch(Throwable t) {
            t.printStackTrace();
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:appendToFile"}, t);
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Writes one block of bytes to the reservation held in filename.
	 */
	public static final void writeToFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(writeToFile)>> ---
        // [i] object:0:required filename
        // [i] field:0:optional strData
        // [i] field:0:optional data
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Reservation resv = null;
            if( c.first("filename") )
                resv = (Reservation)c.getValue();
            // filename must hold a Reservation; another type fails the cast and is reported
            // through the catch.
            if( resv == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"filename"}, null);
            String strData = null;
            if( c.first("strData") )
                strData = (String)c.getValue();
            byte[] data = null;
            if( c.first("data") )
                data = (byte[])c.getValue();
            // At least one of data or strData is required; when both are given, data wins and
            // strData is ignored.
            if( data == null && strData == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000002", new String[] {"strData", "data"}, null);
            // strData is encoded as UTF-8, so a character such as "é" becomes two bytes.
            if( data != null )
                TSpaceUtil.writeToTSpace( resv, data );
            else
                TSpaceUtil.writeToTSpace( resv, strData.getBytes("UTF8"));
        }
        catch(Throwable t) {
            // Also catches the missing-input errors thrown above, so callers see them as the cause
            // of the general 000001 error.
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:writeToFile"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Writes, then closes, in that order; if the write fails the close is not attempted.
	 */
	public static final void appendAndCloseFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(appendAndCloseFile)>> ---
        try {
            tspace.writeToFile(pipeline);
            tspace.closeFile(pipeline);
        }
        catch(Throwable t) {
            t.printStackTrace();
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:appendAndCloseFile"}, t);
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Closes the reservation named by filename through TSpaceUtil.closeTSpace; streams opened by
	 * the services below are closed separately with closeStream.
	 */
	public static final void closeFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(closeFile)>> ---
        // [i] object:0:required filename
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Reservation resv = null;
            if( c.first("filename") )
                resv = (Reservation)c.getValue();
            if( resv == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"filename"}, null);
            TSpaceUtil.closeTSpace( resv );
        }
        catch(Throwable t) {
            t.printStackTrace();
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:closeFile"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Opens a read stream over the reservation and adds it to the pipeline as stream.
	 */
	public static final void getInputStream(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getInputStream)>> ---
        // [i] object:0:required filename
        // [o] object:0:required stream
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Reservation resv = null;
            if( c.first("filename") )
                resv = (Reservation)c.getValue();
            if( resv == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"filename"}, null);
            InputStream is = TSpaceUtil.getTSpaceInputStream( resv );
            // The cursor sits on filename here, so insertAfter adds a new stream entry right after
            // it rather than replacing an existing one.
            c.insertAfter("stream", is);
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:getInputStream"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Write-side counterpart of getInputStream; the stream is left open, and closeStream accepts
	 * it since it only needs a Closeable.
	 */
	public static final void getOutputStream(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getOutputStream)>> ---
        // [i] object:0:required filename
        // [o] object:0:required stream
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Reservation resv = null;
            if( c.first("filename") )
                resv = (Reservation)c.getValue();
            if( resv == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"filename"}, null);
            OutputStream os = TSpaceUtil.getTSpaceOutputStream( resv );
            c.insertAfter("stream", os);
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:getOutputStream"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Closes whatever the stream entry holds, input or output, relying only on Closeable.
	 */
	public static final void closeStream(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(closeStream)>> ---
        // [i] object:0:required stream
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Closeable is = null;
            if( c.first("stream") )
                is = (Closeable)c.getValue();
            if( is == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"stream"}, null);
            is.close();
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:closeStream"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Builds a Document node from XML supplied as bytes, a stream or a string, with optional
	 * encoding, expandDTD, isXML and encodedURL settings.
	 */
	public static final void createDocument(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(createDocument)>> ---
        // [i] field:0:optional xmldata
        // [i] object:0:optional $filedata
        // [i] object:0:optional $filestream
        // [i] field:0:optional encoding
        // [i] field:0:optional expandDTD
        // [i] field:0:optional isXML
        // [i] field:0:optional encodedURL
        // [o] object:0:required node
        try {
            String xmldata =null;
            InputStream xmlstream = null;

            IDataCursor id = pipeline.getCursor();

            //	Get the input document, which is in byte[], input stream or string format.
            if (id.first("$filedata")) {
                byte[] xmlbytes = (byte[])id.getValue();
                xmlstream = new ByteArrayInputStream(xmlbytes);
            } else if (id.first("$filestream")) {
                xmlstream = (InputStream)id.getValue();
            } else if ( id.first("xmldata") ) {
                xmldata =IDataUtil.getString(id);
            }

            // With none of the three sources present, the service stops here.
            if(xmldata ==null && xmlstream==null)
                throw IPException.fromResource ( res, "ESIPRT.000000.000002", new String[] {"$filedata", "$filestream"}, null);

            //	Get the document encoding
            String encoding =null;
            if (id.first("encoding")){
                encoding =IDataUtil.getString(id);
            }
            //	If the encoding is not specified, the default encoding is Latin 1; AutoDetect leaves it unset.
            if ((encoding == null) ||(encoding.length() ==0)){
                encoding ="8859_1";
            } else if (encoding.equalsIgnoreCase("AutoDetect")){
                encoding =null;
            }
            // The chosen name, or null for AutoDetect, is converted to a Java charset name before
            // parsing.
            encoding = EncodingNames.getJavaName( encoding );

            String expandDTD =null;
            if (id.first("expandDTD")){
                expandDTD =IDataUtil.getString(id);
            }

            String isXML =null;
            if (id.first("isXML")){
                isXML =IDataUtil.getString(id);
            }

            String encodedURL =null;
            if (id.first("encodedURL")){
                encodedURL =IDataUtil.getString(id);
            }

            // Only the exact string "true" enables DTD expansion; "TRUE" or "yes" leave it off.
            boolean bExpandDTD = (expandDTD !=null && expandDTD.equals("true"));
            Document node;
            // Without isXML, or with AutoDetect in any case, the constructors lacking the isXML
            // flag are used; otherwise "true" passes true and any other value passes false.
            if ((isXML == null) || isXML.equalsIgnoreCase("AutoDetect")){
                if(xmldata !=null)
                    node =new Document(xmldata, encodedURL, encoding, bExpandDTD);
                else
                    node =new Document(xmlstream, encodedURL, encoding, bExpandDTD);
            } else{
                if (xmldata !=null){
                    boolean bIsXML = isXML.equals("true");
                    node =new Document(xmldata, encodedURL, encoding, bExpandDTD, bIsXML);
                } else{
                    boolean bIsXML = isXML.equals("true");
                    node =new Document(xmlstream, encodedURL, encoding, bExpandDTD, bIsXML);
                }
            }

            // An existing node is overwritten; otherwise the cursor moves to the end so node is
            // appended as the last pipeline entry.
            if(id.first( "node" )){
                id.setValue( node );
            }
            else{
                id.last();
                id.insertAfter( "node", node );
            }
            id.destroy();


        }catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:createDocument"}, t);
        }
        // --- <<IS-END>> ---

        
	}



	/**
	 * Reports whether docResvId holds something other than inline bytes.
	 */
	public static final void isLargeDoc(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(isLargeDoc)>> ---
        // [i] object:0:required docResvId
        // [o] field:0:required largeDoc?
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Object val = null;
            if( c.first("docResvId") )
                val = c.getValue();
            // Absent, null or byte[] values give "false"; any other object, such as a Reservation
            // or a String, gives "true".
            if( val == null || val instanceof byte[] ) {
                c.insertAfter("largeDoc?", "false");
            }
            else {
                c.insertAfter("largeDoc?", "true");
            }
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:isLargeDoc"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Copies the whole reservation in resvId into the disk file archiveFileName, creating it or
	 * truncating an existing one.
	 */
	public static final void archiveToFile(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(archiveToFile)>> ---
        // [i] object:0:required resvId
        // [i] field:0:required archiveFileName
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Reservation resv = null;
            if( c.first("resvId") )
                resv = (Reservation)c.getValue();
            if( resv == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"resvId"}, null);
            String fileName = null;
            if( c.first("archiveFileName") )
                fileName = (String)c.getValue();
            if( fileName == null )
                throw IPException.fromResource ( res, "ESIPRT.000000.000003", new String[] {"archiveFileName"}, null);
            // replace the Windows path separator if present and not running in Windows
            String realName = fileName.replace('\\', File.separatorChar);
            // replace the UNIX path separator if present and not running in UNIX like environment
            realName = realName.replace('/', File.separatorChar);
            // Both separator kinds are normalised first, so on a system using '/' the name
            // arch\in\a.bin has become arch/in/a.bin.
            FileOutputStream f = new FileOutputStream( realName );
            InputStream is = TSpaceUtil.getTSpaceInputStream( resv );
            // Copies in pieces of up to READ_CHUNK (1024) bytes until read returns 0 or -1; a
            // 2500-byte reservation might take reads of 1024, 1024 and 452.
            byte[] buffer = new byte[READ_CHUNK];
            int bytesRead = is.read(buffer, 0, buffer.length);
            while( bytesRead > 0 ) {
                f.write( buffer, 0, bytesRead );
                bytesRead = is.read(buffer, 0, buffer.length);
            }
            // The file is flushed and closed before the input stream, so it is complete when the
            // service returns.
            f.flush(); f.close();
            is.close();
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:archiveToFile"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Adds the reservation's soft reference string as docResvId; with no reservation entry it
	 * returns without writing anything, and the finally still destroys the cursor.
	 */
	public static final void getReservationId(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getReservationId)>> ---
        // [i] object:0:required reservation
        // [o] object:0:required docResvId
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Object val = null;
            if( c.first("reservation") )
                val = c.getValue();
            if( val == null ) return;
            String id = ((Reservation)val).getSoftReference();
            c.insertAfter( "docResvId", id );
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:getReservationId"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}



	/**
	 * Reports the reservation's getUsed value as a decimal string in contentLength, so 5120 gives
	 * "5120"; an absent reservation writes nothing.
	 */
	public static final void getContentLength(IData pipeline)
            throws ServiceException
    {
        // --- <<IS-START(getContentLength)>> ---
        // [i] object:0:required reservation
        // [o] field:0:required contentLength
        IDataCursor c = null;
        try {
            c = pipeline.getCursor();
            Object val = null;
            if( c.first("reservation") )
                val = c.getValue();
            if( val == null ) return;
            long size = ((Reservation)val).getUsed();
            c.insertAfter( "contentLength", new Long(size).toString() );
        }
        catch(Throwable t) {
            throw IPException.fromResource ( res, "ESIPRT.000000.000001", new String[] {"wm.ip.tspace:getContentLength"}, t);
        }
        finally {
            if( c != null ) c.destroy();
        }

        // --- <<IS-END>> ---

        
	}

	// --- <<IS-START-STATIC>> ---
	// --- <<IS-END-STATIC>> ---

	// --- <<IS-START-CINNERCLASS>> ---
	// --- <<IS-END-CINNERCLASS>> ---

}
