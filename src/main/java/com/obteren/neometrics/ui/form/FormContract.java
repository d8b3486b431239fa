/*
 * Defines the calls between the form screen and its presenter: the presenter pushes the form,
 * errors and submitting state into the view and reads field values back, and the view reports only
 * the submit action.
 */
package com.obteren.neometrics.ui.form;

import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.ui.base.BaseContract;

import java.util.List;
import java.util.Map;

public interface FormContract {
    interface View extends BaseContract.View {
        void showForm(Form form);
        List<String> getFieldValues(Form form);
        void showValidationErrors(Form form, Map<Integer, Integer> errors);
        void showErrors(Form form, Map<Integer, String> errors);
        void setSubmitting(boolean submitting);
        void clearErrors(Form form);
        void close();
    }

    interface Presenter extends BaseContract.Presenter {
        void onSubmitForm();
    }
}
