package app.localserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The HTTP server loop on the loopback address that MediaServer and StreamProxy share: each request is
 * answered on a daemon thread of its own. Runs until stop().
 */
public abstract class LoopbackServer implements Runnable {
    public ServerSocket serverSocket;
    public Thread thread;
    public volatile boolean running = true;

    protected LoopbackServer(String name) throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this, name);
        thread.setDaemon(true);
    }

    /** Subclasses call it at the end of their constructor, once what serve() reads is set. */
    protected void start() {
        thread.start();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        thread.interrupt();
    }

    /** Answers one request; the connection is closed afterwards. */
    protected abstract void serve(Socket client);

    @Override
    public void run() {
        while (running) {
            final Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                break;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(client);
                }
            });
            worker.setDaemon(true);
            worker.start();
        }
    }
}
