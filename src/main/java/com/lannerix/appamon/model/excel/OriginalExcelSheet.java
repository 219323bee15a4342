/*
 * Wraps an Apache POI sheet from either an .xlsx or an .xls workbook. At construction it copies
 * each row into a TreeMap keyed by POI's zero-based row number. The two constructors differ only
 * in the POI sheet class they take and the type tag they record. Later lookups, iteration and
 * first-row queries read that map, not the POI sheet.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.OriginalSheetTypeEnum;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.PamonimSheetIfc;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class OriginalExcelSheet implements PamonimSheetIfc {

    private String sheetName;
    private OriginalSheetTypeEnum originalSheetType;
    private Map<Integer, PamonimRowIfc> rows;

    public OriginalExcelSheet(XSSFSheet sheet) {
        setSheetName(sheet.getSheetName());
        setOriginalSheetType(OriginalSheetTypeEnum.XLSX);
        //This trick ensures that we get the data properly even if it doesn't start from first few rows
        Iterator<Row> rowIterator = sheet.rowIterator();
        // POI's row iterator yields only rows that exist in the file, so the keys can have gaps.
        // For example, if rows 0-1 and 4-6 were never written, the keys are 2, 3, 7.
        while (rowIterator.hasNext()){
            Row row = rowIterator.next();
            OriginalExcelRow originalExcelRow = new OriginalExcelRow(row);
            getRows().put(row.getRowNum(), originalExcelRow);
        }

    }

    public Map<Integer, PamonimRowIfc> getRows() {
        if (rows == null){
            rows = new TreeMap<>();
        }

        return rows;
    }

    public void setRows(Map<Integer, PamonimRowIfc> rows) {
        this.rows = rows;
    }

    public OriginalExcelSheet(HSSFSheet sheet) {
        setSheetName(sheet.getSheetName());
        setOriginalSheetType(OriginalSheetTypeEnum.XLS);
        Iterator<Row> rowIterator = sheet.rowIterator();
        while (rowIterator.hasNext()){
            Row row = rowIterator.next();
            OriginalExcelRow originalExcelRow = new OriginalExcelRow(row);
            getRows().put(row.getRowNum(), originalExcelRow);
        }

    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public String getSheetName() {
        return sheetName;
    }

    @Override
    public Iterator<PamonimRowIfc> iterator() {
        return getRows().values().iterator();
    }

    @Override
    public int getFirstRowNum() {
        // A TreeMap's first key is its smallest, so rows stored at 4 and 9 give 4. An empty sheet
        // gives 0.
        return getRows().isEmpty() ? 0 : getRows().keySet().iterator().next();
    }

    @Override
    public PamonimRowIfc getRow(int rowIndex) {
        // Returns null for a row number with no stored row, such as a gap in the keys.
        return getRows().get(rowIndex);
    }

    @Override
    public OriginalSheetTypeEnum getOriginalSheetType() {
        return originalSheetType;
    }

    public void setOriginalSheetType(OriginalSheetTypeEnum originalSheetType) {
        this.originalSheetType = originalSheetType;
    }
}
