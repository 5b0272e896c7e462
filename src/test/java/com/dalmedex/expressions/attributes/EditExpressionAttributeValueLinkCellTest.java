/*
 * Drives the expression cell's dialog through real Swing windows. setUp registers a Panel type
 * that owns the option and a Box type that owns another option, builds the cell, empties the
 * option's attribute list, and redirects standard output so logged statements can be read. open
 * clicks the cell on the event thread, where the click blocks in a modal dialog. pane polls the
 * open windows for that dialog, answer sets its value, and close waits on a latch until the click
 * returns. Each test checks the attribute, the option's list, the label and the log.
 */
package com.dalmedex.expressions.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalmedex.expressions.annotations.ExpressionMethod;
import com.dalmedex.expressions.example.ExpressionExample.Panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.Solution;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.attributes.Attribute;
import net.dirtt.icelib.ui.dataEditor.GenericTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EditExpressionAttributeValueLinkCellTest {
	/**
	 * A second entity class whose "depth" must not be offered for an option of the Panel type.
	 */
	public static class Box {
		@ExpressionMethod(usageName = "depth")
		public int getDepth() {
			return 4;
		}
	}

	/**
	 * The title pane() waits for when the cell's editing dialog opens.
	 */
	private static final String TITLE = "Expression Language Attribute";
	/**
	 * The id holds a quote, so the expected log line can show it doubled.
	 */
	private final OptionObject option = new OptionObject("o'1");
	private final Attribute attribute = new Attribute("area", "width * height");
	private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private EditExpressionAttributeValueLinkCell cell;
	/**
	 * A fresh latch for each open. It reaches zero only when cellClicked returns, after its dialog
	 * is closed.
	 */
	private CountDownLatch done;

	@Before
	public void setUp() {
		TypeObject panel = new TypeObject("panel", Panel.class.getName());
		panel.getPossibleOptions().add(option);
		TypeObject box = new TypeObject("box", Box.class.getName());
		box.getPossibleOptions().add(new OptionObject("box-1"));
		Solution.getWorldTypes().put(panel.getId(), panel);
		Solution.getWorldTypes().put(box.getId(), box);
		option.addAttribute(attribute);
		cell = (EditExpressionAttributeValueLinkCell) new ExpressionAttributeProxy("area", "Area")
				.createEditableDataCell(null, option, "area", attribute.getValueAsString());
		// The list is emptied after the cell is built, so a save is seen by the attribute coming
		// back (assertSame) and a refusal by its staying absent (assertNull).
		option.getAttributeList().clear();
		// Autoflush makes each println visible in logged right away.
		System.setOut(new PrintStream(logged, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	@Test
	public void cellIsBoundToTheOptionsAttributeAndShowsALink() throws Exception {
		attribute.setCurrentValueAsString("width");
		// getData follows the attribute's current value. The view below still shows the value the
		// cell was created with.
		assertEquals("width", cell.getData());
		assertEquals(GenericTable.getHyperlinkValue("width * height"), view());
	}

	@Test
	public void okSavesAValidExpressionAndLogsTheUpdate() throws Exception {
		JOptionPane pane = open();
		List<String> names = new ArrayList<String>();
		for (JButton button : all(pane, JButton.class)) {
			names.add(button.getText());
		}
		// width and height appear once each and depth not at all. The offered names come only from
		// the entity class of the option's own type.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(Collections.frequency(names, "width"),
				Collections.frequency(names, "height"), Collections.frequency(names, "depth")));
		// The padded input is saved trimmed.
		close(pane, " width >= height ", JOptionPane.OK_OPTION);
		assertEquals("width >= height", attribute.getValueAsString());
		assertSame(attribute, option.getAttributeList().get("area"));
		assertEquals(GenericTable.getHyperlinkValue("width >= height"), view());
		// The expected statement carries the value form-encoded, with '+' for each space, and the
		// option id with its quote doubled.
		assertEquals("UPDATE attributes SET value='width+%3E%3D+height' WHERE option_id ='o''1' AND attribute_id ='area';"
				+ System.lineSeparator(), logged.toString());
	}

	@Test
	public void cancelAndRejectedExpressionsChangeNothing() throws Exception {
		close(open(), "width", JOptionPane.CANCEL_OPTION);
		// "depth" has no meaning for a Panel, and "width *" cannot be parsed. Each one opens an
		// error message, and closing that message ends the click.
		for (String bad : Arrays.asList("depth * 2", "width *")) {
			answer(open(), bad, JOptionPane.OK_OPTION);
			close(pane("Error in Expression"), null, JOptionPane.OK_OPTION);
		}
		// A blank answer with OK saves nothing either.
		close(open(), "  ", JOptionPane.OK_OPTION);
		assertEquals("width * height", attribute.getValueAsString());
		assertNull(option.getAttributeList().get("area"));
		assertEquals(GenericTable.getHyperlinkValue("width * height"), view());
		assertEquals("", logged.toString());
	}

	@Test
	public void insertsATokenOnlyBesideASpaceOrAtAnEnd() throws Exception {
		JOptionPane pane = open();
		JTextField field = all(pane, JTextField.class).get(0);
		// With the caret at 5, the end of "width", the result is "width +". At 5 in "width
		// height", before the space, the result is "width + height". At 1, inside "ab", the
		// insertion is refused.
		assertEquals("width +", insert(field, "width", 5, button(pane, "+")));
		assertEquals("width + height", insert(field, "width height", 5, button(pane, "+")));
		assertEquals("ab", insert(field, "ab", 1, button(pane, "+")));
		JOptionPane refused = pane("Invalid Insertion");
		assertEquals("Cannot insert into the middle of a keyword or number.", refused.getMessage());
		answer(refused, null, JOptionPane.OK_OPTION);
		// The text is read after the refusal is answered and is still unchanged.
		assertEquals("ab", onEdt(field::getText));
		close(pane, null, JOptionPane.CANCEL_OPTION);
	}

	@Test
	public void syntaxLinkNamesThePageWhereTheDesktopCannotBrowse() throws Exception {
		JOptionPane pane = open();
		// The click is posted so that this thread stays free to find the message dialog that the
		// click opens.
		SwingUtilities.invokeLater(button(pane, "<HTML><FONT color=\"#000099\"><U>Click for more available operators "
				+ "and functions available in Java Expression Language.</U></FONT></HTML>")::doClick);
		// This dialog is the one raised where the desktop cannot open a browser. Its text names
		// the syntax page's address.
		JOptionPane message = pane("Message");
		assertTrue(message.getMessage().toString()
				.contains("http://commons.apache.org/proper/commons-jexl/reference/syntax.html"));
		answer(message, null, JOptionPane.OK_OPTION);
		close(pane, null, JOptionPane.CANCEL_OPTION);
	}

	/** Clicks the cell on the event thread, as the host does, and returns the dialog's pane. */
	private JOptionPane open() throws Exception {
		done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			// A single click with no modifiers, from a throwaway label. It runs on the event
			// thread as the host's clicks do.
			cell.cellClicked(new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
			done.countDown();
		});
		return pane(TITLE);
	}

	/** Fills the pane's text field unless text is null and answers it. */
	private static void answer(JOptionPane pane, String text, int answer) {
		// The event thread keeps running posted tasks while a modal dialog is open, so this
		// reaches the dialog even though the open click is still blocked.
		SwingUtilities.invokeLater(() -> {
			if (text != null) {
				all(pane, JTextField.class).get(0).setText(text);
			}
			// Setting the pane's value closes the dialog built around it.
			pane.setValue(answer);
		});
	}

	/** Answers the pane and waits for the click on the cell to end. */
	private void close(JOptionPane pane, String text, int answer) throws Exception {
		answer(pane, text, answer);
		// The click must finish within 5 seconds, or the test fails.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/**
	 * The read is posted after the click, so it sees the text the click produced. If a message
	 * opens, the read runs while that message is showing.
	 */
	private String insert(JTextField field, String text, int caret, JButton button) throws Exception {
		SwingUtilities.invokeLater(() -> {
			field.setText(text);
			field.setCaretPosition(caret);
			button.doClick();
		});
		return onEdt(field::getText);
	}

	private String view() throws Exception {
		return ((JLabel) cell.formatView(null)).getText();
	}

	/**
	 * Runs the call on the event thread and waits up to 5 seconds. A slower call throws
	 * TimeoutException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Waits for the showing dialog with this title and returns its option pane. */
	private static JOptionPane pane(String title) throws InterruptedException {
		// Polls 100 times at 50 ms, so a dialog has about 5 seconds to show.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					// Returns the first option pane found, searching depth first.
					return all(window, JOptionPane.class).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static JButton button(Container container, String text) {
		for (JButton button : all(container, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Collects the component and its descendants that are of the given type, parent before
	 * children, depth first.
	 */
	private static <T extends Component> List<T> all(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}
}
