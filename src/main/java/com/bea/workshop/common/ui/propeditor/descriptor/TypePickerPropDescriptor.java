package com.bea.workshop.common.ui.propeditor.descriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property Descriptor for types.
 */

public class TypePickerPropDescriptor extends PropertyDescriptor {
    /**
     * Creates a new instance of the class.
     */
    public TypePickerPropDescriptor(Object id, String displayName) {
        super(id, displayName);
    }

    /**
     * Null until createPropertyEditor runs. Each call replaces it, so getEditor returns only the
     * most recently created editor.
     */
    protected TypePickerEditor _editor = null;

    /**
     * Returns a new instance of the recommeded cell editor for this property
     * descriptor, or <code>null</code> if no editor is suggested.
     * 
     * @return a new instance of the recommeded cell editor, or <code>null</code>
     *         if no editor is suggested
     */
    public CellEditor createPropertyEditor(Composite parent) {
        _editor = new TypePickerEditor(parent);
        return _editor;
    }

    public TypePickerEditor getEditor() {
        return _editor;
    }
}
