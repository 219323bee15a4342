/*
 * Adapts an Apache POI cell to PamonimCellIfc; every call except the string read is forwarded
 * straight to the wrapped cell.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellIfc;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;

public class OriginalExcelCell implements PamonimCellIfc {

    private Cell cell;

    public OriginalExcelCell(Cell cell) {
        this.cell = cell;
    }


    @Override
    public String getStringCellValue() {
        String result = null;
        // Only STRING cells yield text; numeric, formula, blank and other types give null here
        // rather than a converted value.
        if (cell.getCellType() ==  CellType.STRING){
            result = cell.getStringCellValue();
        }

        return result;
    }

    @Override
    public int getColumnIndex() {
        return cell.getColumnIndex();
    }

    @Override
    public CellType getCellType() {
        return cell.getCellType();
    }

    @Override
    public Date getDateCellValue() {
        return cell.getDateCellValue();
    }

    @Override
    public Double getNumericCellValue() {
        // The primitive double from POI is boxed into a Double.
        return cell.getNumericCellValue();
    }

    @Override
    public CellStyle getCellStyle() {
        return cell.getCellStyle();
    }

}
