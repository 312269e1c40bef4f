package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ui.propeditor.util.CWriterUtil;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

/**
 * This class represents the Annotation in the annotations that are
 * enabled in the designer ie all annotations in the classpath except invalid ones.
 * This <b>may or may not</b> exist in the annotations parsed from the class file.
 * This class knows only meta-data. It <b>doesn't</b> know how to manipulate it.
 *
 */
public class PotentialAnnotationMetadata extends AnnotationMetadata
{
    List<AttributeMetadata> _attributeMetadatas;

    //shortName of the Annotation this PotentialAnnoationMetadata represents
    private String _annotationName;
    private String _fullyQualifiedAnnotationName;
    private ASTNode _node;
    private String _parentName;
    private boolean _isParent;
	private Annotation _superAnnotation;

    public PotentialAnnotationMetadata(List<AttributeMetadata> attributeMetadatas, String fullyQualifiedAnnotationName, ASTNode node, ICompilationUnit unit, Annotation superAnnotation)
    {
        // Not a parent and with an empty parent name, so isEnabled depends only on the node's
        // problems.
        this(attributeMetadatas, fullyQualifiedAnnotationName, node, false, "", unit, superAnnotation);
    }

    public Annotation getSuperAnnotation() {
		return _superAnnotation;
	}

	/**
	 * The list must be non-null and modifiable, because it is sorted in place by attribute name.
	 * unit must be non-null for the short-name lookup.
	 */
	public PotentialAnnotationMetadata(List<AttributeMetadata> metadataVector, String annotationName, ASTNode node, boolean isParent, String parentName, ICompilationUnit unit, Annotation superAnnotation)
    {
        // Treat all potential annotations as independent, as it is easier to pass them around as PotentialAnnotationMetadata
        super(null);

        _attributeMetadatas = metadataVector;

        // Always sort attributes
        Collections.sort(_attributeMetadatas);        
        
        // Make sure all attributes have the correct parent
        for(AttributeMetadata attribute : _attributeMetadatas)
        {
        	// Parent links point here, so AttributeMetadata.isEnabled consults this object's
        	// isEnabled.
        	attribute.setParent(this);
        }
        
        _fullyQualifiedAnnotationName = annotationName;
        
		// Resolved against the unit's Java project; the fully qualified name is kept separately.
		_annotationName = CWriterUtil.getShortTypeName(_fullyQualifiedAnnotationName, unit.getJavaProject());

		_node = node;

        _isParent = isParent;
        _parentName = parentName;
        _superAnnotation = superAnnotation;
    }

    public String getAnnotationName()
    {
        return _annotationName;
    }

    public String getFullyQualifiedAnnotationName() {
		return _fullyQualifiedAnnotationName;
	}
    
    public List<AttributeMetadata> getAttributeMetadatas()
    {
        return _attributeMetadatas;
    }

    public AnnotationPropertySource getPropertySource()
    {
        return null;
    }

    /**
     * @return Returns the node.
     */
    public ASTNode getNode()
    {
        return _node;
    }

    /**
     * @param node The node to set.
     */
    public void setNode(ASTNode node)
    {
        this._node = node;
    }

    /**
     * @return Returns the _isParent.
     */
    public boolean isParent() {
        return _isParent;
    }

    /**
     * @return Returns the _parentName.
     */
    public String getParentName() {
        return _parentName;
    }

   
    public void parse()
    {
        // Do nothing.
    }

    /*
     * (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IEnableTestable#isEnabled()
     */
    public boolean isEnabled() {
        ASTNode node = getNode();
        
        if (ASTUtil.nodeHasCriticalProblems(node)) {
            return false;
        } else {            
            return getParentName() == null || getParentName().equals(""); //$NON-NLS-1$
        }
    }
}
