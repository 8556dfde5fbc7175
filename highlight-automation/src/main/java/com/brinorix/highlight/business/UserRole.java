/*
 * Lists the user roles, each with the string stored in the database and a display label. Jackson
 * writes a role as its dbValue through Serializer and reads it back through Deserializer, which
 * delegates to fromDbValue, so JSON and database share one spelling.
 */
package com.brinorix.highlight.business;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.io.IOException;

@JsonDeserialize(using = UserRole.Deserializer.class)
@JsonSerialize(using = UserRole.Serializer.class)
public enum UserRole {

	castAdministrator("castAdministrator", "Cast Administrator"),

	portfolioManager("portfolioManager", "Portfolio Manager"),

	applicationContributor("applicationContributor", "Contributor"),

	domainContributor("domainContributor", "Domain Contributor"),

	resultViewer("resultViewer", "Viewer"),

	demoAccount("demoAccount", "Demo account"),

	blindContributor("blindContributor", "Blind Contributor"),

	castPartner("castPartner", "Cast Partner"),

	connectOnly("connectOnly", "Connect Only");

	private final String dbValue;
	private final String display;

	public String getDbValue() {
		return dbValue;
	}

	UserRole(String dbValue, String display) {
		this.dbValue = dbValue;
		this.display = display;
	}

	/**
	 * Trims the input and returns null for null or blank text or an unknown value. Matching is
	 * exact and case-sensitive, and the legacy value domainAppContributor maps to
	 * applicationContributor.
	 */
	public static UserRole fromDbValue(String value) {
		if (value == null || (value = value.trim()).isEmpty())
			return null;

		for (UserRole role : UserRole.values()) {
			if (value.equals(role.dbValue)) {
				return role;
			}
		}

		// -- Backward compatibility
		if (value.equals("domainAppContributor"))
			return applicationContributor;

		return null;
	}

	public String getDisplay() {
		return display;
	}

	public static class Deserializer extends FromStringDeserializer<UserRole> {
		private static final long serialVersionUID = 1L;

		public Deserializer() {
			super(UserRole.class);
		}

		@Override
		protected UserRole _deserialize(String value, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			try {
				return UserRole.fromDbValue(value);
			} catch (Exception e) {
				// unwrapAndThrowAsIAE throws for the exception it receives, so the return below
				// only satisfies the compiler.
				ClassUtil.unwrapAndThrowAsIAE(e);
			}
			return null;
		}
	}

	/**
	 * Matches the constant name ignoring case, so RESULTVIEWER gives resultViewer, while null or
	 * no match returns null. Names and dbValues are spelled the same here, but the legacy
	 * domainAppContributor is not accepted.
	 */
	public static UserRole valueOfIgnoreCase(String s) {
		UserRole ret = null;
		if (null != s) {
			final String lowerCase = s.toLowerCase();
			for (UserRole value : values()) {
				if (value.name().toLowerCase().equals(lowerCase)) {
					ret = value;
					break;
				}
			}
		}
		return ret;
	}

	public static class Serializer extends ToStringSerializer {

		@Override
		public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonGenerationException {

			// Writes the dbValue, such as applicationContributor, rather than the display label.
			jgen.writeString(((UserRole) value).dbValue);
		}

	}
}
