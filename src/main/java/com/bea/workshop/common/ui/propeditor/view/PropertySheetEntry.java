package com.bea.workshop.common.ui.propeditor.view;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * One row of the annotation view: the workbench's property sheet entry, with its descriptor, parent
 * and root open to the view's actions and children of this same type.
 */
public class PropertySheetEntry extends org.eclipse.ui.views.properties.PropertySheetEntry {

	@Override
	public IPropertyDescriptor getDescriptor() {
		return super.getDescriptor();
	}

	@Override
	public PropertySheetEntry getParent() {
		return (PropertySheetEntry) super.getParent();
	}

	/**
	 * The entry at the top of this entry's parent chain.
	 */
	public PropertySheetEntry getRoot() {
		PropertySheetEntry root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root;
	}

	@Override
	protected PropertySheetEntry createChildEntry() {
		return new PropertySheetEntry();
	}
}
