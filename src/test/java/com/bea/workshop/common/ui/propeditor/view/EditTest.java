/*
 * Tests in-place editing in the annotation view on class Edit, which carries @Info. Each value
 * type is edited and the rewritten source is checked. Refused values must leave the document
 * unchanged and report on the status line. Array items are edited, added and deleted, and Ctrl+Z
 * and Ctrl+Y in the tree undo and redo through the editor. Source checks compare the text with all
 * whitespace removed.
 */
package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class EditTest extends ViewTestCase {

	/**
	 * Only name and tags are set at the start; the other attributes edited below are absent from
	 * the source.
	 */
	static final String EDIT = "package p;\n@Info(name = \"n\", tags = {\"t1\", \"t2\"})\npublic class Edit {}\n";

	ITextEditor showEdit() throws Exception {
		ITextEditor editor = open(unit("Edit", EDIT));
		select(editor, "class Edit", "Edit - Class Declaration", "name=n");
		return editor;
	}

	/** The source without blanks, so the formatter's spacing does not matter. */
	static String compact(ITextEditor editor) {
		return document(editor).get().replaceAll("\\s", "");
	}

	/** Edits row and waits for the source to hold expected and the view to show the change. */
	static void editAndWait(ITextEditor editor, String row, String value, String expected) {
		// The row's column-1 text is read before the edit so the wait can tell a refreshed row
		// from a stale one. row(row) is checked for null again inside the wait.
		String old = row(row).getText(1);
		edit(row, value);
		waitFor(expected + " in " + compact(editor), () -> compact(editor).contains(expected) && row(row) != null
				&& !old.equals(row(row).getText(1)));
	}

	static String statusLineError() throws Exception {
		// Reads the private errorMessage field of SubStatusLineManager by reflection. field.get
		// throws IllegalArgumentException if the page's status line manager is not of that class.
		Field field = SubStatusLineManager.class.getDeclaredField("errorMessage");
		field.setAccessible(true);
		return (String) field.get(((PropertySheetPage) view().getCurrentPage()).getStatusLineManager());
	}

	@Test
	public void editingAValueRewritesTheSource() throws Exception {
		ITextEditor editor = showEdit();
		// The typed text becomes the attribute's Java literal: a string is quoted, a float gains
		// f, a char gets single quotes, an enum constant is qualified by Color, and a type name
		// becomes a class literal.
		editAndWait(editor, "name", "bar", "name=\"bar\"");
		editAndWait(editor, "count", "42", "count=42");
		editAndWait(editor, "big", "9", "big=9");
		editAndWait(editor, "small", "6", "small=6");
		editAndWait(editor, "tiny", "5", "tiny=5");
		editAndWait(editor, "ratio", "0.1", "ratio=0.1f");
		editAndWait(editor, "scale", "3.25", "scale=3.25");
		editAndWait(editor, "flag", "true", "flag=true");
		editAndWait(editor, "letter", "z", "letter='z'");
		editAndWait(editor, "color", "GREEN", "color=Color.GREEN");
		editAndWait(editor, "type", "java.lang.String", "type=java.lang.String.class");
	}

	@Test
	public void refusedValuesLeaveTheSourceAndReportOnTheStatusLine() throws Exception {
		ITextEditor editor = showEdit();
		String before = document(editor).get();
		edit("count", "abc");
		// No rewrite is expected, so there is nothing to wait for. spin gives any wrong rewrite
		// the chance to land before the document is compared.
		spin(500);
		// Any error for a non-number in count passes; only the message for two letters in the char
		// attribute is checked word for word.
		assertNotNull(statusLineError());
		edit("letter", "xy");
		spin(500);
		assertEquals(before, document(editor).get());
		assertEquals("Invalid value for this property type", statusLineError());
	}

	@Test
	public void arrayItemsCanBeEditedAddedAndDeleted() throws Exception {
		ITextEditor editor = showEdit();
		// Array items are rows named with an index, such as tags[0]. The compact check covers the
		// whole array literal.
		editAndWait(editor, "tags[0]", "z", "tags={\"z\",\"t2\"}");
		runMenuAction("tags", "Add java.lang.String Item");
		waitFor("a third item", () -> row("tags[2]") != null);
		editAndWait(editor, "tags[2]", "w", "tags={\"z\",\"t2\",\"w\"}");
		// Deleting the middle item shifts w from index 2 to index 1 in the source.
		runMenuAction("tags[1]", "Delete");
		waitFor("t2 deleted: " + compact(editor), () -> compact(editor).contains("tags={\"z\",\"w\"}"));
	}

	@Test
	public void ctrlZAndCtrlYInTheTreeUndoAndRedoThroughTheEditor() throws Exception {
		ITextEditor editor = showEdit();
		editAndWait(editor, "name", "bar", "name=\"bar\"");
		// key sends only a KeyUp with CTRL in the state mask, so the tree's handler has to act on
		// key release.
		key('z');
		waitFor("undone", () -> compact(editor).contains("name=\"n\""));
		key('y');
		waitFor("redone", () -> compact(editor).contains("name=\"bar\""));
	}

	static void key(char c) {
		Event event = new Event();
		event.keyCode = c;
		event.stateMask = SWT.CTRL;
		tree().notifyListeners(SWT.KeyUp, event);
	}
}
