// Stand-in for the integration server's pub.date services (Java services of the folder pub.date).
package pub;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class date
{
    /** The current time as text in the given pattern, in the given time zone (else the local one), under value. */
    public static void currentDate(IData pipeline) throws ServiceException
    {
        String pattern = ValuesEmulator.getString(pipeline, "pattern");
        String timezone = ValuesEmulator.getString(pipeline, "timezone");
        if (pattern == null) {
            throw new ServiceException("Input pattern is missing");
        }
        SimpleDateFormat format;
        try {
            format = new SimpleDateFormat(pattern);
        } catch (IllegalArgumentException e) {
            throw new ServiceException("Invalid pattern " + pattern + ": " + e.getMessage());
        }
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        ValuesEmulator.put(pipeline, "value", format.format(new Date()));
    }
}
