/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.main;

import java.util.HashMap;

import net.dirtt.icelib.main.attributes.Attribute;

public class OptionObject {
	private final String id;
	private final HashMap<String, Attribute> attributes = new HashMap<String, Attribute>();

	public OptionObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The option's attributes by key. */
	public HashMap<String, Attribute> getAttributeList() {
		return attributes;
	}

	public void addAttribute(Attribute attribute) {
		attributes.put(attribute.getKey(), attribute);
	}
}
