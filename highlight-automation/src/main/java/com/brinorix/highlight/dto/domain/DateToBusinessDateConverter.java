/*
 * JPA attribute converter between the application's BusinessDate and java.util.Date columns. In
 * both directions it maps null to null and otherwise unwraps or wraps the date.
 */
package com.brinorix.highlight.dto.domain;

import com.brinorix.highlight.business.BusinessDate;

import java.util.Date;

import javax.persistence.AttributeConverter;

public class DateToBusinessDateConverter implements AttributeConverter<BusinessDate, Date> {

	@Override
	public Date convertToDatabaseColumn(BusinessDate attribute) {
		// A null BusinessDate becomes a null column value, so an empty date field never reaches
		// getDate.
		if (attribute==null) return null;
		return attribute.getDate();
	
	}

	@Override
	public BusinessDate convertToEntityAttribute(Date dbData) {		
		// A null column value comes back as a null BusinessDate rather than one wrapping null.
		if (dbData==null) return null;
		return new BusinessDate(dbData);
	}


}
