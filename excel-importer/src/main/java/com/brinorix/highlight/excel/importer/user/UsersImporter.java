/*
 * Turns the Users sheet into user models, posts them to the REST API and records the outcome in
 * the sheet. readData walks the rows after the first, skips flagged rows and builds a UserModel
 * per row, with either a plain role or a role tied to a domain. postDatas sends the list as JSON
 * to the root URL plus "/users" and returns the parsed response body. updateInsertedData takes
 * that response, finds each unflagged row's user in it by id or client reference, and writes back
 * the flag and the server id.
 */
package com.brinorix.highlight.excel.importer.user;

import com.brinorix.highlight.excel.importer.AbstractImporter;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.RestApiClient;
import com.brinorix.highlight.excel.importer.RestApiResponseModel;
import com.brinorix.highlight.excel.importer.domain.DomainModel;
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

public class UsersImporter extends AbstractImporter<UserModel, UserMetadata> {
	private static final Logger logger = LogManager.getLogger(UsersImporter.class);

	/* ------------------------------------------ Constructor ------------------------------------------ */
	public UsersImporter(RestApiClient restApiClient, UserMetadata userMetadata) {
		super(restApiClient, userMetadata);
	}

	@Override
	public ExcelSheetName getSheetName() {
		return ExcelSheetName.Users;
	}

	@Override
	public String getRestApiUrl() {
		return "/users";
	}

	@Override
	public RestApiResponseModel<UserModel> postDatas(List<UserModel> data) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		RestTemplate restTemplate = restApiClient.getRestTemplate();
		HttpEntity<String> request =
				new HttpEntity<>(objectMapper.writeValueAsString(data), restApiClient.getHeaders());
		String url = restApiClient.getRootUrl() + getRestApiUrl();
		logger.debug("Calling url {} with datas\n{}", url, objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(data));
		// The anonymous ParameterizedTypeReference carries the full generic type, which a plain
		// class literal cannot express because of erasure, so the result list deserializes as
		// UserModel.
		ResponseEntity<RestApiResponseModel<UserModel>> response = restTemplate.exchange(url,
				HttpMethod.POST, request, new ParameterizedTypeReference<RestApiResponseModel<UserModel>>() {
				});
		// Logs the whole ResponseEntity, status and headers included, while only the body is
		// returned.
		logger.debug("Rest API response \n{}",
				objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(response));
		return response.getBody();

	}

	@Override
	public void updateInsertedData(XSSFWorkbook workbook, RestApiResponseModel<UserModel> response) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		List<UserModel> listResponse = response.getResult();
		// read all and compare to server response
		Iterator<Row> rowIterator = sheet.rowIterator();
		// Skips the header row, as readData does.
		rowIterator.next();
		while (rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			if (metadata.toIgnore.readCell(currentRow)){
				continue;
			}
			// A response user matches if its id equals the row's id or, failing that, its client
			// reference equals the row's; a row with no id but client reference "X" matches the
			// returned user whose client reference is "X". The first match in response order wins.
			UserModel user = listResponse.stream().filter(u -> {
				if (u.getId() != null && u.getId().equals(metadata.id.readCell(currentRow))) {
					return true;
				}
				if (u.getClientRef() != null && u.getClientRef().equals(metadata.clientRef.readCell(currentRow))) {
					return true;
				}
				return false;
			}).findFirst().orElse(null);
			// Rows with no counterpart in the response are left unflagged, so a later import sends
			// them again.
			if (user != null) {
				currentRow.createCell(metadata.toIgnore.getIndex());
				currentRow.getCell(metadata.toIgnore.getIndex()).setCellValue("true");
				currentRow.createCell(metadata.id.getIndex());
				// Stores the server id so the exporter's duplicate check recognises this user.
				currentRow.getCell(metadata.id.getIndex()).setCellValue(user.getId());
			}
		}
	}

	@Override
	public List<UserModel> readData(Iterator<Row> rowIterator) {
		List<UserModel> users = new ArrayList<>();
		// read rows
		rowIterator.next();
		while (rowIterator.hasNext()) {
			Row currentRow = rowIterator.next();
			// bypass ignored rows
			if (metadata.toIgnore.readCell(currentRow)) {
				continue;
			}
			// Read data
			UserModel user = new UserModel();
			user.setClientRef(metadata.clientRef.readCell(currentRow));
			user.setEmail(metadata.email.readCell(currentRow));
			user.setFirstName(metadata.firstName.readCell(currentRow));
			user.setLastName(metadata.lastName.readCell(currentRow));

			// Set role
			if (!StringUtils.isNotBlank(metadata.domainClientRef.readCell(currentRow))
					&& metadata.domainId.readCell(currentRow) == null && metadata.domain.readCell(currentRow) == null) {
				user.setRole(metadata.role.readCell(currentRow));
			} else {
				UserRoleModel userRole = new UserRoleModel();
				DomainModel domain = new DomainModel();
				domain.setId(metadata.domainId.readCell(currentRow));
				domain.setClientRef(metadata.domainClientRef.readCell(currentRow));
				// The explicit domainId and domainClientRef columns take precedence, and the mixed
				// domain column is read only when both of them are null.
				if (domain.getId() == null && domain.getClientRef() == null) {
					Object domainValue = metadata.domain.readCell(currentRow);
					// A String becomes the client reference and a Long the id. Any other value
					// leaves the domain with neither set.
					if(domainValue instanceof String) {
						domain.setClientRef((String) domainValue);
					}
					else if(domainValue instanceof Long) {
						domain.setId((Long) domainValue);
					}
				}
				userRole.setDomain(domain);
				userRole.setRole(metadata.role.readCell(currentRow));
				// The user always gets a single-element role list here, and the plain role field
				// stays unset.
				user.setRoles(Arrays.asList(userRole));
			}
			users.add(user);
		}
		return users;
	}
}
