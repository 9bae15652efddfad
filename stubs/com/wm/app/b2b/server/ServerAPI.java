// Stand-in for the integration server's class: the registry of content handlers.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAPI
{
    private static final Map<String, ContentHandlerFactory> HANDLERS = new ConcurrentHashMap<>();

    public static void registerContentHandler(String contentType, ContentHandlerFactory factory)
    {
        HANDLERS.put(contentType.toLowerCase(), factory);
    }

    public static void removeContentHandler(String contentType)
    {
        HANDLERS.remove(contentType.toLowerCase());
    }

    public static java.util.Enumeration getSupportedTypes()
    {
        return java.util.Collections.enumeration(HANDLERS.keySet());
    }

    /** A new handler for the content type (its parameters ignored), or null if none is registered. */
    public static ContentHandler getContentHandler(String contentType)
    {
        if (contentType == null) {
            return null;
        }
        int semi = contentType.indexOf(';');
        String type = (semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase();
        ContentHandlerFactory factory = HANDLERS.get(type);
        return factory == null ? null : factory.create();
    }
}
