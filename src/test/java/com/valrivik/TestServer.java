package com.valrivik;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The server stand-in for the tests: one per JVM, started on a free port of this machine before
 * anything reads Const, and shared through the system properties valrivik.server (the app's
 * server address) and valrivik.server.data (the stand-in's data folder).
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts the stand-in if no test has yet, and returns its data folder. */
    public static synchronized File data() {
        String dir = System.getProperty("valrivik.server.data");
        if (dir == null) {
            try {
                File data = Files.createTempDirectory("stubserver").toFile();
                StubServer server = new StubServer();
                server.start(0, data);
                System.setProperty("valrivik.server", "http://localhost:" + server.getPort());
                System.setProperty("valrivik.server.data", data.getPath());
                dir = data.getPath();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return new File(dir);
    }
}
