package com.bea.workshop.common.ui.propeditor.view;

import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * The annotation view. It follows the active part and gives a PropertySheetPage to each part that
 * adapts to IAnnotationEditorSource, such as the Java editor and the Outline.
 */
public class PropertySheet extends PageBookView implements ISelectionListener {

	/**
	 * The most recently created view, published before any of its pages creates a viewer.
	 */
	private static PropertySheet propertySheet;

	private boolean open;

	private String statusText = ""; //$NON-NLS-1$

	public PropertySheet() {
		propertySheet = this;
	}

	public static PropertySheet getPropertySheet() {
		return propertySheet;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * The text shown above the tree, such as "bar - Method".
	 */
	public void setPropertySheetStatus(String text) {
		statusText = text;
		if (getCurrentPage() instanceof PropertySheetPage)
			((PropertySheetPage) getCurrentPage()).getViewer().setStatusText(text);
	}

	public String getStatusText() {
		return statusText;
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		open = true;
		getSite().getPage().addPostSelectionListener(this);
	}

	public void dispose() {
		open = false;
		getSite().getPage().removePostSelectionListener(this);
		super.dispose();
	}

	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(book);
		return page;
	}

	protected PageRec doCreatePage(IWorkbenchPart part) {
		PropertySheetPage page = new PropertySheetPage();
		initPage(page);
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		pageRecord.page.dispose();
		pageRecord.dispose();
	}

	protected IWorkbenchPart getBootstrapPart() {
		IWorkbenchPage page = getSite().getPage();
		return page != null ? page.getActiveEditor() : null;
	}

	protected boolean isImportant(IWorkbenchPart part) {
		return part != this && part.getAdapter(IAnnotationEditorSource.class) != null;
	}

	/**
	 * The page of a newly active part takes the part's current selection.
	 */
	public void partActivated(IWorkbenchPart part) {
		super.partActivated(part);
		ISelectionProvider provider = part.getSite().getSelectionProvider();
		PageRec pageRecord = getPageRec(part);
		if (provider != null && pageRecord != null && pageRecord.page instanceof PropertySheetPage)
			((PropertySheetPage) pageRecord.page).selectionChanged(part, provider.getSelection());
	}

	/**
	 * Passes on selections such as the Outline's; a text editor's caret is followed by its
	 * IAnnotationEditorSource itself.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		PageRec pageRecord = getPageRec(part);
		if (!(selection instanceof ITextSelection) && pageRecord != null && pageRecord.page instanceof PropertySheetPage)
			((PropertySheetPage) pageRecord.page).selectionChanged(part, selection);
	}
}
