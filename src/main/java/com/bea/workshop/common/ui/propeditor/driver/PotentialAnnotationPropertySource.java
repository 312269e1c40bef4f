package com.bea.workshop.common.ui.propeditor.driver;

import com.bea.workshop.common.ui.propeditor.PropeditorPlugin;
import com.bea.workshop.common.ui.propeditor.util.ASTUtil;
import com.bea.workshop.common.ui.propeditor.view.EditManager;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Property source which retrieves Property Descriptors to populate
 * Property View
 */

public class PotentialAnnotationPropertySource extends AnnotationPropertySource{

    /**
     * Metadata set used to create descriptors
     */
    List<AttributeMetadata> _metadataSet;
    
    /**
     * Array of Property Descriptors derived from metadata set
     */
    IPropertyDescriptor[] _descriptors;
    
    /**
     * Used to get original metadata, like the AST Node
     */
    PotentialAnnotationMetadata _metadata;
    
    
    /**
     * Constructor where the metadata set is provided by argument
     * and is used to create descriptors
     * @param metadata Metadata
     */
    public PotentialAnnotationPropertySource(PotentialAnnotationMetadata metadata){
        // The constructor builds the descriptor array once; changing the metadata set afterwards
        // through set_metadataSet does not rebuild it.
        _metadata = metadata;
        
        // Get attribute metadata set
        _metadataSet = _metadata.getAttributeMetadatas();
        
        // Construct descriptors from metadata
        initDescriptors();
    }
    
    /**
     *  Initialize the property descriptor array with reference to 
     *  actual metadata sets. Don't construct property descriptors 
     *  again. Use internal properties reference
     */
    private void initDescriptors(){
        Vector<IPropertyDescriptor> propertyDescriptors = new Vector<IPropertyDescriptor>();
        Vector<IPropertyDescriptor> singlePropertyDescriptors = fetchPropertyDescriptors();
        
        // A null result means the metadata set is null or empty, which leaves an empty array, so
        // _descriptors is never null after construction.
        if (singlePropertyDescriptors != null)
            propertyDescriptors.addAll(singlePropertyDescriptors);
        
        // Create the array of IPropertyDecriptors from the vector.
        _descriptors = new IPropertyDescriptor[propertyDescriptors.size()];
        propertyDescriptors.copyInto(_descriptors);
    }

    /**
     * Determine the Property Descriptors associated with the metadata 
     * @return the descriptors, or null when there is no metadata
     */
    private Vector<IPropertyDescriptor> fetchPropertyDescriptors(){
        if (_metadataSet != null && _metadataSet.size() > 0){
            // determine Property Descriptors associated with the attributes
            Vector<IPropertyDescriptor> iPropDesc = new Vector<IPropertyDescriptor>();
            // Descriptors follow the order of the metadata set, one per attribute.
            for (AttributeMetadata metadataItem : _metadataSet){
                iPropDesc.add(metadataItem.getPropertyDescriptor());
            }
            return iPropDesc;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return _descriptors;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object id) {
        // The current value comes first, then the symbolic value, then an empty string, so an
        // attribute never shows null.
        if (id instanceof AttributeMetadata){
            Object currentValue = ((AttributeMetadata)id).getCurrentValue();
            if (currentValue == null)
                currentValue = ((AttributeMetadata)id).getSymbolicValue();
            return (currentValue != null ? currentValue.toString() : "");
        }else if (id instanceof ArrayTypePropertySource){
            return ""; 
        }
        // Any id that is neither an attribute nor an array source shows the localized no-value
        // text.
        return Messages.getString("PotentialAnnotationPropertySource.PropertyValueNoValue");
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object id, Object value) {
        
        // The id must be an AttributeMetadata; the cast fails on anything else.
        Object oldValue = ((AttributeMetadata)id).getCurrentValue();
        // An unchanged value or a held lock ends the call without an edit, and in both cases the
        // lock is released.
        if ((!hasChanged((AttributeMetadata)id, value)) || (EditManager.getEditManager().isLocked())) {
            EditManager.getEditManager().unlock();
            return;
        }
        ((AttributeMetadata)id).setCurrentValue(value);
        // A null value is still stored on the metadata but adds nothing to the source.
        if (value != null) { 
            try {
                // On success the lock stays held; the next call that finds it locked only releases
                // it and edits nothing.
                EditManager.getEditManager().lock();
                ASTUtil.addAnnotationAndAttribute((AttributeMetadata)id, value);
            } catch (CoreException e) {
                // On either failure the lock is released and the previous current value is put
                // back, so the metadata matches the unchanged source.
                EditManager.getEditManager().unlock();
                LoggingService.logException(PropeditorPlugin.getDefault(), e, "Could not add annotation.");
                ((AttributeMetadata)id).setCurrentValue(oldValue);
            } catch (BadLocationException e) {
                EditManager.getEditManager().unlock();
                LoggingService.logException(PropeditorPlugin.getDefault(), e, "Could not add annotation.");
                ((AttributeMetadata)id).setCurrentValue(oldValue);
            }
        }
    }

    /**
     * No implementation needed
     */
    @Override
    protected void refreshDescriptors() {
    }

    /** Public Accessor Methods  **/
    
    /**
     * @return the _metadataSet
     */
    public List<AttributeMetadata> get_metadataSet() {
        return _metadataSet;
    }

    /**
     * @param set the _metadataSet to set
     */
    public void set_metadataSet(Vector<AttributeMetadata> set) {
        this._metadataSet = set;
    }

    /**
     * @return the metadata
     */
    public PotentialAnnotationMetadata get_metadata() {
        return _metadata;
    }

    /**
     * @param metadata the metadata to set
     */
    public void set_metadata(PotentialAnnotationMetadata metadata) {
        this._metadata = metadata;
    }

    /**
     * Returns false when the node of the metadata has critical
     * problems (for example a missing import that doesn't resolve).
     */
    @Override
    public boolean isEnabled() {
        // With no metadata the source counts as enabled.
        if (_metadata != null){
            ASTNode node = _metadata.getNode();
            if (ASTUtil.nodeHasCriticalProblems(node))
                return false;
        }
        return true;
    }
 
}
