/*
 * Lets a text editor act as an annotation editor source by binding to it in getSelectionForPart.
 * That call registers an AST selection listener and a document listener, then returns the editor's
 * current selection as a NodeSelection. Later AST-backed selection changes update the current node
 * and notify node-selection listeners. Each document change holds the shared EditManager lock from
 * start to end, so property-editor edits cannot run at the same time. release removes both
 * listeners once binding is done, and the undo and redo delegates come from the bound editor's
 * actions.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import com.bea.workshop.common.ui.propeditor.util.EditorUtility;
import com.bea.workshop.common.ui.propeditor.view.EditManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.corext.dom.NodeFinder;
import org.eclipse.jdt.internal.ui.viewsupport.ISelectionListenerWithAST;
import org.eclipse.jdt.internal.ui.viewsupport.SelectionListenerWithASTManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * An IAnnotationEditorSource implementation for ITextEditor implementors.
 */
public class TextEditorAdapter extends AbstractASTProviderAnnotationEditorSource {
    
    /**
     * Our text editor
     */
    private ITextEditor fEditor;
    /**
     * Our document
     */
    private IDocument fDocument;
    
    /**
     * We have an AST; listen for selection changes from this editor...
     */
    private ISelectionListenerWithAST fSelectionListener = new ISelectionListenerWithAST() {
        public void selectionChanged(IEditorPart part, ITextSelection selection, CompilationUnit astRoot) {
            // Find the selected node
            setCurrentNode(NodeFinder.perform(astRoot, selection.getOffset(), selection.getLength()));
            // Fired only after the current node is set, so listeners read the new node.
            fireNodeSelectionChanged();
        }
    };
    
    /**
     * Prevent edits to the underlying compilation unit (through the text editor) from being concurrent with
     * edits through the property editor
     */
    private IDocumentListener fDocumentListener = new IDocumentListener() {
        
        public void documentAboutToBeChanged(DocumentEvent event) {
            // Released by documentChanged, which the document calls after each change it announced
            // here, so the lock covers exactly one change.
            EditManager.getEditManager().lock();
        }
        
        public void documentChanged(DocumentEvent event) {
            EditManager.getEditManager().unlock();
        }};
        
    
    /**
     * {@inheritDoc}
     */
    public void release() {
        // Both checks guard a release that happens before any editor or document was bound.
        if (fEditor != null) {
            SelectionListenerWithASTManager.getDefault().removeListener(fEditor, fSelectionListener);
        }
        if (fDocument != null) {
            fDocument.removeDocumentListener(fDocumentListener);
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public IAction getUndoDelegate() {
        // Null until getSelectionForPart has bound a text editor.
        return fEditor != null ? fEditor.getAction(ITextEditorActionConstants.UNDO) : null;
    }


    /**
     * {@inheritDoc}
     */
    public IAction getRedoDelegate() {
        return fEditor != null ? fEditor.getAction(ITextEditorActionConstants.REDO) : null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected INodeSelection getSelectionForPart(IWorkbenchPart part) throws CoreException {
        if (part instanceof ITextEditor) {
            // Stored so that release and the undo and redo delegates can reach the same editor
            // later.
            fEditor = (ITextEditor) part;
            ICompilationUnit javaSource = EditorUtility.getJavaInput(fEditor);
            
            SelectionListenerWithASTManager.getDefault().addListener(fEditor, fSelectionListener);
            
            // Get the document so we can listen for document events on it
            IDocumentProvider documentProvider = fEditor.getDocumentProvider();
            if (documentProvider != null) {
                // The document is kept so release can remove the listener from that same instance.
                fDocument = documentProvider.getDocument(fEditor.getEditorInput());
                if (fDocument != null) {
                    fDocument.addDocumentListener(fDocumentListener);
                }
            }
            
            ITextSelection selection = (ITextSelection) fEditor.getSelectionProvider().getSelection();
            // With no Java input the result is null, even though the listeners above are already
            // registered.
            if (selection != null && javaSource != null) {
                return new NodeSelection(selection.getOffset(), selection.getLength(), javaSource);
            }
        }
        // Reached for parts that are not text editors, or when there is no selection or Java
        // input.
        return null;
    }

}
