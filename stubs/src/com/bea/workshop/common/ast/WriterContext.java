// Stand-in for the maker's AST library: the rewrite of one edit of a compilation unit.
package com.bea.workshop.common.ast;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;

public class WriterContext {

	private final ICompilationUnit unit;
	private final ASTRewrite rewrite;

	WriterContext(ICompilationUnit unit, ASTNode node) {
		this.unit = unit;
		this.rewrite = ASTRewrite.create(node.getAST());
	}

	public ASTRewrite getASTRewrite() {
		return rewrite;
	}

	public ICompilationUnit getICompilationUnit() {
		return unit;
	}

	/** The edit goes to the unit's file buffer, so no working copy is opened to commit. */
	public boolean shouldCommit() {
		return false;
	}
}
