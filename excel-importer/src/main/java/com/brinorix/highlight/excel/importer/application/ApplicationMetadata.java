/*
 * Reads the column layout of the Applications sheet from the bundled Excel template and holds one
 * typed column object per position. The importer and exporter use these objects to read and write
 * application rows. The constructor opens the template and binds columns 0 to 10 to the sheet's
 * second row (index 1). It then closes the workbook.
 */
package com.brinorix.highlight.excel.importer.application;

import com.brinorix.highlight.excel.importer.BooleanColumn;
import com.brinorix.highlight.excel.importer.Column;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.LongColumn;
import com.brinorix.highlight.excel.importer.MixedColumn;
import com.brinorix.highlight.excel.importer.StringColumn;
import com.brinorix.highlight.excel.importer.util.ExcelTemplate;

import java.io.IOException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ApplicationMetadata {

	public Column<String> idLabel;
	public Column<String> clientRef;
	public Column<String> name;
	/**
	 * Mixed columns return a plain Object; the importer treats a String as a client ref and a Long
	 * as an id.
	 */
	public MixedColumn domain;
	public MixedColumn contributor;
	public Column<Boolean> toIgnore;
	public Column<Long> id;
	public Column<Long> domainId;
	public Column<String> domainClientRef;
	public Column<Long> userId;
	public Column<String> userClientRef;

	public ApplicationMetadata() throws IOException {
		Workbook workbook = new XSSFWorkbook(ExcelTemplate.getInputStream());
		Sheet sheet = workbook.getSheet(ExcelSheetName.Applications.name());
		// Row index 1 is the second row of the sheet, and the cell positions given below fix the
		// column order that readers and writers of the sheet rely on.
		Row row = sheet.getRow(1);

		idLabel = new StringColumn(0, row);
		clientRef = new StringColumn(1, row);
		name = new StringColumn(2, row);
		domain = new MixedColumn(3, row);
		contributor = new MixedColumn(4, row);
		toIgnore = new BooleanColumn(5, row);
		id = new LongColumn(6, row);
		domainId = new LongColumn(7, row);
		domainClientRef = new StringColumn(8, row);
		userId = new LongColumn(9, row);
		userClientRef = new StringColumn(10, row);
		// The columns keep what they need; the template stream was closed when it was read.
		workbook.close();

	}

}
