package com.bea.workshop.common.ui.propeditor.descriptor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The IPropertyDescriptor looks into the values and text lists to determine what
 * function to use to help create the CCombo
 * 
 * @see org.eclipse.ui.views.properties.IPropertyDescriptor
 * 
 */
public class ComboBoxObjectPropertyDescriptor 
	extends PropertyDescriptor
	implements IConfigurablePropertyDescriptor {
	/** Data values */
	protected Object[] _values;
	
	/** Text values; null if data is non-string and items.toString() is used */
	protected String[] _text;
	
	/** Default is for property to be editable */
	protected boolean _editable = true;
	
    /**
     * Creates an IPropertyDescriptor for the given IPropertySource property.
     * <p>
     * The default label provider is an instance of
     * <code>ComboBoxObjectLabelProvider</code>.
     * </p>
     * 
     * @param id
     *            the id of the property
     * @param displayName
     *            the name of the property
     * @param valuesArray
     *            the objects behind the data values
     */
    public ComboBoxObjectPropertyDescriptor(Object id, String displayName, Object[] valuesArray) {
    	// The cast selects the text-array overload; a bare null would match both this and the
    	// ILabelProvider constructor.
    	this(id, displayName, valuesArray, (String[]) null);
    }

    /**
     * Creates an IPropertyDescriptor for the given IPropertySource property.
     * <p>
     * The default label provider is an instance of
     * <code>ComboBoxObjectLabelProvider</code>.
     * </p>
     * 
     * @param id
     *            the id of the property
     * @param displayName
     *            the name of the property
     * @param valuesArray
     *            the objects behind the data values
     * @param textArray
     *            the text representation of the items
     */
    public ComboBoxObjectPropertyDescriptor(Object id, String displayName, Object[] valuesArray, String[] textArray) {
        super(id, displayName);

        _values = valuesArray;
        _text = textArray;

        // Values are required; text is optional but must then match the values one for one.
        if(_values == null) {
	        throw new IllegalArgumentException("valuesArray must not be null"); //$NON-NLS-1$
        }
        
        if(_values != null && _text != null) {
        	if(_values.length != _text.length)
		        throw new IllegalArgumentException("valuesArray and textArray must be the same size"); //$NON-NLS-1$
        }
    }

    /**
     * Creates an IPropertyDescriptor for the given IPropertySource property.
     * <p>
     * If this constructor is used, the text is derived from the given label provider
     * </p>
     * 
     * @param id
     *            the id of the property
     * @param displayName
     *            the name of the property
     * @param values
     *            the objects behind the data values
     * @param renderer
     *            the label provider for the values
     */
    public ComboBoxObjectPropertyDescriptor(Object id, String displayName, Object[] values, ILabelProvider renderer) {
        // The text stays null, so createPropertyEditor takes the labels from this label provider.
        this(id, displayName, values);

        setLabelProvider(renderer);
    }
    
    /**
     * @see IPropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
     */
    public CellEditor createPropertyEditor(Composite parent) {
    	// A non-editable descriptor returns no cell editor, which leaves the property read-only in
    	// the sheet.
    	if(_editable) {
	    	// Explicit text wins; otherwise labels come from getLabelProvider. Both combos are
	    	// read-only, so only listed values can be chosen.
	    	CellEditor editor = 
	    		(_text != null)
	    		? new ComboBoxObjectCellEditor(parent, _values, _text, SWT.READ_ONLY)
	    		: new ComboBoxObjectCellEditor(parent, _values, getLabelProvider(), SWT.READ_ONLY);
	    	if (getValidator() != null) {
	    		// The descriptor's validator is passed on so the editor checks the chosen value.
	    		editor.setValidator(getValidator());
	    	}
	        return editor;
    	}
    	
    	return null;
    }
          
    /**
     * @see IPropertyDescriptor#getLabelProvider()
     */
    public ILabelProvider getLabelProvider() {
        // Without a provider set, a new default provider is built on every call from the current
        // values and text.
        if (isLabelProviderSet()) {
            return super.getLabelProvider();
        }

        return new ComboBoxObjectLabelProvider(_values, _text);
    }
    
    public void setEditable(boolean editable) {
    	// Only editors created after this call are affected.
    	_editable = editable;
    }
}
