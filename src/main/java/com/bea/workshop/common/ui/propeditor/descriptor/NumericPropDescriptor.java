package com.bea.workshop.common.ui.propeditor.descriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property Descriptor for Numeric Property Values.
 */
public class NumericPropDescriptor extends PropertyDescriptor {
	/** the style bits */
	protected static final int _defaultStyle = SWT.NONE;

	/**
	 * Creates a new instance of the class.
	 */
	public NumericPropDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/**
	 * Returns a new instance of the recommeded cell editor for this property
	 * descriptor, or <code>null</code> if no editor is suggested.
	 * 
	 * @return a new instance of the recommeded cell editor, or <code>null</code>
	 *         if no editor is suggested
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		// A fresh editor is built on every call. The descriptor's validator, if one is set, is
		// copied onto it so edits are checked the same way.
		NumericCellEditor editor = new NumericCellEditor(parent, _defaultStyle);
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
