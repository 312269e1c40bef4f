package com.bea.workshop.common.ui.propeditor.driver;

import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.Annotation;

/**
 * This class is created to encapsulate all the annotations which are present
 * as siblings
 * 
 * @exclude
 */
public class GroupAnnotationMetadata extends AbstractPropertyMetadata
{

    AnnotationPropertySource _propertySource;

	/**
	 * Builds the children right away from the given annotations; the no-argument parse does
	 * nothing.
	 */
	public GroupAnnotationMetadata(Vector<Object> rootAnnotations,
			ICompilationUnit compilationUnit, AnnotationPropertySource source, 
			IPropertyMetadata parent)
	{
		super(parent);

		_compilationUnit = compilationUnit;
		_children = new Vector<IPropertyMetadata>();
		_propertySource = source;
		
		parse(rootAnnotations);
	}

	/**
	 * Iterates the caller's vector directly. Entries that are neither an Annotation nor a
	 * PotentialAnnotationMetadata are skipped.
	 */
	public void parse(Vector<Object> rootAnnotations)
	{
		SingleAnnotationMetadata metadata;
		for(Object annotation : rootAnnotations) {
			if(annotation instanceof Annotation) {
				metadata = new SingleAnnotationMetadata((Annotation)annotation, _compilationUnit, this);
				metadata.setNodeType(IPropertyMetadata.NORMAL_ANNOTATION_IN_CURRENT_SRC);
				addChild(metadata);
			} else if (annotation instanceof PotentialAnnotationMetadata) {
			    
			    Annotation superAnnotation = ((PotentialAnnotationMetadata)annotation).getSuperAnnotation();
			    //If the current potential annotation corresponds to an actual annotation use that to create
			    //a single annotation metadata (this will ensure that all the derived annotation with the
			    //same name and same super annotation are grouped together)
			    if(superAnnotation != null) {
			        // Built from the super annotation and disabled. It keeps the potential
			        // annotation's identifying flag.
			        metadata = new SingleAnnotationMetadata(superAnnotation, _compilationUnit, this);
		            metadata.setNodeType(IPropertyMetadata.NORMAL_ANNOTATION_IN_CURRENT_SRC);
		            metadata.setEnabled(false);
		            metadata.setIdentifying(((PotentialAnnotationMetadata)annotation).isIdentifying());
		            addChild(metadata);			        
			    } else {
			        // With no super annotation, the potential annotation itself becomes the child.
			        addChild((PotentialAnnotationMetadata)annotation);			        
			    }
			}
		}
	}
	/**
	 * Moves a known child to the end of the list; a child not already present is ignored.
	 */
	public void updateChild(SingleAnnotationMetadata child) 
	{
		if(_children.contains(child)) {
			removeChild(child);
			_children.add(child);			
		}
	}
	
	public void refresh() {
	}
	
	public void restoreDefault()
	{
	}
	
	public AnnotationPropertySource getPropertySource()
	{
	    return _propertySource;
	}

	public void parse()
	{
	}

    /*
     * (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IEnableTestable#isEnabled()
     */
    public boolean isEnabled() {
        IPropertyMetadata parent = getParent();

        return parent == null ? true : parent.isEnabled();
    }
}
