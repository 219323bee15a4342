/*
 * Exercises the mapping table model and the mapping services inside a Spring Boot context, with
 * localMapping.json in the working directory as the state they share. Before each test that file
 * is deleted and the service's loaded data is cleared, so each table model starts from the default
 * mappings alone. Tests build rows as the mapping dialog would, change cells by column index, save
 * through MappingService and read back through a fresh model or the file itself. Shamir proposals
 * come from small workbooks written to disk, with cells placed where the reader looks for them.
 */
package com.lannerix.appamon.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.service.MappingService;
import com.lannerix.appamon.service.ShamirMapperService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class MappingJobsTest {

	@Autowired
	MappingService mappingService;

	@Autowired
	ShamirMapperService shamirMapperService;

	/**
	 * Keeps the model's error messages in the order they were raised, so a test can compare the
	 * whole sequence; it fills only after the listener is added to a model.
	 */
	final List<String> errors = new ArrayList<>();

	final MappingTableModelListener errorListener = new MappingTableModelListener() {
		@Override
		public void tableEventErrorReceived(MappingTableErrorEvent errorEvent) {
			errors.add(errorEvent.getMessage());
		}

		@Override
		public void tableEventRemoveRowReceived(MappingTableRemoveRowEvent event) {
		}
	};

	@BeforeEach
	void noLocalMapping() {
		// Both the file on disk and the service's loaded data are reset, so no test sees rows
		// saved by another; the same null call is used below to make a model load again.
		new File("localMapping.json").delete();
		mappingService.setDefaultAndLocalData(null);
	}

	/** The row MappingDialog's add button puts in the table. */
	static MappingData userRow(String description) {
		MappingData mappingData = new MappingData();
		mappingData.setCategoryValue("מזון ופארמה");
		mappingData.setSubCategoryValue("מזון");
		mappingData.setCbValue(description);
		mappingData.setPamonimMappingTypeEnum(PamonimMappingTypeEnum.USER_DEFINED);
		mappingData.setActive(true);
		return mappingData;
	}

	/**
	 * Linear scan of column 0, the description; -1 means absent, which callers test with >= 0.
	 */
	static int rowOf(MappingTableModel model, String description) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (model.getValueAt(row, 0).equals(description)) {
				return row;
			}
		}
		return -1;
	}

	@Test
	void aMappingAddedEditedAndSavedIsReadBack() throws Exception {
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.ALL);
		assertTrue(rowOf(model, "שופרסל") >= 0);
		model.addRow(userRow("קפה"));
		int row = rowOf(model, "קפה");
		// Columns as these tests use them: 0 description, 1 category, 2 sub-category, 3 source
		// label, 4 active flag, and 5 editable only on rows that are not defaults.
		model.setValueAt("תחבורה", row, 1);
		model.setValueAt("דלק", row, 2);
		model.setValueAt(false, row, 4);

		mappingService.saveLocalMapping(model.getMappingList());

		// Clearing the loaded data before building a second model means the values asserted below
		// are expected to come from what saveLocalMapping wrote.
		mappingService.setDefaultAndLocalData(null);
		MappingTableModel reopened = new MappingTableModel(mappingService, MappingTableMode.ALL);
		int saved = rowOf(reopened, "קפה");
		assertEquals("תחבורה", reopened.getValueAt(saved, 1));
		assertEquals("דלק", reopened.getValueAt(saved, 2));
		assertEquals(false, reopened.getValueAt(saved, 4));
		// Column 3 is never set by the test; the saved user row is expected to show the local
		// source label there.
		assertEquals("מקומי", reopened.getValueAt(saved, 3));
	}

	@Test
	void aMappingFileThatCouldNotBeReadIsReadAgainOnceItIsMended() throws Exception {
		// "[{" is cut-off JSON, so building a model must throw; once the file is gone the next
		// model must load the defaults, so the failed read is not kept.
		Files.writeString(Path.of("localMapping.json"), "[{");
		assertThrows(PamonimReadFileException.class, () -> new MappingTableModel(mappingService, MappingTableMode.ALL));

		new File("localMapping.json").delete();
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.ALL);

		assertTrue(rowOf(model, "שופרסל") >= 0);
	}

	@Test
	void mappingsFromAFullShamirTakeTheMostFrequentSubCategoryAndAreMerged() throws Exception {
		// Column C holds the description and column H the sub-category. "מאפה" appears three
		// times, twice with one sub-category and once with another, so the two-to-one majority is
		// proposed. "שופרסל" is already a default description and yields no proposal, which leaves
		// exactly one.
		File shamir = shamirWorkbook("full-shamir.xlsx", "שלב ב - סיווג תנועות");

		List<MappingData> proposed = shamirMapperService.getMapsFromShamir(shamir.getPath());

		// the files read afterwards keep POI's zip bomb check
		assertEquals(0.01, ZipSecureFile.getMinInflateRatio());
		assertEquals(1, proposed.size());
		assertEquals("מאפה", proposed.get(0).getCbValue());
		assertEquals("מזון ופארמה", proposed.get(0).getCategoryValue());
		assertEquals("מזון", proposed.get(0).getSubCategoryValue());
		// Saving the shamir mappings merges rather than replaces: the file then holds the proposed
		// row and a default description too.
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.SHMAIR);
		model.setMappingList(proposed);
		mappingService.saveShamirMapping(model.getMappingList());
		List<MappingData> saved = mappingService.readMappingListByResource("localMapping.json");
		assertTrue(saved.stream().anyMatch(md -> md.getCbValue().equals("מאפה") && md.getSubCategoryValue().equals("מזון")));
		assertTrue(saved.stream().anyMatch(md -> md.getCbValue().equals("שופרסל")));
	}

	@Test
	void emptyOrDuplicateDescriptionsAreRefused() throws Exception {
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.ALL);
		model.addTableModelErrorListener(errorListener);
		model.addRow(userRow("קפה"));
		int row = rowOf(model, "קפה");

		// A blank description, then a duplicate of a default one, are each rejected with its own
		// message, and the cell keeps "קפה".
		model.setValueAt(" ", row, 0);
		model.setValueAt("שופרסל", row, 0);

		assertEquals(List.of("תיאור לא יכול להיות ריק", "תיאור זה כבר קיים, לא ניתן ליצור אותו תיאור פעמיים"), errors);
		assertEquals("קפה", model.getValueAt(row, 0));
		assertTrue(model.isDescriptionExists("שופרסל"));
	}

	@Test
	void aRowLeftOnChooseStopsTheSave() throws Exception {
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.ALL);
		// validate returns -1 when every row passes, else the index of the failing row; a
		// sub-category left on "בחר" makes the new row's index come back.
		assertEquals(-1, model.validate());
		model.addRow(userRow("קפה"));
		int row = rowOf(model, "קפה");
		model.setValueAt("בחר", row, 2);

		assertEquals(row, model.validate());
	}

	@Test
	void onlyNonDefaultRowsCanBeDeletedOrRenamed() throws Exception {
		MappingTableModel model = new MappingTableModel(mappingService, MappingTableMode.ALL);
		model.addRow(userRow("קפה"));

		assertFalse(model.isCellEditable(rowOf(model, "שופרסל"), 5));
		assertFalse(model.isCellEditable(rowOf(model, "שופרסל"), 0));
		assertTrue(model.isCellEditable(rowOf(model, "קפה"), 5));
		assertTrue(model.isCellEditable(rowOf(model, "קפה"), 0));
	}

	@Test
	void aWorkbookWithoutTheClassificationSheetGivesNoProposals() throws Exception {
		File other = shamirWorkbook("other.xlsx", "Sheet1");

		// Without the expected sheet name the reader returns null, not an empty list.
		assertNull(shamirMapperService.getMapsFromShamir(other.getPath()));
	}

	/** A shamir the user filled in: description in column C, sub-category in column H. */
	static File shamirWorkbook(String name, String sheetName) throws Exception {
		// The header pair sits at row index 7 and the four data rows at 8 to 11; only cells 2 and
		// 7, columns C and H, are written.
		String[][] rows = { { "תאור", "שם סעיף" }, { "מאפה", "מזון" }, { "מאפה", "דלק" }, { "מאפה", "מזון" }, { "שופרסל", "דלק" } };
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet(sheetName);
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(7 + i);
				row.createCell(2).setCellValue(rows[i][0]);
				row.createCell(7).setCellValue(rows[i][1]);
			}
			File file = new File(name);
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
			return file;
		}
	}
}
