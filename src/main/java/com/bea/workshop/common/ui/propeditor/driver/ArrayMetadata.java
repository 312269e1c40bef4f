package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * ArrayMetadata
 * 
 * A class to represent the state for an array in the property view.
 * 
 *
 */
public class ArrayMetadata extends AbstractPropertyMetadata
{
	private List<String> _values = new ArrayList<String>(); 
	private Object _rawValue; // can be a list, an array or a single value.
	private String _displayNameSeed;
	
	public ArrayMetadata(AttributeMetadata attributeMetadata, ICompilationUnit compilationUnit)
	{
		super(attributeMetadata);
		_compilationUnit = compilationUnit;
		_rawValue = attributeMetadata.getCurrentValue();
		_displayNameSeed = attributeMetadata.getAttributeName();
		_children = new Vector<IPropertyMetadata>();
		parse();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata
	 * #parse()
	 */
	public void parse()
	{

	    // Get the string values
	    // they could be a list, array, or a single object
	    if (_rawValue == null)
	    {
	    	_values.clear();
        }
	    else if (_rawValue instanceof ArrayList) {
	        // The attribute's own list is used, not a copy, so later changes to _values also
	        // change the attribute's current value.
	        _values = (ArrayList<String>)_rawValue;
	    }
	    else if (_rawValue.getClass().isArray()) {
	        _values = ASTUtil.generateList((Object[])_rawValue);
	    }
	    else {
	        _values = ASTUtil.generateList(new Object[]{_rawValue});
	    }

	    reloadChildren();
	}

	private void reloadChildren()
	{
		// Children are rebuilt from scratch, so their indices always run 0 to size-1 in list
		// order.
		removeAllChildren();
		// create the sub-children
	    for (int i = 0; i < _values.size(); i++)
	    {
	    	// We include the index to display to element..name+index = display name
	    	ArrayElementMetadata elementData = new ArrayElementMetadata(_compilationUnit, _displayNameSeed, _values.get(i), i, this);
	    	elementData.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_IN_CURRENT_SRC);
	
	    	addChild(elementData);
	    }
	}

	private void reloadValues()
	{
		// update the values
		_values.clear();
		// Rebuilds the values in child order, which keeps them in step after a child is edited or
		// removed.
		for (int i = 0; i < _children.size(); i++)
		{
			String currentValue = ((ArrayElementMetadata) _children.get(i)).getNodeDisplayValue();
			_values.add(currentValue);
		}
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata#
	 * getNodeDisplayValue()
	 */
	public String getNodeDisplayValue()
	{
		
		return _displayNameSeed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata
	 * #getNodeName()
	 */
	public String getNodeName()
	{
		return _displayNameSeed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata
	 * #getNodeDataType()
	 */
	public String getNodeDataType()
	{
		return null;
	}
	
	/**
	 * Adds a default value for the parent's data type and rebuilds the children.
	 */
	public void addEmptyItem()
	{
		// Defaults depend on the parent's type: "0" for primitives, "java.lang.Void.class" for
		// Class, "" for String, and the literal "null" otherwise. The list is written back to the
		// parent before the children are rebuilt.
		String parentType = getParent().getNodeDataType();
		if (DriverUtility.isPrimitiveType(parentType))
		{
			_values.add("0"); //$NON-NLS-1$
		}
		else if (parentType.equals("java.lang.Class")) //$NON-NLS-1$
		{
			_values.add("java.lang.Void.class"); //$NON-NLS-1$
		}
        else if (parentType.equals("java.lang.String"))
        {
            _values.add(""); //$NON-NLS-1$
        }
		else
		{
			_values.add("null"); //$NON-NLS-1$
		}
                ((AttributeMetadata)_parent).setCurrentValue(_values);
                
                reloadChildren();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata
	 * #getPropertySource()
	 */
	public AnnotationPropertySource getPropertySource()
	{
		// We don't have a property source
		return null;
	}
    
	/**
	 * Returns the enabled state for the current property
	 */
	public boolean isEnabled()
	{
		return getParent().isEnabled();
	}

	/**
	 * set
	 * Sets the value of the given element and refreshes the value list.
	 * 
	 * @param elementMetadata the element to change
	 * @param value the new value
	 */
	public void set(ArrayElementMetadata elementMetadata, Object value)
	{
		// elementMetadata must be a current child; a null value leaves it unchanged.
		int index = _children.indexOf(elementMetadata);
		ArrayElementMetadata childToBeedited = (ArrayElementMetadata) _children.get(index);
		if (value != null)
		{
			childToBeedited.setValue(value.toString());
			_children.set(index, childToBeedited);
			reloadValues();
		}
	}
	
	public void removeChild(IPropertyMetadata data)
	{
		super.removeChild(data);
		reloadValues();
	}

	/**
	 * getRawValues
	 * Returns the raw items stored in the array, not the parsed and wrapped
	 * variants that we use for display.
	 * 
	 * @return List representing the values, such as a string list
	 */
	public List<String> getRawValues()
	{
		// The live list, not a copy.
		return _values;
	}
}
