/*
 * Builds the column layout of the Users sheet from the Excel template. It opens the template
 * workbook, takes the second row (index 1) of its Users sheet, and binds each user field to a
 * fixed position from 0 to 10 through a typed column object. The importer and exporter then use
 * these objects' indexes and their readCell and createCell methods, so the positions here must
 * match the template and each other.
 */
package com.brinorix.highlight.excel.importer.user;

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

public class UserMetadata {
	public Column<String> idLabel;
	public Column<String> clientRef;
	public Column<String> email;
	public Column<String> firstName;
	public Column<String> lastName;
	public Column<String> role;
	/**
	 * Mixed because the cell may hold either text or a number: the importer takes a String value
	 * as a domain client reference and a Long as a domain id.
	 */
	public Column<Object> domain;
	/**
	 * Rows flagged here are skipped by the importer, and both the exporter and updateInsertedData
	 * set the flag on rows they write or confirm.
	 */
	public Column<Boolean> toIgnore;
	public Column<Long> id;
	public Column<Long> domainId;
	public Column<String> domainClientRef;

	/* ------------------------------------------ Constructor ------------------------------------------ */
	public UserMetadata() throws IOException {
		Workbook workbook = new XSSFWorkbook(ExcelTemplate.getInputStream());
		Sheet sheet = workbook.getSheet(ExcelSheetName.Users.name());
		// Row index 1 is the second row of the sheet, and every column object is built from that
		// same row.
		Row row = sheet.getRow(1);
		this.idLabel = new StringColumn(0, row);
		this.clientRef = new StringColumn(1, row);
		this.email = new StringColumn(2, row);
		this.firstName = new StringColumn(3, row);
		this.lastName = new StringColumn(4, row);
		this.role = new StringColumn(5, row);
		this.domain = new MixedColumn(6, row);
		this.toIgnore = new BooleanColumn(7, row);
		this.id = new LongColumn(8, row);
		this.domainId = new LongColumn(9, row);
		this.domainClientRef = new StringColumn(10, row);
		// The columns keep what they need; the template stream was closed when it was read.
		workbook.close();
	}
}
