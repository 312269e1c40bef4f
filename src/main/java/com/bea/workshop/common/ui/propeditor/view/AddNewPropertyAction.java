/*
 * Context-menu action that adds an attribute value, a child annotation or an array item to an
 * annotation. shouldEnable sets the label and enablement from the first selected entry's metadata.
 * doRun turns that metadata into the owning AttributeMetadata, adding an empty array item first
 * where needed. performOperation then writes the change through ASTUtil, and creates the
 * annotation itself when it does not exist yet. Each outcome is recorded in usage tracking.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.ArrayMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayTypePropertySource;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.CWriterUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetEntry;

class AddNewPropertyAction extends AbstractAnnotationAction {
	public AddNewPropertyAction(PropertySheetViewer viewer, String name) {
		super(viewer, name);
	}

	/**
	 * Checks run in order, so an array attribute that is also a parent gets the array-item label.
	 * A plain attribute is enabled only when it has a non-empty default value, which is shown in
	 * the label. Any other metadata gets the generic add-attribute label and stays disabled.
	 */
	@Override
	protected boolean shouldEnable(IStructuredSelection selection) {
	
		Object metadata = super.getMetadata(selection.getFirstElement());
		if (metadata != null) {
			if (metadata instanceof AttributeMetadata) {				
				if (((AttributeMetadata) metadata).isArray()) {
					setText(PropertiesMessages.format("AddArrayItemPrefix.text", //$NON-NLS-1$
							new Object[] { ((AttributeMetadata) metadata).getNodeDataType() }));
					return true;
				}
				else if (((AttributeMetadata) metadata).isParent()) {
					setText(PropertiesMessages.format("AddPrefix.text", //$NON-NLS-1$
							new Object[] { ((AttributeMetadata) metadata).getNodeDataType() }));
					return true;
				}
				else if (((AttributeMetadata) metadata).getDefaultValue() != null
						&& !(((AttributeMetadata) metadata).getDefaultValue().equals(""))) { //$NON-NLS-1$
					setText(PropertiesMessages.format("AddDefault.text", //$NON-NLS-1$
							new Object[] { ((AttributeMetadata) metadata).getDefaultValue() }));
					return true;
				}
			}
			else if (metadata instanceof ArrayTypePropertySource) {
				// Uses the parent's data type for the label when the array-type source has none.
				Object param = ((ArrayTypePropertySource) metadata).getMetadata().getNodeDataType();
				if (param == null) {
					param = ((ArrayTypePropertySource) metadata).getMetadata().getParent().getNodeDataType();
				}
				setText(PropertiesMessages.format("AddArrayItemPrefix.text", //$NON-NLS-1$
						new Object[] { param }));
				return true;
			}
			else if (metadata instanceof ArrayMetadata) {
				setText(PropertiesMessages.format("AddArrayItemPrefix.text", //$NON-NLS-1$
						new Object[] { ((ArrayMetadata) metadata).getNodeName() }));
				return true;
			}
		}
		setText(PropertiesMessages.getString("AddAttribute.text")); //$NON-NLS-1$
		return false;
	}

	/**
	 * Precondition: parent is non-null. With no annotation yet, the annotation is created together
	 * with the attribute; otherwise the annotation is refreshed and the branch taken depends on
	 * isParent and isArray.
	 */
	public void performOperation(AttributeMetadata parent) throws CoreException, BadLocationException {

		assert (parent != null);
		if (parent.getAnnotation() == null) {
			ASTUtil.addAnnotationAndAttribute(parent, null);
		}
		else {
			parent.updateAnnotation();
			int indexToInsert = CWriterUtil.INSERT_FIRST;

			Annotation annotation = parent.getAnnotation();
			// Parent attributes are appended at the end: an array gets a new member of the node
			// data type, and a non-array gets a child annotation.
			if (parent.isParent()) {
				if (parent.isArray()) {
					indexToInsert = CWriterUtil.INSERT_LAST;
					try {
						ASTUtil.addAnnotationArrayMember(annotation,
								parent.getAttributeName(),
								parent.getNodeDataType(),
								parent.getCompilationUnit(),
								indexToInsert);

					}
					catch (EditFailedException ex) {
						// An EditFailedException here is shown in a dialog and the edit lock is
						// released before returning, so it never reaches run's handler.
						MessageDialog.openError(PlatformUI.getWorkbench()
								.getDisplay().getActiveShell(),
								PropertiesMessages.getString("AddNewPropertyAction.MessageDialogEditFailed"), //$NON-NLS-1$
								ex.getMessage());
						EditManager.getEditManager().unlock();
						return;
					}

				}
				else {
					indexToInsert = CWriterUtil.INSERT_LAST;
					ASTUtil.addChildAnnotation(annotation,
							parent.getAttributeName(),
							parent.getNodeDataType(),
							parent.getCompilationUnit(),
							indexToInsert);
				}
			}
			else {
				/*
				 * If it is an array set the array value, else add a member value pair.
				 */
				if (parent.isArray()) {
					// The whole current value list is written back as the array value.
					ASTUtil.setArrayValue(parent, (List) parent.getCurrentValue());
				}
				else {
					indexToInsert = CWriterUtil.INSERT_FIRST;
					// A scalar attribute is inserted first, with its default value's text; this
					// needs a non-null default, which shouldEnable requires before it enables this
					// case.
					ASTUtil.addExpression(annotation, parent.getAttributeName(),
							parent.getDefaultValue().toString(), parent.getCompilationUnit(), indexToInsert);
				}
			}
		}
	}

	/**
	 * Array-type and array metadata get an empty item added before their parent attribute is
	 * edited. Success is tracked as addProperty; CoreException and BadLocationException are logged
	 * and tracked as addPropertyFailed.
	 */
	@Override
	public void doRun() {
		AttributeMetadata parent = null;
		IStructuredSelection selection = (IStructuredSelection)getPropertySheet()
				.getSelection();
		IPropertySheetEntry entry = (IPropertySheetEntry)selection.getFirstElement();

		if (selection.isEmpty())
			return;
		Object metadata = super.getMetadata(entry);
		if (metadata != null && metadata instanceof AttributeMetadata) {
			parent = (AttributeMetadata) metadata;
		}
		else if (metadata instanceof ArrayTypePropertySource) {
			((ArrayTypePropertySource) metadata).addEmptyItem();
			parent = (AttributeMetadata) ((ArrayTypePropertySource) metadata)
					.getMetadata().getParent();
		}
		else if (metadata instanceof ArrayMetadata) {
			((ArrayMetadata) metadata).addEmptyItem();
			parent = (AttributeMetadata) ((ArrayMetadata) metadata).getParent();
		}
		else if (((AttributeMetadata) metadata).getDefaultValue() != null) {
			parent = (AttributeMetadata) metadata;
			parent.setCurrentValue(parent.getDefaultValue());
		}
		try {
			performOperation(parent);
			DriverUtility.usageTrack(PropeditorPlugin.Action.addProperty);
		}
		catch (CoreException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
			DriverUtility.usageTrack(PropeditorPlugin.Action.addPropertyFailed);
		}
		catch (BadLocationException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
			DriverUtility.usageTrack(PropeditorPlugin.Action.addPropertyFailed);
		}
	}
}
