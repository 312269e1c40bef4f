package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.informant.metadata.PotentialAnnotation;
import com.bea.workshop.common.informant.metadata.PotentialAnnotationRegistry;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.informantprocessor.InformantProcessor;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.Collections;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Stores information about an Annotation.
 * This class implements IPropertyMetadata and can thus
 * be shared between two different views
 */
public class SingleAnnotationMetadata extends AnnotationMetadata {

    /**
     * The Annotation for which metadata needs to be
     * stored.
     */
    private Annotation _annotation;
    
    /**
     * The type of the Annotation
     */
    private ITypeBinding _annotationType;
    
    /** 
     * The statically gathered annotation information
     * provider
     */
    private static StaticAnnotationInfoProvider _staticProvider;
    
    /**
     * Never assigned in the code here, so isComplex returns false unless a subclass changes it.
     */
    private boolean _complex;
    
    /**
     * Set by parse and read only when this annotation sits directly under the root.
     */
    private boolean _enabled;
    
    /**
     * Constructor
     * @param Annotation annotation - The annotation which needs to be symbolized
     * @param CompilationUnit compilationUnit - Extracted by jdt
     * @param IPropertyMetadata - can be null
     */
    public SingleAnnotationMetadata(Annotation annotation, ICompilationUnit compilationUnit,IPropertyMetadata parent){
        super(parent);
        _annotation = annotation;
        _compilationUnit = compilationUnit;
        // The provider field is static, so each new instance replaces the provider that every
        // instance shares.
        _staticProvider = new StaticAnnotationInfoProvider(_compilationUnit);
        _children = new Vector<IPropertyMetadata>();

        // Parsing runs in the constructor, so children, enabled state and the identifying flag are
        // filled in before the object is used.
        parse();
    }
    
    
    private ITypeBinding getAnnotationType(){
        // A binding that fails to resolve is not cached, so the next call tries again.
        if (_annotationType == null){
            _annotationType = (_annotation != null ? _annotation.resolveTypeBinding() : null);
        }
        return _annotationType;
    }
    
    /**  IPropertyMetadata **/
    
    /**
     *  Get the Annotation name. Must be fully qualified if possible.
     * 
     * @return name of the annotation. Can be empty if not available/applicable
     */
    @Override
    public String getAnnotationName(){
      // Uses the type name as it appears on the annotation node.
      return getAnnotation().getTypeName().toString();
    }
    
    /**
     * Start parsing the annotation.
     * Not all the available information is stored here.
     * Only limited info is stored.
     */
    @Override
    public void parse(){
        
        // Any exception is logged and swallowed, so a failed parse leaves enabled and identifying
        // at whatever they held before.
        try{
            // Get statically resolved information first and put it
            // into the processedSource Vector
            Vector<AttributeMetadata> contentVector = _staticProvider.getAnnotationInformation(_annotation);
            
            // get dynamic part from ast
            if (contentVector != null && contentVector.size() != 0){
                // Static attribute information is required; with none, no children are added.
                overlayStaticWithDynamic(contentVector);   
            }
            
            ITypeBinding annotationType = getAnnotationType();
            // An unresolved annotation type is always disabled.
            this.setEnabled(annotationType != null ? InformantProcessor.isAnnotationEnabled(annotationType.getQualifiedName()) : false);
            String fullName = ASTUtil.getFullyQualifiedName(_annotation);
            PotentialAnnotation annotation = PotentialAnnotationRegistry.get().getPotentialAnnotation(fullName);
            // Identifying only when the registry has an entry for the fully qualified name and
            // that entry is marked identifying.
            this.setIdentifying((annotation != null && annotation.isIdentifying()));
        }catch (Exception e){
            LoggingService.logException(PropeditorPlugin.getDefault(), e);
        }
    }
    
    /**
     *  Returns complex status of the annotation.
     *    
     * @return true if the annotation is complex
     */
    public boolean isComplex() {
        return _complex;
    }
    
    /***
     * A group annotation item will override the
     * annotation associated with all children within it using
     * this method. This is called when a group in the tree is
     * selected by the user and the property source is being 
     * prepared. 
     *  
     * @param annotation
     */
    public void propogateAnnotation(Annotation annotation){
        // Children must be AttributeMetadata and the parent must be a GroupAnnotationMetadata, or
        // the casts fail.
        for (IPropertyMetadata child : _children){
            ((AttributeMetadata)child).setAnnotation(annotation);
        }
        ((GroupAnnotationMetadata)_parent).updateChild(this);
    }
    
    
    /**
     * Sorting needs AttributeMetadata to be comparable and fixes the order in which children are
     * added.
     */
    private void overlayStaticWithDynamic(Vector<AttributeMetadata> contentVector){
        
        // Process static content  ... sort the attributes
        Collections.sort(contentVector);
        
        // A null annotation skips the loop, so no children are added.
        if (_annotation != null && _annotation instanceof Annotation){
            IMemberValuePairBinding[] attributeNodes = ASTUtil.getResolvedMemberValuePairs(_annotation);
            
            // add in mvpb info
            for (int i=0; i<contentVector.size();i++){
                AttributeMetadata metadataItem = contentVector.get(i);
                metadataItem.setAnnotation(_annotation);
                // Only attributes written out in the source have a member value pair; the others
                // keep their static values.
                for (IMemberValuePairBinding attribute : attributeNodes){
                    String name = attribute.getName();
                    if (name != null && name.equals(metadataItem.getAttributeName())){
                      if (attribute.getValue() != null){
                          /* From javadoc. 
                           * For attributes of array type, the value may be an 
                           * Object[] of values of component type
                           */
                          Object value = attribute.getValue();
                          
                          // Array attributes are converted one element at a time so every element
                          // is shown as text.
                          if (value instanceof Object[]){
                              Object[] values = (Object[])value;
                              Object[] displayValues = new Object[values.length];
                              for (int j = 0; j < values.length; j++)
                                  displayValues[j] = getDisplayableValue(values[j]);
                              value = displayValues;
                          } else
                              value = getDisplayableValue(value);
                          metadataItem.setCurrentValue(value);
                          // Same node type that SingleAnnotationPropertySource sets after a user
                          // edit.
                          metadataItem.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_IN_CURRENT_SRC);
                      }
                    }
                }
                
                ITypeBinding annotationType = getAnnotationType();
                
                if (annotationType != null) {
                    // Enabled state and symbolic default are looked up by annotation type and
                    // attribute name, and only when the type resolves.
                    metadataItem.setEnabled(InformantProcessor.getAttribEnabled(annotationType.getQualifiedName(),metadataItem.getAttributeName()));
                    metadataItem.setSymbolicValue(InformantProcessor.getSymbolicDefaults(annotationType.getQualifiedName(), metadataItem.getAttributeName()));
                }
                metadataItem.setParent(this);
                addChild(metadataItem);   
            }
        }
    }
    
    /**
     * Converts type and variable bindings into displayable text.
     */
    private Object getDisplayableValue(Object value){
        // A type binding for java.lang.String is shown as "java.lang.String.class"; a variable
        // binding gives just its simple name.
        if (value instanceof ITypeBinding)
            return ((ITypeBinding)value).getQualifiedName() + ".class";    
        if (value instanceof IVariableBinding)
            return ((IVariableBinding)value).getName();
        return value;
    }
    
    /**
     * @return the _annotation
     */
    public Annotation getAnnotation() {
        return _annotation;
    }
   
    /**
     * Return value to be displayed on the appropriate node in tree viewer
     */
    @Override
    public String getNodeDisplayValue() {
        return _annotation.getTypeName().getFullyQualifiedName();
    }

    /**
     * Always null; this metadata has no property source of its own.
     */
    @Override
    public AnnotationPropertySource getPropertySource() {
        return null;
    }

	@Override
	public boolean isEnabled() {
        // Only a child of the root, or an annotation without a parent, uses its own flag; deeper
        // annotations take the enabled state of their parent.
        IPropertyMetadata parent = getParent();
        if (parent == null || parent.getParent() == null)
            return _enabled;
        else return parent.isEnabled();
	}


	public void setEnabled(boolean enabled) {
		this._enabled = enabled;
	}

}
