/*
 * Chooses the PropertyDescriptor that edits one annotation attribute. The one-argument
 * getDescriptor turns an array attribute modeled without children into a descriptor whose id is an
 * ArrayTypePropertySource. Every other attribute goes to the three-argument form, which tries
 * CustomDescriptorRegistry first and then picks a built-in descriptor from the attribute's data
 * type string. Both paths end in setUpDescriptor, which sets the category, the description text
 * and a label provider that marks missing required values.
 */
package com.bea.workshop.common.ui.propeditor.descriptor;

import com.bea.workshop.common.ui.propeditor.driver.ArrayMetadata;
import com.bea.workshop.common.ui.propeditor.driver.ArrayTypePropertySource;
import com.bea.workshop.common.ui.propeditor.driver.AttributeMetadata;
import com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata;
import com.bea.workshop.common.ui.propeditor.util.PropertyValidator;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Registry is maintained for "data type" : PropertyDescriptor mapping. Used to
 * look up built-in and extended PropertyDescriptors
 *
 *
 */
public class DescriptorRegistry {
	// Singleton instance
	private static final DescriptorRegistry g_registry = new DescriptorRegistry();

	public static DescriptorRegistry getRegistry() {
		return g_registry;
	}

	/**
	 * Returns the "required" text only when the attribute is required, has no default value, and
	 * the element is null or the empty string. Any other element gets LabelProvider's text, which
	 * is toString, or "" for null.
	 */
	private static class PELabelProvider extends LabelProvider {
		private AttributeMetadata fAttribute;
		
		/**
		 * Creates PELabelProvider for a given annotation attribute
		 * @param attribute Annotation attribute that the label provider is providing for
		 */
		public PELabelProvider(AttributeMetadata attribute) {
			fAttribute =  attribute;
		}
		
		public String getText(Object element) {
			if ( fAttribute.isRequired() && fAttribute.getDefaultValue() == null  && (element == null || "".equals( element)) ) {
				return Messages.getString("DescriptorRegistry.LabelTextRequired");
			}
			return super.getText(element);
		}
	}
	
	public PropertyDescriptor getDescriptor(AttributeMetadata attribute) {
		/* arrays (iterables) are sometimes modeled at the attribute level,
		 * sometimes with children. this is for the latter
		 */
		if (attribute.isArray() && !attribute.isParent()) {
			// The descriptor's id is the array's property source, so the property sheet can expand
			// it into the children that ArrayTypePropertySource supplies.
			ArrayMetadata arrayElement = new ArrayMetadata(attribute, attribute.getCompilationUnit());

			// The node type depends on whether the attribute currently has a value in the source.
			if (attribute.getCurrentValue() != null) {
				// Array element is set
				arrayElement.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_IN_CURRENT_SRC);
			} else {
				arrayElement.setNodeType(IPropertyMetadata.NORMAL_ATTRIBUTE_NOT_IN_CURRENT_SRC);
			}

			ArrayTypePropertySource arraySource = new ArrayTypePropertySource(arrayElement);
			PropertyDescriptor descriptor = new PropertyDescriptor(arraySource, attribute.getAttributeName());
			descriptor.setValidator(null);

			// This path skips the custom-descriptor lookup and the enabled check.
			setUpDescriptor(descriptor, attribute, attribute.getAttributeName(), attribute.getNodeDataType());
			
			return descriptor;
		}

		return getDescriptor(attribute, attribute, attribute.getAttributeName());
	}

	public PropertyDescriptor getDescriptor(AttributeMetadata attribute, Object id, String name) {
		PropertyDescriptor descriptor = null;

		/* An attribute can have an associated custom descriptor, registered through
		 * the designated extension point
		 */
		descriptor = CustomDescriptorRegistry.getRegistry().getCustomDescriptor(attribute);

		// A disabled attribute always gets a plain PropertyDescriptor, which creates no cell
		// editor. Any custom descriptor found above is then discarded.
		String dataType = attribute.getNodeDataType();
		
		if (!attribute.isEnabled()) {
			// Editing is disabled.  No cell editor
			descriptor = new PropertyDescriptor(id, name);
		} else {
			if (descriptor == null) {
				// Java datatypes
				if (dataType.equals("boolean")) {
					descriptor = new BooleanPropertyDescriptor(id, name);
					descriptor.setValidator(new PropertyValidator("[\\w+$]*"));
				} else if (dataType.indexOf("java.lang.Class") != -1) {
					// Only this check uses indexOf, so any type string containing
					// "java.lang.Class", e.g. "java.lang.Class<?>", selects the type picker; the
					// other types must match exactly.
					descriptor = new TypePickerPropDescriptor(id, name);
				} else if (dataType.equals("java.lang.String")) {
					// A String with known possible values gets a read-only combo instead of free
					// text.
					if (attribute.getPossibleValues() != null) {
						descriptor = new ComboBoxObjectPropertyDescriptor(id, name, attribute.getPossibleValues());
					} else {
						descriptor = new TextPropDescriptor(id, name);
						descriptor.setValidator(null);
					}
				} else if (dataType.equals("char")) {
					descriptor = new TextPropDescriptor(id, name);
					descriptor.setValidator(null);
				} else if (dataType.equals("float")) {
					descriptor = new NumericPropDescriptor(id, name);
					descriptor.setValidator(new PropertyValidator("([\\d+\\.+\\d+[Ee]+\\++]+\\d)|(\\d+\\.+\\d+[Ff])"));
				} else if (dataType.equals("double")) {
					descriptor = new NumericPropDescriptor(id, name);
					// Accepts forms such as "1.5", ".5e3", "NaN" or "0x1p3", each with an optional
					// trailing f, F, d or D.
					descriptor.setValidator(new PropertyValidator("[\\x00-\\x20]*[+-]?(NaN|Infinity|((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*"));
				} else if (dataType.equals("int") || dataType.equals("long") 
						|| dataType.equals("double") || dataType.equals("byte") || dataType.equals("short")) {
					// The integral types are checked with a pattern made only of digit characters.
					descriptor = new NumericPropDescriptor(id, name);
					descriptor.setValidator(new PropertyValidator("\\d*"));
				} else {
					
					// An enum's constants become the combo entries; if getPossibleValues returns
					// null, the ComboBoxObjectPropertyDescriptor constructor throws
					// IllegalArgumentException.
					if (attribute.isEnum()) {
						descriptor = new ComboBoxObjectPropertyDescriptor(id, name, attribute.getPossibleValues());
						descriptor.setValidator(new PropertyValidator("[\\w+$]*"));
					} else {
						// For all other values
						descriptor = new PropertyDescriptor(id, name);
						descriptor.setValidator(new PropertyValidator("[\\w+$]*"));
					}
					
					
					
				}
			}
		}

		// Runs for every branch above, including disabled attributes.
		setUpDescriptor(descriptor, attribute, name, dataType);
		
		return descriptor;
	}
	
	/**
	 * The label provider set at the end replaces any provider set earlier, including one set by a
	 * custom descriptor. After that, isLabelProviderSet is true, so combo descriptors label their
	 * values with PELabelProvider as well.
	 */
	private void setUpDescriptor(PropertyDescriptor descriptor,
			AttributeMetadata attribute, String name, String dataType) {
		
		if (descriptor != null) {
			// Group by annotation
			descriptor.setCategory(attribute.getAnnotationName());
		}
		
		Annotation annotation = attribute.getAnnotation();
		ITypeBinding typeBinding = null;
		if (annotation != null) {
			typeBinding = annotation.resolveTypeBinding();
		}
		// The resolved binding gives the fully qualified annotation name; if the annotation is
		// missing or unresolved, the name from the metadata is used.
		String annotationName = typeBinding != null ? typeBinding.getQualifiedName() : attribute.getAnnotationName();

		// Description for the property
		descriptor.setDescription(
			Messages.format(
				"DescriptorRegistry.LabelTextDescription", new Object[] {dataType, name, annotationName}));
		
		// For cases when attribute name is required and not entered
		descriptor.setLabelProvider(new PELabelProvider(attribute));
	}
}
