/*
 * Drives the credit confirmation screens: listing credits, opening a rejected one and re-uploading
 * it with amount, collection type and proof photo. openReupload and attachProof are shared steps;
 * view returns a child of the shown fragment only when that fragment has the expected type. The
 * first test checks the server's recorded re-upload and the credit's new status. The second checks
 * the order of missing-field messages and a server refusal. The third checks that the list pages
 * in more rows when scrolled to its end.
 */
package app.rendanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Login.shown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.CameraActivityNew;
import com.telvotia.app.yms.screen.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.inqueue.YmsLoaderFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class CreditConfirmationTest {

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
     * Returns null while another fragment is shown or before the view is created, so waits can
     * poll it without throwing.
     */
    private static <T extends View> T view(HomeScreen home, Class<? extends Fragment> type, int id) {
        Fragment f = shown(home);
        return type.isInstance(f) && f.getView() != null ? f.getView().findViewById(id) : null;
    }

    /** From the start to the re-upload screen of the rejected credit CC-502. */
    private static HomeScreen openReupload() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> !(shown(home) instanceof YmsLoaderFragment));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_credit_confirmation, 0);

        // Exactly two rows are expected from the initial data; the wait ends only once both are
        // bound.
        AppHost.waitUntil(() -> {
            RecyclerView list = view(home, DrareRexListFragment.class, R.id.recycler_view);
            return list != null && list.getChildCount() == 2;
        });
        RecyclerView list = view(home, DrareRexListFragment.class, R.id.recycler_view);
        // Row 0 must be the rejected credit; the prefix check guards the order the rest of the
        // test relies on.
        View rejected = list.getChildAt(0);
        assertTrue(((TextView) rejected.findViewById(R.id.message_credit_confirmation_item)).getText().toString().startsWith("Rejected - "));
        rejected.performClick();

        // The re-upload button is waited on until visible, because the details fragment shows it
        // only after loading the record.
        AppHost.waitUntil(() -> {
            View reupload = view(home, DrareRexDetailsFragment.class, R.id.reupload_btn_credit_confirmation_details_fragment);
            return reupload != null && reupload.getVisibility() == View.VISIBLE;
        });
        assertEquals("YMS5002", ((TextView) view(home, DrareRexDetailsFragment.class, R.id.yms_id_txt_credit_confirmation_details_fragment)).getText().toString());
        view(home, DrareRexDetailsFragment.class, R.id.reupload_btn_credit_confirmation_details_fragment).performClick();
        AppHost.waitUntil(() -> view(home, DrareRexDetailsFragment2.class, R.id.submit_btn_credit_confirmation_reupload_fragment) != null);
        return home;
    }

    /** Taps the proof image, picks the camera, and answers the camera with a photo. */
    private static void attachProof(HomeScreen home) throws Exception {
        // Tapping the proof image opens a picker dialog; its camera button starts
        // CameraActivityNew for a result.
        view(home, DrareRexDetailsFragment2.class, R.id.proof_image_credit_confirmation_reupload_fragment).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CameraActivityNew.class.getName(), camera.intent.getComponent().getClassName());
        // Writes a real 40 by 30 JPEG into the app's files directory, so whatever the fragment
        // does with the returned path has a readable image.
        File photo = new File(home.getFilesDir(), "IMG_proof.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the path under the "result" extra with RESULT_OK, as the fragment reads the
        // camera's answer.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("result", photo.getPath()));
    }

    private static void pressSubmit(HomeScreen home) {
        view(home, DrareRexDetailsFragment2.class, R.id.submit_btn_credit_confirmation_reupload_fragment).performClick();
        AppHost.waitUntil(() -> true);
    }

    @Test
    public void rejectedCreditIsProvedAgainWithAmountTypeAndProof() throws Exception {
        HomeScreen home = openReupload();
        ((EditText) view(home, DrareRexDetailsFragment2.class, R.id.collected_amount_txt_credit_confirmation_reupload_fragment)).setText("2700");
        // Each child of the scroll view holds one option as its first child; the second option
        // here is what the server records as collection type "2".
        ViewGroup types = view(home, DrareRexDetailsFragment2.class, R.id.collection_type_scroll_view_credit_confirmation_reupload_fragment);
        ((ViewGroup) types.getChildAt(1)).getChildAt(0).performClick();

        attachProof(home);
        view(home, DrareRexDetailsFragment2.class, R.id.submit_btn_credit_confirmation_reupload_fragment).performClick();

        // Success is shown in a dialog; its positive button must be pressed to return to the list.
        AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_positive) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AppHost.waitUntil(() -> shown(home) instanceof DrareRexListFragment);

        // The server recorded exactly one re-upload, carrying the entered amount, the chosen type
        // and a proof address under the credit's folder.
        List<JsonObject> sent = server.store().rows("creditReuploads");
        assertEquals(1, sent.size());
        assertEquals("CC-502", Json.str(sent.get(0), "uniq_id"));
        assertEquals("2700", Json.str(sent.get(0), "collectedAmount"));
        assertEquals("2", Json.str(sent.get(0), "collectionType"));
        String proof = Json.str(sent.get(0), "proofUrl");
        assertTrue(proof, proof.matches("http://127\\.0\\.0\\.1:\\d+/s3/yms-public/YMS/YARD/CREDIT_CONFIRMATION/yard1/CC-502/proof_image-.*\\.jpg"));
        // After a re-upload, the credit's status on the server becomes Pending.
        assertEquals("Pending", Json.str(server.store().find("creditConfirmations", "uniq_id", "CC-502"), "credit_status"));
    }

    @Test
    public void reuploadAsksForEachMissingFieldInTurnAndShowsTheServersRefusal() throws Exception {
        HomeScreen home = openReupload();
        // Each press with a field missing toasts one message, in the order amount, proof, then
        // type. The next field is only checked once the earlier one is filled.
        pressSubmit(home);
        assertEquals("Please enter 'Collected amount'", ShadowToast.getTextOfLatestToast());
        ((EditText) view(home, DrareRexDetailsFragment2.class, R.id.collected_amount_txt_credit_confirmation_reupload_fragment)).setText("2700");
        pressSubmit(home);
        assertEquals("Please select 'Proof'", ShadowToast.getTextOfLatestToast());
        attachProof(home);
        pressSubmit(home);
        assertEquals("Please select 'Collected Type'", ShadowToast.getTextOfLatestToast());

        // Turning off reupload on the server record after the form is open makes the next submit
        // be refused by the server, not by the form.
        synchronized (server.store()) {
            server.store().find("creditConfirmations", "uniq_id", "CC-502").addProperty("reupload", false);
        }
        ViewGroup types = view(home, DrareRexDetailsFragment2.class, R.id.collection_type_scroll_view_credit_confirmation_reupload_fragment);
        ((ViewGroup) types.getChildAt(0)).getChildAt(0).performClick();
        pressSubmit(home);
        AppHost.waitUntil(() -> "Re-upload is not allowed for this record".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form stays open and nothing is written to creditReuploads.
        assertTrue(shown(home) instanceof DrareRexDetailsFragment2);
        assertTrue(server.store().rows("creditReuploads").isEmpty());
    }

    @Test
    public void theListLoadsItsNextPageWhenScrolledToTheEnd() {
        synchronized (server.store()) {
            // Adds eleven credited records, CC-61 up to CC-611, to the two already there, giving
            // thirteen for this user.
            for (int i = 1; i <= 11; i++) {
                server.store().table("creditConfirmations").add(Json.obj("userID", "yard1", "uniq_id", "CC-6" + i,
                        "content", "Parking charges " + i + " credited", "sent_datetime", "2024-07-" + (10 + i) + " 10:00:00",
                        "credit_status", "Credited", "read", true, "client_id", 2));
            }
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> !(shown(home) instanceof YmsLoaderFragment));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_credit_confirmation, 0);
        // The first page holds ten items, so the adapter stops at 10 until the list is scrolled.
        AppHost.waitUntil(() -> {
            RecyclerView list = view(home, DrareRexListFragment.class, R.id.recycler_view);
            return list != null && list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0;
        });

        RecyclerView list = view(home, DrareRexListFragment.class, R.id.recycler_view);
        // Scrolling far past the end reaches the last row and triggers the next page, bringing the
        // count to all thirteen.
        list.scrollBy(0, 100000);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // A second scroll to the end must not add items once every record is loaded.
        list.scrollBy(0, 100000);
        AppHost.waitUntil(() -> true);
        assertEquals(13, list.getAdapter().getItemCount());
        // Position 12 is the last item and holds one of the starting records, not one of the
        // eleven added.
        View last = list.getLayoutManager().findViewByPosition(12);
        assertEquals("Credited - Parking charges of YMS5001 credited", ((TextView) last.findViewById(R.id.message_credit_confirmation_item)).getText().toString());
    }
}
