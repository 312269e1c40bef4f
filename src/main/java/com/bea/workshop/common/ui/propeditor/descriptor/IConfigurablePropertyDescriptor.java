package com.bea.workshop.common.ui.propeditor.descriptor;

/**
 * Disabled property descriptors can implement this to allow the property editor
 * to signal whether they are editable.
 * 
 */
public interface IConfigurablePropertyDescriptor {
    /**
     * false means the descriptor should create no cell editor, which leaves the property
     * read-only.
     */
    public void setEditable(boolean b);
}
