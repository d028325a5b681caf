// Replacement for the company's exchange server (not available): a small server of its own, started by
// hand (see README.md), that speaks the AClient exchange protocol on a loopback port and keeps its own
// data in an SQLite store seeded from seed.sql.
package exchangeserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ExchangeServer {
    final Store store;
    /** Files served by name: products_pics/<picture>, attachments, logo.png */
    final File filesDir;
    private final ServerSocket socket;

    /**
     * @param port     loopback port, 0 for any free one
     * @param dataDir  the store, the uploads and the backups
     * @param seedDir  the folder with seed.sql and files/
     */
    public ExchangeServer(int port, File dataDir, File seedDir) throws Exception {
        store = new Store(dataDir, new File(seedDir, "seed.sql"));
        filesDir = new File(seedDir, "files");
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Accepts connections on a background thread. */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "exchange-server");
        thread.setDaemon(true);
        thread.start();
    }

    void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(new ClientSession(this, client), "exchange-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!socket.isClosed())
                    log("accept: " + e);
            }
        }
    }

    public void stop() throws IOException {
        socket.close();
    }

    static void log(String text) {
        System.out.println("[exchange-server] " + text);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1925;
        File dataDir = new File(args.length > 1 ? args[1] : "target/server-data");
        File seedDir = new File(args.length > 2 ? args[2] : "stubs/server");
        ExchangeServer server = new ExchangeServer(port, dataDir, seedDir);
        log("listening on 127.0.0.1:" + server.getPort() + ", data in " + dataDir.getAbsolutePath());
        server.acceptLoop();
    }
}
