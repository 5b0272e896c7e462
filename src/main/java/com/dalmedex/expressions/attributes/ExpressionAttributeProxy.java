/*
 * An attribute proxy for expression attributes whose constructors pass every argument unchanged to
 * StringAttributeProxy. Its one override replaces the editable cell: it fetches the Attribute for
 * attID from the option's attribute list and wraps it, along with the display value and option, in
 * EditExpressionAttributeValueLinkCell, so clicking the cell opens the expression editor.
 */
package com.dalmedex.expressions.attributes;

import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.attributes.Attribute;
import net.dirtt.icelib.main.attributes.proxy.StringAttributeProxy;
import net.dirtt.icelib.ui.dataEditor.GenericTableModel;
import net.dirtt.icelib.ui.dataEditor.cell.DataCell;

public class ExpressionAttributeProxy extends StringAttributeProxy {
	
	public ExpressionAttributeProxy(String key, String prompt) {
		super(key, prompt);
	}
	
	public ExpressionAttributeProxy(String key, String prompt, int isEditable, boolean isQuoteComparable, 
                                 float minLength, float maxLength, String parentValue) {
	       super(key, prompt, isEditable, isQuoteComparable, minLength, maxLength, parentValue);
	}

	public ExpressionAttributeProxy(String key, String prompt, int isEditable, boolean isQuoteComparable, 
                                     float minLength, float maxLength, String originalValue, String parentValue) {
	       super(key, prompt, isEditable, isQuoteComparable, minLength, maxLength, originalValue, parentValue);
	}

	@Override
    public DataCell createEditableDataCell(GenericTableModel tableModel, OptionObject option, String attID, String value){
        // The cast expects the attribute list to hold an Attribute under attID; the dialog later
        // edits this same object in place.
        Attribute att = (Attribute) option.getAttributeList().get(attID);
        return new EditExpressionAttributeValueLinkCell(value, option, att);
    }
	
}
