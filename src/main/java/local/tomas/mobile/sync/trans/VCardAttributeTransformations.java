/*
 * Shared, stateless transformations between normalized values and vCard values for sensitivity,
 * task status, priority and recurrence. Each one overrides getAttribute of
 * AttributeTransformationBase to read sourceField from the given object and return the converted
 * value. Encoders go from normalized to vCard; decoders go back. The lookup maps are filled in
 * static initializers that run in textual order before any transformation can be called.
 */
package local.tomas.mobile.sync.trans;

import java.util.HashMap;
import java.util.Map;

import local.tomas.mobile.sync.SyncException;
import local.tomas.mobile.sync.obj.AttributeTransformation;
import local.tomas.mobile.sync.obj.RecurrenceRule;
import local.tomas.mobile.sync.obj.SyncObject;
import local.tomas.vcard.impl.type.VRecurrence;

/**
 * Transformations of vCard attributes
 *
 */
public abstract class VCardAttributeTransformations {
	/**
	 * Private constructor, so the class only holds static members.
	 */
	private VCardAttributeTransformations() {}
	
	private static final Map<String, String> sensitivityDecoderMap = new HashMap<String, String>();
	private static final Map<String, String> sensitivityEncoderMap = new HashMap<String, String>();

	public static final AttributeTransformation<String> sensitivityEncoder;
	public static final AttributeTransformation<String> sensitivityDecoder;
	
	static {
		sensitivityEncoderMap.put("confidential", "CONFIDENTIAL");
		sensitivityEncoderMap.put("private", "PRIVATE");
		// "personal" and "private" both encode to "PRIVATE", which decodes to "private", so
		// "personal" does not survive a round trip.
		sensitivityEncoderMap.put("personal", "PRIVATE");
		sensitivityEncoderMap.put("public", "PUBLIC");
		sensitivityDecoderMap.put("CONFIDENTIAL", "confidential");
		sensitivityDecoderMap.put("PRIVATE", "private");
		sensitivityDecoderMap.put("PUBLIC", "public");

		sensitivityEncoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String sens = source.getAttribute(sourceField, String.class);
				// A missing value encodes to null, and an unknown one also gives null through the
				// map lookup.
				if (sens == null) return null;
				return sensitivityEncoderMap.get(sens);
			}
		};
		
		sensitivityDecoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String sens = source.getAttribute(sourceField, String.class);
				// Unlike the encoder, a missing vCard value decodes to "public"; unknown values
				// still give null.
				if (sens == null) return "public";
				return sensitivityDecoderMap.get(sens);
			}
		};
	}

	public static final AttributeTransformation<String> statusEncoder;
	
	private static final Map<String, String> statusEncoderMap;

	static {
		statusEncoderMap = new HashMap<String, String>();
		statusEncoderMap.put("complete", "COMPLETED");
		// Mapping is many-to-one: "deferred" and "waiting" both become "TENTATIVE", which decodes
		// to "waiting". "in_progress" and "not_started" both become "NEEDS ACTION", which decodes
		// to "not_started".
		statusEncoderMap.put("deferred", "TENTATIVE");
		statusEncoderMap.put("in_progress", "NEEDS ACTION");
		statusEncoderMap.put("not_started", "NEEDS ACTION");
		statusEncoderMap.put("waiting", "TENTATIVE");
	}
	
	private static final Map<String, String> statusDecoderMap;
	
	static {
		statusDecoderMap = new HashMap<String, String>();
		statusDecoderMap.put("COMPLETED", "complete");
		// The decoder accepts several codes the encoder never produces, each folded into one
		// normalized status.
		statusDecoderMap.put("ACCEPTED", "not_started");
		statusDecoderMap.put("NEEDS ACTION", "not_started");
		statusDecoderMap.put("SENT", "in_progress");
		statusDecoderMap.put("TENTATIVE", "waiting");
		statusDecoderMap.put("CONFIRMED", "in_progress");
		statusDecoderMap.put("DECLINED", "deferred");
		statusDecoderMap.put("DELEGATED", "in_progress");
	}
	
	public static final AttributeTransformation<String> statusDecoder;
	
	static {
		statusEncoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String status = source.getAttribute(sourceField, String.class);
				if (status == null) return null;
				return statusEncoderMap.get(status);
			}
		};
		
		statusDecoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String status = source.getAttribute(sourceField, String.class);
				if (status == null) return null;
				return statusDecoderMap.get(status);
			}
		};
	}
	
	public static final AttributeTransformation<String> priorityEncoder;
	public static final AttributeTransformation<String> priorityDecoder;

	static {
		priorityEncoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String pri = source.getAttribute(sourceField, String.class);
				// A missing or empty priority encodes as "0".
				if (pri == null || pri.length() == 0) {
					return "0";
				}
				// Only the first character is kept, e.g. "2" stays "2" and "high" becomes "h".
				return pri.substring(0, 1);
			}
		};
		
		priorityDecoder = new AttributeTransformationBase<String>() {
			@Override
			public String getAttribute(SyncObject source, String sourceField, Class<String> type)
					throws SyncException {
				String pri = source.getAttribute(sourceField, String.class);
				// An empty priority decodes to null; anything else is returned unchanged.
				if (pri == null || pri.length() == 0) {
					return null;
				}
				return pri;
			}
		};
	}

	public static final AttributeTransformation<VRecurrence.Recurrence> recurrenceEncoder;

	static {
		recurrenceEncoder = new AttributeTransformationBase<VRecurrence.Recurrence>() {
			@Override
			public VRecurrence.Recurrence getAttribute(SyncObject source, String sourceField, Class<VRecurrence.Recurrence> type) throws SyncException {
				RecurrenceRule rule = source.getAttribute(sourceField, RecurrenceRule.class);
				if (rule == null) {
					return null;
				} else {
					VRecurrence.Recurrence r = new VRecurrence.Recurrence();
					// The type is matched by enum constant name, so valueOf throws
					// IllegalArgumentException if the normalized type has no constant of the same
					// name.
					r.setType(VRecurrence.RecurrenceType.valueOf(rule.getType().toString()));
					for (Integer d : rule.getWeekdays()) {
						r.addWeekday(d);
					}
					// Each month-day entry is copied as a pair of its Integer key and Character
					// value.
					for (Map.Entry<Integer, Character> e : rule.getMonthdays().entrySet()) {
						r.addMonthday(e.getKey(), e.getValue());
					}
					for (Integer o : rule.getOccurrences()) {
						r.addOccurrence(o);
					}
					for (Integer d : rule.getYearDays()) {
						r.addYearDay(d);
					}
					// Interval, end date and duration are copied as they are returned, with no
					// conversion.
					r.setInterval(rule.getInterval());
					r.setEndDate(rule.getEndDate());
					r.setDuration(rule.getDuration());
					return r;
				}
			}
		};
	}
	public static final AttributeTransformation<RecurrenceRule> recurrenceDecoder;

	static {
		recurrenceDecoder = new AttributeTransformationBase<RecurrenceRule>() {
			@Override
			public RecurrenceRule getAttribute(SyncObject source, String sourceField, Class<RecurrenceRule> type) throws SyncException {
				VRecurrence.Recurrence r = source.getAttribute(sourceField, VRecurrence.Recurrence.class);
				if (r == null) {
					return null;
				} else {
					RecurrenceRule rule = new RecurrenceRule();
					VRecurrence.RecurrenceType rt = r.getType();
					// The same name-based mapping as the encoder, in the other direction.
					rule.setType(RecurrenceRule.RecurrenceType.valueOf(rt.toString()));
					for (Integer d : r.getWeekdays()) {
						rule.addWeekday(d);
					}
					for (Map.Entry<Integer, Character> e : r.getMonthdays().entrySet()) {
						rule.addMonthday(e.getKey(), e.getValue());
					}
					for (Integer o : r.getOccurrences()) {
						rule.addOccurrence(o);
					}
					for (Integer d : r.getYearDays()) {
						rule.addYearDay(d);
					}
					rule.setInterval(r.getInterval());
					rule.setEndDate(r.getEndDate());
					rule.setDuration(r.getDuration());
					return rule;
				}
			}
		};
	}
}
