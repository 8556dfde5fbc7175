/*
 * Contract for writing REST API data into an Excel file.
 */
package com.brinorix.highlight.excel.importer.service;

import java.io.File;
import java.io.IOException;

public interface ExporterService {
	void exportData (File file) throws IOException;
}
