// Stand-in for the maker's AST library: brackets an edit and applies it to the unit's document.
package com.bea.workshop.common.ast;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;

public class EditUtil {

	private static final ListenerList<IEditListener> listeners = new ListenerList<IEditListener>();

	public static void addGlobalEditListener(IEditListener listener) {
		listeners.add(listener);
	}

	/** Starts recording an edit of nodes of node's AST. */
	public static WriterContext startEdit(ICompilationUnit unit, ASTNode node) {
		for (IEditListener listener : listeners) {
			listener.editStarted(unit);
		}
		return new WriterContext(unit, node);
	}

	/**
	 * Applies the recorded rewrite to the document of the unit's file buffer, which an open editor
	 * shares (so its undo takes the change back in one step), saves it and tells the listeners.
	 */
	public static void endEdit(WriterContext ctx) throws CoreException, BadLocationException {
		ICompilationUnit unit = ctx.getICompilationUnit();
		IPath path = unit.getResource().getFullPath();
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		manager.connect(path, LocationKind.IFILE, null);
		try {
			ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
			IDocument document = buffer.getDocument();
			IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
			if (undoManager != null)
				undoManager.beginCompoundChange();
			ctx.getASTRewrite().rewriteAST(document, unit.getJavaProject().getOptions(true)).apply(document);
			if (undoManager != null)
				undoManager.endCompoundChange();
			buffer.commit(null, true);
		} finally {
			manager.disconnect(path, LocationKind.IFILE, null);
		}
		for (IEditListener listener : listeners) {
			listener.editEnded(unit);
		}
	}
}
