/*
 * Score entry for one license property, typed "property"; getId and setId use the enum name, and
 * because property and category are ignored on input, JSON sets the property through id.
 */
package com.brinorix.highlight.common.license;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"property", "category"}, allowGetters = true)
public class LicensePropertyScore extends LicenseScore {

	private LicenseProperty property;

	public LicensePropertyScore() {
	}

	public LicensePropertyScore(String property, Integer score) {
		super(score);
		this.property = LicenseProperty.valueOf(property);
		super.setType("property");
	}

	@Override
	public LicenseProperty getProperty() {
		return property;
	}

	public void setProperty(LicenseProperty prop) {
		this.property = prop;
	}

	public void setId(String id) {
		this.property = LicenseProperty.valueOf(id);
	}

	@Override
	public String getId() {
		return property.name();
	}
}
