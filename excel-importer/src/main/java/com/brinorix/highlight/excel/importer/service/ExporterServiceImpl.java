/*
 * Exports domains, users and applications from the REST API into one workbook and saves it back to
 * the given file. A missing file is started from the bundled template, so the first export creates
 * it. The three exporters work in turn on the same in-memory workbook. The file is opened for
 * writing only after all three finish, so an exception while exporting leaves an existing file
 * unchanged.
 */
package com.brinorix.highlight.excel.importer.service;

import com.brinorix.highlight.excel.importer.application.ApplicationsExporter;
import com.brinorix.highlight.excel.importer.domain.DomainsExporter;
import com.brinorix.highlight.excel.importer.user.UsersExporter;
import com.brinorix.highlight.excel.importer.util.ExcelTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExporterServiceImpl implements ExporterService {

	private DomainsExporter domainsExporter;
	private UsersExporter usersExporter;
	private ApplicationsExporter applicationsExporter;
	
	public ExporterServiceImpl(DomainsExporter domainsExporter, UsersExporter usersExporter, ApplicationsExporter applicationsExporter) {
		this.domainsExporter = domainsExporter;
		this.usersExporter = usersExporter;
		this.applicationsExporter = applicationsExporter;
	}
	
	@Override
	public void exportData(File file) throws IOException {
		InputStream excelFile = null;
		// Use excel template if file does not exist
		if (!file.exists()) {
			excelFile = ExcelTemplate.getInputStream();
		} else {
			excelFile = new FileInputStream(file);
		}
		// Open workbook (reading it closes the stream), closed on any outcome
		try (XSSFWorkbook workbook = new XSSFWorkbook(excelFile)) {
			// Fixed order: domains, then users, then applications, all writing into the same
			// workbook object.
			domainsExporter.exportDatas(workbook);
			usersExporter.exportDatas(workbook);
			applicationsExporter.exportDatas(workbook);
			// The workbook was fully loaded from the input stream, so the same file can be
			// truncated and rewritten here.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				workbook.write(outputStream);
			}
		}
	}

}
