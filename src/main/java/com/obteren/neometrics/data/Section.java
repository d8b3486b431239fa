/*
 * Holds a form section: its id, name, order among sections and list of fields, which setFields
 * replaces whole.
 */
package com.obteren.neometrics.data;

import java.util.List;

/**
 * A titled group of fields in a form.
 */
public class Section {

	private Integer id;
	private String name;
	/**
	 * Has no setter; being an int it reads as 0 unless filled in.
	 */
	private int sequence;
	private List<Field> fields;


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getSequence() {
		return sequence;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
}
