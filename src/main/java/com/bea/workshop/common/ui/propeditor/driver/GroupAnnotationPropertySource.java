/*
 * Supplies the property rows for a set of sibling annotations. updateProperties records the
 * annotations to show, and each descriptor refresh wraps them in a new GroupAnnotationMetadata and
 * makes one row per child. Each row's id is a nested PotentialAnnotationPropertySource or
 * SingleAnnotationPropertySource, and getPropertyValue returns that id so the sheet can expand it.
 * The compilation unit, descriptor array and parent page are static, so every instance shares
 * whichever values were set last.
 */
package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ui.propeditor.view.PropertySheetPage;

import java.util.List;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is a sub class of the AnnotationPropertySource class.
 * It provides the property descriptors for multiple sibling annotations in the source code,
 * parsing all these annotations as a group through a GroupAnnotationMetadata.
 * 
 * TODO notForUSe
 * @exclude
 */
public class GroupAnnotationPropertySource extends AnnotationPropertySource
{
    private Vector<Object> _siblingAnnotations;
    
    private static ICompilationUnit _compilationUnit;
    
    private static IPropertyDescriptor[] descriptors;
    
    /**
     * Must be set through setParentPage before fireModelChanged is called, since that method
     * dereferences it without a check.
     */
    private static PropertySheetPage _parentPage;
    
    private IPropertyMetadata _parentMetadata;
    
    public GroupAnnotationPropertySource (IPropertyMetadata parent) {
        super();
        _siblingAnnotations = new Vector<Object>();
        _parentMetadata = parent;
    }

    public void fireModelChanged() {
    	_parentPage.refresh();
    }

    public void setParentPage(PropertySheetPage page) {
    	_parentPage = page;
    }
    
	public void updateProperties(ASTNode compilationUnit, ICompilationUnit originalUnit, List<Object> annotationsToDisplay)
	{
		_siblingAnnotations.clear();
		_compilationUnit = originalUnit;
		
		// When no list is given, the sibling list is left empty and the refresh below produces no
		// rows.
		if(annotationsToDisplay != null)
		{
		    for(Object object : annotationsToDisplay) 
	        {
		        addAnnotation(object);
	        }					    		    
		}
		else 
		{
		    resetProperties();
		}
		
		refreshDescriptors();
	}	

	
    /**
     * Returns the node itself only when it is a BodyDeclaration such as a type, method or field
     * declaration; any other node gives null.
     */
    public ASTNode getEnclosingEntity(ASTNode node)
	{
		// TODO: just finds node of the selected annotation for now.
		if (node instanceof BodyDeclaration)
		{
			return node;
		}
		return null;
	}

	public void resetProperties()
	{
	    _siblingAnnotations.clear();
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
	    refreshDescriptors();
	    return descriptors;
	}
	
	public void addAnnotation(Object annotation) {
	    _siblingAnnotations.add(annotation);
	}
	
	public Vector getAnnotations() {
	    return _siblingAnnotations;
	}
	
	/**
	 * The row id is the nested property source built in refreshDescriptors, so returning it
	 * unchanged hands that source to the sheet as the row's value.
	 */
	public Object getPropertyValue(Object id)
	{
	    return id;
	}
	
	public void setPropertyValue(Object id, Object value)
	{
	}	
	
    public ICompilationUnit getCompilationUnit()
    {
    	return _compilationUnit;
    }

    public void setCompilationUnit(ICompilationUnit unit)
    {
    	_compilationUnit = unit;
    }
	    

	protected void refreshDescriptors()
	{
		Vector<IPropertyDescriptor> propertyDescriptors = new Vector<IPropertyDescriptor>();
		
		// A fresh GroupAnnotationMetadata is built on every refresh from the current siblings; its
		// parsing drops objects that are neither Annotation nodes nor PotentialAnnotationMetadata.
		_metadata = new GroupAnnotationMetadata(_siblingAnnotations, _compilationUnit, this, _parentMetadata);
		
		IPropertyDescriptor descriptor = null;
		if (_metadata != null) {
			Vector<IPropertyMetadata> children = _metadata.getChildren();
			if(children != null && children.size() > 0) {
			    for (IPropertyMetadata metadata : children)
			    {
					// Potential annotations that GroupAnnotationMetadata kept as they were are
					// labelled by their short annotation name; those it turned into
					// SingleAnnotationMetadata, including ones with a super annotation, are
					// labelled by their display value.
					if(metadata instanceof PotentialAnnotationMetadata) {
						PotentialAnnotationPropertySource annotationSource = new PotentialAnnotationPropertySource((PotentialAnnotationMetadata)metadata);
			            descriptor = new PropertyDescriptor(annotationSource, ((PotentialAnnotationMetadata)metadata).getAnnotationName());
						propertyDescriptors.add(descriptor);
						
					} else {			    	
			    		SingleAnnotationPropertySource annotationSource = new SingleAnnotationPropertySource(metadata);
			    		descriptor = new PropertyDescriptor(annotationSource, metadata.getNodeDisplayValue());
						propertyDescriptors.add(descriptor);
						
					}
				}
			}
		}
		// Replaces the shared static array, which getPropertyDescriptors returns directly.
		descriptors = new IPropertyDescriptor[propertyDescriptors.size()];
		propertyDescriptors.copyInto(descriptors);
		propertyDescriptors.clear();
	}
}
