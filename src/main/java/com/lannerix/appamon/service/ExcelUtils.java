package com.lannerix.appamon.service;

import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExcelUtils implements PamonimConstants {
	private static final Logger log = LoggerFactory.getLogger(ExcelUtils.class);

	/**
	 * This method receives list of PamonimSheet files and search for header and
	 * description columns, along with their indexing.
	 * 
	 * @param file
	 */
	public void prepareFileData(PamonimExcelResultFile file) {
		List<PamonimExcelSheet> allSheets = file.getAllSheets();

		// The first runtime failure is logged with its file name and stops the remaining sheets.
		for (PamonimExcelSheet pSheet : allSheets) {
			try {
				prepareSheet(pSheet);
			} catch (RuntimeException e) {
				String fileName = pSheet.getFile().getName();
				log.error("Runtime exception in file:" + fileName, e);
				throw e;
			}
		}
	}

	/**
	 * Walks rows in the map's key order. Values are filled only in rows after a header row; a
	 * later header row replaces the earlier one for the rows that follow.
	 */
	private void prepareSheet(PamonimExcelSheet pSheet) {
		Map<Integer, PamonimExcelRow> pRows = pSheet.getRows();
		Set<Integer> rowKeys = pRows.keySet();

		for (Integer key : rowKeys) {
			PamonimExcelRow pRow = pSheet.getRows().get(key);

			//If a row is empty or invalid, we will not use it
			if (pRow.isEmpty() || !pRow.isValid())  {
				continue;
			}

			// Handle header candidate
			// Check if we need to find sheet Name from file
			if (pSheet.getFile().getSheetNamePrefix() == null) {
				// The prefix is stored on the file, so the first row that yields one names every
				// sheet of that file.
				String newSheetName = pRow.tryToFindSheetName();

				if (newSheetName != null) {
					pSheet.getFile().setSheetNamePrefix(newSheetName);
				}
			}

			//Check if the current sheet can be enriched with prefix from sheet header
			String sheetNamePrefix = pSheet.getFile().getSheetNamePrefix();
			if (sheetNamePrefix != null) {
				// Set again on every usable row; the value does not change once the prefix is
				// known.
				pSheet.setName(pSheet.getSheetNum() + "-" + sheetNamePrefix);
			}

			//First, try to get header from current row, if currentRow contains header
			Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> newRowHeader = pRow.getHeaderFromRowIfPossible();
			if (newRowHeader != null) {
				//we've found a header
				pSheet.setHeader(newRowHeader);
			} else {
				//If there is no header in this row, we should handle it according to
				//what has been found in this sheet before
				if (pSheet.getHeader() != null) {
					Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers = pSheet.getHeader();
					Set<PamonimCellTypeEnum> headerKeys = headers.keySet();
					
					try {
						// A non-RESHUMIT sheet needs a DESCRIPTION header; without one this
						// throws, and the catch below marks the row invalid.
						if (hasValidDescription(pSheet, pRow, headers)) {
							//does the row has amount data?
							for (PamonimCellTypeEnum headerKey : headerKeys) {
								PamonimExcelSheetHeaderCell pamonimExcelSheetHeaderCell =  headers.get(headerKey);
								if (pamonimExcelSheetHeaderCell != null) {
									PamonimExcelCell pamonimExcelCell = pRow.getCells().get(pamonimExcelSheetHeaderCell.getIndex());
									if (pamonimExcelCell != null) {
										pamonimExcelCell.setCellType(pamonimExcelSheetHeaderCell.getTypeEnum());
										pSheet.getHandler().fillCellValue(pamonimExcelCell);
									}
								}
							}
						}
					} catch (Exception e) {
						log.info("Failed to parse a value:" + e.getMessage() + " in file=" + pSheet.getFile().getName() + " in sheet=" + pSheet.getName() + " row=" + pRow.getIndex());
						// A failure in any cell marks the whole row invalid; cells filled before
						// it keep their values.
						pRow.setIsValid(false);
						continue;
					}
				}
			}
		}
	}

	//Check if this row contains a valid description (not a summary row)
	private boolean hasValidDescription(PamonimExcelSheet pSheet, PamonimExcelRow pRow,
			Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> headers) {
		//RESHUMIT type sheets might not show description cell cotent
		boolean result = true;
		// RESHUMIT sheets skip the check, so every row of theirs counts as valid.
		if ( ! pSheet.getSheetType().equals(PamonimExcelSheetTypeEnum.RESHUMIT) ) {
			//Sheets might have a summary line in the end of file
			//which holds non-empty description cell, therefore we MUST handle it.
			
			PamonimExcelCell descriptionCell = pRow.getCells().get(headers.get(PamonimCellTypeEnum.DESCRIPTION).getIndex());
			// Exact, whole-string match against the summary-row text.
			if (null != descriptionCell && descriptionCell.getOriginalCell().getStringCellValue().equals("\u05e1\u05da \u05d7\u05d9\u05d5\u05d1 \u05d1\u05e9\"\u05d7:")) {
				//This is an invalid row
				log.info("Found invalid row: [" + descriptionCell.getOriginalCell().getStringCellValue() + "] in file:" + pSheet.getFile().getName() + " in sheet:" + pSheet.getName());
				result = false;
			}
		}
		return result;
	}

}
