// Stand-in for the maker's AST library: an edit that could not be made.
package com.bea.workshop.common.ast;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class EditFailedException extends CoreException {

	private static final long serialVersionUID = 1L;

	public EditFailedException(IStatus status) {
		super(status);
	}
}
