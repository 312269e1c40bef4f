package com.bea.workshop.common.ui.propeditor.util;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ast.EditUtil;
import com.bea.workshop.common.ast.WriterContext;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;
import com.bea.workshop.common.ui.propeditor.driver.ArrayMetadata;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IOpenable;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.ChildPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.internal.corext.dom.NodeFinder;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.TextEdit;

/**
 * List of utility methods used for interacting with the AST framework.
 */

public class ASTUtil {
	
    /**
     * 
     * This method will take a node and if a critical problem is found
     * within the node's source range this will return true.
     */
    public static boolean nodeHasCriticalProblems(ASTNode node) {
        // Returns true only when a problem with this one ID starts inside the node's range. Both
        // ends of the range count, and a problem that starts before the node but runs into it does
        // not. The cast below requires the node to belong to a CompilationUnit tree.
        if (node == null) return false;
        int start = node.getStartPosition();
        int end = start + node.getLength();
        
        CompilationUnit cu = (CompilationUnit) node.getRoot();
                
        for (IProblem problem : cu.getProblems()) {
            int problemStart = problem.getSourceStart();
            // only this problem id is treated as critical
            if (problemStart >= start && problemStart <= end
                && problem.getID() == IProblem.DuplicateMethod) {
                    return true;
            }
        }
        return false;
    }
	
	/**
	 * Adds an attribute + value to the parent node (of type: b1 = b1Value;)
	 * 
	 * @param parent the parent that is getting a annotation
	 * @param attributeName attribute name
	 * @param value the value of the attribute
	 * @param unit the compilation unit that the parent resides in. 
	 * @param insertPosition the position in the target nodes body to insert the node
	 * @throws BadLocationException 
	 * @throws CoreException 
	 */
	public static void addExpression(Annotation parent, String attributeName,
			String value, ICompilationUnit unit, int insertPosition) throws CoreException, BadLocationException {
		// Every edit here is bracketed by startEdit and endEdit with no finally block. If an
		// exception is thrown in between, endEdit is skipped.
		WriterContext context=EditUtil.startEdit(unit, parent);
		CWriterUtil.addExpression(parent, attributeName, value, context, insertPosition);
		EditUtil.endEdit(context);
	}
	

	/**
	 * Writes all of the values of a string attribute (not a parented array or hashmap)
	 * 
	 * @param annotation annotation to write values into (MUST NOT BE FROM AN IBinding type)
	 * @param attrName attribute name
	 * @param values values to be written
	 * @param unit the compilation unit that the parent resides in. 
	 * @throws BadLocationException 
	 * @throws CoreException 
	 */
	public static void setStringValues(Annotation annotation, String attrName,
			List<String> values, ICompilationUnit unit) throws CoreException, BadLocationException {
		
		WriterContext context=EditUtil.startEdit(unit, annotation);
		CWriterUtil.setAttributeArray(annotation,attrName, values, context);
		EditUtil.endEdit(context);
	}
	
	/**
	 * Returns the list of children of this node.
	 * 
	 * @param node
	 * @return direct child nodes of the node
	 */
	@SuppressWarnings("unchecked")
	public static List<ASTNode> children(ASTNode node) {
		ArrayList<ASTNode> children = new ArrayList<ASTNode>();
		// Only child and child-list properties are collected. Simple properties such as
		// identifiers or flags are not nodes and are left out. Children come back in the type's
		// structural property order.
		for (Iterator propIt = node.structuralPropertiesForType().iterator(); propIt.hasNext();) {
			StructuralPropertyDescriptor prop = (StructuralPropertyDescriptor) propIt.next();
			if(prop instanceof ChildListPropertyDescriptor) {
				List ch = ((List) node.getStructuralProperty((ChildListPropertyDescriptor)prop)); 
				if(ch != null) {
					children.addAll(ch);
				}
			} 
			else if (prop instanceof ChildPropertyDescriptor) {
				ASTNode ch = (ASTNode) node.getStructuralProperty((ChildPropertyDescriptor)prop);
				if(ch != null) {
					children.add(ch);
				}
			}
		}
		return children;
	}
	
	public static MemberValuePair getMemberValuePair(ASTNode node, String attribName) {
		List<MemberValuePair> allValues = getMemberValuePairs(node);
		
		// Takes the first pair with this name in depth-first order. Returns null when the node
		// holds no such pair.
		for (MemberValuePair pair : allValues) {
			if (pair.getName().getIdentifier().equals(attribName)) {
				return pair;
			}
		}
		return null;
	}
	
	/**
	 * Depth value that will basically work all children of this node and return all member value pairs
	 * 
	 * @param node 
	 * @return all member value pairs below the node
	 */
	public static List<MemberValuePair> getMemberValuePairs(ASTNode node) {
		ArrayList<MemberValuePair> members = new ArrayList<MemberValuePair>();
		List<ASTNode> children = children(node); 
		// The walk does not descend into a MemberValuePair it has found, so pairs of an annotation
		// nested in that pair's value are not returned.
		for (ASTNode child : children) {
			if (child instanceof MemberValuePair) {
				members.add((MemberValuePair)child);
			}
			else {
				members.addAll(getMemberValuePairs(child));
			}
		}
		return members;
	}
	
	
	/**
	 * Convenience method for resolving annotations. If the resolution fails, this
	 * will return an array of length 0.
	 * 
	 * NOTE: This should NOT be used for looking up sub-values of attribute(s), or
	 * where WRITING is a possibility!!!
	 * 
	 * 
	 * @param annotation annotation to get the resolved member pairs for
	 * @return member value pairs for the specified annotation
	 */
	public static IMemberValuePairBinding[] getResolvedMemberValuePairs(Annotation annotation) {
		
		IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();
		if (resolvedAnnotation != null) {
			// Only pairs written in source are returned; members left at their default value are
			// absent.
			return resolvedAnnotation.getDeclaredMemberValuePairs();
		}
		else {
			return new IMemberValuePairBinding[0];
		}
	}

	private static NormalAnnotation replaceMarkerWithNormalAnnotation(Annotation mAnnotation, WriterContext writerContext){
		assert mAnnotation instanceof MarkerAnnotation : (mAnnotation +"is not a Marker Annotation");
		NormalAnnotation annotation=null;
		AST ast=mAnnotation.getAST();
		annotation=ast.newNormalAnnotation();
		// The name is rebuilt from its text as written, so a simple name stays simple. The new
		// annotation starts with no values.
		annotation.setTypeName(ast.newName(mAnnotation.getTypeName().getFullyQualifiedName()));
		// The replacement goes through the rewrite, so the original node stays in the tree until
		// the rewrite is applied.
		writerContext.getASTRewrite().replace(mAnnotation, annotation, null);
		
		return annotation;
		
	}

	private static NormalAnnotation replaceSingleMemberWithNormalAnnotation(Annotation smAnnotation, WriterContext writerContext){
		assert smAnnotation instanceof SingleMemberAnnotation : (smAnnotation +"is not a Single Member Annotation Annotation");
		NormalAnnotation annotation=null;
		AST ast=smAnnotation.getAST();
		annotation=ast.newNormalAnnotation();
		annotation.setTypeName(ast.newName(smAnnotation.getTypeName().getFullyQualifiedName()));
		writerContext.getASTRewrite().replace(smAnnotation, annotation, null);
		return annotation;
	}

	/**
	 * Sets an attribute of an annotation.
	 * 
	 * @param metadata meta data to use for applying
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	public static void setAnnotationAttribute(AttributeMetadata metadata) throws CoreException, BadLocationException {
		if (metadata.getAnnotation() != null) {
			WriterContext context = EditUtil.startEdit(metadata.getCompilationUnit(), metadata.getAnnotation());
			String type = metadata.getNodeDataType();
			// A type containing '<' is parameterized and is not a plain importable name, so no
			// import is added for it.
			if (type.indexOf('<') == -1){
				CWriterUtil.ensureImport(metadata.getAnnotation(), type, context);			
			}

			Object currentValue = metadata.getCurrentValue();
			// An empty string is a legal value only for String attributes. For any other type it
			// means "unset", and the default value is written instead.
			if ("".equals(currentValue) && !"java.lang.String".equals(metadata.getNodeDataType())) {
				currentValue = metadata.getDefaultValue();
			}
			
			CWriterUtil.setAnnotationAttribute(metadata.getAnnotation(), metadata.getAttributeName(), currentValue, context, CWriterUtil.INSERT_LAST);
			EditUtil.endEdit(context);
		}
	}
	
	/**
	 * Takes an array and sets its value based upon current element raw values to the 
	 * value store on the parent.
	 * 
	 * @param array array to apply raw values for
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	public static void setArrayValue(ArrayMetadata array) throws CoreException, BadLocationException {
		// The array's parent must be an AttributeMetadata, or this cast throws.
		AttributeMetadata parent = ((AttributeMetadata)array.getParent());
		WriterContext context = 
			EditUtil.startEdit(parent.getCompilationUnit(),	parent.getAnnotation());
		CWriterUtil.setAttributeArray(parent.getAnnotation(), parent.getAttributeName(), array.getRawValues(), context);
		EditUtil.endEdit(context);
	}
	
	/**
	 * Take an array and sets its value based upon a List of String raw values.
	 * @param attribute
	 * @param rawValues
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	public static void setArrayValue(AttributeMetadata attribute, List<String> rawValues) throws CoreException, BadLocationException {
		WriterContext context = EditUtil.startEdit(attribute.getCompilationUnit(),attribute.getAnnotation());
		CWriterUtil.setAttributeArray(attribute.getAnnotation(), attribute.getAttributeName(), rawValues, context);
		EditUtil.endEdit(context);
	
	}

	/**
	 * Forces the value store by this metadata to the annotation reference, then commits this
	 * update to backing source.
	 * 
	 * @param metadata
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	@SuppressWarnings("unchecked")
	public static void fireUpdateSource(
			AttributeMetadata metadata) throws CoreException, BadLocationException{
		// The annotation reference is refreshed first, so the writes below target the current
		// node. In the array case the current value must be a List<String>.
		metadata.updateAnnotation();
		if (metadata.isArray()) {
			setStringValues(metadata.getAnnotation(), metadata.getAttributeName(), (List<String>)metadata.getCurrentValue(), metadata.getCompilationUnit());
		}
		else {
			setAnnotationAttribute(metadata);
		}
	}
	
	/**
	 * Executed for array and attribute metadata, deletes the expression from the metadata's annotation.
	 * 
	 * @param metadata 
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	public static void deleteExpression(AttributeMetadata metadata) throws CoreException, BadLocationException {
		Annotation parentAnnotation = metadata.getAnnotation();
		WriterContext context = EditUtil.startEdit(metadata.getCompilationUnit(), parentAnnotation);
		// If the attribute is absent, nothing is removed, but the edit is still started and ended.
		MemberValuePair mvp = getMemberValuePair(parentAnnotation, metadata.getAttributeName());
		if (mvp != null) CWriterUtil.removeElement(mvp, context);		
		EditUtil.endEdit(context);
	}

	
	/**
	 * Generate a list of string elements from their object versions.
	 * 
	 * @param values values to generate list from
	 * @return list of strings
	 */
	@SuppressWarnings("unchecked")
	public static List generateList(Object[] values) {
		ArrayList<String> list = new ArrayList<String>();
		// A null or empty array gives an empty list. A null element becomes the text "null" rather
		// than being skipped.
		if (values != null && values.length > 0) {
			for (Object item : values) {
				if (item != null) list.add(item.toString());
				else list.add("null");
			}
		}
		return list;
	}
	
	/**
	 * Removes a child element from its parent.
	 * 
	 * @param parent parent of an array
	 * @param child the child to remove from the array.
	 * @throws BadLocationException 
	 * @throws CoreException 
	 */
	static final void deleteElement(ASTNode parent, ASTNode child, ICompilationUnit unit)
			throws CoreException, BadLocationException {
			WriterContext context = EditUtil.startEdit(unit, parent);
			CWriterUtil.removeElement(child, context);
			EditUtil.endEdit(context);
	}
	
	/**
	 * Returns the type name of an annotation as it is written in source.
	 * 
	 * @return type name of this annotation, or null if there is no annotation.
	 */
	public static String getNodeName(Annotation annotationNode) {
		if (annotationNode != null) {
			return annotationNode.getTypeName().getFullyQualifiedName(); 
		}
		return null;
	}
	
	
	/**
	 * Returns the qualified name of the resolved annotation type.
	 */
	public static String getNodeName(IAnnotationBinding annotationNode){
	    return annotationNode.getAnnotationType().getQualifiedName();
	}
	
	
	/**
	 * Unified way of returning a full qualified name of an annotation, this method will not
	 * return the simple class name of an annotation (absent resolution) unlike 
	 * {@link Annotation#toString()} and {@link Annotation#getTypeName()}.
	 * 
	 * @return fully qualified name of this annotation, or an empty string if it does not resolve.
	 */
	public static String getFullyQualifiedName(Annotation annotation) {
		String fullyQualifiedName = "";
		
		if ((annotation != null) && (annotation.resolveTypeBinding() != null)) {
			fullyQualifiedName = annotation.resolveTypeBinding().getQualifiedName();
		}
		
		return fullyQualifiedName;
	}
	
	
	/**
	 * Given an AST Node this will walk the AST tree to find the ancestor Annotation
	 * 
	 * PLEASE NOTE: Will return null if there is no parent annotation for this node
	 * 
	 * @param node
	 * @return annotation from ancestor tree
	 */
	public static Annotation getAncestorAnnotation(ASTNode node) {
		ASTNode parent = node.getParent();
		// The root node always yields null, even when it is itself an Annotation. Any other node
		// that is an Annotation is returned as-is. A null node throws.
		if (parent != null) {
			if (node instanceof Annotation) {
				return (Annotation)node;
			}

			return getAncestorAnnotation(parent);
		}
		
		return null;
	}
	
	
	/**
	 * Removes an entire annotation from source.
	 * 
	 * @param annotation annotation to remove.
	 * @param unit the compilation unit that houses the annotation
	 * @throws BadLocationException 
	 * @throws CoreException 
	 */
	public static void deleteAnnotation(Annotation annotation,
			ICompilationUnit unit)  throws CoreException, BadLocationException{
		// Fetching a fresh copy also runs the read-only check and validateEdit before any edit
		// starts.
		ASTNode toEdit = getNewCopyOfNode(annotation, unit, true);
		WriterContext context = EditUtil.startEdit(unit, toEdit);
		CWriterUtil.removeElement(toEdit, context);
		EditUtil.endEdit(context);
	}
	
	
	/**
	 * Retrieves an expression from a collection of expressions by looking for matching name.
	 * 
	 * @param exprs  list of member value pairs from an annotation
	 * @param name name of expression to retrieve
	 * @return a matching expression by name or null
	 */
	public static Expression getExpression(List<MemberValuePair> exprs, String name){
		for(MemberValuePair pair : exprs){
			if(pair.getName().getIdentifier().equals(name)){
				return pair.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Adds a child of type Annotation.
	 * 
	 * @param parent the parent annotation of the child
	 * @param attrName the attribute name of the child
	 * @param annotationName the type name of the child
	 * @param unit the source compilation unit that we are operating over
	 * @param insertPosition the position of a new attribute pair
	 * @throws CoreException 
	 * @throws BadLocationException 
	 */
	public static void addChildAnnotation(Annotation parent, String attrName, String annotationName, ICompilationUnit unit, int insertPosition)
		throws BadLocationException,CoreException   {
		WriterContext context=EditUtil.startEdit(unit, parent);
		CWriterUtil.addChildAnnotation(parent,attrName,annotationName,null,context,insertPosition);
		EditUtil.endEdit(context);
	}
		
	
	
	/**
	 * Adds an Annotation as a value to the array specified in the parent annotation. 
	 * 
	 * @param parent the Base Annotation object
	 * @param arrayName the name of the array
	 * @param annotationName the name of the child annotation
	 * @param unit 
	 * @param insertPosition the position of a new array pair
	 * @throws CoreException 
	 * @throws BadLocationException 
	 * @throws EditFailedException 
	 */
	public static void addAnnotationArrayMember(Annotation parent, String arrayName, 
			String annotationName, ICompilationUnit unit, int insertPosition) throws CoreException, BadLocationException, EditFailedException {
		WriterContext context=EditUtil.startEdit(unit, parent);
		CWriterUtil.addAnnotationArrayMember(parent,arrayName,annotationName,null,context,insertPosition);
		EditUtil.endEdit(context);
	}

	
	/**
	 * 
	 * Looks for an ancestor Annotation for the node passed in. This method
	 * will traverse the tree only up it will never dig down into the nodes children
	 * @param node
	 * @return the node itself if it is an Annotation, otherwise an ancestor Annotation, or null if not found
	 */
	public static Annotation getAnnotation(ASTNode node){
		// Unlike getAncestorAnnotation, this accepts null and also returns a root node that is an
		// Annotation.
		if(isAnnotation(node)){
			return (Annotation)node;
		}else if(node!= null){
			ASTNode parent = node.getParent();
			if(parent!=null){
				return getAnnotation(parent);
			}
		}
		return null;
	}
	
	
	/**
	 * Checks if the specified node is inside an annotation.
	 *
	 * @param node ASTNode to check
	 * @return true if the node is inside an annotation
	 */
	public static boolean insideAnnotation(ASTNode node) {
		if (node != null) {
			// The node itself is not tested, only its ancestors, so an Annotation with no
			// annotation above it gives false.
			ASTNode parent = node.getParent();
			if (parent != null) {
				if (isAnnotation(parent)) {
					return true;
				}

				return insideAnnotation(parent);
			}
		}

		return false;
	}
	
	public static boolean isAnnotation(ASTNode node){
		if(node instanceof Annotation){
			return true;
		}
		return false;
	}

	
	/**
	 * 
	 * Looks for the ancestor AbstractTypeDelclaration (Class or Interface) for the node passed in. This method
	 * will traverse the tree only up it will never dig down into the nodes children
	 * @param node
	 * @return an AbstractTypeDeclaration
	 */
	public static AbstractTypeDeclaration getClassDeclaration(ASTNode node){
		// A package declaration has no enclosing type, so the search restarts from the first type
		// declared in the file.
		if(node instanceof PackageDeclaration){
			node=node.getRoot();
		}
		
		if (node instanceof CompilationUnit) {
			CompilationUnit root = (CompilationUnit) node;
			List<AbstractTypeDeclaration> types = root.types();
			if (types.size() > 0) {
				// Only the first top-level type is considered. A file with no types gives null.
				node = types.get(0);
			} else {
				return null;
			}
		}

		if(isClass(node)){
			return (AbstractTypeDeclaration)node;
		}else{
			ASTNode parent = node.getParent();
			if(parent!=null){
				return getClassDeclaration(parent);
			}	
		}
		return null;
	}
	
	public static boolean isClass(ASTNode node){
		if(node instanceof AbstractTypeDeclaration){
			return true;
		}
		return false;
	}

	
	/**
	 * Returns the list of annotations among the modifiers of the specified node.
	 * 
	 * @param astNode the node to retrieve all annotations from
	 */
	public static List<Annotation> getAnnotationList(BodyDeclaration astNode) {
		List<Annotation> annotationList = new ArrayList<Annotation>();
		List<IExtendedModifier> modifiersList = astNode.modifiers();
		for (IExtendedModifier element : modifiersList) {
			if (element.isAnnotation()) {
				annotationList.add((Annotation) element);
			}
		}
		return annotationList;
	}
	
	/**
	 * Returns the list of annotations among the modifiers of the specified node,
	 * or null if the node is not a SingleVariableDeclaration.
	 * 
	 * @param astNode the node to retrieve all annotations from
	 */
	public static List<Annotation> getParamAnnotationList(ASTNode astNode) {
		// Only applies to SingleVariableDeclaration (Parameter)
		if(astNode instanceof SingleVariableDeclaration) {
			List<Annotation> annotationList = new ArrayList<Annotation>();
			List<IExtendedModifier> modifiersList = ((SingleVariableDeclaration) astNode).modifiers();
			for (IExtendedModifier element : modifiersList) {
				if (element.isAnnotation()) {
					annotationList.add((Annotation) element);
				}
			}
			return annotationList;
		}
		// Null rather than an empty list, so callers can tell "not a parameter" from "no
		// annotations".
		return null;
	}
	
	/**
	 * 
	 * Looks for the ancestor method declaration for the node passed in.
	 * @param node
	 * @return a method declaration or null
	 */
	
	public static MethodDeclaration getMethodDeclaration(ASTNode node){
		if(isMethod(node)){
			return (MethodDeclaration)node;
		}else{
			// The node must not be null.
			ASTNode parent = node.getParent();
			if(parent!=null){
				return getMethodDeclaration(parent);
			}
		}
		return null;
	}
	
	public static boolean isMethod(ASTNode node){
		if(node instanceof MethodDeclaration){
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * Looks for the ancestor parent parameter for the node passe in.
	 * 
	 * @param node
	 * @return a parameter 
	 */
	
	public static ASTNode getParameter(ASTNode node){
		if(isParameter(node)){
			return node;
		}else{
			ASTNode parent = node.getParent();
			if(parent!=null){
				return getParameter(parent);
			}
		}
		return null;
	}
	
	
	public static boolean insideType(ASTNode astNode){
		if(astNode instanceof AbstractTypeDeclaration){
			return true;
		}
		return false;
	}
	
	/**
	 * Check if the node is inside a constructor
	 * 
	 * @param astNode node to check
	 * @return true if node inside constructor
	 */
	public static boolean insideConstructor(ASTNode astNode){
		if(isConstructor(astNode)){
			return true;
		}else{
			ASTNode parent=astNode.getParent();
			if(parent!=null){
				if(isConstructor(parent)){
					return true;
				}
				return insideConstructor(parent);
			}else{
				return false;
			}
		}
	}
	
	
	/**
	 * Check if the node is a constructor
	 * 
	 * @param astNode node to check
	 * @return true if the node is a constructor
	 */
	public static boolean isConstructor(ASTNode astNode){
		if(isMethod(astNode)){
			return ((MethodDeclaration)astNode).isConstructor();
		}
		return false;
	}
	
	
	/**
	 * Check if node is inside a package
	 * 
	 * @param astNode node to check
	 * @return true if inside package
	 */
	public static boolean insidePackage(ASTNode astNode){
		if(isPackage(astNode)){
			return true;
		}else{
			ASTNode parent=astNode.getParent();
			if(parent!=null){
				if(isPackage(parent)){
					return true;
				}
				return insidePackage(parent);
			}else{
				return false;
			}
		}
	}
	
	
	/**
	 * Checks whether the node is a package
	 * 
	 * @param node node to check
	 * @return true if node is a package
	 */
	public static boolean isPackage(ASTNode node) {
		if (node instanceof PackageDeclaration) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if the node is a parameter
	 * 
	 * @param astNode node to check
	 * @return true if node is a parameter
	 */
	public static boolean isParameter(ASTNode astNode){
		// Only method parameters count. A SingleVariableDeclaration in a catch clause or enhanced
		// for loop gives false.
		if(astNode instanceof SingleVariableDeclaration){
			ASTNode parent = astNode.getParent();
			if(parent!=null){
				if(parent instanceof MethodDeclaration){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * Looks for the ancestor field declaration
	 * @param node
	 * @return an field declaration or null
	 */
	
	
	public static ASTNode getFieldDeclaration(ASTNode node){
		
		if(isFieldDeclaration(node)){
			return node;
		}
		
		if(node!=null){
			ASTNode parent = node.getParent();
			if(parent!=null){
				return getFieldDeclaration(parent);
			}
		}
		
		return null;
	}
	
	public static boolean isFieldDeclaration(ASTNode astNode){
		if(astNode instanceof FieldDeclaration){
			return true;
		}
		return false;
	}
	
	public static boolean insideLocalVariable(ASTNode astNode){
		if(astNode instanceof FieldDeclaration){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Creates an AST (abstract Syntax Tree) from a Java source file.
	 * 
	 * @param input input java file
	 * @param astLevel the type of AST to create
	 * @return the created AST (compilation unit (root node of AST))
	 * @throws CoreException
	 */
	public static CompilationUnit createAST(IOpenable input, int astLevel) throws CoreException {
		ASTParser parser = ASTParser.newParser(astLevel);
		CompilationUnit root;
		
		// Bindings are resolved so callers can use resolveBinding and binding keys on the result.
		parser.setResolveBindings(true);
		
		if (input instanceof ICompilationUnit) {
			parser.setSource((ICompilationUnit)input); 
		} else {
			// Any input that is not an ICompilationUnit is cast to IClassFile and throws
			// ClassCastException if it is neither.
			parser.setSource((IClassFile)input);
		}
		root = (CompilationUnit) parser.createAST(null);
		
		if (root == null) 
			throw new CoreException(new Status(IStatus.ERROR, PropeditorPlugin.PLUGIN_ID, IStatus.ERROR, "Could not create AST", new Exception()));
		return root;
	}
	
	public static Annotation getLatestAnnotation(Annotation annotation, ICompilationUnit unit) throws CoreException {
	    
        int startPosition = annotation.getStartPosition();
        // Reconcile first so the new AST reflects the working copy's current contents.
        unit.reconcile();
        CompilationUnit root = createAST(unit, AST.JLS3);
        
        // The probe reuses the old start offset, so it only finds the annotation if the text
        // before it has not shifted. Adding 2 skips the '@' and the first character of the type
        // name. For example, an annotation at offset 100 is probed at 102 with length 1, which
        // lands inside its name.
        ASTNode node = NodeFinder.perform(root, startPosition + 2, 1);
        // The found node is normally the name, so its ancestor Annotation is the one wanted. A hit
        // on the annotation node itself fails insideAnnotation and gives null.
        if(ASTUtil.insideAnnotation(node)){
            return ASTUtil.getAncestorAnnotation(node);
        }

	    return null;
	}
	
    /**
     * Acquired text file buffer for a CompilationUnit.
     * 
     * @param unit a compilation unit (a Java source file part).
     * @return ITextFileBuffer the associated text buffer.
     * @throws CoreException
     */
    public static ITextFileBuffer acquire(ICompilationUnit unit) throws CoreException {
        // Each successful call connects the path to the buffer manager. The buffer stays connected
        // until a matching disconnect for the same path.
        Assert.isNotNull(unit);
        IResource resource= unit.getResource();
        
        // Returns null for a unit that is not backed by a workspace file.
        if (resource != null && resource.getType() == IResource.FILE) {
            IPath path= resource.getFullPath();

            FileBuffers.getTextFileBufferManager().connect(path, new NullProgressMonitor());
            return FileBuffers.getTextFileBufferManager().getTextFileBuffer(path);
        }
        
        return null;
    }
	
	public static void endEdit(WriterContext ctx) throws BadLocationException, JavaModelException, CoreException{
		assert ctx != null : "Must provide a WriterContext";
        ITextFileBuffer buffer = null;
        IDocument doc = null;
            buffer = acquire(ctx.getICompilationUnit());
        try {
            doc=buffer.getDocument();
        
		// The rewrite is computed against the same document it is then applied to. Both must be
		// the same text that the rewrite's AST was parsed from.
		TextEdit edits = ctx.getASTRewrite().rewriteAST(doc,null);
		edits.apply(doc);
        
		// The buffer is written to disk with overwrite, before the working copy is committed.
		buffer.commit(null,true);
						
		// The working copy is committed and discarded only when the context asks for it. Otherwise
		// it stays open for the owner of the context.
		if(ctx.shouldCommit()){
			ctx.getICompilationUnit().commitWorkingCopy(false, null);
			ctx.getICompilationUnit().discardWorkingCopy();
		}
        } finally {
            // The connection that acquire made is released on every path.
            if (buffer != null)
                FileBuffers.getTextFileBufferManager().disconnect(buffer.getLocation(), new NullProgressMonitor());
        }
	}
	
	public static NormalAnnotation addAnnFromContMenu(ASTNode node, String nameOfAnn, ICompilationUnit unit, int insertPosition)throws CoreException, BadLocationException
	{
		NormalAnnotation normalAnnotation=null;
		// The edit must run against a freshly parsed node, because the passed node may belong to a
		// stale AST. Null means the node could not be found again.
		node = getNewCopyOfNode(node, unit, true);
		if (node == null) return null;

		WriterContext context=EditUtil.startEdit(unit, node);
		if (node instanceof SingleVariableDeclaration) {
			normalAnnotation = 
				CWriterUtil.addParameterAnnotation(
					(SingleVariableDeclaration) node, nameOfAnn, null,context, insertPosition);
		}
		else {
			if(node instanceof CompilationUnit){
				// A compilation unit target is redirected to its first type. A file with no types
				// throws here.
				node = (AbstractTypeDeclaration)((CompilationUnit)node).types().get(0);	
				assert node != null;
			}
			if(node instanceof BodyDeclaration){
				normalAnnotation=CWriterUtil.addAnnotation((BodyDeclaration)node, nameOfAnn, null,context, insertPosition);
			}
			else {
				// An unsupported node type is only logged. The edit is still ended, and the method
				// returns null.
				LoggingService.logDebug(PropeditorPlugin.getDefault(), 
					"Insertion on unhandled or unknown node type");
			}
		}

		EditUtil.endEdit(context);
		
		return normalAnnotation;
		
	}
	
	public static String getSimpleFromFullyQualifiedName(String qualAnnName) {
		
		int indexOfDelimeter = qualAnnName.lastIndexOf(".");
		// "a.b.Outer$Inner" gives "Outer$Inner". A name with no dot is returned whole, because -1
		// + 1 gives offset 0.
		return qualAnnName.substring(indexOfDelimeter + 1);
	}
	
	
	@SuppressWarnings("unchecked")
	public static void addAnnotationAndAttribute(AttributeMetadata attribute, Object value) throws CoreException, BadLocationException {
		ASTNode targetNode = AnnotationPropertyDriver.getInstance().getCurrentASTNodeForEdit();
		if (targetNode == null) {
			// This is a null target node, reported as a BadLocationException so callers handle it
			// like other source failures.
			throw new BadLocationException("Can't add annotation because code is malformed.");
		}		
		AST ast = targetNode.getAST();
		WriterContext context = EditUtil.startEdit(attribute.getCompilationUnit(), targetNode);

		NormalAnnotation annotation = ast.newNormalAnnotation();

		String shortName = CWriterUtil.getShortTypeName(attribute.getAnnotationName(), context);
		Name annotationName = ast.newName(shortName);
		// The type name below is the short form, so the fully qualified name is kept as a node
		// property.
		annotation.setProperty("fqName", attribute.getAnnotationName());
		annotation.setTypeName(annotationName);
		MemberValuePair mvp = ast.newMemberValuePair();
		if(attribute.isArray()) {
			SimpleName attributeName = ast.newSimpleName(attribute.getAttributeName());
			mvp.setName(attributeName);
			ArrayInitializer array = ast.newArrayInitializer();
			mvp.setValue(array);
			if(attribute.isParent()) {
				CWriterUtil.addAnnotationArrayMember(annotation, attribute.getAttributeName(), attribute.getNodeDataType(), null, context, CWriterUtil.INSERT_LAST);
			} else{
				CWriterUtil.setAttributeArray(annotation, attribute.getAttributeName(), (List<String>)attribute.getCurrentValue(), context);
			}
		} else if(attribute.isParent()) {
			CWriterUtil.addChildAnnotation(annotation, attribute.getAttributeName(), attribute.getNodeDataType(), null, context, CWriterUtil.INSERT_LAST);
		} else {
			// A null value is written as an empty string.
			String valueString = value!=null? value.toString(): "";

			if(attribute.isEnum()) {
				String enumName = getSimpleFromFullyQualifiedName(attribute.getNodeDataType());
				// Nested enum types use '$' in binary names. For example, "Outer$Inner" becomes
				// "Outer.Inner", and the value is then written as Outer.Inner.VALUE.
				enumName = enumName.replace('$', '.');
				Expression expr =  ast.newQualifiedName(ast.newName(enumName), ast.newSimpleName(valueString));
				mvp.setValue(expr);
				mvp.setName(ast.newSimpleName(attribute.getAttributeName()));
			} else {
				Expression literalValue = createLiteralExpression(valueString,attribute.getNodeDataType(),ast);
				mvp.setValue(literalValue);
				mvp.setName(ast.newSimpleName(attribute.getAttributeName()));
			}
			
			ListRewrite valuesRewrite = context.getASTRewrite().getListRewrite(annotation, NormalAnnotation.VALUES_PROPERTY);
			valuesRewrite.insertLast(mvp, null);
		}

		// Imports are added for both the annotation type and the attribute's data type before the
		// annotation is placed.
		CWriterUtil.ensureImport(targetNode, attribute.getAnnotationName(), context);
		CWriterUtil.ensureImport(targetNode, attribute.getNodeDataType(), context);
		if(targetNode instanceof CompilationUnit){
			// Imports are handled on the compilation unit, but the annotation itself must go on
			// the first type's modifiers.
			targetNode = (ASTNode)((CompilationUnit)targetNode).types().get(0);
		}
		
		ListRewrite modifiersRewrite = context.getASTRewrite().getListRewrite(targetNode, getModifiers(targetNode));
		
		AnnotationMetadata parent = (AnnotationMetadata) attribute.getParent();
		// A non-identifying annotation goes before the first keyword modifier, after any
		// annotations that precede it. For "@A public static", the new annotation lands between @A
		// and public. With no keyword modifiers it is appended last.
		if (!parent.isIdentifying()) {
			Modifier insertBefore = null;
			List<IExtendedModifier> modifiersList;
			
			if (targetNode instanceof BodyDeclaration) {
				modifiersList = ((BodyDeclaration) targetNode).modifiers();
			}
			else if (targetNode instanceof SingleVariableDeclaration) {
				modifiersList = ((SingleVariableDeclaration) targetNode).modifiers();
			}
			
			else {
				modifiersList = Collections.emptyList();
			}
			
			for (IExtendedModifier modifier : modifiersList) {
				if (!modifier.isAnnotation()) {
					insertBefore = (Modifier) modifier;
					break;
				}
			}
			
			if (insertBefore != null) {
				modifiersRewrite.insertBefore(annotation, insertBefore, null);
			} else {
				modifiersRewrite.insertLast(annotation, null);
			}
		} else {
			// An identifying annotation always goes first, ahead of every other modifier.
			modifiersRewrite.insertFirst(annotation, null);
		}
		
		EditUtil.endEdit(context);
	}
	
	
	/**
	 * This method creates an AST.Expression Object and adds the string value that 
	 * was passed in.  The type of expression is determined by the type parameter.
	 * @param value The value of the expression
	 * @param expType The string version of the tye of the expression
	 * @param ast The abstract Syntax Tree of the current annotaiton
	 * @return AST.Expression of the correct type, with its value provided
	 */
	public static Expression createLiteralExpression(String value, String expType, AST ast) {
		Expression expr = null;
		
		if ((Boolean.class.getName().equals(expType)) || (boolean.class.getName()
				.equals(expType))) {
			// Any text other than "true", ignoring case, gives false.
			expr = ast.newBooleanLiteral(Boolean.valueOf(value));
		}
		else if ((Integer.class.getName().equals(expType)) || (int.class
				.getName().equals(expType))) {
			// The text is used verbatim as the number token. newNumberLiteral rejects text that is
			// not a valid Java number token.
			expr = ast.newNumberLiteral(value);
		}
		else if ((Long.class.getName().equals(expType)) || (long.class
				.getName().equals(expType))) {
			expr = ast.newNumberLiteral(value);
		}
		else if ((Float.class.getName().equals(expType)) || (float.class
				.getName().equals(expType))) {
			expr = ast.newNumberLiteral(Float.valueOf(value) + "f");
		}
		else if ((Double.class.getName().equals(expType)) || (double.class
				.getName().equals(expType))) {
			expr = ast.newNumberLiteral(value);
		}
		else if (Class.class.getName().equals(expType)) {
			TypeLiteral type = ast.newTypeLiteral();
			// The value names the class, with or without its ".class" suffix.
			type.setType(ast.newSimpleType(ast.newName(value.replaceAll("\\.class$", ""))));

			expr = type;
		}
		else {
			// setLiteralValue adds the quotes and escapes the value, so the raw text is passed
			// unquoted.
			expr = ast.newStringLiteral();
			((StringLiteral)expr).setLiteralValue(value);
		}
		return expr;
	}
	
	/**
	 * For a body declaration passed in, it returns the correct modifiers property.
	 * @param node A body declaration for which we will return the modifers.
	 * @return The modifiers of the body declaration
	 */
	private static ChildListPropertyDescriptor getModifiers(ASTNode node) {
		if (node instanceof BodyDeclaration) {
			return ((BodyDeclaration) node).getModifiersProperty();
		}
		else if (node instanceof VariableDeclaration) {
			// For SingleVariableDeclaration this is the modifier list that can hold annotations.
			return SingleVariableDeclaration.MODIFIERS2_PROPERTY;
		}
		
		// Any other node type has no modifier list that can be used here, and gives null when
		// assertions are off.
		assert (false) : "Unsupported type " + node.getClass().getName();
		return null;
	}
	
	public static ASTNode getNewCopyOfNode(ASTNode node, ICompilationUnit unit, boolean validateEdit) throws EditFailedException {
		if (unit != null && validateEdit) {
			IFile file = (IFile) unit.getResource();
			// Only read-only files go through validateEdit, which may prompt the user with the
			// active shell.
			if (file.isReadOnly()) {
			    IStatus status = ResourcesPlugin.getWorkspace().validateEdit(
			    		new IFile[] { file }, Display.getDefault().getActiveShell());
			    if (!status.isOK()) {
			    	// The edit lock is released before throwing, so a refused edit does not leave
			    	// the editor locked.
			    	EditManager.getEditManager().unlock();
		    		throw new EditFailedException(status);
			    }
			}
		}

		// Nodes are matched across ASTs by binding key, because the old node belongs to a
		// different tree from the fresh one.
		Object binding = null;
		if(node instanceof MethodDeclaration) {
			binding = ((MethodDeclaration)node).resolveBinding();
		}
		else if(node instanceof AbstractTypeDeclaration){
			binding = ((AbstractTypeDeclaration)node).resolveBinding();
		}
		else if(node instanceof PackageDeclaration){
			binding = ((PackageDeclaration)node).resolveBinding();
		}
		else if (node instanceof FieldDeclaration) {
			FieldDeclaration field = (FieldDeclaration) node;
			List fragments = field.fragments();
			// A field with no fragments has no binding, so the method falls through and returns
			// null.
			if (fragments.size() > 0) {
				// if this field has many variables declare, we are restricted to the first.
				VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(0);
				fragment.resolveBinding();
				
				// The fragment is located in the fresh AST, and the FieldDeclaration that holds it
				// is returned.
				VariableDeclarationFragment newFragment = (VariableDeclarationFragment)
					getNewCopyOfNode(fragment, unit, false);
				if (newFragment != null) {
					return newFragment.getParent();
				}
				return null;
			}
		}
		else if(node instanceof VariableDeclarationFragment) {
			binding = ((VariableDeclarationFragment)node).resolveBinding();
		}
		else if (node instanceof AnnotationTypeMemberDeclaration) {
			binding = ((AnnotationTypeMemberDeclaration)node).resolveBinding();
		}
		else if(node instanceof CompilationUnit){
			// A compilation unit is simply reparsed. The unit must not be null here.
			return createNewCompilationUnit(unit);
		}
		else if(node instanceof SingleVariableDeclaration){
			binding = ((SingleVariableDeclaration)node).resolveBinding();
		}else if (node instanceof Annotation){
			try {
				return getLatestAnnotation((Annotation)node,unit);
			} catch (CoreException ce) {
				// CoreException is rewrapped so callers only need to handle EditFailedException.
				throw new EditFailedException(ce.getStatus());
			}
		}
		
		String key=binding!=null?((IBinding)binding).getKey():null;
		if(key!=null){
			CompilationUnit root = createNewCompilationUnit(unit);
			return root.findDeclaringNode(key);
		}

		// Reached for node types not listed above and for nodes whose binding does not resolve.
		return null;
	}
	
    public static CompilationUnit createNewCompilationUnit(ICompilationUnit unit) {
        // This is parsed fresh from the unit's current contents at JLS3 with bindings, so binding
        // keys and findDeclaringNode work on the result.
        ASTParser cleanParser = ASTParser.newParser(AST.JLS3);
        cleanParser.setResolveBindings(true);
        cleanParser.setSource(unit);

        return (CompilationUnit)cleanParser.createAST(null);
    }
}
