/*
 * Reads and writes vCalendar 1.0 RRULE text as Recurrence objects. parse takes the frequency
 * prefix and interval from the first token. It then sorts each later token into a count, an end
 * date-time, a weekday, LD, or a number whose meaning depends on the rule type. format writes the
 * same fields back in a fixed order. RecurrenceType and PREFIXES must keep the same order, because
 * each is mapped to the other by position.
 */
package local.tomas.vcard.impl.type;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.tomas.vcard.VCardException;

/**
 * RRULE values of vCalendar 1.0, e.g. "W1 MO WE #0", "MP1 1+ MO #10", "MD1 15 20071231T000000Z".
 * Weekdays are numbered 0 = SU ... 6 = SA.
 */
public class VRecurrence implements VValueType {

	public static final VRecurrence RECURRENCE = new VRecurrence();

	/**
	 * The order matches PREFIXES: D, W, MP, MD, YD, YM.
	 */
	public enum RecurrenceType {DAILY, WEEKLY, MONTHLYBYPOS, MONTHLYBYDAY, YEARLYBYDAY, YEARLYBYMONTH}

	private static final String[] WEEKDAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	private static final String[] PREFIXES = {"D", "W", "MP", "MD", "YD", "YM"};

	/**
	 * The prefix and interval must be joined, as in "W1" or "MP2"; "W 1" does not match.
	 */
	private static final Pattern FREQUENCY = Pattern.compile("(D|W|MP|MD|YD|YM)(\\d+)");

	/**
	 * A number with an optional sign after it, as in "15", "1+" or "2-".
	 */
	private static final Pattern NUMBER = Pattern.compile("(\\d+)([+-]?)");

	/**
	 * One rule. duration is the count after '#' (0 = for ever); endDate is the end given instead.
	 */
	public static class Recurrence implements Cloneable {

		private RecurrenceType type;

		private int interval;

		private Integer duration;

		private Timestamp endDate;

		private final Set<Integer> weekdays = new TreeSet<Integer>();

		/**
		 * The TreeMap and TreeSets keep entries sorted, so format writes them in ascending order
		 * whatever order they were added in.
		 */
		private final Map<Integer, Character> monthdays = new TreeMap<Integer, Character>();

		private final Set<Integer> occurrences = new TreeSet<Integer>();

		private final Set<Integer> yearDays = new TreeSet<Integer>();

		private final Set<Integer> months = new TreeSet<Integer>();

		public RecurrenceType getType() {
			return type;
		}

		public void setType(RecurrenceType type) {
			this.type = type;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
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

		public Set<Integer> getWeekdays() {
			return weekdays;
		}

		public void addWeekday(int weekday) {
			weekdays.add(weekday);
		}

		/**
		 * Day mapped to its sign: ' ' counts from the start of the month, '-' from its end.
		 */
		public Map<Integer, Character> getMonthdays() {
			return monthdays;
		}

		public void addMonthday(int day, char sign) {
			monthdays.put(day, sign);
		}

		/**
		 * 1 is the first weekday of the month, -1 the last.
		 */
		public Set<Integer> getOccurrences() {
			return occurrences;
		}

		public void addOccurrence(int occurrence) {
			occurrences.add(occurrence);
		}

		public Set<Integer> getYearDays() {
			return yearDays;
		}

		public void addYearDay(int day) {
			yearDays.add(day);
		}

		public Set<Integer> getMonths() {
			return months;
		}

		public void addMonth(int month) {
			months.add(month);
		}

		/**
		 * A copy whose type, interval, count and end date can be set apart from this rule; the day
		 * and month sets are shared.
		 */
		@Override
		public Recurrence clone() {
			try {
				return (Recurrence) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType() {
		return Recurrence.class;
	}

	@Override
	public Object parse(String text) throws VCardException {
		// For "MP1 1+ MO #10" the tokens are MP1, 1+, MO and #10, giving type MONTHLYBYPOS,
		// interval 1, occurrence 1, weekday 1 (MO) and count 10.
		String[] tokens = text.trim().split("\\s+");
		Matcher m = FREQUENCY.matcher(tokens[0]);
		if (!m.matches()) {
			throw new VCardException("Not a recurrence rule: " + text);
		}
		Recurrence r = new Recurrence();
		r.setType(RecurrenceType.values()[indexOf(PREFIXES, m.group(1))]);
		r.setInterval(Integer.parseInt(m.group(2)));
		for (int i = 1; i < tokens.length; ++i) {
			// Any '$' in a token is dropped before the token is classified.
			String token = tokens[i].replace("$", "");
			Matcher n = NUMBER.matcher(token);
			// The checks run in this order, so a count or a date such as 20071231T000000Z is taken
			// before the number pattern; a token of eight characters or fewer is never treated as
			// an end date.
			if (token.startsWith("#")) {
				r.setDuration(Integer.valueOf(token.substring(1)));
			} else if (token.length() > 8 && Character.isDigit(token.charAt(0))) {
				Calendar end = (Calendar) VDate.DATETIME.parse(token);
				r.setEndDate(new Timestamp(end.getTimeInMillis()));
			} else if (indexOf(WEEKDAYS, token) >= 0) {
				r.addWeekday(indexOf(WEEKDAYS, token));
			} else if ("LD".equals(token)) {
				r.addMonthday(1, '-');
			} else if (n.matches()) {
				int value = Integer.parseInt(n.group(1));
				char sign = n.group(2).length() > 0 ? n.group(2).charAt(0) : ' ';
				// Numbers mean different things for each type; in a DAILY or WEEKLY rule any
				// number is rejected.
				switch (r.getType()) {
				case MONTHLYBYPOS:
					// A '-' makes the occurrence negative, so "1-" gives -1, the last such weekday
					// of the month.
					r.addOccurrence(sign == '-' ? -value : value);
					break;
				case MONTHLYBYDAY:
					r.addMonthday(value, sign);
					break;
				case YEARLYBYDAY:
					r.addYearDay(value);
					break;
				case YEARLYBYMONTH:
					r.addMonth(value);
					break;
				default:
					throw new VCardException("Unexpected " + token + " in " + text);
				}
			} else {
				throw new VCardException("Unexpected " + token + " in " + text);
			}
		}
		return r;
	}

	@Override
	public String format(Object value) {
		Recurrence r = (Recurrence) value;
		// PREFIXES[ordinal] reverses the lookup that parse did through RecurrenceType.values().
		StringBuilder sb = new StringBuilder(PREFIXES[r.getType().ordinal()]).append(r.getInterval());
		if (r.getType() == RecurrenceType.MONTHLYBYPOS) {
			for (int occurrence : r.getOccurrences()) {
				// Occurrences are always written with a sign, so a parsed "1" comes back as "1+".
				sb.append(' ').append(Math.abs(occurrence)).append(occurrence < 0 ? '-' : '+');
			}
		}
		for (int weekday : r.getWeekdays()) {
			sb.append(' ').append(WEEKDAYS[weekday]);
		}
		for (Map.Entry<Integer, Character> e : r.getMonthdays().entrySet()) {
			sb.append(' ').append(e.getKey());
			// A ' ' sign is left out, so day 15 is written "15" and a parsed LD is written "1-".
			if (e.getValue() != ' ') {
				sb.append(e.getValue());
			}
		}
		// YEARLYBYMONTH writes its months; every other type writes its year days, which parse
		// fills only for YEARLYBYDAY.
		for (int day : r.getType() == RecurrenceType.YEARLYBYMONTH ? r.getMonths() : r.getYearDays()) {
			sb.append(' ').append(day);
		}
		// An end date wins over a count when both are set; if neither is set, no ending token is
		// written.
		if (r.getEndDate() != null) {
			// A parsed "20071231T000000Z" is written back unchanged, since both directions work in
			// UTC.
			sb.append(' ').append(VDate.formatUTC(r.getEndDate()));
		} else if (r.getDuration() != null) {
			sb.append(" #").append(r.getDuration());
		}
		return sb.toString();
	}

	private static int indexOf(String[] values, String value) {
		// Exact, case-sensitive match; returns -1 when the value is absent.
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

}
