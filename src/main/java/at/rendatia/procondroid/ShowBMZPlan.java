/*
 * Opens the PDF plan that belongs to a message's detector position and plan number, through a
 * chooser of PDF viewer apps. BMPlanManagement locates the file. Toasts report a missing plan or a
 * missing viewer app. A null message does nothing.
 */
package at.rendatia.procondroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

public class ShowBMZPlan
{
    private Context ctx;
    private static final int PICK_PDF_FILE = 2;
    ShowBMZPlan(Context cntx){
        ctx = cntx;
    }

    public void ShowBMZPlan_N(ObjMessage objDB, String BMZID) {
       if (objDB != null) {
           BMPlanManagement bmplan = new BMPlanManagement(ctx, BMZID,
                   objDB.getMelderPos(),
                   objDB.getPlanNo());
           if (bmplan.HasPlan())  {
               Intent target = new Intent(Intent.ACTION_VIEW);
               Uri Target = null;
               // From API 24 on, the file is shared as a FileProvider content URI whose authority
               // is the package name, so a provider with that authority has to be declared. Older
               // versions use a plain file URI.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                   Uri Source= FileProvider.getUriForFile(ctx, ctx.getPackageName(), bmplan.getPdfFile());
                   System.out.println(Source.toString());
                   Target = Source;
               }
               else Target = Uri.fromFile(bmplan.getPdfFile()); //bis 23

               target.setDataAndType(Target,"application/pdf");
               // The grant flags let the chosen viewer open the URI. NEW_TASK is needed because
               // ctx may not be an Activity.
               target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
               target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

               Intent intent = Intent.createChooser(target, "Brandmeldeplan öffnen mit");
               try {
                   ctx.startActivity(intent);
               } catch (ActivityNotFoundException e) {
                   Toast.makeText(ctx.getApplicationContext(),"No Application available to view pdf", Toast.LENGTH_LONG).show();
               }
           } else{
               Toast.makeText(ctx.getApplicationContext(),"Kein Brandmeldeplan hinterlegt!", Toast.LENGTH_LONG).show();
           }
       }
    }

}
