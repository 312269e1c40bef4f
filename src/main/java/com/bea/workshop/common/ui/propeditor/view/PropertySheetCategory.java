package com.bea.workshop.common.ui.propeditor.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * A named group of property sheet entries, shown as one row above them while the viewer shows
 * categories.
 */
class PropertySheetCategory {
	private String categoryName;

	private List<IPropertySheetEntry> entries = new ArrayList<IPropertySheetEntry>();

	private boolean shouldAutoExpand = true;

	public PropertySheetCategory(String name) {
		categoryName = name;
	}

	public void addEntry(IPropertySheetEntry entry) {
		entries.add(entry);
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * True until the viewer has expanded the category once.
	 */
	public boolean getAutoExpand() {
		return shouldAutoExpand;
	}

	public void setAutoExpand(boolean autoExpand) {
		shouldAutoExpand = autoExpand;
	}

	public IPropertySheetEntry[] getChildEntries() {
		return entries.toArray(new IPropertySheetEntry[entries.size()]);
	}

	public void removeAllEntries() {
		entries = new ArrayList<IPropertySheetEntry>();
	}
}
