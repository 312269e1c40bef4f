/*
 * Static helpers for the property editor that classify type names given as strings, read the
 * public constant names of enum return types, and record usage counts. isParentAttrbibute and
 * validateControlInfo both strip array brackets and reuse the type tables or getArrayType.
 * usageTrack gets the content type of the driver's current source through EditorUtility and puts
 * it into the counter key.
 */
package com.bea.workshop.common.ui.propeditor.util;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;
import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;
import com.bea.workshop.common.usagetrack.startup.IUsageTracker;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class DriverUtility
{
	/**
	 * Compared by exact equality in isPrimitiveType.
	 */
	public static String[] PRIMITIVE_DATATYPES = new String[] { int.class.getSimpleName(), 
		                                                 double.class.getSimpleName(),
		                                                 long.class.getSimpleName(),
		                                                 short.class.getSimpleName(),
		                                                 byte.class.getSimpleName(), 
		                                                 float.class.getSimpleName(),
		                                                 boolean.class.getSimpleName(),
		                                                 char.class.getSimpleName(),
		                                                 "void" };
	
	/**
	 * isParentAttrbibute matches these as prefixes, not as whole names.
	 */
	public static String[] DATATYPE_IGNORE_LIST = new String[] { 
		String.class.getSimpleName(), Boolean.class.getSimpleName(), Integer.class.getSimpleName(),
		Long.class.getSimpleName(), Float.class.getSimpleName(), Double.class.getSimpleName(),
		Class.class.getSimpleName(), String.class.getName(), Boolean.class.getName(),
		Integer.class.getName(), Long.class.getName(), Float.class.getName(), Double.class.getName(),
		Class.class.getName()
	};

	/**
	 * Exact match only, so "int" gives true, while "int[]", "Integer" and null give false.
	 */
	public static boolean isPrimitiveType(String type)
	{
		for (String primitiveDataType : PRIMITIVE_DATATYPES)
		{
			if (primitiveDataType.equals(type))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isArrayType(String type)
	{
		if (type.endsWith("[]"))
		{
			return true;
		}
		return false;
	}

	/**
	 * One trailing "[]" is removed first, so "int[]" and "String[]" give false and a type such as
	 * "Header[]" gives true. The ignore check uses startsWith, so any name that begins with an
	 * entry, such as "StringBuilder", also gives false.
	 */
	public static boolean isParentAttrbibute(String attribute)
	{
		if (attribute.endsWith("[]"))
			attribute = attribute.substring(0, attribute.length() - 2);

		if (isPrimitiveType(attribute))
			return false;
		
		for (String ignoreList : DATATYPE_IGNORE_LIST)
		{
			if (attribute.startsWith(ignoreList))
				return false;
		}		

		return true;
	}

	/**
	 * "java.lang.String[]" is cut after the last dot to "String[]" and then to "String".
	 */
	public static String validateControlInfo(String controlInfo) {
		if(controlInfo.indexOf(".") != -1) {
			controlInfo = controlInfo.substring(controlInfo.lastIndexOf(".") +1);
		}
		controlInfo = getArrayType(controlInfo);
		return controlInfo;
	}

	/**
	 * Returns the text before the first "[", so "int[][]" gives "int"; a name without brackets is
	 * returned unchanged.
	 */
	static public String getArrayType(String type) {
		int firstBracket = type.indexOf("[");
		if (firstBracket < 0)
			return type;
		return type.substring(0, firstBracket);
	}

	/**
	 * An array return type is unwrapped to its element type first. For an enum it returns the
	 * names of its public declared fields, which include the constants, and it returns null when
	 * the enum declares no fields at all. A null or non-enum type gives an empty array.
	 */
	public static String[] hasEnumValues(IMethodBinding method) {
		List<String> enumValues = new ArrayList<String>();

		ITypeBinding enumType = method.getReturnType();
		if (enumType != null) {
			if (enumType.isArray()) {
				enumType = enumType.getElementType();
			}

			if (enumType.isEnum()) {
				IVariableBinding fields[] = enumType.getDeclaredFields();
				if (fields.length == 0)
					return null;
				for (int j = 0; j < fields.length; j++) {
					if (Modifier.isPublic(fields[j].getModifiers())) {
						enumValues.add(fields[j].getName());
					}
				}
			}
		}

		return enumValues.toArray(new String[0]);
	}

	/**
	 * The return type signature is put into source form, its brackets are stripped and the result
	 * is looked up with findType, so "Color[]" is searched as "Color". A type that is not found or
	 * is not an enum gives an empty array; a JavaModelException is logged and null is returned.
	 */
	public static String[] hasEnumValues(IJavaProject javaProject, IMethod method) {
		List<String> enumValues = new ArrayList<String>();

		try {
			IType enumType = javaProject.findType(getArrayType(Signature.toString(method.getReturnType())));

			if (enumType != null) {
				if (enumType.isEnum()) {
					IField[] fields = enumType.getFields();
					for (int j = 0; j < fields.length; j++) {
						if (Flags.isPublic(fields[j].getFlags())) {
							enumValues.add(fields[j].getElementName());
						}
					}
				}
			}

			return enumValues.toArray(new String[0]);
		}
		catch (JavaModelException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);		
		}

		return null;
	}

	/**
	 * Goes from source to compilation unit, to its resource, to the IFile adapter, and then to
	 * EditorUtility; a missing step, or a JavaModelException on the resource, ends in null.
	 */
	private static IContentType getContentTypeForSource(IAnnotationEditorSource source) {
		if(source != null){
			ICompilationUnit icu = source.getJavaSource();
			IResource resource = null;
			if(icu != null){
				try {
					resource = icu.getCorrespondingResource();
				} catch (JavaModelException e) {
				}
				if(resource != null){
					IFile theFile = resource.getAdapter(IFile.class);
					if(theFile != null)
					return EditorUtility.getFileType(theFile);
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing without a tracker. A source with no content type yields the key prefix +
	 * ".unknown." + action, which the runnable increments under this plugin's id.
	 */
	public static void usageTrack(PropeditorPlugin.Action action) {
		final IUsageTracker tracker = UsageTrackStartupPlugin.getDefault().getTracker();
		if (tracker != null) {
			AnnotationPropertyDriver driver = AnnotationPropertyDriver
					.getInstance();
			String contentType = "unknown";
			IContentType theType = getContentTypeForSource(driver.getCurrentSource());
			if(theType != null)
				contentType = theType.toString();

			final String usageTrackerString = PropeditorPlugin.USAGE_TRACK_KEY_PREFIX + "."
					+ contentType + "." + action;
			tracker.track(PropeditorPlugin.PLUGIN_ID, 
					new Runnable() {
						public void run() {
							tracker.incrementNamedLong(PropeditorPlugin.PLUGIN_ID,
									usageTrackerString);
						}
					});
		}
	}

}
