package local.tomas.mobile.sync.obj.mobile;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.tomas.mobile.sync.obj.ObjectConverter;
import local.tomas.mobile.sync.obj.ObjectConverterFactory;
import local.tomas.vcard.VCard;
import local.tomas.vcard.VCardParameters;
import local.tomas.vcard.VCardProperty;
import local.tomas.vcard.VCardStructuredValue;

/**
 * The IrMCVCardObject is the base class for any IrMCSyncObject based on
 * vCard.
 *
 */
public abstract class IrMCVCardObject extends IrMCSyncObject {

  protected VCard vCard;
  protected ObjectConverterFactory objectConverterFactory;
  /** The FieldGetter handles a get operation */
  private interface FieldGetter {
    /**
     * Get the current value from the field
     *
     * @return the raw value
     */
    Object getValue();
  }
  /** The FieldSetter handles a set operation */
  private interface FieldSetter {
    /**
     * Set the value in the field
     *
     * @param obj the value
     */
    void setValue(Object obj);
  }
  /** Simple FieldGetter for basic values */
  private class SimpleFieldGetter implements FieldGetter {

    private VCardProperty prop;

    public SimpleFieldGetter(final VCardProperty prop) {
      this.prop = prop;
    }

    /**
     * A null property means the field is absent, so the getter yields null instead of throwing.
     */
    @Override
    public Object getValue() {
      if (prop == null) {
        return null;
      }

      return prop.getValue();
    }

  }

  /**
   * Holds what setters share: the property name, the TYPE set and the maximum length. The TYPE set
   * is used both for new parameters and to match existing properties.
   */
  private abstract class BasicFieldSetter {

    protected VCard card;
    protected String name;
    protected Set<String> type;
    protected int length;

    protected BasicFieldSetter(final VCard card, final String name,
        final Set<String> type, final int length) {
      this.card = card;
      this.name = name;
      this.type = type;
      this.length = length;
    }

    protected VCardParameters createParameters() {
      VCardParameters param = new VCardParameters();
      param.setParameters("TYPE", type);

      return param;
    }

    /**
     * Only strings are cut. With length 5, "Johnson" becomes "Johns"; other values pass through
     * unchanged.
     */
    protected Object truncate(Object value) {
      if (value instanceof String) {
        String s = (String) value;
        if (s.length() > length) {
          value = s.substring(0, length);
        }
      }

      return value;
    }

  }
  /** Simple FieldSetter for basic values */
  private class SimpleFieldSetter extends BasicFieldSetter
      implements FieldSetter {

    public SimpleFieldSetter(VCard card, final String name,
        final Set<String> type) {
      super(card, name, type, getLength(name, type));
    }

    /**
     * The property with this name and TYPE set, or else one whose TYPE set holds these types,
     * gets the new value; a new one is added only when neither exists. An empty value removes it.
     */
    @Override
    public void setValue(final Object obj) {
      card.addProperty(name, createParameters(), truncate(obj));
    }

  }
  /** List FieldGetter for list values stored as an array */
  private class ListFieldGetter implements FieldGetter {

    private FieldGetter listGetter;
    private int index;

    public ListFieldGetter(final FieldGetter listGetter,
        final int index) {
      if (index < 0) {
        throw new IllegalArgumentException("Negative index");
      }
      this.listGetter = listGetter;
      this.index = index;
    }

    @Override
    public Object getValue() {
      if (listGetter == null) {
        return null;
      }

      // The wrapped getter must yield an Object[], otherwise this throws ClassCastException.
      Object[] arr = (Object[]) listGetter.getValue();
      // A missing array or an index past its end reads as absent, not as an error.
      if (arr == null || index >= arr.length) {
        return null;
      }

      Object obj = arr[index];
      // An empty string counts as absent, so "" and a missing slot both give null.
      if ("".equals(obj)) {
        obj = null;
      }

      return obj;
    }

  }
  /** List FieldSetter for list values stored as an array */
  private class ListFieldSetter extends BasicFieldSetter
      implements FieldSetter {

    private int index;

    public ListFieldSetter(final VCard card, final String name,
        final Set<String> type, final int index) {
      super(card, name, type, getLength(name, type));
      if (index < 0) {
        throw new IllegalArgumentException("Negative index");
      }
      this.index = index;
    }

    @Override
    public void setValue(final Object obj) {
      VCardProperty prop = null;
      for (VCardProperty p : card.getPropertyList(name)) {
        // Matching needs an exactly equal TYPE set; {HOME} does not match {HOME,WORK}.
        if (p.getTypes().equals(type)) {
          prop = p;
          break;
        }
      }

      Object[] arr;
      Object[] current;

      Object value = truncate(obj);
      if (prop == null) {
        // The array is sized to index+1 and the earlier slots stay null. Example: index 2 gives
        // [null, null, value].
        arr = new Object[index + 1];
        arr[index] = value;
        card.addProperty(name, createParameters(), arr);
      } else {
        current = (Object[]) prop.getValue();
        // The array grows by copying. Example: length 2 and index 4 give length 5, with slots 2
        // and 3 null.
        if (index >= current.length) {
          arr = new Object[index + 1];
          System.arraycopy(current, 0, arr, 0, current.length);
          current = arr;
        }
        current[index] = value;
        // Writing back is needed because current may now be a new array.
        prop.setValue(current);
      }
    }

  }
  /** Structured FieldGetter for structured values */
  private class StructuredFieldGetter implements FieldGetter {

    private VCardStructuredValue value;
    private String componentName;

    public StructuredFieldGetter(final VCardStructuredValue value,
        final String name) {
      this.value = value;
      this.componentName = name;
    }

    @Override
    public Object getValue() {
      if (value == null) {
        return null;
      }

      Object obj = value.get(componentName);
      // An empty component counts as absent, the same as a missing one.
      if ("".equals(obj)) {
        obj = null;
      }

      return obj;
    }

  }
  /** Structured FieldSetter for structured values */
  private class StructuredFieldSetter extends BasicFieldSetter
      implements FieldSetter {

    private String componentName;
    private int index;

    public StructuredFieldSetter(final VCard card, final String name,
        final Set<String> type, final String componentName, final int index) {
      super(card, name, type, getLength(name, type, componentName));
      this.componentName = componentName;
      this.index = index;
    }

    public StructuredFieldSetter(final VCard card, final String name,
        final Set<String> type, final String componentName) {
      // An index of -1 means the component holds a single value rather than an array.
      this(card, name, type, componentName, -1);
    }

    @Override
    public void setValue(final Object obj) {
      VCardProperty prop = null;
      List<VCardProperty> propertyList = card.getPropertyList(name);
      if (propertyList != null) {
        for (VCardProperty p : propertyList) {
          if (p.getTypes().equals(type)) {
            prop = p;
            break;
          }
        }
      }

      VCardStructuredValue sp;

      Object[] arr;
      Object[] current;

      Object value = truncate(obj);
      if (prop == null) {
        // For an indexed component, the value is stored at that slot of a new array.
        if (index >= 0) {
          arr = new Object[index + 1];
          arr[index] = value;
          value = arr;
        }
        sp = new VCardStructuredValue();
        sp.put(componentName, value);
        card.addProperty(name, createParameters(), sp);
      } else {
        sp = (VCardStructuredValue) prop.getValue();
        if (index >= 0) {
          // An indexed component that already exists must hold an Object[].
          current = (Object[]) sp.get(componentName);
          if (current == null) {
            current = new Object[index + 1];
          } else if (index >= current.length) {
            arr = new Object[index + 1];
            System.arraycopy(current, 0, arr, 0, current.length);
            current = arr;
          }
          current[index] = value;
          value = current;
        }
        sp.put(componentName, value);
      }
    }

  }

  /**
   * The type is not used; the length depends only on the name and the component.
   */
  private int getLength(final String name, final Set<String> type,
      final String componentName) {
    return vCard.getConfiguration().getLength(name, componentName);
  }

  private int getLength(final String name, final Set<String> type) {
    return vCard.getConfiguration().getLength(name);
  }

  /**
   * The NameSplitter class parses a string of the form
   * <code>FieldName{type1,type2...}.Component[index]</code><br/> where all
   * parts except the FieldName are optional. If more than one type is given
   * only the first is returned.
   *
   */
  private static class NameSplitter {

    /** The Pattern that this splitter uses */
    private static final Pattern namePattern =
        Pattern.compile("([-a-zA-Z0-9_]+)"
        + "(?:\\{([-a-zA-Z0-9_]+(?:,\\s*[-a-zA-Z0-9_]+)*)\\})?" // types
        + "(?:\\.([-a-zA-Z0-9_]+))?" // component
        + "(?:\\[(\\d+)\\])?"); // index
    /** The Matcher from the input String */
    private final Matcher matcher;

    /**
     * Construct a new NameSplitter for a given string
     *
     * @param name the string
     */
    public NameSplitter(final String name) {
      // matches() requires the whole string to fit. Examples: "N.Family" gives name N and
      // component Family; "TEL{CELL}[0]" gives name TEL, type CELL and index 0.
      matcher = namePattern.matcher(name);
      if (!matcher.matches()) {
        throw new IllegalArgumentException("Invalid name syntax: " + name);
      }
    }

    /**
     * Groups that did not take part return null, and empty ones are mapped to null too.
     */
    private static String nvl(final String s) {
      return "".equals(s) ? null : s;
    }

    /**
     * Get the FieldName from the string
     *
     * @return the FieldName
     */
    public String getName() {
      return matcher.group(1);
    }

    /**
     * Get the (first) type from the string
     *
     * @return the type
     * @see #getTypes
     */
    public String getType() {
      String all = nvl(matcher.group(2));
      if (all == null) {
        return null;
      }

      return all.split(",\\s*", 2)[0];
    }

    /**
     * Get the type field split into the name array
     *
     * @return the type names
     * @see #getType
     */
    public Set<String> getTypes() {
      Set<String> result = new HashSet<String>();

      String all = nvl(matcher.group(2));
      if (all != null) {
        result.addAll(Arrays.asList(all.split(",\\s*")));
      }

      return result;
    }

    /**
     * Get the component from the string
     *
     * @return the component
     */
    public String getComponent() {
      return nvl(matcher.group(3));
    }

    /**
     * Get the index from the string
     *
     * @return the index
     */
    public Integer getIndex() {
      String s = nvl(matcher.group(4));
      // An index too large for int throws NumberFormatException.
      return s != null ? new Integer(s) : null;
    }
  }

  /**
   * Create a FieldGetter for the given string
   *
   * @param name the string describing the field
   * @return the FieldGetter
   */
  protected FieldGetter fieldGetter(final String name) {
    return fieldGetter(new NameSplitter(name));
  }

  /**
   * Create a FieldGetter for the given NameSplitter describing the field
   *
   * @param splitter the NameSplitter
   * @return the FieldGetter
   */
  protected FieldGetter fieldGetter(final NameSplitter splitter) {
    // The property is looked up by name and the first type only.
    VCardProperty prop = vCard.getProperty(
        splitter.getName(), splitter.getType());

    String component = splitter.getComponent();

    FieldGetter handler;
    // When the property is missing, the component is ignored and the simple getter returns null.
    if (component != null && prop != null) {
      // The property value must be a VCardStructuredValue when a component is named.
      handler = new StructuredFieldGetter(
          (VCardStructuredValue) prop.getValue(), component);
    } else {
      handler = new SimpleFieldGetter(prop);
    }

    // The index is applied after the component, so "ADR.Street[1]" reads element 1 of Street.
    if (splitter.getIndex() == null) {
      return handler;
    } else {
      return new ListFieldGetter(
          handler, splitter.getIndex().intValue());
    }
  }

  /**
   * Create a FieldSetter for the given string
   *
   * @param name the string describing the field
   * @return the FieldSetter
   */
  protected FieldSetter fieldSetter(final String name) {
    return fieldSetter(new NameSplitter(name));
  }

  /**
   * Create a FieldSetter for the given NameSplitter describing the field
   *
   * @param splitter the NameSplitter
   * @return the FieldSetter
   */
  protected FieldSetter fieldSetter(final NameSplitter splitter) {
    String name = splitter.getName();
    String component = splitter.getComponent();
    Integer index = splitter.getIndex();
    Set<String> types = splitter.getTypes();

    // Each combination of component and index gets its own setter.
    if (component == null) {
      if (index == null) {
        return new SimpleFieldSetter(vCard, name, types);
      } else {
        return new ListFieldSetter(vCard, name, types, index.intValue());
      }
    } else {
      if (index == null) {
        return new StructuredFieldSetter(vCard, name, types, component);
      } else {
        return new StructuredFieldSetter(
            vCard, name, types, component, index.intValue());
      }
    }
  }

  /**
   * Create a new IrMCVCardObject from the specified VCard
   *
   * @param vCard the VCard representing the data
   * @param objectConverterFactory an ObjectConverterFactory
   */
  protected IrMCVCardObject(final VCard vCard,
      final ObjectConverterFactory objectConverterFactory) {
    this.vCard = vCard;
    this.objectConverterFactory = objectConverterFactory;
  }

  /**
   * Get an ObjectConverter for a specified class
   *
   * @param type the class to create the ObjectConverter for
   * @return the ObjectConverter
   */
  protected <T> ObjectConverter<T> getConverter(final Class<T> type) {
    return objectConverterFactory.getConverter(type);
  }

  @Override
  public <T> T getAttribute(final String name, final Class<T> type) {
    // The name is parsed on every call, and a malformed name throws IllegalArgumentException.
    Object obj = fieldGetter(name).getValue();
    return getConverter(type).fromObject(obj);
  }

  @Override
  public <T> void setAttribute(final String name, final T value,
      final Class<T> type) {
    // The value is converted first; the setter then truncates strings to the configured length.
    Object obj = getConverter(type).toObject(value);
    fieldSetter(name).setValue(obj);
  }

  @Override
  public String getUID() {
    // The UID is read from the X-IRMC-LUID property.
    return getAttribute("X-IRMC-LUID", String.class);
  }

  @Override
  public Timestamp getLastModificationTime() {
    // No modification time is taken from the vCard, so this is always null.
    return null;
  }

  /**
   * Get the VCard this object is based on
   *
   * @return the VCard
   */
  protected VCard getVCard() {
    return vCard;
  }

}
