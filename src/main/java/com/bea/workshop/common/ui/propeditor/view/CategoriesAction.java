/*
 * Toggle action that shows or hides category grouping in the property sheet by its checked state,
 * after closing any active cell editor; it also registers a help context.
 */
package com.bea.workshop.common.ui.propeditor.view;

import org.eclipse.ui.PlatformUI;

class CategoriesAction extends PropertySheetAction {
	public CategoriesAction(PropertySheetViewer viewer, String name) {
		super(viewer, name);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				this, IPropertiesHelpContextIds.CATEGORIES_ACTION);
	}

	public void run() {
		PropertySheetViewer propSheetViewer = getPropertySheet();
		propSheetViewer.deactivateCellEditor();
		if (isChecked())
			propSheetViewer.showCategories();
		else
			propSheetViewer.hideCategories();
	}
}
