/*
 * Carries a from date, a to date and a month count as separate settable values. The class never
 * computes numberOfMonths from the dates or checks it against them.
 */
package com.lannerix.appamon.model.stats;

import java.util.Date;

public class DateRangePojo {

	private Date fromDate;
	private Date toDate;
	private int numberOfMonths;

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public int getNumberOfMonths() {
		return numberOfMonths;
	}

	public void setNumberOfMonths(int numberOfMonths) {
		this.numberOfMonths = numberOfMonths;
	}
}
