/*
 * A six-slot time vector (year, month, day, hour, minute, second) where -1 marks an unset slot. It
 * is built from a Date or filled in elsewhere, and turned back into a Date by filling unset year,
 * month and day from a base point.
 */
package org.tellerix.avatar.core.time;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lombok.ToString;
import org.tellerix.avatar.core.utils.DateUtil;

/***
 * 时间点: 6位向量构成(年、月、日、时、分、秒)
 */
@ToString
public class TimePoint {

    /**
     * Months are stored 1-based here, unlike Calendar.
     */
    int[] tunit = {-1, -1, -1, -1, -1, -1};

    public TimePoint() {}

    public TimePoint(Date date) {
        Calendar cal = DateUtil.toCalendar(date);
        tunit[0] = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1 here and the -1 when converting back.
        tunit[1] = cal.get(Calendar.MONTH)+1;
        tunit[2] = cal.get(Calendar.DAY_OF_MONTH);
        tunit[3] = cal.get(Calendar.HOUR_OF_DAY);
        tunit[4] = cal.get(Calendar.MINUTE);
        tunit[5] = cal.get(Calendar.SECOND);
    }

    public Date toDate(TimePoint oriPoint) {
        Calendar cal = toCalendar(oriPoint);
        return cal.getTime();
    }

    private Calendar toCalendar(TimePoint oriPoint){
        Calendar cal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
        // After clear(), any unset hour, minute or second stays 0. Only year, month and day borrow
        // from oriPoint.
        cal.clear();
        if (tunit[0] != -1) {
            cal.set(Calendar.YEAR, tunit[0]);
        } else
            cal.set(Calendar.YEAR, oriPoint.tunit[0]);
        if (tunit[1] != -1) cal.set(Calendar.MONTH, tunit[1]-1);
        else cal.set(Calendar.MONTH, oriPoint.tunit[1]-1);
        if (tunit[2] != -1) cal.set(Calendar.DAY_OF_MONTH, tunit[2]);
        else cal.set(Calendar.DAY_OF_MONTH, oriPoint.tunit[2]);
        if (tunit[3] != -1) {
            cal.set(Calendar.HOUR_OF_DAY, tunit[3]);
            // 分、秒只在更高一级已设定时才设置
            if (tunit[4] != -1) {
                cal.set(Calendar.MINUTE, tunit[4]);
                if (tunit[5] != -1) {
                    cal.set(Calendar.SECOND, tunit[5]);
                }
            }
        }
        return cal;
    }



    public boolean isEmpty() {
        // Also true for a point built with the no-argument constructor and never filled in.
        return Arrays.stream(tunit).allMatch(e -> e == -1);
    }

    public boolean isMoreImportant(){
        // Requires both day and hour. getTime prefers such points over coarser ones.
        return tunit[2] != -1 && tunit[3] != -1;
    }
}
