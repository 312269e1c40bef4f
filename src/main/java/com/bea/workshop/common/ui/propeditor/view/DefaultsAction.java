/*
 * Resets a selected annotation attribute to its default by clearing its current value and writing
 * the attribute back to source through ASTUtil. shouldEnable looks only at the first selected
 * entry and also relabels the action. doRun goes through every selected entry and finds each
 * attribute's enclosing single-annotation metadata from the parent entry. It records a usage event
 * for each success or failure.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Action to restore the value of the selected property to its default value.
 */
class DefaultsAction extends AbstractAnnotationAction
{
   /**
    * Creates a new action for resetting the selected property to its default
    * value.
    */
   public DefaultsAction(PropertySheetViewer viewer, String text)
   {
      super(viewer, text);
      PlatformUI.getWorkbench().getHelpSystem().setHelp(this, IPropertiesHelpContextIds.DEFAULTS_ACTION);
   }

   public void doRun()
   {
      IStructuredSelection selection = (IStructuredSelection) getPropertySheet().getSelection();

      if (selection.isEmpty())
      {
         return;
      }
      Object[] selectedItems = selection.toArray();
      // PropertySheetEntries
      for (Object element : selectedItems)
      {

         // Each entry has its own try, so a failure on one entry is logged and tracked as
         // defaultsActionFailed, and the loop moves on to the next entry.
         try
         {
            Object metadata = getMetadata(element);
            if ((metadata != null) && (metadata instanceof AttributeMetadata))
            {
               // The parent entry's metadata is cast without a type check; if it is not a
               // SingleAnnotationPropertySource, the ClassCastException lands in the catch below.
               Object parentMetadata = getMetadata(((PropertySheetEntry) element).getParent());
               performOperation((AttributeMetadata) metadata, (SingleAnnotationMetadata) ((SingleAnnotationPropertySource) parentMetadata).getMetadata());
               DriverUtility.usageTrack(PropeditorPlugin.Action.defaultsAction);
            }
         }
         catch (Exception e)
         {
            LoggingService.logException(PropeditorPlugin.getDefault(), e);
            DriverUtility.usageTrack(PropeditorPlugin.Action.defaultsActionFailed);
         }

      }
   }

   /**
    * Perform operation on the selected property sheet entry, clearing the
    * current value of the associated non-array annotation attribute
    */
   private void performOperation(AttributeMetadata parent, SingleAnnotationMetadata grandParentMetadata) throws CoreException, BadLocationException
   {
      // Only non-array attributes are reset, and the value is cleared before the write so the
      // write sees null. Array attributes return unchanged, yet doRun still records a
      // defaultsAction use for them.
      if (!parent.isArray())
      {
         parent.setCurrentValue(null);
         ASTUtil.setAnnotationAttribute(parent);
         return;
      }
   }

   protected boolean shouldEnable(IStructuredSelection selection)
   {
      // Only the first selected entry decides enablement, even though doRun may process several.
      Object metadata = getMetadata(selection.getFirstElement());
      if ((metadata != null) && (metadata instanceof AttributeMetadata))
      {
         AttributeMetadata attribute = (AttributeMetadata) metadata;
         // Optional attributes get a label showing their default value. They are enabled only when
         // a current value is set and isDeletable agrees.
         if (!attribute.isRequired())
         { // for optional attributes
            setText(PropertiesMessages.format("Defaults.text", new Object[] { attribute.getDefaultValue() }));
            if (attribute.getCurrentValue() != null)
            {
               return isDeletable(selection.getFirstElement());
            }
            else
            {
               return false;
            }
         }
         else
         {
            // Required attributes get the argument-free label and fall through to return false, so
            // the action is never enabled for them.
            setText(PropertiesMessages.getString("Defaults.text"));
         }
      }
      // Entries whose metadata is not an AttributeMetadata keep their previous label and stay
      // disabled.
      return false;
   }
}
