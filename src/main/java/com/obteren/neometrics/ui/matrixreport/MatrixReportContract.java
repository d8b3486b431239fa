/*
 * Defines the contract between the matrix report screen and its presenter. The view switches among
 * a loading state, the rendered report, the filter list and a date picker. The presenter receives
 * menu and row events and answers the selection queries the filter rows use when they bind.
 */
package com.obteren.neometrics.ui.matrixreport;

import com.obteren.neometrics.data.DataTable;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.Tag;
import com.obteren.neometrics.data.TagType;
import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Date;
import java.util.List;

public interface MatrixReportContract {
    interface View extends BaseContract.View {
        void showLoadingProgress();
        /**
         * filter is HTML placed as is under the report title and may be null.
         */
        void showReportData(DataTable dataTable, String filter);
        void showReportFilters(List<TagType> tagTypes, List<OrganizationUnit> organizationUnits, String organizationUnitPluralLabel);
        void showDateFilter(Date date);
    }

    interface Presenter extends BaseContract.Presenter {
        void onFilterReport();
        void onRunReport();
        void onTagFilterClicked(Tag tag);
        void onOrganizationUnitFilterClicked(OrganizationUnit organizationUnit);
        void onCancelFilter();
        void onClearFilters();
        boolean isTagFilterSelected(Tag tag);
        boolean isOrganizationUnitFilterSelected(OrganizationUnit organizationUnit);
        void onShowDateFilter();
        void onDateSelected(Date date);
    }
}
