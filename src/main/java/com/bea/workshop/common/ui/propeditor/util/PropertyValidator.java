package com.bea.workshop.common.ui.propeditor.util;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts a cell editor value whose text matches a regular expression as a whole.
 */
public class PropertyValidator implements ICellEditorValidator {

	private final Pattern pattern;

	public PropertyValidator(String regex) {
		pattern = Pattern.compile(regex);
	}

	/**
	 * Null when the value's text matches, otherwise the error message.
	 */
	public String isValid(Object value) {
		String text = String.valueOf(value);
		if (pattern.matcher(text).matches()) {
			return null;
		}
		return "Invalid value: " + text; //$NON-NLS-1$
	}
}
