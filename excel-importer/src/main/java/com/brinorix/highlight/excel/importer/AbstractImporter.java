/*
 * Base for importers that read one workbook sheet into a list of models, post the whole list as a
 * single JSON request to a REST endpoint, and hand the parsed response back to the subclass.
 * importData drives the flow: the sheet named after getSheetName is read through readData, the
 * list goes to postDatas, counts of accepted and rejected entries are logged, and
 * updateInsertedData receives the full response so it can write results into the same workbook.
 * Short progress markers are also printed to standard output for the operator.
 */
package com.brinorix.highlight.excel.importer;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractImporter<D, T> {

    private final static Logger logger = LogManager.getLogger(AbstractImporter.class);

    protected RestApiClient restApiClient;

    protected T metadata;

    public AbstractImporter(RestApiClient restApiClient, T metadata) {
        this.restApiClient = restApiClient;
        this.metadata = metadata;
    }

    public abstract ExcelSheetName getSheetName();

    public abstract String getRestApiUrl();

    public abstract void updateInsertedData(XSSFWorkbook workbook, RestApiResponseModel<D> result);

    /**
     * A fresh ObjectMapper is built on each call; the target URL is the client's root URL followed
     * by the subclass path, and the body is the JSON array of datas sent with the client's
     * headers.
     */
    public RestApiResponseModel<D> postDatas(List<D> datas) throws IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        RestTemplate restTemplate = restApiClient.getRestTemplate();
        HttpEntity<String> request = new HttpEntity<>(objectMapper.writeValueAsString(datas), restApiClient.getHeaders());
        String url = restApiClient.getRootUrl() + getRestApiUrl();
        logger.debug("Calling url {} with datas\n{}", url, objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(datas));
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, request, String.class);
        // The element type is the subclass's own D, so the entries are read as that model.
        Class<?> dataClass = ResolvableType.forClass(AbstractImporter.class, getClass()).getGeneric(0).resolve();
        RestApiResponseModel<D> result = objectMapper.readValue(response.getBody(),
                objectMapper.getTypeFactory().constructParametricType(RestApiResponseModel.class, dataClass));
        logger.debug("Rest API response \n{}", objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(result));
        return result;
    }

    public abstract List<D> readData(Iterator<Row> rows);

    public void importData(XSSFWorkbook workbook) throws IOException {

        logger.info("********** Start import process: {} **********", getSheetName());
        Sheet sheet = workbook.getSheet(getSheetName().name());
        // readData receives every row of the sheet, header rows included, so skipping them is up
        // to the subclass.
        List<D> datas = readData(sheet.rowIterator());
        System.out.print(" * ");
        logger.info("{} data(s) to process", datas.size());
        RestApiResponseModel<D> result = postDatas(datas);
        if (!CollectionUtils.isEmpty(result.getResult())) {
            System.out.print(" + ");
            logger.info("{} data(s) added", result.getResult().size());
        }
        if (!CollectionUtils.isEmpty(result.getError())) {
            System.out.print(" - ");
            logger.warn("{} data(s) in error , see application log for details", result.getError().size());
        }
        System.out.println();
        updateInsertedData(workbook, result);
    }

    /**
     * Numbers are truncated toward zero and returned as text, so 12.9 gives "12" and -3.7 gives
     * "-3"; strings come back unchanged, even when empty. Formula cells are not evaluated here
     * and, like blank, boolean and error cells, yield null.
     */
    public String readValue(Cell cell) {

        if (cell == null) {
            return null;
        }
        switch (cell.getCellType()) {
            case NUMERIC:
                BigDecimal bd = new BigDecimal(cell.getNumericCellValue());
                return Long.toString(bd.setScale(0, RoundingMode.DOWN).longValue());
            case STRING:
                return cell.getStringCellValue();
            default:
                break;
        }
        return null;

    }
}
