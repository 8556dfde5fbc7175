/*
 * Enumerates package repositories, each with a display name, a type code, an optional file
 * extension and the technologies it serves. Static helpers strip extensions from component names,
 * look a repository up by type code, build a regex of every extension and narrow a name list to
 * those whose repository serves a technology. The nested serializer writes id, display and technos
 * fields, inside its own object unless Jackson asks for the unwrapped form.
 */
package com.brinorix.highlight.common.fingerprint;

import com.brinorix.highlight.common.scan.TechnologiesMaster;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

@JsonSerialize(using = ComponentRepository.Serializer.class)
public enum ComponentRepository {

	/**
	 * Maven, Mercurial and Git have no extension, so the extension-based helpers skip them;
	 * filterComponentsUsingTechnologyPreference spots Maven names by ':' and Git names by '/'.
	 */
	Maven("Maven", "MAVEN", null, Arrays.asList(TechnologiesMaster.JAVA, TechnologiesMaster.JSP, TechnologiesMaster.JS)),
	Npm("Npm", "NPM", ".npm", Arrays.asList(TechnologiesMaster.JS, TechnologiesMaster.TYPESCRIPT, TechnologiesMaster.COFFEESCRIPT)),
	Nuget("Nuget", "NUGET", ".NET", Arrays.asList(TechnologiesMaster.CCPP, TechnologiesMaster.CSHARP)),
	PyPi("PyPI", "PYPI", ".py", Arrays.asList(TechnologiesMaster.PYTHON)),
	Pack("Packagist", "PACK", ".pkg", Arrays.asList(TechnologiesMaster.PHP)),
	Ruby("RubyGems", "RUBY", ".rb", Arrays.asList(TechnologiesMaster.RUBY)),
	Debian("Debian", "DIST", ".deb", Arrays.asList(TechnologiesMaster.values())),
	Mercurial("Mercurial", "HG", null, Arrays.asList(TechnologiesMaster.values())),
	Git("Git", "GIT", null, null);
	
	private String display;
	private String repositoryType;
	private String fileExt = null;
	private List<TechnologiesMaster> technos = null;
	
	private ComponentRepository(String display, String repositoryType, String fileExt, List<TechnologiesMaster> technos) {
		this.display = display;
		this.repositoryType = repositoryType;
		this.fileExt = fileExt;
		this.technos = technos; 
	}

	public static String getComponentName(String name, ComponentRepository repository){
		// Cuts at the last occurrence of the extension wherever it is: "lodash.npm" with Npm gives
		// "lodash". A name lacking the extension makes lastIndexOf return -1 and substring throw
		// StringIndexOutOfBoundsException.
		if (repository != null && repository.getFileExt() != null)
			return name.substring(0, name.lastIndexOf(repository.getFileExt()));
		else
			return name;
	}
	
	public static ComponentRepository getFromProjectType(String repositoryType){
		// Exact, case-sensitive match on the type code in declaration order; no match, a null
		// argument included, yields null.
		return Arrays.stream(ComponentRepository.values()).filter(e -> e.getRepositoryType().equals(repositoryType)).findFirst().orElse(null);
	}
	
	public String getFileExt() {
		return fileExt;
	}

	public String getDisplay() {
		return display;
	}
	
	public String getRepositoryType() {
		return repositoryType;
	}
	
	public List<TechnologiesMaster> getTechnos() {
		return technos;
	}

	public static String removeExtention(String name){
		// Strips the first repository extension found at the end of the name
		for (ComponentRepository repository:ComponentRepository.values()){
			if (repository.getFileExt() != null){
				int extPos = name.lastIndexOf(repository.getFileExt());
				// The position check makes the extension a true suffix, so "requests.py" becomes
				// "requests" while "a.py.txt" comes back unchanged.
				if (extPos != -1 && extPos == name.length()-repository.getFileExt().length()){
					name = name.substring(0, name.length()-repository.getFileExt().length());
					return name;
				}
			}
		}
		return name;

	}
	
	public static String getExtentionRegExpFilter(){
		// Yields "\.npm|\.NET|\.py|\.pkg|\.rb|\.deb" in declaration order, each dot escaped so it
		// matches literally.
		return Arrays.stream(ComponentRepository.values()).filter(r -> r.getFileExt() != null).map(r -> "\\" + r.getFileExt()).collect(Collectors.joining("|"));
	}
	
	public static List<String> filterComponentsUsingTechnologyPreference(List<String> names, TechnologiesMaster techno){
		// Maps each recognised name to its repository when that repository's technos contain
		// techno, else to null; unrecognised names get no entry. Repositories are tried in
		// declaration order and later matches overwrite, so "a/b:c" is first Maven, then Git,
		// whose null technos leave it null.
		Map<String, ComponentRepository> intermediate = new HashMap<>();
		names.forEach(name -> {
			for (ComponentRepository repository:ComponentRepository.values()){
				// The backslash makes the extension's dot literal, and matches() needs the whole
				// name, so the extension must end the name. && binds tighter than ||, which gives
				// three alternatives.
				if (repository.getFileExt() != null && name.matches(".*\\" + repository.getFileExt())
						|| repository.equals(ComponentRepository.Git) && name.contains("/") && ComponentRepository.removeExtention(name).equals(name)
						|| repository.equals(ComponentRepository.Maven) && name.contains(":")){
					intermediate.put(name, Optional.ofNullable(repository.getTechnos()).filter(e -> e.contains(techno)).map(e -> repository).orElse(null));
				}
			}
		});
		
		// Collected from a HashMap, so this list doesn't keep the input order and a repeated name
		// appears once.
		List<String> preferedFromTechno = intermediate.entrySet().stream().filter(e -> e.getValue() != null).map(e -> e.getKey()).collect(Collectors.toList());

		// When no name is preferred, the caller's own list comes back rather than a copy.
		return (preferedFromTechno.size() == 0) ? names : preferedFromTechno;
	}
	
	public static class Serializer extends JsonSerializer<ComponentRepository> {

		/**
		 * Null in the inner serializer, which writes bare fields; the public constructor builds an
		 * outer one that wraps them in an object.
		 */
		private final Serializer unwrapping;

		public Serializer()
		{
			this(new Serializer(null));
		}

		private Serializer(Serializer unwrapping)
		{
			this.unwrapping = unwrapping;
		}

		@Override
		public JsonSerializer<ComponentRepository> unwrappingSerializer(NameTransformer unwrapper) {
			// An outer serializer hands out its inner one, and the inner one returns itself.
			return (unwrapping == null) ? this : unwrapping;
		}

		@Override
		public boolean isUnwrappingSerializer() {
			return unwrapping == null;
		}

		@Override
		public void serialize(ComponentRepository componentRepository, JsonGenerator jgen, SerializerProvider provider) throws IOException
		{     
			if (unwrapping != null)
			{
				jgen.writeStartObject();
				unwrapping.serialize(componentRepository, jgen, provider);
				jgen.writeEndObject();
			}
			else
			{
				jgen.writeFieldName("id");
				// Enum toString gives the constant name, so PyPi is written with id "PyPi" and
				// display "PyPI".
				jgen.writeString(componentRepository.toString());
				jgen.writeFieldName("display");
				jgen.writeString(componentRepository.getDisplay());
				// Git's null list leaves the technos field out instead of writing null.
				if (componentRepository.getTechnos() != null){
					jgen.writeFieldName("technos");
					jgen.writeStartArray();
					componentRepository.getTechnos().forEach(t -> {
						try {
							jgen.writeString(t.name());
						} catch (IOException e) {
							e.printStackTrace();
						}
					});
					jgen.writeEndArray();
				}
			}
		}
	}	
}
