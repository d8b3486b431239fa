/*
 * Holds one kind of tag's name and its list of tags; setTags stores the list reference it is
 * given.
 */
package com.obteren.neometrics.data;

import java.util.List;

/**
 * A kind of tag, such as a region, with its tags.
 */
public class TagType {

	private String name;
	private List<Tag> tags;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
}
