// Stand-in for the maker's informant library: tells which annotations an element may carry.
package com.bea.workshop.common.informant.informants;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;

import java.util.List;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

public interface IAnnotationInformant {

	/** nodeType is the name of the element kind, such as METHOD_DECLARATION; may return null. */
	List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String nodeType,
			IContentType contentType, List<Annotation> annotationList, ICompilationUnit cu);

	/** Annotations that other files merge into this element; may return null. */
	List<InformantAnnotationMetadata> getMultiFileMergeTarget(ICompilationUnit cu, ASTNode astNode,
			String nodeType, List<Annotation> annotationList, IContentType contentType);
}
