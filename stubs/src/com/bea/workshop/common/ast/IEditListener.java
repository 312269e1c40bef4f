// Stand-in for the maker's AST library: told when an edit of a compilation unit starts and ends.
package com.bea.workshop.common.ast;

import org.eclipse.jdt.core.ICompilationUnit;

public interface IEditListener {

	void editStarted(ICompilationUnit unit);

	void editEnded(ICompilationUnit unit);
}
