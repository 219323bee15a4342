/*
 * Declares one operation that takes a result file, a server configuration, a from/to date pair and
 * a date range option, and returns a result file, possibly throwing the application's checked
 * exception.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimException;
import com.lannerix.appamon.model.DateRangeOptionsEnum;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;

import java.util.Date;

public interface DateSensitiveExcelCreatorIfc {

    public PamonimExcelResultFile activateWithDates(PamonimExcelResultFile resultFile, ServerConfiguration serverConfig, Date fromDate, Date toDate, DateRangeOptionsEnum dateRangeOption) throws PamonimException;
}
