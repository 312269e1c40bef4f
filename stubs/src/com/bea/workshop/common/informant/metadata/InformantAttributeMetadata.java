// Stand-in for the maker's informant library: what an informant says of one attribute.
package com.bea.workshop.common.informant.metadata;

public class InformantAttributeMetadata {

	private final String attributeName;
	private String defaultValue;
	private String symbolicDefault;
	private boolean inherited;
	private boolean enabled = true;

	public InformantAttributeMetadata(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getSymbolicDefault() {
		return symbolicDefault;
	}

	public void setSymbolicDefault(String symbolicDefault) {
		this.symbolicDefault = symbolicDefault;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setIsEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
