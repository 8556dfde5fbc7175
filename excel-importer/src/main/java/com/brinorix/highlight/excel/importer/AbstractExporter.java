/*
 * Base for exporters that fill one workbook sheet with data obtained by the subclass, then stretch
 * that sheet's tables and data validations down to the new last row. exportDatas fixes the order:
 * the subclass fetches and writes the rows first, because both resizing steps read the sheet's
 * last row number after the write. Formulas across the whole workbook are recalculated once the
 * tables are resized, and validations are adjusted last. D is the row model and T a metadata
 * object handed to the constructor.
 */
package com.brinorix.highlight.excel.importer;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataValidation;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataValidations;

public abstract class AbstractExporter<D, T> {

	private final static Logger logger = LogManager.getLogger(AbstractExporter.class);
			
	/**
	 * Matches a range such as A1:D5 and captures everything but the end row number, so group 1 is
	 * A1:D; the whole string must match, so a reference listing several ranges is left untouched.
	 */
	private Pattern refPattern = Pattern.compile("([a-zA-Z]+\\d+:[a-zA-Z]+)\\d*");
	private Pattern cellRefPattern = Pattern.compile("([a-zA-Z]+)\\d+");
	
	protected RestApiClient restApiClient;
	
	protected T metadata;
	
	public AbstractExporter(RestApiClient restApiClient, T metadata) {
		this.restApiClient = restApiClient;
		this.metadata = metadata;
	}
	
	public abstract ExcelSheetName getSheetName();
	
	public abstract String getRestApiUrl();
	
	public abstract List<D> getDatas() throws JsonProcessingException;

	public abstract void writeDatas(List<D> datas, XSSFWorkbook workbook);
	
	public void exportDatas(XSSFWorkbook workbook) throws IOException {
		List<D> datas = getDatas();
		writeDatas(datas, workbook);	
		updateDataTable(workbook);
		updateDataValidation(workbook);
	}
	
	protected void updateDataTable(XSSFWorkbook workbook) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		// getLastRowNum is zero-based, so adding one gives the spreadsheet row number of the last
		// row: index 19 becomes row 20, and a table ref A1:D5 is rewritten to A1:D20.
		int lastIndexRow = sheet.getLastRowNum()+1;
		sheet.getTables().stream().forEach(t -> {
			Matcher matcher = refPattern.matcher(t.getCTTable().getRef());
			if (matcher.matches()) {
				t.getCTTable().setRef(matcher.group(1) + lastIndexRow);
				t.updateReferences();
			}
		});
		updateFormula(workbook);
	}
	
	private void updateDataValidation(XSSFWorkbook workbook) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		// Validations reach one row past the last data row: with last index 19 a range A2:A5
		// becomes A2:A21, and a single cell B2 becomes B2:B21.
		int lastIndexRow = sheet.getLastRowNum()+2;
		CTDataValidations dataValidations = sheet.getCTWorksheet().getDataValidations();
		for (int i=0; i<dataValidations.getCount(); i++) {
			CTDataValidation dv = dataValidations.getDataValidationArray(i);
			Matcher matcher = refPattern.matcher(dv.xgetSqref().getStringValue());
			if (matcher.matches()) {
				// range reference: extend its end row to the last data row
				List<String> sqref = new ArrayList<String>();
				sqref.add(matcher.group(1) + lastIndexRow);
				dv.setSqref(sqref);
				dataValidations.setDataValidationArray(i, dv);
			} else {
				matcher = cellRefPattern.matcher(dv.xgetSqref().getStringValue());
				if (matcher.matches()) {
					// single cell reference: turn it into a range down to the last data row
					List<String> sqref = new ArrayList<String>();
					sqref.add(dv.xgetSqref().getStringValue() + ":" + matcher.group(1) + lastIndexRow);
					dv.setSqref(sqref);
					dataValidations.setDataValidationArray(i, dv);
				}
			}
		}
	}
	
	private void updateFormula(XSSFWorkbook workbook) {
		XSSFFormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		evaluator.evaluateAll();	
	}
}
