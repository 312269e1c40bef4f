package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Builds AttributeMetadata lists for one annotation, either from resolved DOM bindings or from the
 * Java model of the compilation unit.
 */
public class StaticAnnotationInfoProvider {

	private ICompilationUnit _compilationUnit;

	/**
	 * The working copy that resetCompilationUnit made, if any.
	 */
	private ICompilationUnit _ownWorkingCopy;

	private static final String CLASS_END_STRING = ".class";

	/**
	 * Static, so it is shared by every provider and outlives any one compilation unit.
	 */
	private static Map<String /* simpleName + java source path */, String /* fully-qualified classname */> _resolvedNameCache = new HashMap<String, String>();

	/**
	 * Create a provider
	 *
	 * @param compileUnit
	 *            we are looking in. can throw NPE if null
	 */
	public StaticAnnotationInfoProvider(ICompilationUnit compileUnit) {
		_compilationUnit = compileUnit;
	}

	/**
	 * Given an annotations simple name, return the fully-qualified name
	 * cached for it, if any.
	 *
	 * @param annotationName
	 *            - Simple version of the annotations name
	 * @return String - full name of the annotation
	 */
	@SuppressWarnings("unused")
	private String lookupFullyQualifiedName(String annotationName) {
		return _resolvedNameCache.get(annotationName);
	}

	/**
	 * Retrieves the information about the annotation
	 *
	 * @param annotation
	 * @return Vector - vector containing an AnnotationMetadata object for each
	 *         attribute name value pair on the annotation
	 * @throws UnresolvedAnnotationException
	 *             when the Annotation is not resolved into the compile unit
	 */
	public Vector<AttributeMetadata> getAnnotationInformation(Annotation annotation)
			throws UnresolvedAnnotationException {
		// The result depends on the path taken. A resolved name gives one entry per declared
		// member. Otherwise a normal annotation gives one entry per written pair and a
		// single-member annotation gives one "value" entry. An unresolved marker annotation gives
		// an empty vector.
		Vector<AttributeMetadata> attributeInfo = new Vector<AttributeMetadata>();

		String fullyQualifiedName = ASTUtil.getFullyQualifiedName(annotation);
		String enclosingClassName = "";
		boolean isInnerClass = false;

		if (fullyQualifiedName != null && !fullyQualifiedName.equals("")) {
			// resolve the binding
			ITypeBinding typeBinding = annotation.resolveTypeBinding();
			// A null binding leaves the result empty; there is no fall back to the written pairs.
			if (typeBinding != null) {
				// get the methodBindings for the annotation

				IMethodBinding[] methodBinding = typeBinding.getDeclaredMethods();
				// Every declared member gets an entry, whether or not it is written on the
				// annotation.
				for (IMethodBinding binding : methodBinding) {

					AttributeMetadata attributeMetadata = new AttributeMetadata(_compilationUnit);
					attributeMetadata.setAnnotation(annotation);
					attributeMetadata.setCompilationUnit(_compilationUnit);
					attributeMetadata.setAnnotationName(fullyQualifiedName);

					attributeMetadata.setAttributeName(binding.getName());
					String name = binding.getReturnType().getQualifiedName();
					String controlInfo = name;

					boolean isParent = DriverUtility.isParentAttrbibute(name);

					if (isInnerClass && name.indexOf('.') == -1 && isParent) {
						// inner class and unqualified isParent type
						controlInfo = new StringBuffer(enclosingClassName).
								append('.').append(name).toString();
					} else {
						controlInfo = name;
					}

					// If we end up with an empty array type, strip off the
					// empty brackets and indicate the type is containable

					controlInfo = DriverUtility.getArrayType(controlInfo);
					attributeMetadata.setNodeDataType(controlInfo);

					// Add default values whenever applicable.
					Object defaultValue = binding.getDefaultValue();
					// A member with a default is optional; one without a default is marked
					// required.
					if (defaultValue != null) {
						// Array default values get no special handling here.
						if (!isParent) {
							// Class defaults are stored as source text, e.g. java.lang.String
							// becomes "java.lang.String.class".
							if (defaultValue instanceof ITypeBinding) {
								ITypeBinding classTypeBinding = (ITypeBinding) defaultValue;
								String className = classTypeBinding.getQualifiedName()
										.replace('$', '.') + CLASS_END_STRING;
								attributeMetadata.setDefaultValue(className);

							} else
								attributeMetadata.setDefaultValue(defaultValue);
						}
						attributeMetadata.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_NOT_IN_CURRENT_SRC);
					} else {
						// no default value, so the attribute is required
						attributeMetadata.setRequired(true);
					}

					ITypeBinding enumType = binding.getReturnType();
					// have to determine if binding is array type
					// if it is the default is []
					if (binding.getReturnType().isArray()) {
						// This replaces any default set above, so every array member reports "[]".
						// For an enum array the default is not an IVariableBinding, so "[]" stays.
						attributeMetadata.setDefaultValue("[]");
						attributeMetadata.setIsArray(true);
					}
					if (enumType != null) {

						if (isParent) {
							// Enum members and enum arrays are never flagged as parents. Their
							// possible values come from the binding.
							if (enumType.isEnum()
									|| (enumType.isArray() && enumType.getElementType().isEnum())) {
								String[] enumValues = DriverUtility.hasEnumValues(binding);
								attributeMetadata.setPossibleValues(enumValues);
								if (defaultValue != null) {
									Object enumDefault = binding.getDefaultValue();
									// Only a single enum constant default is reduced to the
									// constant's name.
									if (enumDefault instanceof IVariableBinding) {
										IVariableBinding varBinding = (IVariableBinding) enumDefault;
										attributeMetadata.setDefaultValue(varBinding.getName());
									}
								}

								attributeMetadata.setNodeDataType(enumType.getQualifiedName());
								attributeMetadata.setEnum(true);
							} else {
								attributeMetadata.setIsParent(true);
							}
						} else {
							attributeMetadata.setIsParent(false);
						}
					}
					attributeInfo.add(attributeMetadata);
				}
			}
		} else if (annotation.isNormalAnnotation()) {
			// The name did not resolve, so only pairs written in source are reported, with no
			// type, default or required flag.
			NormalAnnotation normalAnnotation = (NormalAnnotation) annotation;
			List<MemberValuePair> values = normalAnnotation.values();
			for (MemberValuePair pair : values) {
				AttributeMetadata attribute = new AttributeMetadata(_compilationUnit);
				attribute.setAnnotation(annotation);
				attribute.setAttributeName(pair.getName().toString());
				Object value = pair.getValue();
				// String literals are stored without quotes ("abc" becomes abc). Other expressions
				// stay AST nodes.
				if (value instanceof StringLiteral) {
					value = ((StringLiteral) value).getLiteralValue();
				}
				attribute.setCurrentValue(value);
				attributeInfo.add(attribute);
			}
		} else if (annotation.isSingleMemberAnnotation()) {
			SingleMemberAnnotation singleMemberAnnotation =
					(SingleMemberAnnotation) annotation;
			Object value = singleMemberAnnotation.getValue();

			AttributeMetadata attribute = new AttributeMetadata(_compilationUnit);
			attribute.setAnnotation(annotation);
			attribute.setAttributeName("value");
			if (value instanceof StringLiteral) {
				value = ((StringLiteral) value).getLiteralValue();
			}
			attribute.setCurrentValue(value);

			attributeInfo.add(attribute);
		}

		return attributeInfo;
	}

	/**
	 * Instrospect the annotation found in the compilationunit resolving types,
	 * methods, creating a vector of AttributeMetadata objects
	 *
	 * @param annotationMetadata
	 *            - metadata of the annotation
	 * @return Vector - vector of AttributeMetadata derived from inspecting the
	 *         annotation
	 */
	public Vector<AttributeMetadata> getStaticTypes(
			InformantAnnotationMetadata annotationMetadata)
			throws UnresolvedAnnotationException {
		// swap the $ out with .
		String annotationName = annotationMetadata.getFullyQualifiedAnnoName().replace('$', '.');
		// This works from the Java model rather than bindings, and nodes here start with a
		// different node type than in getAnnotationInformation.
		List<InformantAttributeMetadata> attributeDetails = annotationMetadata.getAttributeDetail();

		Vector<AttributeMetadata> attributeInfo = new Vector<AttributeMetadata>();

		try {
			// always get the current types from the compilation unit
			IType[] types = _compilationUnit.getTypes();
			// using the type, we will need to get a handle to the
			// annotation
			// to do that, we need the fully-qualified name of the annotation,
			// which we have now.
			IJavaProject javaProject = _compilationUnit.getJavaProject();
			// Entries are appended for every type in the unit that resolves the name. Two such
			// types add each member twice.
			for (IType type : types) {

				// Null means the name could not be resolved. More than one match is ambiguous and
				// throws.
				String[][] arrToResolve = type.resolveType(annotationName);
				// If the annotation could not be resolved, we don't know
				// what the name of the annotation is and give up
				if (arrToResolve != null) {
					// an ambiguous annotation name cannot be resolved
					if (arrToResolve.length > 1) {
						throw new UnresolvedAnnotationException(annotationName);
					}
					// Joins package and type name, e.g. {"a.b", "Outer.Inner"} gives
					// "a.b.Outer.Inner".
					String fullyResolvedName = arrToResolve[0][0] + "." + arrToResolve[0][1];
					// get a handle to the type of the annotation
					IType annotationType = javaProject.findType(fullyResolvedName);

					// If the annotation type is not found in the project, nothing is added.
					if (annotationType != null) {

						IMethod[] methods = annotationType.getMethods();

						// From here, it is safe to assume that annotationName
						// is resolved

						for (int i = 0; i < methods.length; i++) {
							// begin creating metadata for each method on the
							// annotation
							AttributeMetadata attributeMetadata = new AttributeMetadata(_compilationUnit);
							attributeMetadata.setAnnotationName(annotationName);
							attributeMetadata.setAttributeName(methods[i].getElementName());
							attributeMetadata.setNodeType(IPropertyMetadata.POTENTIAL_ANNOTATION_NOT_IN_CURRENT_SRC);

							String controlInfo = methods[i].getReturnType();

							controlInfo = getQualifiedName(controlInfo, annotationType);
							// Counted on the raw signature, e.g. "[[QFoo;" gives 2.
							int arrayCount = Signature.getArrayCount(methods[i].getReturnType());
							attributeMetadata.setIsArray(arrayCount > 0);
							if (attributeMetadata.isArray()) {
								attributeMetadata.setDefaultValue("[]");
							}
							controlInfo = DriverUtility.getArrayType(controlInfo);
							attributeMetadata.setNodeDataType(controlInfo);

							// The parent test uses the simple name only.
							boolean isParent =
									DriverUtility.isParentAttrbibute(Signature.getSignatureSimpleName(
											methods[i].getReturnType()));
							String qualifiedName = getQualifiedName(methods[i].getReturnType(), annotationType);
							// check if FQN of return record is a ennumeration
							// type
							IType enumType = javaProject.findType(
									DriverUtility.getArrayType(qualifiedName));

							// if the return value is an enumeration do the
							// following:
							// set the node data type to the return value
							// set isEnum to true
							// put possible values in the metadata
							if (enumType != null && enumType.isEnum()) {
								// An enum return type overrides the parent flag and the data type,
								// and its constants become the possible values.
								attributeMetadata.setNodeDataType(enumType.getFullyQualifiedName());
								attributeMetadata.setEnum(true);
								attributeMetadata.setIsParent(false);
								String[] enumValues = getEnumValues(enumType);
								attributeMetadata.setPossibleValues(enumValues);
							} else {
								attributeMetadata.setIsParent(isParent);
							}

							// take a look at the annotationDetail, to see if
							// anything has
							// changed about the annotation attribute. (eg.
							// static default
							// has possibly chenged to @OtherAnnotation)
							for (InformantAttributeMetadata detail : attributeDetails) {
								// Only inherited details change an entry, replacing the default
								// with the symbolic one.
								if (detail.getAttributeName().equals(
										attributeMetadata.getAttributeName())) {
									if (detail.isInherited()) {
										attributeMetadata.setSymbolicValue(detail.getSymbolicDefault());
										attributeMetadata.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_IN_PARENT_SRC);
									}
								}
							}
							attributeInfo.add(attributeMetadata);
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			// On NullPointerException or JavaModelException the partly filled vector is still
			// returned. UnresolvedAnnotationException is not caught here.
			LoggingService.logException(PropeditorPlugin.getDefault(), npe, npe.getLocalizedMessage());
			if (_compilationUnit != null) {
				try {
					LoggingService.logException(PropeditorPlugin.getDefault(), npe, _compilationUnit.getSource());
				} catch (JavaModelException e) {
					LoggingService.logException(PropeditorPlugin.getDefault(), e, "got JavaModelException trying to dump java source");
				}
			}
		} catch (JavaModelException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
		}

		return attributeInfo;
	}

	/**
	 * Signatures starting with "Q" (unresolved source names such as "QFoo;") are resolved against
	 * the given type. All others are only made readable, e.g. "I" gives "int". If resolution
	 * fails, resolveType returns null and the dereference throws NullPointerException.
	 */
	private String getQualifiedName(String name,
			IType type) throws JavaModelException {

		if (name.startsWith("Q")) {
			String simpleName = Signature.toString(name);
			return Signature.toQualifiedName(type.resolveType(simpleName)[0]);
		} else {
			return Signature.toString(name);
		}
	}

	/**
	 * Leaves a working copy when getWorkingCopy succeeds; on failure the given unit is kept. The
	 * working copy made by the previous call is discarded first. A null unit throws
	 * NullPointerException.
	 */
	public void resetCompilationUnit(ICompilationUnit unit) {
		if (_ownWorkingCopy != null) {
			try {
				_ownWorkingCopy.discardWorkingCopy();
			} catch (JavaModelException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e);
			}
			_ownWorkingCopy = null;
		}
		_compilationUnit = unit;
		if (!_compilationUnit.isWorkingCopy()) {
			try {
				_compilationUnit = _ownWorkingCopy = _compilationUnit.getWorkingCopy(null);
			} catch (JavaModelException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e);
			}
		}
	}

	/**
	 * Get the enum values for enum type
	 *
	 * @param enumType
	 *            the enum type
	 * @return enum constants
	 * @throws JavaModelException
	 */
	private static String[] getEnumValues(IType enumType) throws JavaModelException {

		// Only enum constants are collected; an enum with none gives an empty array.
		IField[] fields = enumType.getFields();

		List<String> names = new ArrayList<String>();

		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isEnumConstant()) {
				names.add(fields[i].getElementName());
			}
		}

		return names.toArray(new String[names.size()]);
	}
}
