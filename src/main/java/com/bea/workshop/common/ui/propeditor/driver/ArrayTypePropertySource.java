/*
 * Presents the elements of one array-valued annotation attribute as rows of the properties view
 * and writes edits back to the source. Each getPropertyDescriptors call rebuilds one descriptor
 * per child of the ArrayMetadata, and each element row shows that element's display value.
 * setPropertyValue converts the typed text to the parent attribute's primitive type, stores it in
 * the ArrayMetadata and then rewrites the array in the document through ASTUtil, all while holding
 * the EditManager lock. On any of the handled failures the element is reset to its previous
 * display value.
 */
package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.descriptor.DescriptorRegistry;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.ui.propeditor.view.PropertySheet;
import com.bea.workshop.common.ui.propeditor.view.PropertySheetPage;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Derived from AnnotationPropertySource, the ArrayTypePropertySource contains support for
 * array-type annotation attributes. It provides the descriptors and values of the
 * array elements shown in the properties view when an array object is selected.
 * 
 * TODO notForUSe
 * @exclude
 */
public class ArrayTypePropertySource extends AnnotationPropertySource implements
		IEnableTestable
{

	/**
	 * Rebuilt from scratch by refreshDescriptors, so it reflects the children present at the last
	 * getPropertyDescriptors call.
	 */
	private Vector<IPropertyDescriptor> _descriptors;

	/**
	 * Fixed placeholder returned as the editable value of the array row itself, whatever the
	 * elements hold.
	 */
	private static final String ARRAY_TOP_LEVEL_VALUE = "[]";//$NON-NLS-1$;	

	public ArrayTypePropertySource(ArrayMetadata arrayMetadata)
	{
		_descriptors = new Vector<IPropertyDescriptor>();
		// _metadata is the inherited field, and the casts to ArrayMetadata elsewhere in this class
		// rely on it holding the object given here.
		_metadata = arrayMetadata;
	}

	public Object getEditableValue()
	{
		return ARRAY_TOP_LEVEL_VALUE;
	}

	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		refreshDescriptors();
		IPropertyDescriptor[] descriptorsArray = new IPropertyDescriptor[_descriptors.size()];
		_descriptors.copyInto(descriptorsArray);
		return descriptorsArray;
	}

	/**
	 * Only ArrayElementMetadata ids have a value; any other id yields an empty string.
	 */
	public Object getPropertyValue(Object id)
	{
		// TODO test this logic
		if (id instanceof ArrayElementMetadata)
		{
			return ((ArrayElementMetadata) id).getNodeDisplayValue();

		}

		return "";//$NON-NLS-1$
	}


    public void addEmptyItem() {
        ((ArrayMetadata) _metadata).addEmptyItem();
    }
	
	public void setPropertyValue(Object id, Object value)
	{
		// Captured before the edit so each catch block can put the element back; id must be an
		// ArrayElementMetadata whose index is valid in the children vector.
		String oldValue =
				_metadata.getChildren().get(((ArrayElementMetadata) id).getIndex()).getNodeDisplayValue();

		try
		{
			// Taken inside the try so the finally block releases it on every exit, including the
			// early returns from the catch blocks.
			EditManager.getEditManager().lock();			
			// TODO fix this - allow for other datatypes
			if (_metadata.getParent().getNodeDataType().equals("int"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Integer.valueOf(value
					.toString()));
			}
			else if (_metadata.getParent().getNodeDataType().equals("byte"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Byte.valueOf(value
					.toString()));
			}
			else if (_metadata.getParent().getNodeDataType().equals("short"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Short.valueOf(value
					.toString()));
			}
			else if (_metadata.getParent().getNodeDataType().equals("long"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Long.valueOf(value
					.toString()));

			}
			else if (_metadata.getParent().getNodeDataType().equals("float"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Float.valueOf(value
					.toString()));
			}			
			else if (_metadata.getParent().getNodeDataType().equals("double"))//$NON-NLS-1$
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, Double.valueOf(value
					.toString()));

			}
			else if (_metadata.getParent().getNodeDataType().equals("char"))//$NON-NLS-1$
			{
				String valueAsString = value.toString();
				// Exactly one character is accepted: an empty string or "ab" throws
				// IllegalArgumentException, which the matching catch turns into the invalid-data
				// status message.
				if (valueAsString.length() == 0 || valueAsString.length() > 1)
				{
					throw new IllegalArgumentException();
				}
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, valueAsString
					.charAt(0));
			}
			else
			{
				((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, value);
			}
			
			// The array is written to the document only after the model holds the converted value;
			// an exception here leaves the new value in the model until a catch block resets it.
			ASTUtil.setArrayValue((ArrayMetadata) _metadata);
		}
		// TODO flesh out error handling some more
		// TODO handle exceptions with an error page that will be shown instead of the property pages
		catch (BadLocationException e)
		{
			// Undo change because will be doc will not be changed
			((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, oldValue);
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
			return;
		}
		catch (EditFailedException e)
		{
			((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, oldValue);
			// EditFailedException is the one case reported in a modal dialog, using the
			// exception's message text.
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
				.getActiveShell(), Messages
				.getString("SingleAnnotationPropertySource.ErrorDialogEditorFailed"), e //$NON-NLS-1$
				.getMessage());
			return;
		}
		catch (NumberFormatException e)
		{
			((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, oldValue);

			// NumberFormatException is a subclass of IllegalArgumentException, so it has to be
			// caught first; both paths revert the element and show the same status message. For an
			// int array, typing "4x" fails in Integer.valueOf and lands here.
			PropertySheetPage page =
					(PropertySheetPage) PropertySheet.getPropertySheet().getCurrentPage();
			if (page != null)
			{
				page.getStatusLineManager().setErrorMessage(
					Messages.getString("SingleAnnotationPropertySource.ErrorMessageInvalidData"));//$NON-NLS-1$
			}

			return;
		} catch (IllegalArgumentException e)
		{
			((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, oldValue);

			PropertySheetPage page =
					(PropertySheetPage) PropertySheet.getPropertySheet().getCurrentPage();
			if (page != null)
			{
				page.getStatusLineManager().setErrorMessage(
					Messages.getString("SingleAnnotationPropertySource.ErrorMessageInvalidData"));//$NON-NLS-1$
			}

			return;
		}
		 catch (CoreException e) {
			// Undo change because will be doc will not be changed
			((ArrayMetadata) _metadata).set((ArrayElementMetadata) id, oldValue);
			LoggingService.logException(PropeditorPlugin.getDefault(), e);
			return;
		}
		finally
		{
			EditManager.getEditManager().unlock();
		}

	}

	/**
	 * Clears and repopulates the descriptor list in child order, naming each descriptor after the
	 * child's node name; the parent of the array metadata must be an AttributeMetadata or the cast
	 * fails.
	 */
	protected void refreshDescriptors()
	{
		_descriptors.clear();

		Vector<IPropertyMetadata> childrenMetadata = _metadata.getChildren();

		for (IPropertyMetadata childData : childrenMetadata)
		{
			IPropertyDescriptor descriptor =
					DescriptorRegistry.getRegistry().getDescriptor(
						(AttributeMetadata) _metadata.getParent(), childData, childData
							.getNodeName());

			_descriptors.add(descriptor);
		}
	}

	/**
	 * Enablement follows the owning attribute; an array whose parent is not an AttributeMetadata,
	 * including a null parent, is reported disabled.
	 */
	public boolean isEnabled()
	{
        IPropertyMetadata metadata = getMetadata();
        IPropertyMetadata attribute = metadata.getParent();
        
        if (attribute instanceof AttributeMetadata)
        {
            return ((AttributeMetadata) attribute).isEnabled();
        }
        
        return false;
	}
}
