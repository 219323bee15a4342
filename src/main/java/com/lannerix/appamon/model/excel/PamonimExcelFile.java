/*
 * Describes one input file by index, name and path, and collects the sheets read from it in
 * insertion order.
 */
package com.lannerix.appamon.model.excel;

import java.util.ArrayList;
import java.util.List;

public class PamonimExcelFile {

    private int fileIndex;
    private String name;
    private String path;
    private String sheetNamePrefix;

    /**
     * Starts as an empty list; addSheet appends to whichever list is held, so a list handed to
     * setSheets is itself modified.
     */
    private List<PamonimExcelSheet> sheets = new ArrayList<>();

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<PamonimExcelSheet> getSheets() {
        return sheets;
    }

    /**
     * Replaces the list by reference rather than copying its entries.
     */
    public void setSheets(List<PamonimExcelSheet> sheets) {
        this.sheets = sheets;
    }

    public String getSheetNamePrefix() {
        return sheetNamePrefix;
    }

    public void setSheetNamePrefix(String sheetNamePrefix) {
        this.sheetNamePrefix = sheetNamePrefix;
    }

    public void addSheet(PamonimExcelSheet sheet) {
        getSheets().add(sheet);
    }
}
