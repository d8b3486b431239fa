/*
 * Shows a report either as an HTML table in a WebView or as a searchable list of filter choices
 * (tags grouped by tag type, then organization units) in a RecyclerView, with a progress view
 * while loading. The presenter switches the screen through showLoadingProgress, showReportData and
 * showReportFilters. Each of these sets the filtering and loading flags and invalidates the
 * options menu, so onPrepareOptionsMenu shows the matching actions. Menu actions, row clicks and
 * picked dates go to the presenter, which holds the filter selection; rows ask it whether they are
 * selected each time they bind.
 */
package com.obteren.neometrics.ui.matrixreport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.DataCell;
import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.data.Tag;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatrixReportActivity extends BaseActivity implements MatrixReportContract.View {
    /**
     * Only the id and name travel in the intent; loadIntentExtras rebuilds a bare Report from
     * these two extras.
     */
    public static final String EXTRA_REPORT_ID = "com.obteren.neometrics.report.id";
    public static final String EXTRA_REPORT_NAME = "com.obteren.neometrics.report.name";

    /**
     * View types come from ReportFilterItem.getType; the two header types share one layout and the
     * tag and organization unit types share another.
     */
    private static final int TYPE_TAG_TYPE = 1;
    private static final int TYPE_ORGANIZATION_UNIT_HEADER = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_ORGANIZATION_UNIT = 4;

    private MenuItem filterMenuItem;
    private MenuItem searchMenuItem;
    private MenuItem clearMenuItem;
    private MenuItem runMenuItem;
    private MenuItem selectDateMenuItem;

    private WebView webView;
    private View loadProgressView;
    private RecyclerView reportFiltersRecyclerView;

    private ReportFilterAdapter reportFilterAdapter;

    /**
     * filtering is true only while the filter list is shown and loading only while the progress
     * view is shown; every show method sets both before invalidating the menu.
     */
    private boolean filtering;
    private boolean loading;

    private Report report;
    private String organizationUnitPluralLabel;

    /**
     * Date last passed to showDateFilter; DatePickerFragment reads it to preselect the dialog, and
     * null there means today.
     */
    private Date dateFilter;

    public static Intent newIntent(Context packageContext, Report report) {
        Intent intent = new Intent(packageContext, MatrixReportActivity.class);
        intent.putExtra(EXTRA_REPORT_ID, report.getId());
        intent.putExtra(EXTRA_REPORT_NAME, report.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bindViews must follow setContentView, because its findViewById calls need the inflated
        // layout.
        setContentView(R.layout.activity_matrix_report);

        bindViews();

        // report must already be non-null here, so loadIntentExtras has to have run before this
        // point.
        getSupportActionBar().setTitle(report.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        loadProgressView = findViewById(R.id.view_load_progress);

        webView = (WebView) findViewById(R.id.web_view);
        // Built-in zoom plus overview mode and a wide viewport let a table wider than the screen
        // load zoomed out and be zoomed in.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        reportFiltersRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_report_filters);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        reportFiltersRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        reportFiltersRecyclerView.addItemDecoration(dividerItemDecoration);

        reportFilterAdapter = new ReportFilterAdapter();
        reportFiltersRecyclerView.setAdapter(reportFilterAdapter);
    }

    @Override
    public void loadIntentExtras() {
        report = new Report();
        // A missing id extra falls back to 0.
        report.setId(getIntent().getIntExtra(EXTRA_REPORT_ID, 0));
        report.setName(getIntent().getStringExtra(EXTRA_REPORT_NAME));
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // The presenter receives the report built from the extras, so loadIntentExtras must run
        // before this method.
        return new MatrixReportPresenter(getApplicationContext(), report);
    }

    private MatrixReportPresenter getPresenter() {
        // The cast holds because createPresenter always builds a MatrixReportPresenter.
        return (MatrixReportPresenter) presenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_matrix_report, menu);

        filterMenuItem = menu.findItem(R.id.action_filter);
        selectDateMenuItem = menu.findItem(R.id.action_select_date);
        searchMenuItem = menu.findItem(R.id.action_search);
        clearMenuItem = menu.findItem(R.id.action_clear);
        runMenuItem = menu.findItem(R.id.action_run);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The filter list is narrowed on every text change; returning false on submit leaves
        // submission to the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                reportFilterAdapter.filter(newText);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Filter and date actions appear only while the report table is shown; clear, run and
        // search appear only while filtering. Example: after showLoadingProgress (loading true,
        // filtering false), all five items are hidden.
        filterMenuItem.setVisible(!filtering && !loading);
        selectDateMenuItem.setVisible(!filtering && !loading);
        clearMenuItem.setVisible(filtering);
        runMenuItem.setVisible(filtering);
        searchMenuItem.setVisible(filtering);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While filtering, Up cancels the filter instead of leaving the screen.
            if (filtering) {
                getPresenter().onCancelFilter();
                return true;
            }

            finish();
        }

        if (item.getItemId() == R.id.action_filter) {
            getPresenter().onFilterReport();
            return true;
        }

        if (item.getItemId() == R.id.action_select_date) {
            getPresenter().onShowDateFilter();
            return true;
        }

        if (item.getItemId() == R.id.action_clear) {
            // An open search field is collapsed before the selection is cleared.
            if (searchMenuItem.isActionViewExpanded())
                searchMenuItem.collapseActionView();

            getPresenter().onClearFilters();
            // Rebinds every row so the check marks reflect the selection the presenter has just
            // cleared.
            reportFilterAdapter.notifyDataSetChanged();

            return true;
        }

        if (item.getItemId() == R.id.action_run) {
            if (searchMenuItem.isActionViewExpanded())
                searchMenuItem.collapseActionView();

            getPresenter().onRunReport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Up: while filtering it cancels the filter rather than closing the
        // activity.
        if (filtering)
            getPresenter().onCancelFilter();
        else
            super.onBackPressed();
    }

    @Override
    public void showLoadingProgress() {
        loadProgressView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Blanking the page means the previous report is not briefly shown when the WebView
        // becomes visible again.
        webView.loadUrl("about:blank");
        reportFiltersRecyclerView.setVisibility(View.GONE);
        loading = true;
        filtering = false;
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flag values.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void showReportData(DataTable table, String filter) {
        // The filter string is inserted into the page as is, below the title; a null base URL and
        // encoding leave both to WebView defaults.
        webView.loadDataWithBaseURL(null, generateTableHtml(table.getData(), filter), "text/html", null, null);

        loadProgressView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        reportFiltersRecyclerView.setVisibility(View.GONE);
        loading = false;
        filtering = false;

        getSupportActionBar().setTitle(report.getName());

        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void showReportFilters(List<TagType> tagTypes, List<OrganizationUnit> organizationUnits, String organizationUnitPluralLabel) {
        // Stored before setReportFilters, because updateItems reads it as the text of the
        // organization unit header row.
        this.organizationUnitPluralLabel = organizationUnitPluralLabel;

        loadProgressView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        webView.loadUrl("about:blank");
        reportFiltersRecyclerView.setVisibility(View.VISIBLE);
        reportFilterAdapter.setReportFilters(tagTypes, organizationUnits);
        loading = false;
        filtering = true;

        // The title switches to the filter title while filtering; showReportData puts the report
        // name back.
        getSupportActionBar().setTitle(getString(R.string.report_filter_title, report.getName()));

        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Builds a complete HTML page: a style block, the report name as the heading, the optional
     * filter text, then one table row per inner list and one cell per DataCell. Span, class and
     * style values go through HtmlUtils. Null bold, italic or separator flags count as false, so
     * such cells get normal weight and style and no separator class. Cell values and the report
     * name are appended unchanged.
     */
    private String generateTableHtml(List<List<DataCell>> data, String filter) {
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<head><style>");
        html.append("html, body { margin: 0 } ");
        html.append("h1 { text-align: center; font-size: 28px; margin-bottom: 10px; }");
        // The width calc subtracts the 30px padding on each side: 100% minus 2 times 30px, so the
        // padded block fills at least the page width.
        html.append("div.report { display: inline-block; padding: 30px; min-width: calc(100% - 60px); } ");
        html.append("div.filter { text-align: center; font-weight: normal; font-size: 20px; color: #888; margin-top: 0px; margin-bottom: 5px; } ");
        html.append("table { border-spacing: 0; border-collapse: collapse; min-width: 100%; margin-top: 30px; } ");
        html.append("td { border: 1px solid #ddd; padding: 5px 8px; vertical-align: middle; white-space: nowrap; } ");
        // Separator cells drop their borders and keep a 30px height, which leaves a blank gap
        // between groups of rows.
        html.append("td.separator { border: none; height: 30px; } ");
        html.append("</style></head>");
        html.append("<div class=\"report\">");
        html.append("<h1>");
        html.append(report.getName());
        html.append("</h1>");
        if (filter != null)
            html.append(filter);
        html.append("<table>");
        for (List<DataCell> row : data) {
            html.append("<tr>");
            for (DataCell cell : row) {
                html.append("<td");
                HtmlUtils.addAttribute(html, "colspan", cell.getColSpan());
                HtmlUtils.addAttribute(html, "rowspan", cell.getRowSpan());
                HtmlUtils.addAttribute(html, "class", cell.getIsSeparator() != null && cell.getIsSeparator() ? "separator" : null);
                HtmlUtils.addStyle(html,
                        "color", cell.getFgColor(),
                        "background-color", cell.getBgColor(),
                        "text-align", cell.getHAlign(),
                        "vertical-align", cell.getVAlign(),
                        "font-weight", cell.getIsBold() != null && cell.getIsBold() ? "bold" : "normal",
                        "font-style", cell.getIsItalic() != null && cell.getIsItalic() ? "italic" : "normal"
                );

                html.append(">");
                html.append(cell.getValue());
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
        html.append("</div>");
        html.append("</body></html>");

        return html.toString();
    }

    @Override
    public void showDateFilter(Date date) {
        // Kept in a field because the dialog fragment reads the date from the activity instead of
        // receiving it as an argument.
        dateFilter = date;

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void onDateSelected(Date date) {
        // Picked dates go straight to the presenter; this activity keeps no state for them.
        getPresenter().onDateSelected(date);
    }

    /**
     * A static nested class, so the fragment manager can recreate it; it reaches its host through
     * getActivity and works only inside MatrixReportActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MatrixReportActivity activity = (MatrixReportActivity) getActivity();

            final Calendar c = Calendar.getInstance();
            // With no stored date the dialog opens on today.
            if (activity.dateFilter != null)
                c.setTime(activity.dateFilter);

            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, the same as DatePickerDialog expects, so the month
            // is passed without conversion.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(activity, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            MatrixReportActivity activity = (MatrixReportActivity) getActivity();

            Calendar c = Calendar.getInstance();
            // set changes only year, month and day, so the time of day stays at the current time.
            // Example: picking the fifth of month index 2 at 14:20 gives March 5 at 14:20.
            c.set(year, month, day);

            activity.onDateSelected(c.getTime());
        }
    }

    /**
     * Keeps the full lists from the presenter, a filtered view of them for the search query, and a
     * flat list of rows built from the filtered view.
     */
    private class ReportFilterAdapter extends RecyclerView.Adapter<ReportFilterHolder> {
        private List<TagType> tagTypes;
        private List<OrganizationUnit> organizationUnits;

        private List<TagType> filteredTagTypes;
        private List<OrganizationUnit> filteredOrganizationUnits;

        private List<ReportFilterItem> items;

        ReportFilterAdapter() {
            this.items = new ArrayList<>();
        }

        void setReportFilters(List<TagType> tagTypes, List<OrganizationUnit> organizationUnits) {
            this.tagTypes = tagTypes;
            this.organizationUnits = organizationUnits;

            // With no query, the filtered view is the full lists themselves.
            filteredTagTypes = tagTypes;
            filteredOrganizationUnits = organizationUnits;

            updateItems();
        }

        void filter(String query) {
            // Null, empty or whitespace-only queries restore the full lists.
            if (query == null || query.length() == 0 || query.trim().length() == 0) {
                filteredTagTypes = tagTypes;
                filteredOrganizationUnits = organizationUnits;
            }
            else {
                // Matching is a case-insensitive substring test on the trimmed query; for example,
                // " nor " matches a tag named "North".
                query = query.trim().toLowerCase();

                filteredTagTypes = new ArrayList<>();
                for (TagType tagType : tagTypes) {
                    List<Tag> filteredTags = new ArrayList<>();
                    for (Tag tag : tagType.getTags()) {
                        if (tag.getName().toLowerCase().contains(query))
                            filteredTags.add(tag);
                    }

                    // Tag types with no matching tag are dropped. Matches go into a new TagType
                    // carrying only the name and the matching tags, so the full lists stay
                    // unchanged.
                    if (filteredTags.size() > 0) {
                        TagType filteredTagType = new TagType();
                        filteredTagType.setName(tagType.getName());
                        filteredTagType.setTags(filteredTags);
                        filteredTagTypes.add(filteredTagType);
                    }
                }

                filteredOrganizationUnits = new ArrayList<>();
                for (OrganizationUnit organizationUnit : organizationUnits) {
                    // Only organization unit names are tested, and tag type names are never
                    // matched themselves.
                    if (organizationUnit.getName().toLowerCase().contains(query))
                        filteredOrganizationUnits.add(organizationUnit);
                }
            }

            updateItems();
        }

        /**
         * Flattens the filtered lists into rows: for each tag type that has tags, a header row
         * then one row per tag, followed by a single organization unit header and one row per
         * unit. Example: types A with tags t1 and t2, B with no tags, and one unit u1 give five
         * rows: A, t1, t2, header, u1.
         */
        private void updateItems() {
            items.clear();

            if (filteredTagTypes != null && filteredTagTypes.size() > 0) {
                for (TagType tagType : filteredTagTypes) {
                    // A tag type with null or empty tags gets no header row.
                    if (tagType.getTags() != null && tagType.getTags().size() > 0) {
                        ReportFilterItem tagTypeItem = new ReportFilterItem();
                        tagTypeItem.tagType = tagType.getName();
                        items.add(tagTypeItem);

                        for (Tag tag : tagType.getTags()) {
                            ReportFilterItem tagItem = new ReportFilterItem();
                            tagItem.tag = tag;
                            items.add(tagItem);
                        }
                    }
                }
            }

            // The organization unit header row appears only when at least one unit survives the
            // filter.
            if (filteredOrganizationUnits != null && filteredOrganizationUnits.size() > 0) {
                ReportFilterItem organizationUnitHeaderItem = new ReportFilterItem();
                organizationUnitHeaderItem.organizationUnitHeader = organizationUnitPluralLabel;
                items.add(organizationUnitHeaderItem);

                for (OrganizationUnit organizationUnit : filteredOrganizationUnits) {
                    ReportFilterItem organizationUnitItem = new ReportFilterItem();
                    organizationUnitItem.organizationUnit = organizationUnit;
                    items.add(organizationUnitItem);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public ReportFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            int layoutId;
            // Only two layouts are used; the default branch covers TYPE_ORGANIZATION_UNIT.
            switch (viewType) {
                case TYPE_TAG_TYPE:
                    layoutId = R.layout.list_item_report_filter_header;
                    break;
                case TYPE_ORGANIZATION_UNIT_HEADER:
                    layoutId = R.layout.list_item_report_filter_header;
                    break;
                case TYPE_TAG:
                    layoutId = R.layout.list_item_report_filter_item;
                    break;
                default:
                    layoutId = R.layout.list_item_report_filter_item;
            }

            View view = layoutInflater.inflate(layoutId, parent, false);
            return new ReportFilterHolder(view);
        }

        @Override
        public void onBindViewHolder(ReportFilterHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }
    }

    /**
     * Serves both layouts, so each must contain views with the ids name and selected.
     */
    private class ReportFilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameTextView;
        private ImageView selectedImageView;
        private ReportFilterItem item;

        ReportFilterHolder(View view) {
            super(view);

            nameTextView = (TextView) view.findViewById(R.id.name);
            selectedImageView = (ImageView) view.findViewById(R.id.selected);

            view.setOnClickListener(this);
        }

        void bindItem(ReportFilterItem item) {
            this.item = item;

            nameTextView.setText(item.getName());

            switch (item.getType()) {
                case TYPE_TAG_TYPE:
                case TYPE_ORGANIZATION_UNIT_HEADER:
                    // View types keep holders apart, so a check mark hidden on a header row is
                    // never carried into a tag or organization unit row.
                    selectedImageView.setVisibility(View.GONE);
                    break;
                case TYPE_TAG:
                    // Selection lives in the presenter, so the check mark is looked up on every
                    // bind.
                    if (getPresenter().isTagFilterSelected(item.tag))
                        selectedImageView.setImageResource(R.drawable.ic_done_green);
                    else
                        selectedImageView.setImageResource(R.drawable.transparent);
                    break;
                case TYPE_ORGANIZATION_UNIT:
                    if (getPresenter().isOrganizationUnitFilterSelected(item.organizationUnit))
                        selectedImageView.setImageResource(R.drawable.ic_done_green);
                    else
                        selectedImageView.setImageResource(R.drawable.transparent);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks on header rows are ignored; toggling a tag or organization unit rebinds the
            // whole list so the check mark updates.
            switch (item.getType()) {
                case TYPE_TAG:
                    getPresenter().onTagFilterClicked(item.tag);
                    reportFilterAdapter.notifyDataSetChanged();
                    break;
                case TYPE_ORGANIZATION_UNIT:
                    getPresenter().onOrganizationUnitFilterClicked(item.organizationUnit);
                    reportFilterAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    // One row of the filter list; the first non-null field decides the row type.
    private static class ReportFilterItem {
        /**
         * Exactly one of these four fields is set on each item built by updateItems.
         */
        String tagType;
        String organizationUnitHeader;
        Tag tag;
        OrganizationUnit organizationUnit;

        String getName() {
            // Fields are checked in declaration order; an item with all four null would throw at
            // organizationUnit.getName().
            return tagType != null ? tagType : organizationUnitHeader != null ? organizationUnitHeader : tag != null ? tag.getName() : organizationUnit.getName();
        }

        int getType() {
            // Uses the same order as getName, so a row's type and text always come from the same
            // field.
            return tagType != null ? TYPE_TAG_TYPE : organizationUnitHeader != null ? TYPE_ORGANIZATION_UNIT_HEADER : tag != null ? TYPE_TAG : TYPE_ORGANIZATION_UNIT;
        }
    }
}
