/*
 * Base for typed column readers bound to one column index; the constructor remembers the formula
 * of that cell in a template row, so createCell can put the same formula text into newly created
 * rows.
 */
package com.brinorix.highlight.excel.importer;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

public abstract class Column<T> {

    protected int index;
    protected String formula;
    protected Row row;

    public Column(int index, Row row) {
        this.index = index;
        this.row = row;
        if (this.row.getCell(index) != null && CellType.FORMULA.equals(this.row.getCell(index).getCellType()))
            this.formula = this.row.getCell(index).getCellFormula();
    }

    public int getIndex() {
        return index;
    }

    public void createCell(Row row, int rowIndex) {
        row.createCell(index);
        if (this.formula != null) {
            row.getCell(index).setCellFormula(this.formula);
        }
    }

    public abstract T readCell(Row row);
}
