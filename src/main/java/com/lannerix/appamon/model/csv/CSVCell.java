/*
 * Wraps one text value read from a CSV line as a PamonimCellIfc, so CSV data goes through the same
 * cell interface as spreadsheet cells; typed values come only from parsing the stored text when
 * they are asked for.
 */
package com.lannerix.appamon.model.csv;

import com.lannerix.appamon.model.PamonimCellIfc;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;

public class CSVCell implements PamonimCellIfc {

    private String value;
    private int columnIndex;
    private DateFormat dateFormat =
            new SimpleDateFormat("dd/MM/yyyy");

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getStringCellValue() {
        return getValue();
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public CellType getCellType() {
        // Every CSV cell reports STRING, whatever its text holds, so typed reads must go through
        // the parsing getters below.
        return CellType.STRING;
    }

    @Override
    public Date getDateCellValue() {

        try{
            return dateFormat.parse(getValue());
        } catch (ParseException e){
            // Unparseable text surfaces as an unchecked exception that wraps the ParseException.
            throw new RuntimeException(e);
        }

    }

    @Override
    public Double getNumericCellValue() {

        Number parse = null;
        try{
            // Uses US grouping and decimal marks, so "1,234.5" gives 1234.5.
            parse = NumberFormat.getNumberInstance(Locale.US).parse(getValue());
        } catch (ParseException e){
            throw new RuntimeException(e);
        }

        return parse.doubleValue();
    }

    @Override
    public CellStyle getCellStyle() {
        return null;
    }
}
