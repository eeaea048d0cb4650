package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;

import app.inqueue.DashboardFragment;
import app.inqueue.InQueueFragment;
import app.inqueue.VehicleTabFragment;
import stubs.server.Json;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.DeviceCamera;
import testsupport.Login;

/** The QR scan of a form's tag field: the camera's view of a QR code comes back to the field as its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Session.class, DeviceCamera.Frame.class, DeviceCamera.Lens.class})
public class QRCodeScannerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
        DeviceCamera.install();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A QR code of that text, 4 px a module. */
    private static BufferedImage qrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        return image;
    }

    private static Fragment shown(HomeScreen home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static InQueueFragment entryPage(Fragment tabs) {
        if (tabs.getView() == null) return null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof InQueueFragment && "ve".equals(f.getArguments().getString("req_type"))) return (InQueueFragment) f;
        }
        return null;
    }

    /** The list's rows, all laid out. */
    private static ViewGroup laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    @Test
    public void qrCodeShownToTheCameraFillsTheTagField() throws Exception {
        synchronized (server.store()) {
            server.store().client("2").getAsJsonObject("entryType").addProperty("permission_type", "0");
            server.store().section("fieldLists").getAsJsonArray("entryPageOne").add(Json.parse("{\"position\": 11, \"type\": 9, "
                    + "\"display_name\": \"RFID Tag\", \"hidden_name\": \"rfid tag\", \"input_text_type\": 3, \"place_holder\": \"Scan RFID Tag\", "
                    + "\"bg_normal_color\": \"#FFFFFF\", \"bg_press_color\": [], \"inputValues\": [\"Scan\"], \"key_param\": \"rfid_tag\", "
                    + "\"shape\": 1, \"mandatory_field\": 0, \"editable\": 1, \"child_view\": \"NA\", \"parent_view\": \"NA\", \"input_req_dependency\": []}"));
        }
        HomeScreen home = Login.toHome("yard1", "Yard@123");
        AppHost.waitUntil(() -> shown(home) instanceof DashboardFragment);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inqueue, 0);
        AppHost.waitUntil(() -> shown(home) instanceof VehicleTabFragment && entryPage(shown(home)) != null
                && entryPage(shown(home)).isResumed() && ((RecyclerView) entryPage(shown(home)).getView().findViewById(R.id.recycler_view_in_queue_fragment)).getAdapter() != null);
        ViewGroup queue = laidOut(entryPage(shown(home)).getView().findViewById(R.id.recycler_view_in_queue_fragment));
        for (int i = 0; i < queue.getChildCount(); i++) {
            View row = queue.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_yms_id)).getText().toString().endsWith("YMS1004")) {
                ((ViewGroup) row.findViewById(R.id.layout_btn_one)).getChildAt(0).performClick();
            }
        }
        StepOneScreen form = AppHost.next(home, StepOneScreen.class);
        View tagRow = laidOut(form.findViewById(R.id.recycler_view)).getChildAt(10);
        tagRow.findViewById(R.id.btn_scan).performClick();

        QRCodeScanner scanner = AppHost.next(form, QRCodeScanner.class);
        DeviceCamera.showPreview(scanner);
        DeviceCamera.show(qrCode("0104AF29C7B1"));
        AppHost.waitUntil(scanner::isFinishing);
        shadowOf(form).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("0104AF29C7B1", ((EditText) tagRow.findViewById(R.id.txt_value)).getText().toString());
        assertEquals("0104AF29C7B1", StepOneScreen.fieldValues[10]);
    }
}
