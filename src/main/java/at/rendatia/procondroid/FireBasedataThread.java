package at.rendatia.procondroid;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns one database snapshot into parser calls off the UI thread. Children that have children of
 * their own are sent one record at a time. Leaf children are collected into a single record that
 * is sent last.
 */
public class FireBasedataThread extends Thread{

    private Context ctx;
    private DataSnapshot dataSnapshot = null;
    private Boolean isTestmeldung = false;


    FireBasedataThread(Context mainAct,DataSnapshot childArray,boolean IstTestAlarm){
        this.ctx = mainAct;
        this.dataSnapshot = childArray;
        this.isTestmeldung = IstTestAlarm;
    }

    public void run (){
        //Convert snapshot in hashmap
        System.out.println(this.dataSnapshot.getChildrenCount());

        boolean isFinish = false;
        Map<String, Object> singleDataIstKatID3;   // set for databased IDs with katid 3
        Map<String, Object> fcmdata = new HashMap<>();  // set for data of FCM Replies

        // If the snapshot is empty, the buttons are re-enabled only for a non-test run. A test run
        // broadcasts nothing here.
        if (this.dataSnapshot.exists()){
            int i = 0;
            for(DataSnapshot child : this.dataSnapshot.getChildren()) {
                i++;
                if(child.hasChildren()){
                    boolean doNotmultiplicateSystem13 = false;
                    singleDataIstKatID3 = new HashMap<>();
                    for (DataSnapshot childlist : child.getChildren()) {
                        Object val = childlist.getValue();

                        //Change ID1 to 3
                        if(childlist.getKey().equalsIgnoreCase("ID1")){
                            // The stored ID1 value is always replaced by "3", whatever the
                            // database holds.
                            val ="3";
                        }

                        //Check if element is a Global Commando
                        if(childlist.getKey().equalsIgnoreCase("ID2")){
                            // A record whose ID2 is "11" is read but never passed to the parser.
                            if("11".equals(val)){
                                //Here you could integrate some code which forces an reset of all alerts
                                doNotmultiplicateSystem13 = true;
                            }
                        }

                        singleDataIstKatID3.put(childlist.getKey(), val);
                    }

                    // This is true only on the last child. If the last child is a leaf, no finish
                    // broadcast is sent from this branch. The broadcast goes out before the last
                    // record reaches the parser.
                    if(i == this.dataSnapshot.getChildrenCount()){
                        //If this is the last item then send a finish message to parser
                        fireFinishEvent();
                        isFinish = true;
                    }
                    //send to parser
                    if (!doNotmultiplicateSystem13){
                        this.send2FCMParser(singleDataIstKatID3,isFinish);
                        try {
                            // The pause spaces the parser calls out. An interrupt just cuts the
                            // pause short and the loop continues.
                            Thread.sleep(100);   //Here we wait 100 Milliseconds before we continue
                        } catch(InterruptedException ex) {
                        }
                    }

                }else {
                    // no childrens found, so catagory 3 was started !
                    // we are planing to send all ID2 values with one call to be faster
                    //convert Key to ID1;
                    Object val = child.getValue();
                    if(child.getKey().equalsIgnoreCase("ID1")){
                        val ="3";
                    }
                    fcmdata.put(child.getKey(), val);
                }
            }
            // The leaf record always goes with Finish=true, even when nested records were sent
            // too.
            if (!fcmdata.isEmpty()){
                //send 2 fcmparser
                this.send2FCMParser(fcmdata,true);
                try {
                    Thread.sleep(200);   //Here we wait 200 Milliseconds before we continue
                } catch(InterruptedException ex) {
                }
            }
        }else{
            if(!this.isTestmeldung) {
                //dataSnapshot does not exists so fire event to enable buttons
                fireFinishEvent();
            }
        }
    }

    public void send2FCMParser(Map<String, Object> data, boolean Finish){
        //send 2 fcmparser
        new FCMParser(this.ctx,data,Finish,"DB");
    }

    private void fireFinishEvent(){
        Intent intent = new Intent("android.intent.action.UPDATE");
        // The extra is the string "true", not a boolean, so receivers must read it as a String.
        intent.putExtra("FireBaseUpdate", "true");
        ctx.sendBroadcast(intent);
    }
}
