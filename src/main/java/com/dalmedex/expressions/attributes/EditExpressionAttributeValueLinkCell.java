/*
 * A table cell that, when clicked, opens a modal dialog for editing an attribute's JEXL
 * expression, with buttons that insert operators, comparisons and annotated method names at the
 * caret. The method buttons come from reflection over the entity class of any type that lists this
 * cell's option, and each method name is also bound in a MapContext that the dialog shares with
 * validation. On OK, a shared static JexlEngine parses the trimmed text and evaluates it against
 * that context. Only if that succeeds is the attribute updated and an SQL UPDATE statement handed
 * to QueryLogger. The cell shows the last saved text as a red hyperlink label.
 */
package com.dalmedex.expressions.attributes;

import com.dalmedex.expressions.annotations.ExpressionMethod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dirtt.icelib.main.OptionObject;
import net.dirtt.icelib.main.Solution;
import net.dirtt.icelib.main.TypeObject;
import net.dirtt.icelib.main.attributes.Attribute;
import net.dirtt.icelib.ui.dataEditor.GenericTable;
import net.dirtt.icelib.ui.dataEditor.cell.ClickableCell;
import net.dirtt.icelib.ui.dataEditor.cell.DataCell;
import net.dirtt.icelib.ui.dataEditor.cell.FormattableCell;
import net.dirtt.icelib.ui.dataEditor.database.QueryLogger;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.MapContext;

/**
 * Pops up a dialog box to edit the expression value for an expression attribute.
 */
public class EditExpressionAttributeValueLinkCell extends DataCell implements ClickableCell, FormattableCell {
    /**
     * Opened by the "more info" button, and also quoted in the fallback message when the desktop
     * browser cannot be used.
     */
    private static final String APACHE_COMMONS_SYNTAX_URI = "http://commons.apache.org/proper/commons-jexl/reference/syntax.html";
    private static final int BUTTON_HEIGHT = 24;
    /**
     * Preferred button sizes in pixels; method names get wider buttons than the one- or
     * two-character operator buttons.
     */
    private static final int METHOD_BUTTON_WIDTH = 110;
    private static final int BUTTON_WIDTH = 60;
    /**
     * The attribute the dialog edits; cellClicked changes it in place, and getData and toString
     * return its string form.
     */
    private Attribute attribute;
    private OptionObject option;
    /**
     * Text that formatView shows; it starts as the constructor value and is replaced by each
     * expression that passes validation.
     */
    private String    cellValue;

    /**
     * Labels for the arithmetic buttons; InsertTextListener inserts the label text itself.
     */
    private static ArrayList<String> operatorList = new ArrayList<String>();
    static {
        operatorList.add("+");
        operatorList.add("-");
        operatorList.add("*");
        operatorList.add("/");
        operatorList.add("%");
        operatorList.add("(");
        operatorList.add(")");
    }
    
    /**
     * Labels for the comparison and logical buttons, shown in this order in the bottom row.
     */
    private static ArrayList<String> compareList = new ArrayList<String>();
    static {
        compareList.add(">");
        compareList.add("<");
        compareList.add(">=");
        compareList.add("<=");
        compareList.add("==");
        compareList.add("!=");
        compareList.add("||");
        compareList.add("&&");
    }
    
    /**
     * One engine shared by every cell; it caches up to 512 parsed expressions, and with lenient
     * and silent both off, problems are thrown as JexlException, which isExpressionValid catches.
     */
    private static final JexlEngine jexl;
    static     {
        jexl = new JexlEngine();
        jexl.setCache(512);
        jexl.setLenient(false);
        jexl.setSilent(false);
      
    }

    public EditExpressionAttributeValueLinkCell(String cellValue, OptionObject option, Attribute att){
        super(cellValue);
        this.attribute = att;
        this.option = option;
        this.cellValue = cellValue;
    }

    @Override
    public void cellClicked(final MouseEvent me){
        // The dialog starts from the attribute's stored value rather than the cell's display text.
        String currentValue = attribute.getValueAsString();
        String result = currentValue;
		
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new BorderLayout());
		
        final JTextField inputField = new JTextField(currentValue);
		
        // createMethodButtonPanel fills this context and isExpressionValid reads it, so the method
        // panel must be built before validation runs.
        JexlContext jc = new MapContext();
        JPanel methodButtonPanel = createMethodButtonPanel(me, inputField, jc);
        JPanel operatorButtonPanel = createButtonPanel(me, inputField, operatorList);
        JPanel compareButtonPanel = createButtonPanel(me, inputField, compareList);

		
        // Method buttons go on top, arithmetic in the middle and comparisons at the bottom.
        buttonPanel.add(methodButtonPanel, BorderLayout.NORTH);
        buttonPanel.add(operatorButtonPanel, BorderLayout.CENTER);
        buttonPanel.add(compareButtonPanel, BorderLayout.SOUTH);
		
        JButton moreInfoLink = new javax.swing.JButton();
        moreInfoLink.setBorder(null);
        moreInfoLink.setBorderPainted(false);
        moreInfoLink.setOpaque(false);
        moreInfoLink.setText("<HTML><FONT color=\"#000099\"><U>Click for more available operators and functions available in Java Expression Language.</U></FONT></HTML>");
        moreInfoLink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
        		// This stays true only if the browse call returns normally; an unsupported desktop
        		// or a thrown exception leads to the message dialog that spells out the address.
        		boolean openedPage = true;
        		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        		{
        		 try {
					Desktop.getDesktop().browse(new URI(APACHE_COMMONS_SYNTAX_URI));
				 } catch (IOException ioe) {
					ioe.printStackTrace();
					openedPage = false;
				 } catch (URISyntaxException urise) {
						urise.printStackTrace();
						openedPage = false;
				}
        		} else {
        			openedPage = false;
        		}
        		
        		if(!openedPage) {
        			JOptionPane.showMessageDialog(me.getComponent(), "Desktop interaction not supported. Please visit " +
        					APACHE_COMMONS_SYNTAX_URI + " for the full syntax of Java Language Expression.");
        		}
            }
        });
		
        mainPanel.add(inputField, BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        mainPanel.add(moreInfoLink, BorderLayout.SOUTH);
		
		// Blocks until the user closes the dialog; while it is open, the buttons keep editing
		// inputField.
		int response = JOptionPane.showConfirmDialog(me.getComponent(), mainPanel, "Expression Language Attribute", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
		
		if(response == JOptionPane.OK_OPTION){
			// The text is trimmed; an empty result fails validation with no message and leaves
			// everything unchanged.
			result = inputField.getText().trim();
				
			// On failure the attribute keeps its old value, and the next click reopens the dialog
			// with that value, so the rejected text has to be retyped.
			if(isExpressionValid(me, result, jc)) {
				//updating the current attribute's value
				attribute.setCurrentValueAsString(result);
		        // The attribute, the option and cellValue are updated before the SQL is built;
		        // cellValue changes so that formatView shows the saved expression.
		        option.addAttribute(attribute);
		        cellValue = result;

		        try {
					// The SQL value is the URL-encoded form, e.g. "a > 1" becomes "a+%3E+1" and a
					// single quote becomes %27, while the attribute and cellValue keep the plain
					// text. UTF-8 is a charset every Java platform must support, so this catch is
					// not expected to run.
					result = URLEncoder.encode(result, "UTF-8");
				} catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}
		                    
		        // The option id and attribute key go through quoteLiteral; e.g. an id ab'c is
		        // written as 'ab''c'.
		        String sql = new StringBuilder("UPDATE attributes SET value='")
				        .append(result)   .append("' WHERE ")
				        .append("option_id ='")   .append(quoteLiteral(option.getId()))   .append("' AND ")
				        .append("attribute_id ='").append(quoteLiteral(attribute.getKey())).append("';")
				        .toString();
		        // The statement is only passed to QueryLogger.logMaster; this method executes
		        // nothing itself.
		        QueryLogger.getInstance().logMaster(sql);		
			}
		}

    }

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 */
	private static String quoteLiteral(Object value) {
		// String.valueOf turns null into the text "null", so a null id yields the literal 'null'.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Calls the expression dictated by the user with the JexlContext that contains the methods
	 * available by the user to validate the expression is valid, no more no less.
	 * 
	 * TODO There should be a way to pull out and save what is good so the user doesn't have to
	 * retype the expression and waste his/her time.
	 */
	protected boolean isExpressionValid(MouseEvent me, String result, JexlContext jc) {
		// Starts true; it becomes false only on an empty string or on a JexlException from parsing
		// or evaluating.
		boolean isValid = true;
		try {
			   if(!result.isEmpty()){
				   Expression expression = jexl.createExpression(result);
				   // Evaluates against the context from createMethodButtonPanel, where each
				   // annotated method name is bound to the integer 1; the result is thrown away.
				   expression.evaluate(jc).toString();
			   } else {
				   isValid = false;
			   }
		} catch(JexlException je) {
			 isValid = false;
			 je.printStackTrace();
			 // Every error gets the same dialog; the details go only to the stack trace on
			 // standard error.
			 JOptionPane.showMessageDialog(me.getComponent(), "There was an error in your expression. Please see console for" +
			 		                                        " stack trace.", "Error in Expression", JOptionPane.ERROR_MESSAGE);
		}

		return isValid;
	}

	protected JPanel createButtonPanel(final MouseEvent me,
			final JTextField inputField, List<String> list) {
		// A fixed preferred size keeps every operator button the same width whatever its label.
		Dimension size = new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		for(String name : list) {
            JButton addButton = new javax.swing.JButton(name);
            addButton.setPreferredSize(size);
            // Each button gets its own listener, but all of them share inputField and the original
            // click event, which serves only as the parent for message dialogs.
            addButton.addActionListener(new InsertTextListener(inputField, me));
            buttonPanel.add(addButton);			
		}

		return buttonPanel;
	}
    
	/**
	 * Walks every world type and each of its possible options. Wherever an option's id equals this
	 * cell's option id, each public method of that type's entity class that carries
	 * ExpressionMethod gets a button; getMethods includes inherited public methods. If the option
	 * appears under several types, each match adds its own buttons and rebinds the same names.
	 */
	protected JPanel createMethodButtonPanel(final MouseEvent me, final JTextField inputField, JexlContext jc) {
		Dimension size = new Dimension(METHOD_BUTTON_WIDTH, BUTTON_HEIGHT);
        JPanel methodButtonPanel = new JPanel(new FlowLayout());
        // TODO I don't know of a better way to do this...
        for(TypeObject typeObject : Solution.getWorldTypes().values()) {
        	for(OptionObject compareOption : typeObject.getPossibleOptions()) {
	        	if(option.getId().equals(compareOption.getId())) {
				   try {
					   Method []      methods    =
					      typeObject.getMyEntityClass().getEntityClass().getMethods();
					   for (Method method : methods) {
					      ExpressionMethod annot = method.getAnnotation(ExpressionMethod.class);
					      if (annot != null) {
					          JButton addMethodButton = new javax.swing.JButton(annot.usageName());
					          addMethodButton.addActionListener(new InsertTextListener(inputField, me));
					          addMethodButton.setPreferredSize(size);
					          // The tooltip shows which type the method came from.
					          addMethodButton.setToolTipText(typeObject.getId());
					          // Binds the usage name to the integer 1 so that evaluation in
					          // isExpressionValid finds a value for it.
					          jc.set(annot.usageName(), 1);
					          methodButtonPanel.add(addMethodButton);
					      }
					   }
				   } catch (SecurityException e) {
					   e.printStackTrace();
				   } catch (ClassNotFoundException e) {
					   e.printStackTrace();
				   }
				}        		
        	}
        }
        
        return methodButtonPanel;
	}
 
	@Override
	public String getData() {
		return attribute.toString();
	}
	 
	/**
	 * Formats the cell's view to have a hyperlink
	 */
	@Override
	public Component formatView(Component currentFormat) {
		// Shows the last saved expression, not the attribute's current string form.
		String valueWithHyperlink = GenericTable.getHyperlinkValue(cellValue);
		JLabel label = new JLabel(valueWithHyperlink);
		label.setForeground(Color.red);
		return label;
	}
	
    @Override
    public String toString(){
        return attribute.toString();
    }
	
	/**
	 * Listens for when we click a button to insert an operand when editing the expression
	 *
	 */
	private final class InsertTextListener implements ActionListener {
		private final JTextField inputField;
		private final MouseEvent me;

		private InsertTextListener(JTextField inputField, MouseEvent me) {
			this.inputField = inputField;
			this.me = me;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int pos = inputField.getCaretPosition();
			String text = inputField.getText();
			String textToInsert = ((javax.swing.JButton)e.getSource()).getText();

            String charBefore = " ";
            String charAfter = " ";
            // The character just before the caret; at the start it is treated as a space.
            if(pos > 0) {
            	charBefore = text.substring(pos - 1, pos);
            }
            // The character just after the caret; at the end it is treated as a space.
            if(pos < text.length()) {
            	charAfter = text.substring(pos, pos + 1);
            }
            
            // With "a+b" and the caret at 1, the neighbours are "a" and "+", so a message appears
            // and nothing is inserted. With "ab" and the caret at 2, only the left neighbour is a
            // non-space, so " x" goes in, giving "ab x".
            if(!" ".equals(charBefore) && !" ".equals(charAfter)){
            	JOptionPane.showMessageDialog(me.getComponent(), "Cannot insert into the middle of a keyword or number.", "Invalid Insertion", JOptionPane.INFORMATION_MESSAGE);
            	textToInsert = "";
            } else if(!" ".equals(charBefore)){
            	textToInsert = new StringBuilder(" ").append(textToInsert).toString();
            } else if(!" ".equals(charAfter) || pos == text.length()){
            	textToInsert = new StringBuilder(textToInsert).append(" ").toString();
            }
            
			// Inserts at the caret or replaces any selected text; the neighbour checks look only
			// at the caret position, not at the other end of a selection.
			inputField.replaceSelection(textToInsert);
			// Focus returns to the field so typing can continue after a button click.
			inputField.requestFocus();

		}
	}

}
