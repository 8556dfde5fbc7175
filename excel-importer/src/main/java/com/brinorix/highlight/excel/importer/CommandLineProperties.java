/*
 * Each getter passes its LaunchArguments constant to getValue, which looks the option up under
 * that constant's name() in the arguments Spring parsed at launch.
 */
package com.brinorix.highlight.excel.importer;

import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.stereotype.Component;

/**
 * The --host, --file, --login and --password options of the command line; an absent option reads
 * as null.
 */
@Component
public class CommandLineProperties {

	private final ApplicationArguments arguments;

	public CommandLineProperties(ApplicationArguments arguments) {
		this.arguments = arguments;
	}

	private String getValue(LaunchArguments argument) {
		List<String> values = arguments.getOptionValues(argument.name());
		// getOptionValues gives null for an absent option and an empty list for a bare "--host"
		// with no value, and both read as null here. With "--host=a --host=b" only "a" is used.
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public String getHost() {
		return getValue(LaunchArguments.host);
	}

	public String getFilePath() {
		return getValue(LaunchArguments.file);
	}

	public String getLogin() {
		return getValue(LaunchArguments.login);
	}

	public String getPassword() {
		return getValue(LaunchArguments.password);
	}
}
