/*
 * Builds suggested description-to-category mappings from a single-sheet spreadsheet whose
 * extension must be xlsx, xls or xlsm. Each row with both a description cell and a known
 * subcategory cell becomes a MappingData, grouped first by description and then by subcategory.
 * For each description, the subcategory seen most often wins. Winners whose lowercased description
 * already exists in the mapping service's default and local map are dropped, and the rest are
 * sorted.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimCellIfc;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.model.PamonimRowIfc;
import com.lannerix.appamon.model.excel.OriginalExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.util.MappingDataComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShamirMapperService implements PamonimConstants {
	private static final Logger log = LoggerFactory.getLogger(ShamirMapperService.class);

	@Autowired
	private ExcelReader excelReader;

	@Autowired
	private MappingService mappingService;

	public ExcelReader getExcelReader() {
		return excelReader;
	}

	public MappingService getMappingService() {
		return mappingService;
	}

	/**
	 * Returns null, not an empty list, when no row yields mapping data. An unsupported extension
	 * throws before the file is read.
	 */
	public List<MappingData> getMapsFromShamir(String fileName) throws PamonimReadFileException, PamonimUnsupportedExtentionException {
		Map<String, Map<String, List<MappingData>>> data = new HashMap<>();

		String extention = ReadUtils.getExtention(fileName);
		if (!XLSX_EXTENTION.equalsIgnoreCase(extention) && !XLS_EXTENTION.equalsIgnoreCase(extention)
				&& !XLSM_EXTENTION.equalsIgnoreCase(extention)) {
			throw new PamonimUnsupportedExtentionException(fileName, extention);
		}

		PamonimExcelFile pamonimExcelFile = getExcelReader().readShamirForMapping(fileName);
		if (null != pamonimExcelFile) {
			List<PamonimExcelSheet> sheets = pamonimExcelFile.getSheets();
			// Only a file with exactly one sheet is scanned. With any other sheet count, data
			// stays empty and the method returns null.
			if (sheets.size() == 1) {
				OriginalExcelSheet originalSheet = (OriginalExcelSheet) sheets.get(0).getOriginalSheet();
				if (null != originalSheet) {
					log.info("originalSheetName=" + originalSheet.getSheetName());
					Map<Integer, PamonimRowIfc> rows = originalSheet.getRows();
					for (Integer rowNum : rows.keySet()) {
						PamonimRowIfc row = rows.get(rowNum);
						PamonimCellIfc cbCell = row.getCell(CB_DSC_CELL_INDEX);
						// A missing description cell gives null, which the emptiness check below
						// then skips, so the row contributes nothing.
						String cbDsc = null != cbCell ? cbCell.getStringCellValue() : null;
						PamonimCellIfc cell = row.getCell(CB_SUB_CATEGORY_CELL_INDEX);
						if (null != cell) {
							String subCategory = cell.getStringCellValue();
							if(!PamonimUtils.isEmptyOrNullString(cbDsc) && !PamonimUtils.isEmptyOrNullString(subCategory)) {
								createDataForShamirMapping(data, cbDsc, subCategory);
							}
						}
					}
				}
			}
		}
		List<MappingData> result = null;
		if(data.size()>0) {
			result = optimizeShamirMappingDataAsList(data);
		}
		return result;
	}

	private List<MappingData> optimizeShamirMappingDataAsList(Map<String, Map<String, List<MappingData>>> data) throws PamonimReadFileException {
		List<MappingData> mostPopularList = new ArrayList<>();
		// FIRST PHASE
		// getting the most popular categories for each cb value
		for (Map<String, List<MappingData>> cbValueMap : data.values()) {
			// Winning needs a strictly larger count, so on a tie the list reached first in HashMap
			// iteration order is kept. For example, if description X has subcategory A three times
			// and B twice, A's first MappingData is chosen.
			MappingData mostPopularMd = null;
			int mostPopularCount = 0;
			for (List<MappingData> mappingDataList : cbValueMap.values()) {
				if (mappingDataList.size() > mostPopularCount) {
					mostPopularCount = mappingDataList.size();
					// Every list is created holding one entry, so get(0) cannot fail here.
					mostPopularMd = mappingDataList.get(0); //size must be at least 1
				}
			}
			mostPopularList.add(mostPopularMd);
		}

		// SECOND PHASE
		// getting the mapping data for mostPopularMap that does not exist in default and local maps
		List<MappingData> result = new ArrayList<>();
		for (MappingData md : mostPopularList) {
			// The lookup key is the description in lower case. A winner is kept only if no
			// existing mapping is found under that key.
			MappingData mappingData = getMappingService().getDefaultAndLocalMap().get(md.getCbValue().toLowerCase());
			if(null == mappingData) {
				// the mapping is not in use yet
				result.add(md);
			}
		}

		// The final order is whatever MappingDataComparator defines, independent of the map
		// iteration order above.
		Collections.sort(result,new MappingDataComparator());

		return result;
	}

	private void createDataForShamirMapping(Map<String, Map<String, List<MappingData>>> data, String cbDsc,
			String subCategory) {
		// Translates the subcategory to its category through the mapping service. A subcategory
		// with no known category yields null or empty, and the row is ignored.
		String category = getMappingService().getCategoriesMap().get(subCategory);
		if(!PamonimUtils.isEmptyOrNullString(category)) {
			MappingData md = new MappingData();
			md.setCbValue(cbDsc);
			md.setCategoryValue(category);
			md.setSubCategoryValue(subCategory);
			md.setPamonimMappingTypeEnum(PamonimMappingTypeEnum.SHAMIR);
			md.setActive(true);
			// Descriptions map to subcategories, which map to lists. Each occurrence of the same
			// description and subcategory pair adds one entry, so the list size is the pair's
			// count in the file.
			Map<String, List<MappingData>> cbValueMap = data.get(cbDsc);
			if(null == cbValueMap) {
				// not exist yet - create the sub category map for this cb value
				HashMap<String, List<MappingData>> subCategoryMap = new HashMap<>();
				List<MappingData> subCategoryList = new ArrayList<>();
				subCategoryList.add(md);
				subCategoryMap.put(subCategory, subCategoryList);
				data.put(cbDsc, subCategoryMap);
			} else {
				List<MappingData> subCategoryList = cbValueMap.get(subCategory);
				if(null == subCategoryList) {
					subCategoryList = new ArrayList<>();
					subCategoryList.add(md);
					cbValueMap.put(subCategory, subCategoryList);
				} else {
					subCategoryList.add(md);
				}
			}
		}
	}

}
