/*
 * Deletes what each selected property sheet entry stands for (a whole annotation, a single
 * attribute, an array attribute or one array element) by editing the compilation unit through
 * ASTUtil. shouldEnable decides from the first selected entry and sets the label, and doRun
 * dispatches on the metadata type of each selected entry. After an attribute expression is
 * deleted, the re-read annotation is pushed to the attribute and the enclosing
 * SingleAnnotationMetadata. CoreException and BadLocationException are not caught here, so one
 * failing entry stops the loop for the entries after it.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.ArrayElementMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayTypePropertySource;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to delete the value of the selected property.
 */
class DeletePropertyAction extends AbstractAnnotationAction
{
   /**
    * Creates a new action for deleting the selected property.
    */
   public DeletePropertyAction(PropertySheetViewer sheet, String text)
   {
      super(sheet, text);
   }

   protected boolean shouldEnable(IStructuredSelection selection)
   {
      Object metadata = getMetadata(selection.getFirstElement());
      if ((metadata != null) && (metadata instanceof AttributeMetadata))
      {
         // The label names the attribute's node data type and is set before the checks, so a
         // disabled attribute entry still shows it.
         setText(PropertiesMessages.format("DeleteProperty.text", new Object[] { ((AttributeMetadata) metadata).getNodeDataType() }));
         // An attribute whose current value is null is disabled; otherwise isDeletable has the
         // final say.
         if ((((AttributeMetadata) metadata).getCurrentValue()) != null)
         {
            return isDeletable(selection.getFirstElement());
         }
         else
         {
            return false;
         }

      }
      else if ((metadata != null) && (metadata instanceof ArrayTypePropertySource))
      {
         // An array entry is disabled only when its raw value list exists and is empty, and then
         // the label is left untouched. A null ArrayMetadata or a null list still enables it.
         // Example: raw values [] returns false, while [a] sets the plain label and returns true.
         ArrayMetadata arrMetadata = (ArrayMetadata) ((ArrayTypePropertySource) metadata).getMetadata();

         if (arrMetadata != null)
         {
            List<String> lstArrayElements = arrMetadata.getRawValues();
            if (lstArrayElements != null && lstArrayElements.isEmpty())
            {
               return false;
            }
         }
         setText(PropertiesMessages.getString("DeletePropertyNoArgs.text"));
         return true;
      }
      else
      {
         // Any other entry type uses the plain label and defers to isDeletable.
         setText(PropertiesMessages.getString("DeletePropertyNoArgs.text"));
         return isDeletable(selection.getFirstElement());
      }
   }

   /**
    * Perform operation on the selected property sheet entry deleting the
    * associated annotation attribute
    */
   private void performOperation(AttributeMetadata parent, SingleAnnotationMetadata grandParentMetadata) throws CoreException, BadLocationException
   {
      if (parent.isParent() && (!parent.isArray()))
      {
         // if the subproperty (AttributeMetadata) is an annotation, then delete
         // the annotation
         ASTUtil.deleteAnnotation(parent.getAnnotation(), parent.getCompilationUnit());

      }
      else
      {
         // else delete the array element, or the single attribute.
         ASTUtil.deleteExpression(parent);
         // mainly necessary for top level deletes, but when an updated
         // annotation exists, propogate it to avoid a unneeded reparse.
         Annotation newAnnotation = ASTUtil.getLatestAnnotation(parent.getAnnotation(), parent.getCompilationUnit());
         // Storing the re-read annotation on the attribute and then on the grandparent keeps both
         // on the same node, so a following edit works on the annotation as it is after the
         // deletion.
         parent.setAnnotation(newAnnotation);
         grandParentMetadata.propogateAnnotation(newAnnotation);

      }
   }

   public void doRun() throws CoreException, BadLocationException
   {
      IStructuredSelection selection = (IStructuredSelection) getPropertySheet().getSelection();

      if (selection.isEmpty())
      {
         return;
      }
      Object[] selectedItems = selection.toArray();
      for (Object element : selectedItems)
      {
         Object metadata = getMetadata(element);
         // A whole-annotation entry removes the annotation from its compilation unit; unlike the
         // other branches, it records no usage event.
         if (metadata instanceof SingleAnnotationPropertySource)
         {
            SingleAnnotationMetadata singleAnnMd = (SingleAnnotationMetadata) ((SingleAnnotationPropertySource) metadata).getMetadata();
            ASTUtil.deleteAnnotation(singleAnnMd.getAnnotation(), singleAnnMd.getCompilationUnit());
         }
         else if ((metadata != null) && (metadata instanceof AttributeMetadata))
         {
            Object parentMetadata = getMetadata(((PropertySheetEntry) element).getParent());
            // Attribute deletes need the enclosing SingleAnnotationMetadata to propagate the
            // updated annotation, so an attribute under any other parent is not deleted.
            if (parentMetadata instanceof SingleAnnotationPropertySource)
            {
               performOperation((AttributeMetadata) metadata, ((SingleAnnotationMetadata) ((SingleAnnotationPropertySource) parentMetadata).getMetadata()));
               DriverUtility.usageTrack(PropeditorPlugin.Action.deleteProperty);
            }
            else
            {
               // The assert only fires when assertions are enabled; otherwise the case is only
               // counted as deletePropertyFailed.
               assert false : "The parentMetadata should have been a SingleAnnotationPropertySource.  If it isn't, we have to figure out why. Race condition? Have fun.";
               DriverUtility.usageTrack(PropeditorPlugin.Action.deletePropertyFailed);
            }
         }
         else if ((metadata != null) && (metadata instanceof ArrayTypePropertySource))
         {
            // Deleting an array entry removes the attribute expression that owns the array (the
            // ArrayMetadata's parent AttributeMetadata), so every element goes at once.
            ArrayMetadata arrayMd = (ArrayMetadata) ((ArrayTypePropertySource) metadata).getMetadata();
            AttributeMetadata attributeMd = (AttributeMetadata) arrayMd.getParent();
            ASTUtil.deleteExpression(attributeMd);

            DriverUtility.usageTrack(PropeditorPlugin.Action.deleteProperty);
         }
         else if ((metadata != null) && (metadata instanceof ArrayElementMetadata))
         {
            ArrayElementMetadata arrayMd = (ArrayElementMetadata) metadata;
            ArrayMetadata parentMd = (ArrayMetadata) arrayMd.getParent();
            AttributeMetadata grandParentMd = (AttributeMetadata) parentMd.getParent();
            // The element is removed from the ArrayMetadata before getRawValues is read, so the
            // values written back are taken after the removal. The whole attribute is then
            // rewritten with setStringValues rather than having one expression deleted.
            parentMd.removeChild(arrayMd);
            ASTUtil.setStringValues(grandParentMd.getAnnotation(), grandParentMd.getAttributeName(), parentMd.getRawValues(), grandParentMd.getCompilationUnit());
            DriverUtility.usageTrack(PropeditorPlugin.Action.deleteProperty);
         }
      }

   }
}
