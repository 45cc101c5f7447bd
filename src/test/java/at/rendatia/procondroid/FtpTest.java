/*
 * Runs an embedded Apache FtpServer on loopback with one user, whose home holds a "plaene" folder
 * of four two-day-old files. It also prepares the local folder of BMZ "B1" with copies of
 * differing age and length. A type-22 push carrying the server's host, port, directory and
 * credentials starts the ftpdownload service. The test runs that service by hand, then checks
 * which local files were replaced.
 */
package at.rendatia.procondroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** An FTP command push downloads the new and changed plan files, skipping unchanged ones. */
public class FtpTest extends AppTest {
    /**
     * Milliseconds in one day.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;

    static File file(File dir, String name, String text, long modified) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        // The modification time is set after the write, which would otherwise reset it to now.
        f.setLastModified(modified);
        return f;
    }

    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @After
    public void stopServer() {
        // server stays null if the test failed before creating it.
        if (server != null) server.stop();
    }

    @Test
    public void ftpCommandDownloadsNewerAndChangedFilesOnly() throws Exception {
        long now = System.currentTimeMillis();
        File plans = tmp.newFolder("home", "plaene");
        for (String[] f : new String[][]{{"neu.txt", "Plan neu"}, {"newer.txt", "Plan 2"}, {"changed.txt", "Plan lang"}, {"same.txt", "Plan 1"}}) {
            file(plans, f[0], f[1], now - 2 * DAY);
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("bmz");
        user.setPassword("geheim");
        // The home is the parent of "plaene", so FtpDir "/plaene" resolves to that folder.
        user.setHomeDirectory(plans.getParent());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        int port = factory.getListener("default").getPort();

        // The user's folder for this BMZ; the download only fills a folder that exists.
        File local = new File(Environment.getExternalStorageDirectory(), "procondroid/B1");
        local.mkdirs();
        // Older than the remote copy, so it is replaced.
        file(local, "newer.txt", "Plan 1", now - 5 * DAY);
        // Newer than the remote copy, but 4 bytes long against 9, and it is replaced.
        file(local, "changed.txt", "Plan", now);
        // Newer and, at 6 bytes like the remote "Plan 1", kept though its text differs.
        file(local, "same.txt", "Plan X", now);

        push("ID2", "22", "BMZID", "B1", "IP", "127.0.0.1", "MessageID", "7", "Filter", "1",
                "FtpHost", "127.0.0.1", "FtpPort", "" + port, "FtpDir", "/plaene", "FtpUser", "bmz", "FtpPass", "geheim");
        // The push only starts the intent service; the test builds it and runs handleIntent
        // synchronously, so the files are written before the assertions.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ftpdownload.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ftpdownload.class, started).create().handleIntent();

        assertEquals("Plan neu", text(new File(local, "neu.txt")));
        assertEquals("Plan 2", text(new File(local, "newer.txt")));
        assertEquals("Plan lang", text(new File(local, "changed.txt")));
        assertEquals("Plan X", text(new File(local, "same.txt")));
    }
}
