/*
 * Lets the outline view act as an annotation editor source. A request for IAnnotationEditorSource
 * on a ContentOutline gets a new adapter each time. That adapter maps the outline's first selected
 * Java member to its source range, so the inherited AST lookup can find the matching node.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Adapts a ContentOutline to an IAnnotationEditorSource
 */
public class ContentOutlineAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTER_LIST = new Class[] {
			IAnnotationEditorSource.class,
	};

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Any other adapter type or adaptable object yields null.
		if (adapterType == IAnnotationEditorSource.class) {
			if (adaptableObject instanceof ContentOutline) {
				return new ContentOutlineEditorAdapter();
			}
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTER_LIST;
	}

	/**
	 * A ContentOutlineEditorAdapter is an IAnnotationEditorSource for a
	 * content outline
	 */
	private class ContentOutlineEditorAdapter extends
			AbstractASTProviderAnnotationEditorSource {

		@Override
		protected INodeSelection getSelectionForPart(IWorkbenchPart part)
				throws CoreException {
			// Expects a ContentOutline; any other part throws ClassCastException.
			ContentOutline outline = (ContentOutline) part;
			ISelection s = outline.getSelection();
			if (s instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) s;
				if (!selection.isEmpty()) {
					// Only the first element counts; the rest of a multi-selection is ignored.
					Object element = selection.getFirstElement();
					if (element instanceof IMember) {
						IMember member = (IMember) element;
						ICompilationUnit javaSource = member.getCompilationUnit();
						ISourceRange range = member.getSourceRange();
						// A member without a compilation unit or source range gives no selection,
						// so init leaves the editor state unchanged.
						if (range != null && javaSource != null) {
							return new NodeSelection(range.getOffset(),
									range.getLength(), javaSource);
						}
					}
				}
			}
			return null;
		}

		/**
		 * Holds nothing to free.
		 */
		public void release() {
		}

		@Override
		public IAction getUndoDelegate() {
			// The outline supplies no undo or redo actions.
			return null;
		}

		@Override
		public IAction getRedoDelegate() {
			return null;
		}

	}

}
