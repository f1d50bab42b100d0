package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Stands in for the FTP server that Export/Ftp upload the Z export to: Apache FtpServer on
 * 127.0.0.1 with one user whose home is a local folder, so every MKD, CWD and STOR lands there.
 * By hand: see the README (java -cp ... standin.FtpStandIn 2121 target/ftp fiskal fiskal).
 */
public class FtpStandIn {
    private final FtpServer server;
    private final int port;

    /** Port 0 takes a free port. */
    public FtpStandIn(File root, int port, String user, String password) throws FtpException {
        root.mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser korisnik = new BaseUser();
        korisnik.setName(user);
        korisnik.setPassword(password);
        korisnik.setHomeDirectory(root.getAbsolutePath());
        korisnik.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(korisnik);
        server = factory.createServer();
        server.start();
        this.port = factory.getListener("default").getPort();
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        FtpStandIn ftp = new FtpStandIn(new File(args.length > 1 ? args[1] : "target/ftp"),
                args.length > 0 ? Integer.parseInt(args[0]) : 2121,
                args.length > 2 ? args[2] : "fiskal", args.length > 3 ? args[3] : "fiskal");
        System.out.println("FTP stand-in on 127.0.0.1:" + ftp.getPort());
    }
}
