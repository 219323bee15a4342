/*
 * Tests ShamirService's two steps: prepareShamirFile reads each export into a
 * PamonimExcelResultFile of classified rows, and createShamirAfterPrepare writes the workbook for
 * a date range and a range option. handleDateRange can also be called on its own on a prepared
 * file. Inputs come from TestFiles or are written directly as CSV and HTML, and results are
 * checked on the returned rows or in the classification sheet of the written file. config() turns
 * mapping on and sorts descending.
 */
package com.lannerix.appamon.service;

import static com.lannerix.appamon.service.TestFiles.bank;
import static com.lannerix.appamon.service.TestFiles.credit;
import static com.lannerix.appamon.service.TestFiles.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.DateRangeOptionsEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.stats.DateRangePojo;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ShamirServiceTest {

	@Autowired
	ShamirService shamirService;

	static ServerConfiguration config() {
		ServerConfiguration config = new ServerConfiguration();
		config.setShamirUseMapping(true);
		config.setShamirSortOrder("DESC");
		return config;
	}

	/**
	 * A repeated description would keep only its last row, so each test uses distinct
	 * descriptions.
	 */
	static Map<String, PamonimRow> rowsByDescription(PamonimExcelResultFile file) {
		Map<String, PamonimRow> rows = new HashMap<>();
		file.getAllRows().forEach(row -> rows.put(row.getDsc(), row));
		return rows;
	}

	@Test
	void mirroringWritesEveryTransactionWithItsCategory() throws Exception {
		// In bank rows the third value is an expense and the fourth an income, with the unused one
		// left null.
		File bankFile = bank("shamir-bank.xlsx",
				new Object[] { date(2026, 1, 5), "חברת החשמל", 250.0, null },
				new Object[] { date(2026, 1, 10), "משכורת", null, 9000.0 });
		File creditFile = credit("shamir-credit.xls",
				new Object[] { date(2026, 1, 7), "שופרסל", 120.5 });
		String folder = new File(".").getCanonicalPath() + File.separator;
		new File(folder + "shamir-job.xlsx").delete();

		PamonimExcelResultFile shamirFile = shamirService.prepareShamirFile(List.of(bankFile, creditFile), "shamir-job.xlsx", folder, config());
		// The range covers the whole month of all three rows, so each row is written.
		shamirService.createShamirAfterPrepare(shamirFile, config(), date(2026, 1, 1), date(2026, 1, 31), DateRangeOptionsEnum.MAP_AND_MOVE);

		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(folder + "shamir-job.xlsx"))) {
			Sheet sheet = workbook.getSheet("שלב ב - סיווג תנועות");
			Map<String, Row> byDescription = new HashMap<>();
			// Transactions sit at row indexes 8 to 10; column 2 is the description, 3 the amount,
			// 4 the in/out label, 6 the category and 7 the sub-category.
			for (int i = 8; i < 11; i++) {
				Row row = sheet.getRow(i);
				byDescription.put(row.getCell(2).getStringCellValue(), row);
			}
			assertEquals(3, byDescription.size());
			assertEquals(250.0, byDescription.get("חברת החשמל").getCell(3).getNumericCellValue());
			assertEquals("הוצאה", byDescription.get("חברת החשמל").getCell(4).getStringCellValue());
			assertEquals("אחזקת בית", byDescription.get("חברת החשמל").getCell(6).getStringCellValue());
			assertEquals("חשמל", byDescription.get("חברת החשמל").getCell(7).getStringCellValue());
			assertEquals(9000.0, byDescription.get("משכורת").getCell(3).getNumericCellValue());
			assertEquals("הכנסה", byDescription.get("משכורת").getCell(4).getStringCellValue());
			assertEquals(120.5, byDescription.get("שופרסל").getCell(3).getNumericCellValue());
			assertEquals("הוצאה", byDescription.get("שופרסל").getCell(4).getStringCellValue());
			assertEquals("מזון", byDescription.get("שופרסל").getCell(7).getStringCellValue());
		}
	}

	@Test
	void sheetTypeFollowsTheHeaderRow() throws Exception {
		// The bank header has one signed amount column; its -40 is expected to come out as an
		// expense of 40.
		File bankFile = TestFiles.workbook("type-bank.xlsx", new String[] { "תאריך", "תיאור", "זכות/חובה", "אסמכתא" },
				new Object[] { date(2026, 1, 5), "העברה", -40.0, "77" });
		File creditFile = TestFiles.workbook("type-credit.xlsx",
				new String[] { "תאריך", "שם בית עסק", "סכום חיוב", "אסמכתא", "4 ספרות אחרונות של כרטיס האשראי" },
				new Object[] { date(2026, 1, 5), "קפה", 40.0, "77", "1234" });

		PamonimExcelResultFile file = shamirService.prepareShamirFile(List.of(bankFile, creditFile), "x.xlsx", "", config());

		// Files are keyed by their file name, and the first sheet of each is checked.
		assertEquals(PamonimExcelSheetTypeEnum.GENERIC_BANK, file.getPamonimExcelFiles().get("type-bank.xlsx").getSheets().get(0).getSheetType());
		assertEquals(PamonimExcelSheetTypeEnum.GENERIC_CREDIT, file.getPamonimExcelFiles().get("type-credit.xlsx").getSheets().get(0).getSheetType());
		Map<String, PamonimRow> rows = rowsByDescription(file);
		assertEquals("הוצאה", rows.get("העברה").getInOut());
		assertEquals(40.0, rows.get("העברה").getAmount());
		// The card digits are kept as the text "1234" in cbNumber.
		assertEquals("1234", rows.get("קפה").getCbNumber());
	}

	@Test
	void mapNotRelevantMarksOnlyRowsOutsideTheRange() throws Exception {
		File creditFile = credit("range-credit.xlsx",
				new Object[] { date(2026, 1, 7), "בתוך", 10.0 },
				new Object[] { date(2026, 3, 7), "בחוץ", 20.0 });
		PamonimExcelResultFile file = shamirService.prepareShamirFile(List.of(creditFile), "x.xlsx", "", config());

		// The second row is two months past the end of the range and gets the not-relevant
		// category pair; the row inside keeps a null category.
		shamirService.handleDateRange(file, date(2026, 1, 1), date(2026, 1, 31), DateRangeOptionsEnum.MAP_NOT_RELEVANT);

		Map<String, PamonimRow> rows = rowsByDescription(file);
		assertEquals("לא לסיווג", rows.get("בחוץ").getCategory());
		assertEquals("מחוץ לטווח", rows.get("בחוץ").getSubCategory());
		assertNull(rows.get("בתוך").getCategory());
	}

	@Test
	void anExportWithoutTransactionsIsMirroredWithoutADateRange() throws Exception {
		// A credit export with no transactions gives no date stats, so the recommended range has a
		// null start, which createShamirAfterPrepare must accept while still writing the file.
		File creditFile = credit("no-rows-credit.xlsx");
		String folder = new File(".").getCanonicalPath() + File.separator;
		new File(folder + "shamir-no-rows.xlsx").delete();
		PamonimExcelResultFile file = shamirService.prepareShamirFile(List.of(creditFile), "shamir-no-rows.xlsx", folder, config());

		// what MirroringResultDialog shows and passes on
		DateRangePojo range = GeneralUtils.getRecommendedDateRange(GeneralUtils.createTypeDateRangeFromStats(file.getReadStats()));
		shamirService.createShamirAfterPrepare(file, config(), range.getFromDate(), range.getToDate(), DateRangeOptionsEnum.MAP_AND_MOVE);

		assertNull(range.getFromDate());
		assertTrue(new File(folder + "shamir-no-rows.xlsx").exists());
	}

	@Test
	void csvAndHtmlExportsAreRead() throws Exception {
		File csv = new File("export.csv");
		// UTF-16LE text that starts with a byte-order mark, with tab-separated fields and CRLF
		// line ends; the date text is expected to be read day first.
		String text = "\uFEFFתאריך עסקה\tשם בית עסק\tסכום חיוב\r\n07/01/2026\tסופר-פארם\t55.5\r\n";
		Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_16LE));
		File html = new File("export.xls");
		// A .xls file that is really an HTML table; its 300 in the debit column becomes the
		// amount, and its description is expected to get a sub-category from the default mappings.
		Files.writeString(html.toPath(), "<HTML xmlns:o=\"urn:schemas-microsoft-com:office:office\">\n<body><table>"
				+ "<tr><td>תאריך</td><td>תיאור</td><td>חובה</td><td>זכות</td></tr>"
				+ "<tr><td>08/01/2026</td><td>פז</td><td>300</td><td></td></tr></table></body></HTML>\n");

		PamonimExcelResultFile file = shamirService.prepareShamirFile(List.of(csv, html), "x.xlsx", "", config());

		Map<String, PamonimRow> rows = rowsByDescription(file);
		assertEquals(2, rows.size());
		assertEquals(55.5, rows.get("סופר-פארם").getAmount());
		assertEquals(date(2026, 1, 7), rows.get("סופר-פארם").getDate());
		assertEquals(300.0, rows.get("פז").getAmount());
		assertEquals("דלק", rows.get("פז").getSubCategory());
	}

	@Test
	void unsupportedExtensionIsRefused() throws Exception {
		File text = new File("notes.txt");
		Files.writeString(text.toPath(), "hello");

		// A .txt file is refused with PamonimUnsupportedExtentionException.
		assertThrows(PamonimUnsupportedExtentionException.class,
				() -> shamirService.prepareShamirFile(List.of(text), "x.xlsx", "", config()));
	}
}
