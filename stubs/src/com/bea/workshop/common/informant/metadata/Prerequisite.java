// Stand-in for the maker's informant library: a condition an annotation depends on.
package com.bea.workshop.common.informant.metadata;

public class Prerequisite {
}
