/*
 * Reads a column cell that may hold either a number or text, returning a Long, a String or null.
 */
package com.brinorix.highlight.excel.importer;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

public class MixedColumn extends Column<Object> {

	public MixedColumn(int index, Row row) {
		super(index, row);
	}

	@Override
	public Object readCell(Row row) {
		Cell cell = row.getCell(index);
		if (cell == null) {
			return null;
		}

		BigDecimal bd = null;
		
		switch (cell.getCellType()) {
			// Numbers truncate toward zero, so 3.8 gives 3.
			case NUMERIC:
				bd = new BigDecimal(cell.getNumericCellValue());
				return bd.setScale(0, RoundingMode.DOWN).longValue();
			// Text is returned untrimmed when it has any non-whitespace character, so numeric text
			// such as "42" stays a String; blank text gives null.
			case STRING:
				if (StringUtils.isNotBlank(cell.getStringCellValue())) {
					return cell.getStringCellValue();
				} else {
					return null;
				}
			case FORMULA:
				// Formulas are evaluated with a fresh evaluator on each call, and their result
				// follows the same number and text rules; boolean or error results give null.
				FormulaEvaluator evaluator = row.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator();
				CellValue cellValue = evaluator.evaluate(cell);
				switch (cellValue.getCellType()) {
					case NUMERIC:
						bd = new BigDecimal(cellValue.getNumberValue());
						return bd.setScale(0, RoundingMode.DOWN).longValue();
					case STRING:
						if (StringUtils.isNotBlank(cellValue.getStringValue())) {
							return cellValue.getStringValue();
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
