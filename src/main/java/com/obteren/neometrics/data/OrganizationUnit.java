/*
 * Holds a unit's id, name and count of forms still to submit; the count has no setter.
 */
package com.obteren.neometrics.data;

/**
 * A unit that submits forms, with the number of its forms still to submit.
 */
public class OrganizationUnit {

	private Integer id;
	private String name;
	/**
	 * A primitive int, so an absent value reads as 0, a unit with nothing pending.
	 */
	private int pendingFormsCount;


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPendingFormsCount() {
		return pendingFormsCount;
	}
}
