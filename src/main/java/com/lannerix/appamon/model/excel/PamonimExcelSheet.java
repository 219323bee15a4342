/*
 * Describes one sheet as it is processed. It keeps the source sheet behind the sheet interface,
 * its position in the owning file, an assigned sheet type and a handler. It also holds maps of
 * converted rows and header cells, which other code fills through the setters and addPamonimRow.
 * The two getFirstCellValue methods read straight from the source sheet to fetch the string in a
 * row's leftmost cell.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.PamonimSheetIfc;
import com.lannerix.appamon.service.handler.PamonimSheetHandlerIfc;

import java.util.HashMap;
import java.util.Map;

public class PamonimExcelSheet {

    private String name;
    private int index;
    private PamonimExcelFile file;
    private PamonimSheetIfc originalSheet;
    private Map<Integer, PamonimExcelRow> rows;
    private Map<Integer, PamonimRow> pamonimRows;
    private Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> header;
    private PamonimExcelSheetTypeEnum sheetType;
    /**
     * Starts at 0 and is set only by the four-argument constructor, which copies index into it.
     * setIndex does not change it.
     */
    private int sheetNum = 0;
    private PamonimSheetHandlerIfc handler;

    public PamonimSheetHandlerIfc getHandler() {
        return handler;
    }

    public void setHandler(PamonimSheetHandlerIfc handler) {
        this.handler = handler;
    }

    public PamonimExcelSheet(){

    }

    public PamonimExcelSheetTypeEnum getSheetType() {
        return sheetType;
    }

    public void setSheetType(PamonimExcelSheetTypeEnum type){
        this.sheetType = type;
    }

    /**
     * The name joins the source sheet name and sheetIndex: "Orders" and 2 give "Orders-2", and a
     * null sheetIndex gives "Orders-null". The rows, pamonimRows and header maps stay null here.
     */
    public PamonimExcelSheet(PamonimSheetIfc sheet, int index, PamonimExcelFile file, Integer sheetIndex) {
        this.name = sheet.getSheetName()+"-"+sheetIndex;
        this.originalSheet = sheet;
        this.index = index;
        this.file = file;
        this.sheetNum = index;
    }

    public Map<Integer, PamonimRow> getPamonimRows() {
        return pamonimRows;
    }

    public void setPamonimRows(Map<Integer, PamonimRow> pamonimRows) {
        this.pamonimRows = pamonimRows;
    }

    public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeader() {
        return header;
    }

    public void setHeader(Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> header) {
        this.header = header;
    }

    public Map<Integer, PamonimExcelRow> getRows() {
        return rows;
    }

    public PamonimSheetIfc getOriginalSheet() {
        return originalSheet;
    }

    public void setOriginalSheet(PamonimSheetIfc originalSheet) {
        this.originalSheet = originalSheet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PamonimExcelFile getFile() {
        return file;
    }

    public void setFile(PamonimExcelFile file) {
        this.file = file;
    }

    public void setRows(Map<Integer, PamonimExcelRow> rows) {
        this.rows = rows;
    }

    public int getSheetNum() {
        return sheetNum;
    }

    /**
     * Creates a HashMap on the first call. A later row with the same number replaces the earlier
     * one, and the map keeps no row order.
     */
    public void addPamonimRow(Integer rowNumber, PamonimRow row){
        if (getPamonimRows() == null){
            setPamonimRows(new HashMap<>());
        }
        getPamonimRows().put(rowNumber, row);
    }

    /**
     * Needs an original sheet, because the no-argument constructor leaves it null. Uses the first
     * row number the source sheet reports: 0 for CSV sheets, the smallest stored key for Excel
     * sheets. Returns null when that row or its first cell number is absent.
     */
    public String getFirstCellValue(){
        String result = null;
        int firstRow = getOriginalSheet().getFirstRowNum();
        PamonimRowIfc row = getOriginalSheet().getRow(firstRow);
        Integer firstCellNum = row != null ? row.getFirstCellNum() : null;
        if(firstCellNum != null){
            PamonimCellIfc cell = row.getCell(firstCellNum);
            result =  cell.getStringCellValue();
        }

        return result;
    }

    /**
     * Does the same lookup for a chosen row, using the source sheet's own keys: POI row numbers
     * for Excel, putRow indexes for CSV. A missing row gives null.
     */
    public String getFirstCellValueInRow(int rowNumber){
        String result = null;
        PamonimRowIfc row = getOriginalSheet().getRow(rowNumber);
        if (row != null) {
            Integer firstCellNum = row.getFirstCellNum();
            if (firstCellNum != null) {
                PamonimCellIfc cell = row.getCell(firstCellNum);
                result = cell.getStringCellValue();
            }
        }

        return result;
    }


}
