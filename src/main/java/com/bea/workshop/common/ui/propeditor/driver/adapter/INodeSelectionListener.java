package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Notified when the selected node of an annotation editor source changes
 */
public interface INodeSelectionListener {
	/**
	 * The node is null when the AST was missing or stale.
	 */
	public void selectedNodeChanged(ICompilationUnit javaSource, ASTNode node);
}
