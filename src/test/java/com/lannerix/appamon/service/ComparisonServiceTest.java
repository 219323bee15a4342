package com.lannerix.appamon.service;

import static com.lannerix.appamon.service.TestFiles.bank;
import static com.lannerix.appamon.service.TestFiles.credit;
import static com.lannerix.appamon.service.TestFiles.date;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
		config.setComparisonShouldCompareNonMatchingDates(Boolean.parseBoolean("True"));
		config.setComparisonApproximateValue(Double.parseDouble("3.0"));
		config.setComparisonApproximateWithDateValue(Double.parseDouble("0.0"));
		config.setComparisonShouldLearnMapping(Boolean.parseBoolean("true"));
		return config;
	}

	@Test
	void comparisonWritesEveryMatchTypeAndLearnsAMapping() throws Exception {
		new File("localMapping.json").delete();
		File reshumit = TestFiles.workbook("reshumit.xlsx", new String[] { "תאריך התשלום", "סעיף", "סכום" },
				new Object[] { date(2026, 1, 5), "מזון", 100.0 },
				new Object[] { date(2026, 1, 6), "מסעדה ואוכל בחוץ", 52.0 },
				new Object[] { date(2026, 1, 8), "חשמל", 300.0 },
				new Object[] { date(2026, 1, 9), "ספורט", 999.0 });
		File creditFile = credit("comparison-credit.xlsx",
				new Object[] { date(2026, 1, 5), "מכולת השכונה", 100.0 },
				new Object[] { date(2026, 1, 6), "פיצה", 50.0 });
		File bankFile = bank("comparison-bank.xlsx",
				new Object[] { date(2026, 1, 20), "חברת החשמל", 300.0, null });
		String folder = new File(".").getCanonicalPath() + File.separator;
		new File(folder + "comparison-job.xlsx").delete();

		comparisonService.activate(List.of(reshumit, creditFile, bankFile), "comparison-job.xlsx", folder, config());

		Map<String, String> matchByReshumitCategory = new HashMap<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(folder + "comparison-job.xlsx"))) {
			Sheet sheet = workbook.getSheet("השוואה");
			for (int i = 13; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				matchByReshumitCategory.put(row.getCell(8).getStringCellValue(), row.getCell(16).getStringCellValue());
			}
		}
		assertEquals("זהה", matchByReshumitCategory.get("מזון"));
		assertEquals("דומה", matchByReshumitCategory.get("מסעדה ואוכל בחוץ"));
		assertEquals("זהה, חוץ מתאריך", matchByReshumitCategory.get("חשמל"));
		assertEquals("חסר", matchByReshumitCategory.get("ספורט"));

		List<MappingData> learned = new ObjectMapper().readValue(new File("localMapping.json"), new TypeReference<List<MappingData>>() {});
		assertTrue(learned.stream().anyMatch(md -> md.getCbValue().equals("מכולת השכונה")
				&& md.getCategoryValue().equals("מזון ופארמה") && md.getSubCategoryValue().equals("מזון")));
	}

	@Test
	void withLearningOffNoMappingIsWrittenAndCardChargesAreIrrelevant() throws Exception {
		new File("localMapping.json").delete();
		File reshumit = TestFiles.workbook("reshumit-off.xlsx", new String[] { "תאריך התשלום", "סעיף", "סכום" },
				new Object[] { date(2026, 2, 5), "מזון", 80.0 });
		File bankFile = bank("bank-off.xlsx",
				new Object[] { date(2026, 2, 5), "מכולת", 80.0, null },
				new Object[] { date(2026, 2, 10), "ישראכרט", 2000.0, null });
		ServerConfiguration config = config();
		config.setComparisonShouldLearnMapping(false);

		PamonimExcelResultFile result = comparisonService.activate(List.of(reshumit, bankFile), "comparison-off.xlsx", "", config);

		assertFalse(new File("localMapping.json").exists());
		Map<String, PamonimRowMatchEnum> matchByDescription = new HashMap<>();
		for (PamonimRow row : result.getAllRows()) {
			matchByDescription.put(row.getDsc(), row.getMatchEnum());
		}
		assertEquals(PamonimRowMatchEnum.MATCHED, matchByDescription.get("מכולת"));
		assertEquals(PamonimRowMatchEnum.IRRELEVANT, matchByDescription.get("ישראכרט"));
	}

	@Test
	void noFilesIsRefused() {
		assertThrows(PamonimInvalidParametersException.class,
				() -> comparisonService.activate(new ArrayList<>(), "comparison-none.xlsx", "", config()));
	}
}
