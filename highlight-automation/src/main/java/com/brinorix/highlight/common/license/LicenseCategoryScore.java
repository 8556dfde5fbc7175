/*
 * Score entry for one license category, typed "category"; the id is the category's enum name, read
 * back through setId, and an unknown name makes valueOf throw IllegalArgumentException.
 */
package com.brinorix.highlight.common.license;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"category", "property"}, allowGetters = true)
public class LicenseCategoryScore extends LicenseScore {

    private LicenseCategory category;

    public LicenseCategoryScore() {
    }

    public LicenseCategoryScore(String category, Integer score) {
        super(score);
        this.category = LicenseCategory.valueOf(category);
        super.setType("category");
    }

    @Override
    public String getId() {
        // On an instance built with the empty constructor this throws a NullPointerException until
        // setId runs.
        return category.name();
    }

    public void setId(String id) {
        this.category = LicenseCategory.valueOf(id);
    }

    @Override
    public LicenseCategory getCategory() {
        return category;
    }

}
