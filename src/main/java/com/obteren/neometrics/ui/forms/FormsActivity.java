/*
 * Shows the forms of one organization unit and opens the one the user taps. The unit's id and name
 * arrive as intent extras, are rebuilt into an OrganizationUnit by loadIntentExtras and handed to
 * FormsPresenter. The presenter pushes loaded forms through showForms into the FormAdapter. A tap
 * on a row goes from FormHolder back to the presenter's onFormSelected, which calls
 * showFormActivity to start FormActivity for that form.
 */
package com.obteren.neometrics.ui.forms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.Form;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.ui.base.BaseActivity;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.form.FormActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FormsActivity extends BaseActivity implements FormsContract.View {
    public static final String EXTRA_ORGANIZATION_UNIT_ID = "com.obteren.neometrics.organization_unit.id";
    public static final String EXTRA_ORGANIZATION_UNIT_NAME = "com.obteren.neometrics.organization_unit.name";

    private OrganizationUnit organizationUnit;

    private RecyclerView recyclerView;
    private FormAdapter formAdapter;

    /**
     * Only the id and name travel as extras, so the screen works with just those two fields of the
     * unit.
     */
    public static Intent newIntent(Context packageContext, OrganizationUnit organizationUnit) {
        Intent intent = new Intent(packageContext, FormsActivity.class);
        intent.putExtra(EXTRA_ORGANIZATION_UNIT_ID, organizationUnit.getId());
        intent.putExtra(EXTRA_ORGANIZATION_UNIT_NAME, organizationUnit.getName());
        return intent;
    }

    /**
     * Relies on organizationUnit already being filled by loadIntentExtras before the title is set;
     * otherwise getName would be called on null.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forms);
        bindViews();

        getSupportActionBar().setTitle(organizationUnit.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * A missing id extra becomes 0 and a missing name becomes null, so a plain Intent without
     * newIntent still yields a unit object.
     */
    @Override public void loadIntentExtras() {
        organizationUnit = new OrganizationUnit();
        organizationUnit.setId(getIntent().getIntExtra(EXTRA_ORGANIZATION_UNIT_ID, 0));
        organizationUnit.setName(getIntent().getStringExtra(EXTRA_ORGANIZATION_UNIT_NAME));
    }

    @Override public BaseContract.Presenter createPresenter() {
        return new FormsPresenter(getApplicationContext(), organizationUnit);
    }

    /**
     * createPresenter builds a FormsPresenter, so this cast holds for the object stored in
     * presenter.
     */
    private FormsPresenter getPresenter() {
        return (FormsPresenter) presenter;
    }

    /**
     * The vertical LinearLayoutManager's orientation is reused for the divider, so separators run
     * between rows rather than beside them.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_forms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        formAdapter = new FormAdapter();
        recyclerView.setAdapter(formAdapter);
    }

    /**
     * Stores the given list itself as the adapter's data, then redraws every row because nothing
     * tells which items changed.
     */
    @Override
    public void showForms(List<Form> forms) {
        formAdapter.setForms(forms);
        formAdapter.notifyDataSetChanged();
    }

    /**
     * The Up arrow just finishes this screen, returning to whatever started it, and the item is
     * still passed on to super.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void showFormActivity(Integer organizationUnitId, String organizationUnitName, Integer formId, String formName, Date submittedFor, String submittedForPeriod) {
        Intent intent = FormActivity.newIntent(this, organizationUnitId, organizationUnitName, formId, formName, submittedFor, submittedForPeriod);
        startActivity(intent);
    }

    /**
     * Starts with an empty list so getItemCount is 0 and nothing is bound before the presenter
     * delivers data.
     */
    private class FormAdapter extends RecyclerView.Adapter<FormHolder> {
        private List<Form> forms = new ArrayList<Form>();

        public FormAdapter() {
        }

        public void setForms(List<Form> forms) {
            this.forms = forms;
        }

        @Override
        public FormHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_item_form, parent, false);
            return new FormHolder(view);
        }

        @Override
        public void onBindViewHolder(FormHolder holder, int position) {
            Form form = forms.get(position);
            holder.bindForm(form);
        }

        @Override
        public int getItemCount() {
            return forms.size();
        }
    }

    /**
     * Each holder keeps the form it last showed, so a click reports the row's current form even
     * after the view is recycled for another position.
     */
    private class FormHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Form form;
        private TextView nameTextView;
        private TextView submittedForPeriodTextView;
        private ImageView statusImageView;

        public FormHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.form_name);
            submittedForPeriodTextView = (TextView) view.findViewById(R.id.submitted_for_period);
            statusImageView = (ImageView) view.findViewById(R.id.form_status);
            view.setOnClickListener(this);
        }

        /**
         * The transparent image must be set when there is no submission, because a recycled holder
         * would otherwise keep the green check from an earlier submitted form.
         */
        public void bindForm(Form form) {
            this.form = form;
            nameTextView.setText(form.getName());
            submittedForPeriodTextView.setText(form.getSubmittedForPeriod());
            if (form.getSubmission() != null) {
                statusImageView.setImageResource(R.drawable.ic_done_green);
            } else {
                statusImageView.setImageResource(R.drawable.transparent);
            }
        }

        @Override
        public void onClick(View view) {
            getPresenter().onFormSelected(form);
        }
    }
}
