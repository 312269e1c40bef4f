package com.bea.workshop.common.ui.propeditor.descriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property Descriptor for text values.
 */
public class TextPropDescriptor extends PropertyDescriptor {
    /** the style bits */
    protected static final int defaultStyle = SWT.NONE;

    /**
     * Creates a new instance of the class.
     */
    public TextPropDescriptor(Object id, String displayName) {
        super(id, displayName);
        // Every instance gets this validator at construction. Any value that is not a String, null
        // included, is rejected with a message.
        setValidator(new ICellEditorValidator() {
            public String isValid(Object value) {
                if (!(value instanceof String)) {
                	return Messages.getString("TextPropDescriptor.ErrorMessageStringRequired"); //$NON-NLS-1$
                }
                return null;
            }
        });
    }

	/**
     * Returns a new instance of the recommeded cell editor for this property
     * descriptor, or <code>null</code> if no editor is suggested.
     * 
     * @return a new instance of the recommeded cell editor, or <code>null</code>
     *         if no editor is suggested
     */
    public CellEditor createPropertyEditor(Composite parent) {
        CellEditor editor = new TextCellEditor(parent, defaultStyle) {
            @Override
            public void doSetValue(Object object) {
            	// A Character is turned into a one-character String, so 'x' shows as "x" instead
            	// of being reported as an error.
            	if (object instanceof Character) object = String.valueOf(object);
            	
                if (object instanceof String) {
                    super.doSetValue(object);
                } else {
                    // Any other type leaves the displayed text unchanged and only records an error
                    // message.
                    setErrorMessage(Messages.getString("TextPropDescriptor.ErrorMessageMustBeString")); //$NON-NLS-1$
                }
            }
        }; // end anonymous inner class
        if (getValidator() != null)
            editor.setValidator(getValidator());
        return editor;
    }
}
