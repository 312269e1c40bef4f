/*
 * Tests the annotation view's context menu on class Act in package p. Each test opens the class,
 * selects its declaration and the given row, and runs a menu action on a row. It then polls the
 * editor's source, with whitespace removed, until the expected text appears. Offers placed in
 * TestInformant are cleared after each test, and one test checks that each add-attribute use
 * raises the usage counter by one.
 */
package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertEquals;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.TestInformant;
import com.bea.workshop.common.usagetrack.startup.UsageTrackStartupPlugin;

import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

public class ActionTest extends ViewTestCase {

	/**
	 * Prefix of the usage-count keys; the action name is appended to it, as in the addProperty key
	 * read below.
	 */
	static final String COUNTS = PropeditorPlugin.PLUGIN_ID + "/AnnotationsEditor.org.eclipse.jdt.core.javaSource.";

	@After
	public void forgetOffers() {
		TestInformant.offered.clear();
	}

	ITextEditor show(String source, String row) throws Exception {
		ITextEditor editor = open(unit("Act", source));
		select(editor, "class Act", "Act - Class Declaration", row);
		return editor;
	}

	static String compact(ITextEditor editor) {
		return EditTest.compact(editor);
	}

	void waitForCompact(ITextEditor editor, String expected) {
		// Polls instead of asserting once. The message lambda includes the current compact source,
		// so a failed wait shows what was actually there.
		waitFor(() -> expected + " in " + compact(editor), () -> compact(editor).contains(expected));
	}

	@Test
	public void addAnnotationInsertsTheOfferedAnnotationIdentifyingFirst() throws Exception {
		unit("Marker", "package p;\npublic @interface Marker { int level() default 0; }\n");
		unit("Entity", "package p;\npublic @interface Entity { String table() default \"\"; }\n");
		// Marker is offered as non-identifying and Entity as identifying. The expected sources put
		// Marker after @Deprecated, but Entity ahead of it.
		TestInformant.offered.add(TestInformant.annotation("p.Marker", false));
		TestInformant.offered.add(TestInformant.annotation("p.Entity", true));
		ITextEditor editor = show("package p;\n@Deprecated\npublic class Act {}\n", "Marker=");
		runMenuAction("Marker", "Add Annotation");
		waitForCompact(editor, "@Deprecated@Marker()publicclass");
		// The view must rebuild with both offers again, and with Marker showing attribute rows,
		// before the second action is run.
		waitFor("Entity offered again", () -> row("Entity") != null && row("Marker") != null && row("Marker").getItemCount() > 0);
		runMenuAction("Entity", "Add Annotation");
		waitForCompact(editor, "@Entity()@Deprecated@Marker()publicclass");
	}

	@Test
	public void addAttributeWritesTheDefaultAChildAnnotationOrAnArrayMember() throws Exception {
		ITextEditor editor = show("package p;\n@Info(name = \"n\")\npublic class Act {}\n", "name=n");
		// The counter may already be non-zero from earlier runs, so the check is relative: the
		// three adds below must raise it by exactly 3.
		long before = UsageTrackStartupPlugin.getDefault().counts.getOrDefault(COUNTS + "addProperty", 0L);
		// The menu labels carry details: the default value 1 for count, the annotation type for
		// sub, and "Item" for an array member of subs.
		runMenuAction("count", "Add Attribute (default: 1)");
		waitForCompact(editor, "count=1");
		runMenuAction("sub", "Add p.Sub");
		waitForCompact(editor, "sub=@Sub()");
		runMenuAction("subs", "Add p.Sub Item");
		waitForCompact(editor, "subs={@Sub()}");
		assertEquals(before + 3, (long) UsageTrackStartupPlugin.getDefault().counts.get(COUNTS + "addProperty"));
		// subs already holds a single @Sub("a") written without braces, so adding an item must
		// turn it into a two-element array literal.
		editor = show("package p;\n@Info(name = \"n\", subs = @Sub(\"a\"))\npublic class Act {}\n", "value=a");
		runMenuAction("subs", "Add p.Sub Item");
		waitForCompact(editor, "subs={@Sub(\"a\"),@Sub()}");
	}

	@Test
	public void deleteRemovesAnAttributeOrTheWholeAnnotation() throws Exception {
		ITextEditor editor = show("package p;\n@Info(name = \"n\", count = 5)\npublic class Act {}\n", "count=5");
		runMenuAction("count", "Delete int");
		// After the deletion the count row still exists and shows 1, the default that Add
		// Attribute writes.
		waitFor("count deleted", () -> !compact(editor).contains("count") && row("count") != null
				&& "1".equals(row("count").getText(1)));
		// Delete on the annotation row itself removes the whole @Info.
		runMenuAction("Info", "Delete");
		waitFor("Info deleted", () -> !compact(editor).contains("@Info"));
	}

	@Test
	public void restoreDefaultRemovesASetOptionalAttribute() throws Exception {
		ITextEditor editor = show("package p;\n@Info(name = \"n\", count = 5)\npublic class Act {}\n", "count=5");
		// Restoring the default removes the attribute text entirely rather than writing count=1.
		runMenuAction("count", "Restore Default Value (1)");
		waitFor("count restored", () -> !compact(editor).contains("count"));
	}
}
