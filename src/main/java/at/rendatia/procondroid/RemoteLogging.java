/*
 * Sends one ObjMessage as a form-encoded HTTP POST to a remote logging endpoint on a background
 * AsyncTask. Each constructor stores its arguments and starts the send at once, so creating an
 * instance is the whole call; the variants add an extra text before the logged fields or force the
 * non-debug endpoint. The task fills in a missing station from settings, encodes the parameters
 * with getQuery and reads the reply only on HTTP 200. Every failure, including a non-200 reply, is
 * caught and printed, and nothing is reported back to the caller.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RemoteLogging{
   private Context ctx;
   private ObjMessage msg =null;
   private String extraInfo ="";
   private boolean overrideDebug=false;
    RemoteLogging(Context _ctx,ObjMessage _msg) {
       this.ctx =_ctx;
        this.msg =_msg;
        sendtoRemoteLoggingDB();
    }

    RemoteLogging(Context _ctx,ObjMessage _msg,String ExtraInfo)
    {
        this.ctx =_ctx;
        this.msg =_msg;
        this.extraInfo=ExtraInfo;
        sendtoRemoteLoggingDB();
    }

    RemoteLogging(Context _ctx,ObjMessage _msg,boolean _override)
    {
        this.ctx =_ctx;
        this.msg =_msg;
        this.overrideDebug=_override;
        sendtoRemoteLoggingDB();
    }
    private void sendtoRemoteLoggingDB() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String result = "";
                settings sett = new settings(ctx);
                String logURL="http://remote-log.example:10001//AppLogging.php";
                // The second endpoint is used for non-debug builds and whenever overrideDebug is
                // set; the single | evaluates isDebug in both cases.
                if ((!new debugit().isDebug())|(overrideDebug)){
                    logURL="http://remote-log.example:10001//AppGCM.php";
                    }
                try {
                    URL url=new URL(logURL);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // An empty station ID is filled from the first stored station, and this also
                    // changes the caller's ObjMessage.
                    if(msg.getBMZID().equalsIgnoreCase("")) {
                        msg.setBMZID(sett.getBMZbyID(0));
                        }
                    String ActionField="";
                    if(extraInfo.isEmpty()){
                        ActionField=msg.getDataforLogging();
                    }else {
                        // With extraInfo "Reset", the field reads "Reset;" followed by the ten
                        // logging fields.
                        ActionField=extraInfo+";"+msg.getDataforLogging();
                    }
                    String AndroidVersion=Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT;
                    // The stored user ID is sent plus one, so "0" goes out as 1. A non-numeric
                    // value throws NumberFormatException, which the catch below absorbs before
                    // anything is written.
                    int UserID=Integer.valueOf(sett.getBMZUserID(msg.getBMZID()))+1;
                    List<Pair> parameters = new ArrayList<>();
                    parameters.add(new Pair("BMZ", msg.getBMZID()));
                    parameters.add(new Pair("UserID",""+UserID));
                    parameters.add(new Pair("ActionField",ActionField));
                    parameters.add(new Pair("AppVersion","V5"));
                    parameters.add(new Pair("OSVersion",AndroidVersion));
                    parameters.add(new Pair("HardwareType",Build.DEVICE));
                    parameters.add(new Pair("GCMDevkey",sett.getToken()));
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getQuery(parameters));
                    writer.flush();
                    writer.close();
                    connection.connect();
                    // Any status other than 200 becomes an exception carrying the code, so it is
                    // only printed.
                    int statusCode = connection.getResponseCode();
                    if (statusCode == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result = result + line;
                        }
                        rd.close();
                        connection.disconnect();
                    } else {
                        throw new Exception(statusCode + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        }.execute(null, null, null);
    }
    /**
     * Joins the pairs as key=value separated by &, URL-encoding each key and value in UTF-8;
     * ActionField "a;b c" becomes ActionField=a%3Bb+c.
     */
    private String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode((String) pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) pair.second, "UTF-8"));
        }
        return result.toString();
    }
}
