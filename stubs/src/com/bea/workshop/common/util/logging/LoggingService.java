// Stand-in for the maker's logging library: writes to the given plug-in's log.
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class LoggingService {

	public static void logException(Plugin plugin, Throwable t) {
		logException(plugin, t, String.valueOf(t.getMessage()));
	}

	public static void logException(Plugin plugin, Throwable t, String message) {
		log(plugin, IStatus.ERROR, message, t);
	}

	public static void logWarning(Plugin plugin, String message) {
		log(plugin, IStatus.WARNING, message, null);
	}

	public static void logDebug(Plugin plugin, String message) {
		log(plugin, IStatus.INFO, message, null);
	}

	private static void log(Plugin plugin, int severity, String message, Throwable t) {
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, t));
	}
}
