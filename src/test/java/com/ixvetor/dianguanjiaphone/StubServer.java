package com.ixvetor.dianguanjiaphone;

import java.io.File;
import java.net.Socket;

/** Starts the shop API stand-in (stubs/server) once, in its own JVM, when its port is closed. */
public final class StubServer {
    /** The address the stand-in listens on; stubs/hosts maps the code's host names to it. */
    public static final String IP = System.getProperty("stubs.ip", "127.0.0.1");
    private static Process process;

    private StubServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (portOpen()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "shopapi.ShopServer",
                "stubs/seed.json", "80", "443", "stubs/server.p12", IP)
                .redirectErrorStream(true).redirectOutput(new File("target/stubs-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
        }));
        for (int i = 0; i < 200 && !portOpen(); i++) Thread.sleep(100);
        if (!portOpen()) throw new IllegalStateException("stubs server did not start: see target/stubs-server.log");
    }

    private static boolean portOpen() {
        try (Socket s = new Socket(IP, 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
