package at.rendatia.procondroid;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/******
 * the KML File Object stores kml as file object as single general
 * BMZ ID
 *       as BMZ ID for proper handling
 *       save : save kml file as private object in application space
 *       expose2public : copies kml file to documents area of mobile
 *       deleteKML : deletes kml file from application space
 *       usage: theKMLFile(Context ctx, String BMZ_ID, "anystring");
 */
public class theKMLFile {
    /**
     * Marks double quotes in incoming KML text. Each occurrence is turned back into '"' before
     * saving.
     */
    public final char repChar = (char) 0x05;
    private String BMZID;
    private String KMLContent;
    private Context ctx;

    /***************
     * @param ctx the context
     * @param BMZID the BMZID
     * handles the stored file of the given BMZID
     */
    theKMLFile(Context ctx, String BMZID) {
        this.ctx = ctx;
        // This constructor writes nothing. It serves delete and expose on an already stored file.
        this.BMZID = BMZID;
    }

    /***************
     * @param ctx the context
     * @param BMZID the BMZID
     * @param KML the kml string
     */
    theKMLFile(Context ctx, String BMZID, String KML) {
        this.BMZID = BMZID;
        this.KMLContent = KML;
        this.ctx=ctx;
        try {
            // Saving happens in the constructor. An IOException is only printed, while null KML
            // text throws NullPointerException to the caller.
            savetheKML();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

    /*************
     * Deletes the KML File from application directory
     */
    public boolean deleteKML() {
        boolean LB=false;
        // The file sits in the app's private files directory as "<BMZID>.kml".
        File lFile = ctx.getFileStreamPath(BMZID + ".kml");
        if (lFile.exists()) {
            lFile.delete();
            // true means the file existed. The result of delete itself is not checked.
            LB=true;
        }
        return(LB);
    }

    /************
     * saves KML to Storage of app
     */

    private void savetheKML() throws IOException {
        // Empty content writes nothing and leaves any earlier file for this id unchanged.
        if (!KMLContent.isEmpty()) {
            FileOutputStream fos;
            File lFile = ctx.getFileStreamPath(BMZID + ".kml");
            fos = new FileOutputStream(lFile);
            // For example, "a" + repChar + "b" becomes a"b.
            KMLContent = KMLContent.replaceAll(String.valueOf(repChar), "\"");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            try {
                fos.write(KMLContent.getBytes());
            } finally {
                fos.close();
            }
        }
    }

    /**
     * The parameter hides the field, so the file for the id passed in is copied, not necessarily
     * this object's.
     */
    public boolean expose2public(String BMZID) {
        boolean copied = false;
        File lFile = ctx.getFileStreamPath(BMZID + ".kml");
        if (lFile.exists()) {
            OutputStream fos = null;
            InputStream fis = null;
            try {
                File mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                mFile.mkdirs();
                // The copy goes to the root of Documents, overwriting any existing file with that
                // name.
                File kFile = new File(mFile, BMZID + ".kml");
                File tFile = lFile;
                fis = new FileInputStream(tFile);
                fos = new FileOutputStream(kFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                copied = true;
            } catch (IOException e) {
                Toast.makeText(ctx, "Encryption failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True only when the whole file was copied.
        return copied;
    }
}
