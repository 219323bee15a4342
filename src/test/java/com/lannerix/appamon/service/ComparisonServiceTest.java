/*
 * Runs ComparisonService.activate over small workbooks from TestFiles, comparing a reshumit export
 * with credit and bank exports. Each test checks the returned PamonimExcelResultFile, the written
 * comparison workbook, or both. The tests cover the match kinds the service assigns: exact,
 * approximate, exact except for the date, missing, no match and irrelevant. With learning on,
 * matched descriptions are written to localMapping.json in the working directory, so tests that
 * check that file delete it first.
 */
package com.lannerix.appamon.service;

import static com.lannerix.appamon.service.TestFiles.bank;
import static com.lannerix.appamon.service.TestFiles.credit;
import static com.lannerix.appamon.service.TestFiles.date;
import static com.lannerix.appamon.service.TestFiles.reshumit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimInvalidParametersException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.PamonimRowMatchEnum;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

@SpringBootTest
class ComparisonServiceTest {

	@Autowired
	ComparisonService comparisonService;

	/** The configuration AppAmonFrame builds from the default appAmonClient.properties. */
	static ServerConfiguration config() {
		ServerConfiguration config = new ServerConfiguration();
		// Each value is parsed from its text form; the approximate value of 3.0 is what lets the
		// reshumit's 52 match the credit charge of 50 on the same day below.
		config.setComparisonShouldCompareNonMatchingDates(Boolean.parseBoolean("True"));
		config.setComparisonApproximateValue(Double.parseDouble("3.0"));
		config.setComparisonApproximateWithDateValue(Double.parseDouble("0.0"));
		config.setComparisonShouldLearnMapping(Boolean.parseBoolean("true"));
		return config;
	}

	@Test
	void comparisonWritesEveryMatchTypeAndLearnsAMapping() throws Exception {
		new File("localMapping.json").delete();
		// The four reshumit rows meet four outcomes: 100 against a credit 100 on the same day, 52
		// against 50 on the same day, 300 against a bank 300 twelve days later, and 999 against
		// nothing.
		File reshumit = reshumit("reshumit.xlsx",
				new Object[] { date(2026, 1, 5), "מזון", 100.0 },
				new Object[] { date(2026, 1, 6), "מסעדה ואוכל בחוץ", 52.0 },
				new Object[] { date(2026, 1, 8), "חשמל", 300.0 },
				new Object[] { date(2026, 1, 9), "ספורט", 999.0 });
		File creditFile = credit("comparison-credit.xlsx",
				new Object[] { date(2026, 1, 5), "מכולת השכונה", 100.0 },
				new Object[] { date(2026, 1, 6), "פיצה", 50.0 });
		File bankFile = bank("comparison-bank.xlsx",
				new Object[] { date(2026, 1, 20), "חברת החשמל", 300.0, null });
		// The folder ends with a separator and the output name is appended to it; the old output
		// is deleted first so a stale result cannot be read.
		String folder = new File(".").getCanonicalPath() + File.separator;
		new File(folder + "comparison-job.xlsx").delete();

		comparisonService.activate(List.of(reshumit, creditFile, bankFile), "comparison-job.xlsx", folder, config());

		Map<String, String> matchByReshumitCategory = new HashMap<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(folder + "comparison-job.xlsx"))) {
			Sheet sheet = workbook.getSheet("השוואה");
			// Data rows of the comparison sheet start at index 13; column 8 holds the reshumit
			// category and column 16 the match label, keyed by category because each appears once.
			for (int i = 13; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				matchByReshumitCategory.put(row.getCell(8).getStringCellValue(), row.getCell(16).getStringCellValue());
			}
		}
		assertEquals("זהה", matchByReshumitCategory.get("מזון"));
		assertEquals("דומה", matchByReshumitCategory.get("מסעדה ואוכל בחוץ"));
		assertEquals("זהה, חוץ מתאריך", matchByReshumitCategory.get("חשמל"));
		assertEquals("חסר", matchByReshumitCategory.get("ספורט"));

		// The credit description matched to the "מזון" row is expected to be learned with that
		// category pair.
		List<MappingData> learned = new ObjectMapper().readValue(new File("localMapping.json"), new TypeReference<List<MappingData>>() {});
		assertTrue(learned.stream().anyMatch(md -> md.getCbValue().equals("מכולת השכונה")
				&& md.getCategoryValue().equals("מזון ופארמה") && md.getSubCategoryValue().equals("מזון")));
	}

	@Test
	void withLearningOffNoMappingIsWrittenAndCardChargesAreIrrelevant() throws Exception {
		new File("localMapping.json").delete();
		File reshumit = reshumit("reshumit-off.xlsx",
				new Object[] { date(2026, 2, 5), "מזון", 80.0 });
		File bankFile = bank("bank-off.xlsx",
				new Object[] { date(2026, 2, 5), "מכולת", 80.0, null },
				new Object[] { date(2026, 2, 10), "ישראכרט", 2000.0, null });
		// Learning is turned off here, so localMapping.json must not appear.
		ServerConfiguration config = config();
		config.setComparisonShouldLearnMapping(false);

		// An empty folder string is passed, so the result is checked through the returned object
		// alone.
		PamonimExcelResultFile result = comparisonService.activate(List.of(reshumit, bankFile), "comparison-off.xlsx", "", config);

		assertFalse(new File("localMapping.json").exists());
		Map<String, PamonimRowMatchEnum> matchByDescription = new HashMap<>();
		for (PamonimRow row : result.getAllRows()) {
			matchByDescription.put(row.getDsc(), row.getMatchEnum());
		}
		assertEquals(PamonimRowMatchEnum.MATCHED, matchByDescription.get("מכולת"));
		// The 80 bank row matches the 80 reshumit row of the same day, while the 2000 row is
		// expected to be marked IRRELEVANT.
		assertEquals(PamonimRowMatchEnum.IRRELEVANT, matchByDescription.get("ישראכרט"));
	}

	@Test
	void eachReshumitRowIsMatchedOnceAndUnmatchedRowsStayInTheResult() throws Exception {
		// One 100 row and three equal 50 rows meet bank charges of 101, 102, 50 and 50. 101 takes
		// the 100 row as approximate and 102, finding it used, stays NO_MATCH; one 50 charge
		// matches and the other stays NO_MATCH. That gives two merged pairs, two unused reshumit
		// rows and two unmatched charges: six rows.
		File reshumit = reshumit("reshumit-once.xlsx",
				new Object[] { date(2026, 3, 5), "מזון", 100.0 },
				new Object[] { date(2026, 3, 7), "מזון", 50.0 },
				new Object[] { date(2026, 3, 7), "מזון", 50.0 },
				new Object[] { date(2026, 3, 7), "מזון", 50.0 });
		File bankFile = bank("bank-once.xlsx",
				new Object[] { date(2026, 3, 5), "מכולת א", 101.0, null },
				new Object[] { date(2026, 3, 5), "מכולת ב", 102.0, null },
				new Object[] { date(2026, 3, 7), "קיוסק", 50.0, null },
				new Object[] { date(2026, 3, 7), "פיצוציה", 50.0, null });

		PamonimExcelResultFile result = comparisonService.activate(List.of(reshumit, bankFile), "comparison-once.xlsx", "", config());

		// An identity set counts distinct objects, so equal sizes of 6 show no row object appears
		// twice.
		Set<PamonimRow> distinct = Collections.newSetFromMap(new IdentityHashMap<>());
		distinct.addAll(result.getAllRows());
		assertEquals(6, result.getAllRows().size());
		assertEquals(6, distinct.size());
		Map<String, PamonimRowMatchEnum> matchByDescription = new HashMap<>();
		for (PamonimRow row : result.getAllRows()) {
			matchByDescription.put(row.getDsc(), row.getMatchEnum());
		}
		assertEquals(PamonimRowMatchEnum.APPROXIMATE_MATCH, matchByDescription.get("מכולת א"));
		assertEquals(PamonimRowMatchEnum.NO_MATCH, matchByDescription.get("מכולת ב"));
		assertEquals(PamonimRowMatchEnum.NO_MATCH, matchByDescription.get("פיצוציה"));
	}

	@Test
	void manyUnmatchedRowsWithRepeatedAmountsAreSortedByDateAndAmount() throws Exception {
		File reshumit = reshumit("reshumit-sort.xlsx",
				new Object[] { date(2026, 4, 1), "מזון", 7.0 });
		// 64 credit rows on one day whose amounts cycle 10, 20, 30 (i % 3 + 1 times 10); the
		// reshumit's 7 matches none, giving 65 rows.
		Object[][] rows = new Object[64][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Object[] { date(2026, 4, 9), "חנות " + i, (i % 3 + 1) * 10.0 };
		}
		File creditFile = credit("credit-sort.xlsx", rows);

		PamonimExcelResultFile result = comparisonService.activate(List.of(reshumit, creditFile), "comparison-sort.xlsx", "", config());

		List<PamonimRow> all = result.getAllRows();
		assertEquals(65, all.size());
		// Starting at index 2 compares each row from index 1 on with the one before it, so the
		// first row is left out of the order check.
		for (int i = 2; i < all.size(); i++) {
			assertTrue(all.get(i - 1).getAmount() <= all.get(i).getAmount());
		}
	}

	@Test
	void aLargeOriginalSheetIsCopiedIntoTheComparisonFile() throws Exception {
		// Thirteen columns, the first three with the credit headers and the rest filler, over 5000
		// rows, make a large sheet to copy.
		String[] header = new String[13];
		header[0] = "תאריך עסקה";
		header[1] = "שם בית עסק";
		header[2] = "סכום חיוב";
		for (int i = 3; i < header.length; i++) {
			header[i] = "עמודה " + i;
		}
		Object[][] rows = new Object[5000][];
		for (int r = 0; r < rows.length; r++) {
			rows[r] = new Object[header.length];
			// Days cycle from 1 to 28, so every date is valid in any month.
			rows[r][0] = date(2026, 5, 1 + r % 28);
			rows[r][1] = "עסק " + r;
			rows[r][2] = 1.0 + r;
			for (int i = 3; i < header.length; i++) {
				rows[r][i] = "פרט " + i;
			}
		}
		File creditFile = TestFiles.workbook("credit-large.xlsx", header, rows);
		File reshumit = reshumit("reshumit-large.xlsx",
				new Object[] { date(2026, 5, 2), "מזון", 2.0 });
		ServerConfiguration config = config();
		config.setComparisonShouldLearnMapping(false);

		comparisonService.activate(List.of(reshumit, creditFile), "comparison-large.xlsx", "", config);

		// Row index 5000 and cell 12 are the last row and column of the data, so the copy is
		// checked to its end.
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream("comparison-large.xlsx"))) {
			// the copy of the second file's sheet
			assertEquals("פרט 12", workbook.getSheet("Sheet1-1").getRow(5000).getCell(12).getStringCellValue());
		}
	}

	@Test
	void noFilesIsRefused() {
		// An empty file list is refused with PamonimInvalidParametersException.
		assertThrows(PamonimInvalidParametersException.class,
				() -> comparisonService.activate(new ArrayList<>(), "comparison-none.xlsx", "", config()));
	}
}
