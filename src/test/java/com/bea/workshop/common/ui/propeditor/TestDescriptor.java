package com.bea.workshop.common.ui.propeditor;

import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * A descriptor contributed by the tests for p.Sub's value.
 */
public class TestDescriptor extends TextPropertyDescriptor {

	public TestDescriptor(Object id, String displayName, boolean unused) {
		super(id, displayName);
	}
}
