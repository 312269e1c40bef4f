package com.bea.workshop.common.ui.propeditor.driver.adapter;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * An NodeSelection represents the metadata about an editor selection such as
 * the offset and length in the text buffer of the selection as well as the java
 * source that the selection belongs to.
 */
public interface INodeSelection {

	/**
	 * Get the offset of the selection in the text buffer
	 * 
	 * @return int
	 */
	public int getOffset();

	/**
	 * Get the length of the selection in the text buffer
	 * 
	 * @return int
	 */
	public int getLength();

	/**
	 * Get the java compilation unit for this selection
	 * 
	 * @return ICompilationUnit
	 */
	public ICompilationUnit getJavaSource();
}
