/*
 * Keeps a listener list that several threads may touch, and notifies it with the subclass's
 * current source and node.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract annotation editor source for the annotation editor source interface
 */
public abstract class AbstractAnnotationEditorSource implements IAnnotationEditorSource {

	/**
	 * Every access below locks on this list.
	 */
	private List<INodeSelectionListener> fListeners = new ArrayList<INodeSelectionListener>();

	@Override
	public void addNodeSelectionListener(INodeSelectionListener listener) {
		synchronized (fListeners) {
			// Duplicates are found by equals, so a listener added twice is notified once.
			if (!fListeners.contains(listener)) {
				fListeners.add(listener);
			}
		}
	}

	@Override
	public void removeNodeSelectionListener(INodeSelectionListener listener) {
		synchronized (fListeners) {
			fListeners.remove(listener);
		}
	}

	protected void fireNodeSelectionChanged() {
		INodeSelectionListener[] listeners;
		synchronized (fListeners) {
			// Copies under the lock and calls listeners outside it, so a listener can add or
			// remove listeners while being notified.
			listeners = new INodeSelectionListener[fListeners.size()];
			fListeners.toArray(listeners);
		}
		for (INodeSelectionListener listener : listeners) {
			listener.selectedNodeChanged(getJavaSource(), getCurrentNode());
		}
	}

}
