/*
 * Runs the plug-in's UI tests inside a started workbench. earlyStartup queues one job on the
 * display thread. That job runs the TESTS classes through JUnitCore, prints each start and each
 * failure with its trace to standard output, prints the totals and then closes the workbench.
 */
package com.bea.workshop.common.ui.propeditor;

import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the tests on the UI thread once the workbench is up, prints "N passed, N failed" and closes
 * the workbench.
 */
public class AllTests implements IStartup {

	/**
	 * JUnitCore runs these classes in the order listed, starting with PluginTest.
	 */
	static final Class<?>[] TESTS = { PluginTest.class, com.bea.workshop.common.ui.propeditor.view.SelectionTest.class, com.bea.workshop.common.ui.propeditor.view.EditTest.class,
			com.bea.workshop.common.ui.propeditor.view.ActionTest.class, com.bea.workshop.common.ui.propeditor.view.InformantTest.class,
			com.bea.workshop.common.ui.propeditor.view.RulesTest.class };

	public void earlyStartup() {
		// asyncExec runs the body on the UI thread after earlyStartup returns, since widgets and
		// editors may only be touched there.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				public void testStarted(Description description) {
					System.out.println("TEST " + description.getDisplayName());
				}

				public void testFailure(Failure failure) {
					System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
				}
			});
			Result result = core.run(TESTS);
			// Passed is run count minus failures, so 20 run with 2 failed prints "18 passed, 2
			// failed". Ignored tests are not run, so they count in neither number.
			System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
					+ result.getFailureCount() + " failed");
			PlatformUI.getWorkbench().close();
		});
	}
}
