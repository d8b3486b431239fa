/*
 * Loads the forms of one organization unit from dataRepository on start, keeps them in forms and
 * pushes them to the view. A selected form is combined with the unit's id and name into the
 * arguments for opening it.
 */
package com.obteren.neometrics.ui.forms;

import android.content.Context;

import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;

import java.util.List;

public class FormsPresenter extends BasePresenter implements FormsContract.Presenter {
    private OrganizationUnit organizationUnit;
    private List<Form> forms;

    public FormsPresenter(Context context, OrganizationUnit organizationUnit) {
        super(context);
        this.organizationUnit = organizationUnit;
    }

    @Override
    public FormsContract.View getView() {
        return (FormsContract.View) view;
    }

    @Override
    public void start() {
        loadForms();
    }

    @Override
    public void loadForms() {
        dataRepository.getForms(organizationUnit, new DefaultDataSourceCallback<List<Form>>(this) {
            // The list is cached before updateView so a later updateView call can still show it.
            @Override public void onDataLoaded(List<Form> forms) {
                FormsPresenter.this.forms = forms;
                updateView();
            }
        });
    }

    @Override public void onFormSelected(Form form) {
        getView().showFormActivity(
                organizationUnit.getId(), organizationUnit.getName(),
                form.getId(), form.getName(),
                form.getSubmittedFor(), form.getSubmittedForPeriod());
    }

    /**
     * Does nothing until both the forms and a view are present, so it can be called again whenever
     * either one appears.
     */
    @Override
    public void updateView() {
        if (forms != null && getView() != null) {
            getView().showForms(forms);
        }
    }
}
