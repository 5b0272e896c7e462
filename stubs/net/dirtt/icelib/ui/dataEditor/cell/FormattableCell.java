/*
 * Stand-in for the host application's class of this name, which can't be had here; written from
 * this project's callers, with only the members that they call.
 */
package net.dirtt.icelib.ui.dataEditor.cell;

import java.awt.Component;

public interface FormattableCell {
	Component formatView(Component currentFormat);
}
