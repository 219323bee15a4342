/*
 * Accumulates comparison statistics over rows that carry both a CB amount and a reshumit amount,
 * then turns them into match ratios. Callers feed rows one at a time through addRowToStats, which
 * updates overall relevant counts and sums, plus per-match-type count and sum maps for each side.
 * calculatePercisionCountPercent and calculatePercisionSumPercent read those maps and totals, so
 * they reflect only rows added before the call. The maps are created lazily by their getters, and
 * the two lookup helpers turn absent keys into zero.
 */
package com.lannerix.appamon.model.stats;

import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.PamonimRow;
import com.lannerix.appamon.model.PamonimRowMatchEnum;

import java.util.HashMap;
import java.util.Map;

public class ComparisonStats implements PamonimConstants{
	/**
	 * Totals cover only rows whose match type is not IRRELEVANT and whose amount on that side is
	 * nonzero; they are the denominators of the two ratio methods.
	 */
	private double totalRelevantReshumitAmountSum;
	private double totalRelevantCBAmountSum;

	private int relevantReshumitCount;
	private int relevantCBCount;


	/**
	 * Per-match-type totals, keyed by every type seen including IRRELEVANT; an absent key means no
	 * nonzero amount of that type was added on that side.
	 */
	private HashMap<PamonimRowMatchEnum, Double> cBSumByTypeMap;
	private HashMap<PamonimRowMatchEnum, Integer> cBCountByTypeMap;

	private HashMap<PamonimRowMatchEnum, Double> reshumitSumByTypeMap;
	private HashMap<PamonimRowMatchEnum, Integer> reshumitCountByTypeMap;

	public double getTotalRelevantReshumitAmountSum() {
		return totalRelevantReshumitAmountSum;
	}

	public void setTotalRelevantReshumitAmountSum(double totalRelevantReshumitAmountSum) {
		this.totalRelevantReshumitAmountSum = totalRelevantReshumitAmountSum;
	}

	public double getTotalRelevantCBAmountSum() {
		return totalRelevantCBAmountSum;
	}

	public void setTotalRelevantCBAmountSum(double totalRelevantCBAmountSum) {
		this.totalRelevantCBAmountSum = totalRelevantCBAmountSum;
	}

	public int getRelevantReshumitCount() {
		return relevantReshumitCount;
	}

	public void setRelevantReshumitCount(int relevantReshumitCount) {
		this.relevantReshumitCount = relevantReshumitCount;
	}

	public int getRelevantCBCount() {
		return relevantCBCount;
	}

	public void setRelevantCBCount(int relevantCBCount) {
		this.relevantCBCount = relevantCBCount;
	}

	public HashMap<PamonimRowMatchEnum, Double> getCBSumByTypeMap() {
		// Creating the map on first access lets addRowToStats and the ratio methods read it
		// without null checks, even after a setter stored null.
		if (null == cBSumByTypeMap) {
			cBSumByTypeMap = new HashMap<>();
		}
		return cBSumByTypeMap;
	}

	public void setCBSumByTypeMap(HashMap<PamonimRowMatchEnum, Double> cBSumByTypeMap) {
		this.cBSumByTypeMap = cBSumByTypeMap;
	}

	public HashMap<PamonimRowMatchEnum, Integer> getCBCountByTypeMap() {
		if (null == cBCountByTypeMap) {
			cBCountByTypeMap = new HashMap<>();
		}

		return cBCountByTypeMap;
	}

	public void setCBCountByTypeMap(HashMap<PamonimRowMatchEnum, Integer> cBCountByTypeMap) {
		this.cBCountByTypeMap = cBCountByTypeMap;
	}

	public HashMap<PamonimRowMatchEnum, Double> getReshumitSumByTypeMap() {
		if (null == reshumitSumByTypeMap) {
			reshumitSumByTypeMap = new HashMap<>();
		}
		return reshumitSumByTypeMap;
	}

	public void setReshumitSumByTypeMap(HashMap<PamonimRowMatchEnum, Double> reshumitSumByTypeMap) {
		this.reshumitSumByTypeMap = reshumitSumByTypeMap;
	}

	public HashMap<PamonimRowMatchEnum, Integer> getReshumitCountByTypeMap() {
		if (null == reshumitCountByTypeMap) {
			reshumitCountByTypeMap = new HashMap<>();
		}
		return reshumitCountByTypeMap;
	}

	public void setReshumitCountByTypeMap(HashMap<PamonimRowMatchEnum, Integer> reshumitCountByTypeMap) {
		this.reshumitCountByTypeMap = reshumitCountByTypeMap;
	}

	/**
	 * Each side is handled on its own: a row with both amounts nonzero adds to both sides, and a
	 * side whose absolute amount is zero is skipped entirely, including in the by-type maps.
	 * Absolute values make debits and credits add up instead of cancelling.
	 */
	public void addRowToStats(PamonimRow row) {
		//Get amounts (abs)
		double cbAmount = Math.abs(row.getAmount());
		double reshumitAmount = Math.abs(row.getReshumitAmount());

		PamonimRowMatchEnum matchEnum = row.getMatchEnum();

		if(cbAmount!=0) {
			if (matchEnum != PamonimRowMatchEnum.IRRELEVANT) {
				//Rem is relevant to the comparison:
				this.setRelevantCBCount(this.getRelevantCBCount()+1);
				this.setTotalRelevantCBAmountSum(this.getTotalRelevantCBAmountSum()+cbAmount);
			}
			//Add rem to the "by type" maps
			//Sum:
			Double sumByType = getCBSumByTypeMap().get(matchEnum);
			// The first row of this type on this side starts the running total at zero.
			if (null == sumByType) {
				sumByType = 0.0;
			}
			getCBSumByTypeMap().put(matchEnum, sumByType+cbAmount);

			//Count:
			Integer currentCountByType = getCBCountByTypeMap().get(matchEnum);
			if (null == currentCountByType) {
				currentCountByType = 0;
			}
			getCBCountByTypeMap().put(matchEnum, currentCountByType + 1);
		}
		if(reshumitAmount!=0){
			if (matchEnum != PamonimRowMatchEnum.IRRELEVANT) {
				//Rem is relevant to the comparison:
				this.setRelevantReshumitCount(this.getRelevantReshumitCount()+1);
				this.setTotalRelevantReshumitAmountSum(this.getTotalRelevantReshumitAmountSum()+reshumitAmount);
			}
			//Add rem to the "by type" maps
			//Sum:
			Double sumByType = getReshumitSumByTypeMap().get(matchEnum);
			if (null == sumByType) {
				sumByType = 0.0;
			}
			getReshumitSumByTypeMap().put(matchEnum, sumByType+reshumitAmount);

			//Count:
			Integer currentCountByType = getReshumitCountByTypeMap().get(matchEnum);
			if (null == currentCountByType) {
				currentCountByType = 0;
			}
			getReshumitCountByTypeMap().put(matchEnum, currentCountByType + 1);
		}
	}

	/**
	 * Ratio of matched row count to relevant row count across both sides, where matched means any
	 * of MATCHED, APPROXIMATE_MATCH, DATE_MATCH or DATE_APPROXIMATE. For example, 3 matched CB
	 * rows, 1 other relevant CB row and 3 matched reshumit rows give 6 / 7, about 0.857. The
	 * result is a fraction and is not multiplied by 100.
	 */
	public double calculatePercisionCountPercent() {
		double result = 0;
		//Part - Number of matches:
		Integer matchedCb = getNotNullValueFromIntegerMap(getCBCountByTypeMap(), PamonimRowMatchEnum.MATCHED);
		Integer approximateMatchCb = getNotNullValueFromIntegerMap(getCBCountByTypeMap(), PamonimRowMatchEnum.APPROXIMATE_MATCH);
		Integer dateMatchCb = getNotNullValueFromIntegerMap(getCBCountByTypeMap(), PamonimRowMatchEnum.DATE_MATCH);
		Integer dateApproximateMatchCb = getNotNullValueFromIntegerMap(getCBCountByTypeMap(), PamonimRowMatchEnum.DATE_APPROXIMATE);
		Integer matchedReshumit = getNotNullValueFromIntegerMap(getReshumitCountByTypeMap(), PamonimRowMatchEnum.MATCHED);
		Integer approximateMatchReshumit = getNotNullValueFromIntegerMap(getReshumitCountByTypeMap(), PamonimRowMatchEnum.APPROXIMATE_MATCH);
		Integer dateMatchReshumit = getNotNullValueFromIntegerMap(getReshumitCountByTypeMap(), PamonimRowMatchEnum.DATE_MATCH);
		Integer dateApproximateMatchReshumit = getNotNullValueFromIntegerMap(getReshumitCountByTypeMap(), PamonimRowMatchEnum.DATE_APPROXIMATE);

		int part = matchedCb+ approximateMatchCb +  dateMatchCb + dateApproximateMatchCb + matchedReshumit +  approximateMatchReshumit + dateMatchReshumit + dateApproximateMatchReshumit;

		//Whole - total Number of relevant rows:
		int whole = this.getRelevantCBCount()+this.getRelevantReshumitCount();

		// With no relevant rows the method returns 0 instead of dividing by zero.
		if (whole != 0) {
			result = Math.abs(((double)part) / ((double)whole));
		}

		return result;
 	}

	/**
	 * Same ratio as calculatePercisionCountPercent, but weighted by absolute amount. For example,
	 * CB matches of 100 and 50 plus an unmatched relevant CB row of 50 give 150 / 200 = 0.75.
	 * Because all amounts are absolute, the result is never negative.
	 */
	public double calculatePercisionSumPercent() {
		double result = 0;
		//Part - Sum Amounts of matches:
		Double matchedCb = getNotNullValueFromDoubleMap(getCBSumByTypeMap(), PamonimRowMatchEnum.MATCHED);
		Double approximateMatchCb = getNotNullValueFromDoubleMap(getCBSumByTypeMap(), PamonimRowMatchEnum.APPROXIMATE_MATCH);
		Double dateMatchCb = getNotNullValueFromDoubleMap(getCBSumByTypeMap(), PamonimRowMatchEnum.DATE_MATCH);
		Double dateApproximateMatchCb = getNotNullValueFromDoubleMap(getCBSumByTypeMap(), PamonimRowMatchEnum.DATE_APPROXIMATE);
		Double matchedReshumit = getNotNullValueFromDoubleMap(getReshumitSumByTypeMap(), PamonimRowMatchEnum.MATCHED);
		Double approximateMatchReshumit = getNotNullValueFromDoubleMap(getReshumitSumByTypeMap(), PamonimRowMatchEnum.APPROXIMATE_MATCH);
		Double dateMatchReshumit = getNotNullValueFromDoubleMap(getReshumitSumByTypeMap(), PamonimRowMatchEnum.DATE_MATCH);
		Double dateApproximateMatchReshumit = getNotNullValueFromDoubleMap(getReshumitSumByTypeMap(), PamonimRowMatchEnum.DATE_APPROXIMATE);

		double part = matchedCb+ approximateMatchCb +  dateMatchCb + dateApproximateMatchCb + matchedReshumit +  approximateMatchReshumit + dateMatchReshumit + dateApproximateMatchReshumit;

		//Whole - total Amounts of all relevant rows:
		double whole = this.getTotalRelevantCBAmountSum()+this.getTotalRelevantReshumitAmountSum();

		// A zero relevant amount returns 0, avoiding the NaN that 0.0 / 0.0 would produce.
		if (whole != 0) {
			result = part / whole;
		}

		return result;
	}

	/**
	 * Returns 0 for an absent key, so the eight-term sums in the ratio methods never unbox a null.
	 */
	public int getNotNullValueFromIntegerMap(Map<PamonimRowMatchEnum,Integer> map, PamonimRowMatchEnum value){
		Integer result = map.get(value);
		if (null==result){
			result = 0;
		}
		return result;
	}

	public double getNotNullValueFromDoubleMap(Map<PamonimRowMatchEnum,Double> map, PamonimRowMatchEnum value){
		Double result = map.get(value);
		if (null==result){
			result = 0.0;
		}
		return result;
	}

}
