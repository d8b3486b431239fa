/*
 * Lists the available reports inside the navigation screen's content frame and opens a matrix
 * report screen for the tapped one. Reports arrive from the presenter built in createPresenter
 * through showReports, which swaps the adapter's list and redraws it. Each row holder remembers
 * the report it last bound and sends it to the presenter on a tap; the presenter then calls
 * showReportActivity.
 */
package com.obteren.neometrics.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.matrixreport.MatrixReportActivity;
import com.obteren.neometrics.ui.navigation.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class ReportsActivity extends NavigationActivity implements ReportsContract.View {

    private RecyclerView recyclerView;
    private ReportAdapter reportAdapter;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ReportsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame is looked up after super.onCreate, so it must come from the layout the base
        // class sets; this screen's layout is added inside it.
        FrameLayout mainContentFrame = (FrameLayout) findViewById(R.id.main_content_frame);
        getLayoutInflater().inflate(R.layout.activity_reports, mainContentFrame);
        // Has to follow the inflate call, since the recycler view lives in the layout just added.
        bindViews();

        getSupportActionBar().setTitle(getString(R.string.reports));
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // Uses the application context, so the presenter's context is not this activity.
        return new ReportsPresenter(getApplicationContext());
    }

    /**
     * The cast holds only while the inherited presenter field is the object createPresenter
     * returned.
     */
    private ReportsPresenter getPresenter() {
        return (ReportsPresenter) presenter;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_reports);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        reportAdapter = new ReportAdapter();
        recyclerView.setAdapter(reportAdapter);
    }

    @Override
    public void showReports(List<Report> reports) {
        // setReports only replaces the reference and notifies nothing, hence the explicit refresh;
        // the presenter checks for null before calling, so getItemCount never sees null from that
        // path.
        reportAdapter.setReports(reports);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReportActivity(Report report) {
        Intent intent = MatrixReportActivity.newIntent(this, report);
        startActivity(intent);
    }

    private class ReportAdapter extends RecyclerView.Adapter<ReportHolder> {

        /**
         * Empty until the first delivery, so the list shows no rows instead of failing.
         */
        private List<Report> reports = new ArrayList<>();

        public ReportAdapter() {

        }

        public void setReports(List<Report> reports) {
            this.reports = reports;
        }

        @Override
        public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_report, parent, false);
            return new ReportHolder(view);
        }

        @Override
        public void onBindViewHolder(ReportHolder holder, int position) {
            Report report = reports.get(position);
            holder.bindReport(report);
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }
    }

    private class ReportHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        private Report report;

        private TextView nameTextView;

        public ReportHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.report_name);
            view.setOnClickListener(this);
        }

        public void bindReport(Report report) {
            this.report = report;
            nameTextView.setText(report.getName());
        }

        @Override
        public void onClick(View view) {
            // Forwards the report from the latest bind, which matters because holders are recycled
            // across positions.
            getPresenter().onReportSelected(report);
        }
    }
}
