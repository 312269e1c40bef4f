/*
 * Tests rules below the view. It covers EditManager's lock, queue and timeout, and the ASTUtil
 * lookups that climb from a node to the enclosing parameter, method, field, annotation or class.
 * It also checks which descriptor and validator each attribute type of class Foo receives.
 */
package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.descriptor.BooleanPropertyDescriptor;
import com.bea.workshop.common.ui.propeditor.descriptor.ComboBoxObjectPropertyDescriptor;
import com.bea.workshop.common.ui.propeditor.descriptor.NumericPropDescriptor;
import com.bea.workshop.common.ui.propeditor.descriptor.TextPropDescriptor;
import com.bea.workshop.common.ui.propeditor.descriptor.TypePickerPropDescriptor;
import com.bea.workshop.common.ui.propeditor.driver.SingleAnnotationMetadata;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class RulesTest extends ViewTestCase {

	@Test
	public void editManagerHoldsQueuedWorkUntilOneUnlock() {
		// The manager is a shared singleton, so its lock state carries over between tests; this
		// test ends only once it is unlocked.
		EditManager manager = EditManager.getEditManager();
		List<String> ran = new ArrayList<String>();
		// Locked twice, yet the single unlock below releases it and runs the queue, so locks are
		// not counted.
		manager.lock();
		manager.lock();
		assertTrue(manager.isLocked());
		manager.execWhenUnlocked(() -> ran.add("first"));
		manager.execWhenUnlocked(() -> ran.add("second"));
		// While the manager is locked, queued work is held and not run.
		assertTrue(ran.isEmpty());
		manager.unlock();
		// The wait allows for the queue running after unlock returns. Work runs in the order it
		// was queued, so "first" comes first.
		waitFor("the queued work", () -> !manager.isLocked() && ran.size() == 2);
		assertEquals("first", ran.get(0));
		// Once the manager is unlocked, work runs before execWhenUnlocked returns, so the size is
		// 3 straight after the call.
		manager.execWhenUnlocked(() -> ran.add("at once"));
		assertEquals(3, ran.size());
	}

	@Test
	public void aLockHeldTooLongIsReleasedAndLogged() {
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects every status the platform logs while the lock is held.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			// Locking again restarts the timeout rather than cancelling it.
			EditManager.getEditManager().lock();
			EditManager.getEditManager().lock();
			// Polls for up to 40 seconds for the timeout to fire and log, calling spin between
			// checks.
			long end = System.currentTimeMillis() + 40000;
			while (logged.isEmpty() && System.currentTimeMillis() < end)
				spin(100);
		} finally {
			Platform.removeLogListener(listener);
		}
		// The logged entry must be a warning from this plug-in, and the lock must then be
		// released.
		assertEquals(PropeditorPlugin.PLUGIN_ID, logged.get(0).getPlugin());
		assertEquals(IStatus.WARNING, logged.get(0).getSeverity());
		waitFor("the released lock", () -> !EditManager.getEditManager().isLocked());
	}

	@Test
	public void astLookupsFindTheEnclosingDeclaration() throws Exception {
		ICompilationUnit unit = unit("Foo", FOO);
		String source = unit.getSource();
		// The AST is parsed from source text alone, with no project, so bindings are not resolved.
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(source.toCharArray());
		CompilationUnit root = (CompilationUnit) parser.createAST(null);
		// NodeFinder with length 1 returns the node covering the character at x, inside a
		// parameter of method bar.
		ASTNode inParameter = NodeFinder.perform(root, source.indexOf("x)"), 1);
		assertTrue(ASTUtil.getParameter(inParameter) instanceof SingleVariableDeclaration);
		assertEquals("bar", ASTUtil.getMethodDeclaration(inParameter).getName().getIdentifier());
		// The parameter is not inside a field, so the field lookup gives null.
		assertNull(ASTUtil.getFieldDeclaration(inParameter));
		// The first "small" lies in an annotation on a field, so both the field lookup and the
		// annotation lookup succeed.
		ASTNode inAnnotation = NodeFinder.perform(root, source.indexOf("small"), 1);
		assertTrue(ASTUtil.getFieldDeclaration(inAnnotation) instanceof FieldDeclaration);
		NormalAnnotation annotation = (NormalAnnotation) ASTUtil.getAnnotation(inAnnotation);
		// getExpression finds a member-value pair by name, giving 8 for small here and null for
		// big, which the list does not hold.
		assertEquals("8", ASTUtil.getExpression(annotation.values(), "small").toString());
		assertFalse("unresolved, without a parent", new SingleAnnotationMetadata(annotation, unit, null).isEnabled());
		assertNull(ASTUtil.getExpression(annotation.values(), "big"));
		// No annotation encloses the parent of the node at x, so the lookup gives null.
		assertNull(ASTUtil.getAnnotation(inParameter.getParent()));
		// Starting from the package declaration, which comes before the type, the class lookup
		// still finds Foo.
		assertEquals("Foo", ASTUtil.getClassDeclaration(root.getPackage()).getName().getIdentifier());
		// Only the package part is dropped: a.b.Outer$Inner keeps Outer$Inner with its dollar
		// sign.
		assertEquals("Outer$Inner", ASTUtil.getSimpleFromFullyQualifiedName("a.b.Outer$Inner"));
	}

	@Test
	public void eachAttributeTypeGetsItsDescriptorAndValidator() throws Exception {
		ITextEditor editor = open(unit("Foo", FOO));
		select(editor, "class Foo", "Foo - Class Declaration", "name=foo");
		assertTrue(descriptor("name") instanceof TextPropDescriptor);
		assertTrue(descriptor("letter") instanceof TextPropDescriptor);
		assertTrue(descriptor("count") instanceof NumericPropDescriptor);
		// The count validator refuses -1 and accepts 12, and the scale validator accepts the
		// exponent form 2.5e3. A non-null result is the error message.
		assertNotNull(descriptor("count").createPropertyEditor(tree()).getValidator().isValid("-1"));
		assertNull(descriptor("count").createPropertyEditor(tree()).getValidator().isValid("12"));
		assertNull(descriptor("scale").createPropertyEditor(tree()).getValidator().isValid("2.5e3"));
		assertTrue(descriptor("flag") instanceof BooleanPropertyDescriptor);
		assertTrue(descriptor("color") instanceof ComboBoxObjectPropertyDescriptor);
		assertTrue(descriptor("type") instanceof TypePickerPropDescriptor);
		// tags, an array, does not get the plain text descriptor that name and letter get.
		assertFalse(descriptor("tags") instanceof TextPropDescriptor);
	}
}
