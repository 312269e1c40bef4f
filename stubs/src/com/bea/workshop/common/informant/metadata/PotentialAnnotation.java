// Stand-in for the maker's informant library: an annotation contributed as potential.
package com.bea.workshop.common.informant.metadata;

public class PotentialAnnotation {

	private final boolean identifying;

	PotentialAnnotation(boolean identifying) {
		this.identifying = identifying;
	}

	public boolean isIdentifying() {
		return identifying;
	}
}
