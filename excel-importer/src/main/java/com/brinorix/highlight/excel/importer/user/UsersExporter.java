/*
 * Fetches users with their roles from the REST API and appends the ones the sheet does not already
 * hold. getDatas issues a GET to the root URL plus "/users?expand=role" and logs the result as
 * pretty-printed JSON. writeDatas first collects the numeric ids found in the id column of every
 * row after the first. It then appends one row per fetched user whose id was not collected,
 * filling it from the user and flagging it so the importer leaves it alone.
 */
package com.brinorix.highlight.excel.importer.user;

import com.brinorix.highlight.excel.importer.AbstractExporter;
import com.brinorix.highlight.excel.importer.ExcelSheetName;
import com.brinorix.highlight.excel.importer.RestApiClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

public class UsersExporter extends AbstractExporter<UserModel, UserMetadata> {
	private static final Logger logger = LogManager.getLogger(UsersExporter.class);

	/* ------------------------------------------ Constructor ------------------------------------------ */
	public UsersExporter(RestApiClient restApiClient, UserMetadata userMetadata) {
		super(restApiClient, userMetadata);
	}

	@Override
	public ExcelSheetName getSheetName() {
		return ExcelSheetName.Users;
	}

	@Override
	public String getRestApiUrl() {
		return "/users?expand=role";
	}

	@Override
	public List<UserModel> getDatas() throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		RestTemplate restTemplate = restApiClient.getRestTemplate();
		HttpEntity<String> request = new HttpEntity<>(restApiClient.getHeaders());
		String url = restApiClient.getRootUrl() + getRestApiUrl();
		logger.debug("Calling url {}", url);
		ResponseEntity<UserModel[]> response = restTemplate.exchange(url, HttpMethod.GET, request, UserModel[].class);
		// Gives a fixed-size list view over the response array.
		List<UserModel> listUsers = Arrays.asList(response.getBody());
		logger.debug("Rest API response \n{}", objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listUsers));
		return listUsers;
	}

	@Override
	public void writeDatas(List<UserModel> datas, XSSFWorkbook workbook) {
		XSSFSheet sheet = workbook.getSheet(getSheetName().name());
		// Zero-based index of the last row. indexRow is incremented before each createRow, so new
		// rows go directly below it; with a header and three data rows it is 3, and the first
		// appended row is 4.
		int indexRow = sheet.getLastRowNum();
		List<Long> existingData = new ArrayList<>();
		Iterator<Row> rowIterator = sheet.rowIterator();
		// Skips the header row, which means the sheet must have at least one row or next() throws.
		rowIterator.next();
		while (rowIterator.hasNext()){
			Row currentRow = rowIterator.next();
			if (currentRow.getCell(metadata.id.getIndex()) != null){
				// Numeric cells come back as double; truncating toward zero turns 42.0 into 42 so
				// it can be compared with the users' Long ids.
				BigDecimal bd = new BigDecimal(currentRow.getCell(metadata.id.getIndex()).getNumericCellValue());
				existingData.add(bd.setScale(0, RoundingMode.DOWN).longValue());
			}
		}
		for (UserModel user : datas) {
			// Users whose id is already in the sheet are skipped, so running the export again does
			// not duplicate rows; the lookup is a linear scan of the collected ids.
			if (!existingData.contains(user.getId())){
				indexRow++;
				Row row = sheet.createRow(indexRow);
				row.setRowStyle(workbook.createCellStyle());
				// This cell and the domainId and domainClientRef cells are produced by the column
				// object from the row index alone, with no value from the user.
				metadata.idLabel.createCell(row, indexRow);
				row.createCell(metadata.clientRef.getIndex());
				row.getCell(metadata.clientRef.getIndex()).setCellValue(user.getClientRef());
				row.createCell(metadata.email.getIndex());
				row.getCell(metadata.email.getIndex()).setCellValue(user.getEmail());
				row.createCell(metadata.firstName.getIndex());
				row.getCell(metadata.firstName.getIndex()).setCellValue(user.getFirstName());
				row.createCell(metadata.lastName.getIndex());
				row.getCell(metadata.lastName.getIndex()).setCellValue(user.getLastName());
				row.createCell(metadata.role.getIndex());
				// Role and domain cells are created even when the user has no roles, and then stay
				// empty.
				row.createCell(metadata.domain.getIndex());
				if (CollectionUtils.isNotEmpty(user.getRoles()))
				{
					// Only the first role and its domain's name are written; further roles are
					// dropped.
					row.getCell(metadata.role.getIndex()).setCellValue(user.getRoles().get(0).getRole());
					row.getCell(metadata.domain.getIndex()).setCellValue(user.getRoles().get(0).getDomain().getName());
				}
				row.createCell(metadata.toIgnore.getIndex());
				// Marks exported rows the same way updateInsertedData marks rows the server
				// accepted, so readData does not send them again.
				row.getCell(metadata.toIgnore.getIndex()).setCellValue("true");
				row.createCell(metadata.id.getIndex());
				// The server id recorded here is what the duplicate check reads on the next
				// export.
				row.getCell(metadata.id.getIndex()).setCellValue(user.getId());
				metadata.domainId.createCell(row, indexRow);
				metadata.domainClientRef.createCell(row, indexRow);
			}
		}

	}
}
