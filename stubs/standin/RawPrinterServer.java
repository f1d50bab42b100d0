// Stand-in for a network printer on raw TCP printing (port 9100): every byte it receives, on any
// connection, is appended to one file, so a test (or a person) can read what the app printed.
// Tests start it on a free loopback port; by hand:
//   mvn -B -o -q compile && java -cp target/classes standin.RawPrinterServer 9100 printer.bin
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class RawPrinterServer implements Closeable {
    private final ServerSocket server;
    private final File out;
    private int openConnections;

    public RawPrinterServer(int port, File out) throws IOException {
        this.out = out;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptAll, "RawPrinterServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The printer address as the app stores it: host:port. */
    public String getAddress() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** Everything received so far, once no connection is still sending (at most 10 s wait). */
    public synchronized byte[] received() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (openConnections > 0 && System.currentTimeMillis() < end) {
            wait(100);
        }
        return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                synchronized (this) {
                    openConnections++;
                }
                new Thread(() -> receive(socket), "RawPrinterConnection").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void receive(Socket socket) {
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (this) {
                    try (FileOutputStream file = new FileOutputStream(out, true)) {
                        file.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // the printer keeps what arrived
        } finally {
            synchronized (this) {
                openConnections--;
                notifyAll();
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        File file = new File(args.length > 1 ? args[1] : "printer.bin");
        RawPrinterServer printer = new RawPrinterServer(port, file);
        System.out.println("Pisač na " + printer.getAddress() + ", primljeno ide u " + file.getAbsolutePath());
        Thread.currentThread().join();
    }
}
