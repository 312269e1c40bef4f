/*
 * Test informant. getAnnotations returns a fresh copy of a static list for class declaration nodes
 * and null for every other node type, and it never proposes merge targets. Tests fill offered or
 * offeredBySecond before showing a class and clear them afterwards. The nested Second reads the
 * other list through the overridden offered method, and annotation builds the metadata entries
 * that go into these lists.
 */
package com.bea.workshop.common.ui.propeditor;

import com.bea.workshop.common.informant.informants.IAnnotationInformant;
import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;

/**
 * An informant contributed by the tests: it offers, for class declarations, what a test put in
 * its list; Second is another informant on the same content type.
 */
public class TestInformant implements IAnnotationInformant {

	public static final List<InformantAnnotationMetadata> offered = new ArrayList<InformantAnnotationMetadata>();

	public static final List<InformantAnnotationMetadata> offeredBySecond = new ArrayList<InformantAnnotationMetadata>();

	protected List<InformantAnnotationMetadata> offered() {
		return offered;
	}

	public List<InformantAnnotationMetadata> getAnnotations(ASTNode astNode, String nodeType, IContentType contentType,
			List<Annotation> annotationList, ICompilationUnit cu) {
		// A copy is handed out, so changes the caller makes to the returned list never reach the
		// static list.
		return "CLASS_DECLARATION".equals(nodeType) ? new ArrayList<InformantAnnotationMetadata>(offered()) : null;
	}

	public List<InformantAnnotationMetadata> getMultiFileMergeTarget(ICompilationUnit cu, ASTNode astNode,
			String nodeType, List<Annotation> annotationList, IContentType contentType) {
		return null;
	}

	public static class Second extends TestInformant {
		protected List<InformantAnnotationMetadata> offered() {
			return offeredBySecond;
		}
	}

	/** What an informant says of annotation name with the given attributes. */
	public static InformantAnnotationMetadata annotation(String name, boolean identifying, InformantAttributeMetadata... attributes) {
		List<InformantAttributeMetadata> list = new ArrayList<InformantAttributeMetadata>();
		for (InformantAttributeMetadata attribute : attributes)
			list.add(attribute);
		// Only the name, the identifying flag and the attributes vary. The other constructor
		// arguments are always false, null, true, null and null.
		return new InformantAnnotationMetadata(name, identifying, false, null, true, list, null, null);
	}
}
