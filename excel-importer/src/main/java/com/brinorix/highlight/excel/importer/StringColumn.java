/*
 * Turns the cell at index of a POI row into text. Numeric, string and formula cells are handled,
 * and formulas are evaluated first. The Column base class holds index and calls this for each row
 * it reads.
 */
package com.brinorix.highlight.excel.importer;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

/**
 * Reads a cell as text. Numbers are truncated toward zero, and a missing or blank cell gives null.
 */
public class StringColumn extends Column<String> {

	public StringColumn(int index, Row row) {
		super(index, row);
	}

	@Override
	public String readCell(Row row) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			return null;
		}

		switch (cell.getCellType()) {
			case NUMERIC:
				// new BigDecimal keeps the exact double, and scale 0 with DOWN then cuts the
				// fraction, so 12.7 gives "12" and -3.5 gives "-3". A date cell is numeric in POI,
				// so it also comes out as a whole number.
				return Long.toString(new BigDecimal(cell.getNumericCellValue()).setScale(0, RoundingMode.DOWN).longValue());
			case STRING:
				return StringUtils.isNotBlank(cell.getStringCellValue()) ? cell.getStringCellValue() : null;
			case FORMULA:
				// An evaluator is built from the cell's own workbook for every formula cell. Only
				// a numeric or text result is kept, and a boolean or error result gives null.
				FormulaEvaluator evaluator = row.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator();
				CellValue cellValue = evaluator.evaluate(cell);
				switch (cellValue.getCellType()) {
					case NUMERIC:
						return Long.toString(new BigDecimal(cellValue.getNumberValue()).setScale(0, RoundingMode.DOWN).longValue());
					case STRING:
						return StringUtils.isNotBlank(cellValue.getStringValue()) ? cellValue.getStringValue() : null;
					default:
						return null;
				}
			// Blank, boolean and error cells fall through to null.
			default:
				break;
		}
		return null;
	}
}
