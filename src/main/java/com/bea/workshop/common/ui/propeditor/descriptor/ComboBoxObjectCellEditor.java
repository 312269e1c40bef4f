package com.bea.workshop.common.ui.propeditor.descriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An cell editor that manages a combo box for displaying objects of an unique type.
 * This is analogous to <code>ComboBoxCellEditor</code> but can display any type of object
 * (as opposed to just text).
 * 
 */
public class ComboBoxObjectCellEditor extends CellEditor {
	/** Valid values for the combo box */
	protected List<Object> _items;

	/** Text representation of the object; derived from items */
	protected List<String> _text;

	/** Current selection index */
	protected int _selection;

	/** Actual combo box control */
	protected CCombo _comboBox;

	/** Style bits */
	protected static final int defaultStyle = SWT.NONE;

	/**
	 * Default ComboBoxCellEditor style
	 */
	public ComboBoxObjectCellEditor() {
		// No control or item lists exist yet, so _comboBox, _items and _text stay null until they
		// are set and a control is created.
		setStyle(defaultStyle);
	}

	/**
	 * 
	 * @param parent
	 *            The container of this combo box
	 * @param itemArray
	 *            The items to put into this combo box
	 * @param textArray
	 *            The text to itemArray
	 */
	public ComboBoxObjectCellEditor(Composite parent, Object[] itemArray, String[] textArray) {
		this(parent, itemArray, textArray, defaultStyle);
	}

	/**
	 * Create a new Combo Box editor
	 * 
	 * @param parent
	 *            The container of this combo box
	 * @param itemArray
	 *            The items to put into this combo box
	 * @param textArray
	 *            The text to itemArray
	 * @param style
	 *            The style of the combo box
	 */
	public ComboBoxObjectCellEditor(Composite parent, Object[] itemArray, String[] textArray, int style) {
		// The superclass constructor builds the control through createControl, so the combo exists
		// here but stays empty until populateComboBoxItems runs after the items and text are set.
		super(parent, style);

		setItems(itemArray);
		if (textArray != null) {
			setText(textArray);
		} else {
			// With no text array, each label is the item's toString.
			setText(itemArray);
		}
		populateComboBoxItems();
	}

	public ComboBoxObjectCellEditor(Composite parent, Object[] itemArray, ILabelProvider renderer, int style) {
		super(parent, style);

		setItems(itemArray);
		// One label per item, at the same index, so combo index i always names _items.get(i).
		String[] textArray = new String[itemArray.length];
		for (int i = 0; i < itemArray.length; i++) {
			textArray[i] = renderer.getText(itemArray[i]);
			if (textArray[i] == null) {
				// A null label becomes an empty string so the text list keeps the same length as
				// the item list.
				textArray[i] = ""; //$NON-NLS-1$
			}
		}
		setText(textArray);

		populateComboBoxItems();
	}

	public Object[] getItems() {
		return _items.toArray();
	}

	public void setItems(Object[] itemArray) {
		// Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
		// that array show up here.
		Assert.isNotNull(itemArray);
		setItems(Arrays.asList(itemArray));
	}

	public void setItems(List<Object> list) {
		Assert.isNotNull(list);
		_items = list;
	}

	public void setText(Object[] objArray) {		
		// A null array yields an empty text list and the combo then shows no entries.
		if (objArray == null) {
			setText(Collections.<String>emptyList());
			return;
		}
		
		List<String> strs = new ArrayList<String>();
		for (Object o : objArray) {
			// Null items are skipped, so after the first null the labels shift one index away from
			// their items.
			if (o != null) {
				strs.add(o.toString());
			}
		}
		
		setText(strs);
	}

	public void setText(String[] textArray) {
		Assert.isNotNull(textArray);
		setText(Arrays.asList(textArray));
	}

	public void setText(List<String> list) {
		Assert.isNotNull(list);
		_text = list;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {

		_comboBox = new CCombo(parent, getStyle());
		_comboBox.setFont(parent.getFont());

		_comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Pressed keys go to keyReleaseOccured, where Escape cancels and Tab applies.
				keyReleaseOccured(e);
			}
		});

		_comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}

			public void widgetSelected(SelectionEvent event) {
				// Only records the index; the value is applied on Enter, Tab or focus loss.
				_selection = _comboBox.getSelectionIndex();
			}
		});

		_comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE
						|| e.detail == SWT.TRAVERSE_RETURN) {
					// Escape and Return must not traverse out of the combo; the key and
					// default-selection listeners handle them instead.
					e.doit = false;
				}
			}
		});

		_comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ComboBoxObjectCellEditor.this.focusLost();
			}
		});

		return _comboBox;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
	 */
	protected Object doGetValue() {
		// An index of -1 or one past the end gives null rather than an exception.
		return (_selection >= 0 && _selection < _items.size()) ? _items
				.get(_selection) : null;
	}

	protected void doSetFocus() {
		_comboBox.setFocus();
	}

	public LayoutData getLayoutData() {
		LayoutData layoutData = super.getLayoutData();
		if ((_comboBox == null) || _comboBox.isDisposed()) {
			// With no live combo to measure, a fixed 60-pixel minimum is used.
			layoutData.minimumWidth = 60;
		} else {
			// make the comboBox 10 characters wide
			GC gc = new GC(_comboBox);
			// Ten average characters plus 10 pixels of padding, for example 7 px * 10 + 10 = 80
			// px.
			layoutData.minimumWidth = (gc.getFontMetrics()
					.getAverageCharWidth() * 10) + 10;
			gc.dispose();
		}
		return layoutData;
	}

	protected void doSetValue(Object value) {
		Assert.isTrue(_comboBox != null);
		// indexOf compares with equals; a value that is not one of the items gives -1, and
		// doGetValue then returns null.
		_selection = _items.indexOf(value);
		_comboBox.select(_selection);
	}

	/**
	 * Create the text strings for the items. This routine assumes that the items
	 * are already populated and that they index into the list consistently
	 */
	private void populateComboBoxItems() {
		// Needs both the combo and the items; labels are added at the same index as their items.
		if (_comboBox != null && _items != null) {
			_comboBox.removeAll();
			for (int i = 0; i < _text.size(); i++)
				_comboBox.add(_text.get(i), i);
			setValueValid(true);

			// The first entry becomes the selection after every repopulation.
			_selection = 0;
		}
	}

	/**
	 * Applys the current value and then deactivates the cell editor
	 */
	void applyEditorValueAndDeactivate() {
		// must set the selection before getting value
		_selection = _comboBox.getSelectionIndex();
		// With nothing selected no value is applied, but the editor is still deactivated.
		if (_selection != -1) {
			Object newValue = doGetValue();
			markDirty();
			boolean isValid = isCorrect(newValue);
			setValueValid(isValid);
			if (!isValid) {
				// The error message serves as a MessageFormat pattern, with the selected item
				// filled in as {0}.
				setErrorMessage(MessageFormat.format(
						getErrorMessage(), _items.get(_selection)));	
			}
			fireApplyEditorValue();
		}
		deactivate();
	}

	protected void focusLost() {
		// Only an active editor applies on focus loss, so a focus change after deactivation does
		// not apply the value a second time.
		if (isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Escape cancels the edit and keeps the old value; Tab applies and deactivates.
		if (keyEvent.character == SWT.ESC) {
			fireCancelEditor();
		} else if (keyEvent.character == SWT.TAB) {
			applyEditorValueAndDeactivate();
		}
	}
}
