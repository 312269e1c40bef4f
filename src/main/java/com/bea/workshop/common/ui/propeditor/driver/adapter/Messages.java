package com.bea.workshop.common.ui.propeditor.driver.adapter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from messages.properties.
 */
class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("com.bea.workshop.common.ui.propeditor.driver.adapter.messages"); //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * A missing key comes back as !key!.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
