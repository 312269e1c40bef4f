/*
 * Checks that the annotation property view follows what is selected in the workbench. It covers
 * the caret in a Java editor, a selection in the outline, restoring a tree selection, and the
 * toolbar toggles. Each test rewrites its sources with unit(), opens them with open(), and drives
 * the view through the ViewTestCase helpers. Its main check is select(), which places the caret
 * and then polls until the view's status text and one expected row both appear. These waits are
 * needed because the view updates asynchronously.
 */
package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

public class SelectionTest extends ViewTestCase {

	/**
	 * Holds one declaration of each remaining kind, each with a distinct name value, so a name=...
	 * row proves which declaration the view shows.
	 */
	static final String KINDS = "package p;\n"
			+ "@Info(name = \"i\") interface I {}\n"
			+ "@Info(name = \"e\") enum E { A }\n"
			+ "@Info(name = \"t\") @interface T { @Info(name = \"m\") int member(); }\n";

	@Test
	public void caretShowsTheAnnotationsOfTheDeclarationUnderIt() throws Exception {
		ITextEditor editor = open(unit("Foo", FOO));
		select(editor, "class Foo", "Foo - Class Declaration", "name=foo");
		// Foo's @Info never sets count, so this row comes from Info's declared default of 1.
		assertTrue("declared default", rows().contains("count=1"));
		AnnotationPropertyDriver driver = AnnotationPropertyDriver.getInstance();
		assertSame(driver.getPropertySource(), driver.getAdapter(IPropertySource.class));
		// The following selections check that the view still follows the caret after a
		// model-change notification.
		driver.getPropertySource().fireModelChanged();
		// The marker lands on the constructor, which the view labels as a Method.
		select(editor, "Foo() {}", "Foo - Method", "count=5");
		select(editor, "bar(", "bar - Method", "big=7");
		select(editor, "x)", "x - Parameter", "tiny=9");
		// One field declaration with two fragments; the status joins their names with a comma.
		select(editor, "a, b", "a,b - Variable", "small=8");
		// The first "count = 5" is inside the constructor's annotation, so the view shows that
		// annotation alone rather than its declaration.
		select(editor, "count = 5", "Info - Annotation", "count=5");

		ITextEditor kinds = open(unit("Kinds", KINDS));
		select(kinds, "I {}", "I - Interface Declaration", "name=i");
		select(kinds, "E {", "E - Enumeration Declaration", "name=e");
		select(kinds, "T {", "T - Annotation Declaration", "name=t");
		select(kinds, "member", "member - Annotation Member", "name=m");

		page().closeAllEditors(false);
		// Closing the editors empties the view asynchronously, so this polls for both no rows and
		// an empty status.
		waitFor("an empty view", () -> rows().isEmpty() && "".equals(view().getStatusText()));
	}

	@Test
	public void theTreeSelectionComesBackOnTheSameOfTwoSameNamedRows() throws Exception {
		ITextEditor editor = open(unit("Two", "package p;\n@Info(subs = {@Sub(\"a\"), @Sub(\"b\")})\npublic class Two {}\n"));
		// Waiting for value=b ensures the second @Sub row exists too.
		select(editor, "class Two", "Two - Class Declaration", "value=b");
		// row() returns the first depth-first match, which is the row for @Sub("a").
		TreeItem first = row("Sub");
		tree().setSelection(first);
		ArrayList<LevelElement> state = viewer().getTreeSelectionState();
		tree().deselectAll();
		viewer().setSelection(new StructuredSelection(first.getData()));
		// Selecting by data selects nothing, so the restore below must come from the saved state
		// alone.
		assertEquals("no selection to follow", 0, tree().getSelectionCount());
		viewer().setTreeSelectionState(state);
		// The restored selection must be the same TreeItem, not the other row with the same name.
		assertSame(first, tree().getSelection()[0]);
	}

	@Test
	public void outlineSelectionShowsTheMembersAnnotations() throws Exception {
		ICompilationUnit unit = unit("Foo", FOO);
		IEditorPart editor = open(unit);
		ContentOutline outline = (ContentOutline) page().showView(IPageLayout.ID_OUTLINE);
		page().activate(outline);
		StructuredSelection bar = new StructuredSelection(unit.getType("Foo").getMethod("bar", new String[] { "I" }));
		// The outline fills its tree in the background, and JDT may still be resolving the JRE:
		// select again, now and then, until the view shows the method.
		int[] polls = { 0 };
		waitFor("bar from the outline", () -> {
			// Polls 0, 50, 100 and so on reselect about once a second. Selecting EMPTY first makes
			// the second call a real change of selection.
			if (polls[0]++ % 50 == 0) {
				((ISelectionProvider) outline.getCurrentPage()).setSelection(StructuredSelection.EMPTY);
				((ISelectionProvider) outline.getCurrentPage()).setSelection(bar);
			}
			return "bar - Method".equals(view().getStatusText()) && rows().contains("big=7");
		});
		page().activate(editor);
	}

	@Test
	public void togglesListFlatAndSwitchToTheWholeDeclaration() throws Exception {
		ITextEditor editor = open(unit("Foo", FOO));
		select(editor, "count = 5", "Info - Annotation", "count=5");
		// A caret on the annotation shows only that annotation as a single top-level row.
		assertEquals(1, tree().getItemCount());
		toolbarAction("Show All").setChecked(true);
		toolbarAction("Show All").run();
		// With Show All on, the view switches to the whole enclosing declaration, which here is
		// the constructor.
		waitFor("the constructor", () -> "Foo - Method".equals(view().getStatusText()));
		toolbarAction("Show All").setChecked(false);
		toolbarAction("Show All").run();

		// Turning categories off still lists rows. The test leaves Show All off and categories on.
		IAction categories = toolbarAction("Show Categories");
		categories.setChecked(false);
		categories.run();
		assertFalse(rows().isEmpty());
		categories.setChecked(true);
		categories.run();
	}
}
