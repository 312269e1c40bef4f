// Stand-in for the maker's informant library: what an informant says of one annotation.
package com.bea.workshop.common.informant.metadata;

import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;

public class InformantAnnotationMetadata {

	private final String fullyQualifiedAnnoName;
	private final boolean identifying;
	private final boolean deprecated;
	private final List<Prerequisite> preRequisites;
	private final boolean allowed;
	private final List<InformantAttributeMetadata> attributeDetail;
	private final Annotation superAnnotation;
	private final String superName;
	private boolean parent;
	private boolean enabled = true;

	public InformantAnnotationMetadata(String fullyQualifiedAnnoName, boolean identifying, boolean deprecated,
			List<Prerequisite> preRequisites, boolean allowed, List<InformantAttributeMetadata> attributeDetail,
			Annotation superAnnotation, String superName) {
		this.fullyQualifiedAnnoName = fullyQualifiedAnnoName;
		this.identifying = identifying;
		this.deprecated = deprecated;
		this.preRequisites = preRequisites;
		this.allowed = allowed;
		this.attributeDetail = attributeDetail;
		this.superAnnotation = superAnnotation;
		this.superName = superName;
	}

	public String getFullyQualifiedAnnoName() {
		return fullyQualifiedAnnoName;
	}

	public boolean isIdentifying() {
		return identifying;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public List<Prerequisite> getPreRequisites() {
		return preRequisites;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public List<InformantAttributeMetadata> getAttributeDetail() {
		return attributeDetail;
	}

	public Annotation getSuperAnnotation() {
		return superAnnotation;
	}

	public String getSuperName() {
		return superName;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
