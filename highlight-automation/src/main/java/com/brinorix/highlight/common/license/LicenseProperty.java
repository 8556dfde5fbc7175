/*
 * License terms, each in a group (can, cannot, must, for, support) with a short title and a longer
 * display text, written to JSON as id, group and display fields. The nested serializer follows a
 * two-level pattern. The registered instance opens and closes an object and delegates to an inner
 * instance that writes only the fields. That inner instance is what Jackson receives when the
 * property is unwrapped into a parent object.
 */
package com.brinorix.highlight.common.license;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.util.stream.Stream;

@JsonSerialize(using = LicenseProperty.Serializer.class)
public enum LicenseProperty {

	CAN_DISTRIBUTE(LicensePropertyGroup.CAN, "distribute", "Distribute the software to third-parties"),
	CAN_MODIFY(LicensePropertyGroup.CAN, "modify", "Modify the software or combine with other works"),
	CAN_SUBLICENSE(LicensePropertyGroup.CAN, "sublicense", "Sublicense the work or extend the license"),
	/**
	 * Titles are not unique across groups: "commercial use" appears here and under CANNOT_SELL, as
	 * do "warranty" and "sublicense", so only the enum name identifies a property.
	 */
	CAN_SELL(LicensePropertyGroup.CAN, "commercial use", "Make use of the work for a commercial purpose"),
	CAN_PATENT(LicensePropertyGroup.CAN, "patent use", "Use patent claims, ie. patent rights from contributors"),
	CAN_WARRANTY(
			LicensePropertyGroup.CAN, "warranty", "Place additional warranty or services on the software"),
	CANNOT_LIABLE(
			LicensePropertyGroup.CANNOT, "liability",
			"Describes if the software owner can be charged for direct or indirect damages"),
	CANNOT_TRADEMARK(
			LicensePropertyGroup.CANNOT, "trademark use", "Allowance to use name, trademarks or logo of the owner"),
	CANNOT_SELL(LicensePropertyGroup.CANNOT, "commercial use", "Make use of the work for a commercial purpose"),
	CANNOT_WARRANTY(
			LicensePropertyGroup.CANNOT, "warranty", "Place additional warranty or services on the software"),
	CANNOT_SUBLICENSE(LicensePropertyGroup.CANNOT, "sublicense", "Sublicense the work or extend the license"),
	MUST_COPYRIGHT(LicensePropertyGroup.MUST, "copyright", "Original copyright and attributions must be retained"),
	MUST_LICENSE(LicensePropertyGroup.MUST, "license", "Include the full text of the license"),
	MUST_ORIGINAL(
			LicensePropertyGroup.MUST, "include original",
			"Include a copy of the original software (or describe how to obtain it)"),
	MUST_NOTICE(LicensePropertyGroup.MUST, "notice/install", "Include a notice file and/or install instructions"),
	MUST_CHANGES(LicensePropertyGroup.MUST, "state changes", "State any changes (or significant changes) made to the original"),
	MUST_SOURCE(LicensePropertyGroup.MUST, "disclose source", "Provide the source code when you distribute the software"),
	MUST_CREDIT(LicensePropertyGroup.MUST, "give credits", "Give explicit credits to the author when you distribute the software"),
	FOR_SOFTWARE(LicensePropertyGroup.FOR, "software", "For software related licensing"),
	FOR_DATA(LicensePropertyGroup.FOR, "data", "For data related licensing (and other copyrighted work)"),
	SUPPORT_COMMUNITY(LicensePropertyGroup.SUPPORT, "community", "Supported by a strong community (up-to-date website, FAQ, forum)"),
	SUPPORT_GOV(LicensePropertyGroup.SUPPORT, "official", "Supported by a government, international organisation or public agency"),
	SUPPORT_OSI(LicensePropertyGroup.SUPPORT, "OSI", "OSI approved license"),
	SUPPORT_FSF(LicensePropertyGroup.SUPPORT, "FSF", "FSF approved license");

	private final LicensePropertyGroup group;
	private final String title;
	private String display;

	/**
	 * 
	 * @return the Stream
	 */
	public static Stream<LicenseProperty> stream() {
		// Streams every constant in declaration order.
		return Stream.of(LicenseProperty.values());
	}

	private LicenseProperty(LicensePropertyGroup group, String title, String display) {
		this.group = group;
		this.title = title;
		this.display = display;
	}

	public LicensePropertyGroup getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplay() {
		return display;
	}

	public static class Serializer extends JsonSerializer<LicenseProperty> {
		private final Serializer unwrapping;

		public Serializer() {
			// Builds the outer serializer around an inner one whose unwrapping field is null,
			// giving a fixed chain of two instances.
			this(new Serializer(null));
		}

		private Serializer(Serializer unwrapping) {
			this.unwrapping = unwrapping;
		}

		@Override
		public JsonSerializer<LicenseProperty> unwrappingSerializer(NameTransformer unwrapper) {
			// Called by Jackson for unwrapped properties; returns the inner serializer that writes
			// only the fields, or itself when it is already the inner one.
			return (this.unwrapping == null ? this : this.unwrapping);
		}

		@Override
		public boolean isUnwrappingSerializer() {
			// True only for the inner instance, which writes fields without its own object braces.
			return (this.unwrapping == null);
		}

		@Override
		public void serialize(LicenseProperty rule, JsonGenerator jgen, SerializerProvider provider)
				throws IOException {
			if (this.unwrapping != null) {
				// The outer instance supplies the braces so the output is a standalone object,
				// e.g. {"id":"MUST_LICENSE","group":"MUST","display":"Include the full text of the
				// license"}.
				jgen.writeStartObject();
				this.unwrapping.serialize(rule, jgen, provider);
				jgen.writeEndObject();
			} else {
				jgen.writeFieldName("id");
				// toString is not overridden, so it gives the enum name and the id can be read
				// back through valueOf.
				jgen.writeString(rule.toString());
				jgen.writeFieldName("group");
				jgen.writeString(rule.getGroup().toString());
				jgen.writeFieldName("display");
				jgen.writeString(rule.getDisplay());
			}
		}
	}
}
