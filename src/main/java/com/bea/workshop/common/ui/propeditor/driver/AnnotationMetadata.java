package com.bea.workshop.common.ui.propeditor.driver;

/**
 * The Metadata model for an annotation.
 * This may either be an annotation with no attributes, or an array of
 * annotations.
 *
 */
public abstract class AnnotationMetadata
    extends AbstractPropertyMetadata {
    /**
     * False until setIdentifying(true). Identifying annotations sort ahead of all other siblings
     * in their parent's child list.
     */
    private boolean _identifying;

    /**
     * Ctor.
     * 
     * @param parent the parent metadata
     */
    protected AnnotationMetadata(IPropertyMetadata parent) {
        super(parent);
    }

    public abstract String getAnnotationName();

	public boolean isIdentifying() {
		return _identifying;
	}

	public void setIdentifying(boolean identifying) {
		_identifying = identifying;
	}

}
