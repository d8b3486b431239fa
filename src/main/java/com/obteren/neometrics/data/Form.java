/*
 * Holds one form for a period: its identity, its order, whether it is ad hoc, its sections and its
 * submission. Only sections and submittedFor can be replaced.
 */
package com.obteren.neometrics.data;

import java.util.Date;
import java.util.List;

/**
 * A form of an organization unit for one period, with its sections and, once submitted, its
 * submission. Ad hoc forms have no fixed period.
 */
public class Form {

	private Integer id;
	private String name;
	private int sequence;
	private boolean adhoc;
	/**
	 * setSubmittedFor changes only this Date and not submittedForPeriod, so the two can disagree
	 * after a call.
	 */
	private Date submittedFor;
	private String submittedForPeriod;
	private List<Section> sections;
	/**
	 * Has no setter; getSubmission returns whatever was filled in, null included.
	 */
	private Submission submission;


	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSequence() {
		return sequence;
	}

	public boolean isAdhoc() {
		return adhoc;
	}

	public Date getSubmittedFor() {
		return submittedFor;
	}

	public void setSubmittedFor(Date submittedFor) {
		this.submittedFor = submittedFor;
	}

	public String getSubmittedForPeriod() {
		return submittedForPeriod;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public Submission getSubmission() {
		return submission;
	}
}
