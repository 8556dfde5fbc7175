/*
 * Reads a column cell as a whole number, returning null for anything that cannot be read as one.
 */
package com.brinorix.highlight.excel.importer;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

public class LongColumn extends Column<Long> {

	public LongColumn(int index, Row row) {
		super(index, row);
	}

	@Override
	public Long readCell(Row row) {

		Cell cell = row.getCell(index);
		if (cell == null) {
			return null;
		}

		BigDecimal bd = null;

		switch (cell.getCellType()) {
			// Truncates toward zero: 7.9 gives 7 and -2.5 gives -2.
			case NUMERIC:
				bd = new BigDecimal(cell.getNumericCellValue());
				return bd.setScale(0, RoundingMode.DOWN).longValue();
			case STRING:
				// isNumeric accepts digits only, so "42" gives 42 while "-5", "3.2" and the empty
				// string give null.
				if (StringUtils.isNumeric(cell.getStringCellValue())) {
					bd = new BigDecimal(cell.getStringCellValue());
					return bd.setScale(0, RoundingMode.DOWN).longValue();
				} else {
					return null;
				}
			case FORMULA:
				// A new evaluator is built on every call and the formula is recomputed rather than
				// read from a stored result; a numeric or digit-only text result is then handled
				// like a plain cell.
				FormulaEvaluator evaluator = row.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator();
				CellValue cellValue = evaluator.evaluate(cell);
				switch (cellValue.getCellType()) {
					case NUMERIC:
						bd = new BigDecimal(cellValue.getNumberValue());
						return bd.setScale(0, RoundingMode.DOWN).longValue();
					case STRING:
						if (StringUtils.isNumeric(cellValue.getStringValue())) {
							bd = new BigDecimal(cellValue.getStringValue());
							return bd.setScale(0, RoundingMode.DOWN).longValue();
						} else {
							return null;
						}
					default:
						return null;
				}
			default:
				break;

		}

		return null;
	}
}
