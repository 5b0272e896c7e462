/*
 * Runs one expression attribute end to end in a window. main registers a type whose entity class
 * is Panel, gives its option an "area" attribute holding "width * height", and builds that
 * attribute's editable cell. It also builds a context whose evaluators call Panel's annotated
 * getters on one Panel instance. Each click on the window is passed to the cell, the cell's view
 * is rebuilt, and the attribute's current expression is evaluated against the panel and printed.
 */
package com.dalmedex.expressions.example;

import com.dalmedex.expressions.Evaluator;
import com.dalmedex.expressions.OnDemandMapContext;
import com.dalmedex.expressions.annotations.ExpressionMethod;
import com.dalmedex.expressions.attributes.EditExpressionAttributeValueLinkCell;
import com.dalmedex.expressions.attributes.ExpressionAttributeProxy;
import com.dalmedex.expressions.exceptions.ExpressionException;
import com.dalmedex.expressions.util.ExpressionInterpreter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.Solution;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.attributes.Attribute;

/**
 * Does the host's part: registers a type with an entity class, makes the expression attribute's
 * cell, shows it in a window, and after each click evaluates the attribute's expression.
 */
public class ExpressionExample {

	/** The entity whose methods the expression may use. */
	public static class Panel {
		@ExpressionMethod(usageName = "width")
		public double getWidth() {
			return 1.2;
		}

		@ExpressionMethod(usageName = "height")
		public double getHeight() {
			return 2.5;
		}
	}

	/** One evaluator for each @ExpressionMethod method of the class, under its usage name. */
	static HashMap<String, Evaluator> evaluatorsFor(Class<?> entityClass) {
		HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
		for (final Method method : entityClass.getMethods()) {
			ExpressionMethod annot = method.getAnnotation(ExpressionMethod.class);
			if (annot != null) {
				evaluators.put(annot.usageName(), new Evaluator() {
					public <T> Object evaluate(T source) {
						try {
							// The method is called with no arguments on the source. Any reflective
							// failure is wrapped in an unchecked exception, because evaluate
							// declares none.
							return method.invoke(source);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
		return evaluators;
	}

	public static void main(String[] args) {
		// The type names Panel's class, and the option is listed under it, so the option leads
		// back to the methods that evaluatorsFor also reads.
		TypeObject type = new TypeObject("panel", Panel.class.getName());
		final OptionObject option = new OptionObject("panel-1");
		type.getPossibleOptions().add(option);
		Solution.getWorldTypes().put(type.getId(), type);
		final Attribute area = new Attribute("area", "width * height");
		option.addAttribute(area);

		// createEditableDataCell is declared to return a plain cell; the cast gives access to
		// cellClicked and formatView. No table model is passed.
		final EditExpressionAttributeValueLinkCell cell = (EditExpressionAttributeValueLinkCell)
				new ExpressionAttributeProxy("area", "Area").createEditableDataCell(null, option, "area", area.getValueAsString());
		final Panel panel = new Panel();
		final OnDemandMapContext context = new OnDemandMapContext(panel, evaluatorsFor(Panel.class));

		// The Swing components are built and shown on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("Expression attribute: click the value to edit it");
				final JPanel content = new JPanel();
				content.add(cell.formatView(null));
				content.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// The cell handles the click first. Only then is its view replaced, so the
						// label shows whatever the click left.
						cell.cellClicked(e);
						content.removeAll();
						content.add(cell.formatView(null));
						content.revalidate();
						content.repaint();
						// A failing expression is printed, and the click handler goes on to the
						// next click.
						try {
							System.out.println(area.getValueAsString() + " = "
									+ ExpressionInterpreter.getInstance().evaluateExpression(area.getValueAsString(), panel, context));
						} catch (ExpressionException ee) {
							System.out.println(ee);
						}
					}
				});
				frame.add(content);
				frame.setSize(400, 120);
				// Closing the frame ends the program.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}
}
