/*
 * Holds the rows of one delimited-text sheet in an integer-keyed map and exposes them through the
 * sheet interface. Callers look up a row by number or walk all rows. Rows are added with putRow,
 * and the sheet name comes from the file name.
 */
package com.lannerix.appamon.model.csv;

import com.lannerix.appamon.model.OriginalSheetTypeEnum;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.PamonimSheetIfc;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CSVSheet implements PamonimSheetIfc {

    private String fileName;
    private Map<Integer, PamonimRowIfc> rows;
    private OriginalSheetTypeEnum originalSheetTypeEnum;

    /**
     * Creates the TreeMap on first use, so lookups and iteration never see a null map. Rows come
     * back in ascending key order unless setRows installs a different kind of map.
     */
    public Map<Integer, PamonimRowIfc> getRows() {
        if (rows == null){
            rows = new TreeMap<>();
        }
        return rows;
    }

    public void setRows(Map<Integer, PamonimRowIfc> rows) {
        this.rows = rows;
    }

    public CSVSheet(String fileName){
        setFileName(fileName);
        setOriginalSheetTypeEnum(OriginalSheetTypeEnum.CSV);
    }

    public CSVSheet(String fileName, OriginalSheetTypeEnum type){
        setFileName(fileName);
        setOriginalSheetTypeEnum(type);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    @Override
    public String getSheetName() {
        // Drops the last extension: "report.csv" gives "report" and "a.b.csv" gives "a.b". For a
        // name with no dot, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return getFileName().substring(0, getFileName().lastIndexOf('.'));
    }

    @Override
    public Iterator<PamonimRowIfc> iterator() {
        Iterator<PamonimRowIfc> iterator = getRows().values().iterator();

        return iterator;
    }

    @Override
    public int getFirstRowNum() {
        return 0;
    }

    @Override
    public PamonimRowIfc getRow(int rowNumber) {
        return getRows().get(rowNumber);
    }

    @Override
    public OriginalSheetTypeEnum getOriginalSheetType() {
        return originalSheetTypeEnum;
    }

    public void setOriginalSheetTypeEnum(OriginalSheetTypeEnum originalSheetTypeEnum) {
        this.originalSheetTypeEnum = originalSheetTypeEnum;
    }

    public void putRow(Integer index, CSVRow csvRow) {
        getRows().put(index, csvRow);
    }
}
