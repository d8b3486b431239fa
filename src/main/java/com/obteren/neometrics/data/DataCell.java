/*
 * Read-only holder of one table cell's text, spans, colors, alignment and flags; no method here
 * sets a field, so each keeps whatever was filled in from outside the class.
 */
package com.obteren.neometrics.data;

/**
 * One cell of a report's data table, with its span and display style.
 */
public class DataCell {

	private String value;
	/**
	 * Spans and flags are boxed, so any of them can be null when absent; unboxing a null one, as
	 * in arithmetic on colSpan or an if on isBold, throws NullPointerException.
	 */
	private Integer colSpan;
	private Integer rowSpan;
	private String fgColor;
	private String bgColor;
	private String hAlign;
	private String vAlign;
	private Boolean isBold;
	private Boolean isItalic;
	private Boolean isSeparator;


	public String getValue() {
		return value;
	}

	public Integer getColSpan() {
		return colSpan;
	}

	public Integer getRowSpan() {
		return rowSpan;
	}

	public String getFgColor() {
		return fgColor;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getHAlign() {
		return hAlign;
	}

	public String getVAlign() {
		return vAlign;
	}

	public Boolean getIsBold() {
		return isBold;
	}

	public Boolean getIsItalic() {
		return isItalic;
	}

	public Boolean getIsSeparator() {
		return isSeparator;
	}
}
