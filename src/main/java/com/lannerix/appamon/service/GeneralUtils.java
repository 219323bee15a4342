package com.lannerix.appamon.service;

import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;
import com.lannerix.appamon.model.stats.DateRangePojo;
import com.lannerix.appamon.model.stats.SheetReadStats;
import com.lannerix.appamon.model.stats.TypeDateRangePojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GeneralUtils implements PamonimConstants {
	private static final Logger log = LoggerFactory.getLogger(GeneralUtils.class);

	/**
	 * This static method receives in input the a sheet reading statistics
	 * returns a TypeDateRangePojo which contains for each bank/asmachta, the start
	 * and end date of transactions This method is a static method to enable it use
	 * from any class
	 * 
	 * @param readStats
	 * @return
	 */
	public static ArrayList<TypeDateRangePojo> createTypeDateRangeFromStats(ArrayList<SheetReadStats> readStats) {
		// Always returns two items, credit first, then bank. Stats with no sheet type are skipped;
		// a stat with a type must carry both row dates.
		ArrayList<TypeDateRangePojo> result = new ArrayList<>();

		// Create 2 two items, one for bank and one for asmachta, the type is only used
		// for printing
		TypeDateRangePojo creditItem = new TypeDateRangePojo(PamonimExcelSheetTypeEnum.GENERIC_CREDIT);
		TypeDateRangePojo bankItem = new TypeDateRangePojo(PamonimExcelSheetTypeEnum.GENERIC_BANK);

		// Iterate over all read stats and update the relevant
		for (SheetReadStats readStat : readStats) {
			// Check if this sheet type is ignored (reshumit) or not
			PamonimExcelSheetTypeEnum sheetTypeEnum = readStat.getSheetTypeEnum();
			if (null != sheetTypeEnum) {
				TypeDateRangePojo currentItem = null;
				// Every type that is not a bank goes into the credit item.
				if (sheetTypeEnum.isBank()) {
					currentItem = bankItem;
				} else {
					currentItem = creditItem;
				}
				// Check if earliest date should be updated
				if (null == currentItem.getEarliestDate()
						|| readStat.getEarliestRowDate().before(currentItem.getEarliestDate())) {
					currentItem.setEarliestDate(readStat.getEarliestRowDate());
				}

				// Check if latest date should be updated
				if (null == currentItem.getLatestDate()
						|| readStat.getLatestRowDate().after(currentItem.getLatestDate())) {
					currentItem.setLatestDate(readStat.getLatestRowDate());
				}
			}
		}

		result.add(creditItem);
		result.add(bankItem);

		return result;
	}

	/**
	 * This static method receives in input the all the date ranges read (
	 * ArrayList<TypeDateRangePojo> ) and determine which is the recommended range.
	 * This method search for the narrowest range, also tries to find the correct
	 * number of months. This method is a static method to enable it use from
	 * any class
	 * 
	 * @param allRange
	 * @return
	 */
	public static DateRangePojo getRecommendedDateRange(ArrayList<TypeDateRangePojo> allRange) {
		// The recommended range is the overlap of all items: the latest start and the earliest
		// end. Items missing either date are ignored.
		DateRangePojo result = new DateRangePojo();

		// Find the earliest and latest dates, notice that if a specific part is not
		// specified, we ignore it
		// No use in comparing earliest date to earliest date or latest date to latest
		// date
		for (TypeDateRangePojo item : allRange) {
			if (null == item.getEarliestDate() || null == item.getLatestDate()) {
				continue;
			}

			// Example: credit 1 Jan to 31 Mar and bank 15 Jan to 20 Mar give 15 Jan to 20 Mar.
			if (null == result.getFromDate() || item.getEarliestDate().after(result.getFromDate())) {
				result.setFromDate(item.getEarliestDate());
			}

			if (null == result.getToDate() || item.getLatestDate().before(result.getToDate())) {
				result.setToDate(item.getLatestDate());
			}
		}

		// Since we've got the earliest and latest dates, we need to do some
		// calculations to find the most number of month
		// we can extract in a report.
		//
		// Description:
		// This parameter should orient the user (when choosing dates, so that he
		// selects dates which guarantees, that
		// he will receive full months (and not 4th of month10 until 15 of month11, only
		// because of minimal range selected by user (right now, one month))
		// The Algorithm:
		// count the full months that fit between FromDate and ToDate

		int numberOfMonths = 0;
		boolean cont = true;
		Date fromDate = result.getFromDate();
		// fromDate and toDate are set together, so a non-null fromDate means toDate is set too.
		if (null == fromDate) { // No item has dates, so there is no range to recommend
			return result;
		}
		Calendar calendar = Calendar.getInstance();
		// Counts months m while fromDate plus m months minus one day is not after toDate. Example:
		// 4 Jan to 20 Mar: 3 Feb and 3 Mar fit, 3 Apr does not, so 2 months.
		while (cont) {
			calendar.setTime(fromDate);
			calendar.add(Calendar.MONTH, numberOfMonths + 1);
			// Calendar clamps to the month's end: 31 Jan plus one month is 28 Feb in a non-leap
			// year, then 27 Feb once the day is taken off.
			calendar.add(Calendar.DATE, -1);
			Date newDate = calendar.getTime();
			if (newDate.after(result.getToDate())) {
				cont = false;
			} else {
				numberOfMonths++;
			}
		}

		// With less than one month, or ranges that do not overlap, one month is used; the end set
		// below then lies past the overlap.
		if (numberOfMonths == 0) { // If there is less than one month, there is no range
			numberOfMonths = 1;
		}

		//now create max date according to number of months found. We keep the from Date as is, no change
		calendar.setTime(fromDate);
		calendar.add(Calendar.MONTH, numberOfMonths);
		calendar.add(Calendar.DATE, -1);
		
		// toDate becomes the end of the last full month, 3 Mar in the example above.
		result.setToDate(calendar.getTime());
		result.setNumberOfMonths(numberOfMonths);

		return result;
	}

}
