/*
 * Shows the two stored messages for one BMZID side by side, oldest in the first pane and newest in
 * the second, plus a control-text line and siren icons, all read from MessageDBHelper. On the
 * "Alarm" tab it also shows a start button and a reset button. refresh() drives the screen: it
 * reads the database, lets checkLocation update the shared insedGeoFenz flag, runs the two test
 * methods that enable or disable the buttons, then fills the panes. Pressing a button hands a text
 * string to SendData2FirebaseDB. Reset first opens a codeEntry dialog, whose result returns to
 * onActivityResult through the target fragment. The container pushes a new BMZID in through
 * passItOn or refresh(String).
 */
package at.rendatia.procondroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/*
 for hold the contents of the of the messages and actions
*/
public class MessageView extends Fragment implements MessageViewAdapter.PassCallToFragment  {
    /**
     * Border width passed to every GradientDrawable stroke built here, for both the buttons and
     * the panes.
     */
    private static final int ButtonStroke = 4;
    /**
     * Pane background; it is also the border colour of a pane without a plan, so that border does
     * not show.
     */
    private static final int ColordetailVBack = Color.rgb(190,193, 198);// neutral gray
    /**
     * Pane border colour when BMPlanManagement reports a plan for the message shown in it.
     */
    private static final int ColorhasPlanSignal = Color.rgb(255, 17,17);// ltRed

    /**
     * Toast texts; staticErk follows a press of the start button and staticRes a confirmed reset.
     */
    private static final String staticAn = "Meldung erfolgreich angenommen!";
    private static final String staticRes = "Alarm wird zurückgesetzt!";
    private static final String staticErk = "Erkundungszeit wird gestartet!";
    private static final String staticBell = "Sirene wird zurückgesetzt!";
    private View includedLayout1;
    private View includedLayout2;
    private TextView StrGText;
    private ImageView Sirene1;
    private ImageView Sirene2;
    private Context ctx;
    private String TabName="";
    private int TabId;
    private String BMZID="";
    /**
     * Result of the last checkLocation that reached a verdict, shared by the button-colour and
     * test methods; it keeps its old value whenever a check is skipped or fails.
     */
    private boolean insedGeoFenz=false ;
    private Button ERkStart=null;
    private Button ALreuck=null;
    private settings save;
    /**
     * Target of the code dialog, so its result comes back to onActivityResult of this fragment.
     */
    private Fragment MySelf;
    /**
     * Messages currently shown in the first and second pane, set by fillDetail and read by the
     * pane click listeners; null while a pane is empty.
     */
    private ObjMessage InFirst=null;
    private appLocation myLocation;
    private ObjMessage InSecound=null;

    /**
     * ctx is stored here and used by onCreateView, for example by appLocation.getInstance, so
     * attach must come first.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        ctx= context;
        // tricking fragment for dialogfragment use
        MySelf = this;
    }


    /**
     * The arguments Bundle must carry "Data", "TabID" and "BMZID"; "Data" and "BMZID" must not be
     * null, because TabName.equals and BMZID.isEmpty are called on them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_messageview, container,false);
        // Needed so onCreateOptionsMenu is called and can hide the activity's menu items.
        setHasOptionsMenu(true);
        Bundle recvBundle =this.getArguments();
        TabName = recvBundle.getString("Data");
        TabId = recvBundle.getInt("TabID");
        BMZID= recvBundle.getString("BMZID");
        myLocation = appLocation.getInstance( ctx);
        StrGText =  view.findViewById(R.id.StrgText);
        Sirene1 =   view.findViewById(R.id.imgSirene1);
        Sirene2 =   view.findViewById(R.id.imgSirene2);
        ERkStart = view.findViewById(R.id.Erkstart);
        ALreuck = view.findViewById(R.id.AlRet);

        includedLayout1 = view.findViewById(R.id.first);
        includedLayout2 = view.findViewById(R.id.second);
        includedLayout1.setBackgroundColor(ColordetailVBack);
        includedLayout2.setBackgroundColor(ColordetailVBack);
        // A click opens the plan for whatever message fillDetail last put into this pane, which
        // may be null.
        includedLayout1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBMZPlan(InFirst);
            }
        });
        includedLayout2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBMZPlan(InSecound);
            }
        });
        //at first or at next test

        if (Sirene1 != null)
            Sirene1.setVisibility(View.GONE);
        if (Sirene2 != null)
            Sirene2.setVisibility(View.GONE);

        // Only the "Alarm" tab shows the action buttons; other tabs hide them but still set their
        // state.
        if(TabName.equals("Alarm")){
            ERkStart.setVisibility(View.VISIBLE);
            ALreuck.setVisibility(View.VISIBLE);
        }else{
            ERkStart.setVisibility(View.GONE);
            ALreuck.setVisibility(View.GONE);
        }

        // Both buttons start disabled; each disabled call also runs a location check and colours
        // the border green inside the geofence and red outside it.
        ErkButtonStatus(false); // initialice the first
        RueckButtonStatus(false);
        // Each press builds a new settings object and sends, for a stored user id of 7, the text
        // "BMZUserID:7ERK:3Filt:0001"; the SendData2FirebaseDB object is not kept.
        ERkStart.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String msg;
                save = new settings(ctx);
                new SendData2FirebaseDB(ctx, save.getMAC(BMZID),save.getIMEI(BMZID),0,
                        "BMZUserID:"+save.getBMZUserID(BMZID)+"ERK:" +3 +"Filt:0001");
                msg=staticErk;
                Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        // Reset sends nothing here; it only opens the code dialog, and the send happens in
        // onActivityResult once the dialog reports success.
        ALreuck.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settings save = new settings(ctx);
                codeEntry codeDialog = new codeEntry();
                //tricking here
                codeDialog.setRetainInstance(false);
                codeDialog.setContext(ctx);
                codeDialog.setTheBMZPin(save.getPIN(BMZID));
                codeDialog.setDiagmsg("Sicherheitscode eingeben");

                // The single & evaluates both settings calls. The card option is offered when this
                // BMZ has a stored NFC value and NFC use is allowed. NFC being switched off only
                // triggers a warning toast, and the dialog still opens with the card text.
                if ((save.hasNFC(BMZID))&(save.isNFCAllowed())){
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ctx);
                    if(adapter!= null) {
                        if (!adapter.isEnabled()) {
                            Toast.makeText(ctx, "NFC ist ausgeschaltet!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    codeDialog.setDiagmsg("Sicherheitscode eingeben oder mit Karte Rückstellen");
                    codeDialog.setTheNFCPin(save.getNFC(BMZID));
                    codeDialog.ActivateIntent();
                }
                codeDialog.setCancelable(true);
                // Request code 0; onActivityResult does not check it.
                codeDialog.setTargetFragment(MySelf, 0);
                codeDialog.show(getFragmentManager(),"WAIT");
            }
        });

        // Fills the panes and button states from the database before the view is handed back.
        refresh();
        return view;
    }


    /**
     * Any result other than RESULT_OK, including a cancelled dialog, only shows a toast and sends
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the security code dialog
        super.onActivityResult(requestCode, resultCode, data);
        String msg;
        if (resultCode == Activity.RESULT_OK){
            save = new settings(ctx);
            // The same format as the start button, with "RES:" and 4; a user id of 7 gives
            // "BMZUserID:7ERK" replaced by "BMZUserID:7RES:4Filt:0001".
            new SendData2FirebaseDB(ctx, save.getMAC(BMZID),save.getIMEI(BMZID),0,
                    "BMZUserID:"+save.getBMZUserID(BMZID)+"RES:" + 4 +"Filt:0001");
            msg = staticRes;
            Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }else{
            msg = "no authentification";
            Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both items must already be in the menu, because findItem returns null for a missing id and
     * setVisible would then throw.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item;
        item = menu.findItem(R.id.sharedata);
        item.setVisible(false);
        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * A new rounded white drawable is built on each call. Enabled means a blue border. Disabled
     * first runs checkLocation with an empty ObjMessage to refresh insedGeoFenz, then shows green
     * inside the geofence and red outside it.
     */
    private void ErkButtonStatus(boolean enable){

        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setCornerRadius(5);
        buttonDrawable.setColor(Color.WHITE);

        if (enable) {
            ERkStart.setEnabled(enable);
            buttonDrawable.setStroke(ButtonStroke, Color.BLUE);
        }else {
            ERkStart.setEnabled(enable);
            //dont write the ALARM try to get a new location by GPS
            checkLocation( new ObjMessage());
            if (insedGeoFenz) {
                buttonDrawable.setStroke(ButtonStroke, Color.GREEN);
            }else
                buttonDrawable.setStroke(ButtonStroke,Color.RED);
        }
        ERkStart.setBackground(buttonDrawable);
    }

    /**
     * Same scheme as ErkButtonStatus, applied to the reset button.
     */
    private void RueckButtonStatus(boolean enable){
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setCornerRadius(5);
        buttonDrawable.setColor(Color.WHITE);

        if (enable){
            ALreuck.setEnabled(enable);
            buttonDrawable.setStroke(ButtonStroke, Color.BLUE);
        } else {
            ALreuck.setEnabled(enable);
            //dont write the ALARM try to get a new location by GPS
            checkLocation( new ObjMessage());
            if (insedGeoFenz) {
                buttonDrawable.setStroke(ButtonStroke, Color.GREEN);
            }else
                buttonDrawable.setStroke(ButtonStroke, Color.RED);
        }
        ALreuck.setBackground(buttonDrawable);
    }

    //call it back from the container
    public void refresh (String TheBmzId){
        BMZID = TheBmzId;
        refresh(); //fill in new elements
    }

    /**
     * An empty id keeps the BMZID from the arguments, which is the case while the container has
     * none yet; the screen is refreshed either way. A null id would throw on isEmpty.
     */
    @Override
    public void passItOn(String BMZId){
        if (!BMZId.isEmpty())
            BMZID=BMZId;
        refresh();
    }


    // call it back from the activity iitself
    public void refresh(){

        ObjMessage ToDetail1 = null;
        ObjMessage ToDetail2 = null;
        MessageDBHelper dbMessage = MessageDBHelper.getInstance(ctx);
        if (!BMZID.isEmpty()) {

            // show or hide the sirens
            dbMessage.getActiveUE(BMZID);
            // Sirens are shown while getActiveUE returns anything for this BMZ.
            if (dbMessage.getActiveUE(BMZID)!= null){
                if (Sirene1 != null)
                    Sirene1.setVisibility(View.VISIBLE);
                if (Sirene2 != null)
                    Sirene2.setVisibility(View.VISIBLE);
            }else {
                if (Sirene1 != null)
                    Sirene1.setVisibility(View.GONE);
                if (Sirene2 != null)
                    Sirene2.setVisibility(View.GONE);
            }

            // check first for BMZ Steuerung, anyhow, fill into detail panes
            ObjMessage TheMsgSTRG = dbMessage.getSteuerung(BMZID);
            // A control message is shown as its text5 in red; with none, the line is cleared.
            if (TheMsgSTRG!=null){
                // ok, we have something to tell
                StrGText.setText(TheMsgSTRG.getText5());
                StrGText.setTextColor(Color.RED);
            }else
                StrGText.setText("");

             // Oldest and newest messages for this BMZ; either can be null.
             ToDetail1 = dbMessage.getoldest(BMZID);
             ToDetail2 = dbMessage.getnewest(BMZID);
            if (ToDetail1!=null){
                // Location is checked only on the "Alarm" tab. Other tabs test with insedGeoFenz
                // left over from earlier checks, such as those run by the button-status calls in
                // onCreateView.
                if (TabName.equals("Alarm"))
                    checkLocation(ToDetail1);
                testMsgforActionERK(ToDetail1);
                testMsgforActionRes(ToDetail1);
            }
            if (ToDetail2!=null){
                if (TabName.equals("Alarm"))
                    checkLocation(ToDetail2);
                testMsgforActionERK(ToDetail2);
                testMsgforActionRes(ToDetail2);
            }

            // With no messages at all, both buttons are disabled and get their geofence border.
            if (ToDetail1 == null & ToDetail2 == null){ // dont show action on an empty page
               ErkButtonStatus(false);
               RueckButtonStatus(false);
            }
            // anyhow, the last test
            if (dbMessage.getActiveErktime(BMZID)) {
                ErkButtonStatus(true);
            }

            // swap order for the painting order
            if (ToDetail1 != null){
                fillDetail(ToDetail1, includedLayout1);
                fillDetail(ToDetail2,includedLayout2);
            }else {
                fillDetail(ToDetail2,includedLayout1);
                fillDetail(ToDetail1,includedLayout2);
            }

        }else{
        // Without a BMZID only the control text is cleared; panes and sirens keep what they
        // showed.
        StrGText.setText("");
        }
    }

    public String getTabName(){
        return TabName;
    }

    /**
     * Does nothing when the pane view is null, and then InFirst and InSecound are not updated
     * either. Any view id other than R.id.first is recorded as the second pane.
     */
    private void fillDetail( ObjMessage onlyone, View Detailitem){

        if (Detailitem != null) {

            TextView alarmhead;
            TextView detail;
            TextView adate;
            TextView aBMZ;
            TextView aPos;

            alarmhead=  Detailitem.findViewById(R.id.alarm_header);
            detail=     Detailitem.findViewById(R.id.alarm_detail);
            adate=      Detailitem.findViewById(R.id.alarm_date);
            aBMZ =      Detailitem.findViewById(R.id.BMZID);
            aPos =      Detailitem.findViewById(R.id.ArrPosition);
            // esure the deliver offer gets the correct array
            if (Detailitem.getId()== R.id.first)
                InFirst=onlyone;
            else
                InSecound=onlyone;
            // A filled pane gets a red border if a plan exists for the message's detector position
            // and plan number; otherwise the border matches the background.
            if ((onlyone!=null)){

                GradientDrawable buttonDrawable = new GradientDrawable();
                buttonDrawable.setCornerRadius(5);
                buttonDrawable.setColor(ColordetailVBack);
                BMPlanManagement actPlanMgt = new BMPlanManagement(ctx, BMZID,
                        onlyone.getMelderPos(), onlyone.getPlanNo());
                // faster than display the plan is to check
                if (actPlanMgt.HasPlan()) {
                    buttonDrawable.setStroke(ButtonStroke, ColorhasPlanSignal);
                }else
                    buttonDrawable.setStroke(ButtonStroke, ColordetailVBack);

                Detailitem.setBackground(buttonDrawable);
                //fill in the values
                alarmhead.setTextSize(18);
                // The header joins text1 to text4 with single spaces; a reset alarm shows it in
                // gray, otherwise in the message's active colour.
                alarmhead.setText(onlyone.getText1()+" "+ onlyone.getText2()+" "+onlyone.getText3()+" "+onlyone.getText4());
                detail.setText (onlyone.getText5());
                adate.setText(onlyone.getText6());
                aBMZ.setText((onlyone.getBMZID()));
                // The position field shows the message's internal id, not a detector position.
                aPos.setText(String.valueOf(onlyone.getInternalID()));
                // todo manage the color of the textbox
                if (onlyone.isAlarmReset())
                    alarmhead.setTextColor(Color.GRAY);
                else
                    alarmhead.setTextColor(onlyone.getActivColor());

            }else{
                // An empty pane has all texts cleared and a plain border, so it looks the same as
                // the initial background.
                alarmhead.setText("");
                detail.setText("");
                adate.setText("");
                aBMZ.setText("");
                aPos.setText("");
                GradientDrawable buttonDrawable = new GradientDrawable();
                buttonDrawable.setCornerRadius(5);
                buttonDrawable.setColor(ColordetailVBack);
                buttonDrawable.setStroke(ButtonStroke, ColordetailVBack);
                Detailitem.setBackground(buttonDrawable);
            }
        }
    }

    /**
     * Applies only to messages whose ID2 is "1" or "111" and that allow action; any other message
     * disables the start button. The button is enabled when RST is at least 2 and the device is
     * inside the geofence, or when the message already carries the intAct flag. Example: RST "2"
     * and inside enables it; RST "1", outside and no flag disables it. A non-numeric RST is caught
     * and leaves the button as it was. The return value is always false.
     */
    private boolean testMsgforActionERK(ObjMessage TheMsg) {
        // enable they Button, 2 lines down pulled out Criterias for a Erkundungszeit
        //RST >= 2 monitored zone
        settings save = new settings(ctx);
        try {
            int rst;
            rst = Integer.valueOf(save.getRST(BMZID));
        //todo take the toggle button for setting up the mode, then time and within !!!
        if (((TheMsg.getID2().equals("1")) | (TheMsg.getID2().equals("111"))) & ((TheMsg.isallowAction()))) {
            if  (!(((rst >= 2) & insedGeoFenz) | TheMsg.is_allowIntAct())){
                // default or time outed, if not it !!!
                if (!TheMsg.is_allowIntAct()){
                    ErkButtonStatus(false);
                }
            }else {
                ErkButtonStatus(true);
                if (!TheMsg.is_allowIntAct()) {
                    // The flag is stored once, in the object and in the database, so later
                    // refreshes keep the button enabled even after leaving the geofence.
                    TheMsg.set_allowIntAct(true);
                    MessageDBHelper dbMessage = MessageDBHelper.getInstance(ctx);
                    dbMessage.setMessageIntActAllowed(TheMsg.getMessageID(), TheMsg.getBMZID());
                }
            }
        } else
            ErkButtonStatus(false);
        }
        catch( NumberFormatException nfe)
        {
            // inorieren wir den fehler
        }
        return false;
    }

    /**
     * Same rule as testMsgforActionERK for the reset button, but without the ID2 and allow-action
     * condition. Example: RST "3" and inside enables it and stores the flag; RST "1" and outside
     * disables it unless the flag was stored earlier. It always returns false.
     */
    private boolean  testMsgforActionRes (ObjMessage TheMsg) {
        // enable they Button, 2 lines down pulled out Criterias for a Erkundungszeit
        //RST >= 2 monitored zone
        settings save = new settings(ctx);
        try {
            int rst;
            rst = Integer.valueOf(save.getRST(BMZID));
            // default or time outed, if not it !!!
            if ((((rst >= 2) & insedGeoFenz) | TheMsg.is_allowIntAct())) {
                RueckButtonStatus(true);
                if (!TheMsg.is_allowIntAct()) {
                    TheMsg.set_allowIntAct(true);
                    MessageDBHelper dbMessage = MessageDBHelper.getInstance(ctx);
                    dbMessage.setMessageIntActAllowed(TheMsg.getMessageID(), TheMsg.getBMZID());
                }
            } else {
                if (!TheMsg.is_allowIntAct()) {
                    RueckButtonStatus(false);
                }
            }
        }
        catch( NumberFormatException nfe)
        {
            // inorieren wir den fehler
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a live, non-mock location is tested. The message's checksum picks the BMZ geofence;
     * without geo data, insedGeoFenz is left unchanged. An exact hit sets it to true. Otherwise a
     * second test widens the check by the reported accuracy: a hit sets it to true, and a miss
     * sets it to false. Any exception is printed and leaves the flag as it was.
     */
    private void checkLocation(ObjMessage onlyone){
        //tricking things to not using the constructor, because this could be a local issue and the object is a singleton

        boolean hasLocObj = myLocation !=null;

        // ok there could be a chance in the action of adding and deleting an obj while context is refreshed
        if ((myLocation.isLocStatlive())&(hasLocObj)) {
            try {
                if (!myLocation.isMockLocation()) {
                    try {
                        myLocation.getAccuracy();
                    } catch (Exception e){
                        System.out.println( e.getMessage() );
                    }
                    try {
                        BMZLocation actualBMZ = new BMZLocation(ctx, BMZID, onlyone.getXorCheckSum());
                        if (actualBMZ.HasGeoData()) {
                            if (actualBMZ.InsideLocation(myLocation.getActualPos())) {
                                insedGeoFenz = true;

                            } else {
                                if (actualBMZ.InsideLocation_acc(myLocation.getActualPos(), myLocation.getAccuracy())) {
                                    // ok we are within structural geolocation
                                    if (!onlyone.is_allowIntAct()){ // the toggle only once
                                        Toast.makeText(ctx.getApplicationContext(),
                                                "Mit Accuracy zweit geprüft!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    insedGeoFenz = true; //release the actions buttons
                                } else {
                                    insedGeoFenz = false;
                                }
                                if (!myLocation.isRefreshed()){
                                    onlyone.is_allowIntAct();
                                }
                            }
                        }

                    } catch (Exception e){
                        System.out.println( e.getMessage() );
                    }
                }

            } catch (Exception e){
                System.out.println( e.getMessage() );
            }
        }
    }

    /**
     * Hands the pane's message, possibly null, together with the current BMZID to ShowBMZPlan to
     * display its plan.
     */
    private void ShowBMZPlan(ObjMessage TheOne) {
        ShowBMZPlan showbmzplan = new ShowBMZPlan(ctx);
        showbmzplan.ShowBMZPlan_N(TheOne,BMZID);
    }



} // end klasse
