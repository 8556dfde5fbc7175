/*
 * JPA attribute converter that stores a Country as its short code string and rebuilds it on read
 * with Country.fromShortCode.
 */
package com.brinorix.highlight.dto.domain;

import com.brinorix.highlight.business.Country;

import javax.persistence.AttributeConverter;

public class CountryToCodeConverter implements AttributeConverter<Country, String> {

	@Override
	public String convertToDatabaseColumn(Country attribute) {
		return attribute.shortCode();
	
	}

	@Override
	public Country convertToEntityAttribute(String dbData) {
		return Country.fromShortCode(dbData);
	}


}
