/*
 * Looks for the PDF plan of a detector position in Documents/proconfire/<BMZID>/ on public
 * storage. The constructor runs the search at once, so HasPlan and getPdfFile only report its
 * result. getPdfFile returns the last candidate tried even when HasPlan is false.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BMPlanManagement {
    private String BMZID;
    private String MelderPos;
    private String PlanNo;

    private boolean hasPlan = false;
    private File pdfFile = null;

    private Context ctx;

    BMPlanManagement(Context c,String BMZID,String MelderPos,String PlanNo){
        this.BMZID = BMZID.trim();
        this.MelderPos = MelderPos.trim();
        this.PlanNo = PlanNo;

        this.ctx = c;
        run();
    }

    private void run(){
        pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/proconfire/" + this.BMZID+"/"+this.PlanNo+".pdf");
        // The search order is <PlanNo>.pdf, then <MelderPos>.pdf, then names that replace trailing
        // characters with X, and finally x.pdf.
        if (! pdfFile.isFile()){
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/proconfire/" + this.BMZID+"/"+this.MelderPos+".pdf");
            String temp = this.MelderPos;

            int count = 1;
            // temp keeps the X's from earlier rounds, so MelderPos ABCD yields the candidates
            // ABCX, ABXX and AXXX. On the last round, when count equals the length, x.pdf is used
            // instead of the all-X name. An empty MelderPos skips the loop.
            while (!pdfFile.isFile() & count <= this.MelderPos.length()){
                temp = temp.substring(0,temp.length()-count);
                for(int ii=0; ii<count; ii++) {
                    temp = temp + "X";
                }
                pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/proconfire/" + this.BMZID+"/"+temp+".pdf");

                if (count == this.MelderPos.length()){
                    pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/proconfire/" + this.BMZID+"/x.pdf");
                }
                count++;
            }
        }

        if (pdfFile.isFile()){
            hasPlan = true;
        }
    }


    public boolean HasPlan(){
        return hasPlan;
    }
    public File getPdfFile(){return this.pdfFile;}

}
