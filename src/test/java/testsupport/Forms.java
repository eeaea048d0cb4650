/*
 * Drives the app's step forms and lists the way a user would, for tests running under Robolectric.
 * Rows are found by laying out a RecyclerView at a fixed size and taking its children. Widgets
 * inside a row are then found by depth-first search (first, button, clickable). Dialogs are found
 * through ShadowDialog's record of shown dialogs. pick, date, time and takePhoto all start by
 * clicking the row's first clickable view and then look up the dialog that click opened, so each
 * row must open exactly that kind of dialog. yardEntryQueue changes the stub store before logging
 * in, so the app loads the changed client setting.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Login.shown;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.HomeScreen;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import app.inqueue.VehicleTabFragment;
import stubs.server.StubServer;

/**
 * A user filling the step forms (StepOneScreen, StepTwoScreen, StepThreeScreen): the way in from
 * the in-queue list, the form's rows, typed text, option buttons, drop-downs, date and time
 * pickers, and photos from the camera.
 */
public final class Forms {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Forms() {
    }

    // ---- the way in: the yard user's in-queue entry list ----

    /** The yard user of client 2, whose client shows its entry in-queue as a list (permission_type "0"), on the in-queue entry page. */
    public static InQueueFragment yardEntryQueue(StubServer server) {
        // The store is edited under its own lock, as everywhere else it is touched, and before
        // login so the client data the app downloads already carries the list-style entry type.
        synchronized (server.store()) {
            server.store().client("2").getAsJsonObject("entryType").addProperty("permission_type", "0");
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        // Waits for the dashboard so the drawer action below acts on a settled home screen.
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        // All four conditions must hold before returning: the tabs are shown, the entry page
        // exists, it is resumed and its list has an adapter. The page is looked up again on each
        // poll because it may not exist yet.
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && queuePage(shown(home), "ve") != null
                && queuePage(shown(home), "ve").isResumed() && queueList(queuePage(shown(home), "ve")).getAdapter() != null);
        return queuePage(shown(home), "ve");
    }

    /** The in-queue page of that request type ("ve" entry, "vd" exit) of the in-queue tabs, or null. */
    public static InQueueFragment queuePage(Fragment tabs, String reqType) {
        // Without a view the child fragments are not created yet; null lets a waitUntil poll keep
        // trying.
        if (tabs.getView() == null) return null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Matches on the "req_type" argument, so every InQueueFragment child is expected to
            // carry arguments.
            if (f instanceof InQueueFragment && reqType.equals(f.getArguments().getString("req_type"))) return (InQueueFragment) f;
        }
        return null;
    }

    /**
     * Needs the page's view to exist, which yardEntryQueue waits for.
     */
    public static RecyclerView queueList(InQueueFragment queue) {
        return queue.getView().findViewById(R.id.recycler_view_in_queue_fragment);
    }

    /** Presses the row's entry button (its id is the row's position once bound, so it is found by place). */
    public static void openRow(InQueueFragment queue, String ymsId) {
        // Matching by suffix lets a label printed before the id still match; the first row whose
        // text ends with the id wins.
        for (View row : rows(queueList(queue))) {
            if (((TextView) row.findViewById(R.id.txt_yms_id)).getText().toString().endsWith(ymsId)) {
                ((ViewGroup) row.findViewById(R.id.layout_btn_one)).getChildAt(0).performClick();
                return;
            }
        }
        // Only rows bound by the layout in rows() are searched, so a row beyond them reads as
        // absent.
        throw new AssertionError(ymsId + " is not in the list");
    }

    /** The agent's post-repossession list (PostRepoFragment) from the drawer, loaded. */
    public static List<View> postRepoRows(HomeScreen home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pending_post_repo, 0);
        // Waits for the post-repossession fragment, its view and its list adapter before reading
        // the rows.
        AppHost.waitUntil(() -> shown(home) instanceof app.inqueue.PostRepoFragment && shown(home).getView() != null
                && first(shown(home).getView(), RecyclerView.class).getAdapter() != null);
        return rows(first(shown(home).getView(), RecyclerView.class));
    }

    // ---- the form rows ----

    /** The list's row views, laid out. */
    public static List<View> rows(RecyclerView list) {
        // An exact 1080 by 40000 pixel size makes the list bind every row that fits in that
        // height, not only one screen's worth; rows beyond 40000 pixels stay unbound and are left
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        // Children come in layout order and only bound rows exist as views.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * The position is a child index; it equals the adapter position only because rows() lays the
     * list out from its unscrolled top.
     */
    public static View row(Activity form, int position) {
        return rows(form.findViewById(R.id.recycler_view)).get(position);
    }

    /**
     * Pre-order depth-first search: the view itself is checked before its children, and null means
     * no match anywhere below.
     */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first button under this view that shows that text. */
    public static Button button(View view, String text) {
        // The text must match exactly, case included; the first match in tree order is returned.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View clickable(View view) {
        // Returns the first view with a click listener in pre-order, so a row whose container
        // listens is returned rather than an inner widget.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the row's text field. */
    public static void type(Activity form, int position, String text) {
        // Throws NullPointerException if the row has no EditText.
        first(row(form, position), EditText.class).setText(text);
    }

    /** Presses the row's option button with that label. */
    public static void press(Activity form, int position, String label) {
        List<View> found = new ArrayList<>();
        ArrayList<View> buttons = new ArrayList<>();
        row(form, position).findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also collects plain text views, so only Buttons are kept.
        for (View b : buttons) if (b instanceof Button) found.add(b);
        // The first button in tree order is pressed; if none matched, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The last dialog of that type shown. */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        // Shown dialogs are kept in show order, so scanning from the end returns the newest dialog
        // of that type.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The information dialog (CommonDialog) showing, or null. */
    public static Dialog infoDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing CommonDialog with a positive button counts; any other latest dialog gives
        // null.
        return d instanceof app.dialogs.CommonDialog && d.isShowing() && d.findViewById(R.id.btn_positive) != null ? d : null;
    }

    /** Opens the row's drop-down and picks the item from the list it shows (loaded from the server or the local data). */
    public static void pick(Activity form, int position, String item) {
        clickable(row(form, position)).performClick();
        Dialog dialog = shownDialog(app.dialogs.SelectionDialog.class);
        ListView list = dialog.findViewById(R.id.listview);
        // The selection list may fill asynchronously, so this waits for at least one item.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = first(list.getAdapter().getView(i, null, list), TextView.class);
            // Matches either the item's string form or the first TextView of its rendered row,
            // which covers adapters whose items are model objects.
            if (item.equals(String.valueOf(list.getAdapter().getItem(i))) || (label != null && item.contentEquals(label.getText()))) {
                // The position is also passed as the item id.
                list.performItemClick(list, i, i);
                return;
            }
        }
        // Collects every offered label so the failure message shows what could have been picked.
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) offered.add(String.valueOf(first(list.getAdapter().getView(i, null, list), TextView.class).getText()));
        throw new AssertionError(item + " is not offered: " + offered);
    }

    /** Opens the row's date picker and sets that date. */
    public static void date(Activity form, int position, int year, int month, int day) {
        clickable(row(form, position)).performClick();
        DatePickerDialog dialog = shownDialog(DatePickerDialog.class);
        // DatePicker months are zero-based, so callers pass 1 to 12; date(form, p, 2024, 3, 15)
        // sets index 2, which is March.
        dialog.updateDate(year, month - 1, day);
        // Pressing the positive button fires the date-set listener the form registered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the listener before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's time picker and sets that time. */
    public static void time(Activity form, int position, int hour, int minute) {
        clickable(row(form, position)).performClick();
        TimePickerDialog dialog = shownDialog(TimePickerDialog.class);
        // updateTime takes the hour of day, 0 to 23.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo file as the camera leaves it. */
    public static String photo(String name) throws Exception {
        // Writes to the app's external files directory under name plus ".jpg"; reusing a name
        // overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".jpg");
        // A small single-colour bitmap is enough for a decodable JPEG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path returned here is what takePhoto hands back as the camera's "result" extra.
        return file.getPath();
    }

    /** Taps the photo row or tile i of a form, chooses the camera, and answers the camera's request with a photo. */
    public static void takePhoto(Activity page, int i, String name) throws Exception {
        // The tap is expected to open the photo source PickerDialog.
        clickable(row(page, i)).performClick();
        Dialog source = shownDialog(app.dialogs.PickerDialog.class);
        source.findViewById(R.id.btn_camera).performClick();
        // The intent the page started when the camera button was pressed.
        Intent camera = AppHost.requested(page);
        assertEquals(CameraActivityNew.class.getName(), camera.getComponent().getClassName());
        // Delivers RESULT_OK with the photo path to the page's onActivityResult, as the camera
        // screen would; no camera activity is actually run.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", photo(name)));
    }
}
