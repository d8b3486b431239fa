/*
 * Drives a matrix report screen as a small state machine. It loads the report table through the
 * data repository and shows it with a summary of the active filters. On request it loads tag types
 * and organization units once and shows a filter screen. Filter edits change live fields, while a
 * snapshot taken when the filter screen opens lets cancel roll them back and lets running the
 * report decide whether a reload is needed. Changing the date reloads the report directly, and
 * every state change ends in updateView, which redraws only while a view is attached and past the
 * initial state.
 */
package com.obteren.neometrics.ui.matrixreport;

import android.content.Context;

import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Report;
import com.obteren.neometrics.data.Tag;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MatrixReportPresenter extends BasePresenter implements MatrixReportContract.Presenter {

    /**
     * Screen states: the two loading states both show progress, and STATE_INITIAL draws nothing
     * until the first load starts.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_LOADING_REPORT = 1;
    private static final int STATE_REPORT = 2;
    private static final int STATE_LOADING_REPORT_FILTERS = 3;
    private static final int STATE_REPORT_FILTERS = 4;

    private SimpleDateFormat requestDateFormat;
    private SimpleDateFormat printDateFormat;
    private Report report;
    private DataTable table;
    private int state;
    private List<TagType> tagTypes;
    /**
     * Snapshot of the filters taken when the filter screen opens; cancel restores it and
     * onRunReport compares the live filters against it.
     */
    private Set<Integer> prevTagFilterIds;
    private List<Tag> prevTagFilters;
    private OrganizationUnit prevOrganizationUnitFilter;
    private Integer prevOrganizationUnitFilterId;
    private List<OrganizationUnit> organizationUnits;
    /**
     * Live filters, with ids kept beside the objects: the ids go to the repository and answer
     * selection checks, and the objects feed getFilterString. The click handlers keep tag filters
     * and the organization unit filter mutually exclusive.
     */
    private Set<Integer> tagFilterIds;
    private List<Tag> tagFilters;
    private OrganizationUnit organizationUnitFilter;
    private Integer organizationUnitFilterId;
    private Date dateFilter;

    MatrixReportPresenter(Context context, Report report) {
        super(context);

        // The request date is written with ASCII digits whatever the device's locale.
        requestDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Human-readable form of the date shown in the filter summary.
        printDateFormat = new SimpleDateFormat("MMM dd, yyyy");

        this.report = report;
        this.state = STATE_INITIAL;
        prevTagFilters = new ArrayList<>();
        prevTagFilterIds = new HashSet<>();
        prevOrganizationUnitFilter = null;
        prevOrganizationUnitFilterId = null;
        tagFilters = new ArrayList<>();
        tagFilterIds = new HashSet<>();
        organizationUnitFilter = null;
        organizationUnitFilterId = null;
        dateFilter = null;
    }

    @Override
    public MatrixReportContract.View getView() {
        return (MatrixReportContract.View) view;
    }

    @Override
    public void start() {
        // Only the first start loads; later starts, such as after the view is reattached, just
        // redraw whatever state was reached.
        if (state == STATE_INITIAL) {
            loadReportData();
        }
        updateView();
    }

    private void loadReportData() {
        state = STATE_LOADING_REPORT;
        updateView();
        // With no date filter the request carries null instead of a formatted date.
        String dateFilterStr = null;
        if (dateFilter != null) {
            dateFilterStr = requestDateFormat.format(dateFilter);
        }
        dataRepository.getReportData(report, dateFilterStr, tagFilterIds, organizationUnitFilterId,
                new DefaultDataSourceCallback<DataTable>(this) {
                    @Override
                    public void onDataLoaded(DataTable reportData) {
                        table = reportData;
                        // The table's own date replaces the filter, so the date picker and the
                        // summary show the date the data belongs to even when no date was
                        // requested.
                        dateFilter = table.getDate();
                        state = STATE_REPORT;
                        updateView();
                    }
                });
    }

    /**
     * First link of a chain: tags load, then organization units, then onFilterReport runs again
     * and, finding both lists set, opens the filter screen. The progress state covers both
     * requests.
     */
    private void loadReportTags() {
        state = STATE_LOADING_REPORT_FILTERS;
        updateView();
        dataRepository.getReportTags(report.getId(), new DefaultDataSourceCallback<List<TagType>>(this) {
            @Override
            public void onDataLoaded(List<TagType> tagTypes) {
                MatrixReportPresenter.this.tagTypes = tagTypes;
                loadOrganizationUnits();
            }
        });
    }

    private void loadOrganizationUnits() {
        dataRepository.getOrganizationUnitsForRead(new DefaultDataSourceCallback<List<OrganizationUnit>>(this) {
            @Override
            public void onDataLoaded(List<OrganizationUnit> organizationUnits) {
                MatrixReportPresenter.this.organizationUnits = organizationUnits;
                onFilterReport();
            }
        });
    }

    /**
     * Copies the collections so that later edits to the live filters leave the snapshot untouched.
     */
    private void copyFilters() {
        prevTagFilters = new ArrayList<>(tagFilters);
        prevTagFilterIds = new HashSet<>(tagFilterIds);
        prevOrganizationUnitFilter = organizationUnitFilter;
        prevOrganizationUnitFilterId = organizationUnitFilterId;
    }

    /**
     * Puts the snapshot objects back as the live filters; the next copyFilters makes fresh copies
     * before any further edit.
     */
    private void restoreFilters() {
        tagFilters = prevTagFilters;
        tagFilterIds = prevTagFilterIds;
        organizationUnitFilter = prevOrganizationUnitFilter;
        organizationUnitFilterId = prevOrganizationUnitFilterId;
    }

    @Override
    public void onFilterReport() {
        // Both lists are fetched once per presenter; a later open reuses them and only snapshots
        // the filters.
        if (organizationUnits != null && tagTypes != null) {
            copyFilters();
            state = STATE_REPORT_FILTERS;
            updateView();
        } else {
            loadReportTags();
        }
    }

    @Override
    public void onCancelFilter() {
        restoreFilters();
        state = STATE_REPORT;
        updateView();
    }

    @Override
    public void onTagFilterClicked(Tag tag) {
        // Choosing a tag drops any organization unit filter; tags toggle, so clicking a tag that
        // is already selected removes it.
        organizationUnitFilter = null;
        organizationUnitFilterId = null;
        if (isTagFilterSelected(tag)) {
            tagFilterIds.remove(tag.getId());
            tagFilters.remove(tag);
        } else {
            tagFilterIds.add(tag.getId());
            tagFilters.add(tag);
        }
    }

    @Override
    public void onOrganizationUnitFilterClicked(OrganizationUnit organizationUnit) {
        // Choosing an organization unit clears all tags; clicking the unit that is already
        // selected clears it, which leaves no filter at all.
        tagFilters.clear();
        tagFilterIds.clear();
        if (isOrganizationUnitFilterSelected(organizationUnit)) {
            organizationUnitFilter = null;
            organizationUnitFilterId = null;
        } else {
            organizationUnitFilter = organizationUnit;
            organizationUnitFilterId = organizationUnit.getId();
        }
    }

    @Override
    public boolean isTagFilterSelected(Tag tag) {
        return tagFilterIds.contains(tag.getId());
    }

    @Override
    public boolean isOrganizationUnitFilterSelected(OrganizationUnit organizationUnit) {
        // Compares by id, so a different object for the same unit still counts as selected.
        return organizationUnitFilter != null && organizationUnitFilter.getId().equals(organizationUnit.getId());
    }

    /**
     * Only clears the live filters; nothing reloads until onRunReport.
     */
    @Override
    public void onClearFilters() {
        tagFilterIds.clear();
        tagFilters.clear();
        organizationUnitFilter = null;
        organizationUnitFilterId = null;
    }

    @Override
    public void onRunReport() {
        // Reloads only if the organization unit was set, cleared or changed by id, or if the tag
        // id set differs from the snapshot. Equal sizes plus containsAll means the sets are equal:
        // a snapshot {3,5} and live {5,3} skip the reload and just show the report again, while
        // live {3} differs in size and reloads.
        if (organizationUnitFilter == null && prevOrganizationUnitFilter != null ||
                organizationUnitFilter != null && prevOrganizationUnitFilter == null ||
                organizationUnitFilter != null && prevOrganizationUnitFilter != null &&
                        !organizationUnitFilter.getId().equals(prevOrganizationUnitFilter.getId()) ||
                tagFilterIds.size() != prevTagFilterIds.size() ||
                !tagFilterIds.containsAll(prevTagFilterIds)) {
            loadReportData();
        } else {
            state = STATE_REPORT;
            updateView();
        }
    }

    @Override
    public void onShowDateFilter() {
        // The picker opens only while the report itself is shown, not while loading or filtering.
        if (getView() != null && state == STATE_REPORT) {
            getView().showDateFilter(dateFilter);
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // If both dates are null nothing changes; if just one is null the new date is taken and
        // the report reloads.
        if (dateFilter != null || date != null) {
            if (dateFilter == null || date == null) {
                dateFilter = date;
            } else {
                // Dates are compared by day, month and year in the default calendar, so picking
                // another time on the same day returns without reloading.
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(dateFilter);
                cal2.setTime(date);
                if (cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH) ||
                        cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ||
                        cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
                    dateFilter = date;
                } else {
                    return;
                }
            }

            loadReportData();
        }
    }

    @Override
    public void updateView() {
        // Nothing is drawn without a view or before the first load begins.
        if (getView() == null || state == STATE_INITIAL) {
            return;
        }

        switch (state) {
            case STATE_LOADING_REPORT:
            case STATE_LOADING_REPORT_FILTERS:
                getView().showLoadingProgress();
                break;

            case STATE_REPORT:
                getView().showReportData(table, getFilterString());
                break;

            case STATE_REPORT_FILTERS:
                // The plural label for organization units comes from the currently loaded table.
                getView().showReportFilters(tagTypes, organizationUnits, table.getOrganizationUnitPluralLabel());
                break;
        }
    }

    /**
     * Builds an HTML fragment of div blocks: the date first, then one block per tag type that has
     * selected tags. For example, a type with tags 3 and 5 selected gives the type name in bold
     * followed by both tag names joined by a comma. Tags take precedence over the organization
     * unit, and the method returns null when no filter is set.
     */
    private String getFilterString() {
        StringBuilder filters = new StringBuilder();

        if (dateFilter != null) {
            filters.append("<div class=\"filter\">");
            filters.append(printDateFormat.format(dateFilter));
            filters.append("</div>");
        }

        if (tagFilterIds.size() > 0) {
            for (TagType tagType : tagTypes) {
                StringBuilder tags = new StringBuilder();
                for (Tag tag : tagType.getTags()) {
                    if (tagFilterIds.contains(tag.getId())) {
                        if (tags.length() > 0) {
                            tags.append(", ");
                        }
                        tags.append(tag.getName());
                    }
                }

                if (tags.length() > 0) {
                    filters.append("<div class=\"filter\">");
                    filters.append("<strong>");
                    filters.append(tagType.getName());
                    filters.append(": ");
                    filters.append("</strong>");
                    filters.append(tags.toString());
                    filters.append("</div>");
                }
            }
        } else if (organizationUnitFilter != null) {
            // The unit's name is appended as plain text, without a div.
            filters.append(organizationUnitFilter.getName());
        }

        return filters.length() > 0 ? filters.toString() : null;
    }
}
