/*
 * Adds no members of its own between UniqueObject and BusinessUnitTree.
 */
package com.brinorix.highlight.dto.domain;

import com.brinorix.highlight.business.UniqueObject;

public abstract class BusinessUnitTreeAbstract extends UniqueObject {

}
