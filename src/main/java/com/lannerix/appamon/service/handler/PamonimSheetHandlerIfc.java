package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.ParseException;
import java.util.Map;

/**
 * Extends PamonimConstants so implementations can use its constants, such as the header names and
 * in/out values, without qualification.
 */
public interface PamonimSheetHandlerIfc extends PamonimConstants {

    /**
     * handleInOut reads this type's isChangeInOut and isBank flags to decide between income and
     * expense.
     */
    PamonimExcelSheetTypeEnum getType();

    /**
     * 
     * @param row - the row we check if its headers
     * @return - we can have list of headers, then we will return the map, otherwise we will return null
     */
    public Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> getHeadersFromRow(PamonimExcelRow row);

    /**
     * This will fill the cell value by type and sheet type
     */
    public void fillCellValue(PamonimExcelCell cell) throws ParseException;

    /**
     * This is the method to check if its header row
     */
    public boolean isHeaderRow(PamonimExcelRow row);

    /**
     * This is the method to try to build the sheet name from the row
     * @param row - the row we checking to find the sheet name in
     * @return - if its not contains, will return null, otherwise, it will return the sheet name
     */
    public String tryToFindSheetName(PamonimExcelRow row);

    /**
     * Sets whether the row is an income or an expense, by its amount and the sheet type
     * @param row - the row to update
     */
    public void handleInOut(PamonimRow row);

    /**
     * Tries to find the card or bank number in the row, returns null if not found
     */
    public String tryToFindCBNumber(PamonimExcelRow row);

}
