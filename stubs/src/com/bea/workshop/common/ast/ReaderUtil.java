// Stand-in for the maker's AST library: reads annotations off declarations.
package com.bea.workshop.common.ast;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class ReaderUtil {

	/** The annotation on parent whose name, simple or qualified, is name; null if none. */
	public static Annotation findAnnotationMatch(BodyDeclaration parent, String name) {
		for (Object modifier : parent.modifiers()) {
			if (modifier instanceof Annotation) {
				Annotation annotation = (Annotation) modifier;
				String written = annotation.getTypeName().getFullyQualifiedName();
				ITypeBinding type = annotation.resolveTypeBinding();
				if (name.equals(written) || (type != null && name.equals(type.getQualifiedName()))
						|| name.endsWith("." + written)) {
					return annotation;
				}
			}
		}
		return null;
	}
}
