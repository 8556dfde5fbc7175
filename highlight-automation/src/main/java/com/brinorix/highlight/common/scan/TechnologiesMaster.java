/*
 * Defines the master technologies for the front end, each with an agent id, a display label and a
 * color string, and links back to the Technologies entries that name it as master. The primary
 * technologies and the default-model flag are computed on first request from Technologies and
 * cached on the constant. The nested Serializer writes a constant as id, item, display and color
 * fields. The Deserializer reads such an object back from its id or item value, accepting either
 * an agent id or a constant name.
 */
package com.brinorix.highlight.common.scan;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * list of technologies for front-end
 *
 */
@JsonSerialize(using = TechnologiesMaster.Serializer.class)
@JsonDeserialize(using = TechnologiesMaster.Deserializer.class)
public enum TechnologiesMaster{
	/**
	 * Arguments are agent id, display label and color. Colors are not unique: JS, JSP, PYTHON and
	 * POWERBUILDER_AIP share one, and most later entries use white.
	 */
	CCPP ("CCpp", "C/C++", "#df5353"),
	OBJCCPP ("ObjCCpp", "Objective C/C++", "#24cbe5"),
	ABAP ("Abap", "ABAP", "#2f7ed8"),
	COBOL ("Cobol", "Cobol", "#0d233a"),
	CSHARP ("CS", "C#", "#aaeeee"),
	JAVA ("Java", "Java", "#50b432"),
	JS ("JS", "JavaScript", "#e35841"),
	KSH ("Ksh", "Ksh", "#dddf0d"),
	NSDK ("Nsdk", "Nsdk", "#514f78"),
	PHP ("PHP", "PHP", "#ff0066"),
	PL1 ("PL1", "PL/I", "#ed561b"),
	PLSQL ("PlSql", "Pl/Sql", "#42a07b"),
	TSQL("TSql", "T/Sql", "#1f949a"),
	VB ("VbDotNet", "VB/VB.Net", "#ffc800"),
	JSP ("JSP", "JSP", "#e35841"),
	PYTHON ("Python", "Python", "#e35841"),
	POWERBUILDER_AIP ("Powerbuilder_AIP", "Powerbuilder_AIP", "#e35841"),
	DEFAULT ("Default", "Default", "#ffffff"),
	COFFEESCRIPT ("Coffeescript", "Coffeescript", "#ffffff"),
	TYPESCRIPT ("Typescript", "Typescript", "#ffffff"),
	SCALA ("Scala", "Scala", "#ffffff"),
	SWIFT("Swift", "Swift", "#ffffff"),
	PERL("Perl","Perl","#ffffff"),
	GO("Go", "Go", "#ffffff"),
	RUBY("Ruby","Ruby","#ffffff"),
	LUA("Lua", "Lua", "#ffffff"),
	DELPHI("Delphi", "Delphi", "#ffffff"),
	RUST("Rust", "Rust", "#ffffff"),
	COLDFUSION("Coldfusion", "Coldfusion", "#ffffff"),
	ERLANG("Erlang", "Erlang", "#ffffff"),
	POWERBUILDER("Powerbuilder", "Powerbuilder", "#ffffff"),
	REXX("Rexx", "Rexx", "#ffffff"),
	FS("FS", "FS", "#ffffff"),
	LISP("Lisp", "Lisp", "#ffffff"),
	ADA("Ada", "Ada", "#ffffff"),
	FORTRAN("Fortran", "Fortran", "#ffffff"),
	SMALLTALK("Smalltalk", "Smalltalk", "#ffffff"),
	MATLAB("Matlab", "Matlab", "#ffffff"),
	R("R", "R", "#ffffff"),
	ASSEMBLY("Assembly", "Assembly", "#ffffff"),
	GROOVY("Groovy", "Groovy", "#ffffff"),
	KOTLIN("Kotlin", "Kotlin", "#ffffff"),
	APEX("Apex", "Apex", "#ffffff"),
	NATURAL("Natural", "Natural", "#ffffff"),
	MYSQL("MySQL", "MySQL", "#ffffff"),
	POSTGRES("PostgreSQL","PostgreSQL", "#ffffff"),
	DB2("DB2", "DB2", "#ffffff"),
	CLOJURE("Clojure", "Clojure", "#ffffff"),
	MARIADB("MariaDB", "MariaDB", "#ffffff"),

	JCL("JCL", "JCL", "#ffffff"),
	IMSDB("IMSDB","IMS DB", "#ffffff"),
	IMSDC("IMSDC","IMS DC", "#ffffff"),
	CICS("CICS","CICS", "#ffffff");

	private final String agentId;
	private final String color;
	private final String display;
	/**
	 * Both caches start null and are filled on the first call to getPrimaryTechnologies or
	 * isUsingDefaultModel. There is no locking, so concurrent first calls may each compute the
	 * value, with equal results.
	 */
	private Technologies[] primaryTechnologies= null;
	private Boolean usingDefaultModel = null;

	TechnologiesMaster(String agentId, String display,String color) {
		this.agentId = agentId;
		this.color = color;
		this.display = display;
	}

	/**
	 * Collects, in Technologies declaration order, every technology whose master is this one; for
	 * example, CCPP yields C, CPP, HPP and CCPP. The cached array itself is returned, so any
	 * writes a caller makes to it persist.
	 */
	public Technologies[] getPrimaryTechnologies() {
		if (this.primaryTechnologies == null){
			ArrayList<Technologies> tab = new ArrayList<Technologies>(Technologies.values().length);
			for (Technologies primary : Technologies.values()) {
				TechnologiesMaster master= primary.getMasterTechnology();
				if(master == this)
					tab.add(primary);
			}
			this.primaryTechnologies =tab.toArray(new Technologies[tab.size()]);
		}
		return this.primaryTechnologies;


	}

	/**
	 * True when any primary technology has the flag, as PERL does through Technologies.PERL. CCPP
	 * gives false, since none of its four primaries has the flag.
	 */
	public boolean isUsingDefaultModel() {
		if (this.usingDefaultModel == null)
			this.usingDefaultModel = Arrays.stream(this.getPrimaryTechnologies())
					.filter(t -> t.isUsingDefaultModel()).findFirst().isPresent();

		return this.usingDefaultModel;
	}

	public String getAgentId() {
		return agentId;
	}

	public String getColor() {
		return color;
	}

	public String getDisplay() {
		return display;
	}

	/**
	 * Matches the constant name exactly and case-sensitively, unlike fromAgentId; null input or no
	 * match gives null.
	 */
	public static TechnologiesMaster getValue(String value) {
		for (TechnologiesMaster e : TechnologiesMaster.values()) {
			if (e.name().equals(value)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches agentId case-insensitively, so "JAVA" and "java" both give JAVA. "CSHARP" fails,
	 * because that constant's id is "CS".
	 */
	public static TechnologiesMaster fromAgentId(String agentId) {
		if (agentId == null) {
			return null;
		}
		for (TechnologiesMaster t : TechnologiesMaster.values()) {
			if(agentId.equalsIgnoreCase(t.agentId))
				return t;
		}
		return null;
	}

	/**
	 * The public constructor creates a wrapping serializer around a private inner one whose
	 * unwrapping field is null. The inner writes the bare fields and the outer adds the
	 * surrounding braces.
	 */
	public static class Serializer extends JsonSerializer<TechnologiesMaster> {
		private final Serializer unwrapping;

		public Serializer() {
			this(new Serializer(null));
		}

		private Serializer(Serializer unwrapping) {
			this.unwrapping = unwrapping;
		}

		@Override
		public JsonSerializer<TechnologiesMaster> unwrappingSerializer(NameTransformer unwrapper) {
			// For unwrapped properties, the outer hands back the inner so that the fields join the
			// parent object; the inner returns itself.
			return unwrapping == null ? this : unwrapping;
		}

		@Override
		public boolean isUnwrappingSerializer() {
			return unwrapping == null;
		}

		@Override
		public void serialize(TechnologiesMaster techno, JsonGenerator jgen, SerializerProvider provider)
		throws IOException {
			// For JAVA the outer writes
			// {"id":"JAVA","item":"JAVA","display":"Java","color":"#50b432"}. Both id and item
			// hold the constant name, not the agent id.
			if (unwrapping != null) {
				jgen.writeStartObject();
				unwrapping.serialize(techno, jgen, provider);
				jgen.writeEndObject();
			} else {
				jgen.writeFieldName("id");
				jgen.writeString(techno.toString());
				jgen.writeFieldName("item");
				jgen.writeString(techno.toString());
				jgen.writeFieldName("display");
				jgen.writeString(techno.getDisplay());
				jgen.writeFieldName("color");
				jgen.writeString(techno.getColor());
			}
		}
	}

	/**
	 * Reads an object written by Serializer, starting either at its opening brace or, when
	 * unwrapped, already inside it.
	 */
	public static class Deserializer extends JsonDeserializer<TechnologiesMaster> {
		@Override
		public TechnologiesMaster deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
			boolean isWrapped = jp.getCurrentToken() == JsonToken.START_OBJECT;
			if (isWrapped) {
				jp.nextToken();
			}
			TechnologiesMaster result = null;

			// Scans tokens up to the next END_OBJECT. For each id or item field it takes the
			// string value and tries fromAgentId, then the constant name, so a later id or item
			// overwrites an earlier result. For example, "CSHARP" misses agent id "CS" and
			// resolves by name, while a non-string value gives null.
			while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
				if (jp.getCurrentToken() == JsonToken.FIELD_NAME && ("id".equals(jp.getCurrentName()) || "item".equals(jp.getCurrentName()))) {
					String str = jp.nextTextValue();
					result = fromAgentId(str);
					if (result == null) {
						result = TechnologiesMaster.getValue(str);
					}
				} else {
					jp.nextToken();
				}
			}
			return result;
		}
	}

}
