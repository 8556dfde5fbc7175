/*
 * Loads the column layout of the Domains sheet from the bundled Excel template, so the domain
 * importer and exporter address cells through these fields instead of raw indexes. The constructor
 * reads the template, takes the second row of the Domains sheet and hands it to each column object
 * together with a fixed position from 0 to 7.
 */
package com.brinorix.highlight.excel.importer.domain;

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

public class DomainMetadata {
	public Column<String> idLabel;
	public Column<String> clientRef;
	public Column<String> name;
	/**
	 * Typed as Object because this cell can hold either text or a number; DomainsImporter.readData
	 * branches on String versus Long.
	 */
	public Column<Object> parentDomain;
	public Column<Boolean> toIgnore;
	public Column<Long> id;
	public Column<Long> parentDomainId;
	public Column<String> parentDomainClientRef;

	public DomainMetadata() throws IOException {
		// Read column definitions from the template's Domains sheet
		Workbook workbook = new XSSFWorkbook(ExcelTemplate.getInputStream());
		Sheet sheet = workbook.getSheet(ExcelSheetName.Domains.name());
		// getRow is zero-based, so this is the sheet's second row; if the template has no Domains
		// sheet, getSheet returns null and this line throws NullPointerException.
		Row row = sheet.getRow(1);
		this.idLabel = new StringColumn(0, row);
		this.clientRef = new StringColumn(1, row);
		this.name = new StringColumn(2, row);
		this.parentDomain = new MixedColumn(3, row);
		this.toIgnore = new BooleanColumn(4, row);
		this.id = new LongColumn(5, row);
		this.parentDomainId = new LongColumn(6, row);
		this.parentDomainClientRef = new StringColumn(7, row);
		// The columns keep what they need; the template stream was closed when it was read.
		workbook.close();
	}
}
