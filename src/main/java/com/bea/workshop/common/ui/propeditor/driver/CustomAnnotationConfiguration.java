/*
 * Pairs an annotation name and attribute name with the name of a descriptor class and the OSGi
 * bundle that holds it, so a custom property descriptor can be located for that attribute. Values
 * are fixed at construction and only read afterwards.
 */
package com.bea.workshop.common.ui.propeditor.driver;

import org.osgi.framework.Bundle;

/**
 * Configuration of a custom property descriptor for an annotation attribute
 * 
 * TODO flesh this out
 * 
 * @exclude
 */
public class CustomAnnotationConfiguration
{

	private String _customAnnotationName;

	private String _attributeName;

	private String _descriptorClassName;

	private Bundle _bundle;

	public CustomAnnotationConfiguration(
			String customAnnotationName,
			String attributeName,
			String descriptorClassName,
			Bundle bundle)
	{
		_customAnnotationName = customAnnotationName;
		_attributeName = attributeName;
		_descriptorClassName = descriptorClassName;
		_bundle = bundle;
	}


	public String getAnnotationName()
	{
		return _customAnnotationName;
	}

	public String getAttributeName()
	{
		return _attributeName;
	}
	
	public String getDescriptorClassName()
	{
		return _descriptorClassName;
	}

	public Bundle getBundle()
	{
		return _bundle;
	}

}
