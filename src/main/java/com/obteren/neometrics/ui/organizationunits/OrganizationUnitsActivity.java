/*
 * Shows organization units as a divider-separated list inside the navigation screen's content
 * frame, and opens the forms screen for a tapped unit. The presenter built in createPresenter
 * delivers units through showOrganizationUnits, which hands them to the adapter and redraws the
 * list. Each row holder keeps the unit it last bound, and a tap reports that unit to the
 * presenter, which answers by calling showFormsActivity.
 */
package com.obteren.neometrics.ui.organizationunits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.ui.base.BaseContract;
import com.obteren.neometrics.ui.forms.FormsActivity;
import com.obteren.neometrics.ui.navigation.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class OrganizationUnitsActivity extends NavigationActivity implements OrganizationUnitsContract.View {

    private RecyclerView recyclerView;
    private OrganizationUnitAdapter organizationUnitAdapter;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, OrganizationUnitsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frame is looked up only after super.onCreate, so it has to exist in the layout the
        // base class installs there; this screen's own layout is added as a child of the frame
        // rather than replacing it.
        FrameLayout mainContentFrame = (FrameLayout) findViewById(R.id.main_content_frame);
        getLayoutInflater().inflate(R.layout.activity_organization_units, mainContentFrame);
        // Must come after the inflate call, because bindViews looks for the recycler view inside
        // the layout just added.
        bindViews();

        getSupportActionBar().setTitle(getString(R.string.organization_units));
    }

    @Override
    public BaseContract.Presenter createPresenter() {
        // The application context is passed, not the activity, so the presenter's context does not
        // refer to this activity.
        return new OrganizationUnitsPresenter(this.getApplicationContext());
    }

    /**
     * Casts the inherited presenter field; the cast only holds while that field is the object
     * createPresenter built.
     */
    private OrganizationUnitsPresenter getPresenter() {
        return (OrganizationUnitsPresenter) presenter;
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_organization_units);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        organizationUnitAdapter = new OrganizationUnitAdapter();
        recyclerView.setAdapter(organizationUnitAdapter);
    }

    @Override
    public void showOrganizationUnits(List<OrganizationUnit> organizationUnits) {
        // The setter only swaps the reference, so the explicit notify is what redraws the rows;
        // the adapter then reads the presenter's own list object, and the presenter only calls
        // this with a non-null list.
        organizationUnitAdapter.setOrganizationUnits(organizationUnits);
        organizationUnitAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFormsActivity(OrganizationUnit organizationUnit) {
        Intent intent = FormsActivity.newIntent(this, organizationUnit);
        startActivity(intent);
    }

    private class OrganizationUnitAdapter extends RecyclerView.Adapter<OrganizationUnitHolder> {

        /**
         * Starts empty so getItemCount returns 0 before the first delivery instead of failing on
         * null.
         */
        private List<OrganizationUnit> organizationUnits = new ArrayList<>();

        public OrganizationUnitAdapter() {

        }

        public void setOrganizationUnits(List<OrganizationUnit> organizationUnits) {
            this.organizationUnits = organizationUnits;
        }

        @Override
        public OrganizationUnitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_organization_unit, parent, false);
            return new OrganizationUnitHolder(view);
        }

        @Override
        public void onBindViewHolder(OrganizationUnitHolder holder, int position) {
            OrganizationUnit organizationUnit = organizationUnits.get(position);
            holder.bindOrganizationUnit(organizationUnit);
        }

        @Override
        public int getItemCount() {
            return organizationUnits.size();
        }
    }

    private class OrganizationUnitHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        private OrganizationUnit organizationUnit;

        private TextView nameTextView;
        private ImageView statusImageView;

        public OrganizationUnitHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.organization_unit_name);
            statusImageView = (ImageView) view.findViewById(R.id.organization_unit_status);
            view.setOnClickListener(this);
        }

        public void bindOrganizationUnit(OrganizationUnit organizationUnit) {
            this.organizationUnit = organizationUnit;
            nameTextView.setText(organizationUnit.getName());
            // Both branches set the icon because holders are recycled: a unit with 0 pending forms
            // gets the green tick, while one with, say, 3 gets the transparent image, which clears
            // a tick left over from a row shown earlier.
            if (organizationUnit.getPendingFormsCount() == 0) {
                statusImageView.setImageResource(R.drawable.ic_done_green);
            } else {
                statusImageView.setImageResource(R.drawable.transparent);
            }
        }

        @Override
        public void onClick(View view) {
            // Sends the unit from the most recent bind, so a recycled holder forwards the unit it
            // currently shows.
            getPresenter().onOrganizationUnitSelected(organizationUnit);
        }
    }
}
