/*
 * Gathers what one output workbook needs: its name and location, the input files keyed by string,
 * the target sheet name and type metadata keyed by integer, all fixed at construction. Rows, read
 * statistics and comparison statistics are filled in afterwards. getAllSheets flattens the sheets
 * of every input file, and hasEmptySheets checks the recorded read statistics.
 */
package com.lannerix.appamon.model.excel;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.stats.ComparisonStats;
import com.lannerix.appamon.model.stats.SheetReadStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PamonimExcelResultFile {

    private final String fileName;
    private final String filePath;
    private final Map<String, PamonimExcelFile> pamonimExcelFiles;
    /**
     * Null until setAllRows is called; comparisonStats likewise starts null.
     */
    private List<PamonimRow> allRows;
    private final Map<Integer, PamonimCellTypeEnum> metaData;
    private final String newSheetName;
    private ArrayList<SheetReadStats> sheetReadStats = new ArrayList<>();
    private ComparisonStats comparisonStats;

    public PamonimExcelResultFile(String fileName, String filePath, Map<String, PamonimExcelFile> pamonimExcelFiles,
                                  String sheetName, Map<Integer, PamonimCellTypeEnum> metaData) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.pamonimExcelFiles = pamonimExcelFiles;
        this.newSheetName = sheetName;
        this.metaData = metaData;
    }

    public ComparisonStats getComparisonStats() {
        return comparisonStats;
    }

    public void setComparisonStats(ComparisonStats comparisonStats) {
        this.comparisonStats = comparisonStats;
    }

    public Map<Integer, PamonimCellTypeEnum> getMetaData() {
        return metaData;
    }

    public String getNewSheetName() {
        return newSheetName;
    }

    public List<PamonimRow> getAllRows() {
        return allRows;
    }

    public void setAllRows(List<PamonimRow> allRows) {
        this.allRows = allRows;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Map<String, PamonimExcelFile> getPamonimExcelFiles() {
        return pamonimExcelFiles;
    }

    public String getFullFileName() {
        // Plain concatenation with no separator added: path "out/" and name "r.xlsx" give
        // "out/r.xlsx", so the path must end with its own separator.
        return getFilePath() + getFileName();
    }

    public void setReadStats(ArrayList<SheetReadStats> sheetReadStats) {
        this.sheetReadStats = sheetReadStats;
    }

    public ArrayList<SheetReadStats> getReadStats(){
        return this.sheetReadStats;
    }

    public List<PamonimExcelSheet> getAllSheets() {
        List<PamonimExcelSheet> result = new ArrayList<>();
        Collection<PamonimExcelFile> values = getPamonimExcelFiles().values();
        // Order follows the map's iteration order, then each file's sheet order; the result is a
        // fresh list, so adding to it does not affect the files.
        for (PamonimExcelFile file : values) {
            List<PamonimExcelSheet> sheets = file.getSheets();
            result.addAll(sheets);
        }


        return result;
    }

    public void addReadStat(SheetReadStats sheetReadStats) {
        getReadStats().add(sheetReadStats);
    }

    public boolean hasEmptySheets() {
        boolean result = false;
        // Having no recorded statistics counts as empty, so a result with nothing read reports
        // true.
        if (getReadStats().size() == 0){
            result = true;
        } else {
            for (SheetReadStats stats : getReadStats()) {
                // One sheet with zero original records is enough; counts 12, 0, 5 stop at the
                // second and return true.
                if (stats.getOriginalRecordsNumber() == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
