/*
 * STAND-IN for JACOB's com.jacob.com.Variant (JACOB is a JNI bridge to Windows COM and cannot
 * load here): a COM VARIANT, a value tagged with its type. The type codes are COM's VARTYPEs.
 */
package com.jacob.com;

import java.util.Date;

public class Variant {

	public static final short VariantEmpty = 0;
	public static final short VariantNull = 1;
	public static final short VariantShort = 2;
	public static final short VariantInt = 3;
	public static final short VariantFloat = 4;
	public static final short VariantDouble = 5;
	public static final short VariantCurrency = 6;
	public static final short VariantDate = 7;
	public static final short VariantString = 8;
	public static final short VariantDispatch = 9;
	public static final short VariantError = 10;
	public static final short VariantBoolean = 11;
	public static final short VariantByte = 17;

	private short vt = VariantEmpty;

	private Object value = null;

	public Variant() {
	}

	/**
	 * Wraps a Java value: String, Integer (or Short, Byte), Double (or Float, Long), Boolean, Date,
	 * Dispatch, or null for Empty.
	 */
	public Variant(Object o) {
		if (o instanceof String) {
			putString((String) o);
		} else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
			putInt(((Number) o).intValue());
		} else if (o instanceof Number) {
			putDouble(((Number) o).doubleValue());
		} else if (o instanceof Boolean) {
			putBoolean((Boolean) o);
		} else if (o instanceof Date) {
			putDate((Date) o);
		} else if (o instanceof Dispatch) {
			putDispatch((Dispatch) o);
		} else if (o != null) {
			throw new ComFailException("Unsupported type: " + o.getClass());
		}
	}

	private void set(short vt, Object value) {
		this.vt = vt;
		this.value = value;
	}

	public short getvt() {
		return vt;
	}

	/**
	 * Empty, Null or a Nothing dispatch.
	 */
	public boolean isNull() {
		return vt == VariantEmpty || vt == VariantNull || (vt == VariantDispatch && value == null);
	}

	public void putEmpty() {
		set(VariantEmpty, null);
	}

	public void putNothing() {
		set(VariantDispatch, null);
	}

	public void putInt(int i) {
		set(VariantInt, i);
	}

	public void putDouble(double d) {
		set(VariantDouble, d);
	}

	public void putBoolean(boolean b) {
		set(VariantBoolean, b);
	}

	public void putString(String s) {
		set(VariantString, s);
	}

	public void putDate(Date d) {
		set(VariantDate, new Date(d.getTime()));
	}

	public void putDispatch(Dispatch d) {
		set(VariantDispatch, d.getServer());
	}

	private void expect(short type) {
		if (vt != type) {
			throw new IllegalStateException("Variant is of type " + vt + ", not " + type);
		}
	}

	public int getInt() {
		expect(VariantInt);
		return (Integer) value;
	}

	public double getDouble() {
		expect(VariantDouble);
		return (Double) value;
	}

	public boolean getBoolean() {
		expect(VariantBoolean);
		return (Boolean) value;
	}

	public String getString() {
		expect(VariantString);
		return (String) value;
	}

	public Date getJavaDate() {
		expect(VariantDate);
		return new Date(((Date) value).getTime());
	}

	public int getError() {
		expect(VariantError);
		return (Integer) value;
	}

	public boolean toBoolean() {
		return value instanceof Boolean ? (Boolean) value : toDouble() != 0;
	}

	public int toInt() {
		return value instanceof Boolean ? ((Boolean) value ? -1 : 0) : (int) toDouble();
	}

	public double toDouble() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return value == null ? 0 : Double.parseDouble(value.toString());
	}

	/**
	 * Here this only accepts a Variant that already has type Date and throws IllegalStateException
	 * otherwise, whereas JACOB first converts other types to a date.
	 */
	public Date toJavaDate() {
		return getJavaDate();
	}

	public Dispatch toDispatch() {
		expect(VariantDispatch);
		return value == null ? null : new Dispatch((Dispatch.Server) value);
	}

	/**
	 * The value as Java holds it: String, Integer, Double, Boolean, Date, Dispatch or null.
	 */
	public Object toJavaObject() {
		return vt == VariantDispatch ? toDispatch() : value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}

}
