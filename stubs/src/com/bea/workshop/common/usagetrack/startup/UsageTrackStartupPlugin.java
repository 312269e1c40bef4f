// Stand-in for the maker's usage-tracking service: runs what it is given and counts in memory.
package com.bea.workshop.common.usagetrack.startup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsageTrackStartupPlugin {

	private static final UsageTrackStartupPlugin DEFAULT = new UsageTrackStartupPlugin();

	/** Counts by plug-in id and key, such as "plugin/AnnotationsEditor.type.action". */
	public final Map<String, Long> counts = new ConcurrentHashMap<String, Long>();

	private final IUsageTracker tracker = new IUsageTracker() {
		public void track(String pluginId, Runnable runnable) {
			runnable.run();
		}

		public void incrementNamedLong(String pluginId, String key) {
			counts.merge(pluginId + "/" + key, 1L, Long::sum);
		}
	};

	public static UsageTrackStartupPlugin getDefault() {
		return DEFAULT;
	}

	public IUsageTracker getTracker() {
		return tracker;
	}
}
