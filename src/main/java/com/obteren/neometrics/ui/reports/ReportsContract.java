/*
 * Pairs the reports screen with its presenter: the presenter loads reports and handles a
 * selection, and the view lists them and opens the chosen report.
 */
package com.obteren.neometrics.ui.reports;

import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.ui.navigation.NavigationContract;

import java.util.List;

public interface ReportsContract {

    interface View extends NavigationContract.View {
        void showReports(List<Report> reports);
        void showReportActivity(Report report);
    }

    interface Presenter extends NavigationContract.Presenter {
        void loadReports();
        void onReportSelected(Report report);
    }
}
