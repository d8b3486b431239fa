/*
 * Appends HTML attribute and inline style text to a StringBuilder, skipping any null value.
 */
package com.obteren.neometrics.utils;

public class HtmlUtils {
	
	public static void addAttribute(StringBuilder html, String attr, Object value) {
		if (value != null) {
			html.append(" ").append(attr).append("=\"").append(value.toString()).append("\"");
		}
	}

	public static void addStyle(StringBuilder html, Object... propertyValues) {
		html.append(" style=\"");
		// Arguments are read as property-value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. addStyle(html, "color", "red", "width", null) appends
		// style=" color: red;".
		for (int i = 0; i < propertyValues.length; i = i + 2) {
		    addCssProperty(html, propertyValues[i].toString(), propertyValues[i + 1]);
		}
		html.append("\"");
	}

    private static void addCssProperty(StringBuilder html, String property, Object value) {
        if (value != null) {
            html.append(" ").append(property).append(": ").append(value.toString()).append(";");
        }
    }
}
