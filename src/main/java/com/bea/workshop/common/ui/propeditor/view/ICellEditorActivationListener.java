package com.bea.workshop.common.ui.propeditor.view;

import org.eclipse.jface.viewers.CellEditor;

/**
 * Listener interface used to track when the cell editor is active.
 */
interface ICellEditorActivationListener
{
   /**
    * A cell editor has been activated.
    */
   public void cellEditorActivated(CellEditor cellEditor);

   /**
    * A cell editor has been deactivated.
    */
   public void cellEditorDeactivated(CellEditor cellEditor);
}
