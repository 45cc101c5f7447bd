/*
 * Writes message history as a semicolon-separated CSV file in the public Documents folder and
 * exposes a FileProvider Uri so another app can read it. The constructor fixes the file name and
 * the Uri. save then overwrites that file with one line per message, passing each field through
 * checkExcelChars first.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryExport {
    private StringBuilder strBild = null;
    private File HistoryFile = null;
    private Uri resUri = null;

    HistoryExport(Context ctx){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // The name is HistoryLog, then today's date as day.month.year, then .csv, so every export
        // on the same day targets the same file.
        final StringBuilder fn = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)).append(File.separator).append("HistoryLog").append(dateFormat.format(new Date())).append(".csv");
        HistoryFile = new File(fn.toString());
        // The provider authority is the package name, so a FileProvider covering the Documents
        // path has to be declared under that name, or this call throws.
        resUri = FileProvider.getUriForFile(ctx,ctx.getApplicationContext().getPackageName(),HistoryFile);
    }

    public Uri getFileUri(){
        return this.resUri;
    }

    public String getData(){
        return strBild.toString();
    }

    public File getHistoryFile(){
        return this.HistoryFile;
    }

    public void save(ObjMessage[] entries){
        PrintWriter writer = null;
        try {
            // FileOutputStream without append truncates the file, and the text is encoded in the
            // Cp1252 code page rather than UTF-8.
            writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(this.HistoryFile)),"Cp1252"));
            for (int i =0;i<entries.length;i++){
                ObjMessage entry = entries[i];
                writer.println(checkExcelChars(entry.getText1())+";"+checkExcelChars(entry.getText2())+";"+checkExcelChars(entry.getText3())+";"+checkExcelChars(entry.getText4())+";"+checkExcelChars(entry.getText5())+";"+checkExcelChars(entry.getText6())+";"+checkExcelChars(entry.getBMZID())+";"+checkExcelChars(entry.getID2()));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // close the file
            if(writer != null) {
                // Closing here also pushes out the BufferedOutputStream. After a
                // FileNotFoundException the writer was never built and stays null.
                writer.flush();
                writer.close();
            }
        }
    }

    private String checkExcelChars(String in){
        // Text starting with =, @, +, -, *, / or a digit gets a leading apostrophe, so =SUM(A1)
        // becomes '=SUM(A1) and 0043 becomes '0043. Empty strings pass unchanged.
        if(in.length()>0) {
            switch (in.substring(0, 1)) {
                case "=":
                case "@":
                case "+":
                case "-":
                case "*":
                case "/":
                case "0":
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":                  //Numbers
                    String retVal = "'" + in;
                    return retVal;
            }
        }
        return in;  //In all other cases return original value
    }

}
