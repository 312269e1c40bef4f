package com.bea.workshop.common.ui.propeditor.view;

import org.eclipse.jface.action.Action;

/**
 * The abstract superclass for all property sheet operation actions.
 */
abstract class PropertySheetAction extends Action
{
   // the id of this action
   private String id;

   /** The property sheet view. */
   protected PropertySheetViewer viewer;

   /**
    * Creates a general action with the given label text.
    * 
    * @param viewer
    *           The viewer whose selection must be handled by this action
    * @param text
    *           the action's label
    */
   protected PropertySheetAction(PropertySheetViewer viewer, String text)
   {
      super(text);
      // The label text is also the initial id until setId is called. This means two actions with
      // the same label share an id.
      id = text;
      this.viewer = viewer;
   }

   /**
    * Returns this action's identifier.
    * 
    * @return this action's identifier
    */
   public String getId()
   {
      return id;
   }

   /**
    * Returns the property sheet
    */
   public PropertySheetViewer getPropertySheet()
   {
      return viewer;
   }

   /**
    * Set the action's id.
    */
   public void setId(String newId)
   {
      // Only the id changes here. The label shown to the user stays as it was.
      id = newId;
   }
}
