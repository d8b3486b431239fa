/*
 * Drives the reports list and the matrix report screen under Robolectric against the in-process
 * StubServer, signed in as a user whose login lands on ReportsActivity. Each test opens a report
 * from the list and then works the filter list, the search box, the menu actions or the date
 * picker. It reads the outcome from the HTML last loaded into the report's WebView. Several tests
 * change StubServer.store() once a page is shown, so any new request would carry a new value, and
 * an unchanged page then proves no request was made. The helpers after reportRows read the report
 * field, so openReport or an explicit follow must come first.
 */
package com.obteren.neometrics.ui.matrixreport;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.obteren.neometrics.R;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.reports.ReportsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.obteren.neometrics.TestSupport.alert;
import static com.obteren.neometrics.TestSupport.follow;
import static com.obteren.neometrics.TestSupport.freshStart;
import static com.obteren.neometrics.TestSupport.logIn;
import static com.obteren.neometrics.TestSupport.rows;
import static com.obteren.neometrics.TestSupport.ticked;
import static com.obteren.neometrics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reports list, and the matrix report with its filters and date.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The list screen reached by the login in setUp; every test starts here.
     */
    private ReportsActivity reports;
    /**
     * Set only once a test opens a report, so helpers that read it fail with a null until then.
     */
    private MatrixReportActivity report;

    @Before
    public void setUp() throws Exception {
        freshStart();
        // This user's login leads to the reports list rather than organization units;
        // NavigationTest shows the same user has no submit-data drawer item.
        reports = follow(logIn("rita@example.org", "secret2"), ReportsActivity.class);
    }

    @Test
    public void reportsAreSortedAndOpenTheirReport() throws Exception {
        // 'V' sorts before 's' in plain String order, so the expected order, with 'staffing
        // overview' first, holds only for sorting that ignores case.
        List<View> rows = reportRows();
        assertEquals("staffing overview", ((TextView) rows.get(0).findViewById(R.id.report_name)).getText());
        assertEquals("Visits by unit", ((TextView) rows.get(1).findViewById(R.id.report_name)).getText());

        // Clicking the second row must open that report, titled with its name.
        rows.get(1).performClick();
        assertEquals("Visits by unit", follow(reports, MatrixReportActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void matrixReportLoadsThenShowsTheTable() throws Exception {
        // The server answers only once the lock is let go, so the loading view can be seen.
        synchronized (StubServer.class) {
            reportRows().get(1).performClick();
            report = follow(reports, MatrixReportActivity.class);
            // While this block holds the class lock, StubServer.handle cannot enter route, so the
            // report request stays unanswered and the progress view must show with the WebView
            // gone.
            assertEquals(View.VISIBLE, report.findViewById(R.id.view_load_progress).getVisibility());
            assertEquals(View.GONE, report.findViewById(R.id.web_view).getVisibility());
        }
        // Leaving the block lets the queued request through, and the WebView turning visible marks
        // the loaded page.
        waitUntil(() -> report.findViewById(R.id.web_view).getVisibility() == View.VISIBLE);

        String html = html();
        assertTrue(html.contains("<h1>Visits by unit</h1>"));
        // No date was picked, so generate uses the current date and the page must show today in
        // this pattern.
        assertTrue(html.contains(new java.text.SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date())));
        // Each name and value is matched with the closing cell tag, so it must be a whole cell's
        // text.
        assertTrue(html.contains(">Hospital Gamma</td>") && html.contains(">42</td>") && html.contains(">Busy month</td>"));
        // With no tag and no unit, generate chooses every unit of the report's form in the
        // organization, so both units appear.
        assertTrue(html.contains(">clinic Beta</td>"));
    }

    @Test
    public void filterListsTagsThenUnitsAndRunReloadsWithTheSelection() throws Exception {
        openReport();
        filter();
        // Each tag type's name comes before its tags, and the units follow the 'Clinics' entry;
        // within each group names run alphabetically ignoring case, as 'Clinic Alpha, clinic Beta,
        // Hospital Gamma' shows.
        assertEquals("[Area, Rural, urban, Region, North, South, Clinics, Clinic Alpha, clinic Beta, Hospital Gamma]",
                filterNames().toString());
        // While filtering, the title puts 'Filter' before the report's name.
        assertEquals("Filter Visits by unit", report.getSupportActionBar().getTitle());

        MenuItem search = menu(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NOR", false);
        assertEquals("[Region, North]", filterNames().toString());
        ((SearchView) search.getActionView()).setQuery("", false);

        pick("urban");
        // Run sends the tag, and generate keeps only units whose tags include one of the tags
        // sent.
        run();
        String html = html();
        // The filter line names the tag's type, then the tag.
        assertTrue(html.contains("<strong>Area: </strong>urban"));
        assertTrue(html.contains(">Hospital Gamma</td>"));
        // The urban tag leaves this unit out, so the tag reached the server.
        assertFalse(html.contains(">clinic Beta</td>"));
    }

    @Test
    public void tagsAndAUnitExcludeEachOtherAndClearEmpties() throws Exception {
        openReport();
        filter();
        pick("North");
        pick("clinic Beta");
        // Picking a unit after a tag drops the tag, so a tag and a unit are never picked together.
        assertFalse(isPicked("North"));
        assertTrue(isPicked("clinic Beta"));
        pick("South");
        pick("North");
        assertFalse(isPicked("clinic Beta"));
        // Tags add up, as North and South are both ticked, and picking a tag drops the unit.
        assertTrue(isPicked("North") && isPicked("South"));

        shadowOf(report).clickMenuItem(R.id.action_clear);
        // Clear unticks every entry at once.
        assertFalse(isPicked("North") || isPicked("South") || isPicked("clinic Beta"));

        pick("clinic Beta");
        // With a unit picked, generate checks the unit parameter before any tag and returns that
        // unit alone.
        run();
        // The unit's name comes right before its table.
        assertTrue(html().contains("clinic Beta<table>"));
        assertFalse(html().contains(">Hospital Gamma</td>"));
    }

    @Test
    public void cancelRestoresTheSelectionAndRunReloadsOnlyOnChange() throws Exception {
        openReport();
        filter();
        pick("urban");
        run();
        // A reload from here on would show the new value.
        StubServer.store().submissions.get(0).values.put("11", new JsonPrimitive(99));

        // Opening the filter, picking a unit and pressing back must drop the change without a
        // request.
        filter();
        pick("clinic Beta");
        report.onBackPressed();
        // Back closes the filter list, not the activity, so the report page shows again.
        assertEquals(View.VISIBLE, report.findViewById(R.id.web_view).getVisibility());
        // html() reads the last loaded page, so 42 and the urban line together show no reload
        // happened despite the stored 99.
        assertTrue(html().contains(">42</td>") && html().contains("<strong>Area: </strong>urban"));

        filter();
        // The cancelled pick is undone: urban is ticked again and the unit is not.
        assertTrue(isPicked("urban"));
        assertFalse(isPicked("clinic Beta"));
        pick("Rural");
        shadowOf(report).clickMenuItem(android.R.id.home);
        // The toolbar's home button cancels filtering like back and keeps the activity open.
        assertFalse(report.isFinishing());
        filter();
        // The Rural pick was dropped, as the earlier one was with back.
        assertFalse(isPicked("Rural"));
        run();
        // The selection matches the page already loaded, so run sends no request and 42 stays.
        assertTrue(html().contains(">42</td>"));

        filter();
        pick("North");
        run();
        // Adding North changes the selection, so run reloads and the stored 99 appears.
        assertTrue(html().contains(">99</td>"));
    }

    @Test
    public void aNewDayReloadsAndTheSameDayDoesNothing() throws Exception {
        openReport();
        // Any request made after this line would show 99.
        StubServer.store().submissions.get(0).values.put("11", new JsonPrimitive(99));
        Calendar today = Calendar.getInstance();
        pickDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Today falls in the period the page already shows, so no request is made and 42 stays.
        assertTrue(html().contains(">42</td>"));

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Day 15 exists in every month, and lastMonth.getTime below must match the picked date.
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        // The month is zero-based, as Calendar keeps it and as DatePickerDialog.updateDate takes
        // it.
        pickDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        // A date in the previous month moves generate's period back one month, to the value the
        // store holds there; the reload is asynchronous, hence the wait.
        waitUntil(() -> html().contains(">37</td>"));
        // The page's date line follows the picked date.
        assertTrue(html().contains(new java.text.SimpleDateFormat("MMM dd, yyyy").format(lastMonth.getTime())));
    }

    @Test
    public void anErrorStatusShowsTheUnexpectedAlert() throws Exception {
        // Rows are read while the reports still exist, because the list fills from a server
        // answer.
        List<View> rows = reportRows();
        // With the store's reports gone, route's report lookup finds nothing and the click's
        // request gets 404.
        StubServer.store().reports.clear();
        rows.get(1).performClick();
        report = follow(reports, MatrixReportActivity.class);
        // A 404 must appear as the generic unexpected-error alert.
        assertEquals(report.getString(R.string.error_message_unexpected),
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aTagTypeWithoutTagsIsSkippedBySearchAndTheFilterLine() throws Exception {
        // One tag type's tag list becomes null.
        StubServer.store().tagTypes.get(1).tags = null;
        openReport();
        filter();
        MenuItem search = menu(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NOR", false);
        // Search still gives the Region heading with North and leaves the emptied type out.
        assertEquals("[Region, North]", filterNames().toString());

        pick("North");
        run();
        // The filter line names only the type of the picked tag.
        assertTrue(html().contains("<strong>Region: </strong>North"));
    }

    @Test
    public void aDateIsSentInAsciiDigitsWhateverTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale changes for the whole JVM, so the finally block puts the saved one
        // back for later tests.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            openReport();
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.add(Calendar.MONTH, -1);
            pickDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
            // generate rejects a date that is not written in ASCII digits with 422, so reaching
            // the previous month's value shows the app sent ASCII digits.
            waitUntil(() -> html().contains(">37</td>"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private List<View> reportRows() throws Exception {
        final RecyclerView list = reports.findViewById(R.id.recycler_view_reports);
        // Waiting for a first item keeps the rows from being read before the server's list
        // arrives.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return rows(list);
    }

    private void openReport() throws Exception {
        reportRows().get(1).performClick();
        report = follow(reports, MatrixReportActivity.class);
        // The report is ready only when its first page has loaded and the WebView shows.
        waitUntil(() -> report.findViewById(R.id.web_view).getVisibility() == View.VISIBLE);
    }

    private String html() {
        // Robolectric keeps the last loadDataWithBaseURL call, so a skipped reload leaves the
        // previous page here.
        return shadowOf((WebView) report.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    private MenuItem menu(int id) {
        // The action items sit on the support toolbar that AppCompat gives the action_bar id.
        return ((Toolbar) report.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    private void filter() throws Exception {
        shadowOf(report).clickMenuItem(R.id.action_filter);
        waitUntil(() -> report.findViewById(R.id.recycler_view_report_filters).getVisibility() == View.VISIBLE);
    }

    private void run() throws Exception {
        shadowOf(report).clickMenuItem(R.id.action_run);
        // When run makes no request the WebView is already visible and the wait ends at once.
        waitUntil(() -> report.findViewById(R.id.web_view).getVisibility() == View.VISIBLE);
    }

    private void pickDate(int year, int month, int day) throws Exception {
        shadowOf(report).clickMenuItem(R.id.action_select_date);
        // The picker opens asynchronously, so the helper polls until it is the latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> report.findViewById(R.id.web_view).getVisibility() == View.VISIBLE);
        // Without the reset the used picker stays the latest dialog, and the next pickDate would
        // pass its wait at once and click that old dialog.
        ShadowDialog.reset();
    }

    private List<View> filterRows() {
        return rows((RecyclerView) report.findViewById(R.id.recycler_view_report_filters));
    }

    private List<String> filterNames() {
        List<String> names = new ArrayList<>();
        for (View row : filterRows()) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private View filterRow(String name) {
        // An unlisted name gives index -1, so get throws instead of clicking some other row.
        return filterRows().get(filterNames().indexOf(name));
    }

    private void pick(String name) {
        filterRow(name).performClick();
        // Idling the main looper runs what the click posted, so the ticks are current when
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean isPicked(String name) {
        // A row counts as picked when ticked says its selection image is set.
        return ticked((ImageView) filterRow(name).findViewById(R.id.selected));
    }
}
