/*
 * Holds one report result in plain mutable fields: a date, the labels used to head groups and
 * organization units, and a grid of cells stored as a list of rows, each row a list of cells.
 */
package com.obteren.neometrics.data;

import java.util.Date;
import java.util.List;

public class DataTable {

	private Date date;
	private String groupLabel;
	private String organizationUnitLabel;
	private String organizationUnitPluralLabel;
	/**
	 * Outer list is rows, inner list is the cells of one row; the setter keeps the given list
	 * itself, so later changes to it show through getData.
	 */
	private List<List<DataCell>> data;


	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public String getOrganizationUnitLabel() {
		return organizationUnitLabel;
	}

	public void setOrganizationUnitLabel(String organizationUnitLabel) {
		this.organizationUnitLabel = organizationUnitLabel;
	}

	public String getOrganizationUnitPluralLabel() {
		return organizationUnitPluralLabel;
	}

	public void setOrganizationUnitPluralLabel(String organizationUnitPluralLabel) {
		this.organizationUnitPluralLabel = organizationUnitPluralLabel;
	}

	public List<List<DataCell>> getData() {
		return data;
	}

	public void setData(List<List<DataCell>> data) {
		this.data = data;
	}
}
