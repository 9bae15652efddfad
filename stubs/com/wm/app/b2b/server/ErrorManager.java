// Stand-in for the integration server's class: turns a failure into an error document.
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSService;
import com.wm.util.Values;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorManager
{
    /** error, localizedError, errorType, errorDump, time and the service running, if any. */
    public static Values handleError(Throwable t)
    {
        StringWriter dump = new StringWriter();
        t.printStackTrace(new PrintWriter(dump));
        Values error = new Values();
        error.put("error", t.getMessage());
        error.put("localizedError", t.getLocalizedMessage());
        error.put("errorType", t.getClass().getName());
        error.put("errorDump", dump.toString());
        error.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date()));
        InvokeState state = InvokeState.getCurrentState();
        if (state != null && !state.getCallStack().isEmpty()) {
            error.put("service", ((NSService) state.getCallStack().peek()).getNSName().getFullName());
        }
        return error;
    }
}
