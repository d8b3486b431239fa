/*
 * Hosts a data-entry screen that turns a Form's sections and fields into collapsible groups of
 * spinners and text boxes, then hands the entered values to a FormPresenter for checking and
 * saving. The presenter drives it through FormContract.View: showForm builds the views once,
 * getFieldValues reads them back in section-then-field order, and showErrors and clearErrors walk
 * the same order to place or hide messages under each field. A submitting flag, kept across
 * recreation, greys out the done action and shows a blocking progress dialog. Any edit, or any
 * spinner choice after the first automatic one, marks unsaved changes, which Up and Back check
 * before closing.
 */
package com.obteren.neometrics.ui.form;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Field;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.Section;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormActivity extends BaseActivity implements FormContract.View {

    /**
     * Extra keys read back by loadIntentExtras; newIntent and loadIntentExtras must use the same
     * keys, so they change together.
     */
    public static final String EXTRA_ORGANIZATION_UNIT_ID
        = "com.obteren.neometrics.organization_unit.id";

    public static final String EXTRA_ORGANIZATION_UNIT_NAME
        = "com.obteren.neometrics.organization_unit.name";

    public static final String EXTRA_FORM_ID = "com.obteren.neometrics.form.id";

    public static final String EXTRA_FORM_NAME = "com.obteren.neometrics.form.name";

    public static final String EXTRA_SUBMITTED_FOR
        = "com.obteren.neometrics.form.submitted_for";

    public static final String EXTRA_SUBMITTED_FOR_PERIOD
        = "com.obteren.neometrics.form.submitted_for_period";

    /**
     * Bundle key under which the submitting flag survives recreation; onCreate reads it back.
     */
    private static final String KEY_SUBMITTING = "submitting";

    private Integer organizationUnitId;

    private String organizationUnitName;

    private Integer formId;

    private String formName;

    private Date submittedFor;

    private String submittedForPeriod;

    /**
     * Ids of sections whose fields are expanded; it starts empty, so every section begins
     * collapsed.
     */
    private Set<Integer> openSections;

    /**
     * Field ids whose spinner has already fired its first, automatic selection callback; any later
     * callback for that id counts as a user change.
     */
    private Set<Integer> initializedSpinners;

    /**
     * Set once the views are built, so a repeated showForm call does not add a second copy of
     * every section.
     */
    private boolean formShown;

    private boolean hasChanges;

    /**
     * True while a submission is in flight; it drives the done icon colour, whether the done
     * action is enabled, and the progress dialog.
     */
    private boolean submitting;

    /**
     * Non-null only while a dialog is showing; hideProgressDialog dismisses it and sets it back to
     * null.
     */
    private ProgressDialog progressDialog;

    /**
     * Packs the arguments as extras under the EXTRA_ keys for this activity to read in
     * loadIntentExtras.
     */
    public static Intent newIntent(Context packageContext,
                                   Integer organizationUnitId,
                                   String organizationUnitName,
                                   Integer formId,
                                   String formName,
                                   Date submittedFor,
                                   String submittedForPeriod) {
        Intent intent = new Intent(packageContext, FormActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION_UNIT_ID, organizationUnitId);
        intent.putExtra(EXTRA_ORGANIZATION_UNIT_NAME, organizationUnitName);
        intent.putExtra(EXTRA_FORM_ID, formId);
        intent.putExtra(EXTRA_FORM_NAME, formName);
        intent.putExtra(EXTRA_SUBMITTED_FOR, submittedFor);
        intent.putExtra(EXTRA_SUBMITTED_FOR_PERIOD, submittedForPeriod);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        // Reads formName, so loadIntentExtras must already have filled it before this line runs.
        getSupportActionBar().setTitle(formName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each creation starts with no open sections and no known spinners. After recreation every
        // section is collapsed again, and each rebuilt spinner's first callback is ignored again.
        openSections = new HashSet<>();
        initializedSpinners = new HashSet<>();
        formShown = false;
        hasChanges = false;
        submitting = false;

        // Only the submitting flag is restored; if a submission was running, the progress dialog
        // is shown again at once.
        if (savedInstanceState != null) {
            submitting = savedInstanceState.getBoolean(KEY_SUBMITTING);
            if (submitting) {
                showProgressDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak this window; a recreated screen shows its own.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SUBMITTING, submitting);
    }

    @Override
    public void loadIntentExtras() {
        // A missing id extra reads as 0 rather than null.
        organizationUnitId = getIntent().getIntExtra(EXTRA_ORGANIZATION_UNIT_ID, 0);
        organizationUnitName = getIntent().getStringExtra(EXTRA_ORGANIZATION_UNIT_NAME);
        formId = getIntent().getIntExtra(EXTRA_FORM_ID, 0);
        formName = getIntent().getStringExtra(EXTRA_FORM_NAME);
        // The date travels as a Serializable extra, hence the cast.
        submittedFor = (Date)getIntent().getSerializableExtra(EXTRA_SUBMITTED_FOR);
        submittedForPeriod = getIntent().getStringExtra(EXTRA_SUBMITTED_FOR_PERIOD);
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // Passes the application context rather than this activity, together with the ids and date
        // taken from the extras.
        return new FormPresenter(getApplicationContext(),
            organizationUnitId,
            formId,
            submittedFor);
    }

    private FormContract.Presenter getPresenter() {
        return (FormContract.Presenter)presenter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_form, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_done);
        // A fresh drawable is fetched on every call, so the icon returns to white once submitting
        // is false again.
        Drawable menuIcon = ResourcesCompat.getDrawable(getResources(),
            R.drawable.ic_done_white_24dp,
            null);

        if (submitting) {
            // mutate() gives this drawable its own state, so the grey filter does not tint other
            // users of the same resource.
            menuIcon.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }

        menuItem.setEnabled(!submitting);
        menuItem.setIcon(menuIcon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                closeOrWarnIfHasUnsavedChanges();
                break;
            case R.id.action_done:
                submitForm();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same unsaved-changes check as Up.
        closeOrWarnIfHasUnsavedChanges();
    }

    private void submitForm() {
        getPresenter().onSubmitForm();
    }

    @Override
    public void showForm(Form form) {
        // The presenter may push the form more than once; this flag keeps the sections from being
        // inflated and added twice.
        if (!formShown) {
            LayoutInflater inflater = getLayoutInflater();
            ViewGroup parent = findViewById(R.id.linear_layout_sections);

            for (final Section section : form.getSections()) {
                showSection(inflater, parent, section);
            }

            formShown = true;
        }
    }

    /**
     * Inflates one section with its title and field rows and appends it to parent in section
     * order. getFieldValues, showErrors and clearErrors later find it by that child position.
     */
    private void showSection(LayoutInflater inflater,
                             ViewGroup parent,
                             final Section section) {
        View sectionView = inflater.inflate(R.layout.view_section, null);
        parent.addView(sectionView);

        final TextView sectionTitleTextView = sectionView.findViewById(
            R.id.text_view_section_title);
        sectionTitleTextView.setText(section.getName());
        final ViewGroup fieldsParent = sectionView.findViewById(R.id.linear_layout_fields);

        // Applies the collapsed or expanded look before the field rows are added.
        showHideSectionFields(section, sectionTitleTextView, fieldsParent);

        for (Field field : section.getFields()) {
            showField(inflater, fieldsParent, field);
        }

        // Tapping the title toggles the section's id in openSections and redraws. The open state
        // lives in the set, not in the view.
        sectionTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (openSections.contains(section.getId())) {
                    openSections.remove(section.getId());
                } else {
                    openSections.add(section.getId());
                }

                showHideSectionFields(section, sectionTitleTextView, fieldsParent);
            }
        });
    }

    private void showHideSectionFields(Section section,
                                       TextView sectionTitleTextView,
                                       ViewGroup fieldsParent) {
        if (openSections.contains(section.getId())) {
            sectionTitleTextView.setBackgroundResource(R.color.light_grey);
            fieldsParent.setVisibility(View.VISIBLE);
        } else {
            sectionTitleTextView.setBackgroundResource(android.R.color.white);
            fieldsParent.setVisibility(View.GONE);
        }
    }

    /**
     * Boolean fields get a three-item spinner. Every other field gets an EditText whose input type
     * follows the field kind. A field that is not integer, decimal or text still gets an EditText,
     * left with its layout's input type and no prefilled value.
     */
    private void showField(LayoutInflater inflater, ViewGroup parent, final Field field) {
        View fieldView;

        if (field.isBoolean()) {
            fieldView = inflater.inflate(R.layout.field_spinner, null);
            Spinner valueSpinner = fieldView.findViewById(R.id.value);
            // Position 0 is blank, meaning no answer. getFieldValues returns these same strings,
            // so a blank choice reads as an empty string.
            String[] values = { "", "Yes", "No" };
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, values);
            valueSpinner.setAdapter(adapter);

            // Example: a stored true selects position 1, "Yes"; a stored false selects position 2;
            // a null value leaves position 0 selected.
            if (field.getBooleanValue() != null) {
                if (field.getBooleanValue()) {
                    valueSpinner.setSelection(1);
                } else {
                    valueSpinner.setSelection(2);
                }
            }

            valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view,
                                           int i,
                                           long l) {
                    // The spinner fires once on its own after the adapter and selection are set.
                    // Only callbacks after the first one for each field id mark the form as
                    // changed.
                    if (initializedSpinners.contains(field.getId())) {
                        setHasChanges(true);
                    } else {
                        // Ignore the first time the listener is invoked after view creation
                        initializedSpinners.add(field.getId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        } else {
            fieldView = inflater.inflate(R.layout.field_input, null);
            EditText valueEditText = fieldView.findViewById(R.id.value);

            if (field.isInteger()) {
                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // Existing values are written before the TextWatcher is attached below, so
                // prefilling a field does not count as an edit.
                if (field.getIntegerValue() != null) {
                    valueEditText.setText(field.getIntegerValue().toString());
                }
            } else if (field.isDecimal()) {
                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (field.getDecimalValue() != null) {
                    valueEditText.setText(field.getDecimalValue().toString());
                }
            } else if (field.isText()) {
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                if (field.getTextValue() != null) {
                    valueEditText.setText(field.getTextValue());
                }
            }

            valueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence,
                                              int i,
                                              int i1,
                                              int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence,
                                          int i,
                                          int i1,
                                          int i2) {
                    // Any change after the listener is attached sets the flag, even one that
                    // restores the original text.
                    setHasChanges(true);
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
        }

        TextView labelTextView = fieldView.findViewById(R.id.label);
        labelTextView.setText(field.getName());
        TextView descriptionTextView = fieldView.findViewById(R.id.description);
        // A null or whitespace-only description hides the line instead of leaving an empty gap.
        if (field.getDescription() == null || field.getDescription().trim().isEmpty()) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(field.getDescription());
        }
        parent.addView(fieldView);
    }

    @Override
    public List<String> getFieldValues(Form form) {
        List<String> values = new ArrayList<>();
        ViewGroup sectionsParent = findViewById(R.id.linear_layout_sections);

        for (int s = 0, sectionCount = form.getSections().size(); s < sectionCount; s++) {
            Section section = form.getSections().get(s);
            ViewGroup fieldsParent = sectionsParent.getChildAt(s)
                .findViewById(R.id.linear_layout_fields);
            for (int f = 0, fieldCount = section.getFields().size(); f < fieldCount; f++) {
                Field field = section.getFields().get(f);
                View fieldView = fieldsParent.getChildAt(f);
                String value;

                if (field.isBoolean()) {
                    Spinner valueSpinner = fieldView.findViewById(R.id.value);
                    // The selected item is "", "Yes" or "No".
                    value = (String)valueSpinner.getSelectedItem();
                } else {
                    EditText valueEditText = fieldView.findViewById(R.id.value);
                    value = valueEditText.getText().toString();
                }

                values.add(value);
            }
        }

        return values;
    }

    @Override
    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        ActivityCompat.invalidateOptionsMenu(this);

        if (submitting) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot dismiss it while a request runs.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The background is made transparent and the content replaced after show(), because the
        // dialog installs its own layout when first shown and would otherwise overwrite this one.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_progress);
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog is showing, which lets onDestroy call it unconditionally.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showValidationErrors(Form form, Map<Integer, Integer> errors) {
        Map<Integer, String> mappedErrors = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : errors.entrySet()) {
            mappedErrors.put(entry.getKey(), getString(entry.getValue()));
        }
        showErrors(form, mappedErrors);
    }

    @Override
    public void showErrors(Form form, Map<Integer, String> errors) {
        // Walks the same section and field positions as getFieldValues. A field whose id has no
        // entry has its error line hidden, which clears messages from an earlier attempt.
        ViewGroup sectionsParent = findViewById(R.id.linear_layout_sections);

        for (int s = 0, sectionCount = form.getSections().size(); s < sectionCount; s++) {
            Section section = form.getSections().get(s);
            ViewGroup fieldsParent = sectionsParent.getChildAt(s)
                .findViewById(R.id.linear_layout_fields);

            for (int f = 0, fieldCount = section.getFields().size(); f < fieldCount; f++) {
                Field field = section.getFields().get(f);
                TextView errorView = fieldsParent.getChildAt(f).findViewById(R.id.error);

                if (!errors.containsKey(field.getId())) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setText(errors.get(field.getId()));
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Shown on every call, even when errors is empty or holds only ids that match no field.
        showErrorAlert(R.string.error_title_fix_errors, R.string.error_message_fix_errors);
    }

    @Override
    public void clearErrors(Form form) {
        // Hides every field's error line and shows no alert; the presenter calls it when local
        // validation passes.
        ViewGroup sectionsParent = findViewById(R.id.linear_layout_sections);
        for (int s = 0, sectionCount = form.getSections().size(); s < sectionCount; s++) {
            Section section = form.getSections().get(s);
            ViewGroup fieldsParent = sectionsParent.getChildAt(s)
                .findViewById(R.id.linear_layout_fields);
            for (int f = 0, fieldCount = section.getFields().size(); f < fieldCount; f++) {
                Field field = section.getFields().get(f);
                TextView errorView = fieldsParent.getChildAt(f).findViewById(R.id.error);
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set by the field listeners and read when navigating up or back.
     */
    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    private void closeOrWarnIfHasUnsavedChanges() {
        // With no edits the screen closes at once; otherwise the user must confirm discarding
        // them.
        if (hasChanges) {
            showUnsavedChangesWarningDialog();
        } else {
            close();
        }
    }

    private void showUnsavedChangesWarningDialog() {
        // Discard closes the screen. Keep only dismisses the dialog, so the edits and hasChanges
        // stay as they were.
        new AlertDialog.Builder(this)
            .setTitle(R.string.discard_changes_title)
            .setMessage(R.string.discard_changes_message)
            .setPositiveButton(R.string.discard_changes_action,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        close();
                    }
                })
            .setNegativeButton(R.string.do_not_discard_action,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
            .show();
    }

    @Override
    public void close() {
        finish();
    }
}
