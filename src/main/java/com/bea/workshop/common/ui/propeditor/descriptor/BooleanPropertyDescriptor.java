package com.bea.workshop.common.ui.propeditor.descriptor;

public class BooleanPropertyDescriptor extends ComboBoxObjectPropertyDescriptor {
    /**
     * Creates an IPropertyDescriptor for the given IPropertySource property.
     * 
     * <p>
     * The default label provider is an instance of
     * <code>ComboBoxObjectLabelProvider</code>.
     * </p>
     * 
     * @param id
     *            the id of the property
     * @param displayName
     *            the name of the property
     */
	public BooleanPropertyDescriptor(Object id, String displayName) {
		// TRUE is listed before FALSE, so combo index 0 is Boolean.TRUE and index 1 is
		// Boolean.FALSE.
		super(id, displayName, new Object[] {Boolean.TRUE, Boolean.FALSE});
	}
}
