/*
 * Groups application ids under the elements of one criterion. dispatchInInventory looks up an
 * element by id in the selection set, creates and adds that element when it is absent, and then
 * records the object id on it.
 */
package com.brinorix.highlight.business;

import java.util.Iterator;

public class InventoryCriteria {

	/**
	 * Defaults used by the no-argument constructor: id -1, empty name, and the fixedList type.
	 */
	private Long id = -1L;
	private String name = "";
	private CriteriaElementType type = CriteriaElementType.fixedList;
	private SelectionSet<CriteriaElement> criteriaElements = new SelectionSet<CriteriaElement>();

	public InventoryCriteria() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param name
	 * @param type
	 */
	public InventoryCriteria(Long id, String name, CriteriaElementType type) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		// Each instance starts with its own empty set of elements.
		this.criteriaElements = new SelectionSet<CriteriaElement>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CriteriaElementType getType() {
		return type;
	}

	public void setType(CriteriaElementType type) {
		this.type = type;
	}

	public SelectionSet<CriteriaElement> getCriteriaElements() {
		return criteriaElements;
	}

	public void setInventory(SelectionSet<CriteriaElement> criteriaElements) {
		this.criteriaElements = criteriaElements;
	}

	public void dispatchInInventory(Long elementId, String name, long objectId) {
		// get criterion element
		CriteriaElement element = null;
		Iterator<CriteriaElement> iter = criteriaElements.getItems().iterator();
		// The loop stops at the first element whose id matches. A non-matching element is reset to
		// null, so element is still null after the loop when nothing matched.
		while(iter.hasNext() && element == null) {
			element = iter.next();
			if(element.getId() != elementId) {
				element = null;
			}
		}
		// create if needed
		if(element == null) {
			element = new CriteriaElement(elementId, name);
			criteriaElements.addItems(false, element); 
		}
		// add the application
		if(!element.getApplications().contains(objectId)) {
			element.addApplication(objectId);
		}
	}




}
