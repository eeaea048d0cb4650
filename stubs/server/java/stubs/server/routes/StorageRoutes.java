package stubs.server.routes;

import java.math.BigInteger;
import java.security.MessageDigest;

import stubs.server.Call;
import stubs.server.Json;
import stubs.server.Reply;
import stubs.server.Router;
import stubs.server.Routes;
import stubs.server.Store;

/**
 * Object storage in place of S3 (S3ImageUploader's AWS client, endpoint NativeLib.getS3Url, path
 * style): PUT /s3/<bucket>/<key> keeps the body and answers the ETag the AWS client checks (the
 * quoted hex MD5 of the body); GET and HEAD serve it back at the URL the app stores; DELETE drops
 * it. Requests are not signed (the app's sign-in stand-in hands out anonymous credentials) and no
 * access rule (x-amz-acl) is enforced.
 */
public class StorageRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.prefix("*", "/s3", this::object);
    }

    private Reply object(Call call) throws Exception {
        String key = call.path.substring("/s3/".length());
        Store store = call.store();
        switch (call.method) {
            case "PUT":
                // A PUT on a bucket name alone stores nothing here and just answers 200, while S3
                // would create the bucket.
                if (key.indexOf('/') < 0) return Reply.bytes(200, "application/xml", new byte[0]);
                String type = call.header("Content-Type").isEmpty() ? "application/octet-stream" : call.header("Content-Type");
                store.objects().put(key, new Store.StoredObject(call.raw(), type));
                return Reply.bytes(200, "application/xml", new byte[0]).header("ETag", "\"" + md5(call.raw()) + "\"");
            case "GET":
            case "HEAD":
                Store.StoredObject object = store.objects().get(key);
                // A missing key answers 404 with a JSON message here; S3 answers 404 with an XML
                // NoSuchKey error. A Range header is ignored, so the whole object always comes
                // back, unlike S3.
                if (object == null) return Reply.status(404, Json.obj("message", "No such object " + key));
                return Reply.bytes(200, object.contentType, object.bytes).header("ETag", "\"" + md5(object.bytes) + "\"");
            case "DELETE":
                store.objects().remove(key);
                return Reply.bytes(204, "application/xml", new byte[0]);
            default:
                return Reply.status(405, Json.obj("message", "Method not allowed"));
        }
    }

    static String md5(byte[] bytes) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        while (hex.length() < 32) hex = "0" + hex;
        return hex;
    }
}
