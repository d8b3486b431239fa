/*
 * Holds one form field's definition and its value. The type string decides which typed value
 * member is meaningful, and the four is-methods test it against the constants below. Besides id,
 * only the four values can be changed.
 */
package com.obteren.neometrics.data;

/**
 * A form field. Its type says which of the four value members holds its value.
 */
public class Field {

	/**
	 * Matched with equals against type, so the match is exact and case-sensitive; a type matching
	 * none of them, or null, makes all four is-methods return false.
	 */
	private static final String TYPE_INTEGER = "integer";
	private static final String TYPE_DECIMAL = "decimal";
	private static final String TYPE_BOOLEAN = "boolean";
	private static final String TYPE_TEXT = "text";

	private Integer id;
	private String name;
	private String description;
	private int sequence;
	/**
	 * Has no getter; callers ask isInteger and the others instead.
	 */
	private String type;
	private boolean required;
	/**
	 * Each value is boxed so null can mean no value. The setters do not check the type or clear
	 * the other three, so a caller can leave more than one of them set.
	 */
	private Integer integerValue;
	private Double decimalValue;
	private Boolean booleanValue;
	private String textValue;


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getSequence() {
		return sequence;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isInteger() {
		return TYPE_INTEGER.equals(type);
	}

	public boolean isDecimal() {
		return TYPE_DECIMAL.equals(type);
	}

	public boolean isBoolean() {
		return TYPE_BOOLEAN.equals(type);
	}

	public boolean isText() {
		return TYPE_TEXT.equals(type);
	}

	public Integer getIntegerValue() {
		return integerValue;
	}

	public void setIntegerValue(Integer integerValue) {
		this.integerValue = integerValue;
	}

	public Double getDecimalValue() {
		return decimalValue;
	}

	public void setDecimalValue(Double decimalValue) {
		this.decimalValue = decimalValue;
	}

	public Boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}
}
