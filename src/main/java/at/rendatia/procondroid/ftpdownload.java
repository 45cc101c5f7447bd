/*
 * Syncs one FTP directory into the folder procondroid/<BMZID> on external storage, on the
 * IntentService worker thread, once per intent. onHandleIntent copies the connection settings from
 * the extras into fields and then calls run. run connects, logs in, lists the remote directory and
 * fetches each regular file that is missing locally, newer on the server or of a different size.
 * Nothing is fetched when the local folder does not yet exist.
 */
package at.rendatia.procondroid;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class ftpdownload extends IntentService {
    private String Host;
    private int Port;
    private String FTPDir;
    private String User;
    private String Pass;
    private String LocalPath;
    private int Filter;
    private int MessageID;
    private int BMZUserID;
    private String BMZIP = "";

    public ftpdownload() {
        super("ftpdownload");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        Host = workIntent.getStringExtra("FtpHost");
        Port = Integer.valueOf(workIntent.getStringExtra("FtpPort"));
        FTPDir = workIntent.getStringExtra("FtpDir");
        User = workIntent.getStringExtra("FtpUser");
        Pass = workIntent.getStringExtra("FtpPass");
        LocalPath = workIntent.getStringExtra("BMZID");
        BMZIP = workIntent.getStringExtra("IP");
        // If one number fails to parse, that field and those after it keep their earlier values.
        try {
            Filter = Integer.parseInt(workIntent.getStringExtra("Filter"));
            MessageID = Integer.parseInt(workIntent.getStringExtra("MessageID"));
            BMZUserID = Integer.parseInt(workIntent.getStringExtra("BMZUserID"));
        } catch (NumberFormatException ne) {

        }

        run();
    }

    public void run() {
        FileOutputStream fOut = null;
        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/procondroid/" + LocalPath);
            // The folder is not created here, so a sync happens only for folders that already
            // exist.
            if (!root.exists())
                return;
            FTPClient con = new FTPClient();

            con.connect(Host, Port);

            Log.w("Protconv", con.getReplyString());   // check result

            con.login(User, Pass);
            Log.w("Protconv", con.getReplyString());

            con.changeWorkingDirectory(FTPDir);
            Log.w("Protconv", con.getReplyString());

            // ASCII mode lets the FTP library translate line endings while copying.
            con.setFileType(FTP.ASCII_FILE_TYPE);
            Log.w("Protconv", con.getReplyString());

            FTPFile[] list = con.listFiles();
            Log.w("Protconv", con.getReplyString());

            for (FTPFile file : list) {
                System.out.print("FTPFile: " + file.getName() + "   : ");
                // Directories and other entries that are not files are skipped.
                if (file.isFile()) {
                    Calendar ts = file.getTimestamp();
                    Date ftpfiledate = ts.getTime();
                    long ftpfilesize = file.getSize();
                    Log.w("Protconv", ftpfiledate.toString());

                    File f = new File(root, file.getName());
                    // A listed name such as "../x" would resolve outside root; requiring the
                    // canonical path to start with root plus a separator keeps every write inside
                    // the target folder.
                    if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                        Log.w("Protconv", "skipping file outside target directory: " + file.getName());
                        continue;
                    }
                    Boolean DownloadFlag = true;

                    // For example, a remote file of 1200 bytes with a local copy of 1200 bytes
                    // modified later is not fetched; a local size of 1000 bytes or an older local
                    // time triggers a download.
                    if (f.exists()) {
                        Date localfiledate = new Date(f.lastModified());

                        Boolean olderDate = localfiledate.before(ftpfiledate);
                        Boolean sizeEQ = ftpfilesize == f.length();
                        // download if the remote file is newer or differs in size
                        DownloadFlag = olderDate || !sizeEQ;
                    }

                    if (DownloadFlag)   //compare date with local file and override
                    {
                        fOut = new FileOutputStream(f);

                        // Closing in finally releases the local file even when the transfer
                        // throws.
                        try {
                            con.retrieveFile(file.getName(), fOut);
                        } finally {
                            fOut.close();
                        }
                    }

                }
            }
            // Reached only when every step succeeded; any IOException jumps to the catch, where it
            // is only printed.
            con.logout();
            con.disconnect();


        } catch (SocketException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();


        }


    }

}
