/*
 * Converts attribute values between the desktop-side form of items and the normalized sync model,
 * as shared static transformation objects. Each decoder or encoder reads one field from a
 * SyncObject through getAttribute and returns the converted value, mostly through fixed lookup
 * tables for sensitivity codes, status codes and a weekday bit mask. Dates pass between Date and
 * Calendar. Recurrence patterns pass between OutlookRecurrencePattern and RecurrenceRule, with the
 * weekday, interval and day-of-year conversions done by private helpers in each direction. The
 * lookup maps are filled once in static initializers and are only read afterwards.
 */
package local.tomas.mobile.sync.trans;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.AttributeTransformation;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.mobile.sync.obj.desktop.OutlookRecurrencePattern;

/**
 * It is abstract and has a private constructor, so it only holds the static transformations and
 * cannot be instantiated or subclassed from outside.
 */
public abstract class OutlookAttributeTransformations {
    private OutlookAttributeTransformations() {
    }
    
    /**
     * Returns the calendar's instant as a Date, so the result is never null. A null calendar is
     * replaced by one set to 1 January 4501 at 00:00:00.000 in the default time zone.
     */
    public static Date encodeDate(Calendar cal) {
        if (cal == null) {
            cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 4501);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime();
        
    }
    
    /**
     * Reads the field as a Date and returns a Calendar in the default time zone that holds the
     * same millisecond instant. A missing date gives null.
     */
    public static final AttributeTransformationBase<Calendar> dateDecoder = new AttributeTransformationBase<Calendar>() {
        public Calendar getAttribute(SyncObject source, String sourceField, Class<Calendar> type) throws SyncException {
            Date d = source.getAttribute(sourceField, Date.class);
            if (d == null)
                return null;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(d.getTime());
            return cal;
        }
        
    };

    /**
     * The decode and encode tables are exact inverses over the codes 0 to 3, so these four values
     * round-trip without loss.
     */
    private static final Map<Integer, String> sensitivityDecodeMap = new HashMap<Integer, String>();
    private static final Map<String, Integer> sensitivityEncodeMap = new HashMap<String, Integer>();

    static {
        sensitivityDecodeMap.put(3, "confidential");
        sensitivityDecodeMap.put(2, "private");
        sensitivityDecodeMap.put(1, "personal");
        sensitivityDecodeMap.put(0, "public");
        
        sensitivityEncodeMap.put("confidential", 3);
        sensitivityEncodeMap.put("private", 2);
        sensitivityEncodeMap.put("personal", 1);
        sensitivityEncodeMap.put("public", 0);
    }
    
    public static final AttributeTransformation<String> sensitivityDecoder = new AttributeTransformationBase<String>() {
        public String getAttribute(SyncObject source, String sourceField, Class<String> type) throws SyncException {
            // A code outside 0 to 3 has no entry and decodes to null, the same as a missing field.
            Integer isens = source.getAttribute(sourceField, Integer.class);
            if (isens == null)
                return null;
            return sensitivityDecodeMap.get(isens);
        }
    };
    
    public static final AttributeTransformation<Integer> sensitivityEncoder = new AttributeTransformationBase<Integer>() {
        public Integer getAttribute(SyncObject source, String sourceField, Class<Integer> type) throws SyncException {
            String sens = source.getAttribute(sourceField, String.class);
            // A missing name encodes to 0, the same code as "public". A name that is not in the
            // table yields null.
            if (sens == null)
                return 0;
            else
                return sensitivityEncodeMap.get(sens);
        }
    };
    
    /**
     * Encoding is lossy because several names share a number. "accepted" decodes back as
     * "not_started", "sent", "confirmed" and "delegated" come back as "in_progress", and
     * "declined" comes back as "deferred".
     */
    private static final Map<Integer,String> statusDecoderMap;
    private static final Map<String,Integer> statusEncoderMap;
    static {
        // Every number the encoder can produce, 0 to 4, has exactly one name here, so decoding an
        // encoded status always gives a name the encoder accepts again.
        statusDecoderMap = new HashMap<Integer, String>();
        statusDecoderMap.put(2, "complete");
        statusDecoderMap.put(4, "deferred");
        statusDecoderMap.put(1, "in_progress");
        statusDecoderMap.put(0, "not_started");
        statusDecoderMap.put(3, "waiting");
        statusEncoderMap = new HashMap<String, Integer>();
        statusEncoderMap.put("complete", 2);
        statusEncoderMap.put("accepted", 0);
        statusEncoderMap.put("not_started", 0);
        statusEncoderMap.put("sent", 1);
        statusEncoderMap.put("waiting", 3);
        statusEncoderMap.put("confirmed", 1);
        statusEncoderMap.put("declined", 4);
        statusEncoderMap.put("delegated", 1);
        statusEncoderMap.put("in_progress", 1);
        statusEncoderMap.put("deferred", 4);
    }
        
    public static final AttributeTransformation<String> statusDecoder = new AttributeTransformationBase<String>() {
        public String getAttribute(SyncObject source, String sourceField, Class<String> type) throws SyncException {
        	final Integer iStatus = source.getAttribute(sourceField, Integer.class);
        	// A code outside 0 to 4 decodes to null.
        	if (iStatus==null)
        		return null;
        	else
                return statusDecoderMap.get(iStatus);
        }
    };
    
    public static final AttributeTransformation<Integer> statusEncoder = new AttributeTransformationBase<Integer>() {
        public Integer getAttribute(SyncObject source, String sourceField, Class<Integer> type) throws SyncException {
        	final String status = source.getAttribute(sourceField, String.class);
        	// Unlike sensitivity, a missing status stays null instead of getting a default code.
        	// Unknown names also give null.
        	if (status==null)
        		return null;
        	else
        		return statusEncoderMap.get(status);
        }
    };

    public static final AttributeTransformation<String> priorityDecoder = new AttributeTransformationBase<String>() {
        public String getAttribute(SyncObject source, String sourceField, Class<String> type) throws SyncException {
            String pri = source.getAttribute(sourceField, String.class);
            // Keeps only the first character of the stored value, so "3abc" becomes "3". A null or
            // empty value becomes "0".
            if (pri == null || pri.length() == 0)
                pri = "0";
            else
                pri = pri.substring(0, 1);
            return pri;
        }
    };

    public static final AttributeTransformation<String> priorityEncoder = new AttributeTransformationBase<String>() {
        public String getAttribute(SyncObject source, String sourceField, Class<String> type) throws SyncException {
            String pri = source.getAttribute(sourceField, String.class);
            // Passes the value through unchanged except that an empty string becomes null. Unlike
            // the decoder, it supplies no default and does not truncate.
            if (pri == null || pri.length() == 0) 
                return null;
            else 
                return pri;
        }
    };
        
    private static final Map<Integer, Integer> dow2vcardMap;
    private static final Map<Integer, Integer> dow2outlookMap;
    static {
        // conversion dowMask -> internal weekday number (Sunday = 0 ... Saturday = 6)
        dow2vcardMap = new HashMap<Integer, Integer>();
        // Keys are single mask bits from 1 for Sunday up to 64 for Saturday, so mask 10 (2 | 8)
        // means Monday (1) and Wednesday (3).
        dow2vcardMap.put(1,  0);
        dow2vcardMap.put(2,  1);
        dow2vcardMap.put(4,  2);
        dow2vcardMap.put(8,  3);
        dow2vcardMap.put(16, 4);
        dow2vcardMap.put(32, 5);
        dow2vcardMap.put(64, 6);
        
        // reverse map for outlook
        dow2outlookMap = new HashMap<Integer, Integer>();
        // Inverts the table, so weekday 0 maps to bit 1 and weekday 6 to bit 64; the encoder ORs
        // these bits together.
        for (Map.Entry<Integer,Integer> e : dow2vcardMap.entrySet())
            dow2outlookMap.put( e.getValue(), e.getKey());
    }
    
    public static final AttributeTransformation<RecurrenceRule> recurrenceDecoder 
      = new AttributeTransformationBase<RecurrenceRule>() {

        public RecurrenceRule getAttribute(SyncObject source, String sourceField, Class<RecurrenceRule> type) throws SyncException {
            OutlookRecurrencePattern pattern = source.getAttribute(sourceField, OutlookRecurrencePattern.class);
            if (pattern==null)
                return null;
            RecurrenceRule r = new RecurrenceRule();
            // Codes 0, 1, 2, 3 and 5 map to a rule type. Code 6 and every other code, including 4,
            // raise SyncException, so callers must expect the conversion to fail.
            switch (pattern.getRecurrenceType()) {
            case 0:
                r.setType(RecurrenceRule.RecurrenceType.DAILY);
                break;
            case 1:
                r.setType(RecurrenceRule.RecurrenceType.WEEKLY);
                convertWeekdays(r, pattern.getDayOfWeekMask());
                break;
            case 2:
                r.setType(RecurrenceRule.RecurrenceType.MONTHLYBYDAY);
                // The ' ' attribute marks a plain day of the month; the encoder accepts only this
                // attribute when writing the day back.
                r.addMonthday(pattern.getDayOfMonth(), ' ');
                break;
            case 3:
                r.setType(RecurrenceRule.RecurrenceType.MONTHLYBYPOS);
                // The pattern's instance becomes the rule's single occurrence position and is
                // combined with the weekdays from the mask.
                r.addOccurrence(pattern.getInstance());
                convertWeekdays(r, pattern.getDayOfWeekMask());
                break;
            case 5:
                r.setType(RecurrenceRule.RecurrenceType.YEARLYBYDAY);
                // Turns the month and day into a day of the year, using the year of the pattern
                // start date.
                r.addYearDay(jday(pattern.getPatternStartDate(), pattern.getDayOfMonth(), pattern.getMonthOfYear()));
                break;
            case 6:
                throw new SyncException("recurrenct type olRecursYearNth not convertible");
            default:
                throw new SyncException("unexpected recurrence type");
            }

            // An interval of 0 is treated as 1. Yearly patterns count their interval in months, so
            // 12 becomes 1 and 24 becomes 2; other yearly intervals pass unchanged.
            int interval = pattern.getInterval();
            if (interval == 0) interval = 1;
            if (pattern.getRecurrenceType()==5 && interval % 12 == 0)
                interval /= 12; // outlook uses an interval of 12 for yearly recurrence
            r.setInterval(interval);
            Date endDate = pattern.getPatternEndDate();
            // A null end date leaves the rule's end date unset. Otherwise it becomes a Timestamp
            // with the same milliseconds.
            if (endDate != null)
                r.setEndDate(new Timestamp(endDate.getTime()));
            // The number of occurrences is the rule's duration; 0 means no count limit.
            r.setDuration(pattern.getOccurrences());
            return r;
        }
        
        // Takes the year and time of day from refDate, stores the 1-based month as Calendar's
        // 0-based month, sets the day, and reads back the day of the year. For 1 March this gives
        // 60 in a non-leap year and 61 in a leap year.
        private int jday(Date refDate, int dayOfMonth, int monthOfYear) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(refDate);
            cal.set(Calendar.MONTH, monthOfYear-1);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            return cal.get(Calendar.DAY_OF_YEAR);
        }

        // Adds one weekday, 0 to 6, for each set bit among the seven low bits of the mask; higher
        // bits are ignored. For example, mask 65 (1 | 64) adds Sunday (0) and Saturday (6).
        private void convertWeekdays(RecurrenceRule r, int mask) {
            for (Map.Entry<Integer, Integer> e : dow2vcardMap.entrySet())
                if ((mask & e.getKey()) != 0)
                    r.addWeekday(e.getValue());
        }

    };

    public static final AttributeTransformationBase<OutlookRecurrencePattern> recurrenceEncoder
      = new AttributeTransformationBase<OutlookRecurrencePattern>()
    {
        public OutlookRecurrencePattern getAttribute(SyncObject source, String sourceField, Class<OutlookRecurrencePattern> type) throws SyncException {
            RecurrenceRule r = source.getAttribute(sourceField, RecurrenceRule.class);
            if (r==null)
                return null;
            OutlookRecurrencePattern pattern = new OutlookRecurrencePattern();

            // recurrence type
            RecurrenceRule.RecurrenceType rt = r.getType();            
            // Only DAILY, WEEKLY, MONTHLYBYDAY, MONTHLYBYPOS and YEARLYBYDAY can be written.
            // YEARLYBYMONTH and any other type raise SyncException before the interval or end date
            // is set.
            if (rt == RecurrenceRule.RecurrenceType.DAILY) {
                pattern.setRecurrenceType(0);
            } else if (rt == RecurrenceRule.RecurrenceType.WEEKLY) {
                pattern.setRecurrenceType(1);
                convertWeekdays(pattern, r.getWeekdays());
            } else if (rt == RecurrenceRule.RecurrenceType.MONTHLYBYDAY) {
                pattern.setRecurrenceType(2);
                Map<Integer,Character> daysOfMonth = r.getMonthdays();
                // The pattern holds one day of the month, so the rule must have exactly one
                // monthday, and its attribute must be ' '.
                if (daysOfMonth.size()!=1) 
                    throw new SyncException("unsupported multiple or missing days of month");
                Map.Entry<Integer,Character> e = daysOfMonth.entrySet().iterator().next();
                if (e.getValue()!=' ')
                    throw new SyncException("unsupported day attribute");
                pattern.setDayOfMonth(e.getKey());
            } else if (rt == RecurrenceRule.RecurrenceType.MONTHLYBYPOS) {
                pattern.setRecurrenceType(3);
                Set<Integer> occ = r.getOccurrences();
                // Exactly one occurrence position is required because the pattern holds a single
                // instance.
                if (occ.size()!=1)
                    throw new SyncException("unsupported multiple or missing occurrences");
                pattern.setInstance(occ.iterator().next());
                convertWeekdays(pattern, r.getWeekdays());
            } else if (rt == RecurrenceRule.RecurrenceType.YEARLYBYDAY) {
                pattern.setRecurrenceType(5);
                Set<Integer> yearDays = r.getYearDays();
                if (yearDays.size()!=1)
                    throw new SyncException("unsupported multiple or missing days of year");
                // The year for the day-of-year conversion comes from the same item's "start"
                // field, falling back to "due".
                Calendar start = source.getAttribute("start", Calendar.class);
                if (start == null) start = source.getAttribute("due", Calendar.class);
                convertJday(pattern, yearDays.iterator().next(), start);
            } else if (rt == RecurrenceRule.RecurrenceType.YEARLYBYMONTH) {
                throw new SyncException("unsupported recurrence type YEARLYBYMONTH");
            } else {
                throw new SyncException("unkonwn recurrence type");
            }

            int interval = r.getInterval();
            // A yearly interval is written in months, matching the decoder: 1 becomes 12 and 2
            // becomes 24.
            if (rt == RecurrenceRule.RecurrenceType.YEARLYBYDAY)
              interval *= 12; // outlook uses an interval of 12 for yearly recurrence
            pattern.setInterval(interval);
            // The end date is copied unchanged, including null.
            pattern.setPatternEndDate(r.getEndDate());
            // The rule's duration is the number of occurrences; null (no limit) is written as 0.
            Integer occ = r.getDuration();
            if (occ == null) occ = 0;
            pattern.setOccurrences(occ);

            return pattern;
        }
        
        // Uses the year of the item's start (a task's due date), as the decoder uses the year of
        // the pattern start; without one, the current year. Day 60 becomes 1 March in a non-leap
        // year and 29 February in a leap year.
        private void convertJday(OutlookRecurrencePattern pattern, int jday, Calendar start) {
            Calendar cal = start != null ? (Calendar) start.clone() : Calendar.getInstance();
            // Setting DAY_OF_YEAR on the clone keeps the source year, and cloning leaves the
            // item's own start calendar unchanged.
            cal.set(Calendar.DAY_OF_YEAR, jday);
            pattern.setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
            pattern.setMonthOfYear(cal.get(Calendar.MONTH)+1);
        }

        // Builds the mask by ORing the bit of each weekday, so {1, 3} gives 2 | 8 = 10. Each
        // weekday must be one of the reverse table's keys, 0 to 6.
        private void convertWeekdays(OutlookRecurrencePattern pattern, Set<Integer> weekdays) {
            int mask = 0;
            for (Integer d : weekdays)
                mask |= dow2outlookMap.get(d);
            pattern.setDayOfWeekMask(mask);
        }
        
    };

}
