/*
 * Loads organization units from the inherited repository when started, keeps the last delivered
 * list, and pushes it to the view once a view is attached. A selected unit is passed straight back
 * to the view to open its forms.
 */
package com.obteren.neometrics.ui.organizationunits;

import android.content.Context;

import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.navigation.NavigationPresenter;

import java.util.List;

public class OrganizationUnitsPresenter extends NavigationPresenter implements
        OrganizationUnitsContract.Presenter {

    private List<OrganizationUnit> organizationUnits;

    public OrganizationUnitsPresenter(Context context) {
        super(context);
    }

    @Override
    public OrganizationUnitsContract.View getView() {
        return (OrganizationUnitsContract.View) view;
    }

    @Override
    public void start() {
        super.start();
        loadOrganizationUnits();
    }

    @Override
    public void loadOrganizationUnits() {
        dataRepository.getOrganizationUnits(new DefaultDataSourceCallback<List<OrganizationUnit>>
                (this) {
            @Override
            public void onDataLoaded(List<OrganizationUnit> organizationUnits) {
                // The list is stored before updating, so a result that arrives while no view is
                // attached is kept and a later updateView call can still show it.
                OrganizationUnitsPresenter.this.organizationUnits = organizationUnits;
                updateView();
            }
        });
    }

    @Override
    public void onOrganizationUnitSelected(OrganizationUnit organizationUnit) {
        getView().showFormsActivity(organizationUnit);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Nothing is pushed until a list has been delivered and a view is present.
        if (organizationUnits != null && getView() != null) {
            getView().showOrganizationUnits(organizationUnits);
        }
    }
}
