/*
 * Loads a spreadsheet file into a PamonimExcelFile, picking a parser by extension and falling back
 * when the content doesn't match it. xlsx, xlsm and csv files are first opened as an OOXML
 * workbook; content that isn't OOXML goes to the CSV reader. xls files are opened as an OLE2
 * workbook; content that isn't OLE2 is sniffed by its first non-blank line and handed to the HTML
 * or CSV reader. A separate entry point pulls one fixed-name sheet from a workbook for mapping and
 * returns null when that sheet is absent.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.excel.OriginalExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.poifs.filesystem.NotOLE2FileException;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExcelReader implements PamonimConstants {
	private static final Logger log = LoggerFactory.getLogger(ExcelReader.class);

	/**
	 * Injected by Spring; the fallback paths reach both readers through the getters below, so a
	 * reader set through a setter is the one used.
	 */
	@Autowired
	private CSVReader csvReader;
	@Autowired
	private HTMLReader htmlReader;
	
	public CSVReader getCsvReader() {
		return csvReader;
	}

	public void setCsvReader(CSVReader csvReader) {
		this.csvReader = csvReader;
	}

	public HTMLReader getHtmlReader() {
		return htmlReader;
	}

	public void setHtmlReader(HTMLReader htmlReader) {
		this.htmlReader = htmlReader;
	}

	/**
	 * sheetIndex is unboxed and incremented per added OOXML sheet, so it must be non-null on that
	 * path; with 3 kept sheets and sheetIndex 5, they get 5, 6 and 7.
	 */
	public PamonimExcelFile readFile(File file, Integer sheetIndex) throws PamonimReadFileException, PamonimUnsupportedExtentionException {
		log.info("Reading file:" + file.getName());

		PamonimExcelFile result = new PamonimExcelFile();
		
		// An unknown extension is rejected before any I/O is done.
		String extention = ReadUtils.getExtention(file.getName());
		
		if (!(
				extention.equalsIgnoreCase(XLS_EXTENTION) ||
				extention.equalsIgnoreCase(XLSX_EXTENTION) ||
				extention.equalsIgnoreCase(XLSM_EXTENTION) ||
				extention.equalsIgnoreCase(CSV_EXTENTION)
				)) {
			log.error("Unsupported file extention:" + extention);
			throw new PamonimUnsupportedExtentionException(file.getName(), extention);
		}

		// csv files deliberately pass this branch too: opening them as an OOXML workbook fails
		// with NotOfficeXmlFileException, which routes them to the CSV reader.
		if (!(extention.equalsIgnoreCase(XLS_EXTENTION))) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				XSSFWorkbook workbook = null;
				try {
					workbook = new XSSFWorkbook(fis);
				} catch (NotOfficeXmlFileException e) {
					log.warn("Cannot read file:" + file.getName() + " trying to read as CSV");
					// Returns early because the CSV reader sets the name and path itself, so the
					// assignments at the end are not needed here.
					result =  getCsvReader().readCSVFile(file, sheetIndex);
					return result;
				}

				for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
					XSSFSheet sheet = workbook.getSheetAt(i);
					
					String sheetName = sheet.getSheetName();
					
					// Sheets whose first row is missing, such as empty ones, are not added, so
					// added sheets can number fewer than the workbook's.
					int firstRow = sheet.getFirstRowNum();
					XSSFRow row = sheet.getRow(firstRow);
					if (row != null) {
						OriginalExcelSheet originalSheet = new OriginalExcelSheet(sheet);
						// i keeps the position within the workbook, while sheetIndex++ passes the
						// current value and then advances it for the next added sheet.
						PamonimExcelSheet pSheet = new PamonimExcelSheet(originalSheet, i, result, sheetIndex++);
	
						log.info("Adding sheet:" + sheetName + " from file:" + file.getName());
						result.addSheet(pSheet);
						
						//After a sheet has been successfully read, we can scan all its rows to search a new header.
						//This will be done in ExcelUtils.prepareFileData
					}
				}

			} catch (FileNotFoundException e) {
				log.error("Cannot read file:" + file, e);
				throw new PamonimReadFileException(file, e);
			} catch (IOException e) {
				// IOExceptions other than a missing file surface unchecked here, unlike readXLS,
				// which wraps them in PamonimReadFileException.
				throw new RuntimeException(e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		} else {
			//This is some special code to read old excel format

			result = readXLS(file, result, sheetIndex);
		}
		
		// Set last, because readXLS may return a different PamonimExcelFile from
		// handleSpecialFiles than the one created above.
		result.setName(file.getName());
		result.setPath(file.getPath());

		return result;
	}

	/**
	 * Returns null if the extension is not xlsx, xlsm or xls, or if the workbook lacks the sheet
	 * named below; otherwise returns one sheet with file and sheet index 0.
	 */
	public PamonimExcelFile readShamirForMapping(String fileName) throws PamonimReadFileException  {
		PamonimExcelFile result = new PamonimExcelFile();

		File file = new File(fileName);
		FileInputStream fis = null;
		String extention = ReadUtils.getExtention(fileName);
		
		// The current POI zip inflate-ratio limit is saved so the finally block can restore it
		// even when opening the workbook fails.
		double minInflateRatio = ZipSecureFile.getMinInflateRatio();

		if (XLSX_EXTENTION.equalsIgnoreCase(extention) || XLSM_EXTENTION.equalsIgnoreCase(extention)) {
			try {
				fis = new FileInputStream(file);
				XSSFWorkbook workbook = null;
				ZipSecureFile.setMinInflateRatio(0.0); // only while this shamir is read, the files read later keep the check
				workbook = new XSSFWorkbook(fis);

				// Looked up by exact name; any other sheet in the workbook is ignored.
				XSSFSheet sheet = workbook.getSheet("\u05e9\u05dc\u05d1 \u05d1 - \u05e1\u05d9\u05d5\u05d5\u05d2 \u05ea\u05e0\u05d5\u05e2\u05d5\u05ea");
				
				if ( null != sheet) {
					PamonimExcelSheet pSheet = new PamonimExcelSheet(new OriginalExcelSheet(sheet), 0, result, 0); //Index of file = 0, index of sheet = 0
					result.addSheet(pSheet);
				} else {
					log.info("Cannot retrive the relevant sheet from given file:" + fileName);
				}
			} catch (FileNotFoundException e) {
				log.error("Cannot read file:" + file, e);
				throw new PamonimReadFileException(file, e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				ZipSecureFile.setMinInflateRatio(minInflateRatio);
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
			
		} 
		
		else if (XLS_EXTENTION.equalsIgnoreCase(extention)) {
			try {
				fis = new FileInputStream(file);
				HSSFWorkbook workbook = new HSSFWorkbook(fis);

				HSSFSheet sheet = workbook.getSheet("\u05e9\u05dc\u05d1 \u05d1 - \u05e1\u05d9\u05d5\u05d5\u05d2 \u05ea\u05e0\u05d5\u05e2\u05d5\u05ea");
				
				if ( null != sheet) {
					PamonimExcelSheet pSheet = new PamonimExcelSheet(new OriginalExcelSheet(sheet), 0, result, 0); //Index of file = 0, index of sheet = 0
					result.addSheet(pSheet);
				} else {
					log.info("Cannot retrive the relevant sheet from given file:" + fileName);
				}
			} catch (FileNotFoundException e) {
				log.error("Cannot read file:" + file, e);
				throw new PamonimReadFileException(file, e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
			
		}
		
		// An empty result is reported as null so callers can tell that no mapping sheet was found.
		if (result.getSheets().size() > 0) {
			result.setName(file.getName());
			result.setPath(file.getPath());
		} else {
			result = null;
		}
		
		return result;		
	}
	
	/**
	 * Fills the given result with every xls sheet that has a first row; if the content is not
	 * OLE2, the result is discarded and replaced by whatever handleSpecialFiles returns.
	 */
	private PamonimExcelFile readXLS(File file, PamonimExcelFile result, Integer sheetIndex) throws PamonimReadFileException {
		log.info("reading file=" + file.getName());
		FileInputStream fis = null;
		
		// Set to false only on NotOLE2FileException, so the fallback runs after the stream is
		// closed, not while it is still open.
		boolean success = true;
		try {
			fis = new FileInputStream(file);
			HSSFWorkbook workbook = null;
			try {
				workbook = new HSSFWorkbook(fis);
				for (int i = 0; i < workbook.getNumberOfSheets(); i ++) {
					HSSFSheet sheet = workbook.getSheetAt(i);
					String sheetName = sheet.getSheetName();
					int firstRow = sheet.getFirstRowNum();
					HSSFRow row = sheet.getRow(firstRow);
					if (row != null) {
						PamonimExcelSheet pSheet = new PamonimExcelSheet(new OriginalExcelSheet(sheet), i, result, sheetIndex); //Index of sheet = i
						log.info("Adding sheet:" + sheetName + " from file:" + file.getName());
						result.addSheet(pSheet);
					}
				}
			} catch (NotOLE2FileException e) {
				log.warn("Cannot read file:" + file.getName() + " trying to read as special");
				success = false;
			}
			
		} catch (FileNotFoundException e) {
			log.error("Cannot read file:" + file, e);
			throw new PamonimReadFileException(file, e);
		} catch (IOException e) {
			// Here an IOException becomes a checked PamonimReadFileException, not a
			// RuntimeException.
			log.error("Cannot read file:" + file, e);
			throw new PamonimReadFileException(file, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		if (!success) {
		//After getting no results on the code above, we will read the file again
		//using the code below, into a list of rows.
			result = handleSpecialFiles(file, sheetIndex);
		}

		return result;
	}
	
	/**
	 * This methods tries to find either a CSV file or a special Html file.
	 * @param file
	 * @return
	 * @throws PamonimReadFileException
	 */
	private PamonimExcelFile handleSpecialFiles(File file, int sheetIndex) throws PamonimReadFileException {
		// Reads only up to the first non-blank line to decide the format, then lets the chosen
		// reader parse the whole file again.
		log.info("handleSpecialFiles from file:" + file.getName());
		
		PamonimExcelFile result = null;
		Scanner myReader = null;
		try {
			myReader = new Scanner(file);
		} catch (FileNotFoundException e) {
			log.error("Cannot read file:" + file, e);
			throw new PamonimReadFileException(file, e);
		}
		log.info("handleSpecialFiles from file, before reading file");
		String data = null;
		try {
			data = myReader.nextLine();
			log.info("handleSpecialFiles from file, got data, length=:" + data.length());
			// Blank or whitespace-only lines are skipped; an empty file or one with only blank
			// lines makes nextLine throw NoSuchElementException, which is reported as
			// PamonimReadFileException.
			while (data.trim().isBlank()) {
				log.info("handleSpecialFiles in while");
				data = myReader.nextLine();
				log.info("handleSpecialFiles from file, data in while, length=:" + data.length());
			}
		} catch (NoSuchElementException e) {
			throw new PamonimReadFileException(file, e);
		} finally {
			myReader.close();
		}
		
		log.info("Trying to find correct file reader");
		// The match is case-sensitive and only checks the first non-blank line; a file whose first
		// line lacks it is read as tab-separated CSV.
		if (data.contains("<HTML xmlns")) {
			result =  getHtmlReader().readHTMLFile(file);
		} else {
			result =  getCsvReader().readCSVFile(file, sheetIndex);
		}
		
		return result;
	}
}
