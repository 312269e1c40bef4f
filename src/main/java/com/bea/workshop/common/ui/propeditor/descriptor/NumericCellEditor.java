/*
 * Text cell editor for numeric properties. Its doSetValue writes the value's text into the field
 * while this class's own modify listener is detached, then attaches that listener again.
 */
package com.bea.workshop.common.ui.propeditor.descriptor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class NumericCellEditor extends TextCellEditor{
	
	protected ModifyListener _modifyListener;
	
	public NumericCellEditor( Composite parent, int defaultStyle ) {
		super( parent, defaultStyle);
	}

	/**
	 * Created once on first use and reused, so the remove and add in doSetValue refer to the same
	 * listener instance.
	 */
	public ModifyListener getModifyListener() {
	    if(_modifyListener == null) {
	        _modifyListener = new ModifyListener() {
	        	public void modifyText(ModifyEvent e) {
	        		editOccured(e);
	        	}
	        };
	    }
	    return _modifyListener;
	}
	
    protected void doSetValue(Object value) {
        text.removeModifyListener(getModifyListener());
        // A null value fails here with NullPointerException.
        text.setText(value.toString());
        text.addModifyListener(getModifyListener());
    }
}
