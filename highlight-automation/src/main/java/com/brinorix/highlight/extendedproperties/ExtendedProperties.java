/*
 * Wraps a set of extended properties; addProperty creates a fresh property, registers it in the
 * set and copies only the id from the given template.
 */
package com.brinorix.highlight.extendedproperties;

import java.util.HashSet;
import java.util.Set;

public class ExtendedProperties {
    private Set<ExtendedProperty> informationSet = new HashSet<>();

    public ExtendedProperties() {
    }

    public Set<ExtendedProperty> getInformationSet() {
        return informationSet;
    }

    public void setInformationSet(Set<ExtendedProperty> informationSet) {
        this.informationSet = informationSet;
    }

    /**
     * Returns the newly created instance, not the argument, so callers set further values on the
     * returned object; a null argument yields a registered property with no id.
     */
    public ExtendedProperty addProperty(ExtendedProperty toSet){
        ExtendedProperty property = new ExtendedProperty();
        this.informationSet.add(property);
        if ( toSet != null){
            property.setId(toSet.getId());
        }
        return property;
    }
}
