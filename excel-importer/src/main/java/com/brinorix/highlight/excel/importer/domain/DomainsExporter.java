/*
 * Pulls every domain from the REST API and appends to the Domains sheet only those whose id is not
 * already in the id column. getDatas issues a GET to the root URL plus "/domains" and returns the
 * body as a list. writeDatas then fills each new row. Appended rows get the text "true" in the
 * toIgnore column, the column DomainsImporter checks before posting a row, so exported domains are
 * not sent back.
 */
package com.brinorix.highlight.excel.importer.domain;

import com.brinorix.highlight.excel.importer.AbstractExporter;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.RestApiClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DomainsExporter extends AbstractExporter<DomainModel, DomainMetadata> {
	private static final Logger logger = LogManager.getLogger(DomainsExporter.class);

	public DomainsExporter(RestApiClient restApiClient, DomainMetadata domainMetadata) {
		super(restApiClient, domainMetadata);
	}

	@Override
	public ExcelSheetName getSheetName() {
		return ExcelSheetName.Domains;
	}

	@Override
	public String getRestApiUrl() {
		return "/domains";
	}

	@Override
	public List<DomainModel> getDatas() throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Call Highlight REST API
		RestTemplate restTemplate = restApiClient.getRestTemplate();
		// create request entity with headers
		HttpEntity<String> request = new HttpEntity<>(restApiClient.getHeaders());
		// send request and parse result
		String url = restApiClient.getRootUrl() + getRestApiUrl();
		logger.debug("Calling url {}", url);
		ResponseEntity<DomainModel[]> response =
				restTemplate.exchange(
						url,
						HttpMethod.GET,
						request,
						DomainModel[].class);
		// Arrays.asList wraps the array as a fixed-size list; an empty response body (null) makes
		// this throw NullPointerException.
		List<DomainModel> listDomains = Arrays.asList(response.getBody());
		// The pretty-printed JSON is built even when debug logging is off, and its
		// JsonProcessingException is why getDatas declares it.
		logger.debug("Rest API response \n{}", objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listDomains));
		return listDomains;
	}

	@Override
	public void writeDatas(List<DomainModel> datas, XSSFWorkbook workbook) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		List<Long> existingData = new ArrayList<>();
		// Fill existingData with domains from excel
		// with column id not empty
		Iterator<Row> rowIterator = sheet.rowIterator();
		// Skips the header row; a sheet with no rows at all would throw NoSuchElementException
		// here.
		rowIterator.next();
		while (rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			// Only rows that have a cell in the id column count. With Apache POI, a blank cell
			// reads as 0 and a text cell throws.
			if (currentRow.getCell(metadata.id.getIndex()) != null) {
				BigDecimal bd = new BigDecimal(currentRow.getCell(metadata.id.getIndex()).getNumericCellValue());
				// ROUND_DOWN truncates the double toward zero, so a cell holding 42.0 (or 42.7) is
				// recorded as id 42.
				existingData.add(bd.setScale(0, BigDecimal.ROUND_DOWN).longValue());
			}
		}
		// getLastRowNum is the zero-based index of the last row, and indexRow is incremented
		// before each use; with a header and three data rows it is 3, so the first appended domain
		// goes to row 4.
		int indexRow = sheet.getLastRowNum();
		for (DomainModel domain : datas) {
			// Long.equals comparison, so ids already in the sheet are never appended twice across
			// repeated exports.
			if (!existingData.contains(domain.getId())) {
				// Create row for domain
				indexRow++;
				Row row = sheet.createRow(indexRow);
				row.setRowStyle(workbook.createCellStyle());
				// The idLabel, parentDomainId and parentDomainClientRef cells are created through
				// their column objects with the new row index instead of being filled from the
				// domain.
				metadata.idLabel.createCell(row, indexRow);
				row.createCell(metadata.clientRef.getIndex());
				row.getCell(metadata.clientRef.getIndex()).setCellValue(domain.getClientRef());
				row.createCell(metadata.name.getIndex());
				row.getCell(metadata.name.getIndex()).setCellValue(domain.getName());
				row.createCell(metadata.parentDomain.getIndex());
				// The parent column stays an empty cell for root domains and otherwise holds the
				// parent's name, not its id.
				if (domain.getParent() != null) {
					row.getCell(metadata.parentDomain.getIndex()).setCellValue(domain.getParent().getName());
				}
				metadata.parentDomainId.createCell(row, indexRow);
				metadata.parentDomainClientRef.createCell(row, indexRow);
				row.createCell(metadata.toIgnore.getIndex());
				row.getCell(metadata.toIgnore.getIndex()).setCellValue("true");
				row.createCell(metadata.id.getIndex());
				// The numeric id written here is what the scan above reads back on the next
				// export.
				row.getCell(metadata.id.getIndex()).setCellValue(domain.getId().longValue());
			}
		}
	}

}
