/*
 * Context-menu action that inserts an annotation into the source for each selected entry whose
 * descriptor id is a PotentialAnnotationPropertySource. It picks the insert position by whether
 * the annotation is identifying, and records each success or failure in usage tracking.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.PotentialAnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.CWriterUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;

class AddAnnotationAction extends AbstractAnnotationAction {
	public AddAnnotationAction(PropertySheetViewer viewer, String name) {
		super(viewer, name);
	}
	
	/**
	 * Enablement depends only on whether the first selected entry is a potential annotation; the
	 * add-annotation label is set only when its metadata is PotentialAnnotationMetadata.
	 */
	@Override
	protected boolean shouldEnable(IStructuredSelection selection) {
		
		Object metadata = super.getMetadata(selection.getFirstElement());
		
		if(metadata != null && metadata instanceof PotentialAnnotationMetadata){
			setText(PropertiesMessages.getString("AddAnnotation.text")); //$NON-NLS-1$
		}
		return isValidAnnotation(selection.getFirstElement());
	}

	private void performOperation(PotentialAnnotationMetadata metadata) throws CoreException, BadLocationException {
		// Identifying annotations are inserted first; all others are passed INSERT_LAST.
		int indexToInsert = CWriterUtil.INSERT_FIRST;
		if (metadata.isIdentifying()) {
			indexToInsert = CWriterUtil.INSERT_FIRST;
		}
		else {
			indexToInsert = CWriterUtil.INSERT_LAST;
		}
		// A null result means no annotation was added, so the edit lock taken in run is released
		// here and the failure is logged and tracked.
		if(ASTUtil.addAnnFromContMenu(metadata.getNode(),
				metadata.getFullyQualifiedAnnotationName(),
				metadata.getCompilationUnit(),
				indexToInsert) == null){
			EditManager.getEditManager().unlock();
			LoggingService.logWarning(PropeditorPlugin.getDefault(), "No annotation was added by action."); //$NON-NLS-1$	
			DriverUtility.usageTrack(PropeditorPlugin.Action.addAnnotationFailed);
		} else {
			DriverUtility.usageTrack(PropeditorPlugin.Action.addAnnotation);
		}
	}

	/**
	 * An empty selection does nothing; otherwise each selected item is handled in turn and items
	 * of other kinds are skipped. An exception from one item stops the loop and goes to run's
	 * handlers.
	 */
	@Override
	public void doRun() throws CoreException, BadLocationException {
		PotentialAnnotationMetadata metadata;
		IStructuredSelection selection = (IStructuredSelection)getPropertySheet().getSelection();
		if (selection.isEmpty())
			return;
		Object[] selectedItems = selection.toArray();
		for (Object item: selectedItems) {
			Object metadataObj = getMetadata(item);
			if (metadataObj instanceof PotentialAnnotationPropertySource) {
				metadata = ((PotentialAnnotationPropertySource)metadataObj).get_metadata();
				performOperation(metadata);
			}
		}
	}
}
