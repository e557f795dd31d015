package local.tomas.vcard.impl.type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import local.tomas.vcard.VCardException;

/**
 * Dates (yyyyMMdd) and date-times (yyyyMMdd'T'HHmmss, a trailing Z meaning UTC) as Calendars. A
 * UTC value gives a UTC calendar and is written back with its Z; any other time is local. Text
 * after a ';' (the rest of an alarm) is ignored.
 */
public class VDate implements VValueType {

	public static final VDate DATE = new VDate(false);

	public static final VDate DATETIME = new VDate(true);

	/** A zone of its own, so a value read with Z is told apart from local time in a UTC JVM. */
	private static final TimeZone UTC = new SimpleTimeZone(0, "Z");

	private final boolean withTime;

	private VDate(boolean withTime) {
		this.withTime = withTime;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType() {
		return Calendar.class;
	}

	@Override
	public Object parse(String text) throws VCardException {
		String s = text.split(";", 2)[0].trim().replace("-", "").replace(":", "");
		boolean utc = s.endsWith("Z");
		if (utc) {
			s = s.substring(0, s.length() - 1);
		}
		if (!withTime && s.length() > 8) {
			s = s.substring(0, 8);
		}
		String pattern = s.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd";
		TimeZone zone = utc ? UTC : TimeZone.getDefault();
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			f.setTimeZone(zone);
			Calendar cal = Calendar.getInstance(zone);
			cal.setTime(f.parse(s));
			return cal;
		} catch (ParseException e) {
			throw new VCardException("Not a date: " + text, e);
		}
	}

	@Override
	public String format(Object value) {
		Calendar cal = (Calendar) value;
		boolean utc = withTime && "Z".equals(cal.getTimeZone().getID());
		SimpleDateFormat f = new SimpleDateFormat(withTime ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd");
		f.setTimeZone(cal.getTimeZone());
		return f.format(cal.getTime()) + (utc ? "Z" : "");
	}

	/**
	 * Writes an instant in UTC, as recurrence end dates are written.
	 */
	static String formatUTC(java.util.Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		f.setTimeZone(UTC);
		return f.format(date);
	}

}
