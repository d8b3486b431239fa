/*
 * Read-only holder of a submission's id, which may be null.
 */
package com.obteren.neometrics.data;

public class Submission {

	private Integer id;


	public Integer getId() {
		return id;
	}
}
