/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.ui.dataEditor;

public class GenericTable {
	/** The value marked up as an HTML link for a JLabel. */
	public static String getHyperlinkValue(String value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<html><a href=\"\">" + text + "</a></html>";
	}
}
