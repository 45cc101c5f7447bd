/*
 * Prepares an acknowledgement string from a given MAC text and the app's version name, and
 * provides a helper that reads one CR-terminated line from a stream. Running the thread only sets
 * RetOK, which isRetOK reports; it stays false until run has executed.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SendACK2BMZ extends Thread{
    private String IP="";
    private String MAC ="";
    private String ACK;
    private boolean RetOK =false;
    private int connection_time_out=3000;
    private Context ctx=null;
    SendACK2BMZ(String ip,String mac,Context _ctx)
    {
        IP=ip;
        ctx=_ctx;
        try {
            // ACK is mac followed by "App:" and the versionName; if the package lookup fails,
            // "App:Fail" and a carriage return are used instead.
            ACK = mac + "App:" + ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ACK = mac + "App:Fail" + "\r";
            e.printStackTrace();
        }
    }
    public void run()
    {
        RetOK =true;
    }
    /**
     * Reads up to byte 13 (CR) or the end of the stream and leaves the CR out.
     */
    public String readInputStreamAsString(InputStream in) throws IOException {
        BufferedInputStream bis=new BufferedInputStream(in);
        ByteArrayOutputStream buf=new ByteArrayOutputStream();
        int result=bis.read();
        while(result!=13 && result!=-1) {
            buf.write((byte)result);
            result=bis.read();
        }
        return buf.toString();
       }
    public boolean isRetOK() {
        return RetOK;
    }
}
