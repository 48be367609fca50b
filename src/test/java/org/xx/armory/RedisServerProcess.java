package org.xx.armory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A real redis-server for the tests, started on a free port of 127.0.0.1 and stopped on close.
 */
public final class RedisServerProcess implements AutoCloseable {
    private final Process process;
    private final int port;

    public RedisServerProcess() throws IOException, InterruptedException {
        // Binding port 0 lets the operating system pick a free port; the socket is closed before
        // the server starts so that redis-server can bind the same number.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The empty --save value and --appendonly no keep the server from writing data files;
        // output is discarded so a full pipe can never stall the process.
        process = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 50 ms. The last connect error is rethrown after 102 failed attempts (about
        // five seconds), or as soon as the process has exited.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException ex) {
                if (i > 100 || !process.isAlive()) {
                    throw ex;
                }
                Thread.sleep(50);
            }
        }
    }

    public String getUri() {
        return "redis://127.0.0.1:" + port;
    }

    @Override
    public void close() throws InterruptedException {
        // waitFor after destroy makes sure the process is gone, and its port freed, before close
        // returns.
        process.destroy();
        process.waitFor();
    }
}
