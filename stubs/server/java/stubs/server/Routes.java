package stubs.server;

/** One file of routes (one area of the app); StubServer.ROUTES lists them. */
public interface Routes {

    void register(Router router);

    /** A route: answers one request. */
    interface Handler {
        Reply handle(Call call) throws Exception;
    }
}
