/*
 * Writes small spreadsheet fixtures to disk with Apache POI. date builds a midnight Date in the
 * system time zone, workbook writes a header row and value rows into one sheet and saves it, and
 * bank, reshumit and credit call workbook with fixed Hebrew headers of four, three and three
 * columns.
 */
package com.lannerix.appamon.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Builds the input files of the tests with POI, in the folder the tests run in (target/). */
public class TestFiles {

	public static Date date(int year, int month, int day) {
		// The month is 1-based, as in LocalDate, and midnight is taken in the JVM's default zone.
		return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/** Writes one sheet: the header row, then each row of values (String, Double or Date; null leaves the cell out). */
	public static File workbook(String name, String[] header, Object[]... rows) throws IOException {
		// The name picks the format: a name ending ".xls" gets binary HSSF, and any other name
		// gets XSSF.
		Workbook workbook = name.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("Sheet1");
		CellStyle dateStyle = workbook.createCellStyle();
		// Without this style a Date cell would display as its serial day number.
		dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/MM/yyyy"));
		Row headerRow = sheet.createRow(0);
		for (int i = 0; i < header.length; i++) {
			headerRow.createCell(i).setCellValue(header[i]);
		}
		for (int r = 0; r < rows.length; r++) {
			// Data rows start at index 1, below the header at 0.
			Row row = sheet.createRow(r + 1);
			for (int i = 0; i < rows[r].length; i++) {
				Object value = rows[r][i];
				if (value instanceof Date) {
					Cell cell = row.createCell(i);
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				} else if (value instanceof Number) {
					// Every Number, Integer included, is stored as a double.
					row.createCell(i).setCellValue(((Number) value).doubleValue());
				} else if (value != null) {
					// Any other non-null type fails this cast with ClassCastException.
					row.createCell(i).setCellValue((String) value);
				}
			}
		}
		// A relative path resolves against the working directory, and an existing file there is
		// overwritten.
		File file = new File(name);
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		workbook.close();
		return file;
	}

	public static File bank(String name, Object[]... rows) throws IOException {
		return workbook(name, new String[] { "תאריך", "תיאור", "חובה", "זכות" }, rows);
	}

	public static File reshumit(String name, Object[]... rows) throws IOException {
		return workbook(name, new String[] { "תאריך התשלום", "סעיף", "סכום" }, rows);
	}

	public static File credit(String name, Object[]... rows) throws IOException {
		return workbook(name, new String[] { "תאריך עסקה", "שם בית עסק", "סכום חיוב" }, rows);
	}
}
