/*
 * Checks on construction whether a folder named proconfire still exists at the root of external
 * storage. If it does, a one-button notice dialog is shown whose HTML text comes from a raw
 * resource, and the result is kept for later reads. isCheckPDF reports whether the folder was
 * found and getUri says where it is. Because run is called from the constructor, both getters are
 * settled as soon as the object exists, and they stay false and null when the folder is absent.
 */
package at.rendatia.procondroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileMigrate {
    private Context ctx;
    private String[] BMZs;
    private boolean checkPDF = false;
    private Uri FileUri = null;

    FileMigrate(Context ctx, String[] FoundBmzs) {
        this.ctx = ctx;
        this.BMZs = FoundBmzs;
        try {
            this.run();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void run() throws IOException {
        //Storage Location
        File dir = new File(Environment.getExternalStorageDirectory() + "/proconfire");

        if (dir.exists()) {
            checkPDF = true;
            // The Uri is parsed from a bare path with a trailing slash, so it carries no scheme.
            FileUri = Uri.parse(dir.getAbsolutePath() + "/");
            System.out.println("Old directory in root is still here");
            //show a alart dialog window

            final AlertDialog dg = new AlertDialog.Builder(ctx).create();
            dg.setTitle("Hinweis Brandschutzpläne");
            Spanned spanned = Html.fromHtml(readTxt());
            dg.setMessage(spanned);
            dg.setButton(AlertDialog.BUTTON_NEUTRAL, "VERSTANDEN!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dg.show();
        } else {
            System.out.println("No Migration warning necessary!");
        }
    }

    public boolean isCheckPDF() {
        return checkPDF;
    }

    public Uri getUri() {
        return this.FileUri;

    }

    private String readTxt() {
        // Copies the raw resource one byte at a time. If a read fails, the bytes read so far are
        // still returned, and toString decodes them with the platform default charset.
        InputStream inputStream = ctx.getResources().openRawResource(R.raw.migratetext);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();

    }

}
