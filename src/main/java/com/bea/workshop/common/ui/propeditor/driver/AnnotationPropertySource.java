package com.bea.workshop.common.ui.propeditor.driver;

import org.eclipse.ui.views.properties.IPropertySource;

/**
 * AnnotationPropertySource
 * 
 * Base class for the property sources of annotation metadata. It holds
 * the metadata of the node and the helper methods shared by the
 * concrete property sources.
 *
 */
public abstract class AnnotationPropertySource implements IPropertySource, IEnableTestable
{
    /**
     * Set through setMetadata. isEnabled reports false while it is null.
     */
    protected IPropertyMetadata _metadata;
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue()
	{
		// The source itself is the editable value; an empty string is handed back.
		return ""; //$NON-NLS-1$
	}

	public IPropertyMetadata getMetadata()
	{
		return _metadata;
	}

	public void setMetadata(IPropertyMetadata metadata)
	{
	    _metadata = metadata;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#
	 * isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id)
	{
		return false;
	}

	public void resetPropertyValue(Object id)
	{
		// not used
	}

	protected abstract void refreshDescriptors();

	/**
	 * hasChanged
	 * Detects whether the supplied value differs from the current value.
	 * 
	 * @param data current node data
	 * @param value might be the supplied node value.
	 * @return true is the current data has changed, false if it is the same
	 */
	protected boolean hasChanged(AttributeMetadata data, Object value)
	{
		Object obj = data.getCurrentValue();

		if (obj == null)
		{
			if (value == null)
			{
				return false;
			}
		}
		else
		{
			// compare string versions of the objects
			if (value != null)
			{
				String old = obj.toString();
				String latest= value.toString();

				if (old.equals(latest))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the enabled state for the current property
	 */
	public boolean isEnabled()
	{
		IPropertyMetadata prop = getMetadata();
		return (prop != null ? prop.isEnabled() : false);
	}

}
