/*
 * Pairs the organization units screen with its presenter: the presenter loads units and handles a
 * selection, and the view displays the list and opens the forms screen for the chosen unit.
 */
package com.obteren.neometrics.ui.organizationunits;

import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.ui.navigation.NavigationContract;

import java.util.List;

public interface OrganizationUnitsContract {

    interface View extends NavigationContract.View {
        void showOrganizationUnits(List<OrganizationUnit> organizationUnits);
        void showFormsActivity(OrganizationUnit organizationUnit);
    }

    interface Presenter extends NavigationContract.Presenter {
        void loadOrganizationUnits();
        void onOrganizationUnitSelected(OrganizationUnit organizationUnit);
    }
}
