/*
 * Tests how metadata from TestInformant and its Second shapes the annotation view for class Inf.
 * The two informants' views of one annotation are merged, and disabled attributes or annotations
 * give no cell editor. Symbolic defaults appear in brackets, and an offered but absent annotation
 * is written on its first edit. A contributed descriptor is used for p.Sub's value, and
 * double-clicking an inherited annotation's row opens the declaring class. Both offer lists are
 * cleared after each test.
 */
package com.bea.workshop.common.ui.propeditor.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.workshop.common.informant.metadata.InformantAnnotationMetadata;
import com.bea.workshop.common.informant.metadata.InformantAttributeMetadata;
import com.bea.workshop.common.ui.propeditor.TestDescriptor;
import com.bea.workshop.common.ui.propeditor.TestInformant;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

public class InformantTest extends ViewTestCase {

	@After
	public void forgetOffers() {
		TestInformant.offered.clear();
		TestInformant.offeredBySecond.clear();
	}

	ITextEditor show(String source, String row) throws Exception {
		ITextEditor editor = open(unit("Inf", source));
		select(editor, "class Inf", "Inf - Class Declaration", row);
		return editor;
	}

	/**
	 * Builds attribute metadata with only the enabled flag and the symbolic default set; callers
	 * pass "" when no symbolic default is meant.
	 */
	static InformantAttributeMetadata attribute(String name, boolean enabled, String symbolicDefault) {
		InformantAttributeMetadata attribute = new InformantAttributeMetadata(name);
		attribute.setIsEnabled(enabled);
		attribute.setSymbolicDefault(symbolicDefault);
		return attribute;
	}

	@Test
	public void twoInformantsAreMergedDisabledShowsReadOnlyAndSymbolicDefaultsAreShown() throws Exception {
		// The first informant enables name and big with empty defaults. The second disables name
		// and gives big LIMIT, so the view must show big=[LIMIT] and give no editor for name.
		TestInformant.offered.add(TestInformant.annotation("p.Info", false, attribute("name", true, ""),
				attribute("big", true, "")));
		TestInformant.offeredBySecond.add(TestInformant.annotation("p.Info", false, attribute("name", false, ""),
				attribute("big", true, "LIMIT")));
		show("package p;\n@Info(name = \"n\")\npublic class Inf {}\n", "big=[LIMIT]");
		// A null property editor is how a read-only attribute shows here. count, which neither
		// informant names, still gets an editor.
		assertNull("name is disabled by the second informant", descriptor("name").createPropertyEditor(tree()));
		assertNotNull("count stays editable", descriptor("count").createPropertyEditor(tree()));

		// A disabled flag on the annotation, from the second informant alone, makes every
		// attribute of @Info read-only, count included.
		InformantAnnotationMetadata disabled = TestInformant.annotation("p.Info", false);
		disabled.setEnabled(false);
		TestInformant.offeredBySecond.clear();
		TestInformant.offeredBySecond.add(disabled);
		show("package p;\n@Info(name = \"m\")\npublic class Inf {}\n", "name=m");
		assertNull("the whole annotation is read-only", descriptor("count").createPropertyEditor(tree()));
	}

	@Test
	public void editingAnOfferedAnnotationWritesItWithTheValue() throws Exception {
		unit("Raw", "package p;\npublic @interface Raw { Class type() default Object.class; }\n");
		TestInformant.offered.add(TestInformant.annotation("p.Raw", false));
		// p.Raw is not in the source, yet its row exists because it is offered. Editing type must
		// insert the whole annotation with that single value.
		ITextEditor editor = show("package p;\npublic class Inf {}\n", "Raw=");
		edit("type", "java.lang.String");
		waitFor("the class written", () -> EditTest.compact(editor).contains("@Raw(type=java.lang.String.class)"));
	}

	@Test
	public void aContributedDescriptorEditsItsAttribute() throws Exception {
		show("package p;\n@Info(sub = @Sub(\"x\"))\npublic class Inf {}\n", "value=x");
		// Row data is the PropertySheetEntry. The descriptor in use must be the contributed
		// TestDescriptor, not one the view builds itself.
		assertTrue(((PropertySheetEntry) row("value").getData()).getDescriptor() instanceof TestDescriptor);
	}

	@Test
	public void doubleClickOnAnAnnotationFromTheSuperClassOpensIt() throws Exception {
		unit("Marker", "package p;\npublic @interface Marker { int level() default 0; }\n");
		unit("Base", "package p;\n@Marker\npublic class Base {}\n");
		// Metadata for @Marker with p.Base as its last constructor argument, then marked by
		// setParent(true); Inf itself carries no @Marker.
		InformantAnnotationMetadata inherited = new InformantAnnotationMetadata("p.Marker", false, false, null, true,
				new java.util.ArrayList<InformantAttributeMetadata>(), null, "p.Base");
		inherited.setParent(true);
		TestInformant.offered.add(inherited);
		show("package p;\npublic class Inf extends Base {}\n", "level=");
		Image icon = row("Marker").getImage();
		assertNotNull(icon);
		viewer().refresh();
		// The icon must be the same Image object after a refresh, so the view does not create a
		// new image each time.
		assertSame("one icon for every refresh", icon, row("Marker").getImage());
		// A project whose folder is not named after it, and lies outside the workspace.
		IProjectDescription abroad = ResourcesPlugin.getWorkspace().newProjectDescription("abroad");
		// The project's location is a fresh temporary directory. The project is created and opened
		// before the double-click and deleted at the end.
		abroad.setLocation(new Path(Files.createTempDirectory("elsewhere").toString()));
		IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("abroad");
		other.create(abroad, null);
		other.open(null);
		TreeItem marker = row("Marker");
		tree().setSelection(marker);
		// The tree gets both a selection and a Selection event carrying the item, so the view's
		// listener sees Marker as selected. The double-click event itself carries no item.
		Event selection = new Event();
		selection.item = marker;
		tree().notifyListeners(SWT.Selection, selection);
		tree().notifyListeners(SWT.MouseDoubleClick, new Event());
		// Success means the active editor's input is named Base.java.
		waitFor("Base opened", () -> page().getActiveEditor() != null
				&& "Base.java".equals(page().getActiveEditor().getEditorInput().getName()));
		other.delete(true, null);
	}
}
