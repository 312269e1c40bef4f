// Stand-in for the maker's usage-tracking library.
package com.bea.workshop.common.usagetrack.startup;

public interface IUsageTracker {

	void track(String pluginId, Runnable runnable);

	void incrementNamedLong(String pluginId, String key);
}
