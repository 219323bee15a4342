/*
 * Shows a comparison result dialog built on MirroringResultDialog, adding a checkbox that switches
 * the recommended date range between one computed by the comparison service from the data file and
 * the default range from initRecommandedDate. Each toggle writes the chosen from and to dates into
 * the date fields. The date range option is fixed to SHOW_ALL. After creation, a non-null set of
 * new comparison mapping records opens a MappingFromComparisonDialog for them.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.model.DateRangeOptionsEnum;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.stats.DateRangePojo;
import com.lannerix.appamon.service.ComparisonService;
import com.lannerix.appamon.service.MappingService;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComparisonResultDialog extends MirroringResultDialog {
    private static final Logger log = LoggerFactory.getLogger(ComparisonResultDialog.class);
    /**
     * Created only in createOptionsPanel, so it stays null until that method has run.
     */
    private JCheckBox onlyPamonimCB;
    private ComparisonService comparisonService;
    private MappingService mappingService;

    public ComparisonResultDialog(Frame owner, PamonimExcelResultFile dataFile, ComparisonService comparisonService, String resultPath, String newFileName, ServerConfiguration config, MappingService mappingService) {
        super(owner, dataFile, comparisonService, resultPath, newFileName, config);

        this.comparisonService = comparisonService;
        this.mappingService = mappingService;
    }

    public MappingService getMappingService() {
        return mappingService;
    }

    public void setMappingService(MappingService mappingService) {
        this.mappingService = mappingService;
    }

    public JCheckBox getOnlyPamonimCB() {
        return onlyPamonimCB;
    }

    public ComparisonService getComparisonService() {
        return comparisonService;
    }

    @Override
    public void init() {
        super.init();

        //calculate months
        recalculateNumberOfMonths(getRecommendedDateRange().getFromDate(), getRecommendedDateRange().getToDate());

        // Placed last so centring uses the dialog's size after the base setup has built its
        // content.
        setLocationRelativeTo(getOwner());
    }

    @Override
    protected JPanel createOptionsPanel() {
        JPanel panel = new JPanel();
        JLabel optionsLb = new JLabel("השתמש רק בתאריכי פעמונים לחישוב הטווח");

        onlyPamonimCB = new JCheckBox();
        // Starts selected, but the comparison-based range is fetched only when the box is toggled,
        // not here.
        onlyPamonimCB.setSelected(true);
        onlyPamonimCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = getOnlyPamonimCB().isSelected();
                log.info("onlyPamonim Checkbox pressed selected=" + selected);

                // Selected asks the comparison service for a range over the data file; cleared
                // falls back to initRecommandedDate. Either way, the stored range is read back
                // below.
                if (selected) {
                    DateRangePojo recommandedDateRange = getComparisonService().createComparisonRecommandedDateRange(getDataFile());
                    setRecommendedDateRange(recommandedDateRange);
                } else {
                    initRecommandedDate();
                }

                Date fromDate = getRecommendedDateRange().getFromDate();
                Date toDate = getRecommendedDateRange().getToDate();

                // Only the two fields are updated here; the month count is not recalculated in
                // this listener.
                getFromDateTf().setValue(fromDate);
                getToDateTf().setValue(toDate);
            }
        });

        panel.add(onlyPamonimCB);
        panel.add(optionsLb);

        return panel;
    }

    @Override
    protected DateRangeOptionsEnum findDateRangeOptionsEnum() {
        // Fixed value, independent of the data file's contents.
        return DateRangeOptionsEnum.SHOW_ALL;
    }

    @Override
    protected void afterCreationExtraLogic() {

        // Only a null set skips the mapping dialog; an empty set still opens it and logs size=0.
        if (null != getDataFile().getComparisonNewMappingSet()) {
            log.info("Found new comparison mapping records, size=" + getDataFile().getComparisonNewMappingSet().size());

            MappingFromComparisonDialog mappingFromComparisonDialog = new MappingFromComparisonDialog(getOwner(), getMappingService(), getDataFile().getComparisonNewMappingSet());
            mappingFromComparisonDialog.setVisible(true);
        }
    }
}
