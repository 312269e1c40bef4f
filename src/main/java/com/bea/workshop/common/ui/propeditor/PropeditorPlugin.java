/*
 * Sets up the property editor plug-in. The constructor stores the single instance in a static
 * field, which getDefault returns. start then registers three 8-point Verdana fonts (normal,
 * italic and bold) in the shared JFace font registry under the ID_FONT_* keys, and stop clears the
 * static field. getImageDescriptor resolves image paths against this bundle's id.
 */
package com.bea.workshop.common.ui.propeditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class PropeditorPlugin extends AbstractUIPlugin {

	public static enum Action {
		defaultsAction,	showCodeBlockAction, undoAction, redoAction, copyAction,
		addProperty, deleteProperty, modifyProperty, addAnnotation,
		defaultsActionFailed, copyActionFailed,
		addPropertyFailed, deletePropertyFailed,addAnnotationFailed
	}

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before the plug-in is
	 * created and after it stops.
	 */
	private static PropeditorPlugin plugin;
	
	public static final String PLUGIN_ID = "com.bea.workshop.common.ui.propeditor"; //$NON-NLS-1$

	/**
	 * Keys into the global JFace font registry; the plug-in id prefix keeps them apart from other
	 * bundles' keys.
	 */
	public static final String ID_FONT_NORMAL = PLUGIN_ID + ".font.normal"; //$NON-NLS-1$
	public static final String ID_FONT_ITALIC = PLUGIN_ID + ".font.italic"; //$NON-NLS-1$
	public static final String ID_FONT_BOLD = PLUGIN_ID + ".font.bold";     //$NON-NLS-1$
	public static final String USAGE_TRACK_KEY_PREFIX = "AnnotationsEditor";
	
	
	public PropeditorPlugin() {
		plugin = this;
	}

	/**
	 * Each put replaces any font data already stored under the same key, so a repeated start
	 * re-registers the fonts rather than adding more.
	 */
	private void addFonts() {
		JFaceResources.getFontRegistry().put(ID_FONT_NORMAL, new FontData[] {new FontData("Verdana", 8, SWT.NORMAL)});
		JFaceResources.getFontRegistry().put(ID_FONT_ITALIC, new FontData[] {new FontData("Verdana", 8, SWT.ITALIC)});
		JFaceResources.getFontRegistry().put(ID_FONT_BOLD, new FontData[] {new FontData("Verdana", 8, SWT.BOLD)});
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		addFonts();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);

		// Cleared after super.stop, so later getDefault calls get null.
		plugin = null;
	}

	public static PropeditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * The path is relative to this bundle's root; an image that cannot be found yields null rather
	 * than an exception.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

}
