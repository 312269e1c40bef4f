/*
 * Presents the attribute children of an annotation's metadata in the Eclipse Properties view and
 * writes edits back to the Java source. getPropertyDescriptors rebuilds the descriptor array from
 * the metadata's current children on every call. getPropertyValue returns a
 * GroupAnnotationPropertySource for parent attributes whose source value is a nested annotation or
 * an array of them; otherwise it returns the current, bracketed symbolic or default value.
 * setPropertyValue converts the edited text to the attribute's primitive type, stores it and fires
 * the source update while holding the EditManager lock, and restores the old value if any step
 * fails.
 */
package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ast.EditFailedException;
import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.ui.propeditor.view.PropertySheet;
import com.bea.workshop.common.ui.propeditor.view.PropertySheetPage;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Property source implementation that obtains and edits
 * properties of an Annotation. Extended to support Complex
 * attributes Group nodes (type is Annotation).
 * 
 */
public class SingleAnnotationPropertySource extends AnnotationPropertySource{

    
    /**
     * Filled by refreshDescriptors; if the metadata is null it keeps its previous contents, which
     * are null before the first refresh.
     */
    IPropertyDescriptor[] descriptors;
        
    /**
     * Construct with the metadata of the annotation whose properties
     * are requested.
     * @param Metadata type cast to a IPropertyMetadata
     */
    public SingleAnnotationPropertySource(IPropertyMetadata metadata){
        // No descriptors are built here; they are computed on demand by getPropertyDescriptors.
        _metadata = metadata;
    }
    
    @Override
    protected void refreshDescriptors(){
        Vector<IPropertyDescriptor> propertyDescriptors = new Vector<IPropertyDescriptor>();
        
        if (_metadata != null ){                     
            // Children are read again on each refresh, so attributes added to or removed from the
            // metadata since the last call show up in the view.
            Vector<IPropertyMetadata> children = _metadata.getChildren();
            propertyDescriptors = fetchPropertyDescriptors(children);
            descriptors = new IPropertyDescriptor[propertyDescriptors.size()];
            propertyDescriptors.copyInto(descriptors);
        }
   }
    
    /**
     * Determine the Property Descriptors associated with the children
     * of the Annotation.
     * 
     */
    private Vector<IPropertyDescriptor> fetchPropertyDescriptors(Vector<IPropertyMetadata> contentVector){        
        Vector<IPropertyDescriptor> iPropDesc = new Vector<IPropertyDescriptor>();
        // Every child must be an AttributeMetadata or the cast throws ClassCastException;
        // descriptor order follows the order of the children.
        for (IPropertyMetadata metadataItem : contentVector){
            iPropDesc.add(((AttributeMetadata)(metadataItem)).getPropertyDescriptor());
        }
        return iPropDesc;
       
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // Refreshing on every call keeps the view in step with the metadata at the cost of one
        // loop over the children per request.
        refreshDescriptors();
        return descriptors;
    }

   
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     * The 'property' will be of type AttributeMetadata (of individual nodes) 
     * or an ArrayTypePropertySource.
     * Implemenation obtains a group property source for nested annotation values,
     * or it will get the value (current, symbolic, default) from the AttributeMetadata
     */
    public Object getPropertyValue(Object property) {
    	if (property instanceof AttributeMetadata) {
            AttributeMetadata metadata = (AttributeMetadata)property;
            
            // For parent attributes the value is read from the AST: a NormalAnnotation is searched
            // for the pair with this attribute's name, and a SingleMemberAnnotation gives its only
            // value. If neither matches, expr stays null and the plain value path below is used.
            if (metadata.isParent()) {
                Expression expr = null;
    			if (metadata.getAnnotation() instanceof NormalAnnotation) {
                    MemberValuePair mvpair = ASTUtil.getMemberValuePair(
                            (NormalAnnotation) metadata.getAnnotation(),
                            metadata.getAttributeName());
                    if (mvpair != null)
                        expr = mvpair.getValue();
                } else if (metadata.getAnnotation() instanceof SingleMemberAnnotation)
                    expr = ((SingleMemberAnnotation)metadata.getAnnotation()).getValue();

    			// For an array value such as {@A, "s", @B}, only the annotation elements are
    			// added, so the group holds two entries.
    			if (expr instanceof ArrayInitializer) {
    				ArrayInitializer arrinit = (ArrayInitializer)expr;
    				List expressions = arrinit.expressions();
    				GroupAnnotationPropertySource source = 
                        new GroupAnnotationPropertySource(getMetadata());
                    for (Object object : expressions)
                        if (object instanceof Annotation)
    					    source.addAnnotation((Annotation)object);
    				return source;
    			}

                // A single nested annotation is wrapped in a group with one entry so both cases
                // expand the same way.
                if (expr instanceof Annotation) {
    				GroupAnnotationPropertySource source = 
                        new GroupAnnotationPropertySource(getMetadata());
    				source.addAnnotation((Annotation) expr);
    				return source;
                }
            } 

            // Fallback order is current value, then symbolic value in brackets, then default
            // value, then null; for example a null current value with symbolic value none displays
            // as [none].
            Object currentValue = metadata.getCurrentValue();
           
            if (currentValue == null) {
                
                Object defaultValue = metadata.getDefaultValue();
                if (metadata.getSymbolicValue() != null){
                    return decorateValue(metadata.getSymbolicValue().toString()); 
                }
                else if (defaultValue != null)
                    return defaultValue;
                else
                    return null;
            } else {
                return (currentValue);
            }
        } else if (property instanceof ArrayTypePropertySource){
            // An array property source is returned as is so the view can expand it as its own
            // node.
            return property;
        }
        
        // Object shows up empty in properties view
        return null;
    }

    /**
     * Surounds the value with square brackets.
     * @param symbolicValue
     * @return decorated value
     */
    private static String decorateValue(String symbolicValue) {
        // The brackets set a symbolic value apart from a value actually present in the source.
        return "[" + symbolicValue + "]";
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object property, Object value) {
    	if (property instanceof AttributeMetadata) {
            AttributeMetadata metadata = (AttributeMetadata)property;
            Object oldValue = metadata.getCurrentValue();
            
            // An unchanged value returns before locking, so no source edit is made.
            if (hasChanged(metadata, value) == false){
                return;
            }

    		// Parent attributes are never written here; setting a value on one has no effect.
    		if (!metadata.isParent())  {
    			EditManager manager = EditManager.getEditManager();
    			// The lock is held for the whole conversion and source update, and the finally
    			// block releases it on every path, including each failure.
    			manager.lock();
    			try {
                    // Text is converted by the declared data type, so "12" for an int becomes
                    // Integer 12 while "abc" throws NumberFormatException; any other data type
                    // keeps the value unchanged.
                    if(metadata._dataType.equals("int")){
                        value = Integer.valueOf(value.toString());;
                    }else if(metadata._dataType.equals("byte")){
                        value = Byte.valueOf(value.toString());
                    }else if(metadata._dataType.equals("short")){
                        value = Short.valueOf(value.toString());
                    }else if(metadata._dataType.equals("long")){
                        value = Long.valueOf(value.toString());
                    }else if(metadata._dataType.equals("float")){
                        value = Float.valueOf(value.toString());
                    }else if(metadata._dataType.equals("double")){
                        value = Double.valueOf(value.toString());
                    }else if(metadata._dataType.equals("char")){
                        String valueAsString = value.toString();
                        // A char needs exactly one character; "" or "ab" throws
                        // IllegalArgumentException, which is caught below.
                        if (valueAsString.length() == 0 || valueAsString.length() > 1)
                            throw new IllegalArgumentException();                   
                        value = valueAsString.charAt(0);
                    }   
                    
                    // Value and node type are set on the metadata before fireUpdateSource, which
                    // receives that same metadata object.
                    metadata.setCurrentValue(value);                      
                    metadata.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_IN_CURRENT_SRC);  
                    ASTUtil.fireUpdateSource(metadata);
    				}
                    catch(NumberFormatException e){
                        // NumberFormatException is a subclass of IllegalArgumentException, so this
                        // catch must stay ahead of the later one; both restore the old value and
                        // show the same status message.
                        metadata.setCurrentValue(oldValue);
                        
                        // With no current page the status message is dropped, but the old value
                        // has still been restored.
                        PropertySheetPage page = (PropertySheetPage) PropertySheet.getPropertySheet().getCurrentPage();
                        if(page != null)
                            page.getStatusLineManager().setErrorMessage(Messages.getString("SingleAnnotationPropertySource.ErrorMessageInvalidData")); //$NON-NLS-1$
                    }
                    catch (EditFailedException e) {
    					metadata.setCurrentValue(oldValue);
    					// Edit failures are reported to the user in a dialog with the exception's
    					// message, while core and location failures are only logged.
    					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                Messages.getString("SingleAnnotationPropertySource.ErrorDialogEditorFailed"), //$NON-NLS-1$
    							e.getMessage());
    				} catch (CoreException e) {
    					metadata.setCurrentValue(oldValue);
                        LoggingService.logException(PropeditorPlugin.getDefault(), e);
    				} catch (BadLocationException e) {
    					metadata.setCurrentValue(oldValue);
                        LoggingService.logException(PropeditorPlugin.getDefault(), e);
    				} 
                    catch(IllegalArgumentException e){
                        metadata.setCurrentValue(oldValue);
                        
                        PropertySheetPage page = (PropertySheetPage) PropertySheet.getPropertySheet().getCurrentPage();
                        if(page != null)
                            page.getStatusLineManager().setErrorMessage(Messages.getString("SingleAnnotationPropertySource.ErrorMessageInvalidData")); //$NON-NLS-1$
                    }
                    finally {
    					// Releasing here rather than in each catch makes sure the lock is freed
    					// after success and after every failure.
    					manager.unlock();
    				}
            
            }
        }
    }
}
