package testing;

import backend.BackendServer;

/** The backend stand-in of stubs/server, started once on the port the app's salon.api.url points at. */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("salon.server.port", 8080));
        }
        return server;
    }
}
