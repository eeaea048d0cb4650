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
 * Token <key>"). It reads no image: the plate it answers is the one the uploaded file's name
 * carries when that name is an Indian registration number (e.g. "MH12AB1234.jpg"); any other
 * photo gets no result. The reply has the service's shape (app.lpr.LprResponse).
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
        JsonArray results = new JsonArray();
        if (m.matches()) {
            results.add(Json.obj("plate", m.group().toLowerCase(), "score", 0.9,
                    "box", Json.obj("xmin", 10, "ymin", 10, "xmax", 210, "ymax", 60),
                    "dscore", 0.9, "region", Json.obj("code", "in", "score", 0.9)));
        }
        return Reply.json(Json.obj("processing_time", 5.0, "results", results, "filename", upload.fileName,
                "version", 1, "camera_id", null, "timestamp", stubs.server.Store.now()));
    }
}
