/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.ui.dataEditor.database;

public class QueryLogger {
	private static final QueryLogger instance = new QueryLogger();

	public static QueryLogger getInstance() {
		return instance;
	}

	/** Writes the statement to standard output, one a line. */
	public void logMaster(String sql) {
		System.out.println(sql);
	}
}
