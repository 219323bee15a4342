/*
 * Chooses which sheet handler processes a given sheet. A sheet whose first cell equals the fixed
 * first-cell text, ignoring case, goes to the injected handler for that layout. Otherwise rows are
 * scanned for the first one the header utilities recognise: a bank type selects the bank handler,
 * and any other type selects the generic credit handler. When nothing matches, the generic credit
 * handler is used rather than leaving the result null.
 */
package com.lannerix.appamon.service.handler;

import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PamonimSheetHandlerFactory {

    private static final Logger log = LoggerFactory.getLogger(PamonimSheetHandlerFactory.class);

    public static final String RESHUMIT_FIRST_CELL = "תאריך התשלום";
    @Autowired
    PamonimSheetGenericCreditHandler generalCardHandler;

    @Autowired
    PamonimSheetReshumitHandler reshumitHandler;

    @Autowired
    PamonimSheetGenericBankHandler genericBankHandler;

    public PamonimSheetHandlerIfc getHandler(PamonimExcelSheet sheet) {
        PamonimSheetHandlerIfc result = null;
        String firstCellValue = sheet.getFirstCellValue();
        if (null != firstCellValue && firstCellValue.equalsIgnoreCase(RESHUMIT_FIRST_CELL)) {
            result = reshumitHandler;
        } else {
            // The scan stops at the first recognised header row, so a later header of a different
            // type has no effect on the choice.
            Iterator<PamonimRowIfc> iterator = sheet.getOriginalSheet().iterator();
            // this is a case we didnt found the first cell, we will iterate to find if
            // there is known headers
            while (iterator.hasNext()) {
                PamonimRowIfc rowIfc = iterator.next();
                PamonimExcelSheetTypeEnum typeByHeaderRow = PamonimSheetHandlerUtils.getTypeByHeaderRow(rowIfc);
                if (typeByHeaderRow != null) {
                    result = generalCardHandler;
                    if (typeByHeaderRow.isBank()) {
                        result = genericBankHandler;
                    }
                    break;
                }
            }
        }
        if (null == result) {
            log.info("The following file:" + sheet.getFile().getName() + " has sheet:" + sheet.getOriginalSheet().getSheetName() + " which is no handler can handle,"
                    + " using the default handler=generic card");
            result = generalCardHandler;
        }

        return result;
    }

}
