/*
 * Holds an address reduced to a single country, stored as a code through CountryToCodeConverter
 * and rebuilt from a short code by setCountryJooq. Equality and hashing both look only at the
 * country.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.dto.domain.CountryToCodeConverter;
import com.brinorix.util.StringHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Convert;

public class Address {

    @Convert(converter = CountryToCodeConverter.class)
    private Country country = null;

    public Country getCountry() {
        return this.country;
    }

    public void setCountry(final Country country) {
        this.country = country;
    }

    /**
     * Kept out of JSON binding; parses the short code with Country.fromShortCode and replaces any
     * country already set.
     */
    @JsonIgnore
    public void setCountryJooq(final String country) {
        this.country = Country.fromShortCode(country);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.country == null ? 0 : this.country.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object that) {
        return (that instanceof Address)
                && (StringHelper.isEqual(((Address)that).country, this.country));
    }

}
