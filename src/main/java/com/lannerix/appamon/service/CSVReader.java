package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.csv.CSVCell;
import com.lannerix.appamon.model.csv.CSVRow;
import com.lannerix.appamon.model.csv.CSVSheet;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CSVReader {
	private static final Logger log = LoggerFactory.getLogger(CSVReader.class);

	/**
	 * Source and target encodings handed to ReadUtils.getConvertedFileData; the converted text is
	 * then split as a plain string.
	 */
	public static final String FROM_ENCODING = "ISO-8859-1";
	public static final String TO_ENCODING = "x-UTF-16LE-BOM";
	
	/**
	 * Reads generic csv type file. Please note as it is generic, very basic data containing in the generated PamonimExcelFile.
	 * This data should be completed by the caller. 
	 * The returned file contains a generic PamonimExcelSheet and inside contains an OriginalSheet of type CSVSheet.
	 * @param file
	 * @return
	 * @throws PamonimReadFileException
	 */
	public PamonimExcelFile readCSVFile(File file, int sheetIndex) throws PamonimReadFileException {
		log.info("Reading file as CSV:" + file.getName());

		PamonimExcelFile result = new PamonimExcelFile();

		result.setName(file.getName());
		result.setPath(file.getPath());

		PamonimExcelSheet sheet = new PamonimExcelSheet();
		sheet.setFile(result);
		sheet.setSheetType(PamonimExcelSheetTypeEnum.GENERIC_CREDIT);	//We do not know what the file holds, therefore, we use a generic type
		
		CSVSheet csvSheet = new CSVSheet(file.getName());

		sheet.setOriginalSheet(csvSheet);
		sheet.setName(csvSheet.getSheetName());
		result.addSheet(sheet);
		
		String data = ReadUtils.getConvertedFileData(file, FROM_ENCODING, TO_ENCODING);
		// Lines are split on \n alone, so a \r from Windows line ends stays at the end of each
		// row's last cell. split drops trailing empty strings: trailing blank lines yield no rows,
		// while a blank line in between still becomes a row with one empty cell.
		String[] rows = data.split("\n");
		
		// rowNumber is the zero-based line position, blank lines included, so row keys follow line
		// order in the file.
		for (int rowNumber = 0; rowNumber < rows.length; rowNumber ++) {
			//First, we need to create our own CSVRow for the current line read from the file using the generic CSVCell object.
			CSVRow newRow = new CSVRow();
			//Now get all the cells
			String[] cells = rows[rowNumber].split("\t");
			//Iterate over the cells and create a list of CSVCell
			for (int cellIndex = 0; cellIndex < cells.length; cellIndex ++) {
				// Tabs are the only separator and quotes are not treated specially; trailing empty
				// cells are dropped, so "a\tb\t\t" gives two cells.
				CSVCell cell = new CSVCell();
				cell.setValue(cells[cellIndex]);
				cell.setColumnIndex(cellIndex);
				newRow.putCell(cellIndex, cell);
			}
			//Now we need to put the row inside the CSVSheet, such that the CSVRow hold the actual row number
			csvSheet.putRow(rowNumber, newRow);
		}

		return result;
	}
}
