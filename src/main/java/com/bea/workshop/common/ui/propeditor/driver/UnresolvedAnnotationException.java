package com.bea.workshop.common.ui.propeditor.driver;

/**
 * Exception thrown when an annotation cannot be resolved
 */
public class UnresolvedAnnotationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is the annotation name that failed to resolve.
	 */
	public UnresolvedAnnotationException(String annotationName) {
		super(annotationName);
	}
}
