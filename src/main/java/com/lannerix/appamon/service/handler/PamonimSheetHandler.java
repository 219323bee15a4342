/*
 * Holds behaviour shared by the sheet handlers: a header-row test, income/expense classification
 * of parsed rows, and slicing a number out of title text. Subclasses supply getType, whose flags
 * steer handleInOut.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

public abstract class PamonimSheetHandler implements PamonimSheetHandlerIfc {

    /**
     * A row counts as a header only with more than two cells, all holding text.
     */
    @Override
    public boolean isHeaderRow(PamonimExcelRow row){
        boolean result = false;
        if (row.getCells().size() > 2 && row.areAllCellsString()) {
            result = true;
        }
        return result;
    }

    /**
     * For types that change in/out, a positive amount is income, and anything else is an expense
     * stored as its absolute value, so -80 becomes an expense of 80. Other types default to
     * expense with the amount untouched. The exception is bank sheets, where a negative amount
     * becomes income of its absolute value.
     */
    @Override
    public void handleInOut(PamonimRow row) {
        String inOutValue = EXPENSE_VALUE;
        if(getType().isChangeInOut()){
            Double amount = row.getAmount();
            if(amount > 0){
                inOutValue = INCOME_VALUE;
            }else{
                row.setAmount(Math.abs(amount));
            }
            row.setInOut(inOutValue);
        }else {
            Double amount = row.getAmount();
            PamonimExcelSheetTypeEnum sheetType = getType();
            if(amount < 0 && sheetType.isBank()){
                inOutValue = INCOME_VALUE;
                row.setAmount(Math.abs(amount));
            }
            row.setInOut(inOutValue);
        }
    }

    /**
     * Returns the characters from addToStart to addToEnd, counted from the last occurrence of
     * number. It returns null when the marker is absent or the slice would run past the end.
     */
    public String getCBNumber(String value, String number, int addToStart, int addToEnd) {
        String result = null;
        int cardStartIndex = value.lastIndexOf(number);
        if (cardStartIndex >= 0 && cardStartIndex + addToEnd <= value.length()) {
            result = value.substring(cardStartIndex + addToStart, cardStartIndex + addToEnd);
        }
        return result;
    }
}
