/*
 * Edits annotations in Java source by recording changes in the ASTRewrite held by the
 * WriterContext, not by changing the parsed tree itself. The public entry points add annotations
 * to declarations or parameters, nest annotations inside others, and set, replace or remove
 * attribute values. Before touching attributes, they pass marker and single-member annotations
 * through ensureNormalAnnotation and then keep working on the node it returns. New annotation
 * types are imported by ensureImport and written with the short name from getShortTypeName. String
 * values become typed expressions in createExpression, driven by the attribute's return type from
 * getAttributeTypeBinding; lookups read the rewrite's pending lists, so earlier edits in the same
 * rewrite are visible.
 */
package com.bea.workshop.common.ui.propeditor.util;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.ast.WriterContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.BindingKey;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTRequestor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ChildListPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;

public class CWriterUtil {

    /**
     * Key of the node property that holds an annotation's fully qualified type name. Nodes built
     * here carry no bindings, so getAttributeTypeBinding reads this property to resolve their type
     * later.
     */
    private static final String FQ_NAME_PROP = "fqName"; //$NON-NLS-1$
    private static final String VALUE_ATTR_NAME = "value"; //$NON-NLS-1$

    /**
     * Position sentinels shared by the insert methods: 0 means first and -1 means last (with a
     * special rule in addAnnotation). Any other value is passed to ListRewrite.insertAt as an
     * index into the rewritten list.
     */
    public static int INSERT_FIRST = 0;
    public static int INSERT_LAST = -1;

    
    /**
     * Returns the annotation called name on parent as a NormalAnnotation, trying three cases in
     * turn: an existing normal annotation is returned as is, a marker or single-member one is
     * converted, and a missing one is added with no attributes before the first keyword modifier.
     */
    public static NormalAnnotation ensureNormalAnnotation(BodyDeclaration parent, String name, WriterContext ctx) {
        
        // The match is looked up on the original declaration, so an annotation added earlier in
        // this same rewrite is not found here.
        Annotation ann = ReaderUtil.findAnnotationMatch(parent, name);
        if (ann instanceof NormalAnnotation) {
            return (NormalAnnotation)ann;
        }

        if (ann != null) {
            return ensureNormalAnnotation(ann, ctx);
        }
        else {
            // Passing null attributes creates an empty @Name() annotation and also imports its
            // type.
            return addAnnotation(parent, name, null, ctx, INSERT_LAST);
        }
    }

    //Converts an annotation into a NormalAnnotation.
    public static NormalAnnotation ensureNormalAnnotation(Annotation annotation, WriterContext ctx) {

        // Builds a NormalAnnotation with the same type name and records it as a replacement for
        // the original. Each call on a non-normal node builds and records a fresh replacement, so
        // callers keep using the returned node and do not convert the original again.
        assert annotation != null;

        if (annotation instanceof NormalAnnotation) {
            return (NormalAnnotation) annotation;
        }
        
        AST ast = annotation.getAST();
        NormalAnnotation normalAnn = ast.newNormalAnnotation();
        // The type name is copied exactly as it is written in the source, for example Foo or
        // p.Foo, not as the resolved name.
        normalAnn.setTypeName(ast.newName(annotation.getTypeName().getFullyQualifiedName()));

        // The original may itself have been built here and carry no binding. In that case its
        // stored name is reused; otherwise the name comes from the resolved annotation binding.
        String fqName = (String) annotation.getProperty(FQ_NAME_PROP);
        if (fqName == null) {
            IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();
            ITypeBinding typeBinding = null;
            if (resolvedAnnotation != null) {
                typeBinding = resolvedAnnotation.getAnnotationType();
                fqName = typeBinding.getQualifiedName();
            }
        }
        // The new node has no binding of its own, so this stored name is the only way later
        // lookups can find its type.
        normalAnn.setProperty(FQ_NAME_PROP, fqName);
        
        // The replacement exists only in the rewrite: the original tree still holds the old node,
        // and that old node keeps its binding for later lookups.
        ctx.getASTRewrite().replace(annotation, normalAnn, null);
        
        // A SingleMemberAnnotation has no members so we explicitly construct one
        // out of the existing content.
        if (annotation instanceof SingleMemberAnnotation) {
            SingleMemberAnnotation singleAnn = (SingleMemberAnnotation)annotation;
            Expression value = singleAnn.getValue();
            if (value != null) {
                MemberValuePair mvp = ast.newMemberValuePair();
                mvp.setName(ast.newSimpleName(VALUE_ATTR_NAME));
                // A copy target moves the existing source text of the value into the new pair, so
                // @A(x) becomes @A(value = x) with x unchanged. A marker annotation has no value
                // and ends up as @A().
                ASTNode newValue = ctx.getASTRewrite().createCopyTarget(value);
                mvp.setValue((Expression)newValue);
                addChildToAnnotation(normalAnn, mvp, ctx, INSERT_LAST);
            }
        }

        return normalAnn;
    }

    //INSERTLAST == 0xFFFFFFFF
    //Has to be inserted before the first java modifier (public, private etc);	
    //If no modifiers, it is put at the very end	
    public static NormalAnnotation addAnnotation(BodyDeclaration parent, String name, Map<String, String> attrs, WriterContext ctx, int insertPosition) {

        assert parent != null;
        assert name != null;

        // The import is recorded before the annotation is created. createAnnotation writes the
        // short name, and that short name needs the import to compile.
        ensureImport(parent, name, ctx);

        NormalAnnotation annotation = createAnnotation(name, attrs, ctx);

        // The changes go to the rewrite's modifiers list, not to parent.modifiers(). That list
        // holds annotations and keyword modifiers together.
        ListRewrite modifiersRewrite = ctx.getASTRewrite().getListRewrite(parent, parent.getModifiersProperty());
        // INSERT_FIRST puts the annotation before everything already present, including other
        // annotations.
        if (insertPosition == INSERT_FIRST) {
            modifiersRewrite.insertFirst(annotation, null);
        }
        else if (insertPosition == INSERT_LAST) {
            //If the parent has no modifiers, it'll add it at the end.	
            List<IExtendedModifier> modifiersList = (List<IExtendedModifier>)parent.modifiers();
            // For INSERT_LAST, the search runs over the original modifiers, so keywords added
            // earlier in this rewrite are not considered. For example, with @X public void m(),
            // the new annotation lands between @X and public.
            if (modifiersList != null) {
                Modifier firstModifier = null;
                //Find the first modifier (public, private,etc)	
                for (IExtendedModifier modifier : modifiersList) {
                    if (modifier.isModifier()) {
                        firstModifier = (Modifier)modifier;
                        break;
                    }
                }
                if (firstModifier != null) {
                    // When there are only annotations, or nothing at all, the else branches append
                    // at the end, after any existing annotations.
                    modifiersRewrite.insertBefore(annotation, firstModifier, null);
                } else {
                    modifiersRewrite.insertLast(annotation, null);
                }
            } else {
                modifiersRewrite.insertLast(annotation, null);
            }
        }
        //Allow insertion in a specific location	
        else {
            // Any other position is an index into the rewritten modifiers list, and that list
            // counts existing annotations and keywords alike.
            modifiersRewrite.insertAt(annotation, insertPosition, null);
        }

        return annotation;
    }

    public static NormalAnnotation addChildAnnotation(Annotation parent, String attrName, String annotationName,
                                               Map<String, String> attrs, WriterContext ctx, int insertPosition) {

        assert parent != null;

        // Converting first ensures there is a values list to insert into. The nested annotation is
        // then added to the converted node, not to the original.
        NormalAnnotation normalParent = ensureNormalAnnotation(parent, ctx);
        ensureImport(parent, annotationName, ctx);
        AST ast = normalParent.getAST();
        NormalAnnotation annotation = createAnnotation(annotationName, attrs, ctx);
        if (attrName != null) {
            MemberValuePair mvp = ast.newMemberValuePair();
            mvp.setName(ast.newSimpleName(attrName));
            mvp.setValue(annotation);
            addChildToAnnotation(normalParent, mvp, ctx, insertPosition);
        } else {
            addChildToAnnotation(normalParent, annotation, ctx, insertPosition);
        }
        
        return annotation;
    }

    /**
     * Builds a detached NormalAnnotation from the rewrite's AST. Its type is written as the short
     * name, for example p.Outer.Inner becomes Outer.Inner, and the attributes are set through the
     * rewrite. It does not import the type; every caller in this class calls ensureImport first.
     */
    static NormalAnnotation createAnnotation(String annotationName, Map<String, String> attrs, WriterContext ctx) {
        
        AST ast = ctx.getASTRewrite().getAST();
        NormalAnnotation annotation = ast.newNormalAnnotation();

        String shortName = getShortTypeName(annotationName, ctx);
        annotation.setTypeName(ast.newName(shortName));
        
        // Remember the fully qualified name for later type lookups
        annotation.setProperty(FQ_NAME_PROP, annotationName);
        setAnnotationAttributes(annotation, attrs, ctx);

        return annotation;
    }

    /**
     * Adds or replaces each attribute in attrs, in the map's iteration order, and leaves
     * attributes not named in attrs as they are. A null map instead removes every attribute, while
     * an empty map changes nothing.
     */
    public static void setAnnotationAttributes(Annotation annotation, Map<String, String> attrs, WriterContext ctx) {

        assert ctx != null;
        assert annotation != null;

        NormalAnnotation normalAnnotation = ensureNormalAnnotation(annotation, ctx);

        if (attrs != null) {
            // Add the entries if there are some
            // Replace the values that already exist
            for (Iterator iter = attrs.keySet().iterator(); iter.hasNext();) {
                String name = (String)iter.next();
                String value = attrs.get(name);
                setAnnotationAttribute(normalAnnotation, name, value, ctx, INSERT_LAST);
            }
        } else {
            //Remove all attributes.	
            ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(normalAnnotation,
                NormalAnnotation.VALUES_PROPERTY);
            // The rewritten list is used so that pairs added earlier in this rewrite are removed
            // too, and pairs already removed are not removed again.
            List values = valuesRewrite.getRewrittenList();

            for (int i = 0; i < values.size(); i++) {
                valuesRewrite.remove((ASTNode)values.get(i), null);
            }
        }
    }

    // Adds an annotation to an array. If the array doesn't exist it will create it
    public static NormalAnnotation addAnnotationArrayMember(Annotation parent, String arrayName, String annotationName,
                                                     Map<String, String> attrs, WriterContext ctx, int insertPosition) {

        // Appends a new annotation to the array held by attribute arrayName, creating or widening
        // that array when needed. insertPosition only places a newly created pair; the annotation
        // always goes at the end of the array.
        assert parent != null;

        ensureImport(parent, annotationName, ctx);

        NormalAnnotation normalParent = ensureNormalAnnotation(parent, ctx);
        AST ast = normalParent.getAST();

        ListRewrite parentValuesRewrite = ctx.getASTRewrite().getListRewrite(normalParent, 
                 NormalAnnotation.VALUES_PROPERTY);

        // The value of arrayName is searched in the rewritten pair list, so a pair added earlier
        // in this rewrite counts as existing. null means there is no such attribute yet.
        Expression fwdExpr = ASTUtil.getExpression(parentValuesRewrite.getRewrittenList(), arrayName);
        ArrayInitializer ai = null;

        // Array doesn't exist. Create it.
        if (fwdExpr == null) {
            MemberValuePair mvp = ast.newMemberValuePair();
            mvp.setName(ast.newSimpleName(arrayName));
            ai = ast.newArrayInitializer();
            mvp.setValue(ai);

            // The new pair starts with an empty initializer, and the annotation is appended to it
            // below, giving arrayName = {@New}.
            if (insertPosition == INSERT_FIRST) {
                parentValuesRewrite.insertFirst(mvp, null);
            } else if (insertPosition == INSERT_LAST) {
                parentValuesRewrite.insertLast(mvp, null);
            } else {
                parentValuesRewrite.insertAt(mvp, insertPosition, null);
            }
        }
        // Array exists
        else if (fwdExpr instanceof ArrayInitializer) {
            ai = (ArrayInitializer)fwdExpr;
        }
        // A single value written without braces becomes the first element of a new array.
        else {
            // A single value keeps its source through a copy target and becomes element one. For
            // example, items = @A followed by adding B gives items = {@A, @B}.
            ai = ast.newArrayInitializer();
            ai.expressions().add(ctx.getASTRewrite().createCopyTarget(fwdExpr));
            ctx.getASTRewrite().replace(fwdExpr, ai, null);
        }

        NormalAnnotation annotation = createAnnotation(annotationName, attrs, ctx);
        ListRewrite arrayListRewrite = ctx.getASTRewrite().getListRewrite(ai, ArrayInitializer.EXPRESSIONS_PROPERTY);
        // The list rewrite on ai works whether ai is an original node, a new one, or the
        // replacement built just above.
        arrayListRewrite.insertLast(annotation, null);

        return annotation;
    }

    /**
     * Always adds a new pair attrName = value without checking for an existing one.
     * setAnnotationAttribute is the caller that decides between adding and replacing.
     */
    public static void addExpression(Annotation parent, String attrName, String value, WriterContext ctx, int insertPosition) {

        assert ctx != null;
        
        NormalAnnotation normalParent = ensureNormalAnnotation(parent, ctx);
        AST ast = parent.getAST();
        
        // The lookup uses the node as passed in. For a node built here, that lookup falls back to
        // the stored fully qualified name.
        ITypeBinding type = getAttributeTypeBinding(parent, attrName, ctx);
        
        Expression expr = createExpression(ast, value, type, ctx);
        if (expr != null) {
            MemberValuePair mvp = ast.newMemberValuePair();
            SimpleName sn = ast.newSimpleName(attrName);
            mvp.setName(sn);
            mvp.setValue(expr);
            addChildToAnnotation(normalParent, mvp, ctx, insertPosition);
        }
    }

    //value could be an object or a QualifiedName.	
    public static void setAnnotationAttribute(Annotation annotation, String attrName, Object value, WriterContext ctx, int insertPosition) {

        // Sets one attribute from value.toString(), choosing among three outcomes: a missing
        // attribute is added at insertPosition, an existing one has its value replaced in place,
        // and a null value removes the pair.
        assert annotation != null;

        NormalAnnotation normalAnnotation = ensureNormalAnnotation(annotation, ctx);
        
        // The search is by name in the rewritten list of the converted node, and it returns the
        // first pair whose identifier equals attrName.
        MemberValuePair mvp = getMemberValuePair(normalAnnotation, attrName, ctx);
        if (value != null) {
            if (mvp == null) {
                addExpression(normalAnnotation, attrName, value.toString(), ctx, insertPosition);
            } else {
                // The type is looked up on the annotation as passed in. If that is the original
                // node, its binding can still be used even after conversion.
                ITypeBinding attrType = getAttributeTypeBinding(annotation, attrName, ctx);
                setExpressionValue(mvp, value.toString(), attrType, ctx);
            }
        } else {
            if (mvp != null) {
                // Remove the existing member value pair
                ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(normalAnnotation,
                    NormalAnnotation.VALUES_PROPERTY);
                valuesRewrite.remove(mvp, null);
            }
        }
    }

    
    /**
     * Builds a new typed expression from value and records it in place of the pair's current
     * value; the pair's name is left unchanged.
     */
    static void setExpressionValue(MemberValuePair mvp, String value, ITypeBinding type, WriterContext ctx) {

        AST ast = mvp.getAST();

        Expression expr = createExpression(ast, value, type, ctx);
        ctx.getASTRewrite().set(mvp, MemberValuePair.VALUE_PROPERTY, expr, null);
    }

    /**
     * Replaces the whole content of array attribute attrName with one element per entry of values.
     * A null or empty list removes the attribute entirely.
     */
    public static void setAttributeArray(Annotation annotation, String attrName, List values, WriterContext ctx) {

        assert annotation != null;

        NormalAnnotation normalAnnotation = ensureNormalAnnotation(annotation, ctx);

        MemberValuePair mvp = getMemberValuePair(normalAnnotation, attrName, ctx);
        if (values != null && values.size() != 0) {
            AST ast = normalAnnotation.getAST();
            ArrayInitializer ai = null;
            if (mvp == null) {
                mvp = ast.newMemberValuePair();
                SimpleName sn = ast.newSimpleName(attrName);
                mvp.setName(sn);
                ai = ast.newArrayInitializer();
                mvp.setValue(ai);
                addChildToAnnotation(normalAnnotation, mvp, ctx, INSERT_LAST);

            } else {
                // A value written without braces is replaced by an empty array, so that old single
                // value is dropped, unlike in addAnnotationArrayMember, where it is kept.
                Expression expr = mvp.getValue();
                if (expr instanceof ArrayInitializer) {
                    ai = (ArrayInitializer)expr;
                } else {
                    ai = ast.newArrayInitializer();
                    ctx.getASTRewrite().set(mvp, MemberValuePair.VALUE_PROPERTY, ai, null);
                }
            }
            assert ai != null;
            ListRewrite exprRewrite = ctx.getASTRewrite().getListRewrite(ai, ArrayInitializer.EXPRESSIONS_PROPERTY);
            List currentValues = exprRewrite.getRewrittenList();

            //Delete the old values.	
            for (int i = 0; i < currentValues.size(); i++) {
                // Every current element, including those added earlier in this rewrite, is removed
                // before the new ones are appended.
                exprRewrite.remove((ASTNode)currentValues.get(i), null);
            }

            ITypeBinding type = getAttributeTypeBinding(normalAnnotation, attrName, ctx);
            // Each element is written with the array's component type.
            if (type != null && type.isArray())
                type = type.getComponentType();
            for (Object value: values) {
                // A null entry is written as an empty string, typed like the others. For example,
                // ["a", null] on a String[] attribute gives {"a", ""}.
                Expression expr = createExpression(ast, value != null ? value.toString() : "", type, ctx);
                exprRewrite.insertLast(expr, null);
            }

        } else {
            if (mvp != null) {
                //Remove the entire member value pair	
                ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(normalAnnotation,
                    NormalAnnotation.VALUES_PROPERTY);
                valuesRewrite.remove(mvp, null);
            }
        }
    }

    /**
     * Removes node through the rewrite and picks the enclosing node to delete, so that no empty
     * attribute is left behind.
     */
    public static void removeElement(ASTNode node, WriterContext ctx) {

        ASTNode parent = node.getParent();
        //Handle special case of removing the only @Annotation from an Annotation array	
        if (node instanceof Annotation && parent instanceof ArrayInitializer && parent.getParent() instanceof MemberValuePair
            && (((ArrayInitializer)parent).expressions().size() == 1)) {

            // The size check reads the original array, so elements added in this rewrite are not
            // counted. For example, removing @A from @P(items = {@A}) deletes the whole items
            // pair, giving @P().
            ASTNode nodeToDelete = parent.getParent();
            ASTNode nodeToDeleteParent = nodeToDelete.getParent();
            assert nodeToDeleteParent instanceof NormalAnnotation : "Expected annotation array to be in a NormalAnnotation";
            ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(nodeToDeleteParent, 
                NormalAnnotation.VALUES_PROPERTY);
            valuesRewrite.remove(nodeToDelete, null);

        }
        //Handle special case of removing an annotation from an attribute	
        else if (node instanceof Annotation && parent instanceof MemberValuePair) {

            // An annotation that is a pair's value, as in @P(child = @A), is removed together with
            // its pair.
            ASTNode nodeToDeleteParent = parent.getParent();
            assert nodeToDeleteParent instanceof NormalAnnotation : "Expected annotation to be in a NormalAnnotation";
            ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(nodeToDeleteParent, 
                NormalAnnotation.VALUES_PROPERTY);
            valuesRewrite.remove(parent, null);

        } else {
            // Generic code.	
            StructuralPropertyDescriptor desc = node.getLocationInParent();
            // Any other node must sit in a list property of its parent, such as a modifiers or
            // values list, and is removed from that list.
            assert desc instanceof ChildListPropertyDescriptor : "Currently only handling removing children from a list. File a bug if this assert fires.";
            ListRewrite childRewrite = ctx.getASTRewrite().getListRewrite(parent, (ChildListPropertyDescriptor)desc);
            childRewrite.remove(node, null);
        }
    }

    /**
     * Returns the first pair named name in the rewritten values list, or null when there is none.
     * Pairs added earlier in this rewrite are included and removed ones are skipped.
     */
    static MemberValuePair getMemberValuePair(NormalAnnotation anno, String name, WriterContext ctx) {
        
        ListRewrite exprRewrite = ctx.getASTRewrite().getListRewrite(anno, NormalAnnotation.VALUES_PROPERTY);
        List<MemberValuePair> exprs = exprRewrite.getRewrittenList();

        for (MemberValuePair pair: exprs) {
            if (pair.getName().getIdentifier().equals(name)) {
                return pair;
            }
        }

        return null;
    }

    /**
     * Turns a string into an expression whose form is chosen by the attribute's type binding, with
     * String assumed when the type cannot be resolved. For example, "3" with type int gives 3, "X"
     * with an enum type E gives E.X, and "hi" gives "hi" as a string literal.
     */
    private static Expression createExpression(AST ast, String value, ITypeBinding type, WriterContext ctx) {
        Object o = null;
        
        String expType = type == null ? null : type.getQualifiedName();
        // If we were unable to resolve the type, just assume String
        if (expType == null)
            expType = String.class.getName();

        if (Boolean.class.getName().equals(expType) || boolean.class.getName().equals(expType)) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text
            // becomes false.
            o = ast.newBooleanLiteral(Boolean.valueOf(value));
        } else if (Integer.class.getName().equals(expType) || int.class.getName().equals(expType)) {
            // Integer, long, short, byte and double values are passed through verbatim as the
            // literal token, so the text must already be a valid Java number literal.
            o = ast.newNumberLiteral(value);
        } else if (Long.class.getName().equals(expType) || long.class.getName().equals(expType)) {
            o = ast.newNumberLiteral(value);
        } else if (Short.class.getName().equals(expType) || short.class.getName().equals(expType)
                || Byte.class.getName().equals(expType) || byte.class.getName().equals(expType)) {
            o = ast.newNumberLiteral(value);
        } else if (Character.class.getName().equals(expType) || char.class.getName().equals(expType)) {
            // Only the first character of the value is used; "abc" becomes 'a'.
            o = ast.newCharacterLiteral();
            ((CharacterLiteral)o).setCharValue(value.charAt(0));
        } else if (Float.class.getName().equals(expType) || float.class.getName().equals(expType)) {
            // A float member takes a float literal: "0.1" is written as 0.1f.
            o = ast.newNumberLiteral(Float.valueOf(value) + "f");
        } else if (Double.class.getName().equals(expType) || double.class.getName().equals(expType)) {
            o = ast.newNumberLiteral(value);
        } else if (type != null && type.isEnum()) {
            String enumName = getShortTypeName(type.getQualifiedName(), ctx);
            // The enum constant is written as ShortTypeName.CONSTANT; for a member enum that means
            // Outer.E.CONSTANT.
            o = ast.newQualifiedName(ast.newName(enumName), ast.newSimpleName(value));
        } else if (expType.startsWith(Class.class.getName())) {
            // The prefix test also matches parameterized forms, because their qualified names
            // begin with java.lang.Class, as in Class<? extends X>.
            ITypeBinding typeBinding = getTypeBinding(value, ctx.getICompilationUnit().getJavaProject());
            Type t = null;
            if (typeBinding != null) {
                t = createTypeNode(ast, typeBinding);
            } else {
                String dotClass = ".class"; //$NON-NLS-1$
                // Unresolved text is used as written, minus a trailing .class. For example,
                // "Foo.class" becomes the literal Foo.class.
                if (value.endsWith(dotClass)) {
                    value = value.substring(0, value.length() - dotClass.length());
                }
                t = ast.newSimpleType(ast.newName(value));
            }
            
            o = ast.newTypeLiteral();
            ((TypeLiteral)o).setType(t);
        } else if (type != null && type.isArray()) {
            String enumName = getShortTypeName(type.getQualifiedName(), ctx);
            // When the short array name contains [], the value becomes a one-element array of a
            // string literal, so "x" becomes {"x"}.
            if (enumName.indexOf("[]") != -1) { //$NON-NLS-1$
                o = ast.newArrayInitializer();
                List memberListOfArray = ((ArrayInitializer)o).expressions();
                StringLiteral literal = ast.newStringLiteral();
                literal.setLiteralValue(value);
                memberListOfArray.add(literal);
            } else {
                o = ast.newQualifiedName(ast.newName(enumName), ast.newSimpleName(value));
            }
        }
        
        // If we haven't bound o by now (defaults to String) then just assume
        // value is a String
        if (o == null) {
            // setLiteralValue adds the quotes and escapes, so the value here is raw text, not Java
            // source.
            o = ast.newStringLiteral();
            ((StringLiteral)o).setLiteralValue(value);
        }
        
        assert o != null : "Couldn't create an appropriate expression for value: " + value + ", type: " + expType;

        return (Expression)o;
    }

    /**
     * Builds a type node that spells out the binding's fully qualified name. An array keeps its
     * element type and dimension count; for example, a two-dimensional String array becomes
     * java.lang.String[][].
     */
    private static Type createTypeNode(AST ast, ITypeBinding typeBinding) {
        assert typeBinding != null;

        Type result = null;
        Object o;        
        if (typeBinding.isArray()) {                      
            // getElementType strips every array level, and getDimensions restores all of them in a
            // single ArrayType.
            ITypeBinding componentTypeBinding = typeBinding.getElementType();
            String componentType = componentTypeBinding.getQualifiedName();
            int dim = typeBinding.getDimensions();
            SimpleType simpleType = ast.newSimpleType(ast.newName(componentType));        
            o = ast.newArrayType(simpleType, dim);
        } else {
            o = ast.newSimpleType(ast.newName(typeBinding.getQualifiedName()));        
        }        

        return (Type)o;
    }
    
    /**
     * Checks to see if there is already an import of the given class name and
     * if not creates an import for the class
     */
    public static void ensureImport(ASTNode node, String clazz, WriterContext ctx) {

        assert clazz != null;
        
        ASTNode root = node.getRoot();
        
        // A node that is not attached to a compilation unit has no import list, so nothing is
        // added.
        if (!(root instanceof CompilationUnit)) {
            return;
        }
        
        CompilationUnit cu = (CompilationUnit)root;

        ListRewrite importsRewrite = ctx.getASTRewrite()
            .getListRewrite(cu, CompilationUnit.IMPORTS_PROPERTY);
        List imports = importsRewrite.getRewrittenList();
        
        // The name is resolved only to decide what to import and what already covers it. An
        // unresolved name is imported exactly as given.
        ITypeBinding binding = getTypeBinding(clazz, ctx.getICompilationUnit().getJavaProject());
        // A primitive type has no package and is never imported.
        if (binding != null && binding.isPrimitive()) {
            return;
        }
        // For a member type, the import names its outermost type; for example, p.Outer.Inner
        // imports p.Outer. This matches the Outer.Inner form that getShortTypeName produces.
        String preferredImport = binding == null ? clazz : getImport(binding);

        // Find out what package if any we are importing from
        String pkg = null;
        if (binding != null) {
            IPackageBinding pkgBinding = binding.getPackage();
            // JDT stores an on-demand import such as p.* with the bare package name, so comparing
            // against pkg below recognizes it.
            pkg = pkgBinding.getName();
        }

        // Check to see if there is already an import then just return
        boolean found = false;
        for (int i = 0; i < imports.size() && !found; i++) {
            ImportDeclaration decl = (ImportDeclaration)imports.get(i);
            String name = decl.getName().getFullyQualifiedName();

            // The rewritten import list is checked, so repeated calls in one rewrite add a given
            // import only once.
            if (name.equals(clazz) || name.equals(preferredImport) || ((pkg != null) && name.equals(pkg))) {
                found = true;
            }
        }

        // If we didn't find an import add one
        if (!found) {
            ImportDeclaration decl = node.getAST().newImportDeclaration();
            decl.setName(node.getAST().newName(preferredImport));
            // New imports are appended after the existing ones.
            importsRewrite.insertLast(decl, null);
        }
    }   
    
    /**
     * Walks up through declaring classes until it reaches the top-level type, and returns that
     * type's qualified name.
     */
    private static final String getImport(ITypeBinding typeBinding) {
        if (typeBinding.isMember()) {
            return getImport(typeBinding.getDeclaringClass());
        }
        
        return typeBinding.getQualifiedName();
    }
    
    /**
     * Inserts child into the annotation's values list at the given position, using the same
     * position rules as the other insert methods.
     */
    static final void addChildToAnnotation(NormalAnnotation parent, ASTNode child, WriterContext ctx, int insertPosition) {

        ListRewrite valuesRewrite = ctx.getASTRewrite().getListRewrite(parent, NormalAnnotation.VALUES_PROPERTY);

        if (insertPosition == INSERT_FIRST) {
            valuesRewrite.insertFirst(child, null);
        } else if (insertPosition == INSERT_LAST) {
            valuesRewrite.insertLast(child, null);
        } else {
            valuesRewrite.insertAt(child, insertPosition, null);
        }
    }

    /**
     * Resolves a dotted type name against the project's class path and returns null when no form
     * of the name resolves. Inner types are handled by trying every split of the name into outer
     * and nested parts.
     */
    public static ITypeBinding getTypeBinding(String typeName, IJavaProject javaProject) {

        // The keys run from the fully dotted name down to the name with every dot replaced by $.
        String[] keys = createBindingKeyList(typeName);
        
        // Keeps the first type binding resolved from the keys
        class BindingRequestor extends ASTRequestor {

            private ITypeBinding _result = null;
            
            @Override
            public void acceptBinding(String bindingKey, IBinding binding) {
                // Callbacks arrive once per key, and only the first non-null type binding is kept.
                // The most-dotted form that resolves therefore wins.
                if (_result == null && binding != null && binding.getKind() == IBinding.TYPE) {
                    _result = (ITypeBinding)binding;
                }
            }
        }
        
        BindingRequestor requestor = new BindingRequestor();

        // With no compilation units and only binding keys, createASTs resolves those keys against
        // the project and delivers them to the requestor. It builds no ASTs.
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setResolveBindings(true);
        parser.setProject(javaProject);

        // Create will call back into requestor
        parser.createASTs(new ICompilationUnit[0], keys, requestor, null);

        return requestor._result;
    }
    
    /**
     * This method creates a list of possibilities to try for inner classes
     * as BindingKey only works on non-inner typenames.
     * 
     *  ie: Foo.Bar1.Bar2 would convert to:
     *  Foo.Bar1.Bar2
     *  Foo.Bar1$Bar2
     *  Foo$Bar1$Bar2
     */
    private static String[] createBindingKeyList(String name) {
        
        // Produces one key for each dot plus one. For example, a.b.C.D gives keys for a.b.C.D,
        // a.b.C$D, a.b$C$D and a$b$C$D.
        ArrayList<String> list = new ArrayList<String>();
        do {
            list.add(BindingKey.createTypeBindingKey(name));
            name = translateInnerClassName(name);
        } while (name != null);
        
        String[] results = new String[list.size()];
        return (String[])list.toArray(results);
    }
    
    /**
     * foo.Bar.Blah -> foo.Bar$Blah
     * foo -> null
     */
    private static String translateInnerClassName(String name) {
        // Only the last remaining dot is replaced, so repeated calls turn dots into $ from right
        // to left.
        int i = name.lastIndexOf('.');
        if (i == -1)
            return null;
        
        StringBuilder sb = new StringBuilder(name.substring(0,i));
        sb.append('$');
        sb.append(name.substring(i+1,name.length()));
        return sb.toString();
    }
    
    /**
     * Returns the type declared for attribute attr, which is the return type of the
     * annotation-type method with that name. It returns null when the annotation type or the
     * method cannot be found.
     */
    public static ITypeBinding getAttributeTypeBinding(Annotation annotation, String attr, WriterContext ctx) {
        
        ITypeBinding typeBinding = null;

        // Original nodes resolve directly, while nodes built here fall through to the name-based
        // lookups. With a null ctx, those lookups are skipped.
        IAnnotationBinding resolvedAnnotation = annotation.resolveAnnotationBinding();
        if (resolvedAnnotation != null) {
            typeBinding = resolvedAnnotation.getAnnotationType();
        }
        else if (ctx != null) {
            // The written type name, for example Foo, resolves only when it is a full qualified
            // name, so the stored name is tried next.
            IJavaProject javaProject = ctx.getICompilationUnit().getJavaProject();
            
            // See if it will resolve as is
            typeBinding = getTypeBinding(annotation.getTypeName().getFullyQualifiedName(), javaProject);

            // If not, see if we stored the fully qualified name a property
            if (typeBinding == null) {
                // This property is set by createAnnotation and ensureNormalAnnotation.
                String fqName = (String)annotation.getProperty(FQ_NAME_PROP);
                if (fqName != null) {
                    typeBinding = getTypeBinding(fqName, javaProject);
                }
            }
        }
        
        if (typeBinding != null) {
            // Find the method with the name and return its type
            IMethodBinding[] methods = typeBinding.getDeclaredMethods();
            // Only declared methods are searched. For example, an attribute String[] names()
            // yields the binding for String[], and that binding drives createExpression.
            for (IMethodBinding method : methods) {
                if (attr.equals(method.getName())) {
                    return method.getReturnType();
                }
            }
        }

        return null;
    }    

    /**
     * Uses the project of the context's compilation unit to resolve the name.
     */
    public static String getShortTypeName(String type, WriterContext ctx) {

        assert ctx != null;
        return getShortTypeName(type, ctx.getICompilationUnit().getJavaProject());
    }

    public static String getShortTypeName(String type, IJavaProject javaProject) {
        // A name without a dot is assumed to be short already and is returned unchanged.
        if (type.indexOf('.') < 0) {
            return type;
        }
        
        ITypeBinding typeBinding = getTypeBinding(type, javaProject);
        if (typeBinding == null) {
            // An unresolved name stays fully qualified, so the written code is still correct
            // without an import.
            return type;
        }
        
        if (typeBinding.isMember()) {
            ITypeBinding declaringClass = typeBinding.getDeclaringClass();
            // A member type keeps its enclosing type's short name as a prefix. For example,
            // p.Outer.Inner becomes Outer.Inner.
            return getShortTypeName(declaringClass.getQualifiedName(), javaProject) + '.' + typeBinding.getName();
        }
        
        return typeBinding.getName();
    }
    
	//Parameter Annotations	
	public static NormalAnnotation addParameterAnnotation(SingleVariableDeclaration parent,String name, Map<String,String> attrs, WriterContext ctx, int insertPosition){

		// Works like addAnnotation, but on a method parameter.
		assert parent != null;
		assert name != null;

		ensureImport(parent, name, ctx);
		
		NormalAnnotation annotation = createAnnotation(name,attrs, ctx);
			
		// MODIFIERS2_PROPERTY is the parameter's modifiers list that also holds annotations.
		ListRewrite modifiersRewrite = ctx.getASTRewrite().getListRewrite(parent, SingleVariableDeclaration.MODIFIERS2_PROPERTY);
		// Unlike addAnnotation, INSERT_LAST appends after everything already there, including a
		// final keyword.
		if(insertPosition == INSERT_FIRST)
			modifiersRewrite.insertFirst(annotation,null);
		else if(insertPosition == INSERT_LAST)
			modifiersRewrite.insertLast(annotation, null);
		//Allow insertion in a specific location	
		else
			modifiersRewrite.insertAt(annotation, insertPosition, null);
			
		return annotation;
	}	
}
