package com.wm.estd.common.trp;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.InvokeState;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.util.BundleUtil;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import wm.estd.common.util;

/**
 * Adapts a TRPContentHandler to the server ContentHandler interface for one content type.
 */
public final class TRPInternalContentHandler implements ContentHandler {


    private TRPContentHandler ch  = null;
    private String          contentType = null;
    public static final int DEBUG_LEVEL = 6;

    /**
     * Leaves the content type and the handler null. Set both before getInputValues runs, because
     * that method calls ch directly.
     */
    public TRPInternalContentHandler() {

    }

    /**
     * Rejects a null or empty content type and a null handler, with a localized message from the
     * resource bundle.
     */
    public TRPInternalContentHandler( String contentType, TRPContentHandler ch )
    throws InvalidContentTypeException, InvalidContentHandlerException {

        if( contentType==null || contentType.length()==0 ) {
            throw new InvalidContentTypeException( BundleUtil.format( util.res,
                    "ESIPRT.000020.000001", null  ) );
        }

        if( ch==null ) {
            throw new InvalidContentHandlerException( BundleUtil.format( util.res,
                    "ESIPRT.000020.000002", null ) );
        }

        this.contentType = contentType;

        this.ch = ch;
    }

    /**
     * Answers the MIME content-type subtype for which this
     * ContentHandler provides service.
     *
     * @return  the MIME content-type subtype value
     *          that this ContentHandler chooses to answer.
     */
    public String getContentType() {

        return contentType;
    }

    /**
     * Sets the MIME content-type subtype for which this
     * ContentHandler provides service.
     *
     * @param  contentType
     *         MIME content-type subtype value that
     *         this ContentHandler chooses to answer.
     */
    public void setContentType( String contentType ) {

        this.contentType = contentType;
    }

    /**
     * Receives and parses a stream of zero or more fields as input and
     * converts it to a Values document by delegating to the wrapped
     * content handler.
     *
     * @param  content
     *         InputStream providing a stream of zero or more fields.
     * @param  state
     *         The state this ContentHandler is using.
     *
     * @return A Values document containing the parsed
     *         <code>content</code>.
     *
     * @exception  IOException
     *              If an I/O error occurs while reading
     *              <code>content</code>.
     */
    public Values getInputValues( InputStream content, InvokeState state ) throws IOException {

        // Logs the method name at DEBUG_LEVEL (6). All decoding is done by ch, which must be
        // non-null here.
        IpLog.log( BundleUtil.format( util.res, "ESIPRT.000000.000006", new String[] {"getInputValues" } ) ,DEBUG_LEVEL);
        return ch.decode( content,state );
    }

    /**
     * Writes the validation status and any errors found in
     * <code>src</code> to <code>out</code> as UTF-8 text.
     *
     * @param out
     *          The OutputStream on which to write the result.
     *
     * @param src
     *          The source Values object
     * @param state
     *          The state this ContentHandler is using.
     */
    public void putOutputValues( OutputStream out, Values src, InvokeState state ) throws IOException {

        IpLog.log( BundleUtil.format( util.res,"ESIPRT.000000.000006",new String[] {"putOutputValues"} ) ,DEBUG_LEVEL);

        // Nothing is written when src is null or has no "status" entry.
        if( src==null ) return;

        String st       = ( String ) src.get( "status" );
        if( st==null ) return;

        // If present, "errors" must be a String[], or the cast throws.
        String[]  errors  = ( String[] ) src.get( "errors" );

        // No separators or newlines are written. For example, status FAIL with errors {"a","b"}
        // gives "Validation Status: FAILError: ab".
        out.write( ( "Validation Status: " + st ).getBytes( "UTF8" ) );

        if( errors==null ) return;

        // "Error: " is written only when the array has at least one element.
        if( errors.length > 0 ) {
            out.write( "Error: ".getBytes( "UTF8" ) );
            for( int i=0; i<errors.length; i++ )
                out.write( errors[i].getBytes( "UTF8" ) );
        }
    }

    /**
     * Set the content handler used by this ContentHandler instance
     *
     * @param   ch
     *          The content handler used by this ContentHandler instance
     *
     */
    public void setContentHandler( TRPContentHandler ch ) {

        this.ch = ch;
    }

    /**
     * Returns a new instance of the class of the content handler used by
     * this ContentHandler instance, or null if none is set or it cannot
     * be instantiated.
     *
     * @return  A new content handler of the same class
     *
     */
    public TRPContentHandler getContentHandler() {

        // Returns a new instance of the handler's class, not the held handler. The class needs an
        // accessible no-argument constructor, or null is returned.
        try {

            if( ch==null ) return null;

            return ch.getClass().newInstance();
        }
        catch( IllegalAccessException ie ) {

            return null;
        }
        catch( InstantiationException ine ) {

            return null;
        }
    }
}
