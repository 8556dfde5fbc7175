/*
 * Contract for sending the data of an Excel file to the REST API.
 */
package com.brinorix.highlight.excel.importer.service;

import java.io.File;
import java.io.IOException;

public interface ImporterService {
	void importData (File file) throws IOException;
}
