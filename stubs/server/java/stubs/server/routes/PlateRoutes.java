package stubs.server.routes;

import com.google.gson.JsonArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;

/**
 * Stand-in for the plate-recognition service the plate camera (AlprCameraActivity) posts its
 * photos to (POST <getAlprUrl>plate-reader/, multipart part "upload", header "Authorization:
 * Token <key>"). It reads no image: the plates it answers are the Indian registration numbers
 * that the uploaded file's name carries (e.g. "MH12AB1234.jpg"), else those written in the
 * photo's JPEG comment (a camera's or a test's note of what the photo shows); any other photo
 * gets no result. The reply has the service's shape (app.lpr.LprResponse).
 */
public class PlateRoutes implements Routes {

    private static final Pattern PLATE = Pattern.compile("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}");

    @Override
    public void register(Router r) {
        r.post("/alpr/plate-reader", this::plateReader);
    }

    private Reply plateReader(Call call) {
        Call.Part upload = call.part("upload");
        if (upload == null) {
            return Reply.status(400, Json.obj("upload", Json.arr(java.util.Collections.singletonList("No file was submitted."))));
        }
        String name = upload.fileName.replaceAll("\\.[A-Za-z0-9]+$", "");
        Matcher m = PLATE.matcher(name.toUpperCase().replaceAll("[^A-Z0-9]", ""));
        java.util.List<String> plates = new java.util.ArrayList<>();
        if (m.matches()) {
            plates.add(m.group());
        } else {
            for (String word : jpegComment(upload.bytes).toUpperCase().split("[^A-Z0-9]+")) {
                if (PLATE.matcher(word).matches()) plates.add(word);
            }
        }
        JsonArray results = new JsonArray();
        for (String plate : plates) {
            // The score, detection score, box and region are fixed here and are the same for every
            // plate, whereas a real plate-recognition service measures them from the image for
            // each detection.
            results.add(Json.obj("plate", plate.toLowerCase(), "score", 0.9,
                    "box", Json.obj("xmin", 10, "ymin", 10, "xmax", 210, "ymax", 60),
                    "dscore", 0.9, "region", Json.obj("code", "in", "score", 0.9)));
        }
        // The processing_time is a fixed 5.0 here, not the time actually spent on the upload as a
        // real recognition service reports it.
        return Reply.json(Json.obj("processing_time", 5.0, "results", results, "filename", upload.fileName,
                "version", 1, "camera_id", null, "timestamp", stubs.server.Store.now()));
    }

    /** The text of a JPEG's comment segments (marker FF FE), "" when it has none. */
    private static String jpegComment(byte[] jpeg) {
        StringBuilder text = new StringBuilder();
        int i = 2;
        while (jpeg.length > 3 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8 && i + 3 < jpeg.length
                && (jpeg[i] & 0xFF) == 0xFF && (jpeg[i + 1] & 0xFF) != 0xDA && (jpeg[i + 1] & 0xFF) != 0xD9) {
            int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            if ((jpeg[i + 1] & 0xFF) == 0xFE && i + 2 + length <= jpeg.length) {
                text.append(new String(jpeg, i + 4, length - 2, java.nio.charset.StandardCharsets.ISO_8859_1)).append(' ');
            }
            i += 2 + length;
        }
        return text.toString();
    }
}
