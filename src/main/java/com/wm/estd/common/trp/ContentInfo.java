/*
 * Parses a MIME Content-Type header value into a bare type and a table of parameters, keeping the
 * original string and using any charset parameter as the content encoding. All parsing happens in
 * the constructor. getSepIndex finds the next ';' or ',' and getNextQuoteIndex finds the end of a
 * quoted value. The getters and getParam read the results, and toString renders them back as
 * header lines. setContentType and setContentEncoding can overwrite the parsed values afterwards.
 */
package com.wm.estd.common.trp;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ContentInfo {
    private String contentType;
    private String contentTypeString;
    private String contentEncoding;
    /**
     * Maps parameter names to values; names are trimmed and lowercased, values keep their case,
     * and a repeated name keeps its last value.
     */
    private Hashtable params = new Hashtable();

    /**
     * Worked example: "multipart/formdata; boundary=\"simpleBoundary\"" gives type
     * "multipart/formdata" and params {boundary=simpleBoundary}. The quotes are stripped, and the
     * scan jumps to the end because no separator follows the closing quote.
     */
    public ContentInfo(String contentTypeString) {
        String     val;
        char       ch;
        String     key;
        int        len;
        int        idx;
        int        newIdx;
        
        this.contentTypeString = contentTypeString;
        
        // A null string defaults to a form-urlencoded type with no parameters and no encoding.
        if(contentTypeString == null) {
            contentType = "application/x-www-form-urlencoded";
        }
        else if((idx = getSepIndex(contentTypeString, 0)) > 0) {
            contentType = contentTypeString.substring(0, idx).trim();
            key = null;
            val = null;
            len = contentTypeString.length();
            // Each pass starts one character past the last separator, which a quoted value skips on
            // to. It stops when no '=' remains, so trailing text without '=' is ignored.
            while(++idx < len && (newIdx = contentTypeString.indexOf('=', idx)) != -1) {
                key = contentTypeString.substring(idx, newIdx);
                idx = newIdx + 1;
                // Jump past any whitespace
                while(idx < len && Character.isWhitespace(contentTypeString.charAt(idx))) {
                    ++idx;
                }
                
                // An empty value at the end is stored as "".
                ch = idx < len ? contentTypeString.charAt(idx) : ' ';
                // A quoted value runs to the next quote of the same kind, so separators inside it
                // (name="a;b") stay in the value. After the closing quote, any text up to the next
                // separator is skipped. An unterminated quote takes the rest of the string.
                if(isQuote(ch)) {
                    if((newIdx = getNextQuoteIndex(contentTypeString, ch, ++idx)) > -1) {
                        val = contentTypeString.substring(idx, newIdx);
                        if((idx = getSepIndex(contentTypeString, newIdx + 1)) < 0) idx = len;
                    }
                    else {
                        val = contentTypeString.substring(idx);
                        idx = len;
                    }
                }
                else {
                    // An unquoted value ends at the next ';' or ',' and is not trimmed, so spaces
                    // before a separator are kept in it.
                    if((newIdx = getSepIndex(contentTypeString, idx)) < 0) {
                        val = contentTypeString.substring(idx);
                        idx = len;
                    }
                    else {
                        val = contentTypeString.substring(idx, newIdx);
                        idx = newIdx;
                    }
                }
            
                // Sometimes the key is left with whitespace, so trim it.
                // Need to put keys in lower case because sometimes case is
                // different, but it really should be case independent.
                params.put(key.trim().toLowerCase(), val);
            }
            // A charset parameter becomes the content encoding; without one, contentEncoding stays
            // null.
            val = (String) params.get(TRPConstants.CHARSET_KEY);
            if(val != null) {
                contentEncoding = val;
            }
        }
        else {
            contentType = contentTypeString;
        }
    }
    
    /**
     * Returns the earlier of the next ';' or ',' at or after start, or -1 when neither appears;
     * both characters separate parameters. Example: "a,b;c" from 0 gives 1.
     */
    private int getSepIndex(String str, int start) {
        int idx1;
        int idx2;
        idx1 = str.indexOf(';', start);
        idx2 = str.indexOf(',', start);
        
        if(idx1 == -1) {
            return idx2;
        }
        else if(idx2 == -1) {
            return idx1;
        }
        else {
            return Math.min(idx1, idx2);
        }
    }
    
    private boolean isQuote(char ch) {
        return ch == '"' || ch == '\'';
    }
    
    private int getQuoteIndex(String str, int start) {
        int idx1;
        int idx2;
        idx1 = str.indexOf('"', start);
        idx2 = str.indexOf('\'', start);
        
        if(idx1 == -1) {
            return idx2;
        }
        else if(idx2 == -1) {
            return idx1;
        }
        else {
            return Math.min(idx1, idx2);
        }
    }
    
    /**
     * Looks only for the character that opened the value, so in 'x"y' the value ends at the single
     * quote, not at the double quote.
     */
    private int getNextQuoteIndex(String str, char quote, int start) {
        return str.indexOf(quote, start);
    }
    
    public Hashtable getContentTypeParameters() {
        return params;
    }
        
    public String getContentType() {
        return contentType;
    }
    
    public String getContentTypeString() {
        return contentTypeString;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentType(String s) {
        // The content type string is now invalid, since the user is
        // choosing to set the content type a different way.
        contentTypeString = null;
        contentType = s;
    }

    public void setContentEncoding(String s) {
        contentEncoding = s;
    }
    
    /**
     * Normalizes the name the same way stored keys were, so getParam(" Boundary ") finds boundary;
     * a null name returns null.
     */
    public String getParam(String key) {
        if(key == null) {
            return null;
        }
        else {
            return (String) params.get(key.trim().toLowerCase());
        }
    }
    
    /**
     * Writes "Content-type: " and the type, then each parameter as "; key=value" in Hashtable
     * order, quoting values that contain a space, then CRLF. A Content-encoding line follows when
     * an encoding is set. Example: type text/xml with charset=utf-8 yields "Content-type:
     * text/xml; charset=utf-8\r\nContent-encoding: utf-8\r\n".
     */
    public String toString() {
        StringBuffer sb;
        Enumeration  e;
        String       k;
        String       v;
        
        sb = new StringBuffer();
        
        sb.append("Content-type: ");
        sb.append(contentType);
        
        k = null;
        v = null;
        
        e = params.keys();
        while(e.hasMoreElements()) {
            sb.append("; ");
            
            k = (String) e.nextElement();
            v = (String) params.get(k);
            
            sb.append(k);
            sb.append('=');
            if(v.indexOf(' ') != -1) {
                // Value contains a space, so put quotes around it
                sb.append('"');
                sb.append(v);
                sb.append('"');
            }
            else {
                sb.append(v);
            }
        }
        
        sb.append("\r\n");
        
        if(contentEncoding != null) {
            sb.append("Content-encoding: ");
            sb.append(contentEncoding);
            sb.append("\r\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Runs the parser over sample headers covering plain types, quoted and unquoted values, both
     * quote kinds and both separators; it prints nothing.
     */
    public static void main(String[] args) {
        String[] s = {
            "text/plain",
            "text/html",
            "multipart/formdata; boundary=simpleBoundary",
            "multipart/formdata; boundary=\"simpleBoundary\"",
            "multipart/formdata; b=simpleBoundary; name=\"Joe s\"",
            "multipart/formdata, b=\"simpleBoundary\"; name=\"Joe s\", type=\"text/xml\"",
            "multipart/formdata, b='simpleBoundary'; name=\"Joe s\", type='text/xml'",
        };
        
        for(int i = 0; i < s.length; i++) {
            new ContentInfo(s[i]);
        }
    }
}
