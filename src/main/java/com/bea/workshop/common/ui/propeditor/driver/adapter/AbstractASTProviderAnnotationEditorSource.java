/*
 * Turns a workbench part's selection into the AST node it covers, in two queued steps, and then
 * tells listeners. init asks the subclass for an INodeSelection and keeps its compilation unit. It
 * then queues a job that waits for the shared AST, and that job queues a second runnable, given
 * the same queue time, which finds the node and fires the change. Subclasses supply only
 * getSelectionForPart.
 */
package com.bea.workshop.common.ui.propeditor.driver.adapter;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.AnnotationPropertyDriver;
import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.corext.dom.NodeFinder;
import org.eclipse.jdt.core.manipulation.SharedASTProviderCore;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractASTProviderAnnotationEditorSource extends AbstractAnnotationEditorSource {

	/**
	 * Set by init before any job is queued; left unchanged when the part yields no selection.
	 */
	private ICompilationUnit fJavaSource;
	/**
	 * Written only by the queued runnable; null until it runs, or when the AST is missing or fails
	 * isValid.
	 */
	private ASTNode fCurrentNode;

	@Override
	public ICompilationUnit getJavaSource() {
		return fJavaSource;
	}

	@Override
	public ASTNode getCurrentNode() {
		return fCurrentNode;
	}

	protected void setCurrentNode(ASTNode currentNode) {
		this.fCurrentNode = currentNode;
	}

	public void init(IWorkbenchPart part) {
		try {
			final INodeSelection selection = getSelectionForPart(part);
			if (selection != null) {
				fJavaSource = selection.getJavaSource();
				// Passed to both queueAsJob and queueRunnable, so the two steps share one request
				// time.
				long queueTime = System.currentTimeMillis();
				Runnable updateDisplayJob = new Runnable() {
					public void run() {
						ICompilationUnit unit = null;
						try {
							// Reads the field when the job runs, not when it was queued.
							unit = getJavaSource();
							// WAIT_YES blocks this job until an AST for the unit is available; the
							// result can still be null.
							final org.eclipse.jdt.core.dom.CompilationUnit astRoot =
									SharedASTProviderCore.getAST(
											unit, SharedASTProviderCore.WAIT_YES, null);
							// find the selected node once the AST is available
							AnnotationPropertyDriver.getInstance().queueRunnable(
									new Runnable() {
										public void run() {
											if (astRoot != null && isValid(astRoot)) {
												fCurrentNode =
														NodeFinder.perform(astRoot,
																selection.getOffset(), selection.getLength());
											} else {
												fCurrentNode = null;
											}
											// Fired in both branches, so listeners also learn when
											// the node is cleared to null.
											fireNodeSelectionChanged();
										}
									}, queueTime);
						} catch (NullPointerException npe) {
							LoggingService.logException(PropeditorPlugin.getDefault(), npe, npe.getLocalizedMessage());
							if (unit != null) {
								try {
									LoggingService.logException(PropeditorPlugin.getDefault(), npe, unit.getSource());
								} catch (JavaModelException e) {
									LoggingService.logException(PropeditorPlugin.getDefault(), e, "got JavaModelException trying to dump java source");
								}
							}
							// Fails only when assertions are enabled; otherwise the exception is
							// logged and swallowed, and no listener is notified.
							assert false : "HIT NPE IN JDT, PLEASE SEE LOG FOR JAVA SOURCE AND OPEN A BUGZILLA BUG";
						}
					}
				};
				AnnotationPropertyDriver.getInstance().queueAsJob(
						updateDisplayJob,
						Messages.getString("AbstractASTProviderAnnotationEditorSource.RefreshPropertyEditor"), //$NON-NLS-1$
						queueTime);
			}
		} catch (CoreException e) {
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
		}
	}

	/**
	 * Return null when the part has no usable selection; init then does nothing.
	 */
	protected abstract INodeSelection getSelectionForPart(IWorkbenchPart part)
			throws CoreException;

	@SuppressWarnings("restriction")
	private boolean isValid(CompilationUnit root) {
		// The AST can be stale if the document has been modified since it
		// was built.
		final int POSSIBLE_AST_STALE = IProblem.IsClassPathCorrect;
		IProblem[] problems = root.getProblems();
		for (IProblem problem : problems) {
			// One problem with this ID rejects the whole AST; for example, one such problem among
			// ten still gives false.
			if (problem.getID() == POSSIBLE_AST_STALE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A NodeSelection holds the offset, length and java source of a selection
	 */
	protected static class NodeSelection implements INodeSelection {
		private int fOffset;
		private int fLength;
		private ICompilationUnit fJavaSource;

		public NodeSelection(int offset, int length, ICompilationUnit javaSource) {
			this.fOffset = offset;
			this.fLength = length;
			this.fJavaSource = javaSource;
		}

		public int getOffset() {
			return fOffset;
		}

		public int getLength() {
			return fLength;
		}

		public ICompilationUnit getJavaSource() {
			return fJavaSource;
		}
	}
}
