/*
 * Imports domains, users and applications from an existing workbook into the REST API, then saves
 * the workbook back to the same file so that cell changes made by the importers, such as the ids
 * DomainsImporter writes back, are kept. The file must exist; otherwise FileInputStream throws
 * FileNotFoundException.
 */
package com.brinorix.highlight.excel.importer.service;

import com.brinorix.highlight.excel.importer.application.ApplicationsImporter;
import com.brinorix.highlight.excel.importer.domain.DomainsImporter;
import com.brinorix.highlight.excel.importer.user.UsersImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImporterServiceImpl implements ImporterService {

	private DomainsImporter domainsImporter;
	private UsersImporter usersImporter;
	private ApplicationsImporter applicationsImporter;
	
	public ImporterServiceImpl(DomainsImporter domainsImporter, UsersImporter usersImporter, ApplicationsImporter applicationsImporter) {
		this.domainsImporter = domainsImporter;
		this.usersImporter = usersImporter;
		this.applicationsImporter = applicationsImporter;
	}
	
	@Override
	public void importData(File file) throws IOException {
		FileInputStream excelFile = new FileInputStream(file);
		// Open workbook (reading it closes the stream), closed on any outcome
		try (XSSFWorkbook workbook = new XSSFWorkbook(excelFile)) {
			// Domains are imported first, then users, then applications, each working on the same
			// in-memory workbook.
			domainsImporter.importData(workbook);
			usersImporter.importData(workbook);
			applicationsImporter.importData(workbook);
			// The file is overwritten only after all three imports return without an exception.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				workbook.write(outputStream);
			}
		}
	}
	
	

}
