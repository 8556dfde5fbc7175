/*
 * Builds a JSON-serializable tree node around one DisplayElement and adds children one at a time.
 * The selectable and mainGroup values are read from the enum rather than stored in the node.
 */
package com.brinorix.highlight.display;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DisplayElementHierarchy {

    @JsonProperty
    private DisplayElement id;

    @JsonProperty
    private List<DisplayElementHierarchy> childs;

    public DisplayElementHierarchy(DisplayElement id) {
        this.id = id;
    }

    /**
     * Creates the list only when the first child is added, so a leaf keeps childs null and the
     * NON_NULL rule leaves it out of the JSON.
     */
    public void addChild(DisplayElementHierarchy child) {
        if(childs == null) {
            childs = new ArrayList<>();
        }
        childs.add(child);
    }

    public DisplayElement getId() {
        return id;
    }

    public List<DisplayElementHierarchy> getChilds() {
        return childs;
    }

    public DisplayElement getParent() {
        return id.getParent();
    }

    @JsonProperty
    public boolean isSelectable() {
        return id.isSelectable();
    }

    @JsonProperty
    public boolean isMainGroup() {
        return id.isMainGroup();
    }

}
