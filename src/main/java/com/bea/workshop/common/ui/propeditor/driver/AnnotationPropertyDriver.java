package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ast.EditUtil;
import com.bea.workshop.common.ast.IEditListener;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.driver.adapter.IAnnotationEditorSource;
import com.bea.workshop.common.ui.propeditor.driver.adapter.INodeSelectionListener;
import com.bea.workshop.common.ui.propeditor.informantprocessor.InformantProcessor;
import com.bea.workshop.common.ui.propeditor.informantprocessor.InformantProcessor.JavaElementType;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.ui.propeditor.view.PropertySheet;
import com.bea.workshop.common.ui.propeditor.view.PropertySheetPage;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * The driver is an adaptable so that it can receive property view selections
 * from ICompilationUnit(s).
 * 
 */
@SuppressWarnings("unchecked")
public class AnnotationPropertyDriver implements IAdaptable
{

	// SOURCE of info: tell it what is going on.
	private GroupAnnotationPropertySource 		_propertySource;
	// TARGET, aka custom state view class.
	private PropertySheetPage				_parent;
	private ICompilationUnit				_currentCompilationUnit;
	/**
	 * Created lazily by getInstance without synchronization, so the first call is expected on the
	 * UI thread, where the constructor's workbench calls are also made.
	 */
	private static AnnotationPropertyDriver	_driver = null;
	private ASTNode							currentASTNode = null;
	// The AST node sent through for refreshing.
	private ASTNode							_passedNode;
	private long							_modCount = 0;

	private boolean							fShowCodeBlockAnnotations = false;
	private IEditListener					_editListener = new EditListener();

	/**
	 * The first call runs the constructor, so an active workbench window must exist at that point.
	 */
	public static AnnotationPropertyDriver getInstance()
	{
		if (_driver == null)
		{
			_driver = new AnnotationPropertyDriver();
		}
		return _driver;
	}

	/**
	 * Re-evaluates the last node passed in so the view picks up the new setting. Does nothing
	 * visible while no compilation unit is current.
	 */
	public void setShowCodeBlockAnnotations(boolean showAnnotations)
	{
		fShowCodeBlockAnnotations = showAnnotations;
		passASTNodeToInformant(_passedNode);
	}

	/**
	 * Registers a part listener that resets the driver when a part closes
	 * and the active part is not an annotation editor source.
	 */
	private AnnotationPropertyDriver()
	{
		// The listener is registered once, on the window that is active when the singleton is
		// created; other windows are not observed.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(new IPartListener()
		{

			public void partActivated(IWorkbenchPart part)
			{
			}

			public void partBroughtToTop(IWorkbenchPart part)
			{
			}

			// Keeps the driver's state while the newly active part still adapts to
			// IAnnotationEditorSource. Otherwise the view is emptied and the current source
			// released. A null active part is treated as transient and left alone.
			public void partClosed(IWorkbenchPart part)
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench != null)
				{
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					if (window != null)
					{
						IWorkbenchPage page = window.getActivePage();
						if (page != null)
						{
							IWorkbenchPart currentPart = page.getActivePart();
							// if null, do nothing, it's transient
							if (currentPart != null)
							{
								// but, is it a page we want?
								// return if it is, otherwise continue.
								IAnnotationEditorSource ed = currentPart.getAdapter(IAnnotationEditorSource.class);
								if (ed != null)
								{
									return;
								}
								reset();
								release();
							}
						}
					}
				}

			}

			public void partDeactivated(IWorkbenchPart part)
			{
			}

			public void partOpened(IWorkbenchPart part)
			{
			}
		});
	}

	private void reset()
	{
		_currentCompilationUnit = null;
		// Reset the Source to nothing so we don't have old
		// property sources floating around for no good reason.
		_modCount = -1;
		_passedNode = null;
		currentASTNode = null;
		// Replaced with an empty source rather than set to null, because passASTNodeToInformant
		// and notifyParent dereference it.
		_propertySource = new GroupAnnotationPropertySource(null);

		// Runs later on the UI thread, so a reset from any thread only touches widgets there.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				notifyParent();
				PropertySheet.getPropertySheet().setPropertySheetStatus(""); //$NON-NLS-1$
			}
		});
	}
	
	private void release()
	{
		if (fCurrentSource != null)
			fCurrentSource.release();
	}


	private INodeSelectionListener fSelectionListener = new INodeSelectionListener() {

		// Ignored while the property sheet is closed. A null unit or node empties the view instead
		// of updating it.
		public void selectedNodeChanged(ICompilationUnit compilationUnit,ASTNode node)
		{
			if (PropertySheet.getPropertySheet().isOpen())
			{
				if (compilationUnit != null && node != null)
				{
					updatePropertyView(compilationUnit, node);
				}
				else 
				{
					reset();
				}
			}
		}
		};

	//////////
	// ASYNC
	//////////
	/**
	 * Time at which the most recent block was queued. A queued block only runs
	 * if its queue time is still the latest; otherwise a subsequent block has
	 * been queued and this one is running late.
	 */
	private long _queueTime;

	private IAnnotationEditorSource fCurrentSource;

	public IAnnotationEditorSource getCurrentSource()
	{
		return fCurrentSource;
	}

	public void init(IWorkbenchPart part, ISelection selection, PropertySheetPage parent)
	{
		// Null when the part is not an annotation editor; the driver then has no current source.
		IAnnotationEditorSource source = part.getAdapter(IAnnotationEditorSource.class);
		try
		{
			// The old source is detached and released before being replaced. A failure is only
			// logged so the new source is still installed.
			if (fCurrentSource != null)
			{
				fCurrentSource.removeNodeSelectionListener(fSelectionListener);
				fCurrentSource.release();
			}
		}
		catch (Throwable t)
		{
			LoggingService.logException(PropeditorPlugin.getDefault(), t, "failed to release IAnnotationEditorSource");
		}
		
		fCurrentSource = source;
		
		try
		{
			if (source != null)
			{
				source.addNodeSelectionListener(fSelectionListener);
				source.init(part);
			}
		}
		catch (Throwable t)
		{
			LoggingService.logException(PropeditorPlugin.getDefault(), t, "failed to initialize IAnnotationEditorSource");
			// Dropped if init fails, together with its listener and whatever init attached.
			source.removeNodeSelectionListener(fSelectionListener);
			source.release();
			fCurrentSource = null;
		}
		
		_parent = parent;
		// Kept across inits, so an existing source survives switching parts.
		if (_propertySource == null)
		{
			_propertySource = new GroupAnnotationPropertySource(null);
		}
		_propertySource.setParentPage(parent);

		EditUtil.addGlobalEditListener(_editListener);
	}

	public GroupAnnotationPropertySource getPropertySource()
	{
		return _propertySource;
	}

	public PropertySheetPage getPropertySheetPage()
	{
		return _parent;
	}

	@Override
	public Object getAdapter(Class classArg)
	{
		if (classArg == IPropertySource.class)
		{
			return _propertySource;
		}
		return null;
	}

	/**
	 * Decides which part of the AST the node belongs to and updates the
	 * property source accordingly.
	 * 
	 * @param node
	 *            - target we're examining
	 * @return true if the parent was notified of the change
	 */
	public boolean passASTNodeToInformant(ASTNode node)
	{
		// No compilation unit is selected, so there's nothing to do.
		if (_currentCompilationUnit == null)
		{
			if (_propertySource != null)
			{
				_propertySource.resetProperties();
			}
			return false;
		}
		if (currentASTNode == node)
		{
			return false;
		}
		List<Object> annsToDisplay = new ArrayList<Object>();
		ASTNode codeBlockAnnotation = ASTUtil.getAnnotation(node);
		if (node != null)
		{
			InformantProcessor.JavaElementType elementType = null;
			List modifiers = null;
			if (node instanceof AnnotationTypeDeclaration)
			{
				PropertySheet.getPropertySheet().setPropertySheetStatus(
						((AnnotationTypeDeclaration) node).getName() + Messages.getString("AnnotationPropertyDriver.StatusAnnotationDeclaration")); //$NON-NLS-1$ //$NON-NLS-2$
				modifiers = ((AnnotationTypeDeclaration) node).modifiers();
				elementType = InformantProcessor.JavaElementType.ANNOTATION_TYPE;
			}
			
			// we support annotation type members.
			if (node.getParent() instanceof AnnotationTypeMemberDeclaration)
			{
				node = node.getParent();
				PropertySheet.getPropertySheet().setPropertySheetStatus(
						
						((AnnotationTypeMemberDeclaration) node).getName()
							+ Messages.getString("AnnotationPropertyDriver.StatusAnnotationMember")); //$NON-NLS-1$
				modifiers = ((AnnotationTypeMemberDeclaration) node).modifiers();
				
				IMethodBinding mBind = ((AnnotationTypeMemberDeclaration) node).resolveBinding();

				if (mBind != null)
				{
					elementType = InformantProcessor.JavaElementType.ANNOTATION_TYPE_METHOD;
				}
			}
			// Non-null only for annotation type declarations and their members.
			if (modifiers != null)
			{
				List<Annotation> annNodes = new ArrayList<Annotation>();
				for (Object object : modifiers)
				{
					if (object instanceof Annotation)
					{
						annNodes.add((Annotation) object);
					}
				}
				
				if (currentASTNode == node)
				{
					return false;
				}
				annsToDisplay = InformantProcessor.setASTNodeFromSource(node, annNodes, _currentCompilationUnit,
						elementType);
				_propertySource.updateProperties(node, _currentCompilationUnit, annsToDisplay);
				currentASTNode = node;
				return notifyParent();
			}
			else if (codeBlockAnnotation != null)
			{
				// treat as a block level annotation
				if (!fShowCodeBlockAnnotations)
				{
					Annotation annNode = (Annotation) codeBlockAnnotation;
					PropertySheet.getPropertySheet().setPropertySheetStatus(
							annNode.getTypeName().toString() + Messages.getString("AnnotationPropertyDriver.StatusAnnotation")); //$NON-NLS-1$
					List<Annotation> annList = new ArrayList<Annotation>();
					annList.add(annNode);
					annsToDisplay = InformantProcessor.setASTNodeFromSource(codeBlockAnnotation, annList,
							_currentCompilationUnit, JavaElementType.ANNOTATION);
                                        
					_propertySource.updateProperties(codeBlockAnnotation, _currentCompilationUnit, annsToDisplay);
					currentASTNode = codeBlockAnnotation;
					return notifyParent();
				}
				else
				{
					// roll up as if it were a method or field
					codeBlockAnnotation = codeBlockAnnotation.getParent();
				}
			}
			
			codeBlockAnnotation = ASTUtil.getFieldDeclaration(node);
			if (codeBlockAnnotation != null)
			{
				FieldDeclaration fieldDec = (FieldDeclaration) codeBlockAnnotation;
				List<VariableDeclarationFragment> fragList = fieldDec.fragments();
				StringBuilder fragName = new StringBuilder();
				// Fragment names are joined without spaces: "int a, b;" gives "a,b - " plus the
				// variable message.
				for (int i = 0; i < fragList.size(); i++)
				{

					if (i != 0)
						fragName.append(","); //$NON-NLS-1$
					fragName.append(fragList.get(i).getName().toString());
				}
				// For fields, parameters and methods the status text is set before the unchanged
				// check, so it refreshes even when the properties do not.
				fragName.append(" - " + Messages.getString("AnnotationPropertyDriver.StatusVariable")); //$NON-NLS-1$ //$NON-NLS-2$
				PropertySheet.getPropertySheet().setPropertySheetStatus(fragName.toString());
				
				if (currentASTNode == codeBlockAnnotation)
				{
					return false;
				}

				annsToDisplay = InformantProcessor.setASTNodeFromSource(codeBlockAnnotation,
						ASTUtil.getAnnotationList((BodyDeclaration) codeBlockAnnotation), _currentCompilationUnit,
						JavaElementType.FIELD_DECLARATION);
				_propertySource.updateProperties(codeBlockAnnotation, _currentCompilationUnit, annsToDisplay);
				currentASTNode = codeBlockAnnotation;
				return notifyParent();
			}
			codeBlockAnnotation = ASTUtil.getParameter(node);
			if (codeBlockAnnotation != null)
			{
				SingleVariableDeclaration sVarDec = (SingleVariableDeclaration) codeBlockAnnotation;
				PropertySheet.getPropertySheet().setPropertySheetStatus(
						sVarDec.getName().toString() + Messages.getString("AnnotationPropertyDriver.StatusParameter")); //$NON-NLS-1$
				
				if (currentASTNode == codeBlockAnnotation)
				{
					return false;
				}
				annsToDisplay = InformantProcessor.setASTNodeFromSource(codeBlockAnnotation,
						ASTUtil.getParamAnnotationList(codeBlockAnnotation), _currentCompilationUnit,
						JavaElementType.PARAMETER);
				_propertySource.updateProperties(codeBlockAnnotation, _currentCompilationUnit, annsToDisplay);
				currentASTNode = codeBlockAnnotation;
				return notifyParent();
			}
			codeBlockAnnotation = ASTUtil.getMethodDeclaration(node);
			if (codeBlockAnnotation != null)
			{
				MethodDeclaration methodDecNode = (MethodDeclaration) codeBlockAnnotation;
				PropertySheet.getPropertySheet().setPropertySheetStatus(
						methodDecNode.getName().toString() + Messages.getString("AnnotationPropertyDriver.StatusMethod")); //$NON-NLS-1$
				
				if (currentASTNode == codeBlockAnnotation)
				{
					return false;
				}
				annsToDisplay = InformantProcessor.setASTNodeFromSource(codeBlockAnnotation,
						ASTUtil.getAnnotationList((BodyDeclaration) codeBlockAnnotation), _currentCompilationUnit,
						((MethodDeclaration) codeBlockAnnotation).isConstructor() ? JavaElementType.CONSTRUCTOR
								: JavaElementType.METHOD_DECLARATION);
				_propertySource.updateProperties(codeBlockAnnotation, _currentCompilationUnit, annsToDisplay);
				currentASTNode = codeBlockAnnotation;
				return notifyParent();
			}

			codeBlockAnnotation = ASTUtil.getClassDeclaration(node);
			if (codeBlockAnnotation != null)
			{
				
				if (currentASTNode == codeBlockAnnotation)
				{
					return false;
				}
				// Stays empty for any type declaration other than the three kinds below.
				String typeType = ""; //$NON-NLS-1$
				if (codeBlockAnnotation instanceof AnnotationTypeDeclaration)
				{
					typeType = Messages.getString("AnnotationPropertyDriver.TypeAnnotationDeclaration"); //$NON-NLS-1$
				}
				else if (codeBlockAnnotation instanceof TypeDeclaration)
				{
					if (((TypeDeclaration) codeBlockAnnotation).isInterface())
					{
						typeType = Messages.getString("AnnotationPropertyDriver.TypeInterfaceDeclaration"); //$NON-NLS-1$
					}
					else
					{
						typeType = Messages.getString("AnnotationPropertyDriver.TypeClassDeclaration"); //$NON-NLS-1$
					}
				}
				else if (codeBlockAnnotation instanceof EnumDeclaration)
				{
					typeType = Messages.getString("AnnotationPropertyDriver.TypeEnumerationDeclaration"); //$NON-NLS-1$
				}

				AbstractTypeDeclaration atd = (AbstractTypeDeclaration) codeBlockAnnotation;

				PropertySheet.getPropertySheet().setPropertySheetStatus(atd.getName().toString() + " - " + typeType); //$NON-NLS-1$
				annsToDisplay = InformantProcessor.setASTNodeFromSource(codeBlockAnnotation,
						ASTUtil.getAnnotationList((AbstractTypeDeclaration)codeBlockAnnotation), _currentCompilationUnit,
						JavaElementType.CLASS_DECLARATION);
				_propertySource.updateProperties(codeBlockAnnotation, _currentCompilationUnit, annsToDisplay);
				currentASTNode = codeBlockAnnotation;
				return notifyParent();

			}

		}
		return false;
	}

	/**
	 * Parent notification. This is to queue up the event in the UI thread.
	 */
	private boolean notifyParent()
	{
		// Returns false, and no refresh happens, while the parent page has no site or shell.
		Display disp = getDisplay();

		if (null != disp)
		{
			// The runnable reads _propertySource when it runs, not when queued, so a reset in
			// between delivers the empty source.
			disp.asyncExec(new Runnable()
			{

				public void run()
				{
					_parent.callbackRefresh(_propertySource);
				}
			});
			return true;
		}
		else
		{
			return false;
		}
	}

	private Display getDisplay()
	{
		if (null != _parent)
		{
			IPageSite pS = _parent.getSite();
			
			if (null != pS)
			{
				Shell sh = pS.getShell();
				if (null != sh)
				{
					return sh.getDisplay();
				}
			}
		}
		return null;
	}

	public void deRegisterDriverListener()
	{
		// Clears the view first, then releases the current source.
		reset();
		release();
	}

	/**
	 * Perform the runnable passed in the UI thread.
	 */
	synchronized private void queueRunnable(final Runnable runnable)
	{
		// Millisecond resolution: two blocks queued in the same millisecond share a time and both
		// run.
		final long queueTime = System.currentTimeMillis();
		queueRunnable(runnable, queueTime);
	}

	public void queueRunnable(final Runnable runnable, final long queueTime)
	{
		// Written before the block is queued so the UI-thread check sees the newest time. For
		// example, blocks queued at 100 and 105 leave _queueTime at 105, so the first is skipped
		// when it runs.
		_queueTime = queueTime;
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (queueTime == _queueTime)
				{
					// fire the instruction on the UI thread
					runnable.run();
				}
			}
		});
	}

	/**
	 * Runs the runnable as a job, provided no later block has been queued
	 * by the time the job runs.
	 * 
	 * @param runnable
	 *            the code to run, as a job
	 * @param name
	 *            the human-readable name for the job
	 * @param queueTime
	 *            the time at which this block is queued
	 */
	public void queueAsJob(final Runnable runnable, final String name, final long queueTime)
	{
		// Same latest-wins rule as queueRunnable, checked on the job thread instead of the UI
		// thread.
		_queueTime = queueTime;
		Job wrapperJob = new Job(name)
		{

			protected IStatus run(IProgressMonitor monitor)
			{
				if (_queueTime == queueTime)
				{
					// only run if this is still the latest queued block
					runnable.run();
				}
				return Status.OK_STATUS;
			}
		};
		wrapperJob.schedule();
	}

	/**
	 * A specialized subclass of Runnable that handles unlocking gating whenever
	 * the run method completes.
	 */
	private abstract class PropertyViewUpdate implements Runnable {
		protected abstract ASTNode getNode();
		public void run()
		{
			try {
				ASTNode node = getNode();
				if (node != null) {
					updatePropertyViewWithNode(node);
				}
				else {
					reset();
				}
			}
			finally {
				// In finally so the edit manager is unlocked even when the update throws.
				EditManager.getEditManager().unlock();
			}
		}
	}

	/**
	 * updatePropertyView
	 * 
	 * Sets the current compilation unit and queues an update of the
	 * property view for the selected node.
	 * 
	 * @param javaFile
	 * @param node
	 */

	private void updatePropertyView(final ICompilationUnit javaFile, final ASTNode node)
	{
		// Set immediately on the calling thread, while the node itself is applied later on the UI
		// thread.
		_currentCompilationUnit = javaFile;
     		updatePropertyView(node);
	}

	/**
	 * updatePropertyView
	 * 
	 * Queues an update of the property view for the selected node on
	 * the UI thread.
	 * 
	 * @param node
	 */
	private void updatePropertyView(final ASTNode node)
	{
		queueRunnable(new PropertyViewUpdate() {
			protected ASTNode getNode() {
				return node;
			}
		});
	}

	/**
	 * Updates the state of the UI based on the supplied node.
	 * @param node non-null AST node
	 */
	private void updatePropertyViewWithNode(ASTNode node)
	{
		if (null != node)
		{
			// The same node is processed again only if its AST has been modified since it was last
			// passed. A different node is always processed and its current count recorded.
			if (_passedNode == node)
			{
				if (null != _passedNode)
				{
					AST ast = _passedNode.getAST();
					if (ast.modificationCount() == _modCount)
					{
						return;
					}
					else
					{
						_modCount = ast.modificationCount();
					}
				}
			}
			else
			{
				_passedNode = node;
				_modCount = node.getAST().modificationCount();
			}
			passASTNodeToInformant(node);
		}
	}

	/**
	 * getCurrentASTNodeForEdit
	 * 
	 * Returns a new copy of the currently selected node, so that editing
	 * it does not interfere with other nodes held by the view.
	 * 
	 * @return a copy of the ASTNode based on the current selection
	 */
	public ASTNode getCurrentASTNodeForEdit() throws EditFailedException
	{
		// Works on a copy so edits do not disturb the nodes held by the view.
		return ASTUtil.getNewCopyOfNode(currentASTNode, _currentCompilationUnit, true);
	}

	private class EditListener implements IEditListener
	{
		public void editStarted(ICompilationUnit unit)
		{
		}
		/**
		 * After any edit, a fresh copy of the current node is queued. Being a new object, it
		 * always counts as a new node. A failed copy leaves the view unchanged.
		 */
		public void editEnded(ICompilationUnit unit)
		{
			try
			{
				ASTNode node = getCurrentASTNodeForEdit();
				if (node != null)
				{
					updatePropertyView(node);
				}
				else {
					reset();
				}
			}
			catch (EditFailedException e)
			{
				// don't change anything
			}
		}
	}
}
