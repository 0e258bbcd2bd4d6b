package info.emm.LocalData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUnit {

    /** A message time in milliseconds as month-day hour:minute, e.g. "03-07 14:05". */
    public static String getMMddFormat1(double time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date((long) time));
    }
}
