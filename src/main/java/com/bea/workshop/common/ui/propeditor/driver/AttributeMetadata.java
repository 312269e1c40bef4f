/*
 * Holds what the property editor knows about one annotation attribute: its names, default, current
 * and symbolic values, allowed values, flags, the Annotation node it belongs to and its
 * compilation unit. Most members are plain accessors; setCurrentValue normalises boolean text,
 * isEnabled combines the attribute's own flag with the parent's, and compareTo orders attributes
 * by name so PotentialAnnotationMetadata can sort them with Collections.sort. Descriptors for the
 * attribute come from DescriptorRegistry.
 */
package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ui.propeditor.descriptor.DescriptorRegistry;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;

import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * This class represents the attribute in the annotations. This is required because
 * more information will be required of the attributes than is currently available
 * in just the getters of the annotation.
 * 
 * TODO notForUse
 * @exclude
 */
public class AttributeMetadata extends AbstractPropertyMetadata implements
		Comparable<AttributeMetadata>, IEnableTestable
{

	private String _attrbuteName = ""; //$NON-NLS-1$

	private String _annotationName = ""; //$NON-NLS-1$

	private boolean _isParent = false;

	private Object _defaultValue = null;

	private Object _currentValue = null;
	
	private boolean _isRequired = false;

	private Object[] _possibleValues = null;
	
    private boolean _isArray = false;
    
    private boolean _isEnabled = false;
    
    /**
     * Unlike the neighbouring flags it has no initializer, so it starts as false by the language
     * default.
     */
    private boolean _isEnum;

	/**
	 * The annotation to which this attribute belongs.
	 */
	private Annotation _annotation;
	
	private Object _symbolicValue;

	/**
	 * Default constructor
	 * @param compilationUnit the CompilationUnit containing this attributeMetadata's parentAnnoation
	 */
	public AttributeMetadata(ICompilationUnit compilationUnit)
	{
		// The parent starts null and must be supplied through setParent before isEnabled is
		// called.
		super(null);
		_compilationUnit = compilationUnit;
		_children = new Vector<IPropertyMetadata>();
	}

	public boolean isRequired()
	{
		return _isRequired;
	}

	public void setRequired(boolean isRequired)
	{
		this._isRequired = isRequired;
	}

	public String getAnnotationName()
	{
		return _annotationName;
	}

	public void setAnnotationName(String annotationName)
	{
		this._annotationName = annotationName;
	}

	public void setPossibleValues(Object[] pValues)
	{
		_possibleValues = pValues;
	}

	public Object[] getPossibleValues()
	{
		return _possibleValues;
	}

    /**
     * @return Returns the isEnum.
     */
    public boolean isEnum() {
        return _isEnum;
    }

    /**
     * @param isEnum The isEnum to set.
     */
    public void setEnum(boolean isEnum) {
        this._isEnum = isEnum;
    }

	/**
	 * Looked up in the registry on every call, passing this attribute.
	 */
	public IPropertyDescriptor getPropertyDescriptor()
	{
		return DescriptorRegistry.getRegistry().getDescriptor(this);
	}

	public String getAttributeName()
	{
		return _attrbuteName;
	}

	public void setAttributeName(String attributeName)
	{
		this._attrbuteName = attributeName;
	}

	public Object getDefaultValue()
	{
		return this._defaultValue;
	}

	public void setDefaultValue(Object defaultValue)
	{
		this._defaultValue = defaultValue;
	}

	public boolean isParent()
	{
		return _isParent;
	}

	public void setIsParent(boolean isParent)
	{
		this._isParent = isParent;
	}

	public Object getCurrentValue()
	{
		return _currentValue;
	}

    /**
     * @return Returns the _isArray.
     */
    public boolean isArray() {
        return _isArray;
    }

    /**
     * @param isArray The _isArray to set.
     */
    public void setIsArray(boolean isArray) {
        this._isArray = isArray;
    }

    public Annotation getAnnotation() {
		return _annotation;
	}

	public void setAnnotation(Annotation _annotation) {
		this._annotation = _annotation;
	}
    public ICompilationUnit getCompilationUnit()
    {
    	return _compilationUnit;
    }

    public void setCompilationUnit(ICompilationUnit unit)
    {
    	_compilationUnit = unit;
    }
    /**
     * Replaces the held annotation with the node returned by ASTUtil.getNewCopyOfNode for the same
     * compilation unit, so later reads see that copy.
     */
    public void updateAnnotation() throws EditFailedException {
    	_annotation = (Annotation) ASTUtil.getNewCopyOfNode(_annotation, _compilationUnit, true);
    }    

	public void setCurrentValue(Object currentValue)
	{
		// String input is turned into a Boolean only when the inherited data type is boolean or
		// java.lang.Boolean: "true" in any case gives TRUE and any other text such as "yes" gives
		// FALSE; all other values are stored unchanged.
		if ( currentValue instanceof String 
				&& ( Boolean.class.getName().equals(_dataType) 
					|| boolean.class.getName().equals(_dataType)))
		{
			currentValue =  Boolean.valueOf((String) currentValue);
		}
		this._currentValue = currentValue;
	}

	public void setParent(IPropertyMetadata parent)
	{
		this._parent = parent;
	}

	/**
	 * Attributes supply no property source of their own; callers get null.
	 */
	public AnnotationPropertySource getPropertySource()
	{
		return null;
	}

	public void parse()
	{
	}

	public Object getSymbolicValue()
	{
		return _symbolicValue;
	}

	public void setSymbolicValue(Object value)
	{
		_symbolicValue = value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.bea.workshop.common.ui.propeditor.driver.IEnableTestable#isEnabled()
	 */
	public boolean isEnabled()
	{
		// An attribute counts as enabled only if its own flag is set and its parent reports
		// enabled, so a disabled parent disables all of its attributes.
		return _isEnabled && getParent().isEnabled();
	}

	public void setEnabled(boolean isEnabled)
	{
		_isEnabled = isEnabled;
	}

	public int compareTo(AttributeMetadata attribute)
	{
		// Orders by attribute name, with a null name sorting before any non-null one: "a" comes
		// before "b", null before "x", and two null names compare equal.
		if(_attrbuteName != null)
		{
			if(attribute._attrbuteName != null)
			{
				return _attrbuteName.compareTo(attribute._attrbuteName);			
			} 
			else
			{
				return 1;
			}		
		}
		else if(attribute._attrbuteName == null)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

}
