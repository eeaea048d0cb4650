/*
 * Keeps parking-fee orders in the store's "payments" table and matches them newest first, by
 * client and then by yms_id, or by contract_no only when no yms_id is given; createqrcode adds an
 * order when none is open for the same fee string, and the two read routes only report the matched
 * order's state.
 */
package stubs.server.routes;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * Stand-in for the online payment of the parking fee (the paytm/* routes of the exit screens),
 * a billing service that is not rebuilt. It keeps an order per vehicle in the "payments" table and
 * always answers unpaid ("pending"): only a test's own call, StubServer.markPaid, turns an order
 * to "success". Its QR picture is a placeholder drawn from the order id, not a payable code.
 */
public class BillingRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.post("/admin/paytm/paymentCheck", this::paymentCheck);
        r.post("/admin/paytm/createqrcode", this::createQrCode);
        r.post("/admin/paytm/txnstatus", this::txnStatus);
    }

    /** The latest order of the vehicle (yms_id, else contract_no, of the client), or null. */
    private static JsonObject order(Store store, String clientId, String ymsId, String contractNo) {
        List<JsonObject> orders = store.rows("payments");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (!clientId.isEmpty() && !Json.str(o, "client_id").equals(clientId)) continue;
            if ((!ymsId.isEmpty() && Json.str(o, "yms_id").equalsIgnoreCase(ymsId))
                    || (ymsId.isEmpty() && !contractNo.isEmpty() && Json.str(o, "contract_no").equalsIgnoreCase(contractNo))) return o;
        }
        return null;
    }

    private static JsonObject order(Call call) {
        return order(call.store(), call.param("client_id"), call.param("yms_id"), call.param("contract_no"));
    }

    /** StepExitScreen/StepTwoScreen.checkPaymentStatus: the vehicle's order so far ("NA" when none). */
    private Reply paymentCheck(Call call) {
        JsonObject o = order(call);
        if (o == null) {
            return Reply.json(Json.obj("response_status", "TRUE", "qrImage", "NA", "onlinePaymentTxnType", "NA",
                    "onlinePaymentTxnStatus", "NA", "onlinePaymentTxnId", "", "onlinePaymentTxnMessage", ""));
        }
        return Reply.json(Json.obj("response_status", "TRUE", "qrImage", qrImage(Json.str(o, "order_id")),
                "onlinePaymentTxnType", "Online", "onlinePaymentTxnStatus", Json.str(o, "status"),
                "onlinePaymentTxnId", Json.str(o, "order_id"), "onlinePaymentTxnMessage", message(o)));
    }

    /** createQrCode: opens an order for the parking fee (an unpaid one for the same amount is reused). */
    private Reply createQrCode(Call call) {
        String fee = call.param("parking_fee").trim();
        double amount;
        try {
            amount = Double.parseDouble(fee);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) return Reply.json(Json.obj("response_status", "FALSE", "message", "No parking fee to collect"));
        JsonObject o = order(call);
        if (o == null || Json.str(o, "status").equals("success") || !Json.str(o, "amount").equals(fee)) {
            o = Json.obj("order_id", call.store().nextId("payments", "ORD"), "client_id", call.param("client_id"),
                    "yms_id", call.param("yms_id"), "contract_no", call.param("contract_no"), "yard_code", call.param("yard_code"),
                    "amount", fee, "waiver_amount", call.param("waiver_amount"), "status", "pending", "created", Store.now());
            call.store().table("payments").add(o);
        }
        return Reply.json(Json.obj("response_status", "TRUE", "qrImage", qrImage(Json.str(o, "order_id")),
                "onlinePaymentTxnStatus", Json.str(o, "status"), "onlinePaymentTxnId", Json.str(o, "order_id"),
                "onlinePaymentTxnMessage", message(o)));
    }

    /** checkTxnStatus / checkPaytmStatus: the order's state. */
    private Reply txnStatus(Call call) {
        JsonObject o = order(call);
        if (o == null) return Reply.json(Json.obj("response_status", "FALSE", "message", "No online payment started for this vehicle"));
        return Reply.json(Json.obj("response_status", "TRUE", "txnStatus", Json.str(o, "status"),
                "txnId", Json.str(o, "order_id"), "txnMessage", message(o)));
    }

    private static String message(JsonObject o) {
        return Json.str(o, "status").equals("success")
                ? "Rs. " + Json.str(o, "amount") + " received"
                : "Waiting for payment of Rs. " + Json.str(o, "amount");
    }

    /** StubServer.markPaid: the latest unpaid order of that YMS id or contract number becomes paid. */
    public static boolean markPaid(Store store, String ymsIdOrContractNo) {
        List<JsonObject> orders = store.rows("payments");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if ((Json.str(o, "yms_id").equalsIgnoreCase(ymsIdOrContractNo) || Json.str(o, "contract_no").equalsIgnoreCase(ymsIdOrContractNo))
                    && Json.str(o, "status").equals("pending")) {
                o.addProperty("status", "success");
                o.addProperty("paid", Store.now());
                return true;
            }
        }
        return false;
    }

    /** A base64 PNG: a 29 x 29 grid of squares drawn from the order id (a placeholder picture). */
    static String qrImage(String orderId) {
        int modules = 29;
        int scale = 4;
        int size = modules * scale;
        byte[] seed = orderId.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int mx = x / scale;
                int my = y / scale;
                // Each 4 x 4 pixel module is dark or light from a parity mix of its position and
                // one byte of the order id, with no finder patterns or encoded data, so unlike a
                // payment QR code a scanner reads nothing from it.
                boolean dark = ((mx * 7 + my * 13 + seed[(mx + my) % seed.length]) & 1) == 0;
                raw.write(dark ? 0 : 255);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (IOException e) {
            return "NA";
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
