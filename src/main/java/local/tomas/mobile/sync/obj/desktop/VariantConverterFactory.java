/*
 * Builds a fixed table of Variant converters keyed by Java class, for use with Outlook item
 * properties. Nulls become Nothing for numbers and booleans, Empty for strings and Object, and the
 * configured nullDate for dates. Reading reverses this, and any date from one hour before nullDate
 * onward counts as no date.
 */
package local.tomas.mobile.sync.obj.desktop;

import com.jacob.com.Variant;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VariantConverterFactory {
	
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	public static final long TZ_TOLERANCE = 60*60*1000;

	/**
	 * Date written in place of null; reads near it map back to null.
	 */
	private final long nullDate;
	
	private final Map<Class,VariantConverter> converters;
	
	public VariantConverterFactory(long nullDate) {
		this.nullDate = nullDate;
		converters = new HashMap<Class,VariantConverter>();
		converters.put(Integer.class,new VariantConverter<Integer>() {
			public Integer fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				return v.getInt();
			}
			public Variant toVariant(Integer object) {
				Variant v = new Variant();
				if(object == null) {
					v.putNothing();
				} else {
					v.putInt(object);
				}
				return v;
			}
		});
		// The primitive class shares the boxed converter so properties of type int find one too.
		converters.put(int.class,converters.get(Integer.class));
		converters.put(Long.class,new VariantConverter<Long>() {
			public Long fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				// Read through the 32-bit int accessor and widened to Long.
				return new Long(v.getInt());
			}
			public Variant toVariant(Long object) {
				Variant v = new Variant();
				if(object == null) {
					v.putNothing();
				} else {
					v.putInt(object.intValue());
				}
				return v;
			}
		});
		converters.put(long.class,converters.get(Long.class));
		converters.put(Double.class,new VariantConverter<Double>() {
			public Double fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				return v.getDouble();
			}
			public Variant toVariant(Double object) {
				Variant v = new Variant();
				if(object == null) {
					v.putNothing();
				} else {
					v.putDouble(object);
				}
				return v;
			}
		});
		converters.put(double.class,converters.get(Double.class));
		converters.put(Date.class,new VariantConverter<Date>() {
			public Date fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				long d = v.getJavaDate().getTime();
				// dates within TZ_TOLERANCE of the null date mean "no date"
				if(d>=nullDate-TZ_TOLERANCE)
					return null;
				return new Date(d);
			}
			public Variant toVariant(Date object) {
				Variant v = new Variant();
				if(object == null) {
					// Null is written as nullDate, which fromVariant maps back to null.
					v.putDate(new Date(nullDate));
				} else {
					v.putDate(object);
				}
				return v;
			}
		});
		converters.put(java.sql.Date.class,new VariantConverter<java.sql.Date>() {
			public java.sql.Date fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				long d = v.getJavaDate().getTime();
				if(d>=nullDate-TZ_TOLERANCE)
					return null;
				return new java.sql.Date(d);
			}
			public Variant toVariant(java.sql.Date object) {
				Variant v = new Variant();
				if(object == null) {
					v.putDate(new Date(nullDate));
				} else {
					v.putDate(object);
				}
				return v;
			}
		});
		converters.put(Timestamp.class,new VariantConverter<Timestamp>() {
			public Timestamp fromVariant(Variant v) {
				if(v.isNull()) 
					return null;
				long d = v.getJavaDate().getTime();
				if(d>=nullDate-TZ_TOLERANCE)
					return null;
				return new Timestamp(d);
			}
			public Variant toVariant(Timestamp object) {
				Variant v = new Variant();
				if(object == null) {
					v.putDate(new Date(nullDate));
				} else {
					v.putDate(object);
				}
				return v;
			}
		});
		converters.put(Boolean.class, new VariantConverter<Boolean>() {

			public Boolean fromVariant(Variant v) {
				if(v.isNull())
					return null;
				return v.getBoolean();
			}

			public Variant toVariant(Boolean object) {
				Variant v = new Variant();
				if(object == null) {
					v.putNothing();
				} else {
					v.putBoolean(object);
				}
				return v;
			}
			
		});
		converters.put(boolean.class,converters.get(Boolean.class));
		converters.put(String.class,new VariantConverter<String>() {
			public String fromVariant(Variant v) {
				if(v.isNull())
					return null;
				return v.getString();
			}
			public Variant toVariant(String object) {
				Variant v = new Variant();
				if(object == null) {
					v.putEmpty();	
				} else {
					v.putString(object);
				}
				return v;
			}
		});
		converters.put(Object.class, new VariantConverter<Object>() {
			public Object fromVariant(Variant v) {
				if(v.isNull())
					return null;
				// Byte, Short and Int come back as Integer; Currency, Double and Float come back
				// as Double.
				switch(v.getvt()) {
				case Variant.VariantEmpty:
				case Variant.VariantNull:
					return null;
				case Variant.VariantBoolean:
					return v.toBoolean();
				case Variant.VariantByte:
				case Variant.VariantInt:
				case Variant.VariantShort:
					return v.toInt();
				case Variant.VariantDate:
					return new Date(v.toJavaDate().getTime());
				case Variant.VariantCurrency:
				case Variant.VariantDouble:
				case Variant.VariantFloat:
					return v.toDouble();
				case Variant.VariantString:
					return v.toString();
				case Variant.VariantError:
					// A COM error value is raised as an exception rather than returned.
					throw new RuntimeException("VariantError: "+v.getError());
				default:
					throw new UnsupportedOperationException("Unsupported variant type: "+v.getvt());
				}
			}
			public Variant toVariant(Object object) {
				Variant v = new Variant();
				if(object == null) {
					v.putEmpty();	
				} else if(object instanceof String) {
					v.putString((String)object);
				} else if(object instanceof Double || object instanceof Float) {
					// Float is widened to double before it is stored.
					v.putDouble(((Number)object).doubleValue());
				} else if(object instanceof Number) {
					// Other Numbers go through intValue and are stored as a double, so Long 7
					// becomes 7.0.
					v.putDouble(((Number)object).intValue());
				} else if(object instanceof Date) {
					v.putDate((Date)object);
				} else if(object instanceof Boolean) {	
					v.putBoolean((Boolean)object);
				} else {
					throw new UnsupportedOperationException("Unsupported object type: "+object.getClass());
				}
				return v;
			}
		});
	}
	
	/**
	 * Lookup is by exact class, so a type not registered, such as Float or a subclass of Date
	 * other than those registered, gets null.
	 */
	@SuppressWarnings("unchecked")
    public <T> VariantConverter<T> getConverter(Class<T> type) {
		return converters.get(type);
	}

}
