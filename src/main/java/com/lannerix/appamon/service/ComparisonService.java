/*
 * Reconciles rows from sheets of the RESHUMIT type against rows from every other sheet, and writes
 * the combined result as a new workbook. activate reads the files, builds the column-to-cell-type
 * metadata and a PamonimExcelResultFile, then hands it to createCombinedRows before ExcelCreator
 * writes it. createCombinedRows groups rows by date into two maps and runs ordered stages:
 * irrelevant, exact, approximate, an optional cross-date stage, then leftovers. Each stage skips
 * rows an earlier stage already labelled, so the stage order decides each row's match type.
 * Matching changes the row objects in place, and the config field set by activate must be present
 * before any stage runs.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimException;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.AppAmonType;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimCellTypeEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.PamonimRowMatchEnum;
import com.lannerix.appamon.model.excel.PamonimExcelCell;
import com.lannerix.appamon.model.excel.PamonimExcelFile;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.excel.PamonimExcelRow;
import com.lannerix.appamon.model.excel.PamonimExcelSheet;
import com.lannerix.appamon.model.excel.PamonimExcelSheetHeaderCell;
import com.lannerix.appamon.model.excel.PamonimExcelSheetTypeEnum;
import com.lannerix.appamon.model.stats.ComparisonStats;
import com.lannerix.appamon.model.stats.SheetReadStats;
import com.lannerix.appamon.service.handler.PamonimSheetReshumitHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring creates the instance and injects the collaborators below into fields. Implementing
 * PamonimConstants brings the column index and sheet-name constants into scope without
 * qualification.
 */
@Service
public class ComparisonService implements PamonimConstants{
	
    @Autowired
	ExcelReader excelReader;
    
    @Autowired
    MappingService mappingService;
    
	public MappingService getMappingService() {
		return mappingService;
	}

	public void setMappingService(MappingService mappingService) {
		this.mappingService = mappingService;
	}

	@Autowired
	ExcelCreator excelCreator; 
	
	@Autowired
	ReadService readService;
	
	@Autowired
	PamonimSheetReshumitHandler reshumitHandler;
	
	@Autowired
	ExcelUtils excelUtils;
	
	/**
	 * Not injected. activate sets it from its argument, and createCombinedRows and the matching
	 * stages read the two delta thresholds and the two feature switches from it, so it must be set
	 * before createCombinedRows is called directly.
	 */
	ServerConfiguration config;
	
	public ServerConfiguration getConfig() {
		return config;
	}

	public void setConfig(ServerConfiguration config) {
		this.config = config;
	}

	public PamonimSheetReshumitHandler getReshumitHandler() {
		return reshumitHandler;
	}

	public ExcelUtils getExcelUtils() {
		return excelUtils;
	}

	public ExcelReader getExcelReader() {
		return excelReader;
	}

	public void setExcelReader(ExcelReader excelReader) {
		this.excelReader = excelReader;
	}

	public ExcelCreator getExcelCreator() {
		return excelCreator;
	}

	public void setExcelCreator(ExcelCreator excelCreator) {
		this.excelCreator = excelCreator;
	}

	public ReadService getReadService() {
		return readService;
	}

	public void setReadService(ReadService readService) {
		this.readService = readService;
	}

	private static final Logger log = LoggerFactory.getLogger(ComparisonService.class);

	/**
	 * Runs one whole comparison. It reads the files, builds the result file, matches and sorts its
	 * rows, and writes the workbook. The returned file carries the read stats, the comparison
	 * stats and the final sorted rows.
	 */
	public PamonimExcelResultFile activate(List<File> files, String newFileName, String newFilePath, ServerConfiguration config) throws PamonimException {
		log.info("In activate");
		PamonimExcelResultFile reshumitFile = null;
		
		// This must come before createCombinedRows, because its stages call getConfig() for
		// thresholds and switches.
		setConfig(config);
		
		Map<String, PamonimExcelFile> pamonimExcelFiles = getReadService().handleFiles(files);
		
		// Maps each output column index to the cell type it holds. The result file receives this
		// map together with the parsed workbooks.
		Map<Integer, PamonimCellTypeEnum> metaData = createReshumitMetadata();
		
		reshumitFile = new PamonimExcelResultFile(newFileName, newFilePath, pamonimExcelFiles, COMPARISON_NEW_SHEET_NAME, metaData);
		
		// Runs on the result file before createCombinedRows collects rows from its sheets.
		getExcelUtils().prepareFileData(reshumitFile);
		
		// The header is built independently of the rows and is only passed on to createExcel.
		Map<PamonimCellTypeEnum, PamonimExcelSheetHeaderCell> reshumitHeader = reshumitHandler.createNewHeader();
		
		createCombinedRows(reshumitFile);
		
		getExcelCreator().createExcel(reshumitFile, reshumitHeader, AppAmonType.COMPARISON);
		
		return reshumitFile;
	}
	
	/**
	 * Public entry point for the matching pipeline on an already prepared result file; getConfig()
	 * must be non-null. The stages mark rows by setting their match enum. A row still DEFAULT is
	 * unassigned, and each stage only pairs rows that are still unassigned. So a row labelled by
	 * an earlier stage is never reconsidered later.
	 */
	public void createCombinedRows(PamonimExcelResultFile  resultFile) throws PamonimException {
		// here we should loop over the resumit rows and find matching rows in main
		Map<Date, List<PamonimRow>> allResumitRows = new HashMap<Date, List<PamonimRow>>();
		// The reshumit map is keyed by each row's reshumit date, and this map by each row's own
		// date. HashMap accepts a null key, so a row whose keying date is null is grouped under
		// null.
		Map<Date, List<PamonimRow>> allCBRows = new HashMap<Date, List<PamonimRow>>();
		
		List<PamonimExcelSheet> allSheets = resultFile.getAllSheets();
		
		ArrayList<SheetReadStats> sheetReadStats = fillDataMaps(allResumitRows,  allCBRows, allSheets);
	
		// Read stats come only from the non-RESHUMIT sheets; fillDataMaps builds none for RESHUMIT
		// sheets.
		resultFile.setReadStats(sheetReadStats);
		
		// A matched pair adds only its reshumit row, which carries the cb fields after
		// combineRows. Unpaired rows of either kind enter through handleDefaultRecords, and
		// irrelevant cb rows through handleIrrelevantRows.
		List<PamonimRow> resultRows = new ArrayList<PamonimRow>();
		
		//first collect all irrelevant rows
		handleIrrelevantRows(allCBRows, resultRows);
		//check for exact match 
		handleExactMatch(resultRows, allCBRows, allResumitRows);
		//check for approximate amount match
		handleApproximateMatch(resultRows, allCBRows, allResumitRows);
		//check for non date match
		if (getConfig().isComparisonShouldCompareNonMatchingDates()) {
			// Runs after the same-date stages, so only rows those stages left unassigned can be
			// paired across dates.
			handleNonDateMatchCombineLogic(resultRows, allResumitRows, allCBRows);
		}
		//these will be the no match rows in the end 
		handleDefaultRecords(resultRows,allCBRows);
		// Any row still DEFAULT at this point becomes NO_MATCH and is added. Cb rows are added
		// first, then reshumit rows, before the sort below reorders them all.
		handleDefaultRecords(resultRows,allResumitRows);
		
		//and finally, order the rows by date 
		Collections.sort(resultRows, new Comparator<PamonimRow>() {
			@Override
			public int compare(PamonimRow o1, PamonimRow o2) {
				Date left = o1.getDate();
				// Unpaired reshumit rows, and MULTI_MATCH rows after the first, can have a null
				// date, so the reshumit date is used for them.
				if (left == null) {
					left = o1.getReshumitDate();
				}
				Date right = o2.getDate();
				if (right == null) {
					right = o2.getReshumitDate();
				}
				int comparison = left.compareTo(right);
				if (comparison == 0) {
					return Double.compare(o1.getAmount(), o2.getAmount());
				} else {
					return comparison;
				}
			}} );
		
		//calculate stats
		ComparisonStats comparisonStats = calculateStats(resultRows);
		
		resultFile.setComparisonStats(comparisonStats);
		resultFile.setAllRows(resultRows);
		
		// Learning runs last, so it sees the final match enums and the cb fields copied into
		// paired reshumit rows.
		if (getConfig().isComparisonShouldLearnMapping()) {
			createComparisonMappingData(resultRows);
		}
	}

	/**
	 * Pairs rows on the same date whose absolute amounts differ by at most the configured delta,
	 * inclusive. Signs are ignored. Example: delta 1.0, reshumit -100.5 and cb 100.0 give 100.5 -
	 * 100.0 = 0.5, which lies within [-1.0, 1.0], so they match. Rows matched by the exact stage
	 * are already non-DEFAULT and are skipped.
	 */
	private void handleApproximateMatch(List<PamonimRow> resultRows, Map<Date, List<PamonimRow>> allCBRows, Map<Date, List<PamonimRow>> allResumitRows) {
		
		Set<Date> reshumitDates = allResumitRows.keySet();
		for (Date date : reshumitDates) {
			
			List<PamonimRow> reshumitRowsByDateList = allResumitRows.get(date);
			List<PamonimRow>  cbRowsByDateList = allCBRows.get(date);
			
			// A date with no cb rows is skipped here; its reshumit rows wait for the cross-date
			// stage or for NO_MATCH.
			if (cbRowsByDateList != null) {
				ITEM:
				for (PamonimRow reshumitRow : reshumitRowsByDateList) {
					
					if (reshumitRow.getMatchEnum() != PamonimRowMatchEnum.DEFAULT) {
						continue ITEM;
					}
					
					double reshumitAmount = reshumitRow.getReshumitAmount();
					
					// break ITEM2 after any pairing means each reshumit row takes at most one cb
					// row in this stage.
					ITEM2:
					for (PamonimRow cbRow : cbRowsByDateList) {
						
						if (cbRow.getMatchEnum() != PamonimRowMatchEnum.DEFAULT) {
							continue ITEM2;
						} 
						
						double cbAmount = cbRow.getAmount();
						
						log.info("CHECK APPROXIMATE MATCH:reshumitAmount=" + reshumitAmount + " cbAmount=" + cbAmount);
						
						double comparisonApproximateValue = getConfig().getComparisonApproximateValue(); // this is the max(!) allowed delta
						
						if (Math.abs(reshumitAmount) - Math.abs(cbAmount) >= -comparisonApproximateValue && Math.abs(reshumitAmount) - Math.abs(cbAmount) <= comparisonApproximateValue) {
		
							String cbRowDsc = cbRow.getDsc();
							
							// check if more than one in resumit have the same amount
							List<PamonimRow> reshumitByDateByAmountList = getAllNonAssignedReshumitRecordsByAmount(reshumitRowsByDateList, 
									reshumitAmount, comparisonApproximateValue);
							
							// Several unassigned reshumit rows fall within the delta of this
							// amount, the current row among them. If the cb description has an
							// active mapping, the first candidate whose category equals its
							// subcategory is chosen; otherwise the current reshumit row is used.
							// This category test is case-sensitive, unlike the single-candidate
							// branch below.
							if (reshumitByDateByAmountList.size() > 1) {
								log.info("Found " + reshumitByDateByAmountList.size() + " records in reshumit for the same date:" + date +
										" and amount:" + reshumitAmount + " with delta=" + comparisonApproximateValue);
								// check if we have a mapping for the cb item and use the reshumit item with this category
								MappingData mappingData = getMappingService().getActiveRecordByDsc(cbRowDsc);
								List<PamonimRow> foundList = new ArrayList<PamonimRow>();
								
								if (mappingData != null) {
									for (PamonimRow reshumitRowByDateAndAmount : reshumitByDateByAmountList) {
										if (reshumitRowByDateAndAmount.getReshumitCategory().equals(mappingData.getSubCategoryValue())) {
											foundList.add(reshumitRowByDateAndAmount);
										}
									}
								}
								
								//if we've found nothing, use the current reshumit row
								PamonimRow correctReshumitRow = null;
								if (foundList.size() == 0) {
									correctReshumitRow = reshumitRow;
								} else if (foundList.size() > 0) {
									correctReshumitRow = foundList.get(0);
								}
								
								PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.APPROXIMATE_MATCH;
							
								correctReshumitRow.setMatchEnum(matchValue);
								cbRow.setMatchEnum(matchValue);
								
								// When a different candidate was chosen, the outer reshumitRow
								// stays DEFAULT. Because the break leaves only the cb loop, the
								// outer row is not retried in this stage.
								combineRows(correctReshumitRow, cbRow);
		
								//add to results
								resultRows.add(correctReshumitRow);
								
								break ITEM2;
							} else {
								//check if cbrow fits the reshumit row, skip it if the mapping has a different category
								String reshumitCategory = reshumitRow.getReshumitCategory();
								MappingData activeRecordByDsc = getMappingService().getActiveRecordByDsc(cbRowDsc);
								if (null != activeRecordByDsc && !activeRecordByDsc.getSubCategoryValue().equalsIgnoreCase(reshumitCategory)) {
									continue ITEM2;
								}
								
								//dsc not found in existing mapping data or category matches
								
								PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.APPROXIMATE_MATCH;
								
								reshumitRow.setMatchEnum(matchValue);
								cbRow.setMatchEnum(matchValue);
								
								combineRows(reshumitRow, cbRow);
		
								//add to results
								resultRows.add(reshumitRow);
								
								break ITEM2;
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Used for both maps. Rows already labelled by a stage are left alone, so a row is never added
	 * twice by this method.
	 */
	private void handleDefaultRecords(List<PamonimRow> resultRows, Map<Date, List<PamonimRow>> defaultMap) {
	
		Set<Date> allCBDates = defaultMap.keySet();
		for (Date date : allCBDates) {
			List<PamonimRow> pamonimRows = defaultMap.get(date);
			for (PamonimRow row : pamonimRows) {
				if (row.getMatchEnum() == PamonimRowMatchEnum.DEFAULT) {
					row.setMatchEnum(PamonimRowMatchEnum.NO_MATCH);
					
					resultRows.add(row);
				}
			}
		}
	}

	/**
	 * Pairs rows on the same date whose absolute amounts are equal under ==. Example: reshumit
	 * 100.0 and cb -100.0 match. The doubles are compared exactly, so 100.0 against 100.001 is
	 * left for the approximate stage.
	 */
	private void handleExactMatch(List<PamonimRow> resultRows, Map<Date, List<PamonimRow>> allCBRows, Map<Date, List<PamonimRow>> allResumitRows) {
		
		Set<Date> reshumitDates = allResumitRows.keySet();
		for (Date date : reshumitDates) {
			List<PamonimRow> reshumitRowsByDate = allResumitRows.get(date);
			List<PamonimRow>  cbRowsByDate = allCBRows.get(date);
			if (cbRowsByDate != null) {
				for (PamonimRow reshumitRow : reshumitRowsByDate) {
					
					if (reshumitRow.getMatchEnum() != PamonimRowMatchEnum.DEFAULT) {
						continue;
					}
					
					double reshumitAmount = reshumitRow.getReshumitAmount();
					
					ITEM2:
					for (PamonimRow cbRow : cbRowsByDate) {
						
						if (cbRow.getMatchEnum() != PamonimRowMatchEnum.DEFAULT) {
							continue ITEM2;
						} 
						
						double cbAmount = cbRow.getAmount();
						
						log.info("CHECK EXACT MATCH:reshumitAmount=" + reshumitAmount + " cbAmount=" + cbAmount);
						
						
						if (Math.abs(reshumitAmount) == Math.abs(cbAmount)) {
							
							// check if more than one in resumit have the same amount
							List<PamonimRow> reshumitByDateByAmountList = getAllNonAssignedReshumitRecordsByAmount(reshumitRowsByDate, reshumitAmount, 0);
							String cbRowDsc = cbRow.getDsc();
							
							if (reshumitByDateByAmountList.size() > 1) {
								log.info("Found " + reshumitByDateByAmountList.size() + " records im reshumit for the same date:" + date +
										" and amount:" + reshumitAmount);
																
								// Counts cb rows with the same amount that are DEFAULT or
								// NO_MATCH. The count uses reshumitAmount, which has the same
								// absolute value as cbAmount here.
								List<PamonimRow> cbByDateByAmountList = getAllNonAssignedCbRecordsByAmount(cbRowsByDate, reshumitAmount, 0);
								// With equal counts, rows pair in list order, because each
								// reshumit row takes the first free cb row. Example: two reshumit
								// 50.0 rows and two cb 50.0 rows pair first with first and second
								// with second.
								if (cbByDateByAmountList.size() == reshumitByDateByAmountList.size()) {
									//same number of cb and reshumit rows with this amount, so join both directly
									
									PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.MATCHED;
									
									reshumitRow.setMatchEnum(matchValue);
									cbRow.setMatchEnum(matchValue);
									
									combineRows(reshumitRow, cbRow);
			
									//add to results
									resultRows.add(reshumitRow);
									
									break ITEM2;
								} else {
									// check if we have a mapping for the cb item and use the reshumit item with this category
									// if there's no mapping data or the mapping data category matches none of the reshumit items
									// mark all the reshumit items as MULTI_MATCH
									MappingData mappingData = getMappingService().getActiveRecordByDsc(cbRowDsc);
									List<PamonimRow> foundList = new ArrayList<PamonimRow>();
									if (mappingData != null) {
										for (PamonimRow reshumitRowByDateAndAmount : reshumitByDateByAmountList) {
											if (reshumitRowByDateAndAmount.getReshumitCategory().equals(mappingData.getSubCategoryValue())) {
												foundList.add(reshumitRowByDateAndAmount);
											}
										}
									}
									
									if (foundList.size() == 0) {
										foundList = reshumitByDateByAmountList;
									} else if (foundList.size() == 1) {
										PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.MATCHED;
										
										PamonimRow correctReshumitRow = foundList.get(0);
										correctReshumitRow.setMatchEnum(matchValue);
										cbRow.setMatchEnum(matchValue);
										
										combineRows(correctReshumitRow, cbRow);
										//add to results
										resultRows.add(correctReshumitRow);
										
										break ITEM2;
									}
									
									// The one cb row is combined into every remaining reshumit
									// row, and each of those rows is added. Example: three
									// reshumit 80.0 rows, one cb 80.0 row and no mapping give
									// three MULTI_MATCH rows, each carrying the cb amount.
									PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.MULTI_MATCH;
									for (PamonimRow multiRow : foundList) {
										if (cbRow.getMatchEnum() == PamonimRowMatchEnum.MULTI_MATCH) {
											// From the second pairing on, the cb row is already
											// MULTI_MATCH. Its description and origin are blanked
											// and its date is nulled, so only the first reshumit
											// row receives them, and later rows sort by their
											// reshumit date.
											cbRow.setDsc("");
											cbRow.setDate(null);
											cbRow.setOrigin("");
										}
										
										multiRow.setMatchEnum(matchValue);
										cbRow.setMatchEnum(matchValue);
										
										combineRows(multiRow, cbRow);
			
										//add to results
										resultRows.add(multiRow);
									}
									
									break ITEM2;
								}
							} else {
								//check if cbrow fits the reshumit row
								String reshumitCategory = reshumitRow.getReshumitCategory();
								// Single candidate whose mapping names a different subcategory,
								// ignoring case: the rows are still paired and added, but labelled
								// WRONG_CATEGORY rather than MATCHED.
								MappingData activeRecordByDsc = getMappingService().getActiveRecordByDsc(cbRowDsc);
								if (null != activeRecordByDsc && !activeRecordByDsc.getSubCategoryValue().equalsIgnoreCase(reshumitCategory)) {
									
									PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.WRONG_CATEGORY;
									
									reshumitRow.setMatchEnum(matchValue);
									cbRow.setMatchEnum(matchValue);
									
									combineRows(reshumitRow, cbRow);
			
									//add to results
									resultRows.add(reshumitRow);
									
									break ITEM2;
								}
								
								//dsc not found in existing mapping data or category matches
								
								PamonimRowMatchEnum matchValue = PamonimRowMatchEnum.MATCHED;
								
								reshumitRow.setMatchEnum(matchValue);
								cbRow.setMatchEnum(matchValue);
								
								combineRows(reshumitRow, cbRow);
		
								//add to results
								resultRows.add(reshumitRow);
								
								break ITEM2;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only cb rows are checked. This stage runs first, so an IRRELEVANT row is no longer DEFAULT
	 * and no later stage can pair it.
	 */
	private void handleIrrelevantRows(Map<Date, List<PamonimRow>> allCBRows, List<PamonimRow> allRows) {
		Set<Date> cbDates = allCBRows.keySet();
		for (Date date : cbDates) {
			List<PamonimRow> rows = allCBRows.get(date);
			for (PamonimRow row : rows) {
				if (!getMappingService().relevantComparisonMatch(row)) {
					//there's a mapping to IRRELEVANT for this dsc
					log.info("FOUND irrelevant row: dsc=" + row.getDsc() +" amount=" + 	row.getAmount());
					//match to IRRELEVANT and add to results 
					row.setMatchEnum(PamonimRowMatchEnum.IRRELEVANT);
					allRows.add(row);
				}
			}
		}
	}

	/**
	 * Learns description-to-category mappings from result rows whose match type allows it. The
	 * reshumit category is translated through getCategoriesMap, and rows with no entry there are
	 * skipped. A row enters the set only if MappingService accepts it and addMappingDataItem
	 * returns a type other than DEFAULT. An IOException while saving the set is logged but not
	 * rethrown, so the comparison result stands.
	 */
	public void createComparisonMappingData(List<PamonimRow> allRows) throws PamonimReadFileException {
		//allRows to mappingDataSet 
		Set<MappingData> mappingDataSet = new HashSet<MappingData>(); 
		
		// Paired cb rows are not in this list; the description comes from the reshumit row that
		// combineRows filled. MULTI_MATCH rows after the first carry an empty description.
		for (PamonimRow row : allRows) {
			if (row.getMatchEnum().isValidForMapping()) {
				String category = getMappingService().getCategoriesMap().get(row.getReshumitCategory());
				if (null != category) {
					MappingData md = new MappingData(row.getDsc(), category , row.getReshumitCategory(), row.getMatchEnum(), PamonimMappingTypeEnum.COMPARISON, Boolean.TRUE);
					if (mappingService.isComparisonMatchValidAsMappingItem(md)) {
						PamonimMappingTypeEnum pamonimMappingTypeEnum = getMappingService().addMappingDataItem(md);
						if (PamonimMappingTypeEnum.DEFAULT != pamonimMappingTypeEnum) {
							mappingDataSet.add(md);
						}
					}
				}
			}
		}
		
		try {
			getMappingService().addComparisonMappingData(mappingDataSet);
		} catch (IOException e) {
			log.error("Failed to serialize the mapping data", e);
		}
	}
	
	/**
	 * Returns the unassigned reshumit rows whose absolute amount lies within delta of |amount|,
	 * bounds included. Example: amount 100 with delta 2 accepts rows whose absolute amount is from
	 * 98 to 102 and whose status is DEFAULT.
	 */
	private List<PamonimRow> getAllNonAssignedReshumitRecordsByAmount(List<PamonimRow> list, double amount, double delta) {
		log.info("getAllNonAssignedReshumitRecordsByAmount for amount=" + amount + " delta=" + delta);
		List<PamonimRow> result = new ArrayList<PamonimRow>();
		
		for (PamonimRow row : list) {
			double reshumitAmount = row.getReshumitAmount();
			
			if (Math.abs(reshumitAmount) - Math.abs(amount) >= -delta && Math.abs(reshumitAmount) - Math.abs(amount) <= delta && 
					row.getMatchEnum() == PamonimRowMatchEnum.DEFAULT) {
				result.add(row);
			}
		}
		
		log.info("getAllNonAssignedReshumitRecordsByAmount found " + result.size() + " records");
		
		return result;
	}
	
	/**
	 * Same band test on the cb amount. NO_MATCH also counts as unassigned here, besides DEFAULT.
	 */
	private List<PamonimRow> getAllNonAssignedCbRecordsByAmount(List<PamonimRow> list, double amount, double delta) {
		log.info("getAllNonAssignedCbRecordsByAmount for amount=" + amount + " delta=" + delta);
		
		List<PamonimRow> result = new ArrayList<PamonimRow>();
		
		for (PamonimRow row : list) {
			
			double cbAmount = row.getAmount();
			if (Math.abs(cbAmount) - Math.abs(amount) >= -delta && Math.abs(cbAmount) - Math.abs(amount) <= delta && 
					(row.getMatchEnum() == PamonimRowMatchEnum.DEFAULT || row.getMatchEnum() == PamonimRowMatchEnum.NO_MATCH)) {
				result.add(row);
			}
		}
		log.info("getAllNonAssignedCbRecordsByAmount found " + result.size() + " records");
		return result;
	}

	private ComparisonStats calculateStats(List<PamonimRow> allRows) {
		ComparisonStats stats = new ComparisonStats();
		
		for (PamonimRow row : allRows) {
			stats.addRowToStats(row);
		}
		
		return stats;
	}

	//this will take both resumit and cb rows with no match
	private void handleNonDateMatchCombineLogic(List<PamonimRow> resultRows,
			Map<Date, List<PamonimRow>> allResumitRows, Map<Date, List<PamonimRow>> allNonResumitRows) {

		// Ignores dates and pairs leftover rows by amount alone. The first pass uses delta 0 and
		// labels pairs DATE_MATCH; the second uses the configured delta and labels them
		// DATE_APPROXIMATE. Running the exact pass first means equal amounts are claimed before
		// looser ones. The caller passes the cb map as allNonResumitRows.
		log.info("In handleNonDateMatchCombineLogic");	
		
		//list both resumit and cb non match items
		//loop over one and search the other, combine if match found
		
		List<PamonimRow> nonReshumitNoMatchList = new ArrayList<PamonimRow>();
		List<PamonimRow> reshumitNoMatchList = new ArrayList<PamonimRow>();
		
		// The lists are built once, so rows paired in the first pass stay in them; the second pass
		// skips those rows by their status.
		createNoMatchLists(allNonResumitRows, allResumitRows, nonReshumitNoMatchList, reshumitNoMatchList);			
		//first check without delta
		checkNoDateMatch(resultRows, nonReshumitNoMatchList,reshumitNoMatchList, 0);
		//then with delta
		checkNoDateMatch(resultRows, nonReshumitNoMatchList,reshumitNoMatchList, getConfig().getComparisonApproximateWithDateValue());
	}

	/**
	 * For each cb row still DEFAULT or NO_MATCH, scans the reshumit list from its start. The first
	 * unassigned reshumit row within delta is paired, provided the cb description has no mapping
	 * or its subcategory matches the reshumit category, ignoring case. The break stops the scan
	 * after one pairing, so each cb row takes at most one reshumit row per pass.
	 */
	private void checkNoDateMatch(List<PamonimRow> resultRows, List<PamonimRow> nonReshumitNoMatchList,
			List<PamonimRow> reshumitNoMatchList, double delta) {
		
		int index = 0;
		
		for (PamonimRow cbNoMatchRow : nonReshumitNoMatchList) {
			
			double cbAmount = cbNoMatchRow.getAmount();
			log.info("checking no date match for delta=" + delta +",combine logic for file:" + cbNoMatchRow.getFileName() + ", sheet:" + cbNoMatchRow.getSheetName() +
					", row amount:" + cbAmount);
			
			if (cbNoMatchRow.getMatchEnum() == PamonimRowMatchEnum.DEFAULT || cbNoMatchRow.getMatchEnum() == PamonimRowMatchEnum.NO_MATCH) {
			
				for (; index < reshumitNoMatchList.size(); index++) {
					
					PamonimRow reshumitRow = reshumitNoMatchList.get(index);
							
					if (reshumitRow.getMatchEnum() == PamonimRowMatchEnum.NO_MATCH || reshumitRow.getMatchEnum() == PamonimRowMatchEnum.DEFAULT) {
						
						double reshumitAmount = reshumitRow.getReshumitAmount();
						log.info("checking no date match for delta=" + delta + ", combine logic for file:" +
								cbNoMatchRow.getFileName() + ", sheet:" + cbNoMatchRow.getSheetName() +
								", row reshumit amount:" + reshumitAmount);
						
						if ( Math.abs(reshumitAmount) - Math.abs(cbAmount) >= -delta && Math.abs(reshumitAmount) - Math.abs(cbAmount) <= delta) {
							String reshumitCategory = reshumitRow.getReshumitCategory();	
							String cbRowDsc = cbNoMatchRow.getDsc();
														
							MappingData activeRecordByDsc = getMappingService().getActiveRecordByDsc(cbRowDsc);
							
							if (null == activeRecordByDsc || activeRecordByDsc.getSubCategoryValue().equalsIgnoreCase(reshumitCategory)) {
								
								combineRows(reshumitRow, cbNoMatchRow);
						
								PamonimRowMatchEnum newMatchValue = PamonimRowMatchEnum.DATE_MATCH;
								// The pass decides the label, not the actual difference: every
								// pair found with a positive delta is DATE_APPROXIMATE.
								if (delta > 0) {
									newMatchValue = PamonimRowMatchEnum.DATE_APPROXIMATE;
								} 
								
								cbNoMatchRow.setMatchEnum(newMatchValue);
								reshumitRow.setMatchEnum(newMatchValue);
								
								resultRows.add(reshumitRow);
									
								//we assumed here that there'll be only one possible match
								break;
							}
						}
					}
				}
			}
			
			// Reset after every cb row, so each cb row scans the whole reshumit list from index 0.
			index = 0;
		}
	}

	/**
	 * Collects the DEFAULT and NO_MATCH rows of each map into its list, then sorts both lists by
	 * getAmount in ascending signed order. The reshumit list is sorted by getAmount too, not by
	 * getReshumitAmount.
	 */
	private void createNoMatchLists(Map<Date, List<PamonimRow>> allNonResumitRows,
			Map<Date, List<PamonimRow>> allResumitRows, List nonReshumitNoMatchList, List reshumitNoMatchList) {
		
		Set<Date> nonResumitKeys = allNonResumitRows.keySet();
		for (Date date : nonResumitKeys) {
			fillNoMatchList(allNonResumitRows, nonReshumitNoMatchList, date);
		}
		
		Set<Date> resumitKeys = allResumitRows.keySet();
		for (Date date : resumitKeys) {
			fillNoMatchList(allResumitRows, reshumitNoMatchList, date);
		}
		
		Collections.sort(nonReshumitNoMatchList, getPamonimRowAmountComparator());
		Collections.sort(reshumitNoMatchList, getPamonimRowAmountComparator());
	}

	/**
	 * Signed ordering: -50.0 sorts before 10.0, which sorts before 30.0.
	 */
	private Comparator<PamonimRow> getPamonimRowAmountComparator() {
		return new Comparator<PamonimRow>() {
			@Override
			public int compare(PamonimRow o1, PamonimRow o2) {
				return Double.compare(o1.getAmount(), o2.getAmount());
			}};
	}

	/**
	 * A date missing from the map adds nothing, and only rows still DEFAULT or NO_MATCH are added.
	 */
	private void fillNoMatchList(Map<Date, List<PamonimRow>> fullMap, List noMatchList, Date date) {
		List<PamonimRow> rows = fullMap.get(date);
		if (rows != null) {
			for (PamonimRow row : rows) {
				if (row.getMatchEnum().equals(PamonimRowMatchEnum.NO_MATCH) || row.getMatchEnum().equals(PamonimRowMatchEnum.DEFAULT)) {
					noMatchList.add(row);
				}
			}
		}
	}

	/**
	 * Makes the reshumit row the single output line for the pair. It copies the cb amount, origin,
	 * deal amount, description, date and comment into it, while its reshumit-side fields stay as
	 * they were. Each row records the other's row number and adds the other to its multi-row
	 * collection. The log runs first, so it shows the reshumit row's amount before it is
	 * overwritten.
	 */
	private void combineRows(PamonimRow reshumitRow, PamonimRow cbRow) {
		
		log.info("combineRows: cbRow amount=" + cbRow.getAmount() + " reshumit amount=" + reshumitRow.getAmount() + " row numbers" +
				", reshumitRow number=" + reshumitRow.getRowNumber() + " cbRow number=" + cbRow.getRowNumber());
		
		reshumitRow.setAmount(cbRow.getAmount());
		reshumitRow.setOrigin(cbRow.getOrigin());
		reshumitRow.setDealAmount(cbRow.getDealAmount());
		reshumitRow.setDsc(cbRow.getDsc());
		reshumitRow.setDate(cbRow.getDate());
		reshumitRow.setComment(cbRow.getComment());
		reshumitRow.setMatchedRowNumber(cbRow.getRowNumber());
		
		cbRow.setMatchedRowNumber(reshumitRow.getRowNumber());
		
		reshumitRow.addMultiRow(cbRow);
		cbRow.addMultiRow(reshumitRow);
	}

	/**
	 * Builds both date maps from the sheets and returns read stats for the non-RESHUMIT sheets
	 * only. Rows with no cells, invalid rows, and rows with neither date are skipped. The first
	 * exception in a sheet is logged and rethrown as a PamonimException naming the file, which
	 * stops the loop; rows already added stay in the maps.
	 */
	private ArrayList<SheetReadStats> fillDataMaps(Map<Date, List<PamonimRow>> allResumitRows,
			Map<Date, List<PamonimRow>> allCBRows, List<PamonimExcelSheet> allSheets) throws PamonimException {
		ArrayList<SheetReadStats> result = new ArrayList<SheetReadStats>();
		
		for (PamonimExcelSheet sheet : allSheets) {
			try {
				if (sheet.getSheetType() == PamonimExcelSheetTypeEnum.RESHUMIT) {
					Collection<PamonimExcelRow> values = sheet.getRows().values();
					for (PamonimExcelRow value : values) {
						if (!value.getCells().isEmpty()) {
							if (value.isValid()) {
								
								// The row's origin is set to the sheet name inside
								// createPamonimRow.
								PamonimRow reshumitPamonimRow = createPamonimRow(sheet.getFile().getName(), sheet.getName(), value.getCellsAsList(), value.getIndex());
								if (reshumitPamonimRow != null) {
									reshumitPamonimRow.setMatchEnum(PamonimRowMatchEnum.DEFAULT);
									
									List<PamonimRow> pamonimRows = allResumitRows.get(reshumitPamonimRow.getReshumitDate());
									if (pamonimRows == null) {
										pamonimRows = new ArrayList<PamonimRow>();
										allResumitRows.put(reshumitPamonimRow.getReshumitDate(), pamonimRows);
									}
									pamonimRows.add(reshumitPamonimRow);
								}
							}
						}
					}
				} else {
					SheetReadStats stats = new SheetReadStats(sheet);
					Collection<PamonimExcelRow> values = sheet.getRows().values();
					for (PamonimExcelRow value : values) {
						if (!value.getCells().isEmpty()) {
							if (value.isValid()) {
								PamonimRow cbPamonimRow = createPamonimRow(sheet.getFile().getName(), sheet.getName(), value.getCellsAsList(), value.getIndex());
								if (cbPamonimRow != null) {
									cbPamonimRow.setMatchEnum(PamonimRowMatchEnum.DEFAULT);
									List<PamonimRow> pamonimRows = allCBRows.get(cbPamonimRow.getDate());
									if (pamonimRows == null) {
										pamonimRows = new ArrayList<PamonimRow>();
										allCBRows.put(cbPamonimRow.getDate(), pamonimRows);
									}
									pamonimRows.add(cbPamonimRow);
									stats.addRowStats(cbPamonimRow, sheet.getSheetType());
								}
							}
						}
					}
					
					result.add(stats);
				}				
			} catch (Exception e) {
				String fileName = sheet.getFile().getName();
				log.error("Error while working on file:" + fileName + " and sheet:" + sheet.getName(), e);
				throw new PamonimException(e, fileName);
			}
		}
		
		return result;
	}

	/**
	 * Builds rows from every sheet without any matching. The rows keep whatever match enum
	 * PamonimRow starts with. They are sorted by date, falling back to reshumit date, with no
	 * amount tie-break, and stored on the result file.
	 */
	public void createAllRows(PamonimExcelResultFile resultFile) {
		List<PamonimExcelSheet> allSheets = resultFile.getAllSheets();
		List<PamonimRow> allRows = new ArrayList<PamonimRow>();
		//loop over all sheets and create all rows
		for (PamonimExcelSheet pSheet : allSheets) {
			
			Collection<PamonimExcelRow> values = pSheet.getRows().values();
			for (PamonimExcelRow value : values) {
				if (!value.getCells().isEmpty()) {
					if (value.isValid()) {
						
						PamonimRow pamonimRow = createPamonimRow(pSheet.getFile().getName(), pSheet.getName(), value.getCellsAsList(), value.getIndex());
						if (pamonimRow != null) {
							allRows.add(pamonimRow);
						}
					}
				}
			}
		}
		
		Collections.sort(allRows, new Comparator<PamonimRow>() {
			@Override
			public int compare(PamonimRow o1, PamonimRow o2) {
				Date left = o1.getDate();
				if (left == null) {
					left = o1.getReshumitDate();
				}
				Date right = o2.getDate();
				if (right == null) {
					right = o2.getReshumitDate();
				}
				return left.compareTo(right);
			}} );
			
		resultFile.setAllRows(allRows);
	}
	

	/**
	 * Fills a row from its typed cells, ignoring cells with no cell type; a later cell of the same
	 * type overwrites an earlier one. COMMENT and DETAILS both set the comment. NEGATIVE and
	 * POSITIVE set the amount only when non-zero. Example: NEGATIVE -40.0 with POSITIVE 0.0 yields
	 * -40.0 in either order. Returns null when neither date is present, which makes callers drop
	 * the row.
	 */
	private PamonimRow createPamonimRow(String fileName, String name, List<PamonimExcelCell> cells, int index) {
		PamonimRow result = new PamonimRow(fileName);
		
		result.setOrigin(name);
		for (PamonimExcelCell cell : cells) {
			if (cell.getCellType() != null) {
				switch (cell.getCellType()) {
				case RESHUMIT_DATE:
					result.setReshumitDate((Date)cell.getValue());
					break;
				case RESHUMIT_DEAL_DATE:
					result.setReshumitDealDate((Date)cell.getValue());
					break;
				case RESHUMIT_AMOUNT:
					result.setReshumitAmount((Double)cell.getValue());
					break;				
				case RESHUMIT_DEAL_AMOUNT:
					// The value is parsed from its string form, so any type whose text is a number
					// is accepted; a blank string leaves the field unset.
					String reshumitDealAmount = cell.getValue().toString();
					if (reshumitDealAmount != null && !reshumitDealAmount.isBlank()) {
						result.setReshumitDealAmount(Double.parseDouble(reshumitDealAmount));
					}
					break;
				case RESHUMIT_COMMENT:
					result.setReshumitComment((String) cell.getValue());
					break;
				case RESHUMIT_CATEGORY:
					result.setReshumitCategory((String) cell.getValue());
					break;
				case RESHUMIT_IN_OUT:
					result.setReshumitInOut((String) cell.getValue());
					break;
				case RESHUMIT_NUMBER_OF_PAYMENTS:
					// Parsed as a double and then truncated, so "3.0" becomes 3 and "2.9" becomes
					// 2.
					String numberOfPayments = cell.getValue().toString();
					if (numberOfPayments != null && !numberOfPayments.isBlank()) {
						Double numberOfPaymentsDouble = Double.parseDouble(numberOfPayments);
						result.setReshumitNumberOfPayments(numberOfPaymentsDouble.intValue());
					}
					break;
				case RESHUMIT_PAYMENT_METHOD:
					result.setReshumitPaymentMethod((String) cell.getValue());
					break;
				case RESHUMIT_PAYMENT_NUMBER:
					String paymentNumber = cell.getValue().toString();
					if (paymentNumber != null && !paymentNumber.isBlank()) {
						Double paymentNumberDouble = Double.parseDouble(paymentNumber);
						result.setReshumitPaymentNumber(paymentNumberDouble.intValue());
					}
					break;
				case DATE:
					result.setDate((Date)cell.getValue());
					break;
				case AMOUNT:
					result.setAmount((Double)cell.getValue());
					break;
				case DEAL_AMOUNT:
					if (cell.getValue() != null) {
						result.setDealAmount((Double)cell.getValue());
					}
					break;
				case COMMENT:
				case DETAILS:
					result.setComment((String) cell.getValue()); 
					break;
				case DESCRIPTION:
					result.setDsc((String) cell.getValue());
					break;
				case NEGATIVE:
				case POSITIVE:
					if (cell.getValue() != null) {
						Double numericValue = (Double)cell.getValue(); 
						if (numericValue != 0.0d) {
							result.setAmount(numericValue);
						}
					}
					break;
				}
			}
		}

		result.setRowNumber(index);	
		
		// At least one date is required; fillDataMaps and createAllRows drop the row on null.
		if (result.getReshumitDate() == null && result.getDate() == null) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Starts from the cb column layout and adds the reshumit columns after it. If any index
	 * repeats, the later put replaces the earlier type.
	 */
	public Map<Integer, PamonimCellTypeEnum> createReshumitMetadata() {
		Map<Integer, PamonimCellTypeEnum> metaData = createCreditAndBankMetadata();
		//now add more
		metaData.put(COMPARISON_RESHUMIT_PAYMENT_DATE_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_DATE);
		metaData.put(COMPARISON_RESHUMIT_DEAL_DATE_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_DEAL_DATE);
		metaData.put(COMPARISON_RESHUMIT_AMOUNT_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_AMOUNT);
		metaData.put(COMPARISON_RESHUMIT_DEAL_AMOUNT_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_DEAL_AMOUNT);
		metaData.put(COMPARISON_RESHUMIT_COMMENT_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_COMMENT);
		metaData.put(COMPARISON_RESHUMIT_CATEGORY_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_CATEGORY);
		metaData.put(COMPARISON_RESHUMIT_IN_OUT_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_IN_OUT);
		metaData.put(COMPARISON_RESHUMIT_NUMBER_OF_PAYMENTS_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_NUMBER_OF_PAYMENTS);
		metaData.put(COMPARISON_RESHUMIT_PAYMENT_NUMBER_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_PAYMENT_NUMBER);
		metaData.put(COMPARISON_RESHUMIT_PAYMENT_METHOD_COLUMN_INDEX, PamonimCellTypeEnum.RESHUMIT_PAYMENT_METHOD);
		metaData.put(COMPARISON_RESHUMIT_MATCH_TYPE_INDEX, PamonimCellTypeEnum.RESHUMIT_MATCH_TYPE);
		
		return metaData;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so iteration runs origin, date, description, amount,
	 * comment, then deal amount.
	 */
	private Map<Integer, PamonimCellTypeEnum> createCreditAndBankMetadata() {
		
		Map<Integer, PamonimCellTypeEnum> metaData = new LinkedHashMap<Integer, PamonimCellTypeEnum>();
		
		metaData.put(COMPARISON_ORIGIN_INDEX, PamonimCellTypeEnum.ORIGIN);
		metaData.put(COMPARISON_CB_DATE_INDEX, PamonimCellTypeEnum.DATE);
		metaData.put(COMPARISON_CB_DSC_INDEX, PamonimCellTypeEnum.DESCRIPTION);
		
			metaData.put(COMPARISON_CB_AMOUNT_INDEX, PamonimCellTypeEnum.AMOUNT);
			metaData.put(COMPARISON_CB_COMMENT_INDEX, PamonimCellTypeEnum.COMMENT);
			
			metaData.put(COMPARISON_CB_DEAL_AMOUNT_INDEX, PamonimCellTypeEnum.DEAL_AMOUNT);
			
		return metaData;
	}
	
}
