/*
 * Builds one page of the annotation view. createControl makes the PropertySheetViewer with an
 * empty root entry, puts the categories and code-block toggles on the toolbar, and puts four
 * editing actions in the tree's context menu. A selection handed in by the view goes to the
 * AnnotationPropertyDriver singleton together with this page, and the tree is filled when
 * callbackRefresh is called with a source. Undo and redo run the current source's delegates.
 * createControl must run first: getControl, setFocus, refresh, callbackRefresh and dispose all
 * dereference viewer.
 */
package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;
import com.bea.workshop.common.ui.propeditor.driver.GroupAnnotationPropertySource;
import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;
import com.bea.workshop.common.ui.propeditor.util.DriverUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;

/**
 * The page of the annotation view for one part: the property tree over the driver's annotations,
 * with the toolbar and context menu actions.
 */
public class PropertySheetPage extends Page implements ISelectionListener {

	/**
	 * Set once in createControl and null before it.
	 */
	private PropertySheetViewer viewer;

	public void createControl(Composite parent) {
		viewer = new PropertySheetViewer(parent);
		// The root is this package's PropertySheetEntry, whose createChildEntry gives child rows
		// of the same type, so every row below it has that type too.
		viewer.setRootEntry(new PropertySheetEntry());
		// Refused values are reported on this status line; EditTest reads the error message back
		// from it.
		viewer.setStatusLineManager(getStatusLineManager());

		CategoriesAction categoriesAction = new CategoriesAction(viewer, PropertiesMessages.getString("Categories.text")); //$NON-NLS-1$
		// The viewer starts out showing categories.
		categoriesAction.setChecked(true);
		// Starts unchecked. Each toggle hands the new checked state to the driver singleton and
		// then records one use of the action.
		IAction codeBlockAction = new Action(PropertiesMessages.getString("ShowCodeBlock.text"), IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			public void run() {
				AnnotationPropertyDriver.getInstance().setShowCodeBlockAnnotations(isChecked());
				DriverUtility.usageTrack(PropeditorPlugin.Action.showCodeBlockAction);
			}
		};
		// Both buttons go on the toolbar of this page's site action bars.
		IToolBarManager toolBar = getSite().getActionBars().getToolBarManager();
		toolBar.add(categoriesAction);
		toolBar.add(codeBlockAction);

		// The menu holds four actions in this order: add annotation, add attribute, delete, and
		// restore defaults. Each action is built on the viewer.
		MenuManager menuManager = new MenuManager();
		menuManager.add(new AddAnnotationAction(viewer, PropertiesMessages.getString("AddAnnotation.text"))); //$NON-NLS-1$
		menuManager.add(new AddNewPropertyAction(viewer, PropertiesMessages.getString("AddAttribute.text"))); //$NON-NLS-1$
		menuManager.add(new DeletePropertyAction(viewer, PropertiesMessages.getString("DeletePropertyNoArgs.text"))); //$NON-NLS-1$
		menuManager.add(new DefaultsAction(viewer, PropertiesMessages.getString("Defaults.text"))); //$NON-NLS-1$
		// getTree is cast to the SWT Tree because setMenu is a method of the control.
		Tree tree = (Tree) viewer.getTree();
		tree.setMenu(menuManager.createContextMenu(tree));
	}

	public Control getControl() {
		return viewer.getControl();
	}

	public void setFocus() {
		viewer.getTree().setFocus();
	}

	PropertySheetViewer getViewer() {
		return viewer;
	}

	/**
	 * Makes the part's annotations the ones this page shows.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The page changes nothing here itself; the tree is redrawn only when callbackRefresh is
		// later called with a source.
		AnnotationPropertyDriver.getInstance().init(part, selection, this);
	}

	/**
	 * Shows the source's annotations with every row expanded.
	 */
	public void callbackRefresh(GroupAnnotationPropertySource source) {
		// A refresh that arrives after the tree control is disposed is dropped rather than
		// touching the widget.
		if (viewer.getControl().isDisposed())
			return;
		// The group source is wrapped in a one-element array as the viewer's input.
		viewer.setInput(new Object[] { source });
		viewer.expandTree((Tree) viewer.getTree(), true);
	}

	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Each call reads the site's current action bars instead of a cached manager.
	 */
	public IStatusLineManager getStatusLineManager() {
		return getSite().getActionBars().getStatusLineManager();
	}

	public void undo() {
		// With no current source, undo does nothing and no use is counted; redo below does the
		// same.
		IAnnotationEditorSource source = AnnotationPropertyDriver.getInstance().getCurrentSource();
		if (source != null)
			runDelegate(source.getUndoDelegate(), PropeditorPlugin.Action.undoAction);
	}

	public void redo() {
		IAnnotationEditorSource source = AnnotationPropertyDriver.getInstance().getCurrentSource();
		if (source != null)
			runDelegate(source.getRedoDelegate(), PropeditorPlugin.Action.redoAction);
	}

	/**
	 * Runs the source's undo or redo action, if it has one, and counts the use.
	 */
	private void runDelegate(IAction delegate, PropeditorPlugin.Action use) {
		// A source without a delegate leaves the use uncounted. Usage is tracked only after the
		// delegate has run.
		if (delegate != null) {
			delegate.run();
			DriverUtility.usageTrack(use);
		}
	}

	public void dispose() {
		// The driver is released only by the page it is currently showing on.
		if (AnnotationPropertyDriver.getInstance().getPropertySheetPage() == this)
			AnnotationPropertyDriver.getInstance().deRegisterDriverListener();
		// The viewer's colors are released by this page, which owns the viewer, before the base
		// class disposes.
		viewer.disposeColors();
		super.dispose();
	}
}
