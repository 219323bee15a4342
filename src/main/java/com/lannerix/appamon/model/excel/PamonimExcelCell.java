/*
 * Ties a source cell to its position, row and sheet, and carries a type and value that other code
 * assigns later. The sheet is taken from the row when the cell is built, so the row must already
 * know its sheet.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimCellTypeEnum;

import org.apache.poi.ss.usermodel.CellType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PamonimExcelCell {

    /**
     * Position as given by the creator; it is not read from the source cell's column index.
     */
    private int index;
    private PamonimExcelRow row;
    private PamonimExcelSheet sheet;
    /**
     * This and value start null; the constructor derives neither from the source cell, so callers
     * must set them.
     */
    private PamonimCellTypeEnum cellType;
    private PamonimCellIfc originalCell;
    private Object value;

    private static final Logger log = LoggerFactory.getLogger(PamonimExcelCell.class);

    public PamonimExcelCell(int index, PamonimExcelRow row, PamonimCellIfc originalCell) {
        this.index = index;
        this.row = row;
        // Copied once: a later setRow does not update the sheet, so moving a cell needs both
        // setters.
        this.sheet = row.getSheet();
        this.originalCell = originalCell;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PamonimExcelRow getRow() {
        return row;
    }

    public void setRow(PamonimExcelRow row) {
        this.row = row;
    }

    public PamonimExcelSheet getSheet() {
        return sheet;
    }

    public void setSheet(PamonimExcelSheet sheet) {
        this.sheet = sheet;
    }

    public PamonimCellTypeEnum getCellType() {
        return cellType;
    }

    public void setCellType(PamonimCellTypeEnum cellType) {
        this.cellType = cellType;
    }

    public PamonimCellIfc getOriginalCell() {
        return originalCell;
    }

    public void setOriginalCell(PamonimCellIfc originalCell) {
        this.originalCell = originalCell;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void logCell(){

        CellType originalCellType = getOriginalCell().getCellType();


        switch (originalCellType){
            case STRING :
                String stringCellValue = getOriginalCell().getStringCellValue();
                break;
            case NUMERIC:
                double numericCellValue = getOriginalCell().getNumericCellValue();
                break;
        }
    }

}
