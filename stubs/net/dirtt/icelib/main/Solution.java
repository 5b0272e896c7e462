/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.main;

import java.util.HashMap;

public class Solution {
	private static final HashMap<String, TypeObject> worldTypes = new HashMap<String, TypeObject>();

	/** The world's types by id. */
	public static HashMap<String, TypeObject> getWorldTypes() {
		return worldTypes;
	}
}
