/*
 * Turns one incoming push payload, a map of keys such as ID2, BMZID and text1 to text6, into a
 * stored, notified and broadcast message, or runs a command it carries. Each constructor runs a
 * fixed chain: parsFCM reads the map and either builds msg, performs a side effect, or drops the
 * payload by leaving msg null. addTabPosition then uses the type code in ID2 to pick the tab,
 * colour and flags. SaveandRefresh finally writes the message, raises a notification and
 * broadcasts an update. The steps pass state through the fields msg, TABName, CallACK and
 * BMZKarte, so they must run in this order and only while msg is non-null.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class FCMParser{

    private Context ctx;
    /**
     * Raw payload; values are read with toString, so a key that a branch needs but the map lacks
     * throws a NullPointerException out of the constructor.
     */
    private Map FCMMessage;
    /**
     * Stays null when the payload is dropped or fully handled inside parsFCM; the constructors
     * test it before tabbing and saving.
     */
    private ObjMessage msg = null;
    /**
     * Read from settings for this unit; stays -1 when the stored value is not numeric, which also
     * switches off the NOSIG visibility check.
     */
    private int BMZuserID = -1;
    /**
     * Neither returnBMZ nor MultiBMZ is reassigned in this class, so every built message gets
     * position 0 and MultiBMZ false.
     */
    private int returnBMZ = 0;
    private boolean MultiBMZ = false;
    private boolean RemoveMSG = false;
    private boolean ConnectionStatus = true;
    /**
     * Set only when a registration (type 16) carries KARTE "1"; it adds the "Karte" extra to the
     * broadcast.
     */
    private boolean BMZKarte = false;
    /**
     * Set by addTabPosition and sent as the "Tab" extra of the update broadcast.
     */
    private String TABName = "";
    /**
     * Set only for type 13, where it adds the unit's phone number to the broadcast.
     */
    private boolean CallACK = false;
    private String msgOrigin  = "";


    /**
     * Push path: the origin is fixed to "PUSH", the broadcast is always sent and the unit's
     * last-push time is updated.
     */
    FCMParser(Context con, Map remote){
        ctx = con;
        FCMMessage =  remote;
        msgOrigin = "PUSH";
        parsFCM();
        if(msg != null) {
            addTabPosition();
            SaveandRefresh(true);
            // Prints the unit's previous push time before the next line overwrites it with now;
            // dropped payloads leave the stored time untouched.
            System.out.println(new settings(ctx).getLastPush(msg.getBMZID()));
            new settings(ctx).setLastPush(msg.getBMZID(), Calendar.getInstance().getTime() );
        }
    }

    /**
     * Caller-supplied origin; inforeg only decides whether the update broadcast is sent, and the
     * last-push time is not touched here.
     */
    FCMParser(Context con, Map remote, boolean inforeg, String orign){
        ctx = con;
        FCMMessage =  remote;
        msgOrigin = orign;
        parsFCM();
        if(msg != null){
            addTabPosition();
            SaveandRefresh(inforeg);
        }
    }

    /**
     * Needs addTabPosition to have run first, since it supplies storeMessage, the notification
     * flag, TABName and CallACK.
     */
    private void SaveandRefresh(boolean inforeg){
        // Uses non-short-circuit & so both sides are evaluated; nothing is saved or sent when
        // either is false, as for IP updates (7, 14) and delete responses (300).
        if(new settings(ctx).getBMZconnectionStatus() & msg.isStoreMessage()){
            long savID = MessageDBHelper.getInstance(ctx).write2DB(msg);
            if(new debugit().isDebug()) {
                System.out.println(savID);
            }
            // A notification needs both flags: addTabPosition clears Shownotification for log and
            // control types, and NOSIG can clear visibility for this user.
            if(msg.Shownotification() & msg.isVisibel()){
               new CreateNotification_wear(ctx, msg);
            }
            Intent upDate = new Intent( "android.intent.action.UPDATE" );
            upDate.putExtra( "Protconv", "Update List!" );
            upDate.putExtra( "Tab", "" + TABName );
            upDate.putExtra( "Refresh", "YES" );
            // Joins text1 and text3 with a dash, so text1 "A" and text3 "B" give "A-B".
            upDate.putExtra( "MSGTYPE", "" + msg.getText1() + "-" + msg.getText3() );
            if(CallACK){
                upDate.putExtra( "Phone","" + msg.getPhoneNr() );
            }
            if(BMZKarte){
                upDate.putExtra( "Karte","Einlernen" );
            }
            // The database write and notification above happen whatever inforeg is; only the
            // broadcast depends on it.
            if(inforeg){
               ctx.sendBroadcast( upDate );
            }

        }
    }

    private void parsFCM(){

        if(new debugit().isDebug() ) {
            dumpIntent(FCMMessage);
        }
            // Every message starts from the mandatory ID2 and BMZID; a non-numeric ID2 makes the
            // parse below throw NumberFormatException and aborts construction.
            msg = new ObjMessage();
            msg.setOrigin(msgOrigin);
            msg.setID2(FCMMessage.get("ID2").toString());
            msg.setBMZID(FCMMessage.get("BMZID").toString());
            int id = Integer.valueOf(msg.getID2());
            FCMMessage.get("IP").toString();
            settings s = new settings(ctx);
            s.getMAC(msg.getBMZID());
            // Unparsable user IDs are ignored so the field keeps -1.
            try { BMZuserID = Integer.valueOf(s.getBMZUserID(msg.getBMZID())); } catch (NumberFormatException e) {}
            // A missing or non-numeric Filter becomes mask 0.
            int Filter = 0;
                if(FCMMessage.containsKey("Filter")){
                    try {
                        Filter = Integer.valueOf(FCMMessage.get("Filter").toString());
                    }catch (NumberFormatException e){
                        Filter = 0;
                    }
                }

            if(FCMMessage.containsKey("KMLPS")){
                try{
                    // A KMLPS value that is not a number is recorded as -1 rather than rejected.
                    msg.setXorCheckSum(Integer.valueOf(FCMMessage.get("KMLPS").toString()));
                }catch (NumberFormatException e){
                    msg.setXorCheckSum(-1);
                }
            }

            // NOSIG is a bitmask of users to silence; its parse is not guarded, and zero or
            // negative values leave visibility unchanged.
            if(FCMMessage.containsKey("NOSIG")){
                int nosig = Integer.valueOf(FCMMessage.get("NOSIG").toString());
                if(nosig > 0){
                    // The binary digits are read as a decimal BigInteger only so %010d can
                    // left-pad them with zeros to at least ten characters.
                    String s1 = String.format("%010d",new BigInteger(Integer.toBinaryString(nosig)));
                    if(BMZuserID >= 0) {
                        // Counts from the right, so bit 0 belongs to user 0. Example: NOSIG 5
                        // gives "0000000101"; user 0 reads index 9 ('1') and is hidden, user 1
                        // reads index 8 ('0') and stays visible.
                        int p = s1.length() - (BMZuserID + 1);
                        try{
                            if (s1.charAt(p) == '1') {
                                msg.setVisibel(false);
                            }
                        }catch (Exception e){
                            msg.setVisibel(true);
                        }
                    }
                }
            }

            boolean toStore = false;
            // With text6 present the message is kept only if it parses as a date; empty text6 is
            // dropped with a warning and unparsable text6 is dropped silently.
            if(FCMMessage.containsKey("text6")) {
                String Time = FCMMessage.get("text6").toString();
                if(!Time.isEmpty()) {
                    dataChecker mytime = new dataChecker(Time);
                    if (mytime.isDate()) {
                        toStore = true;
                    }
                }else {
                    toStore = false;
                    Log.w("Protconv", "TEXT 6 is Empty no Date and Time - message killed");
                }
            }else {
                // Without text6 the message is kept and stamped with the current time, e.g.
                // "14:05:09 03.02.24" for this pattern.
                SimpleDateFormat df = new SimpleDateFormat( "HH:mm:ss dd.MM.yy" );
                msg.setStrDate(df.format(new Date()));
                toStore = true;
            }

            if(!toStore){
                // Nulling here makes both constructors skip tabbing and saving.
                msg = null;
            } else {
                // Cases fall through in groups; each group ends in one shared block of
                // assignments.
                switch (id) {
                    case 110:
                        // Alarm
                    case 111:
                        // letzter Alarm
                    case 120:
                        // Störung
                    case 121:
                        // letzte Störung
                    case 220:
                        // Log
                    case 221:
                        // Letzter Log
                    case 1:
                        // Externer Alarm MMI-2XX
                    case 2:
                    case 3:
                        // Störung
                    case 4:
                        // Abschaltung
                    case 5:
                        // Meldung
                    case 6:
                        // Inspektion
                    case 8:
                        // Delete Mesage
                    case 10:
                        // NFC Card
                    case 11:
                        // Löschen aller Daten im Gerät
                    case 12:
                        // Fern Aus
                    case 15:
                        // STOP PRogramm
                        msg.setID1(FCMMessage.get("ID1").toString().trim());
                        msg.setText1(FCMMessage.get("text1").toString().trim());
                        msg.setText2(FCMMessage.get("text2").toString().trim());
                        msg.setText3(FCMMessage.get("text3").toString().trim());
                        msg.setText4(FCMMessage.get("text4").toString().trim());
                        msg.setText5(FCMMessage.get("text5").toString().trim());
                        msg.setText6(FCMMessage.get("text6").toString().trim());
                        msg.setStrDate(FCMMessage.get("text6").toString().trim());
                        msg.setMessageID(Integer.valueOf(FCMMessage.get("MessageID").toString().trim()));
                        msg.setBMZVectorPos(returnBMZ);
                        msg.setMultiBMZ(MultiBMZ);
                        msg.setFilterMask(Filter);
                        break;

                    case 7:
                        // IP Update
                    case 14:
                        // IP updates keep only ID1 and a fixed label; addTabPosition marks them
                        // not to be stored.
                        msg.setID1(FCMMessage.get("ID1").toString().trim());
                        msg.setText1("IP Update");
                        msg.setBMZVectorPos(returnBMZ);
                        msg.setMultiBMZ(MultiBMZ);
                        msg.setFilterMask(Filter);
                        SimpleDateFormat df = new SimpleDateFormat( "HH:mm:ss dd.MM.yy" );
                        // Replaces any text6 date with the receive time.
                        msg.setStrDate(df.format(new Date()));
                        break;

                    case 9:
                        // Copies the message, then removes this unit from the settings;
                        // addTabPosition files it under tab 6 without notification.
                        msg.setID1(FCMMessage.get("ID1").toString().trim());
                        msg.setText1(FCMMessage.get("text1").toString().trim());
                        msg.setText6(FCMMessage.get("text6").toString().trim());
                        msg.setStrDate(FCMMessage.get("text6").toString().trim());
                        msg.setMessageID(Integer.valueOf(FCMMessage.get("MessageID").toString().trim()));
                        msg.setBMZVectorPos(returnBMZ);
                        msg.setMultiBMZ(MultiBMZ);
                        msg.setFilterMask(Filter);
                        new settings(ctx).removeBMZID(msg.getBMZID());
                        break;

                    case 13:
                        // Keeps the bare message (origin, ID2, BMZID); addTabPosition turns it
                        // into an acknowledgement that puts the phone number into the broadcast.
                        break;

                    case 16:

                        // Anmeldung OK
                        msg.setText1(FCMMessage.get("text1").toString());
                        if(FCMMessage.containsKey("text2")) msg.setText2(FCMMessage.get("text2").toString());
                        msg.setText6(FCMMessage.get("text6").toString());
                        msg.setStrDate(FCMMessage.get("text6").toString());
                        // A unit marked temporary becomes permanent once its registration is
                        // confirmed.
                        if(new settings(ctx).isTempBMZ(msg.getBMZID())){
                            new settings(ctx).setTempBMZ(msg.getBMZID(), false);
                        }

                        if(FCMMessage.containsKey("kml")){
                            String KMLFile = FCMMessage.get("kml").toString();
                            new theKMLFile(ctx, msg.getBMZID(), KMLFile);
                        }

                        if(FCMMessage.containsKey("PIN")){
                            String PIN = FCMMessage.get("PIN").toString();
                            new settings(ctx).setPin(msg.getBMZID(), PIN);
                        }

                        if(FCMMessage.containsKey("TAG")){
                            String tag = FCMMessage.get("TAG").toString();

                            // Uses non-short-circuit &; an empty TAG or the literal "#123*" (any
                            // case) leaves the stored value as it was.
                            if(!tag.isEmpty() & !tag.equalsIgnoreCase("#123*") ) {
                                new settings(ctx).setIMEI(msg.getBMZID(),FCMMessage.get("TAG").toString());
                            }


                        }
                        if(FCMMessage.containsKey("KARTE")) {
                            NfcAdapter mnfcAdapter = NfcAdapter.getDefaultAdapter(ctx);
                            // Only warns when the device has an NFC adapter that is switched off;
                            // the KARTE value is still applied below.
                            if (mnfcAdapter != null && !mnfcAdapter.isEnabled()) {
                                Toast meinToast = Toast.makeText(ctx, "NFC ist ausgeschaltet! Die Anmeldung bitte wiederholen.", Toast.LENGTH_SHORT);
                                meinToast.show();
                            }
                            // Values other than "0" and "1" change neither the NFC setting nor
                            // BMZKarte.
                            if(FCMMessage.get("KARTE").toString().equals("0")) {
                                new settings(ctx).setAllowNFC(false);
                                BMZKarte = false;
                            } else if(FCMMessage.get("KARTE").toString().equals("1")){
                                new settings(ctx).setAllowNFC(true);
                                BMZKarte = true;
                            }
                        }

                        if(FCMMessage.containsKey("WEARSEC")){
                            String wearSec = FCMMessage.get("WEARSEC").toString();
                            GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder( ctx )
                                    .addApi( Wearable.API ).build();
                            // connect() returns before the connection exists; the data item below
                            // is queued on this client.
                            mGoogleApiClient.connect();

                            PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/ProConWearSecure");
                            // The time stamp makes each data item unique
                            putDataMapReq.setUrgent();
                            putDataMapReq.getDataMap().putLong("Time", System.currentTimeMillis());
                            // Any value other than "TRUE" in any case switches wear security off,
                            // both on the watch item and in settings.
                            if(wearSec.equalsIgnoreCase("TRUE")) {
                                putDataMapReq.getDataMap().putBoolean("Switch",true);
                                new settings(ctx).setWearSec(true);
                            } else {
                                putDataMapReq.getDataMap().putBoolean("Switch",false);
                                new settings(ctx).setWearSec(false);
                            }

                            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                            // Send the data item to the connected wearables
                            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq);

                        }
                        try {
                            // Reports the registration remotely with this phone's number; the
                            // catch swallows failures such as a missing ID1 so the registration
                            // steps above still stand.
                            ObjMessage logMsg = fillGCMLog(msg.getBMZID());
                            logMsg.setID1(FCMMessage.get("ID1").toString());
                            logMsg.setID2(msg.getID2());
                            if(FCMMessage.containsKey("MMIVER")) {
                                logMsg.setText2(FCMMessage.get("MMIVER").toString());
                            }
                            if(logMsg != null) {
                                new RemoteLogging(ctx, logMsg, true);
                            }
                        }catch (Exception e){};

                        // Starts a listener for this unit using its stored MAC and filter.
                        new MyFireBaseEventListener(ctx,new settings(ctx).getMAC(msg.getBMZID()),new settings(ctx).myFilter(msg.getBMZID()),false);
                        break;

                    // Shared full-copy block for sensor, control and scan types, like the one
                    // above plus the rewrite for 20, 23 and 24.
                    case 18:
                    case 19:
                        // UNSCAN
                    case 20:
                        // ANTI UNSCAN Alarm

                    case 23:
                        // START macro
                    case 24:
                    case 25:
                    case 26:

                    case 100:
                        // Abfrage
                    case 130:
                        // Überhitzt
                    case 140:
                        // temp PIN
                    case 160:
                        // Frostalarm
                    case 170:
                        // Niederdruck
                    case 180:
                        // Meldung Heissgas oder Kälte

                    case 190:
                        // Heissgas

                    case 200:
                        // Sollwert

                    case 210:
                        // Pulldown

                    case 230:
                        // Betriebsstunden

                    case 240:
                        // Hochdruck Alarm

                    case 150:
                    case 151:
                    case 152:
                    case 153:
                    case 154:
                        // Kommandos von HW

                    case 250:
                    case 251:
                    case 252:
                    case 253:
                    case 254:
                    case 260:
                    case 270:
                    case 280:
                    case 290:
                        // SCANN REQ

                        msg.setID1(FCMMessage.get("ID1").toString().trim());
                        msg.setText1(FCMMessage.get("text1").toString().trim());
                        msg.setText2(FCMMessage.get("text2").toString().trim());
                        msg.setText3(FCMMessage.get("text3").toString().trim());
                        msg.setText4(FCMMessage.get("text4").toString().trim());
                        msg.setText5(FCMMessage.get("text5").toString().trim());
                        msg.setText6(FCMMessage.get("text6").toString().trim());
                        msg.setStrDate(FCMMessage.get("text6").toString().trim());
                        msg.setMessageID(Integer.valueOf(FCMMessage.get("MessageID").toString().trim()));
                        msg.setBMZVectorPos(returnBMZ);
                        msg.setMultiBMZ(MultiBMZ);
                        msg.setFilterMask(Filter);
                        // Runs after copying, so addTabPosition sees 900 rather than the original
                        // code and also turns the notification off.
                        if(id == 20 | id == 23 | id == 24) msg.setID2("900");  // 900 is sorted into the Steuerung tab
                        break;

                    case 300:
                        // DEL REQ
                        msg.setID1(FCMMessage.get("ID1").toString().trim());
                        msg.setText1(FCMMessage.get("text1").toString().trim());
                        msg.setText2(FCMMessage.get("text2").toString().trim());
                        msg.setText3(FCMMessage.get("text3").toString().trim());
                        msg.setText4(FCMMessage.get("text4").toString().trim());
                        msg.setText5(FCMMessage.get("text5").toString().trim());
                        msg.setText6(FCMMessage.get("text6").toString().trim());
                        msg.setStrDate(FCMMessage.get("text6").toString().trim());
                        msg.setMessageID(Integer.valueOf(FCMMessage.get("MessageID").toString().trim()));
                        msg.setMultiBMZ(MultiBMZ);
                        MessageDBHelper.getInstance(ctx).FirbaseDBdeletRsponse(msg);

                        break;

                    case 301:
                        // Restart request
                        s.setBMZStart(msg.getBMZID(), true);
                        Intent rerun = new Intent( "android.intent.action.UPDATE" );
                        rerun.putExtra("FireBaseReload", "true");
                        ctx.sendBroadcast(rerun);
                        break;

                    case 22:
                        //FTP CMD
                        msg.setText1("FtpHost " + FCMMessage.get("FtpHost").toString());
                        msg.setText2("FtpUser " + FCMMessage.get("FtpUser").toString());
                        msg.setText3("FtpPass ****");
                        msg.setText4("FtpPort " + FCMMessage.get("FtpPort").toString());
                        msg.setText5("FtpDir " + FCMMessage.get("FtpDir").toString());
                        msg.setMessageID(Integer.valueOf(FCMMessage.get("MessageID").toString()));
                        Intent ft = new Intent( ctx, ftpdownload.class);
                        ft.putExtra("FtpHost",FCMMessage.get("FtpHost").toString());
                        ft.putExtra("FtpUser",FCMMessage.get("FtpUser").toString());
                        ft.putExtra("FtpPass",FCMMessage.get("FtpPass").toString());
                        ft.putExtra("FtpPort",FCMMessage.get("FtpPort").toString());
                        ft.putExtra("FtpDir",FCMMessage.get("FtpDir").toString());
                        ft.putExtra("MessageID",FCMMessage.get("MessageID").toString());
                        ft.putExtra("IP",FCMMessage.get("IP").toString());
                        ft.putExtra("BMZID",FCMMessage.get("BMZID").toString());
                        ft.putExtra("BMZUserID",""+ BMZuserID);
                        ft.putExtra("Filter",""+ FCMMessage.get("Filter").toString());
                        ctx.startService(ft);
                        if (new debugit().isDebug()) {
                            if(msg != null) {
                                new RemoteLogging(ctx, msg);
                            }
                        }
                        // The FTP message is logged in debug mode only and then dropped, so
                        // nothing is stored or broadcast.
                        msg = null;
                        break;

                    default:
                        // unknown message type
                        msg = null;
                }
                // Debug-only copy of every surviving message to remote logging, after the switch
                // has finished filling it.
                if(new debugit().isDebug() && msg != null) {
                    new RemoteLogging( ctx, msg );
                }
                if(id == 11){
                }
            }
        }

    /**
     * Re-reads ID2, which parsFCM may have rewritten to 900, and assigns tab index, colour,
     * validity, reset, check and notification flags.
     */
    private void addTabPosition() {
        if(new debugit().isDebug()) {
            Log.d("Protconv", "dmControl: payload = " + msg.getText1());
        }
        int MMIid = Integer.valueOf(msg.getID2());
        switch (MMIid) {
            // ROT FARBE
            case 1: // Externer Alarm WS5 MMI-2XX
            case 2:
            case 18:
            case 19:
            case 110: // Alarm
            case 111: // letzter Alarm
            case 100: // Abfrage
            case 190: // Heissgas
                msg.setActivColor( Color.RED );
                msg.setTab( 0 );
                TABName = "Alarm";
                msg.setValid( true );
                msg.setChecked( false );
                // Only pushed alarms select their unit; the case-insensitive compare matches the
                // "PUSH" origin the first constructor sets.
                if(msgOrigin.equalsIgnoreCase("Push")){
                    new settings( ctx ).setSelectedBMZ( msg.getBMZID() );
                }
                break;
            // GELB FARBE
            case 3: // Störung
            case 121: // letzte Störung
            case 120: // Störung
                msg.setActivColor( Color.YELLOW );
                msg.setTab( 1 );
                TABName = "Störung";
                msg.setValid( true );
                msg.setAlarmReset( false );
                break;
            // TÜRKIS FARBE
            case 5: // Meldung
            case 130: // Überhitzt
            case 160: // Frostalarm
            case 180: // Meldung Heissgas oder Kälte
                msg.setActivColor( Color.rgb( 30, 195, 255 ) );
                msg.setTab( 4 );
                TABName = "Meldung";
                msg.setValid( true );
                msg.setAlarmReset( false );
                break;
            //GRÜN FARBE
            case 15: // Programm STOP
            case 150: // Kommandos von HW
                msg.setActivColor( Color.rgb( 69, 139, 0 ) );
                msg.setTab( 3 );
                TABName = "Steuerung";
                msg.setValid( true );
                msg.setAlarmReset( false );
                break;
            // Same tab and colour as the group above, but with notifications turned off.
            case 23: // START macro
            case 24: // END macro
            case 25:
            case 26:
            case 151: // Pumpe Aus
            case 152: // Pumpe Ein
            case 153: // Glocke An
            case 154: // Glocke Aus
            case 900:
                msg.setActivColor( Color.rgb( 69, 139, 0 ) );
                msg.setTab( 3 );
                TABName = "Steuerung";
                msg.setValid( true );
                msg.setAlarmReset( false );
                msg.setShownotification( false );
                break;
            // Abschaltung GELB FARBE
            case 4: // Abschaltung
            case 140: // temp PIN
                msg.setActivColor( Color.YELLOW );
                msg.setTab( 2 );
                TABName = "Abschaltung";
                msg.setValid( true );
                msg.setAlarmReset( false );
                break;
            // No colour is set here, so the message keeps whatever ObjMessage starts with.
            case 6: // Inspektion
            case 170: // Niederdruck
                msg.setTab( 5 );
                TABName = "Inspektion";
                msg.setValid( true );
                msg.setAlarmReset( true );
                break;
            case 10:
            case 16: // Anmeldung OK
            case 220: // Log
            case 221: // letzter Log
            case 200: // Sollwert
            case 210: // Pulldown+
            case 230: // Betriebsstunden
            case 240: // Hochdruck Alarm
            case 250: // Notabschaltung RIDER
            case 251: // PROG NEU STARTEN Quitt. VPS
            case 252: // EIN RIDER Quitt. VPS
            case 253: // AUS RIDER Quitt. VPS
            case 254: // Notabschaltung AM WERK
            case 260: // Fühler Alarm
            case 270: // Start DHG
            case 280: // Pulldown-
            case 290: // Motorschutz
                // Log entries are stored as not valid and never notify.
                msg.setTab( 6 );
                TABName = "Log";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setShownotification( false );
                break;

            case 8: // Delete Mesage
                msg.setTab( 6 );
                // Filed in tab 6 but broadcast with the tab name "Alarm".
                TABName = "Alarm";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setShownotification( false );
                break;
            case 9:
                msg.setTab( 6 );
                TABName = "Not Tabe";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setShownotification( false );
                break;
            // NULL FARBE
            case 11: // Löschen aller Daten im Gerät
                msg.setTab( 4 );
                TABName = "Meldung";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setShownotification( false );
                break;
            case 12: //Fern Aus
            case 20: // Anti UNSCAN
                msg.setTab( 0 );
                TABName = "Alarm";
                msg.setValid( true );
                break;
            case 17:
                msg.setTab( 10 );
                TABName = "NO TAB";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setChecked( false );
                msg.setShownotification( false );
                break;
            case 7:
                // IP UPDATE
            case 14:
            {
                // Not stored, so SaveandRefresh does nothing for IP updates.
                msg.setStoreMessage(false);
                break;
            }
            case 13:
                // ACK vom VPS
                msg.setTab( 0 );
                TABName = "Alarm";
                msg.setValid( false );
                msg.setAlarmReset( true );
                msg.setChecked( true );
                msg.setShownotification( false );
                // Makes SaveandRefresh add the phone number to the broadcast.
                CallACK = true;
                break;
            case 300:
                // Already handled by the database helper in parsFCM, so it is not written again.
                msg.setStoreMessage(false);
                break;
            default:
                // Any code not listed, such as the restart request 301, is neither stored nor
                // notified.
                msg.setShownotification( false );
                msg.setStoreMessage(false);
                break;
        }
    }

    /**
     * Null when the payload was dropped or fully handled during parsing, e.g. FTP commands.
     */
    public ObjMessage getFCMmsg(){
        return msg;
    }

    public int getBMZuserID(){
        // -1 when the unit's stored user ID was not numeric.
        return BMZuserID;
    }

    public boolean isRemoveMSG(){
        return RemoveMSG;
    }

    public boolean isConnectionStatus(){
        return  ConnectionStatus;
    }

    private ObjMessage fillGCMLog(String BMZID){
        // Builds the registration log entry: this phone's number as text1, the unit ID and a fixed
        // "Firebase " label in text3; the caller adds ID1, ID2 and the optional version.
        ObjMessage log = new ObjMessage();
        String MYNumber = new settings(ctx).getMyPhoneNo();
        log.setText1(MYNumber);
        log.setBMZID( BMZID);
        log.setText3("Firebase ");
        return  log;
    }



    /**
     * Prints each key and value between start and end markers; an empty map prints nothing, not
     * even the markers.
     */
    public static void dumpIntent(Map bundle) {
        if(!bundle.isEmpty()){
            Iterator iterator = bundle.entrySet().iterator();
            System.out.println("---------Dumping Intent start--------------------");
            while (iterator.hasNext()) {
                Map.Entry entry =(Map.Entry) iterator.next();
                System.out.println(entry.getKey() + " = " + entry.getValue());
            }
            System.out.println("---------Dumping Intent end--------------------");
        }

    }

}
