package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An IAnnotationEditorSource is a base interface for a source of annotation
 * editor data
 */
public interface IAnnotationEditorSource {
    
	/**
	 * Get the java source the editor is editing
	 * 
	 * @return ICompilationUnit the java compilation unit the editor is editing
	 */
	public ICompilationUnit getJavaSource();
	
	/**
	 * Get the current ASTNode in the editor pane
	 * 
	 * @return ASTNode the ASTNode representing the selection in the editor pane
	 */
    public ASTNode getCurrentNode();
	
    /**
     * Add a node selection listener
     * 
     * @param listener the listener to add
     */
	public void addNodeSelectionListener(INodeSelectionListener listener);
	
	/**
	 * Remove a node selection listener
	 * 
	 * @param listener listener to remove
	 */
	public void removeNodeSelectionListener(INodeSelectionListener listener);
	
	/**
	 * Release the IAnnotationEditorSource
	 */
	public void release();
	
	/**
	 * @return IAction for the delegate to implement undo
	 */
	public IAction getUndoDelegate();

	/**
	 * @return IAction for the delegate to implement redo
	 */
	public IAction getRedoDelegate();

	/**
	 * Initialize this annotation editor source.  
	 * 
	 * @param w the workbench part this annotation editor source represents
	 */
	public void init(IWorkbenchPart w);
}
