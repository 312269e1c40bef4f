/*
 * Checks that the plug-in bundle has reached the ACTIVE state and that its bold and italic font
 * ids are both registered in the JFace font registry.
 */
package com.bea.workshop.common.ui.propeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginTest {

	@Test
	public void bundleIsActiveAndRegisteredItsFonts() {
		Bundle bundle = Platform.getBundle(PropeditorPlugin.PLUGIN_ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertTrue(JFaceResources.getFontRegistry().hasValueFor(PropeditorPlugin.ID_FONT_BOLD));
		assertTrue(JFaceResources.getFontRegistry().hasValueFor(PropeditorPlugin.ID_FONT_ITALIC));
	}
}
