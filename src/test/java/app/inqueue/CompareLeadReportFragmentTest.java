/*
 * Follows a yard user from the dashboard to the compare screen through the navigation drawer. The
 * test opens one lead's comparison report and checks that it shows one row per stage, with that
 * stage's recorded values. compareRow searches every list backed by a CompareRowAdapter, because
 * the compare screen's lists are not known by id. The report is then found as the fragment
 * currently in the frame container.
 */
package app.inqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.CompareRowAdapter;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class CompareLeadReportFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Collects every RecyclerView whose adapter is a CompareRowAdapter, walking the whole view
     * tree depth-first, nested lists included.
     */
    private static void lists(View v, List<RecyclerView> found) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CompareRowAdapter) found.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /**
     * A fixed 1080 × 4000 px layout makes the RecyclerView create child views for its rows, so
     * they can be read without a real screen.
     */
    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The compare list row of that YMS id, once a compare list shows it. */
    private static View compareRow(HomeScreen home, String ymsId) {
        // A one-element array lets the polling lambda hand the found row back, since a lambda
        // cannot assign a local variable.
        final View[] row = new View[1];
        AppHost.waitUntil(() -> {
            List<RecyclerView> found = new ArrayList<>();
            lists(home.getWindow().getDecorView(), found);
            for (RecyclerView list : found) {
                // The lists are laid out again on every poll, because their adapters may fill only
                // after an earlier pass found them empty.
                layOut(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView id = list.getChildAt(i).findViewById(R.id.txt_yms_id);
                    if (id != null && id.getText().toString().endsWith(ymsId)) {
                        row[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void theComparisonReportShowsTheLeadsRowsOfEachStage() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // The drawer action is sent only once the dashboard is in place, so the compare screen is
        // not replaced by the landing fragment afterwards.
        AppHost.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardFragment);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_compare, 0);
        View row = compareRow(home, "YMS1007");
        // The row's parent is its list, which gives the row's adapter position. The adapter uses
        // that position as the id of the clickable layout.
        RecyclerView list = (RecyclerView) row.getParent();
        // The adapter gives the row's layout its position as id.
        row.findViewById(list.getChildAdapterPosition(row)).performClick();

        // Waits until the frame container shows the report fragment with its view created and
        // exactly two rows, one per stage of YMS1007.
        AppHost.waitUntil(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (!(shown instanceof CompareLeadReportFragment) || shown.getView() == null) return false;
            RecyclerView report = shown.getView().findViewById(R.id.recycler_view);
            return report.getAdapter() != null && report.getAdapter().getItemCount() == 2;
        });
        View report = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        layOut(rows);
        // The count label shows the number of rows with a leading dash, here "- 2".
        assertEquals("- 2", ((TextView) report.findViewById(R.id.txt_count)).getText().toString());
        // The stages are listed in order: the repossession row first, then the yard entry row.
        View repo = rows.getChildAt(0);
        View entry = rows.getChildAt(1);
        assertEquals("Repossession", ((TextView) repo.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Self Start", ((TextView) repo.findViewById(R.id.start_condition_value)).getText().toString());
        assertEquals("Yard Entry", ((TextView) entry.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Worn", ((TextView) entry.findViewById(R.id.tyre_value)).getText().toString());
        assertEquals("Push Start", ((TextView) entry.findViewById(R.id.start_condition_value)).getText().toString());
        assertTrue(report.findViewById(R.id.empty_view).getVisibility() != View.VISIBLE);
    }
}
