/*
 * Constants named after the four options shown in the usage text.
 */
package com.brinorix.highlight.excel.importer;

public enum LaunchArguments {
	host,
	file,
	login,
	password
}
