/*
 * Fetches every application from the REST API and appends to the Applications sheet those whose id
 * is not already in it. getDatas builds the URL from the client's root URL plus "/applications",
 * sends the client headers on a GET and returns the response array as a list. writeDatas first
 * gathers the ids already present in all rows after the first. It then writes one new row per
 * unseen application below the last existing row. Each exported row is flagged as to-ignore, so a
 * later import does not post it again.
 */
package com.brinorix.highlight.excel.importer.application;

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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ApplicationsExporter extends AbstractExporter<ApplicationModel, ApplicationMetadata> {

	private static final Logger logger = LogManager.getLogger(ApplicationsExporter.class);
	
	public ApplicationsExporter(RestApiClient restApiClient, ApplicationMetadata applicationMetadata) {
		super(restApiClient, applicationMetadata);
	}

	@Override
	public ExcelSheetName getSheetName() {
		return ExcelSheetName.Applications;
	}

	@Override
	public String getRestApiUrl() {
		return "/applications";
	}

	@Override
	public List<ApplicationModel> getDatas() throws JsonProcessingException {

		ObjectMapper objectMapper = new ObjectMapper();
		
		RestTemplate restTemplate = this.restApiClient.getRestTemplate();
		HttpEntity<String> request = new HttpEntity<>(this.restApiClient.getHeaders());
		
		String url = this.restApiClient.getRootUrl() + this.getRestApiUrl();
		logger.debug("Calling url {}",url);
		
		ResponseEntity<ApplicationModel[]> response = restTemplate.exchange(
							url,
							HttpMethod.GET, 
							request,
							ApplicationModel[].class);

		// Arrays.asList wraps the response array in a fixed-size list backed by that array.
		List<ApplicationModel> listApplications = Arrays.asList(response.getBody());
		
		logger.debug("Rest API response \n{}",objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listApplications));
		
		return listApplications;
	}

	@Override
	public void writeDatas(List<ApplicationModel> datas, XSSFWorkbook workbook) {
		
		XSSFSheet sheet = workbook.getSheet(this.getSheetName().name());

		// Ids already in the sheet, used to keep an application from being written twice.
		List<Long> existingData = new ArrayList<>();
		
		Iterator<Row> rowIterator = sheet.rowIterator();
		// skip firs line for technical data reading
		rowIterator.next();
		
		while(rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			
			// Rows with no cell at the id position add nothing, so blank rows are passed over.
			if(currentRow.getCell(this.metadata.id.getIndex()) != null) {
				BigDecimal bd = new BigDecimal(currentRow.getCell(this.metadata.id.getIndex()).getNumericCellValue());
				
				// The cell holds a double, and truncating it toward zero turns it into a whole
				// Long comparable with model ids, e.g. 42.0 becomes 42.
				existingData.add(bd.setScale(0,BigDecimal.ROUND_DOWN).longValue());
			}
		}

		// Excel line index 1 is index 0 for code
		int indexRow = sheet.getLastRowNum();

		for (ApplicationModel application : datas) {
			// Ids come from the pre-loop scan only, so duplicates within datas itself are not
			// filtered.
			if(!existingData.contains(application.getId())) {
				indexRow += 1;
				Row row = sheet.createRow(indexRow);
				// Each new row gets its own fresh cell style created in the workbook.
				row.setRowStyle(workbook.createCellStyle());
	
				// The label column fills its cell itself from the row and its index rather than
				// from the application data, as do the domain and user reference columns below.
				this.metadata.idLabel.createCell(row, indexRow);

				row.createCell(this.metadata.clientRef.getIndex());
				row.getCell(this.metadata.clientRef.getIndex()).setCellValue(application.getClientRef());
				
				row.createCell(this.metadata.name.getIndex());
				row.getCell(this.metadata.name.getIndex()).setCellValue(application.getName());
				
				row.createCell(this.metadata.domain.getIndex());
				// Only the first domain's name is written; a null or empty list leaves the created
				// cell blank.
				if(CollectionUtils.isNotEmpty(application.getDomains())) {
					row.getCell(this.metadata.domain.getIndex()).setCellValue(application.getDomains().get(0).getName());
				}
				
				row.createCell(this.metadata.contributor.getIndex());
				// Likewise only the first contributor is exported, by email.
				if(CollectionUtils.isNotEmpty(application.getContributors())) {
					row.getCell(this.metadata.contributor.getIndex()).setCellValue(application.getContributors().get(0).getEmail());
				}
				
				row.createCell(this.metadata.toIgnore.getIndex());
				// Written as the text "true", so the importer's readData and updateInsertedData
				// pass over this row when the column reads as true.
				row.getCell(this.metadata.toIgnore.getIndex()).setCellValue("true");

				row.createCell(this.metadata.id.getIndex());
				row.getCell(this.metadata.id.getIndex()).setCellValue(application.getId());
				
				this.metadata.domainId.createCell(row, indexRow);
				this.metadata.domainClientRef.createCell(row, indexRow);
				this.metadata.userId.createCell(row, indexRow);
				this.metadata.userClientRef.createCell(row, indexRow);
			}
		}
	}

}
