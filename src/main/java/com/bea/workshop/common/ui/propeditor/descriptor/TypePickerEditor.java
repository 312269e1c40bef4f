/*
 * Provides a property-sheet cell editor for a class name, made of a text field and a button that
 * opens the JDT type dialog over workspace classes. Typed text is committed on focus loss or
 * Enter, and Escape cancels the edit. Each committed value passes through a validator that accepts
 * a dotted sequence of Java identifiers, optionally ending in ".class". The text widget is held in
 * a static field, so the focus and contents methods act on the widget from the most recently
 * created editor.
 */
package com.bea.workshop.common.ui.propeditor.descriptor;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.StringTokenizer;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class TypePickerEditor extends DialogCellEditor {

    private static final String TYPEPICKER_DIALOG_TITLE = Messages.getString("TypePickerEditor.AnnotationTypeClass"); //$NON-NLS-1$

    private static final String TYPEPICKER_DIALOG_MESSAGE = Messages.getString("TypePickerEditor.ClassPicker"); //$NON-NLS-1$

    /**
     * Assigned by createContents on every instance, so all editors share the last widget created.
     */
    private static Text text = null;
    
	/**
	 * Assigned after the validator is installed, which is fine because the validator only runs
	 * later, when a value is checked.
	 */
	private IScanner fScanner; 

    public TypePickerEditor(Composite parent) {
        super(parent);
        setValidator(new ICellEditorValidator() {
            public String isValid(Object value) {
            	if (value != null) {
                    // An empty string is accepted so the property can be cleared.
                    if (value.equals("")) {
                        return null;
                    }
	            	String name = value.toString();
	            	// The six characters removed are ".class", so "java.lang.String.class" is
	            	// validated as "java.lang.String".
	            	if (name.endsWith(".class")) { //$NON-NLS-1$
	            		name = name.substring(0,name.length()-6);
	            	}
	            	// Delimiters are returned as tokens, so a valid name alternates identifier,
	            	// dot, identifier; isDelim tracks which one is expected next.
	            	StringTokenizer tokenizer = new StringTokenizer(name, ".", true); //$NON-NLS-1$

	            	boolean isDelim = false;
            		while(tokenizer.hasMoreElements()) {
                    	String token = tokenizer.nextToken();

                    	// if token is not a dot 
                    	if (!isDelim) {
                            // The scanner is limited to this token, and only its first scanned
                            // token must be an identifier; keywords such as "int" come back as
                            // keyword tokens and are rejected.
                            fScanner.setSource(token.toCharArray());
                            fScanner.resetTo(0, token.length() - 1);
                            try {
								if (token.equals("") || fScanner.getNextToken() != ITerminalSymbols.TokenNameIdentifier) { //$NON-NLS-1$
									return Messages.getString("TypePickerEditor.ValidClassNameRequired");//$NON-NLS-1$
								}
							} catch (InvalidInputException e) {
								return Messages.getString("TypePickerEditor.ValidClassNameRequired");//$NON-NLS-1$
							}
                    	}
                    	// else, token is a dot
                    	else {
                    		// A dot with nothing after it, as in "a.", is rejected. A doubled dot,
                    		// as in "a..b", fails earlier because its second dot reaches the
                    		// scanner as a non-identifier.
                    		if (token.equals(".") && tokenizer.hasMoreTokens()) { //$NON-NLS-1$
                    			// OK!
                    		}
                    		else {
								return Messages.getString("TypePickerEditor.ValidClassNameRequired");//$NON-NLS-1$
                    		}
                    	}

                    	isDelim = !isDelim;
                    }
                } else {
                	// A null value is never valid.
                	return Messages.getString("TypePickerEditor.ValidClassNameRequired");//$NON-NLS-1$
                }
                return null;
            }
        });
        
		fScanner = ToolFactory.createScanner(false, false, false, false);
    }

    /**
     * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     */
    @Override
    protected Object openDialogBox(Control cellEditorWindow) {

        Shell parent = cellEditorWindow.getShell();
        Object[] types = null;
        Object retVal = null;
        try {
            // The final false requests single selection, and the style limits the search to
            // classes.
            SelectionDialog dialog = JavaUI.createTypeDialog(cellEditorWindow
                    .getShell(), new ProgressMonitorDialog(parent),
                    SearchEngine.createWorkspaceScope(),
                    IJavaElementSearchConstants.CONSIDER_CLASSES,
                    false);
            dialog.setTitle(TYPEPICKER_DIALOG_TITLE);
            dialog.setMessage(TYPEPICKER_DIALOG_MESSAGE);
            if (dialog.open() == Window.CANCEL) {
                return null;
            }
            types = dialog.getResult();
            if (types == null || types.length == 0) {
                return null;
            }
            // The last selected type wins; nested types are written with dots, so "p.Outer$Inner"
            // becomes "p.Outer.Inner".
            for (Object selected : types) {
                IType type = (IType) selected;
                retVal = type.getFullyQualifiedName().replace('$', '.');
            }
        } catch (JavaModelException e) {
            // The failure is only logged, and the editor returns retVal, which is still null if
            // the exception happened before any assignment.
            LoggingService.logException(PropeditorPlugin.getDefault(), e);
        }
        return retVal;
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    @Override
    protected void doSetFocus() {
        if (text != null) {
            text.selectAll();
            text.setFocus();
        }
    }

    /**
     * @see org.eclipse.jface.viewers.DialogCellEditor#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite cell) {
        text = new Text(cell, SWT.LEFT);
        text.setEditable(true);
        text.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // no-op
            }

            // Leaving the field commits whatever was typed, even without Enter.
            public void focusLost(FocusEvent e) {
                markDirty();
                if (text != null)
                    setValue(text.getText());
            }
        });

        text.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // no-op
            }

            public void keyReleased(KeyEvent e) {
                // Enter both stores and applies the text and then deactivates the editor; Escape
                // discards it.
                if (e.character == SWT.ESC) {
                    fireCancelEditor();
                } else if (e.character == SWT.CR) {
                    setValue(text.getText());
                    fireApplyEditorValue();
                    deactivate();
                }
            }
        });

        return text;
    }

    /**
     * @see org.eclipse.jface.viewers.DialogCellEditor#doSetValue(Object)
     */
    @Override
    protected void doSetValue(Object value) {
        // While the edit manager is locked, incoming values are ignored and the editor keeps its
        // current value.
        if (!EditManager.getEditManager().isLocked())
            super.doSetValue(value);
    }

    public void updateContents(Object value) {
        if (text != null && !text.isDisposed()) {
            // Null or empty values leave the previous text in place rather than clearing it.
            if ((value != null) && (value.toString().length() > 0))
                text.setText((String) value);
        }
    }
}
