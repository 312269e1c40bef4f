package com.bea.workshop.common.ui.propeditor.driver;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.viewsupport.ISelectionListenerWithAST;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Selection listener for multiple Annotation Objects in the source code.
 * It currently ignores all selection events.
 * 
 * TODO notForUSe
 * @exclude
 */

public class ListenerGroup implements ISelectionListenerWithAST
{
    
    public ListenerGroup() {
    }

    public void dispose() {
    }

    public void selectionChanged(IEditorPart part, ITextSelection selection,
            CompilationUnit astRoot) {
    }
}
