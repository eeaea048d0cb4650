package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.routes.AuditRoutes;
import stubs.server.routes.BillingRoutes;
import stubs.server.routes.CourseRoutes;
import stubs.server.routes.CreditRoutes;
import stubs.server.routes.HomeRoutes;
import stubs.server.routes.InqueueRoutes;
import stubs.server.routes.LoginRoutes;
import stubs.server.routes.MasterRoutes;
import stubs.server.routes.NotificationRoutes;
import stubs.server.routes.PlateRoutes;
import stubs.server.routes.RegisterRoutes;
import stubs.server.routes.StepListRoutes;
import stubs.server.routes.StepRoutes;
import stubs.server.routes.StockRoutes;
import stubs.server.routes.StorageRoutes;
import stubs.server.routes.UploadRoutes;
import stubs.server.routes.VasRoutes;

/**
 * Stand-in for the YMS app's servers (the app server, the admin and RMS servers, the clients'
 * servers, object storage, the billing and plate-recognition services), which can't be had. It is
 * a small working replacement on this machine's loopback address: it keeps its own data (loaded
 * from stubs/server/seed.json, changed by the requests) and answers the app's own requests in the
 * app's own wire formats. NativeLib's setting (default http://127.0.0.1:8099/) points the app at
 * it.
 *
 * Start: java -cp <gson.jar>:<app classes>:<these classes> stubs.server.StubServer [port [seed.json]]
 * In a test: new StubServer(port).start(); ... stop(). A test marks a payment paid with
 * {@link #markPaid}; it reads the one-time password "sent" to a user with {@link #lastOtp}.
 *
 * Adding routes: write a class in stubs.server.routes implementing {@link Routes}, whose register()
 * names each path with router.post/get/any/prefix ("/app/" + route for getAppBaseUrl and the
 * clients' base_url, "/admin/", "/rms/", ...) and a handler Call -> Reply; then add one
 * "new YourRoutes()," line to {@link #ROUTES}. Handlers read parameters with call.param(name)
 * whatever envelope the app sent, keep their data in call.store() (tables of JSON rows; Leads
 * holds the lead stages; route classes keep no state of their own), and answer
 * Reply.json(Json.obj(...)), sealed again when the request came sealed (Reply.plain when the
 * caller seals its request but reads the answer open). Requests are handled one at a time, so
 * handlers need no locking.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8099;

    private static final Routes[] ROUTES = {
            new LoginRoutes(),
            new MasterRoutes(),
            new HomeRoutes(),
            new InqueueRoutes(),
            new StorageRoutes(),
            new BillingRoutes(),
            new PlateRoutes(),
            new RegisterRoutes(),
            new StockRoutes(),
            new AuditRoutes(),
            new NotificationRoutes(),
            new CreditRoutes(),
            new CourseRoutes(),
            new VasRoutes(),
            new UploadRoutes(),
            new StepRoutes(),
            new StepListRoutes(),
    };

    private final int port;
    private final Store store;
    private final Router router = new Router();
    private HttpServer http;
    private ExecutorService executor;
    private boolean verbose;

    public StubServer(int port) throws IOException {
        this(port, defaultSeed());
    }

    public StubServer(int port, Path seed) throws IOException {
        this.port = port;
        this.store = new Store(seed);
        for (Routes routes : ROUTES) routes.register(router);
    }

    /** The seed: -Dyms.stub.seed, else stubs/server/seed.json in the working directory or one above it. */
    public static Path defaultSeed() {
        String configured = System.getProperty("yms.stub.seed");
        if (configured != null) return Paths.get(configured);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path seed = dir.resolve("stubs/server/seed.json");
            if (Files.exists(seed)) return seed;
        }
        return Paths.get("stubs/server/seed.json");
    }

    public StubServer verbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public synchronized StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http == null ? port : http.getAddress().getPort();
    }

    /** The data; a test that reads or changes it while the server runs holds synchronized (store). */
    public Store store() {
        return store;
    }

    /** Marks the open payment of this YMS id (or contract no) paid; false when it has none. Only a test calls this. */
    public boolean markPaid(String ymsIdOrContractNo) {
        synchronized (store) {
            return BillingRoutes.markPaid(store, ymsIdOrContractNo);
        }
    }

    /** The last one-time password the server "sent" to this user ("" when none). */
    public String lastOtp(String userId) {
        synchronized (store) {
            return LoginRoutes.lastOtp(store, userId);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = Router.norm(exchange.getRequestURI().getPath());
        Reply reply;
        Call call = null;
        try {
            call = new Call(exchange, store, path);
            Routes.Handler handler = router.find(call.method, path);
            if (handler == null) {
                reply = Reply.status(404, Json.obj("response_status", "FALSE", "message", "No route " + call.method + " " + path));
            } else {
                synchronized (store) {
                    reply = handler.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, Json.obj("response_status", "FALSE", "message", String.valueOf(e)));
        }
        byte[] body;
        try {
            body = reply.body(call);
        } catch (Exception e) {
            body = new byte[0];
        }
        if (verbose) System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean noBody = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(reply.status, noBody || body.length == 0 ? -1 : body.length);
        if (!noBody && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeed();
        StubServer server = new StubServer(port, seed).verbose(true).start();
        System.out.println("YMS stub server on http://127.0.0.1:" + server.port() + "/ (seed " + seed + ")");
        JsonObject users = new JsonObject();
        for (JsonObject u : server.store.rows("users")) users.addProperty(Json.str(u, "userID"), Json.str(u, "password"));
        System.out.println("Seed users: " + users);
        Thread.currentThread().join();
    }
}
