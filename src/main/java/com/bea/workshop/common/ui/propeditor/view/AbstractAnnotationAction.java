/*
 * Base for property-sheet context-menu actions that edit annotations. Each instance listens to the
 * viewer's selection and disables itself at once when it changes. Later, on the UI thread and once
 * the EditManager is unlocked, it works out enablement again from the selected descriptor id and
 * the subclass's shouldEnable. run locks the EditManager, calls the subclass's doRun, and shows an
 * EditFailedException in an error dialog.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.ArrayElementMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayTypePropertySource;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.IEnableTestable;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationPropertySource;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * Abstract class to support annotation actions that occur in the
 * context menu.
 */
public abstract class AbstractAnnotationAction extends PropertySheetAction implements ISelectionChangedListener {
	/**
	 * Starts disabled; the first selection change decides enablement.
	 */
	protected AbstractAnnotationAction(PropertySheetViewer viewer, String name) {
		super(viewer, name);
		viewer.addSelectionChangedListener(this);
		this.setEnabled(false);
	}

	/**
	 * An entry's metadata is its descriptor's id; anything that is not a property sheet entry
	 * gives null.
	 */
	protected Object getMetadata(Object sheetEntry) {
		if (sheetEntry instanceof IPropertySheetEntry) {
			PropertySheetEntry propSheetEntry = (PropertySheetEntry)sheetEntry;
			IPropertyDescriptor descriptor = propSheetEntry.getDescriptor();
			return descriptor.getId();
		}
		return null;
	}	

	/**
	 * Deletable entries are those whose descriptor id is attribute, single-annotation, array-type,
	 * array or array-element metadata.
	 */
	protected boolean isDeletable(Object sheetEntry) {
		if (sheetEntry instanceof IPropertySheetEntry) {
			PropertySheetEntry propSheetEntry = (PropertySheetEntry)sheetEntry;
			IPropertyDescriptor descriptor = propSheetEntry.getDescriptor();
			Object id = descriptor.getId();
			if (id instanceof AttributeMetadata
					|| id instanceof SingleAnnotationPropertySource
					|| id instanceof ArrayTypePropertySource
					|| id instanceof ArrayMetadata
					|| id instanceof ArrayElementMetadata
					|| id instanceof AttributeMetadata){
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * True only when the descriptor id is a PotentialAnnotationPropertySource.
	 */
	protected boolean isValidAnnotation(Object sheetEntry) {
		if (sheetEntry instanceof IPropertySheetEntry) {
			PropertySheetEntry propSheetEntry = (PropertySheetEntry)sheetEntry;
			IPropertyDescriptor descriptor = propSheetEntry.getDescriptor();
			Object id = descriptor.getId();
			if (id instanceof PotentialAnnotationPropertySource){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Final so every subclass uses the same deferred logic; subclasses change enablement only
	 * through shouldEnable.
	 */
	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			setEnabled(false);
			// Execute asynchronously on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Use Edit Manager to determine locked state and set enablement accordingly.
					Runnable runnable = new Runnable() {
						public void run() {
							if (!viewer.getControl().isDisposed()) {
								// The selection is read again because it may have changed between
								// the event and this deferred run; a disposed viewer is left
								// alone.
								ISelection currentSelection = viewer.getSelection();

								if (currentSelection instanceof IStructuredSelection) {
									boolean selectionEnabled = true;
									Object metadata = getMetadata(((IStructuredSelection)currentSelection).getFirstElement());
									// Metadata that is not IEnableTestable counts as enabled, so
									// then only an empty selection or shouldEnable can disable the
									// action.
									if (metadata instanceof IEnableTestable) {
										selectionEnabled = ((IEnableTestable)metadata).isEnabled();
									}
									boolean shouldEnable = selectionEnabled && 
										!currentSelection.isEmpty() && 
										shouldEnable((IStructuredSelection)currentSelection);
									setEnabled(shouldEnable);
								}
							}
						}
					};
					EditManager.getEditManager().execWhenUnlocked(runnable);
				}
			});
		}
	}

	/**
	 * Default hook that allows any non-empty selection; subclasses narrow it and may also set the
	 * menu label.
	 */
	protected boolean shouldEnable(IStructuredSelection selection) {
		return true;
	}

	/**
	 * Locks the edit manager and runs the action, reporting failed edits
	 * in a dialog and logging other errors.
	 */
	@Override
	public final void run() {
		// The action is disabled while it runs so it cannot be triggered again, and any active
		// cell editor is deactivated before the source is edited.
		setEnabled(false);
		getPropertySheet().deactivateCellEditor();
		// The lock is not released here; subclasses such as AddAnnotationAction call unlock on
		// their own failure paths.
		EditManager.getEditManager().lock();
		try {
			doRun();
		}
		catch (EditFailedException e) {
			MessageDialog.openError(PlatformUI.getWorkbench()
					.getDisplay().getActiveShell(),
					PropertiesMessages.getString("AbstractAnnotationAction.DialogTitleEditFailed"), //$NON-NLS-1$
					e.getMessage());
		}
		catch (CoreException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
		}
		catch (BadLocationException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
		}
	}

	protected abstract void doRun() throws CoreException, BadLocationException;
}
