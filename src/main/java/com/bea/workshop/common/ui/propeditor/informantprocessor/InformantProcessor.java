package com.bea.workshop.common.ui.propeditor.informantprocessor;

import com.bea.workshop.common.informant.informants.IAnnotationInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.informant.metadata.Prerequisite;
import com.bea.workshop.common.informant.registry.AnnotationInformantRegistry;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.StaticAnnotationInfoProvider;
import com.bea.workshop.common.ui.propeditor.driver.UnresolvedAnnotationException;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.EditorUtility;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

/**
 * Class to process the List of Annotations returned from all the Informants.
 */
public class InformantProcessor {
    
    /** Internal list with all the Annotations. */
    private static List<Object> _annotationsToDisplay;


    /**
     * Informants receive these constants as name() strings, so renaming one changes what
     * informants match on.
     */
    public enum JavaElementType {
        ANNOTATION,
        
        CLASS_DECLARATION, 
        
        CONSTRUCTOR, 
        
        METHOD_DECLARATION,

        PARAMETER,
        
        FIELD_DECLARATION,

        ANNOTATION_TYPE,

        ANNOTATION_TYPE_METHOD

    }

    //symbolic values are strings present in java source file for an attribute 
    // e.g for value of attribute enum and for "MyEnum.test" value is test (activemq transport annotation)  
    private static Map<String, Map<String, Object>> _symbolicDefaults = new HashMap<String, Map<String, Object>>();
    
    //attribute enable/disable metadata
    private static Map<String, Map<String, String>> _isAttribEnabled = new HashMap<String, Map<String, String>>();
    
    // set of disabled annotations
    private static Set<String> _disabledAnnotations = new HashSet<String>();

     /**
     * Return function for AnnotationProcessor to return the sorted list of
     * annotations to display to the UI.
     * @return  List<Object> of Annotations.
     */
     public static List<Object> getPotentialAnnoList() {
         // This is the list from the last setASTNodeFromSource call that built one. Calls that
         // return null leave the previous list in place. It is null before any list is built.
         return _annotationsToDisplay;
     }
     
    /**
     * Gets the sorted AnnotationList for an input Java file from Informants.
     * @param astNode
     * @param annotationList
     * @param compilationUnit
     * @param nodeType
     * @return List of Objects. List of Annotations from source and Informants.
     * returns null is there either no informants or annotations. 
     */
    
    @SuppressWarnings("rawtypes") //$NON-NLS-1$
    public static List<Object> setASTNodeFromSource (ASTNode astNode, List<Annotation> annotationList, ICompilationUnit compilationUnit,
            InformantProcessor.JavaElementType nodeType) {
        // These tables are static and rebuilt on every call. getSymbolicDefaults, getAttribEnabled
        // and isAnnotationEnabled therefore reflect only the most recent call.
        _disabledAnnotations.clear();
        _isAttribEnabled.clear();
        _symbolicDefaults.clear();
        List<InformantAnnotationMetadata> vectAnnotationsInfo = new ArrayList<InformantAnnotationMetadata>();
        
        // Retrieve the IFile corresponding to the specified ICompilationUnit and figure out the content type for that file...
        IContentType contentType = null;
        // compilationUnit must not be null. A resource that is not a file leaves the content type
        // null, so only source annotations are shown.
        IResource javaResource = compilationUnit.getResource();
        if (javaResource instanceof IFile) {
            contentType = EditorUtility.getFileType((IFile) javaResource);
        }
        
        // We need a content type for this informant mapping approach to work at all.
        if (contentType != null) {
            // Loop through the informants looking for anything that is interested in this content type and AST node (type,etc...)
            IAnnotationInformant informants[] = AnnotationInformantRegistry.getInstance().getInformants (compilationUnit.getJavaProject(), contentType.toString());
            // Holds at most one merged entry per fully qualified annotation name.
            vectAnnotationsInfo = getAnnotationListFromInformants(informants, astNode, annotationList, compilationUnit, nodeType, contentType);
            
            List<Object> annotationsToDisplay = new ArrayList<Object>();
           // Generate the metadata for beanproperties
            StaticAnnotationInfoProvider sProvider = new StaticAnnotationInfoProvider(compilationUnit);
            // Source annotations always come first in the display list, ahead of any potential
            // annotations.
            if (annotationList != null) {
                // Loop through the annotations already present in teh source
                for (Annotation annotationFromSrc : annotationList) {
                    annotationsToDisplay.add(annotationFromSrc);
                }
                
                //we should display only the attributes which are there for the searched annotation
                if (astNode instanceof Annotation){
                    for (InformantAnnotationMetadata extraMetadata : vectAnnotationsInfo) {
                        if (extraMetadata != null) {
                            setSymbolicDefaults(extraMetadata);
                            setAttribEnabled(extraMetadata);
                            if (!extraMetadata.isEnabled()){
                                setAnnotationDisabled(extraMetadata.getFullyQualifiedAnnoName());
                            }
                        }
                    }
                    _annotationsToDisplay = annotationsToDisplay;
                    return annotationsToDisplay;
                }
                
                if (vectAnnotationsInfo != null) {
                    for (InformantAnnotationMetadata extraMetadata : vectAnnotationsInfo) {
                        if (!extraMetadata.isEnabled()) {
                            // Disable this annotation
                            setAnnotationDisabled(extraMetadata.getFullyQualifiedAnnoName());
                        }
                        if (extraMetadata != null) {
                            // An annotation already in the source is not offered again as a
                            // potential, but its symbolic defaults and attribute enablement are
                            // still recorded.
                            if (!searchAnnotation(annotationList, extraMetadata)) {
                                // Only add this annotation if it has passed the allow and/or super annotation tests
                                if (extraMetadata.isAllowed() || (extraMetadata.getSuperAnnotation() != null)) {
                                    // Build the list of annotations we want to display in the potential table
                                    annotationsToDisplay.add(createPotentialAnnotationMetadata(extraMetadata, sProvider, astNode, compilationUnit));
                                }
                            }
                            
                            setSymbolicDefaults(extraMetadata);
                            setAttribEnabled(extraMetadata);
                        } else {
                            break;
                        }
                    }
                    _annotationsToDisplay = annotationsToDisplay;
                    return annotationsToDisplay;
                }
                // We reach here only if the vectAnnotationInfo is null.
                _annotationsToDisplay = annotationsToDisplay;
                return annotationsToDisplay;
            } else if (vectAnnotationsInfo != null) {
                // With no source annotations, every informant entry becomes a potential, whatever
                // its allowed or super-annotation state. The symbolic-default and attribute-enable
                // tables stay empty.
                for (InformantAnnotationMetadata extraMetadata : vectAnnotationsInfo) {
                    annotationsToDisplay.add(createPotentialAnnotationMetadata(extraMetadata, sProvider, astNode, compilationUnit));
                }
                _annotationsToDisplay = annotationsToDisplay;
                return annotationsToDisplay;
            }
            
            // If there are neither potentials nor the source ones, we should return null.
            return null;
            
        } else {
            // Couldn't figure out content type...
            if (annotationList != null) {
                // Without a content type, informants are not consulted at all.
                List<Object> annotationsToDisplay = new ArrayList<Object>();
                // Loop through the annotations already present in the source
                    for (Annotation annotationFromSrc : annotationList) {
                        annotationsToDisplay.add(annotationFromSrc);
                    }
                _annotationsToDisplay = annotationsToDisplay;
                return annotationsToDisplay;
            }
        }
        
        // No content type and no annotations in the source.
        return null;
    }

    /**
     * Returns the list of potential annotations from the Informants.
     * Here InformantProcessor acts as the merger.
     * @param informants
     * @param astNode
     * @param annotationList
     * @param compilationUnit
     * @param nodeType
     * @return list of Annotation Metadata
     */
    private static List<InformantAnnotationMetadata> getAnnotationListFromInformants (IAnnotationInformant[] informants, 
            ASTNode astNode,
            List<Annotation> annotationList,
            ICompilationUnit compilationUnit,
            JavaElementType nodeType,
            IContentType contentType){
        // Collects results across all informants. If one informant throws a NullPointerException,
        // its regular annotations are skipped, but its multi-file targets are still gathered.
        List<InformantAnnotationMetadata> finalList = new ArrayList<InformantAnnotationMetadata>();
        for (IAnnotationInformant informant : informants) {
            List<InformantAnnotationMetadata> informantAnnotations = null;
            try {
               informantAnnotations = informant.getAnnotations(astNode, nodeType.name(), contentType, annotationList, compilationUnit);
            }catch(NullPointerException npe){
                LoggingService.logException(PropeditorPlugin.getDefault(), npe, npe.getLocalizedMessage());
                if (compilationUnit != null)
                {
                   try{
                       LoggingService.logException(PropeditorPlugin.getDefault(), npe, compilationUnit.getSource());
                   }
                   catch(JavaModelException e){
                       LoggingService.logException(PropeditorPlugin.getDefault(), e, "got JavaModelException trying to dump java source");
                   }
                }
                // This only stops execution when assertions are enabled. Otherwise processing
                // continues with this informant's multi-file targets.
                assert(false) : "HIT NPE IN JDT, PLEASE SEE LOG FOR JAVA SOURCE AND OPEN A BUGZILLA BUG";  //$NON-NLS-1$
            }
            if (informantAnnotations != null){
                merge(finalList, informantAnnotations);
            }
            
            // Multi-file results are merged by name just like regular results.
            List<InformantAnnotationMetadata> multifileAnnotations = informant.getMultiFileMergeTarget(compilationUnit, astNode, nodeType.name(), annotationList, contentType);
            if (multifileAnnotations != null){
                merge(finalList, multifileAnnotations);
            }
        }
        
        return finalList;
    }
    
    /**
     * Function to merge the annotations into one 'finalList'.
     * @param finalList 
     * @param toAddList
     */
    private static void merge(List<InformantAnnotationMetadata> finalList, List<InformantAnnotationMetadata> toAddList){
        // A match is removed and the merged result appended at the end, so merged entries move to
        // the tail. Example: merging [A] into [A, B] gives [B, A'].
        for (InformantAnnotationMetadata toAdd : toAddList){
            String name = toAdd.getFullyQualifiedAnnoName();
            InformantAnnotationMetadata matched = getMatchedAnnotation(finalList, name);
            if(matched == null){
                finalList.add(toAdd);
            }else{
                finalList.remove(matched);
                finalList.add(merge(toAdd,matched));
            }
        }        
    }
    
    /**
     * Merges the two Informant Metadata objects.
     * @param annotation1
     * @param annotation2
     * @return annotation metadata
     */
    private static InformantAnnotationMetadata merge(InformantAnnotationMetadata annotation1, InformantAnnotationMetadata annotation2)
        //precondition: annotation1,annotation2 not null
    {
        // annotation1 is the incoming entry. Its name and prerequisites win. identifying,
        // deprecated, allowed and parent are OR'd, while enabled requires both.
        String fullyQualAnnName = annotation1.getFullyQualifiedAnnoName();
        boolean identifying = annotation1.isIdentifying() || annotation2.isIdentifying();
        boolean deprecated = annotation1.isDeprecated() || annotation2.isDeprecated();
        boolean isAllowed = annotation1.isAllowed() || annotation2.isAllowed();
        List<Prerequisite> preRequisites = annotation1.getPreRequisites();
        boolean isParent = annotation1.isParent() || annotation2.isParent();
        boolean enabled = (annotation1.isEnabled() && annotation2.isEnabled());
        
        //need to get super name and annotation from whichever metadata has a super 
        Annotation superAnnotation = annotation1.getSuperAnnotation();
        String superName = annotation1.getSuperName();
        
        // The super annotation and super name are always taken together from the same side,
        // preferring annotation1, so the pair stays consistent.
        if (superAnnotation == null){
            superAnnotation = annotation2.getSuperAnnotation();
            superName = annotation2.getSuperName();
        }

        //merge the attributes
        List<InformantAttributeMetadata> attributeDetail = mergeAttributes(annotation1.getAttributeDetail(), annotation2.getAttributeDetail());
        
        //recreate the informant metadata
        InformantAnnotationMetadata metadata = new InformantAnnotationMetadata(fullyQualAnnName, identifying, 
                deprecated, preRequisites, isAllowed, attributeDetail, superAnnotation, superName);
        // The constructor does not take parent or enabled, so they are set afterwards.
        metadata.setParent(isParent);
        metadata.setEnabled(enabled);
        return metadata;
        
    }
    
    /**
     * Merge the attribute metadatas
     * @param attributes1
     * @param attributes2
     * @return list of Informant Attributes
     */    
    private static List<InformantAttributeMetadata> mergeAttributes(List<InformantAttributeMetadata> attributes1, List<InformantAttributeMetadata> attributes2){
        // Need to merge the attribute metadatas in case more than one informed identifies the same annotation
        List<InformantAttributeMetadata> merged = new ArrayList<InformantAttributeMetadata>();
        // The result follows attributes1 order and keeps attributes1 objects, which are modified
        // in place. Attributes found only in attributes2 are not carried over.
        for(int i =0; i < attributes1.size(); i++){
            InformantAttributeMetadata attr1 = attributes1.get(i);
            InformantAttributeMetadata attr2 = getMatched(attributes2, attr1.getAttributeName());
            if (attr2 != null) {
                // A null or empty default is filled from the other side. Example: "" with "5"
                // gives "5". A non-empty value on attr1 always wins.
                if (attr1.getDefaultValue() == null || "".equals(attr1.getDefaultValue())) {  // NOI18N
                    attr1.setDefaultValue(attr2.getDefaultValue());
                }
                if (attr1.getSymbolicDefault() == null || "".equals(attr1.getSymbolicDefault())) {  // NOI18N
                    attr1.setSymbolicDefault(attr2.getSymbolicDefault());
                }
                // If one of the attributes is inherited, then the aggregated one is inherited as well
                attr1.setInherited(attr1.isInherited() || attr2.isInherited());
                
                // Only enable if both attributes are enabled
                attr1.setIsEnabled(attr1.isEnabled() && attr2.isEnabled());
                
                merged.add(attr1);
            } else {
                merged.add(attr1);
            }
        }
        return merged;
        
    }
    
    /**
     * Returns the matched attribute for a name
     * @param attributes
     * @param name
     * @return Attribute with matched 'name'
     */
    private static InformantAttributeMetadata getMatched(List<InformantAttributeMetadata> attributes, String name){
        for (int i =0; i < attributes.size(); i++){
            InformantAttributeMetadata attr = attributes.get(i);
            // Names are compared exactly and case-sensitively. Each attribute name must be
            // non-null.
            if (attr.getAttributeName().equals(name)) {
                return attr;
            }
        }
        return null;
    }
    
    /**
     * returns the annotation from the list for name
     * @param finalList
     * @param name
     * @return Annotation with matched 'name'
     */
    private static InformantAnnotationMetadata getMatchedAnnotation(List<InformantAnnotationMetadata> finalList, String name) {
        for (int i =0; i < finalList.size(); i++){
            InformantAnnotationMetadata anno = finalList.get(i);
            // name must be non-null. The first match is returned, and merge keeps at most one
            // entry per name.
            if (name.equals(anno.getFullyQualifiedAnnoName())) {
                return anno;
            }
        }
        return null;
    }
    
    /**
     * * Set the symbolic default values to internal Map
     * _symbolicDefaults which is Map<Map<>>
     * Creates Map of attribute name and Symbolicvalues
     * creates Map that maps Annotation name to symbolicDefaults
     * 
     * @param extraMetadata
     */
    private static void setSymbolicDefaults(InformantAnnotationMetadata extraMetadata){
       // Replaces any earlier map for the same annotation entirely. Attributes with a null or
       // empty symbolic default are left out. The attribute detail list must be non-null here.
       Map<String,Object> attrNameValue = new HashMap<String, Object>();
       String annoName = extraMetadata.getFullyQualifiedAnnoName();
       List<InformantAttributeMetadata> attrMetadata = extraMetadata.getAttributeDetail();
       for (InformantAttributeMetadata metadata : attrMetadata){
           Object symbolicValue = metadata.getSymbolicDefault();
           if (symbolicValue == null || "".equals(symbolicValue)){ // NOI18N
               continue;
           }else{
               attrNameValue.put(metadata.getAttributeName(), symbolicValue);
           }
       }
       _symbolicDefaults.put(annoName, attrNameValue);
    }
    
    
    /**
     *   Function to return the symbolic defaults set by Informants.
     * 
     *         The symbolic defaults are the strings that appear in source
     *         code when using enums, or other text based values that 
     *         may differ from their actual value. For instance in activemq
     *         an attribute transport uses a string value 'nioSSl' which is
     *         an alias and maps to TransportFactory class. So the Java source
     *         has 'nioSSL' where as actual value is TransportFactory. The Info -
     *         mants need to set the 'TransportFactory' as the value and 'nioSSL'
     *         as the symbolic default.
     *         
     * @param   fullyQualifiedAnnoName
     *              The fully qualified name of annotation class.
     * @param   attrName
     *              The fully qualified name of attribute.
     * @return   symbolic value or null if no value present.
     */
    public static Object getSymbolicDefaults(String fullyQualifiedAnnoName, String attrName){
       Object symValue = null;
       // Null when either the annotation or the attribute has no symbolic default recorded.
       if (_symbolicDefaults.containsKey(fullyQualifiedAnnoName)){
          Map<String,Object> symbolicDefaults = _symbolicDefaults.get(fullyQualifiedAnnoName);
          if (symbolicDefaults.containsKey(attrName)){
             symValue = symbolicDefaults.get(attrName);
          }
        }
        return symValue;
    }
    
    /**
     *  Function to create an Potential Annotation Metadata object.
     *  It sets the object with the extraMetadata got from Informants and the
     *  Beanproperties.
     * 
     * @param extraMetadata
     * @param sProvider
     * @param node
     * @param unit
     * @return Object PotentialAnnotationMetadata.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static PotentialAnnotationMetadata createPotentialAnnotationMetadata(InformantAnnotationMetadata extraMetadata, StaticAnnotationInfoProvider sProvider,
             ASTNode node, ICompilationUnit unit) {
        PotentialAnnotationMetadata annotationPotential = null;
        List<AttributeMetadata> attributeMetadataForPA = mergeMetadatas(extraMetadata, sProvider);
        // Non-parent potentials have every attribute forced enabled, whatever the informants said.
        // Parent potentials keep their enablement and also carry the super name.
        if (!extraMetadata.isParent()){
            annotationPotential = new PotentialAnnotationMetadata( attributeMetadataForPA,
                    extraMetadata.getFullyQualifiedAnnoName(), node, unit, extraMetadata.getSuperAnnotation());
            //enable all the attributes of the potential annotation
            for (AttributeMetadata attribute : attributeMetadataForPA){
                attribute.setEnabled(true);
            }
            
        }else if (extraMetadata.isParent()){
            annotationPotential = new PotentialAnnotationMetadata( attributeMetadataForPA,
                    extraMetadata.getFullyQualifiedAnnoName(), node,
                    extraMetadata.isParent(), extraMetadata.getSuperName(), unit, extraMetadata.getSuperAnnotation());
        }
        annotationPotential.setIdentifying(extraMetadata.isIdentifying());
        return annotationPotential;
    }

    /**
     * 
     * @param annotationsToDisplay
     * @param extraMetadata
     * @return True if matched, false if not.
     */
    @SuppressWarnings("unchecked")
    private static boolean searchAnnotation(List<Annotation> annotationsToDisplay, InformantAnnotationMetadata extraMetadata){
        boolean annFound = false;
        String annName = extraMetadata.getFullyQualifiedAnnoName();
        // Matching uses resolved fully qualified names. A source annotation whose name cannot be
        // resolved never matches.
        if ((annotationsToDisplay != null) && (annName != null )){
            for (Annotation annotationFromSrc: annotationsToDisplay){
                String fullyQualName = ASTUtil.getFullyQualifiedName(annotationFromSrc);
                if ((fullyQualName != null) && (fullyQualName.equals(annName))){
                    annFound = true;
                    break; //annotation exits in the source don't add to output list
                }
            }
            return annFound;
        }
        return false;
    }
    
    /**
     * Merges the AttributeTypes, Attributedefaults of StaticAnnotationInfo 
     * and ExtraBeanProperties into a list of merged metadata
     *  
     * @return Vector of AnnotationAttribute infos(merged metadata)
     */
    private static List<AttributeMetadata> mergeMetadatas(InformantAnnotationMetadata extraAnnotationInfo,
            StaticAnnotationInfoProvider sProvider) {
        
        List<AttributeMetadata> retVectAnnotationInfo = new ArrayList<AttributeMetadata>();
        List<AttributeMetadata> vectAnnotationInfo;
        try {
            // An unresolved annotation is logged and yields an empty list. The potential is then
            // still created, with no attributes.
            vectAnnotationInfo = sProvider.getStaticTypes(extraAnnotationInfo);
            if ( vectAnnotationInfo != null ) {
                for ( AttributeMetadata metadata : vectAnnotationInfo ) {
                    retVectAnnotationInfo.add(metadata);
                }
            }
        } catch (UnresolvedAnnotationException e) {
            LoggingService.logException(PropeditorPlugin.getDefault(), e);
        }

        return retVectAnnotationInfo;
    }
    /**
     *   Function to return the attribute enables set by Informants.
     * 
     *         Some Informants need the attributes need to be disabled 
     *         (some hard coded values) when being presented to the user in
     *         propeditor.
     *         
     * @param   fullyQualifiedAnnoName
     *              The fully qualified name of annotation class.
     * @param   attrName
     *              The fully qualified name of attribute.
     * @return   attribute enable, or true if no value present.
     */
    public static boolean getAttribEnabled(String fullyQualifiedAnnoName, String attrName){
       // Values are stored as "true"/"false" strings. Boolean.valueOf treats anything but "true"
       // (any case) as false. An absent entry means enabled.
       String retAttributeEnable = "true"; // NOI18N
       if (_isAttribEnabled.containsKey(fullyQualifiedAnnoName)){
          Map<String,String> attribEnable = _isAttribEnabled.get(fullyQualifiedAnnoName);
          if (attribEnable.containsKey(attrName)){
              retAttributeEnable = attribEnable.get(attrName);
          }
        }
        return Boolean.valueOf(retAttributeEnable).booleanValue();
    }
    
    /**
     * 
     * @param attribEnabledMetadata
     */
    public static void setAttribEnabled(InformantAnnotationMetadata attribEnabledMetadata){
       // Replaces any earlier map for the annotation. A null attribute list stores an empty map,
       // so all its attributes read as enabled.
       Map<String,String> attrNameValue = new HashMap<String, String>();
       String annoName = attribEnabledMetadata.getFullyQualifiedAnnoName();
       List<InformantAttributeMetadata> attrMetadata = attribEnabledMetadata.getAttributeDetail();
       if (attrMetadata != null){
           for (InformantAttributeMetadata metadata : attrMetadata){
               boolean attribEnable = metadata.isEnabled();
               attrNameValue.put(metadata.getAttributeName(), new Boolean(attribEnable).toString());
            }
       }
       _isAttribEnabled.put(annoName, attrNameValue);
    }
    
    /**
     * 
     * @param annotation
     * @return boolean
     */
    public static boolean isAnnotationEnabled(String annotation) {
        // An annotation is enabled unless the most recent setASTNodeFromSource call marked it
        // disabled.
        return(!_disabledAnnotations.contains(annotation));
    }
    
    /**
     * 
     * @param annotation
     */
    public static void setAnnotationDisabled(String annotation) {
        // Adding the same name twice has no further effect.
        _disabledAnnotations.add(annotation);
    }
}
