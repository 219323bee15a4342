/*
 * Turns a list of spreadsheet files into PamonimExcelFile objects keyed by file name. It then
 * gives every sheet a handler from the factory and wraps that sheet's rows and cells in Pamonim
 * model objects. All files are read first. Sheet, row and cell wrapping then runs in one pass over
 * the resulting map, so every file is fully read before any handler is chosen.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimInvalidParametersException;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.service.handler.PamonimSheetHandlerFactory;
import com.lannerix.appamon.service.handler.PamonimSheetHandlerIfc;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReadService {

	@Autowired
	ExcelReader excelReader;

	public ExcelReader getExcelReader() {
		return excelReader;
	}

	public void setExcelReader(ExcelReader excelReader) {
		this.excelReader = excelReader;
	}

	@Autowired
	PamonimSheetHandlerFactory handlerFactory;

	public PamonimSheetHandlerFactory getHandlerFactory() {
		return handlerFactory;
	}

	public void setHandlerFactory(PamonimSheetHandlerFactory handlerFactory) {
		this.handlerFactory = handlerFactory;
	}

	private static final Logger log = LoggerFactory.getLogger(ReadService.class);

	/**
	 * A null or empty list is rejected with PamonimInvalidParametersException. Files that share a
	 * name overwrite one another in the result, although each one still used up a counter value.
	 */
	public Map<String, PamonimExcelFile> handleFiles(List<File> files) throws PamonimReadFileException, PamonimUnsupportedExtentionException, PamonimInvalidParametersException {
		log.info("In handleFiles");
		Integer sheetIndex = 0;
		Integer fileIndex = 0;
		if (files != null && files.size() != 0) {
			HashMap<String, PamonimExcelFile> result = new HashMap<>();
			for (File file : files) {
				// Both counters advance once per file, so three files get 0, 1 and 2, both for the
				// value passed to readFile and for the file index.
				PamonimExcelFile pamonimExcelFile = getExcelReader().readFile(file, sheetIndex++);
				pamonimExcelFile.setFileIndex(fileIndex++);
				result.put(file.getName(), pamonimExcelFile);
			}
			// Runs only after every file is in the map, so a read failure on any file throws
			// before any sheet gets a handler.
			handleSheets(result);
			return result;
		}else {
			log.error("No files sent to handleFiles method");
			throw new PamonimInvalidParametersException("No files sent to handleFiles method");
		}
	}

	private void handleSheets(Map<String, PamonimExcelFile> pamonimExcelFiles) {
		for (PamonimExcelFile file: pamonimExcelFiles.values()) {
			List<PamonimExcelSheet> sheets = file.getSheets();
			for (PamonimExcelSheet sheet : sheets) {
				// The chosen handler also supplies the sheet type, so both are set before the rows
				// are wrapped.
				PamonimSheetHandlerIfc handler = getHandlerFactory().getHandler(sheet);
				sheet.setHandler(handler);
				sheet.setSheetType(handler.getType());
				log.info("Adding sheet:"+sheet.getName()+" of Type:"+sheet.getSheetType());
				handleRows(sheet);
			}
		}
	}

	private void handleRows(PamonimExcelSheet sheet) {
		Iterator<PamonimRowIfc> rowIterator = sheet.getOriginalSheet().iterator();
		Map<Integer, PamonimExcelRow> rows = new HashMap<>();
		// Rows are keyed 0, 1, 2 and so on in iterator order, not by any row number the original
		// row carries. The finished map replaces the sheet's rows in one step once every row and
		// its cells are built.
		int rowNum = 0;
		while(rowIterator.hasNext()) {
			PamonimRowIfc row = rowIterator.next();
			PamonimExcelRow per = new PamonimExcelRow(rowNum, sheet, row);
			rows.put(rowNum, per);
			handleCells(per);
			rowNum++;
		}
		sheet.setRows(rows);
	}

	private void handleCells(PamonimExcelRow pRow) {
		Iterator<PamonimCellIfc> cellIterator = pRow.getOriginalRow().cellIterator();
		 while(cellIterator.hasNext()) {
			 PamonimCellIfc cell = cellIterator.next();
			 // Each wrapper is built with the cell's own column index and added to the row under
			 // the index the wrapper reports.
			 PamonimExcelCell pCell = new PamonimExcelCell(cell.getColumnIndex(), pRow, cell);
			 pRow.addCell(pCell.getIndex(),pCell);
		 }

	}


}
