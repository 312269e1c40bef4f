package com.bea.workshop.common.ui.propeditor.driver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.jdt.core.ICompilationUnit;

/**
 * This class represents an annotation property and its children.
 */

public abstract class AbstractPropertyMetadata
    implements IPropertyMetadata {

	protected int nodeType = UNKNOWN_TYPE;

	protected String _dataType;
	/**
	 * Not created here. addChild, removeChild, getChildren and isParent depend on a subclass
	 * creating it; removeAllChildren tolerates null.
	 */
	protected Vector<IPropertyMetadata> _children;
    protected IPropertyMetadata _parent;

    /**
     * Static, so one compilation unit is shared by every metadata instance and returned by
     * getCompilationUnit regardless of which node asks.
     */
    protected static ICompilationUnit _compilationUnit;

    /**
     * Constructor.
     * 
     * @param parent the parent of this property
     */
    protected AbstractPropertyMetadata(IPropertyMetadata parent) {
        _parent = parent;
    }

    public abstract void parse();

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getChildren()
     */
    public final Vector<IPropertyMetadata> getChildren() {
        return _children;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getCompilationUnit()
     */
    public ICompilationUnit getCompilationUnit() {
        return _compilationUnit;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getParent()
     */
    public final IPropertyMetadata getParent() {
        return _parent;
    }

    /**
     * Returns the name of a given object.  An AnnotationMetadata yields its
     * annotation name, an AttributeMetadata its attribute name; any other
     * object yields null.
     * @param o the metadata to name
     * @return the name, or null
     */
    private static String getNameFromObject(
    		IPropertyMetadata o) {
    	if (o instanceof AnnotationMetadata) return ((AnnotationMetadata) o).getAnnotationName();
    	if (o instanceof AttributeMetadata) return((AttributeMetadata) o).getAttributeName();
    	return null;
    }

    /**
     * Returns the identifying value of a given object.  If metadata is an
     * AnnotationMetadata, its identifying value is returned; otherwise false.
     * @param metadata the metadata to check
     * @return whether the metadata is identifying
     */
    private static boolean isIdentifying(IPropertyMetadata metadata) {
    	// Only AnnotationMetadata can be identifying. Attributes and other metadata always count
    	// as non-identifying.
    	return (metadata instanceof AnnotationMetadata) ? ((AnnotationMetadata) metadata).isIdentifying() : false;
    }

    /**
     * Returns the complex value of the given object.  If metadata is a
     * SingleAnnotationMetadata, its complexity is returned; otherwise false.
     * 
     * @param metadata the metadata to check
     * @return whether the metadata is complex
     */
    private static boolean isComplex(IPropertyMetadata metadata) {
    	// Only SingleAnnotationMetadata can be complex. Everything else counts as simple.
    	return (metadata instanceof SingleAnnotationMetadata) ?((SingleAnnotationMetadata) metadata).isComplex() : false;
    }

    /**
     * This comparison operates over two instances of IPropertyMetadata.
     */
    private static final Comparator<IPropertyMetadata> COMPARATOR = new Comparator<IPropertyMetadata>() {
        /**
         * Compare o1 and o2 by the following order:
         * 1. identifiable fields
         * 2. simple vs. complex
         * 3. alphabetic
         * 
         * @param o1 first object
         * @param o2 second object
         * 
         * @return less than 0 if o1 should appear before o2,
         * greater than 0 if o1 should appear after 02, or 0 if they are equivalent.
         */
        public int compare(IPropertyMetadata o1, IPropertyMetadata o2) {
            // sort by identifying
        	boolean id1 = AbstractPropertyMetadata.isIdentifying(o1);
        	boolean id2 = AbstractPropertyMetadata.isIdentifying(o2);
            
            // Identifying siblings come first, ahead of any complex/simple ordering.
            if (id1 != id2) {
                return id1 ? -1 : 1;
            }

            // complex (true) sorts before simple (false)
            boolean isComplex1 = AbstractPropertyMetadata.isComplex(o1);
            boolean isComplex2 = AbstractPropertyMetadata.isComplex(o2);
            if (isComplex1 != isComplex2) {
                return isComplex1 ? -1 : 1;
            }
            
            // sort alphabetically
            String name1 = AbstractPropertyMetadata.getNameFromObject(o1);
            String name2 = AbstractPropertyMetadata.getNameFromObject(o2);
            // Last key. With equal names the result is 0, and the stable sort keeps insertion
            // order.
            return compareNames(name1, name2);
        }
    };

    /**
     * Compares the given string names.  Standard rules apply, except that
     * nulls sort to the start.
     * 
     * @param string1 the first name
     * @param string2 the second name
     * 
     * @return the comparison result
     */
    private static int compareNames(String string1, String string2) {
        if (string1 == null) {
            // Nulls sort first and two nulls are equal. compareTo is case-sensitive, so "Zeta"
            // sorts before "alpha".
            return (string2 == null) ? 0 : -1;
        } else {
            return (string2 == null) ? 1 : string1.compareTo(string2);
        }
    }

    /**
     * Adds a child object to this set, inserting it into the list in order
     * defined by the Comparator.
     * 
     * @param child
     */
    public final void addChild(IPropertyMetadata child) {
    	// The whole list is re-sorted after every add, keeping it ordered by COMPARATOR.
    	// Duplicates are not checked and may appear twice.
    	_children.add(child);
        Collections.sort(_children, COMPARATOR);
    }

    /**
     * Removes a child object from the list.  Does nothing if the child
     * is not currently in the list of children.
     * 
     * @param child
     */
    public void removeChild(IPropertyMetadata child) {
    	// Removes only the first element equal to child.
    	_children.remove(child);
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#isCollapsed()
     */
    public boolean isCollapsed() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#refresh()
     */
    public void refresh() {
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#removeAllChildren()
     */
    public final void removeAllChildren() {
        if (_children != null) {
            _children.clear();
        }
    }


    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#restoreDefault()
     */
    public void restoreDefault() {
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#isParent()
     */
    public boolean isParent() {
        // Throws NullPointerException if _children was never created.
        return (_children.size() > 0) ? true : false;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getRoot()
     */
    public IPropertyMetadata getRoot() {
        // Walks up parent links until a node with no parent is reached.
        return (getParent() == null) ? this : getParent().getRoot();
    }

	/**
	 * @return int
	 */
	public int getNodeType() {
		return nodeType;
	}

	public abstract AnnotationPropertySource getPropertySource();

	/**
	 * @param type
	 */
	public void setNodeType(int type) {
		nodeType = type;
	}

	public String getNodeDisplayValue() {
		return null;
	}

	public String getNodeName() {
		return null;
	}

	/* (non-Javadoc)
     * @see com.bea.workshop.common.ui.propeditor.driver.IPropertyMetadata#getNodeDataType()
     */
	public String getNodeDataType() {
		return _dataType;
	}

	/**
     * @param type
     */
	public void setNodeDataType(String type) {
		_dataType = type;
    }

}
