package com.brinorix.highlight.excel.importer.util;

import java.io.InputStream;

/**
 * The workbook template shipped with the importer: sheets Domains, Users and Applications, a
 * header row and a technical row whose formulas new rows copy.
 */
public final class ExcelTemplate {

	private static final String TEMPLATE = "/excel-template.xlsx";

	private ExcelTemplate() {
	}

	/**
	 * @return a new stream on the template, to be closed by the caller
	 */
	public static InputStream getInputStream() {
		return ExcelTemplate.class.getResourceAsStream(TEMPLATE);
	}
}
