package com.bea.workshop.common.ui.propeditor.descriptor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Implementation of <code>ILabelProvider</code> for when a combo box
 * displays a list of objects as opposed to a list of text.
 * 
 */
public class ComboBoxObjectLabelProvider
	extends LabelProvider
{
	/** Data values */
	protected List<Object> _values;
	
	/** Text values; null if values.toString() is used */
	protected List<String> _text;
	
	public ComboBoxObjectLabelProvider(Object[] valuesArray) {
		this(valuesArray, null);
	}
	
	/**
	 * Either array may be null; the sizes are compared only when both are given.
	 */
	public ComboBoxObjectLabelProvider(Object[] valuesArray, String[] textArray) {
		if(valuesArray != null)
			_values = Arrays.asList(valuesArray);
		if(textArray != null)
			_text = Arrays.asList(textArray);
		if(_values != null && _text != null)
			Assert.isTrue(_values.size() == _text.size());
	}
	
	public Object[] getValues() {
		return _values.toArray();
	}
	
	public void setValues(Object[] valuesArray) {
		_values = Arrays.asList(valuesArray);
		// New values drop the old labels, so text falls back to each value's toString.
		_text = null;
	}
	
    /**
     * Returns the text associated with the value, if one is known.
     * An <code>Integer</code> element is treated as an index into the values.
     * 
     * @param element
     *            an objet that matches as least one of the values fed to the
     *            CCombo
     * @return the label text for the element
     */
    public String getText(Object element) {
    	if(element == null)
    		return ""; //$NON-NLS-1$
    	
    	// An Integer is read as an index into the values, never looked up as a value; an
    	// out-of-range index gives an empty label.
    	if(element instanceof Integer) {
    		int index = ((Integer) element).intValue();
    		
    		if(index < 0 || index >= _values.size())
    			return ""; //$NON-NLS-1$
    		
    		if(_text != null)
    			return _text.get(index);
    		
    		return _values.get(index).toString();
    	}
    	else {
    		if (_text != null) {
	    		// The element must be one of the values so that its position also picks its label.
	    		int index = _values.indexOf(element);
	    		return _text.get(index);
    		}

    		return element.toString();
    	}
    }
}
