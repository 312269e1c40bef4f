/*
 * Maps annotation attributes to custom PropertyDescriptor classes contributed through an extension
 * point. The eagerly built singleton reads every contribution once, keeps the annotation,
 * attribute and descriptorName values together with the contributing bundle, and keys each entry
 * as "annotation.attribute". getCustomDescriptor builds the same key from an AttributeMetadata,
 * loads the named class through the contributor's bundle and instantiates it reflectively. A
 * reflective failure is logged and returns null, the same result as having no registration.
 */
package com.bea.workshop.common.ui.propeditor.descriptor;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.CustomAnnotationConfiguration;
import com.bea.workshop.common.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.osgi.framework.Bundle;

/**
 * Extensible framework registry. PropertyDescriptors are registered through the
 * means of an extension point.
 *
 *
 */
public class CustomDescriptorRegistry {
	//Singleton instance
	private static final CustomDescriptorRegistry g_registry = new CustomDescriptorRegistry();

	/**
	 * Extension point id; each of its elements carries the three XML attribute names below.
	 */
	private static final String CUSTOM_DECRIPTOR_EXT_ID = "com.bea.workshop.common.ui.propeditor.descriptor";
	private static final String ANNAME_XML = "annotation";
	private static final String ATTRNAME_XML = "attribute";
	private static final String DESCRIPTORNAME_XML = "descriptorName";

	public static CustomDescriptorRegistry getRegistry() {
		return g_registry;
	}

	/**
	 * Keyed by annotation name, a dot and attribute name, e.g. annotation Foo and attribute bar
	 * give "Foo.bar"; a later contribution with the same key replaces an earlier one.
	 */
	private Map<String, CustomAnnotationConfiguration> m_registrations;

	private CustomDescriptorRegistry() {
		m_registrations = new HashMap<String, CustomAnnotationConfiguration>();

		// Runs only once, during class initialization, because the singleton is built in a static
		// initializer; contributions that appear later are not read.
		IExtensionRegistry extensionReg = Platform.getExtensionRegistry();
		IConfigurationElement[] contributions = extensionReg.getConfigurationElementsFor(CUSTOM_DECRIPTOR_EXT_ID);

		//iterate regardless of participant
		for (IConfigurationElement nextElement : contributions) {
			Bundle contributorBundle = Platform.getBundle(nextElement.getNamespace());
			// Checked only when JVM assertions are enabled.
			assert contributorBundle != null;

			CustomAnnotationConfiguration cAnnotation = new CustomAnnotationConfiguration(
					nextElement.getAttribute(ANNAME_XML),
					nextElement.getAttribute(ATTRNAME_XML),
					nextElement.getAttribute(DESCRIPTORNAME_XML),
					contributorBundle);
			register(cAnnotation);
		}
	}

	private void register(CustomAnnotationConfiguration registration) {
		String annotationName = registration.getAnnotationName();
		String attributeName = registration.getAttributeName();

		// A null name is concatenated as the text "null", e.g. "null.bar".
		String key = annotationName + '.' + attributeName;

		m_registrations.put(key, registration);
	}

	@SuppressWarnings("unchecked")
	public PropertyDescriptor getCustomDescriptor(AttributeMetadata attribute) {
		String key = attribute.getAnnotationName() + '.' + attribute.getAttributeName();
		CustomAnnotationConfiguration config = m_registrations.get(key);

		if (config != null) {
			try {
				Class descriptorClass = config.getBundle().loadClass(config.getDescriptorClassName());
				// The contributed class must have a public (Object, String, boolean) constructor;
				// it receives the attribute metadata as the id, the attribute name as the display
				// name, and true.
				Constructor constructor = descriptorClass.getConstructor(Object.class, String.class, boolean.class);
				return (PropertyDescriptor)constructor.newInstance(attribute, attribute.getAttributeName(), true);
			} catch (ClassNotFoundException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (SecurityException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (NoSuchMethodException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (IllegalArgumentException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (InstantiationException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (IllegalAccessException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			} catch (InvocationTargetException e) {
				LoggingService.logException(PropeditorPlugin.getDefault(), e, "Couldn't create descriptor");
				return null;
			}
		}

		return null;
	}
}
