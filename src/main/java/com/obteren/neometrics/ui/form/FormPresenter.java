/*
 * Loads one form for an organization unit and date, checks the values the view returns, and saves
 * them as a new or updated submission. The loaded Form is the shared reference: the view's value
 * list, validation and the submission copy all walk its sections and fields in the same order with
 * one running index. The submitting flag is raised before values are read. It is lowered on local
 * errors, on a successful save before closing, and on backend validation errors.
 */
package com.obteren.neometrics.ui.form;

import android.content.Context;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Field;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.Section;
import com.obteren.neometrics.data.Submission;
import com.obteren.neometrics.ui.DefaultDataSourceCallback;
import com.obteren.neometrics.ui.base.BasePresenter;
import com.obteren.neometrics.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormPresenter extends BasePresenter implements FormContract.Presenter {
    private Integer organizationUnitId;
    private Integer formId;
    private Date submittedFor;
    /**
     * Null until loadForm's callback sets it; updateView checks it, and onSubmitForm and its
     * helpers read it.
     */
    private Form form;
    private boolean submitting;

    public FormPresenter(Context context,
                         Integer organizationUnitId,
                         Integer formId,
                         Date submittedFor) {
        super(context);
        this.organizationUnitId = organizationUnitId;
        this.formId = formId;
        this.submittedFor = submittedFor;
        // setSubmitting updates the view only when one is attached, so this call works when none
        // is attached yet.
        setSubmitting(false);
    }

    @Override
    public void start() {
        loadForm();
    }

    private void loadForm() {
        dataRepository.getForm(formId,
            submittedFor,
            new DefaultDataSourceCallback<Form>(this) {
                @Override
                public void onDataLoaded(Form form) {
                    FormPresenter.this.form = form;
                    updateView();
                }
            });
    }

    @Override
    public FormContract.View getView() {
        return (FormContract.View)view;
    }

    @Override
    public void onSubmitForm() {
        // Does nothing when no view is attached. The flag goes up first, so the done action is
        // disabled while the values are read and checked.
        if (getView() != null) {
            setSubmitting(true);
            List<String> values = getView().getFieldValues(form);
            Map<Integer, Integer> errors = validate(values);

            if (errors.size() > 0) {
                setSubmitting(false);
                getView().showValidationErrors(form, errors);
            } else {
                getView().clearErrors(form);
                submitForm(values);
            }
        }
    }

    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        if (getView() != null) {
            getView().setSubmitting(submitting);
        }
    }

    /**
     * Maps field id to a string resource id. The required check and the type check cannot both hit
     * one field: the first needs an empty value, the second a non-empty one. Example: a required
     * integer field with "" gets value_required; with "1.5" it gets value_must_be_integer if
     * StringUtils.isInteger rejects that text.
     */
    private Map<Integer, Integer> validate(List<String> values) {
        Map<Integer, Integer> errors = new HashMap<>();
        int valueIndex = 0;

        for (int s = 0, sectionCount = form.getSections().size(); s < sectionCount; s++) {
            Section section = form.getSections().get(s);
            for (int f = 0, fieldCount = section.getFields().size(); f < fieldCount; f++) {
                Field field = section.getFields().get(f);
                // values holds one entry per field in the same flat order, so valueIndex must
                // advance for every field, whether or not it has an error.
                String value = values.get(valueIndex);

                if (field.isRequired() && StringUtils.isEmpty(value)) {
                    errors.put(field.getId(), R.string.value_required);
                }

                if (!StringUtils.isEmpty(value)) {
                    if (field.isDecimal() && !StringUtils.isDecimal(value)) {
                        errors.put(field.getId(), R.string.value_must_be_decimal);
                    } else if (field.isInteger() && !StringUtils.isInteger(value)) {
                        errors.put(field.getId(), R.string.value_must_be_integer);
                    } else if (field.isBoolean() && !StringUtils.isBoolean(value)) {
                        errors.put(field.getId(), R.string.value_must_be_boolen);
                    }
                }

                valueIndex++;
            }
        }

        return errors;
    }

    /**
     * Builds a slim copy that holds only section and field ids plus parsed values. An empty value
     * leaves the copied field with no value set. Whether the loaded form already has a submission
     * decides between create and update.
     */
    private void submitForm(List<String> values) {
        int valueIndex = 0;
        List<Section> sectionsForSubmission = new ArrayList<>();

        for (int s = 0, sectionCount = form.getSections().size(); s < sectionCount; s++) {
            Section section = form.getSections().get(s);
            List<Field> fieldsForSubmission = new ArrayList<>();

            for (int f = 0, fieldCount = section.getFields().size(); f < fieldCount; f++) {
                Field field = section.getFields().get(f);
                Field fieldForSubmission = new Field();
                fieldForSubmission.setId(field.getId());
                String value = values.get(valueIndex);

                if (!StringUtils.isEmpty(value)) {
                    if (field.isDecimal()) {
                        fieldForSubmission.setDecimalValue(StringUtils.toDecimal(value));
                    } else if (field.isInteger()) {
                        fieldForSubmission.setIntegerValue(StringUtils.toInteger(value));
                    } else if (field.isBoolean()) {
                        fieldForSubmission.setBooleanValue(StringUtils.toBoolean(value));
                    } else if (field.isText()) {
                        fieldForSubmission.setTextValue(value);
                    }
                }

                fieldsForSubmission.add(fieldForSubmission);
                valueIndex++;
            }

            Section sectionForSubmission = new Section();
            sectionForSubmission.setId(section.getId());
            sectionForSubmission.setFields(fieldsForSubmission);
            sectionsForSubmission.add(sectionForSubmission);
        }

        Form formForSubmission = new Form();
        formForSubmission.setSubmittedFor(form.getSubmittedFor());
        formForSubmission.setSections(sectionsForSubmission);
        if (form.getSubmission() == null) {
            createSubmission(formForSubmission);
        } else {
            updateSubmission(formForSubmission);
        }
    }

    private void createSubmission(Form formForSubmission) {
        dataRepository.createSubmission(organizationUnitId,
            formId,
            formForSubmission,
            new DefaultDataSourceCallback<Submission>(this) {
                @Override
                public void onDataLoaded(Submission data) {
                    if (getView() != null) {
                        setSubmitting(false);
                        getView().close();
                    }
                }

                @Override
                public void onValidationError(Map<String, String> errors) {
                    if (getView() != null) {
                        setSubmitting(false);
                        showBackendErrors(errors);
                    }
                }
            }
        );
    }

    private void updateSubmission(Form formForSubmission) {
        dataRepository.updateSubmission(organizationUnitId,
            formId,
            form.getSubmission().getId(),
            formForSubmission,
            new DefaultDataSourceCallback<Submission>(this) {
                @Override
                public void onDataLoaded(Submission data) {
                    if (getView() != null) {
                        setSubmitting(false);
                        getView().close();
                    }
                }

                @Override
                public void onValidationError(Map<String, String> errors) {
                    if (getView() != null) {
                        setSubmitting(false);
                        showBackendErrors(errors);
                    }
                }
            }
        );
    }

    /**
     * Keeps only the entries whose key parses as an integer field id. Example: {"12": "Too large",
     * "date": "Bad"} becomes {12: "Too large"}. The date message is dropped, yet showErrors still
     * shows its general alert.
     */
    private void showBackendErrors(Map<String, String> errors) {
        Map<Integer, String> mappedErrors = new HashMap<>();
        for (Map.Entry<String, String> entry : errors.entrySet()) {
            try {
                mappedErrors.put(Integer.parseInt(entry.getKey()), entry.getValue());
            } catch (java.lang.NumberFormatException nfe) {
                // Ignore, not a field-specific error
            }
        }
        getView().showErrors(form, mappedErrors);
    }

    @Override
    public void updateView() {
        if (form != null && getView() != null) {
            getView().showForm(form);
        }
    }
}
