/*
 * Describes a repeating event: its type, interval, duration, end date or repetition count, and the
 * weekdays, months, days of the month, weekday occurrences and year days it falls on. All of these
 * day and month sets except the year days are stored as bit masks. Each add method sets a bit, and
 * each get method decodes the mask into a new Set or Map, so editing a returned collection leaves
 * the rule unchanged. getYearDays is the exception and returns the live set. There are no remove
 * methods, so bits only accumulate.
 */
package local.tomas.mobile.sync.obj;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RecurrenceRule {

    public enum RecurrenceType {DAILY, WEEKLY, MONTHLYBYPOS, MONTHLYBYDAY, YEARLYBYDAY, YEARLYBYMONTH}

    private RecurrenceType type;

    private int interval;

    private Integer duration;

    /**
     * Bit i stands for weekday i; only bits 0 to 6 are ever decoded.
     */
    private int weekdayMask; // mask of day in a week

    /**
     * Bit d stands for day d; bit 0 is used as well and is reported as day 0.
     */
    private int monthdayMask; // mask of day in a month

    /**
     * Subset of monthdayMask bits whose day was added with sign '+'.
     */
    private int monthdayPlusMask; // mask of positive day in a month

    /**
     * Subset of monthdayMask bits whose day was added with sign '-'.
     */
    private int monthdayMinusMask; // mask of negative day in a month

    /**
     * Bit m-1 stands for month m, for months 1 to 12.
     */
    private int monthMask; // mask of month in a year

    /**
     * Bit n-1 stands for occurrence n; only n from 1 to 5 is decoded.
     */
    private short occurrencePlus; // occurrence in particular weekday number in month

    /**
     * Bit n-1 stands for occurrence -n; only n from 1 to 5 is decoded.
     */
    private short occurrenceMinus; // occurrence in particular weekday number in month

    private Set<Integer> daylist;

    private Timestamp endDate;

    private Integer repetitions;

    public RecurrenceRule() {
        daylist = new HashSet<Integer>();
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public RecurrenceType getType() {
        return type;
    }

    public void setType(RecurrenceType type) {
        this.type = type;
    }

    // Weekdays
    
    public Set<Integer> getWeekdays() {
        Set<Integer> weekdays = new HashSet<Integer>();
        // Example: weekdayMask 0b0100010 decodes to {1, 5}; bits above 6 are silently ignored.
        for (int i = 0; i < 7; ++i) {
            if ((weekdayMask & (1 << i)) != 0) {
                weekdays.add(i);
            }
        }
        return weekdays;
    }

    /**
     * The shift is taken modulo 32, so addWeekday(32) sets bit 0, the same as weekday 0.
     */
    public void addWeekday(int weekday) {
        weekdayMask |= 1 << weekday;
    }

    // Months

    public Set<Integer> getMonths() {
        // Shifts back to 1-based months: monthMask 0b100000000001 decodes to {1, 12}.
        Set<Integer> months = new HashSet<Integer>();
        for (int i = 0; i < 12; ++i) {
            if ((monthMask & (1 << i)) != 0) {
                months.add(i + 1);
            }
        }
        return months;
    }

    /**
     * addMonth(3) sets bit 2; month 0 would shift by -1, which is bit 31 and is never decoded.
     */
    public void addMonth(int month) {
        monthMask |= 1 << (month - 1);
    }

    // Yearday

    public Set<Integer> getYearDays() {
        // Returns the live set, so a caller's changes alter this rule.
        return daylist;
    }

    public void addYearDay(int day) {
        daylist.add(day);
    }

    // Monthdays

    public Map<Integer, Character> getMonthdays() {
        // Day 0 is always reported with a blank sign; for days 1 to 31 '+' wins over '-' when both
        // bits are set.
        Map<Integer, Character> md = new HashMap<Integer, Character>();
        if ((monthdayMask & 1) != 0) {
            md.put(0, ' ');
        }
        for (int i = 1; i <= 31; ++i) {
            int mask = (1 << i);
            if ((monthdayMask & mask) != 0) {
                char v = ' ';
                if ((monthdayPlusMask & mask) != 0) {
                    v = '+';
                } else if ((monthdayMinusMask & mask) != 0) {
                    v = '-';
                }
                md.put(i, v);
            }
        }
        return md;
    }

    /**
     * Any sign other than '+' or '-' leaves the day unsigned; addMonthday(5, '-') later decodes as
     * 5 mapped to '-'.
     */
    public void addMonthday(int day, char sign) {
        int mask = (1 << day);
        monthdayMask |= mask;
        if (sign == '+') {
            monthdayPlusMask |= mask;
        }
        if (sign == '-') {
            monthdayMinusMask |= mask;
        }
    }

    // Occurrences

    public Set<Integer> getOccurrences() {
        // For each position the plus bit wins, so if both 2 and -2 were added only 2 is reported;
        // occurrencePlus 0b00101 decodes to {1, 3}.
        Set<Integer> occ = new HashSet<Integer>();
        for (int i = 0; i < 5; ++i) {
            int mask = (1 << i);
            if ((occurrencePlus & mask) != 0) {
                occ.add(i + 1);
            } else if ((occurrenceMinus & mask) != 0) {
                occ.add(-(i + 1));
            }
        }
        return occ;
    }

    /**
     * occ 2 sets plus bit 1 and -1 sets minus bit 0; occ 0 takes the else branch with shift -1
     * (bit 31), which the implicit narrowing to short drops, so zero records nothing.
     */
    public void addOccurrence(int occ) {
        if (occ > 0) {
            occurrencePlus |= 1 << (occ - 1);
        } else {
            occurrenceMinus |= 1 << (-occ - 1);
        }
    }

    // Repetitions

    public Integer getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(Integer repetitions) {
        this.repetitions = repetitions;
    }

    @Override
    public String toString() {
        // Masks are printed in binary, and the year days appear in HashSet iteration order.
        StringBuffer sb = new StringBuffer("Recurrence{");
        sb.append("type=").append(String.valueOf(type));
        sb.append(",interval=").append(interval);
        sb.append(",duration=").append(duration);
        sb.append(",weekdayMask=").append(Integer.toBinaryString(weekdayMask));
        sb.append(",monthdayMask=").append(Integer.toBinaryString(monthdayMask));
        sb.append(",monthdayPlusMask=").append(Integer.toBinaryString(monthdayPlusMask));
        sb.append(",monthdayMinusMask=").append(Integer.toBinaryString(monthdayMinusMask));
        sb.append(",monthMask=").append(Integer.toBinaryString(monthMask));
        sb.append(",occurrencePlus=").append(occurrencePlus);
        sb.append(",occurrenceMinus=").append(occurrenceMinus);
        sb.append(",daylist={");
        for (Integer day : daylist) {
            sb.append(' ').append(day);
        }
        sb.append("}");
        sb.append(",endDate=").append(String.valueOf(endDate));
        sb.append(",repetitions=").append(String.valueOf(repetitions));
        sb.append('}');
        return sb.toString();
    }

}
