/*
 * Copies the BMZ entries held by settings to and from debugsetting.txt in the public "proconfire"
 * directory on external storage. save writes a count line followed by five lines per entry. load
 * reads them back in the same order and adds each entry to settings, so both methods must keep the
 * same field sequence.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class debugSaveLoad {

    /**
     * Both fields are fixed when the object is created, so save and load use the same file.
     */
    File path = Environment.getExternalStoragePublicDirectory("proconfire");
    File FileSetting = new File(path, "debugsetting.txt");
    private Context ctx;

    debugSaveLoad(Context ctx) {
        this.ctx = ctx;
    }

    public void save() {
        settings Settings = new settings(ctx);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(FileSetting)), "UTF-8"));
            String[] BMZID = Settings.getBMZID();
            // The layout is the count, then per entry the ID, user ID, RST, MAC and IMEI; two
            // entries give 1 + 2 × 5 = 11 lines.
            writer.println(BMZID.length);
            for (int i = 0; i < BMZID.length; i++) {
                // Entries are fetched by index from 0 to length - 1, so the number of blocks
                // matches the count written above.
                String bmzid = Settings.getBMZbyID(i);
                writer.println(bmzid);
                writer.println(Settings.getBMZUserID(bmzid));
                writer.println(Settings.getRST(bmzid));
                writer.println(Settings.getMAC(bmzid));
                writer.println(Settings.getIMEI(bmzid));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    public void load() {

        // When the file does not exist, load changes nothing.
        if (FileSetting.exists()) {
            settings Settings = new settings(ctx);

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(FileSetting);
                BufferedReader r = new BufferedReader(new InputStreamReader(fis));
                Integer BMZ = Integer.valueOf(r.readLine());

                for (int i = 0; i < BMZ; i++) {
                    // Lines are consumed in the order save wrote them; once the file runs out,
                    // readLine yields null and that null reaches the setters.
                    String bmzid = r.readLine();
                    Settings.addBMZID(bmzid);
                    Settings.setBMZUserID(bmzid, r.readLine());
                    Settings.setRST(bmzid, r.readLine());
                    Settings.setMAC(bmzid, r.readLine());
                    Settings.setIMEI(bmzid, r.readLine());
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
    }
}
