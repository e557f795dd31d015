/*
 * Detached, mutable copy of an Outlook recurrence pattern. The constructor reads every field from
 * a COM pattern and turns dates at or near the null date into null. export writes the values back,
 * but only the fields that apply to the recurrence type, and only the optional values that are
 * actually set. This is how the pattern moves between Outlook items through
 * OutlookRecurrableObject.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacobgen.microsoft.outlook.RecurrencePattern;

import java.util.Date;

public class OutlookRecurrencePattern {
    private int dayOfMonth;
    private int dayOfWeekMask;
    private int duration;
    /**
     * The four Date fields are null when unset; export leaves the matching Outlook value unchanged
     * in that case.
     */
    private Date endTime;
    private int interval;
    private int monthOfYear;
    /**
     * Zero counts as unset, and export then does not write it.
     */
    private int occurrences;
    private Date patternEndDate;
    private Date patternStartDate;
    /**
     * Decides which of dayOfMonth, monthOfYear, dayOfWeekMask and instance export writes.
     */
    private int recurrenceType;
    private boolean regenerate;
    private Date startTime;
    private int instance;

    /**
     * A date is kept only if it is strictly earlier than nullDate minus TZ_TOLERANCE. A null
     * input, or any date from that threshold onward, gives null. So a value just below the null
     * date, within the tolerance, is treated as empty too.
     */
    private static Date convertDate(Date d, long nullDate) {
        if (d != null && d.getTime() < nullDate - VariantConverterFactory.TZ_TOLERANCE) {
            return d;
        } else {
            return null;
        }
    }

    public OutlookRecurrencePattern() {
    }

    /**
     * nullDate is in epoch milliseconds, as convertDate compares it with Date.getTime(). All four
     * dates go through that filter, while the int and boolean fields are copied unchanged.
     */
    public OutlookRecurrencePattern(RecurrencePattern rp, long nullDate) {
        dayOfMonth = rp.getDayOfMonth();
        dayOfWeekMask = rp.getDayOfWeekMask();
        duration = rp.getDuration();
        endTime = convertDate(rp.getEndTime(), nullDate);
        interval = rp.getInterval();
        monthOfYear = rp.getMonthOfYear();
        occurrences = rp.getOccurrences();
        patternEndDate = convertDate(rp.getPatternEndDate(), nullDate);
        patternStartDate = convertDate(rp.getPatternStartDate(), nullDate);
        recurrenceType = rp.getRecurrenceType();
        regenerate = rp.getRegenerate();
        startTime = convertDate(rp.getStartTime(), nullDate);
        instance = rp.getInstance();
    }

    public void export(RecurrencePattern rp, boolean hasDuration) {
        // recurrenceType holds Outlook's recurrence type codes
        rp.setRecurrenceType(recurrenceType);
        // Each optional field goes out only for the listed type codes. For example, type 3 writes
        // dayOfMonth, dayOfWeekMask and instance but not monthOfYear. Type 6 writes dayOfMonth,
        // monthOfYear and instance but not dayOfWeekMask. Type 1 writes only dayOfWeekMask.
        if (recurrenceType == 2
                || recurrenceType == 3
                || recurrenceType == 5
                || recurrenceType == 6) {
            rp.setDayOfMonth(dayOfMonth);
        }
        if (recurrenceType == 5
                || recurrenceType == 6) {
            rp.setMonthOfYear(monthOfYear);
        }
        if (recurrenceType == 3
                || recurrenceType == 1) {
            rp.setDayOfWeekMask(dayOfWeekMask);
        }
        // The caller decides this; OutlookSyncEvent always passes true.
        if (hasDuration) {
            rp.setDuration(duration);
        }
        // Null times and dates are skipped, so a value that the constructor turned into null is
        // not written back as a null-date value.
        if (startTime != null) {
            rp.setStartTime(startTime);
        }
        if (endTime != null) {
            rp.setEndTime(endTime);
        }
        // interval is always written, even when it is zero.
        rp.setInterval(interval);
        if (occurrences != 0) {
            rp.setOccurrences(occurrences);
        }
        if (patternEndDate != null) {
            rp.setPatternEndDate(patternEndDate);
        }
        if (patternStartDate != null) {
            rp.setPatternStartDate(patternStartDate);
        }
        // regenerate is written only when it differs from the current value, so an unchanged flag
        // causes no write.
        if (rp.getRegenerate() != regenerate) {
            rp.setRegenerate(regenerate);
        }
        if (recurrenceType == 6
                || recurrenceType == 3) {
            rp.setInstance(instance);
        }
    }

    @Override
    public String toString() {
        // The day mask prints in binary, so a mask of 5 shows as "101" and the set day bits are
        // easy to read.
        StringBuffer sb = new StringBuffer();
        sb.append("{type=").append(recurrenceType);
        sb.append(",dayOfWeekMask=").append(Integer.toBinaryString(dayOfWeekMask));
        sb.append(",duration=").append(duration);
        sb.append(",startTime=").append(startTime);
        sb.append(",endTime=").append(endTime);
        sb.append(",interval=").append(interval);
        sb.append(",monthOfYear=").append(monthOfYear);
        sb.append(",dayOfMonth=").append(dayOfMonth);
        sb.append(",occurrences=").append(occurrences);
        sb.append(",patternStartDate=").append(patternStartDate);
        sb.append(",patternEndDate=").append(patternEndDate);
        sb.append(",regenerate=").append(regenerate);
        sb.append(",instance=").append(instance);
        sb.append("}");
        return sb.toString();
    }

    /**
     * @return the dayOfMonth
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * @param dayOfMonth the dayOfMonth to set
     */
    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * @return the dayOfWeekMask
     */
    public int getDayOfWeekMask() {
        return dayOfWeekMask;
    }

    /**
     * @param dayOfWeekMask the dayOfWeekMask to set
     */
    public void setDayOfWeekMask(int dayOfWeekMask) {
        this.dayOfWeekMask = dayOfWeekMask;
    }

    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * @return the monthOfYear
     */
    public int getMonthOfYear() {
        return monthOfYear;
    }

    /**
     * @param monthOfYear the monthOfYear to set
     */
    public void setMonthOfYear(int monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    /**
     * @return the occurrences
     */
    public int getOccurrences() {
        return occurrences;
    }

    /**
     * @param occurrences the occurrences to set
     */
    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    /**
     * @return the patternEndDate
     */
    public Date getPatternEndDate() {
        return patternEndDate;
    }

    /**
     * @param patternEndDate the patternEndDate to set
     */
    public void setPatternEndDate(Date patternEndDate) {
        this.patternEndDate = patternEndDate;
    }

    /**
     * @return the patternStartDate
     */
    public Date getPatternStartDate() {
        return patternStartDate;
    }

    /**
     * @param patternStartDate the patternStartDate to set
     */
    public void setPatternStartDate(Date patternStartDate) {
        this.patternStartDate = patternStartDate;
    }

    /**
     * @return the recurrenceType
     */
    public int getRecurrenceType() {
        return recurrenceType;
    }

    /**
     * @param recurrenceType the recurrenceType to set
     */
    public void setRecurrenceType(int recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    /**
     * @return the regenerate
     */
    public boolean getRegenerate() {
        return regenerate;
    }

    /**
     * @param regenerate the regenerate to set
     */
    public void setRegenerate(boolean regenerate) {
        this.regenerate = regenerate;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the instance
     */
    public int getInstance() {
        return instance;
    }

    /**
     * @param instance the instance to set
     */
    public void setInstance(int instance) {
        this.instance = instance;
    }
}
