/*
 * Walks a user with submit rights from the units list through one unit's forms to a single form,
 * against StubServer's seeded store. setUp gives each test a fresh install and a login. The
 * helpers open a unit or a form by tapping its row, pausing the parent screen as Android does when
 * another activity comes in front, and building the next activity from the intent that was
 * started. The field helpers address a form's views by section index and by field index within
 * that section.
 */
package com.obteren.neometrics.ui.form;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obteren.neometrics.R;
import com.obteren.neometrics.stub.StubServer;
import com.obteren.neometrics.ui.forms.FormsActivity;
import com.obteren.neometrics.ui.organizationunits.OrganizationUnitsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.obteren.neometrics.TestSupport.alert;
import static com.obteren.neometrics.TestSupport.follow;
import static com.obteren.neometrics.TestSupport.freshStart;
import static com.obteren.neometrics.TestSupport.logIn;
import static com.obteren.neometrics.TestSupport.nextIntent;
import static com.obteren.neometrics.TestSupport.rows;
import static com.obteren.neometrics.TestSupport.ticked;
import static com.obteren.neometrics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Organization units, their forms, and filling in and submitting a form.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitDataTest {

    /**
     * A controller rather than an activity, so tests can pause and resume the units screen to make
     * it load again.
     */
    private ActivityController<OrganizationUnitsActivity> units;

    @Before
    public void setUp() throws Exception {
        freshStart();
        // Built from the intent the login screen started, so the units screen gets the same extras
        // it would in the app.
        units = Robolectric.buildActivity(OrganizationUnitsActivity.class,
                nextIntent(logIn("ana@example.org", "secret1"))).setup();
    }

    @Test
    public void unitsAreSortedAndTickedWhenNothingIsPending() throws Exception {
        List<View> rows = unitRows();
        // The expected order ignores case: a case-sensitive sort would put clinic Beta last.
        assertEquals("[Clinic Alpha, clinic Beta, Hospital Gamma]", texts(rows, R.id.organization_unit_name));
        // In the seed, row 1 still has forms to submit and row 2 has none.
        assertFalse(ticked((ImageView) rows.get(1).findViewById(R.id.organization_unit_status)));
        assertTrue(ticked((ImageView) rows.get(2).findViewById(R.id.organization_unit_status)));

        rows.get(1).performClick();
        FormsActivity forms = follow(units.get(), FormsActivity.class);
        // The forms screen shows the tapped unit's name as its title.
        assertEquals("clinic Beta", forms.getSupportActionBar().getTitle());
    }

    @Test
    public void formsComeInOrderAndSubmittedOnesAreTicked() throws Exception {
        List<View> rows = formRows(openUnit(2).get());
        // openUnit left the units screen paused; resuming it lets the later openUnit pause it
        // again.
        units.resume();
        // Regular forms first, the periods of one form oldest first, ad hoc forms last.
        assertEquals("[Monthly visits, Monthly visits, Incident]", texts(rows, R.id.form_name));
        // Row 0 is ticked and row 2 is not, following the seed's submissions.
        assertTrue(ticked((ImageView) rows.get(0).findViewById(R.id.form_status)));
        assertFalse(ticked((ImageView) rows.get(2).findViewById(R.id.form_status)));

        // Staffing comes before Monthly visits, so regular forms are not ordered by name.
        List<View> beta = formRows(openUnit(1).get());
        assertEquals("[Staffing, Monthly visits, Monthly visits, Incident]", texts(beta, R.id.form_name));
    }

    @Test
    public void formShowsStoredValuesInCollapsedSections() throws Exception {
        // Row 1 of unit 2 opens with values already stored for it.
        FormActivity form = openForm(openUnit(2), 1);
        ViewGroup sections = form.findViewById(R.id.linear_layout_sections);
        View visits = fields(form, 0);
        // Sections start collapsed, and tapping a section's title shows its fields.
        assertEquals(View.GONE, visits.getVisibility());
        sections.getChildAt(0).findViewById(R.id.text_view_section_title).performClick();
        assertEquals(View.VISIBLE, visits.getVisibility());

        // The value helper reads both EditText and Spinner fields, so these checks hold whichever
        // widget each field uses.
        assertEquals("42", value(form, 0, 0));
        assertEquals("1.5", value(form, 0, 1));
        assertEquals("Busy month", value(form, 1, 0));
        assertEquals("No", value(form, 1, 1));
    }

    @Test
    public void submitCreatesThenUpdatesAndTicksFollow() throws Exception {
        ActivityController<FormsActivity> forms = openUnit(0);
        FormActivity form = openForm(forms, 0);
        // Filling only the first field is enough to pass the local checks for unit 0's first form.
        input(form, 0, 0).setText("4");
        shadowOf(form).clickMenuItem(R.id.action_done);
        // The progress dialog shows at once, before the server replies.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The form closes itself once the server accepts the submission.
        waitUntil(form::isFinishing);

        // Resuming makes the forms screen load again and show the new tick.
        forms.resume();
        waitUntil(() -> ticked((ImageView) formRows(forms.get()).get(0).findViewById(R.id.form_status)));
        // Pause and resume make the units screen load again; one submit is enough to tick unit 0,
        // so this was its only form pending.
        units.pause().resume();
        waitUntil(() -> ticked((ImageView) unitRows().get(0).findViewById(R.id.organization_unit_status)));

        // Reopening shows the value the server now holds for this form.
        form = openForm(forms, 0);
        assertEquals("4", value(form, 0, 0));
        input(form, 0, 0).setText("5");
        shadowOf(form).clickMenuItem(R.id.action_done);
        waitUntil(form::isFinishing);
        // Worked count: the seed has two submissions, the first submit added a third and the
        // second changed it in place, so the size stays 3 and index 2 holds 5.
        StubServer.Submission stored = StubServer.store().submissions.get(2);
        assertEquals(3, StubServer.store().submissions.size());
        assertEquals(5, stored.values.get("21").getAsInt());
    }

    @Test
    public void localChecksShowFieldErrorsAndTheAlert() throws Exception {
        FormActivity form = openForm(openUnit(1), 2);
        // A lone dot is not a decimal.
        input(form, 0, 1).setText(".");
        shadowOf(form).clickMenuItem(R.id.action_done);

        // The local checks alone raise this alert; its title is read from the view the support
        // AlertDialog uses for titles.
        assertEquals(form.getString(R.string.error_title_fix_errors),
                ((TextView) alert().findViewById(R.id.alertTitle)).getText().toString());
        // Fields 0,0 and 1,1 are required and empty; field 1,0 is optional, so it shows no error.
        assertEquals(form.getString(R.string.value_required), error(form, 0, 0));
        assertEquals(form.getString(R.string.value_must_be_decimal), error(form, 0, 1));
        assertNull(error(form, 1, 0));
        assertEquals(form.getString(R.string.value_required), error(form, 1, 1));

        // A lone minus sign is not an integer, and after this second failed try the form still
        // stays open.
        input(form, 0, 0).setText("-");
        shadowOf(form).clickMenuItem(R.id.action_done);
        assertEquals(form.getString(R.string.value_must_be_integer), error(form, 0, 0));
        assertFalse(form.isFinishing());
    }

    @Test
    public void serverErrorsShowOnTheirFields() throws Exception {
        final FormActivity form = openForm(openUnit(0), 0);
        // The form changed on the server after the app loaded it.
        StubServer.store().forms.get(1).sections.get(0).fields.get(1).required = true;
        // Field 1 is left empty; only the server now calls it required, so the local checks pass
        // and the request goes out.
        input(form, 0, 0).setText("4");
        shadowOf(form).clickMenuItem(R.id.action_done);

        waitUntil(() -> error(form, 0, 1) != null);
        // The server's own text shows under the field it named, and the field it accepted stays
        // clear.
        assertEquals("A value is required", error(form, 0, 1));
        assertNull(error(form, 0, 0));
        assertFalse(form.isFinishing());
    }

    @Test
    public void upAndBackCloseAndAskFirstWhenThereAreEdits() throws Exception {
        ActivityController<FormsActivity> forms = openUnit(0);
        FormActivity form = openForm(forms, 0);
        // Up with nothing edited closes the form without asking.
        shadowOf(form).clickMenuItem(android.R.id.home);
        assertTrue(form.isFinishing());

        forms.resume();
        form = openForm(forms, 0);
        input(form, 0, 0).setText("7");
        form.onBackPressed();
        // The negative button keeps the form and its edit.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(form.isFinishing());
        shadowOf(form).clickMenuItem(android.R.id.home);
        // Up asks the same question as back once there is an edit.
        AlertDialog discard = alert();
        assertFalse(form.isFinishing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the click posted run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    private List<View> unitRows() throws Exception {
        final RecyclerView list = units.get().findViewById(R.id.recycler_view_organization_units);
        // Waits for the adapter to fill, since the list loads from the server after the screen
        // resumes.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return rows(list);
    }

    private static List<View> formRows(FormsActivity forms) throws Exception {
        final RecyclerView list = forms.findViewById(R.id.recycler_view_forms);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return rows(list);
    }

    /** Taps the unit at that row and opens its forms; the units screen goes to the back. */
    private ActivityController<FormsActivity> openUnit(int row) throws Exception {
        unitRows().get(row).performClick();
        // Pausing mimics the new screen coming in front; a caller must resume units before opening
        // another unit.
        units.pause();
        return Robolectric.buildActivity(FormsActivity.class, nextIntent(units.get())).setup();
    }

    /** Taps the form at that row and opens it; the forms screen goes to the back. */
    private static FormActivity openForm(ActivityController<FormsActivity> forms, int row) throws Exception {
        formRows(forms.get()).get(row).performClick();
        // Paused for the same reason as in openUnit; a caller must resume forms before opening
        // another form.
        forms.pause();
        final FormActivity form = follow(forms.get(), FormActivity.class);
        // Sections are added only after the form loads, so wait for the first one.
        waitUntil(() -> ((ViewGroup) form.findViewById(R.id.linear_layout_sections)).getChildCount() > 0);
        return form;
    }

    private static String texts(List<View> rows, int id) {
        List<CharSequence> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText());
        }
        // List.toString gives the bracketed, comma-separated text the tests compare against.
        return texts.toString();
    }

    private static ViewGroup fields(FormActivity form, int section) {
        return ((ViewGroup) form.findViewById(R.id.linear_layout_sections)).getChildAt(section)
                .findViewById(R.id.linear_layout_fields);
    }

    private static EditText input(FormActivity form, int section, int field) {
        // input and value both look up R.id.value, but input casts it to EditText, so calling
        // input on a Spinner field throws ClassCastException.
        return fields(form, section).getChildAt(field).findViewById(R.id.value);
    }

    private static String value(FormActivity form, int section, int field) {
        View value = fields(form, section).getChildAt(field).findViewById(R.id.value);
        return value instanceof Spinner ? (String) ((Spinner) value).getSelectedItem()
                : ((EditText) value).getText().toString();
    }

    private static String error(FormActivity form, int section, int field) {
        TextView error = fields(form, section).getChildAt(field).findViewById(R.id.error);
        // A hidden error view counts as no error, whatever text it holds.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
