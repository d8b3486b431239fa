/*
 * Pairs the forms screen's view and presenter: the presenter loads forms and handles a selection,
 * while the view lists forms and opens one with its unit and period details.
 */
package com.obteren.neometrics.ui.forms;

import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.ui.base.BaseContract;

import java.util.Date;
import java.util.List;

public interface FormsContract {
    interface View extends BaseContract.View {
        void showForms(List<Form> forms);
        void showFormActivity(Integer organizationUnitId, String organizationUnitName, Integer formId, String formName, Date submittedFor, String submittedForPeriod);
    }

    interface Presenter extends BaseContract.Presenter {
        void loadForms();
        void onFormSelected(Form form);
    }
}
