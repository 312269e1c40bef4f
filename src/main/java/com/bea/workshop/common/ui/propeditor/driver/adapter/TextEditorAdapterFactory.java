/*
 * Gives a new TextEditorAdapter when a text editor is adapted to IAnnotationEditorSource, and null
 * for any other object or adapter type.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.texteditor.ITextEditor;

public class TextEditorAdapterFactory implements IAdapterFactory {
    
    private static final Class[] ADAPTER_LIST = new Class[] {
        IAnnotationEditorSource.class
    };

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({"unchecked", "rawtypes" , "cast"})
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType == IAnnotationEditorSource.class) {
            if (adaptableObject instanceof ITextEditor) {
                // A new adapter for each request, so each one holds its own editor and listener
                // state.
                return new TextEditorAdapter();
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({"unchecked", "rawtypes" , "cast"})
    public Class[] getAdapterList() {
        return ADAPTER_LIST;
    }

}
