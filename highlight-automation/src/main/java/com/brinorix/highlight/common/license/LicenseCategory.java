/*
 * License categories ranked by level, from UNKNOWN at -1 to RESTR at 4, each with a display title,
 * written to JSON by the nested serializer as id, group and display fields. The public serializer
 * wraps those fields in an object of its own. When Jackson asks for an unwrapping serializer, it
 * hands back its inner copy, which writes the fields straight into the enclosing object.
 */
package com.brinorix.highlight.common.license;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.util.stream.Stream;

@JsonSerialize(using = LicenseCategory.Serializer.class)
public enum LicenseCategory {
	UNKNOWN("Unknown", -1), PDLIKE("Public Domain like", 0), PERM("Permissive", 1), WCOPYL("Weak copyleft", 2),
	SCOPYL("Strong copyleft", 3), RESTR("Restrictive", 4);
	private final String title;
	private final int level;

	/**
	 * 
	 * @return the Stream
	 */
	public static Stream<LicenseCategory> stream() {
		return Stream.of(values());
	}

	private LicenseCategory(String title, int level) {
		this.title = title;
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public static class Serializer extends JsonSerializer<LicenseCategory> {
		/**
		 * Non-null only on the outer instance; null marks the inner serializer, which writes only
		 * the fields.
		 */
		private final Serializer unwrapping;

		public Serializer() {
			this(new Serializer(null));
		}

		private Serializer(Serializer unwrapping) {
			this.unwrapping = unwrapping;
		}

		@Override
		public JsonSerializer<LicenseCategory> unwrappingSerializer(NameTransformer unwrapper) {
			return (unwrapping == null ? this : unwrapping);
		}

		@Override
		public boolean isUnwrappingSerializer() {
			return (unwrapping == null);
		}

		@Override
		public void serialize(LicenseCategory category, JsonGenerator jgen, SerializerProvider provider)
				throws IOException {
			if (unwrapping != null) {
				jgen.writeStartObject();
				this.unwrapping.serialize(category, jgen, provider);
				jgen.writeEndObject();
			} else {
				jgen.writeFieldName("id");
				// The id is the enum name, e.g. WCOPYL, display carries the title, and group is
				// always empty for categories.
				jgen.writeString(category.toString());
				jgen.writeFieldName("group");
				jgen.writeString("");
				jgen.writeFieldName("display");
				jgen.writeString(category.getTitle());
			}
		}
	}
}
