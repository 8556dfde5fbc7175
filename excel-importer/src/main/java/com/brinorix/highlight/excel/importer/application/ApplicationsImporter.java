/*
 * Reads application rows from the sheet, posts them as JSON to the REST API and writes the
 * returned ids back into the sheet. readData turns each row not flagged as to-ignore into a model,
 * attaching at most one domain and one contributor. postDatas sends the whole list in one POST and
 * returns the parsed response wrapper. updateInsertedData takes that response, matches each
 * non-ignored row to a result, and marks the row ignored with its id filled in, so the row is not
 * posted again.
 */
package com.brinorix.highlight.excel.importer.application;

import com.brinorix.highlight.excel.importer.AbstractImporter;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.RestApiClient;
import com.brinorix.highlight.excel.importer.RestApiResponseModel;
import com.brinorix.highlight.excel.importer.domain.DomainModel;
import com.brinorix.highlight.excel.importer.user.UserModel;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ApplicationsImporter extends AbstractImporter<ApplicationModel, ApplicationMetadata>{
	
	private static final Logger logger = LogManager.getLogger(ApplicationsImporter.class);
	
	public ApplicationsImporter(RestApiClient restApiClient, ApplicationMetadata metadata) {
		super(restApiClient, metadata);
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
	public RestApiResponseModel<ApplicationModel> postDatas(List<ApplicationModel> datas) throws IOException {

		ObjectMapper objectMapper = new ObjectMapper();
		
		RestTemplate restTemplate = this.restApiClient.getRestTemplate();
		// The body is the whole list serialised by Jackson as one JSON string, sent with the
		// client's headers.
		HttpEntity<String> request = new HttpEntity<>(objectMapper.writeValueAsString(datas), this.restApiClient.getHeaders());
		
		String url = this.restApiClient.getRootUrl() + this.getRestApiUrl();
		logger.debug("Calling url {} with datas\n{}",url,objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(datas));
		
		// The type reference keeps the generic parameter, so the body is bound to ApplicationModel
		// results rather than untyped maps.
		ResponseEntity<RestApiResponseModel<ApplicationModel>> response = restTemplate.exchange(
				url,
                HttpMethod.POST,
                request,
                new ParameterizedTypeReference<RestApiResponseModel<ApplicationModel>>(){});

		logger.debug("Rest API response \n{}",objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response));
		
		return response.getBody();
	}

	@Override
	public void updateInsertedData(XSSFWorkbook workbook, RestApiResponseModel<ApplicationModel> response) {
		
		XSSFSheet sheet = workbook.getSheet(this.getSheetName().name());

		// The results of the POST, searched once for each sheet row.
		List<ApplicationModel> listResponse = response.getResult();
		
		Iterator<Row> rowIterator = sheet.rowIterator();
		// Skip fist line for technical data header reading
		rowIterator.next();
		while(rowIterator.hasNext()){
			
			Row currentRow = rowIterator.next();
			
			// Ignored element are not an import result
			if(this.metadata.toIgnore.readCell(currentRow)) {
				continue;
			}
			
			// Each result is tried by id first and then by client ref before the next result, so
			// an earlier result matching only by ref wins. For example, with results [A(id null,
			// ref "X"), B(id 7)] and a row with id 7 and ref "X", A is chosen.
			ApplicationModel application = 
						listResponse.stream()
								.filter(a -> {
									// Try to find data with id directly
									if(a.getId() != null && a.getId().equals(this.metadata.id.readCell(currentRow))) {
										return true;
									}
									// After, try to find by client ref
									else if(a.getClientRef() != null && a.getClientRef().equals(this.metadata.clientRef.readCell(currentRow))) {
										return true;
									} else {
										return false;
									}
								})
								.findFirst()
								.orElse(null);
			
			// Set the created id
			if(application != null) {
				// createCell replaces any cell already at that position before the flag and the
				// returned id are written.
				currentRow.createCell(this.metadata.toIgnore.getIndex());
				currentRow.getCell(this.metadata.toIgnore.getIndex()).setCellValue("true");
				
				currentRow.createCell(this.metadata.id.getIndex());
				currentRow.getCell(this.metadata.id.getIndex()).setCellValue(application.getId());
			}
		}
	}

	@Override
	public List<ApplicationModel> readData(Iterator<Row> rowIterator) {
		// Unlike updateInsertedData, this works on the caller's iterator and consumes its first
		// row as the header.
		List<ApplicationModel> applications = new ArrayList<>(); 
		
		// Skip fist line for technical data header reading
		rowIterator.next();
		while(rowIterator.hasNext()){
			ApplicationModel application;
			
			Row currentRow = rowIterator.next();
			
			// Ignored element are not an import result
			if(this.metadata.toIgnore.readCell(currentRow)) {
				continue;
			}
			
			application = new ApplicationModel();
			
			application.setClientRef(this.metadata.clientRef.readCell(currentRow));
			application.setName(this.metadata.name.readCell(currentRow));
			// The id is filled only for rows already known to the API; for new rows it may be
			// absent, and the ref then serves for matching in updateInsertedData.
			application.setId(this.metadata.id.readCell(currentRow));
			
			// Build domain data from defined columns
			if(StringUtils.isNotBlank(this.metadata.domainClientRef.readCell(currentRow)) ||
					this.metadata.domainId.readCell(currentRow) != null ||
					this.metadata.domain.readCell(currentRow) != null) {
				// The explicit id and client ref columns take precedence, and the mixed domain
				// column is used only when both are null.
				DomainModel domain = new DomainModel();
				
				domain.setId(this.metadata.domainId.readCell(currentRow));
				domain.setClientRef(this.metadata.domainClientRef.readCell(currentRow));
				
				if(domain.getId() == null && domain.getClientRef() == null) {
					Object domainValue = this.metadata.domain.readCell(currentRow);
					
					if(domainValue instanceof String) {
						// A domain column reading "FIN" becomes the client ref "FIN", and a Long
						// 12 becomes id 12; any other type leaves both unset.
						domain.setClientRef((String) domainValue);
					} else if(domainValue instanceof Long) {
						domain.setId((Long) domainValue);
					}
				}
				
				// The model always carries a single-element list here.
				application.setDomains(Arrays.asList(domain));
			}
			// Build user data from defined columns
			if(StringUtils.isNotBlank(this.metadata.userClientRef.readCell(currentRow)) ||
					this.metadata.userId.readCell(currentRow) != null ||
					this.metadata.contributor.readCell(currentRow) != null) {
				
				// Built with the same precedence as the domain: the explicit user id and ref
				// columns come first, then the mixed contributor column.
				UserModel user = new UserModel();
				
				user.setId(this.metadata.userId.readCell(currentRow));
				user.setClientRef(this.metadata.userClientRef.readCell(currentRow));
				
				if(user.getId() == null && user.getClientRef() == null) {
					Object userValue = this.metadata.contributor.readCell(currentRow);
					
					if(userValue instanceof String) {
						user.setClientRef((String) userValue);
					} else if(userValue instanceof Long) {
						user.setId((Long) userValue);
					}
				}
				
				application.setContributors(Arrays.asList(user));
			}
			
			// Every non-ignored row yields a model, even one whose cells are all empty.
			applications.add(application);
		}
		return applications;
	}
}
