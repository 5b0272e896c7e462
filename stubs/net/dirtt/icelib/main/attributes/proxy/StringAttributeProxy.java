/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.main.attributes.proxy;

import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.ui.dataEditor.GenericTableModel;
import net.dirtt.icelib.ui.dataEditor.cell.DataCell;

public class StringAttributeProxy {
	public StringAttributeProxy(String key, String prompt) {
	}

	public StringAttributeProxy(String key, String prompt, int isEditable, boolean isQuoteComparable,
			float minLength, float maxLength, String parentValue) {
	}

	public StringAttributeProxy(String key, String prompt, int isEditable, boolean isQuoteComparable,
			float minLength, float maxLength, String originalValue, String parentValue) {
	}

	/** A plain cell showing the value. */
	public DataCell createEditableDataCell(GenericTableModel tableModel, OptionObject option, String attID, String value) {
		return new DataCell(value);
	}
}
