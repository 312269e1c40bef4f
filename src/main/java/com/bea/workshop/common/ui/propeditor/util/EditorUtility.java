/*
 * Workbench helpers that get the compilation unit, workspace file or content type behind an
 * editor, and get the active workbench page from any thread.
 */
package com.bea.workshop.common.ui.propeditor.util;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EditorUtility {
	
	/**
	 * Set inside the display-thread runnable in getActiveWorkbenchPage so the window can be read
	 * after syncExec returns; all callers share this one field.
	 */
	private static IWorkbenchWindow window;

	/**
	 * Returns null unless the editor input adapts to a compilation unit.
	 */
	public static ICompilationUnit getJavaInput(IEditorPart part) {
		IEditorInput editorInput = part.getEditorInput();
		if (editorInput != null) {
			IJavaElement input= editorInput.getAdapter(IJavaElement.class);
			if (input instanceof ICompilationUnit)
				return (ICompilationUnit) input;
		}
		return null;
	}

	public static IFile getEditorFile(IEditorPart part) {
		IEditorInput input = part.getEditorInput();
		if (input instanceof IFileEditorInput) {
			return ((IFileEditorInput) input).getFile();
		}
		return null;
	}

	/**
	 * Returns null when the file has no content description, or when reading it throws
	 * CoreException, which is logged.
	 */
	public static IContentType getFileType(IFile file){
		try{
			IContentDescription description = file.getContentDescription();
			if(description == null)
				return null;
			return description.getContentType();		
		} catch(CoreException ce){
			LoggingService.logException(PropeditorPlugin.getDefault(),
					ce, "Error decorating");
			return null;
		}
	}
	
	/**
	 * The window is fetched through syncExec because the workbench reports no active window off
	 * the UI thread; a null window gives a null page.
	 */
	public static IWorkbenchPage getActiveWorkbenchPage() {
        IWorkbenchPage page = null;
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                EditorUtility.window = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
            }
        });
        if (window != null) {
            page = window.getActivePage();
        }
        return page;
    }	
}
