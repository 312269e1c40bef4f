package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.After;
import org.junit.BeforeClass;

/**
 * A Java project with annotated sources, a real Java editor and the annotation view opened
 * through the workbench.
 */
public abstract class ViewTestCase {

	static final String VIEW_ID = "com.bea.workshop.common.ui.propeditor.view";

	static final String INFO = "package p;\n"
			+ "public @interface Info {\n"
			+ "  String name() default \"x\";\n  int count() default 1;\n  long big() default 2L;\n"
			+ "  short small() default 3;\n  byte tiny() default 4;\n  float ratio() default 1.5f;\n"
			+ "  double scale() default 2.5;\n  boolean flag() default false;\n  char letter() default 'a';\n"
			+ "  Color color() default Color.RED;\n  Class<?> type() default Object.class;\n"
			+ "  String[] tags() default {};\n  Sub sub() default @Sub;\n  Sub[] subs() default {};\n}\n";

	static final String FOO = "package p;\n"
			+ "@Info(name = \"foo\", tags = {\"t1\", \"t2\"})\n"
			+ "public class Foo {\n"
			+ "  @Info(count = 5) public Foo() {}\n"
			+ "  @Info(big = 7) public void bar(@Info(tiny = 9) int x) {}\n"
			+ "  @Info(small = 8) int a, b;\n"
			+ "}\n";

	static IJavaProject project;

	private static long reshown;

	@BeforeClass
	public static void createProject() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("annotations");
		if (p.exists())
			return;
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		project = JavaCore.create(p);
		project.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, null);
		unit("Color", "package p;\npublic enum Color { RED, GREEN }\n");
		unit("Sub", "package p;\npublic @interface Sub { String value() default \"\"; }\n");
		unit("Info", INFO);
		// A full build resolves the JRE container, so the first ASTs already know java.lang.
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	@After
	public void closeEditors() {
		page().closeAllEditors(false);
		spin(100);
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Writes (or rewrites) p/NAME.java. */
	static ICompilationUnit unit(String name, String source) throws Exception {
		return project.getPackageFragmentRoot(project.getProject().getFolder("src"))
				.createPackageFragment("p", true, null).createCompilationUnit(name + ".java", source, true, null);
	}

	static ITextEditor open(ICompilationUnit unit) throws Exception {
		ITextEditor editor = (ITextEditor) JavaUI.openInEditor(unit);
		page().showView(VIEW_ID);
		page().activate(editor);
		return editor;
	}

	static IDocument document(ITextEditor editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/** Puts the caret just before the first occurrence of marker. */
	static void caret(ITextEditor editor, String marker) {
		editor.selectAndReveal(document(editor).get().indexOf(marker), 0);
	}

	static PropertySheet view() {
		return PropertySheet.getPropertySheet();
	}

	static PropertySheetViewer viewer() {
		return ((PropertySheetPage) view().getCurrentPage()).getViewer();
	}

	static Tree tree() {
		return (Tree) viewer().getTree();
	}

	static void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		Display display = Display.getCurrent();
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(() -> what, condition);
	}

	static void waitFor(Supplier<String> what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			spin(20);
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out waiting for " + what.get() + "; rows: " + rows() + ", status: " + view().getStatusText());
	}

	/** Every created row as "name=value", depth-first, categories included; none on the default page. */
	static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		if (!(view().getCurrentPage() instanceof PropertySheetPage))
			return rows;
		for (TreeItem item : tree().getItems())
			collect(item, rows);
		return rows;
	}

	private static void collect(TreeItem item, List<String> rows) {
		if (item.getData() == null)
			return;
		rows.add(item.getText(0) + "=" + item.getText(1));
		for (TreeItem child : item.getItems())
			collect(child, rows);
	}

	/** The created row whose name column is name, or null. */
	static TreeItem row(String name) {
		for (TreeItem item : tree().getItems()) {
			TreeItem found = find(item, name);
			if (found != null)
				return found;
		}
		return null;
	}

	private static TreeItem find(TreeItem item, String name) {
		if (item.getData() != null && name.equals(item.getText(0)))
			return item;
		for (TreeItem child : item.getItems()) {
			TreeItem found = find(child, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Shows the declaration at marker and waits for its status text and the row "name=value". */
	static void select(ITextEditor editor, String marker, String status, String row) {
		caret(editor, marker);
		waitFor(status + " with " + row, () -> status.equals(view().getStatusText()) && rows().contains(row));
	}

	/** Clicks the value column of row name, as a user does to select it and open its editor. */
	static CellEditor click(String name) {
		TreeItem item = row(name);
		assertNotNull("no row " + name + " in " + rows(), item);
		tree().showItem(item);
		spin(50);
		if (item.isDisposed())
			return null;
		Rectangle bounds = item.getBounds(1);
		Event down = new Event();
		down.x = bounds.x + 2;
		down.y = bounds.y + 2;
		down.button = 1;
		tree().notifyListeners(SWT.MouseDown, down);
		spin(100);
		return viewer().getActiveCellEditor();
	}

	/** Types value into row name's editor (or picks it in a combo) and presses Enter. */
	static void edit(String name, String value) {
		waitFor("row " + name, () -> row(name) != null || reshowIfEmpty());
		// A refresh of the view right after an edit closes a freshly opened editor: click again.
		CellEditor editor = click(name);
		for (int i = 0; i < 20 && editor == null; i++)
			editor = click(name);
		assertNotNull("no editor for " + name, editor);
		Control control = editor.getControl();
		if (control instanceof CCombo) {
			CCombo combo = (CCombo) control;
			combo.select(combo.indexOf(value));
			combo.notifyListeners(SWT.DefaultSelection, new Event());
		} else if (control instanceof Text) {
			((Text) control).setText(value);
			control.notifyListeners(SWT.DefaultSelection, new Event());
		} else {
			Text text = (Text) ((Composite) control).getChildren()[0];
			text.setText(value);
			Event enter = new Event();
			enter.character = SWT.CR;
			text.notifyListeners(SWT.KeyUp, enter);
		}
		spin(50);
	}

	/**
	 * The driver empties the view whenever it gets no node (a missing or stale AST) or a part
	 * closes while the view is active; a user then clicks into the editor again, and so does this, at most every two
	 * seconds. Always false, for waitFor.
	 */
	static boolean reshowIfEmpty() {
		IEditorPart editor = page().getActiveEditor();
		if (rows().isEmpty() && editor != null && System.currentTimeMillis() - reshown > 2000) {
			reshown = System.currentTimeMillis();
			page().activate(view());
			page().activate(editor);
		}
		return false;
	}

	/** Selects row name and runs the context-menu action with the given label once it is enabled. */
	static void runMenuAction(String name, String label) {
		List<String> labels = new ArrayList<String>();
		IAction[] found = { null };
		waitFor(() -> "menu item " + label + " in " + labels, () -> {
			// A refresh of the view loses the selection: select the row again once it is back.
			if (row(name) == null)
				return reshowIfEmpty();
			if (tree().getSelectionCount() == 0 || tree().getSelection()[0] != row(name))
				click(name);
			labels.clear();
			tree().getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem item : tree().getMenu().getItems()) {
				IAction action = ((ActionContributionItem) item.getData()).getAction();
				labels.add(action.getText() + (action.isEnabled() ? "" : " (disabled)"));
				if (label.equals(action.getText()) && action.isEnabled())
					found[0] = action;
			}
			return found[0] != null;
		});
		found[0].run();
	}

	/** The toolbar action of the current page whose label starts with label. */
	static IAction toolbarAction(String label) {
		for (IContributionItem item : ((PropertySheetPage) view().getCurrentPage()).getSite().getActionBars()
				.getToolBarManager().getItems()) {
			if (item instanceof SubContributionItem)
				item = ((SubContributionItem) item).getInnerItem();
			IAction action = ((ActionContributionItem) item).getAction();
			if (action.getText().startsWith(label))
				return action;
		}
		fail("no toolbar item " + label);
		return null;
	}

	/** Waits until the editor's text contains expected. */
	static void waitForSource(ITextEditor editor, String expected) {
		waitFor("source with " + expected + ": " + document(editor).get(), () -> document(editor).get().contains(expected));
	}

	static IPropertyDescriptor descriptor(String row) {
		return ((PropertySheetEntry) row(row).getData()).getDescriptor();
	}
}
