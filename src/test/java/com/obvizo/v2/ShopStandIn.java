package com.obvizo.v2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in shop server (stubs/server) once per test JVM, in its own process, on port 443 of
 * the address the hosts file gives the app's hosts (stub.address, 127.0.0.1 by default).
 */
public final class ShopStandIn {

    private static Process sProcess;

    private ShopStandIn() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (sProcess != null && sProcess.isAlive() || answers()) return;  // a test's second sandbox finds it running
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        sProcess = new ProcessBuilder(java, "-cp", classPath, "stubs.server.ShopServer",
                System.getProperty("stub.keystore"), "443", System.getProperty("stub.seed"), address())
                .inheritIO().start();
        Process process = sProcess;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }));
        for (int i = 0; i < 200; i++) {
            if (answers()) return;
            if (!sProcess.isAlive()) throw new IOException("stand-in shop server exited: " + sProcess.exitValue());
            Thread.sleep(100);
        }
        throw new IOException("stand-in shop server did not start");
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address(), 443), 200);
            return true;
        } catch (IOException notYet) {
            return false;
        }
    }

    /** Calls a route of the stand-in (a JSON body, or none when null) and returns its reply; an error status throws. */
    public static String http(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop-api.example" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String address() {
        return System.getProperty("stub.address", "127.0.0.1");
    }
}
