/*
 * Specializes the generic bank sheet handler and reports the ONE_ZERO sheet type. The parent fills
 * each cell first. A non-null description value is then reversed character by character, logged
 * with its original, and stored back in place.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PamonimSheetOneZeroBankHandler extends PamonimSheetGenericBankHandler {

    private static final Logger log = LoggerFactory.getLogger(PamonimSheetOneZeroBankHandler.class);

    @Override
    public void fillCellValue(PamonimExcelCell cell) throws ParseException {
        super.fillCellValue(cell);
        if (cell.getCellType() == PamonimCellTypeEnum.DESCRIPTION) {
            if (null != cell.getValue()) {
                // Assumes the parent stored description values as a String; any other type fails
                // here with ClassCastException. For example, "abc" becomes "cba".
                String value = (String) cell.getValue();
                StringBuilder sb = new StringBuilder(value);
                sb.reverse();
                log.info("reversing the description=" + value + "=" + sb.toString());
                cell.setValue(sb.toString());
            }
        }
    }
    @Override
    public PamonimExcelSheetTypeEnum getType() {
        return PamonimExcelSheetTypeEnum.ONE_ZERO;
    }
}
