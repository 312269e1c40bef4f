// Stand-in for the maker's informant library: informants contributed on the
// com.bea.workshop.common.stubs.informants extension point (informant class, contentType).
package com.bea.workshop.common.informant.registry;

import com.bea.workshop.common.informant.informants.IAnnotationInformant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;

public class AnnotationInformantRegistry {

	private static final AnnotationInformantRegistry REGISTRY = new AnnotationInformantRegistry();

	private final Map<IConfigurationElement, IAnnotationInformant> informants = new HashMap<IConfigurationElement, IAnnotationInformant>();

	public static AnnotationInformantRegistry getInstance() {
		return REGISTRY;
	}

	/** The informants for the content type, each created once; never null. */
	public synchronized IAnnotationInformant[] getInformants(IJavaProject project, String contentTypeId) {
		List<IAnnotationInformant> result = new ArrayList<IAnnotationInformant>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.bea.workshop.common.stubs.informants")) {
			if ("informant".equals(element.getName()) && contentTypeId.equals(element.getAttribute("contentType"))) {
				try {
					if (!informants.containsKey(element)) {
						informants.put(element, (IAnnotationInformant) element.createExecutableExtension("class"));
					}
					result.add(informants.get(element));
				} catch (CoreException e) {
					ILog.of(getClass()).log(e.getStatus());
				}
			}
		}
		return result.toArray(new IAnnotationInformant[result.size()]);
	}
}
