/*
 * Service exception that builds a multi-line, localized error report. It holds a description and
 * an optional cause; when created through fromResource it also holds a code, a suggested action
 * and a severity level from a resource bundle. The constructor records the cause's class, message
 * and trimmed stack trace. getMessage assembles labelled lines whose labels come from the shared
 * bundle res.
 */
package com.wm.estd.common.trp;

import com.wm.app.b2b.server.ServiceException;
import com.wm.estd.common.util.BundleUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import wm.estd.common.util;

public final class IPException extends ServiceException {
    String          t_cls, t_msg, t_stack, info, code, action, level;
    /**
     * True only while the constructor prints this exception's own trace. printStackTrace calls
     * toString and so getMessage, which returns "" while this flag is set instead of reading
     * fields not yet assigned.
     */
    boolean         cons = false;
    public static final short ACTION_MESSAGE_IDX = 0;
    public static final short SUGGESTED_ACTION_IDX = 1;
    public static final short LEVEL_IDX = 2;
    public static ResourceBundle res = util.res;

    public IPException(String info, Throwable t) {
        this.info = info;
        if (t == null) {
            t_cls = getClass().getName();
            t_msg = null;
            cons = true;
            t_stack = getStackTrace(this);
            cons = false;
        } else {
            t_cls = t.getClass().getName();
            t_msg = t.getLocalizedMessage();
            t_stack = getStackTrace(t);
        }
        // start the trace just before the first "wm.ip." frame
        int i = t_stack.indexOf("wm.ip.");
        if (i > 0) {
            t_stack = t_stack.substring(i - 4);
        }
    }

    /**
     * Fetches the message array for code, with ary as arguments; element 0 becomes the
     * description, element 1 the suggested action and element 2 the level.
     */
    public static IPException fromResource(ResourceBundle res, String code, String[] ary,
            Throwable t) {

        String[] msg = BundleUtil.getStrings(res, code, ary);
        IPException e = new IPException(msg[0], t);
        e.code = code;
        e.action = msg[SUGGESTED_ACTION_IDX];
        e.level = msg[LEVEL_IDX];
        return e;
    }

    public String getMessage() {
        StringBuffer msg = new StringBuffer();
        String error;
        String errorMessage;
        String suggestedAction;
        String level;
        String stackTrace;

        // Each label is the first element of a string array in the bundle. The error message line
        // appears only when the cause had a message. Without fromResource, action and level print
        // as null.
        if (!cons) {

            String[] tmp = res.getStringArray("ESIPRT.000000.000015");
            error = tmp[0];
            tmp = res.getStringArray("ESIPRT.000000.000016");
            errorMessage = tmp[0];
            tmp = res.getStringArray("ESIPRT.000000.000017");
            suggestedAction = tmp[0];
            tmp = res.getStringArray("ESIPRT.000000.000018");
            level = tmp[0];
            tmp = res.getStringArray("ESIPRT.000000.000019");
            stackTrace = tmp[0];

            msg.append("\n\t" + error).append(info);
            if (t_msg != null) {
                msg.append("\n\t" + errorMessage).append(t_msg);
            }
            msg.append("\n\t" + suggestedAction).append(action);
            msg.append("\n\t" + level).append(this.level);
            msg.append("\n\t" + stackTrace + "\n").append(t_stack);
        }
        return msg.toString();
    }


    /**
     * Captures printStackTrace output into a string instead of printing it.
     */
    public String getStackTrace(Throwable t) {
        CharArrayWriter chars = new CharArrayWriter();
        PrintWriter writer = new PrintWriter(chars);
        t.printStackTrace(writer);

        return chars.toString();
    }
}
