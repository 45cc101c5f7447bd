package at.rendatia.procondroid;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*************
 * handles the sound to get proper noise out of device
 */
public class soundMedia {

    private Context ctx;
    private Uri newUri = null;

    /***************
     * @param ctx application context
     * setup the sound media
     */
    soundMedia(Context ctx) {
        this.ctx = ctx;
        //first check if it exists in alarms, if not then copy
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
        File file = new File(path, "myfeueralarm.mp3");
        // The file is copied only when missing, so an existing file is never overwritten by the
        // resource.
        if (!file.exists()) {
            copySound(file);
            // The scan adds the file to MediaStore, where getSoundUri looks it up by display name.
            MediaScannerConnection.scanFile(ctx, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(getClass().getSimpleName(), "Scanned " + path + ":");
                            Log.d(getClass().getSimpleName(), "-> uri=" + uri);
                        }
                    });
        }
        // The same audio is also placed under notifications, so two MediaStore rows can share the
        // name.
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
        file = new File(path, "myfeueralarm.mp3");
        if (!file.exists()) {
            copySound(file);
            MediaScannerConnection.scanFile(ctx, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(getClass().getSimpleName(), "Scanned " + path + ":");
                            Log.d(getClass().getSimpleName(), "-> uri=" + uri);
                        }
                    });
        }


    }

    /***************
     * @param f file to write proper audio
     * write proper Audio for alarm
     */
    private void copySound(File f) {
        // Both streams are closed however the copy ends.
        try (InputStream inputStream = ctx.getResources().openRawResource(R.raw.alarm);
             FileOutputStream fileOutputStream = new FileOutputStream(f)) {
            byte[] buffer = new byte[1024];
            int read;
            read = inputStream.read(buffer);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while (read != -1) {
                fileOutputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }

        } catch (IOException w) {
            //File wasn't found in raw, or the copy broke off: no partial file stays
            f.delete();
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
    }


    /***************
     * @param url check url
     * gets proper MIME type of input url
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // getMimeTypeFromExtension returns null for an empty or unknown extension, so callers must
        // handle null.
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /***************
     * @return URI as uri
     * Gets the uri of the saved mp3 file
     */
    public Uri getSoundUri() {
        // Only a found uri is cached. While nothing is found, every call queries again.
        if (newUri != null) {
            return (newUri);
        }
        // No sort order is given. Every row with this display name is visited and the last one
        // wins, so with both copies scanned either may be returned.
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " == 'myfeueralarm.mp3'", null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                newUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return newUri;
    }
}
