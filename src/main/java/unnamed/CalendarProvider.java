/*
 * Holds an optional instant and an optional time zone and turns them into a new Calendar on each
 * call. A null zone falls back to the default zone, and a null instant leaves the calendar at the
 * current time, so EMPTY means the current time in the default zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarProvider {
    public static final CalendarProvider EMPTY = new CalendarProvider(null, null);
    public final Long timeMillis;
    public final TimeZone timeZone;

    public CalendarProvider(Long timeMillis, TimeZone timeZone) {
        this.timeMillis = timeMillis;
        this.timeZone = timeZone;
    }

    public static CalendarProvider getEmpty() {
        return EMPTY;
    }

    public Calendar getCalendar() {
        return getCalendarIn(this.timeZone);
    }

    public Calendar getCalendarIn(TimeZone timeZone) {
        Calendar calendar;
        if (timeZone == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(timeZone);
        }
        Long timeMillis = this.timeMillis;
        if (timeMillis != null) {
            calendar.setTimeInMillis(timeMillis.longValue());
        }
        return calendar;
    }
}
