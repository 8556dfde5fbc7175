/*
 * Sends the rows of the Domains sheet to the REST API and writes the server's ids back into the
 * sheet. readData turns every row not flagged toIgnore into a DomainModel, resolving an optional
 * parent from three columns. postDatas posts the whole list in one JSON request.
 * updateInsertedData matches the returned domains to sheet rows, flags each matched row toIgnore
 * and stores its id. All three address cells only through the shared metadata columns.
 */
package com.brinorix.highlight.excel.importer.domain;

import com.brinorix.highlight.excel.importer.AbstractImporter;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.RestApiClient;
import com.brinorix.highlight.excel.importer.RestApiResponseModel;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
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

public class DomainsImporter extends AbstractImporter<DomainModel, DomainMetadata> {
	private static final Logger logger = LogManager.getLogger(DomainsImporter.class);

	public DomainsImporter(RestApiClient restApiClient, DomainMetadata domainMetadata) {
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
	public RestApiResponseModel<DomainModel> postDatas(List<DomainModel> datas) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Call Highlight REST API
		RestTemplate restTemplate = restApiClient.getRestTemplate();
		// create request entity with headers
		HttpEntity<String> request = new HttpEntity<>(objectMapper.writeValueAsString(datas),
				restApiClient.getHeaders());
		// send request and parse result
		String url = restApiClient.getRootUrl() + getRestApiUrl();
		logger.debug("Calling url {} with datas\n{}", url,
				objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(datas));
		// The anonymous ParameterizedTypeReference keeps the generic type, so Jackson builds
		// DomainModel items inside the result rather than plain maps.
		ResponseEntity<RestApiResponseModel<DomainModel>> response = restTemplate.exchange(url, HttpMethod.POST,
				request, new ParameterizedTypeReference<RestApiResponseModel<DomainModel>>() {
				});
		// Serializes the whole ResponseEntity, including status and headers, just for the debug
		// log.
		logger.debug("Rest API response \n{}",
				objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response));
		return response.getBody();
	}

	@Override
	public void updateInsertedData(XSSFWorkbook workbook, RestApiResponseModel<DomainModel> response) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		List<DomainModel> listResponse = response.getResult();
		Iterator<Row> rowIterator = sheet.rowIterator();
		// Skip header row
		rowIterator.next();
		while (rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			// Rows already flagged, including rows appended by DomainsExporter, are never matched
			// again.
			if (!metadata.toIgnore.readCell(currentRow)) {
				// Takes the first returned domain, in response order, that matches the row by id,
				// else by clientRef, else by name, with name counting only when the row has no id.
				// For example, a row with clientRef "A" and no id, and a response [{name equal,
				// clientRef "B"}, {clientRef "A"}], matches the first element by name.
				DomainModel domain = listResponse.stream().filter((d) -> {
					if (d.getId() != null && d.getId().equals(metadata.id.readCell(currentRow))) {
						return true;
					} else if (d.getClientRef() != null && d.getClientRef().equals(metadata.clientRef.readCell(currentRow))) {
						return true;
					} else if (d.getName() != null && metadata.id.readCell(currentRow) == null
							&& d.getName().equals(metadata.name.readCell(currentRow))) {
						return true;
					}
					return false;
				}).findFirst().orElse(null);
				if (domain != null) {
					// createCell replaces any existing cell at that index before the value is set.
					currentRow.createCell(metadata.toIgnore.getIndex());
					currentRow.getCell(metadata.toIgnore.getIndex()).setCellValue("true");
					currentRow.createCell(metadata.id.getIndex());
					// The matched domain must carry an id; a null id would throw
					// NullPointerException here.
					currentRow.getCell(metadata.id.getIndex()).setCellValue(domain.getId().longValue());
				}
			}
		}
	}

	@Override
	public List<DomainModel> readData(Iterator<Row> rowIterator) {
		List<DomainModel> domains = new ArrayList<>();
		// The iterator is expected to start at the header row, which is skipped; an empty sheet
		// throws NoSuchElementException.
		rowIterator.next();
		while (rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			if (!metadata.toIgnore.readCell(currentRow)) {
				DomainModel domain = new DomainModel();
				domain.setClientRef(metadata.clientRef.readCell(currentRow));
				domain.setName(metadata.name.readCell(currentRow));
				// A parent is built when any of the three parent columns has a value; a
				// whitespace-only clientRef counts as empty.
				if (StringUtils.isNotBlank(metadata.parentDomainClientRef.readCell(currentRow))
						|| metadata.parentDomainId.readCell(currentRow) != null
						|| metadata.parentDomain.readCell(currentRow) != null) {
					DomainModel parentDomain = new DomainModel();
					parentDomain.setId(metadata.parentDomainId.readCell(currentRow));
					parentDomain.setClientRef(metadata.parentDomainClientRef.readCell(currentRow));
					// The explicit id and clientRef columns win; the mixed parent column is read
					// only when both are null.
					if (parentDomain.getId() == null && parentDomain.getClientRef() == null) {
						// Try getting parent (can be domain name or id)
						Object domainValue = metadata.parentDomain.readCell(currentRow);
						// Text such as "FIN" becomes the parent's clientRef and a Long such as 12
						// becomes its id; any other type leaves the parent with neither.
						if (domainValue instanceof String) {
							parentDomain.setClientRef((String) domainValue);
						} else if (domainValue instanceof Long) {
							parentDomain.setId((Long) domainValue);
						}
					}
					// The parent sent to the API carries only an id or a clientRef, never a name.
					domain.setParent(parentDomain);
				}
				domains.add(domain);
			}
		}
		return domains;
	}
}
