// Stand-in for the maker's informant library: potential annotations contributed on the
// com.bea.workshop.common.stubs.informants extension point (potentialAnnotation name, identifying).
package com.bea.workshop.common.informant.metadata;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class PotentialAnnotationRegistry {

	private static final PotentialAnnotationRegistry REGISTRY = new PotentialAnnotationRegistry();

	public static PotentialAnnotationRegistry get() {
		return REGISTRY;
	}

	/** The contribution for the fully qualified name, or null. */
	public PotentialAnnotation getPotentialAnnotation(String name) {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.bea.workshop.common.stubs.informants")) {
			if ("potentialAnnotation".equals(element.getName()) && element.getAttribute("name").equals(name)) {
				return new PotentialAnnotation(Boolean.parseBoolean(element.getAttribute("identifying")));
			}
		}
		return null;
	}
}
