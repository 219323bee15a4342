/*
 * Builds a view of an Apache POI row in its constructor by wrapping each cell in OriginalExcelCell
 * and storing it in a TreeMap keyed by column index. The other methods only read that map, so
 * iteration and the first-cell lookup follow ascending column order.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimRowIfc;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

public class OriginalExcelRow implements PamonimRowIfc {

    private Map<Integer, PamonimCellIfc> cells;

    public OriginalExcelRow(Row row) {
        Iterator<Cell> iterator = row.iterator();
        while (iterator.hasNext()){
            Cell cell = iterator.next();
            // Text equal to "null" in any letter case is blanked in the POI cell itself, not only
            // in this wrapper.
            if (cell.getCellType() == CellType.STRING && cell.getStringCellValue().equalsIgnoreCase("null")){
                cell.setCellValue("");
            }
            OriginalExcelCell oc = new OriginalExcelCell(cell);
            getCells().put(cell.getColumnIndex(), oc);
        }
    }

    public Map<Integer, PamonimCellIfc> getCells() {
        if (cells == null){
            cells = new TreeMap<>();
        }

        return cells;
    }

    public void setCells(Map<Integer, PamonimCellIfc> cells) {
        this.cells = cells;
    }

    @Override
    public Integer getFirstCellNum(){
        // Gives the smallest column index present, e.g. cells at 3 and 7 give 3; null when the row
        // had no cells.
        Integer result = null;
        Set<Integer> keys = getCells().keySet();
        if(keys.size() > 0){
            result = keys.iterator().next();
        }

        return result;
    }

    @Override
    public PamonimCellIfc getCell(Integer cellIndex) {
        return getCells().get(cellIndex);

    }

    @Override
    public Iterator<PamonimCellIfc> cellIterator() {
        return getCells().values().iterator();
    }


}
