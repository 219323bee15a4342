package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.OriginalSheetTypeEnum;
import com.lannerix.appamon.model.csv.CSVCell;
import com.lannerix.appamon.model.csv.CSVRow;
import com.lannerix.appamon.model.csv.CSVSheet;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HTMLReader {
	private static final Logger log = LoggerFactory.getLogger(HTMLReader.class);

	/**
	 * Reads the rows of the first table in an HTML file into one GENERIC_BANK sheet. A file
	 * without a table throws PamonimReadFileException.
	 */
	public PamonimExcelFile readHTMLFile(File file) throws PamonimReadFileException {
		log.info("Reading file as HTML:" + file.getName());

		PamonimExcelFile result = new PamonimExcelFile();

		result.setName(file.getName());
		result.setPath(file.getPath());

		PamonimExcelSheet sheet = new PamonimExcelSheet();
		sheet.setFile(result);
		sheet.setSheetType(PamonimExcelSheetTypeEnum.GENERIC_BANK);
		
		CSVSheet csvSheet = new CSVSheet(file.getName(), OriginalSheetTypeEnum.HTML);

		sheet.setOriginalSheet(csvSheet);
		sheet.setName(csvSheet.getSheetName());
		result.addSheet(sheet);
		
		Document doc = null;
		
		try {
			// Always parsed as UTF-8, with an empty base URI.
			doc = Jsoup.parse(file, "UTF-8", "");
		} catch (IOException e) {
			log.error("Cannot read file:" + file, e);
			throw new PamonimReadFileException(file, e);
		}
		
		Elements root = doc.getElementsByTag("table");
		if (root.isEmpty()) {
			throw new PamonimReadFileException(file, new IOException("No table in file:" + file.getName()));
		}
		
		int rowIndex = 0;
		// getElementsByTag searches all descendants, so rows of tables nested in the first table
		// are read too, in document order.
		Elements rows = root.first().getElementsByTag("tr");
		for (Element row : rows) {
			//First, we need to create our own CSVRow for the current line read from the file using the generic CSVCell object.
			CSVRow newRow = new CSVRow();
			//Now get all the cells
			Elements cells = row.children();
			//Iterate over the cells and create a list of CSVCell
			int cellIndex = 0;
			for (Element cell : cells) {
				CSVCell newCell = new CSVCell();
				
				// A cell with child elements takes only the last child's own text; its direct text
				// and earlier children are dropped. Example: <td>a<b>1</b><i>2</i></td> gives "2".
				String value = cell.ownText();
				
				int size = cell.children().size();
				if (size > 0) {
					value = cell.child(size - 1).ownText();
				}
				
				newCell.setValue(value);
				newCell.setColumnIndex(cellIndex);
				// Column indexes count every child element of the row, th and td alike.
				newRow.putCell(cellIndex ++, newCell);
			}
			//Now we need to put the row inside the CSVSheet, such that the CSVRow hold the actual row number
			csvSheet.putRow(rowIndex ++, newRow);
		}

		return result;
	}

    
	/**
	 * Prints leaf text to standard output, each prefixed by a tab; every call ends with a newline,
	 * so each element adds one line break.
	 */
	public void traverse(Element element)
	{
	    if (element.children().size() > 0) 
	        for (Element child : element.children())
	            traverse(child);
	    else 
	        System.out.print("\t" + element.ownText());
	    System.out.println("");

	}

}
