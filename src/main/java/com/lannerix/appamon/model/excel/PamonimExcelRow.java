/*
 * Models one row of a sheet: its index, its parent sheet, the source row it came from and its
 * PamonimExcelCell objects in a TreeMap keyed by integer, so they come back in ascending key
 * order. Header detection and sheet-name lookup are delegated to the parent sheet's handler, which
 * must therefore be set before those calls.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimRowIfc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.CellType;

public class PamonimExcelRow implements PamonimConstants{

    private int index;
    private PamonimExcelSheet sheet;
    private Map<Integer, PamonimExcelCell> cells = new TreeMap<>();
    /**
     * Rows start valid; only setIsValid changes this.
     */
    private boolean valid = true;
    private PamonimRowIfc originalRow;

    public PamonimExcelRow(int index, PamonimExcelSheet sheet, PamonimRowIfc row) {
        this.index = index;
        this.sheet = sheet;
        this.originalRow = row;
    }

    public PamonimRowIfc getOriginalRow() {
        return originalRow;
    }

    public void setOriginalRow(PamonimRowIfc originalRow) {
        this.originalRow = originalRow;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PamonimExcelSheet getSheet() {
        return sheet;
    }

    public void setSheet(PamonimExcelSheet sheet) {
        this.sheet = sheet;
    }

    public Map<Integer, PamonimExcelCell> getCells() {
        return cells;
    }

    public List<PamonimExcelCell> getCellsAsList() {
        // Returns a copy, so changes to the list do not alter the row's map.
        return new ArrayList<>(getCells().values());
    }

    public void setCells(Map<Integer, PamonimExcelCell> cells) {
        this.cells = cells;
    }

    public boolean isValid() {
        return valid;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }

    public void addCell(Integer key, PamonimExcelCell cell) {
        getCells().put(key, cell);
    }

    public boolean areAllCellsString() {
        boolean result = true;
        for (PamonimExcelCell cell : getCells().values()) {
            CellType cellType = cell.getOriginalCell().getCellType();
            // BLANK cells count as string; a row whose cells wrap CSVCell always passes because
            // CSVCell reports STRING, and a row with no cells also returns true.
            if (!cellType.equals(CellType.STRING) && !cellType.equals(CellType.BLANK)){
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return getCells().isEmpty();
    }

    public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeaderFromRowIfPossible() {
        Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = null;

        // Returns null, not an empty map, when the handler says this is not a header row.
        if (getSheet().getHandler().isHeaderRow(this)){
            headers = getSheet().getHandler().getHeadersFromRow(this);
        }

        return headers;
    }

    public String tryToFindSheetName() {
        return getSheet().getHandler().tryToFindSheetName(this);
    }

}
