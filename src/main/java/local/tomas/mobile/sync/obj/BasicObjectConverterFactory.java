/*
 * Registers converters for Boolean, Integer, java.sql.Date, Object, String, Timestamp, Calendar,
 * Double and Long in the inherited map, so getConverter finds them by exact class. Each fromObject
 * first unwraps an array to its first element through fromArray and then returns null for null. A
 * value already of the target type is returned as is; other Numbers are narrowed or widened by
 * their primitive accessor, and anything else is parsed from its toString text. toObject is
 * inherited and returns the value unchanged.
 */
package local.tomas.mobile.sync.obj;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

public class BasicObjectConverterFactory extends ObjectConverterFactory {

    public BasicObjectConverterFactory() {
        // Strings go through new Boolean(String), which gives true only for true in any case; yes
        // or 1 give false without an exception.
        converters.put(Boolean.class, new ObjectConverterBase<Boolean>() {

            @Override
            public Boolean fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Boolean)
                    return (Boolean)obj;
                else
                    return new Boolean(obj.toString());
            }

        });
        // intValue truncates and wraps, so 3.9 gives 3 and a Long above the int range wraps; a
        // non-numeric string throws NumberFormatException.
        converters.put(Integer.class, new ObjectConverterBase<Integer>() {

            @Override
            public Integer fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Integer) {
                    return (Integer)obj;
                }  else if (obj instanceof Number) {
                    return new Integer(((Number)obj).intValue());
                } else {
                    return new Integer(obj.toString());
                }
            }

        });
        // Only java.sql.Date passes through; anything else is parsed from its text with the
        // default-locale date format.
        converters.put(Date.class, new ObjectConverterBase<Date>() {

            @Override
            public Date fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Date) {
                    return (Date)obj;
                } else {
                    try {
                        // The ParseException becomes an unchecked IllegalArgumentException that
                        // names the rejected value.
                        return new Date(DateFormat.getDateInstance().parse(obj.toString()).getTime());
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Not a date: " + obj);
                    }
                }
            }

        });
        // Only unwraps arrays; every other value, including null, is returned unchanged.
        converters.put(Object.class, new ObjectConverterBase<Object>() {

            @Override
            public Object fromObject(Object obj) {
                obj = fromArray(obj);
                return obj;
            }

        });
        // Any non-null value becomes its toString text, so a number 5 gives "5".
        converters.put(String.class, new ObjectConverterBase<String>() {

            @Override
            public String fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                // replace non-breaking spaces with ordinary ones
                return obj.toString().replace((char) 160, ' ');
            }

        });
        // Uses the default date-time format, which needs both a date and a time, so a date-only
        // string fails here.
        converters.put(Timestamp.class, new ObjectConverterBase<Timestamp>() {

            @Override
            public Timestamp fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Timestamp) {
                    return (Timestamp)obj;
                } else {
                    try {
                        return new Timestamp(DateFormat.getDateTimeInstance().parse(obj.toString()).getTime());
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Not a timestamp: " + obj);
                    }
                }
            }
        });
        // Returns a new Calendar in the default time zone and locale set to the parsed instant.
        converters.put(Calendar.class, new ObjectConverterBase<Calendar>() {

            @Override
            public Calendar fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Calendar) {
                    return (Calendar)obj;
                } else {
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(DateFormat.getDateTimeInstance().parse(obj.toString()));
                        return cal;
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Not a calendar: " + obj);
                    }
                }
            }
        });
        // Any Number is widened through doubleValue; other values go through new Double(String).
        converters.put(Double.class, new ObjectConverterBase<Double>() {

            @Override
            public Double fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Double) {
                    return (Double) obj;
                } else if (obj instanceof Number) {
                    return new Double(((Number)obj).doubleValue());
                } else {
                    return new Double(obj.toString());
                }
            }

        });
        // longValue truncates fractions, so a Double 2.7 gives 2.
        converters.put(Long.class, new ObjectConverterBase<Long>() {

            @Override
            public Long fromObject(Object obj) {
                obj = fromArray(obj);
                if (obj == null)
                    return null;
                if (obj instanceof Long) {
                    return (Long) obj;
                } else if (obj instanceof Number) {
                    return new Long(((Number)obj).longValue());
                } else {
                    return new Long(obj.toString());
                }
            }

        });
    }
    
}
