// Stand-in for the integration server's class: the content type of a request.
package com.wm.app.b2b.server;

public class ContentInfo
{
    private final String contentTypeString;

    public ContentInfo(String contentTypeString)
    {
        this.contentTypeString = contentTypeString;
    }

    /** The whole Content-Type value, parameters included. */
    public String getContentTypeString()
    {
        return contentTypeString;
    }

    /** The media type alone, lower-cased. */
    public String getContentType()
    {
        if (contentTypeString == null) {
            return null;
        }
        int semi = contentTypeString.indexOf(';');
        return (semi < 0 ? contentTypeString : contentTypeString.substring(0, semi)).trim().toLowerCase();
    }
}
