/*
 * Holds the cells of one CSV line keyed by column index in a lazily created TreeMap, so iteration
 * runs in ascending column order.
 */
package com.lannerix.appamon.model.csv;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimRowIfc;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CSVRow implements PamonimRowIfc{

    private Map<Integer, PamonimCellIfc> cells;

    @Override
    public Integer getFirstCellNum() {
        // Always reports column 0 as the first cell, whichever indexes were actually filled.
        return 0;
    }

    @Override
    public PamonimCellIfc getCell(Integer index) {
        PamonimCellIfc result = null;
        if (getCells() != null){
            // Returns null when no cell was put at that index.
            result = getCells().get(index);
        }
        return result;
    }

    @Override
    public Iterator<PamonimCellIfc> cellIterator() {
        return getCells().values().iterator();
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

    public void putCell(int index, CSVCell csvCell) {
        // A cell already stored at the same index is replaced.
        getCells().put(index, csvCell);
    }
}
