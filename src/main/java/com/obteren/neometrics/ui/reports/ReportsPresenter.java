/*
 * Fetches reports from the inherited repository on start, caches the delivered list, and shows it
 * whenever a view is attached and data exists. A selection is sent back to the view to open that
 * report.
 */
package com.obteren.neometrics.ui.reports;

import android.content.Context;

import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.navigation.NavigationPresenter;

import java.util.List;

public class ReportsPresenter extends NavigationPresenter implements
        ReportsContract.Presenter {

    private List<Report> reports;

    public ReportsPresenter(Context context) {
        super(context);
    }

    @Override
    public ReportsContract.View getView() {
        return (ReportsContract.View) view;
    }

    @Override
    public void start() {
        super.start();
        loadReports();
    }

    @Override
    public void loadReports() {
        dataRepository.getReports(new DefaultDataSourceCallback<List<Report>>
                (this) {
            @Override
            public void onDataLoaded(List<Report> reports) {
                // Cached first, so a result that lands while no view is attached survives until a
                // later updateView call.
                ReportsPresenter.this.reports = reports;
                updateView();
            }
        });
    }

    @Override
    public void onReportSelected(Report report) {
        getView().showReportActivity(report);
    }

    @Override
    public void updateView() {
        super.updateView();
        // super.updateView runs first; the list is pushed only once it has loaded and a view is
        // present.
        if (reports != null && getView() != null) {
            getView().showReports(reports);
        }
    }
}
