/*
 * Mutable holder for the SHAMIR and comparison settings, stored as plain fields with matching
 * getters and setters. The constructor fills in the comparison defaults through setDefaultValues.
 * The two shamir fields are not covered by those defaults, so they start at Java's defaults, null
 * and false, until their setters are called.
 */
package com.lannerix.appamon.client.model;

import com.lannerix.appamon.model.PamonimConstants;

public class ServerConfiguration implements PamonimConstants {
    /**
     * Stays null until setShamirSortOrder is called, because neither the constructor nor
     * setDefaultValues assigns it.
     */
    private String shamirSortOrder;
    private boolean shamirUseMapping;
    private boolean comparisonShouldCompareNonMatchingDates;
    private boolean comparisonShouldLearnMapping;
    /**
     * These two doubles default to 3 and 0 through setDefaultValues.
     */
    private double comparisonApproximateValue;
    private double comparisonApproximateWithDateValue;

    public ServerConfiguration() {
        setDefaultValues();
    }

    /**
     * Resets only the four comparison fields: the approximate value to 3, the with-date value to
     * 0, and both flags to true. shamirSortOrder and shamirUseMapping keep their current values,
     * so calling this after loading settings does not clear them.
     */
    public void setDefaultValues(){
        // The int literal 3 widens to the double 3.0 when passed to the setter.
        setComparisonApproximateValue(3);
        setComparisonApproximateWithDateValue(0);
        setComparisonShouldCompareNonMatchingDates(true);
        setComparisonShouldLearnMapping(true);
    }

    public boolean isComparisonShouldLearnMapping() {
        return comparisonShouldLearnMapping;
    }

    public void setComparisonShouldLearnMapping(boolean comparisonShouldLearnMapping) {
        this.comparisonShouldLearnMapping = comparisonShouldLearnMapping;
    }

    public String getShamirSortOrder() {
        return shamirSortOrder;
    }

    public void setShamirSortOrder(String shamirSortOrder) {
        this.shamirSortOrder = shamirSortOrder;
    }

    public boolean isShamirUseMapping() {
        return shamirUseMapping;
    }

    public void setShamirUseMapping(boolean shamirUseMapping) {
        this.shamirUseMapping = shamirUseMapping;
    }

    public boolean isComparisonShouldCompareNonMatchingDates() {
        return comparisonShouldCompareNonMatchingDates;
    }

    public void setComparisonShouldCompareNonMatchingDates(boolean comparisonShouldCompareNonMatchingDates) {
        this.comparisonShouldCompareNonMatchingDates = comparisonShouldCompareNonMatchingDates;
    }

    public double getComparisonApproximateValue() {
        return comparisonApproximateValue;
    }

    public void setComparisonApproximateValue(double comparisonApproximateValue) {
        this.comparisonApproximateValue = comparisonApproximateValue;
    }

    public double getComparisonApproximateWithDateValue() {
        return comparisonApproximateWithDateValue;
    }

    public void setComparisonApproximateWithDateValue(double comparisonApproximateWithDateValue) {
        this.comparisonApproximateWithDateValue = comparisonApproximateWithDateValue;
    }
}
