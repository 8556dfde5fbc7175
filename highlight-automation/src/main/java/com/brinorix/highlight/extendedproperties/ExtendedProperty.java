package com.brinorix.highlight.extendedproperties;

/**
 * One named property of an ExtendedProperties set: an id, its value and the type of that value.
 */
public class ExtendedProperty {
    private String id;
    private String value;
    private String type;

    public ExtendedProperty() {
    }

    public ExtendedProperty(String id, String value, String type) {
        this.id = id;
        this.value = value;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
