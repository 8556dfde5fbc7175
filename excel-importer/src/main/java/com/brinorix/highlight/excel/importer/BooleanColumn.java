package com.brinorix.highlight.excel.importer;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

/**
 * Reads a cell as a flag.
 */
public class BooleanColumn extends Column<Boolean> {

	public BooleanColumn(int index, Row row) {
		super(index, row);
	}

	@Override
	public Boolean readCell(Row row) {

		Cell cell = row.getCell(index);
		// A missing or blank cell reads as false. Unsupported types such as formula or error fall
		// through to null.
		if (cell == null || cell.getCellType() == CellType.BLANK) {
			return false;
		}

		switch (cell.getCellType()) {
			case NUMERIC:
				BigDecimal bd = new BigDecimal(cell.getNumericCellValue());
				// Only values that truncate to 1 are true. 1.9 is true, while 0 and 2 are false.
				return bd.setScale(0, RoundingMode.DOWN).intValue() == 1;
			case STRING:
				// BooleanUtils accepts "true", "yes", "on" and similar, ignoring case. Any other
				// text is false.
				return BooleanUtils.toBoolean(cell.getStringCellValue());
			case BOOLEAN:
				return cell.getBooleanCellValue();
			default:
				break;
		}
		return null;
	}
}
