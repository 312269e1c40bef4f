package com.bea.workshop.common.ui.propeditor.driver;

import java.util.Vector;

public interface IPropertyMetadata extends IEnableTestable
{
	/**
	 * Suffix of a class literal in source text.
	 */
	String CLASS_END_STRING = ".class";//$NON-NLS-1$

	// This is a minimal set of types for which property editors are created
	//TODO Change these comments to human readable
    
    /* Although potential annotations can be considered
     * to be parents (ie: parent attributes), they aren't considered to be so by our code
     * because normal parents can be managed by the AST without needing special treatment
     * from the property editor.
     * */
    
	/**
	 * This type indicates that the property is an potential annotation
	 * and is not in a source file.
	 * When the annotation is updated, a normal annotation should be written
	 * to the source file instead of updating the annotation attributes.
	 * 
	 * Take this annotation potential annotation as example:
	 * <br>1. this annotation is complied by a package referenced by current source file
	 * <br>2. this annotation is not in current source file
	 * <br>3. this annotation is chosen as parent annotation of current source file.
	 * @see Class#getAnnotations()
	 */
	int POTENTIAL_ANNOTATION_NOT_IN_CURRENT_SRC = 1001;
	
	/**
	 * This type indicates that the property is an potential annotation
	 * and is in current source file
	 * When the annotation is updated, the AST in source file should be
	 * located and updated. 
	 * 
	 */
	int POTENTIAL_ANNOTATION_IN_CURRENT_SRC = 1002;
	
	/**
	 * This type indicates that the property is a normal attribute which has
	 * corresponding entity in source file.
	 * The attribute is declared in sub annotation. ie:
	 * <br> @K3 <br> class T {
	 * <br> @Family1Annotation(Member2 = "111") 
	 * 		<br> @Family2Annotation 
	 * </> @Family1Annotation is the sub annotation of @FamilyAnnoatation2
	 * 
	 */
	int NORMAL_ATTRIBUTE_IN_CURRENT_SRC = 1003;
	
	/**
	 * This type indicates that the property is a normal attribute which has
	 * no corresponding entity in source file. This type also indicates the attribute
	 * has default values and these values are marked as annotation members, instead of
	 * declared but null normal sub annotations. 
	 * 
	 * The attribute is declared in Super annotation. ie:
	 * <br> @K2 <br>class T {
	 * <br> @Family1Annotation(Member2 = "222")
	 * </>@FamilyAnnotation1 is the super annotation of @K2
	 */
	int NORMAL_ATTRIBUTE_NOT_IN_CURRENT_SRC = 1004;
	
	
	/**
	 * Distinct from the other node type values.
	 */
	int NORMAL_ATTRIBUTE_IN_PARENT_SRC = 1005;

	/**
	 * This type indicates that the property is an annotation which
	 * has corresponding entity in source file.
	 * 
	 * When this annotation is updated, the AST in source file should
	 * be located and updated.
	 * see SingleAnnotationMetadata;
	 */
	int NORMAL_ANNOTATION_IN_CURRENT_SRC = 1006;

	/**
	 * This type indicates that annotation has unknown type, and corresponding
	 * attribute descriptor and metaData should be based on data type and other
	 * available information 
	 */
	int UNKNOWN_TYPE = 1007;
        	
     
	// Generic data types for which editors are available	
	
	String PROPERTY_BOOLEAN = "boolean";//$NON-NLS-1$
	String PROPERTY_PARENT = "parent";//$NON-NLS-1$
	/**
	 * Reference types use fully qualified names, while primitives use their keyword, the same form
	 * that Class.getName returns.
	 */
	String PROPERTY_TEXT = "java.lang.String";		 //$NON-NLS-1$
	//UNKNOWN, LATER REPLACE WITH LIST
	String PROPERTY_ENUM = "enum"; //TO BE MOVED //$NON-NLS-1$
	// Primitive data types
	String PROPERTY_INT = "int"; //$NON-NLS-1$
	String PROPERTY_BYTE = "byte"; //$NON-NLS-1$
	String PROPERTY_CHAR = "char"; //$NON-NLS-1$	
	String PROPERTY_SHORT = "short"; //$NON-NLS-1$
	String PROPERTY_LONG = "long"; //$NON-NLS-1$
    String PROPERTY_FLOAT = "float"; //$NON-NLS-1$
	String PROPERTY_DOUBLE = "double"; //$NON-NLS-1$	
    String PROPERTY_CLASS = "java.lang.Class";//$NON-NLS-1$

	Vector<IPropertyMetadata> getChildren();
	IPropertyMetadata getParent();
	String getNodeDisplayValue();
	String getNodeName();
	String getNodeDataType();
	void setNodeDataType(String nodeDataType);
	boolean isCollapsed();

	void addChild(IPropertyMetadata child);
	void removeChild(IPropertyMetadata child);
	void refresh();

	void removeAllChildren();
	void restoreDefault();

	public boolean isParent();
	AnnotationPropertySource getPropertySource();

	public IPropertyMetadata getRoot();
    public int getNodeType();
    public void setNodeType(int nodeType);

}
