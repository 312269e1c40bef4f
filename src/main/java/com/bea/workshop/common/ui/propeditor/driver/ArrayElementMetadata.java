package com.bea.workshop.common.ui.propeditor.driver;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * ArrayElementMetadata
 * 
 * A class to represent metadata for an element inside an array. 
 * 
 *
 */
public class ArrayElementMetadata extends AbstractPropertyMetadata
{
	private String _value;
	private int _index;
	private String _displayName;

	/**
	 * id is the element's position in the parent array and is shown in the node name.
	 */
	public ArrayElementMetadata(ICompilationUnit compilationUnit, String displayName, String value, int id, IPropertyMetadata parent)
	{
		super(parent);
		_value = value;
		_index = id;
		_displayName = displayName;
		_compilationUnit = compilationUnit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.AbstractPropertyMetadata
	 * #getNodeDisplayValue()
	 */
	public String getNodeDisplayValue()
	{
		return _value;
	}

	/**
	 * setValue
	 * Sets the value of this array element.
	 * 
	 * @param newVal the new String value
	 */
	public void setValue(String newVal)
	{
		_value = newVal;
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
		// Combines the array's display name with the index, so each element of one array gets a
		// distinct name.
		return Messages.format("ArrayElementMetadata.NodeNameFormat", new Object[]{_displayName, _index}); //$NON-NLS-1$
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
		// Elements are always held and edited as strings, whatever the array's declared type.
		return java.lang.String.class.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#parse()
	 */
	public void parse()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getPropertySource
	 * ()
	 */
	public AnnotationPropertySource getPropertySource()
	{
		// we don't have one.
		return null;
	}

	/**
	 * Returns the enabled state for the current property
	 */
	public boolean isEnabled()
	{
		// Follows the parent's state; every element is built with a non-null parent.
		return getParent().isEnabled();
	}
	
	/**
	 * @return index
	 */
	public int getIndex()
	{
		return _index;
	}

}
