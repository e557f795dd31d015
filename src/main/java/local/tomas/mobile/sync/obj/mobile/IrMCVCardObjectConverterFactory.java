/*
 * Registers converters for Date, Timestamp, Calendar and Recurrence that correct times for
 * daylight-saving changes in the JVM default zone. Date, Timestamp and Calendar pass parsing and
 * formatting to the parent factory's converter of the same type and then shift the result, while
 * Recurrence shifts only its end date. Reading subtracts the shift from computeOffset and writing
 * adds it, each time on a new object.
 */
package local.tomas.mobile.sync.obj.mobile;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import local.tomas.mobile.sync.obj.ObjectConverterBase;
import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.vcard.impl.type.VRecurrence.Recurrence;

/**
 * ObjectConverterFactory for working with vCard IrMCSyncObjects
 *
 */
public class IrMCVCardObjectConverterFactory extends ObjectConverterFactory {

  /** The current time zone from the JVM */
  private final TimeZone timeZone = TimeZone.getDefault();
  /**
   * Zone offset at construction time, fixed for the factory's life; every shift is measured
   * against it, so a factory built in winter and one built in summer shift the same date
   * differently.
   */
  private final long currentOffset =
      timeZone.getOffset(System.currentTimeMillis());

  /**
   * Milliseconds by which the zone's offset at d differs from the construction-time offset.
   * Example: built when the offset is 3,600,000 and given a date whose offset is 7,200,000, it
   * returns 3,600,000, so reading moves that date back one hour.
   */
  private long computeOffset(final Date d) {
    return timeZone.getOffset(d.getTime()) - currentOffset;
  }

  public IrMCVCardObjectConverterFactory() {
    converters.put(Date.class, new ObjectConverterBase<Date>() {
      @Override
      public Date fromObject(final Object obj) {
        final Date d = IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Date.class).fromObject(obj);
        // A null from the parent converter is returned without shifting.
        if (d == null) {
          return null;
        } else {
          return new Date(d.getTime() - computeOffset(d));
        }
      }
      @Override
      public Object toObject(final Date obj) {
        Date d;
        // Null is still handed to the parent converter, which decides how an empty value is
        // written.
        if (obj == null) {
          d = null;
        } else {
          d = new Date(obj.getTime() + computeOffset(obj));
        }
        return IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Date.class).toObject(d);
      }
    });
    converters.put(Timestamp.class, new ObjectConverterBase<Timestamp>() {
      @Override
      public Timestamp fromObject(final Object obj) {
        final Timestamp d = IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Timestamp.class).fromObject(obj);
        if (d == null) {
          return null;
        } else {
          return new Timestamp(d.getTime() - computeOffset(d));
        }
      }
      @Override
      public Object toObject(final Timestamp obj) {
        Timestamp d;
        if (obj == null) {
          d = null;
        } else {
          d = new Timestamp(obj.getTime() + computeOffset(obj));
        }
        return IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Timestamp.class).toObject(d);
      }
    });
    converters.put(Calendar.class, new ObjectConverterBase<Calendar>() {
      @Override
      public Calendar fromObject(final Object obj) {
        Calendar d = IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Calendar.class).fromObject(obj);
        if (d != null) {
          // A copy is shifted, so the card's own value stays as it is.
          d = (Calendar) d.clone();
          d.setTimeInMillis(
              d.getTimeInMillis() - computeOffset(d.getTime()));
        }
        return d;
      }
      @Override
      public Object toObject(final Calendar obj) {
        Calendar d = null;
        if (obj != null) {
          // A copy is shifted and passed on, so the caller's Calendar stays as it is.
          d = (Calendar) obj.clone();
          d.setTimeInMillis(
              d.getTimeInMillis() + computeOffset(d.getTime()));
        }
        return IrMCVCardObjectConverterFactory.this.getParent()
            .getConverter(Calendar.class).toObject(d);
      }
    });
    converters.put(Recurrence.class, new ObjectConverterBase<Recurrence>() {
      @Override
      public Recurrence fromObject(final Object obj) {
        // Unlike the other three, the raw value is cast directly rather than parsed by a parent
        // converter; a value that is not a Recurrence fails the cast.
        if (obj == null) {
          return null;
        } else {
          final Recurrence r = ((Recurrence) obj).clone();
          final Timestamp e = r.getEndDate();
          if (e != null) {
            // The end date is replaced on a copy, so the card's own rule stays as it is; no
            // other fields are adjusted.
            r.setEndDate(new Timestamp(e.getTime() - computeOffset(e)));
          }
          return r;
        }
      }
      @Override
      public Object toObject(final Recurrence obj) {
        if (obj == null) {
          return null;
        } else {
          final Recurrence r = obj.clone();
          final Timestamp e = r.getEndDate();
          if (e != null) {
            r.setEndDate(new Timestamp(e.getTime() + computeOffset(e)));
          }
          // The shifted copy goes to the base class's toObject, not to a parent converter.
          return super.toObject(r);
        }
      }
    });
  }

}
