/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.main.attributes;

public class Attribute {
	private final String key;
	private String value;

	public Attribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValueAsString() {
		return value;
	}

	public void setCurrentValueAsString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
