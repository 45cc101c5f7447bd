package at.rendatia.procondroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***************************************
 * Contains methods to handle user settings
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
public class settings {

    // All settings live in the default shared preferences. Values for one BMZ are stored under a
    // prefix plus the id, e.g. "PIN" + "17" gives the key "PIN17".
    private SharedPreferences UserData;// save settings in SharedPreferences
    // In-memory copy of the stored "BMZID" string set. It is stored as a HashSet, so order is not
    // kept across restarts, and an id added twice sits twice here but once in storage.
    private List<String> BMZIDS = new ArrayList<>();   //list of BMZ ID´s
    private Context ctx;

    private String value = "";
    /***************************************
     * @param ctx context
     * constructor of setting class
     */
    settings(Context ctx) {
        this.ctx = ctx;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        UserData = sharedPreferences;
        // Fills BMZIDS once per instance, so each settings object sees the ids stored at the time
        // it was built.
        loadBMZ();
    }

    /***************************************
     * @param fcmToken firebase token
     * set firebase token
     */
    public void setToken(String fcmToken) {
        // getToken gives "" when none is stored, so the first real token is always written. Tokens
        // differing only in case count as equal and are not rewritten.
        if (!getToken().equalsIgnoreCase(fcmToken)) {
            SharedPreferences.Editor editor = UserData.edit();
            editor.putString("FCMToken", fcmToken);
            // commit writes synchronously, unlike the apply calls elsewhere.
            editor.commit();
        }
    }

    /***************************************
     * @return firebase token
     * reads the firebase token
     */
    public String getToken() {
        return (UserData.getString("FCMToken", ""));
    }

    /***************************************
     * deletes all user settings
     */
    public void deleteAllSettings() {
        SharedPreferences.Editor editor = UserData.edit();
        // Only the stored values are cleared. BMZIDS in this instance keeps its ids until a new
        // settings object is built.
        editor.clear();
        editor.apply();
    }

    /***************************************
     * @param id adds BMZID to list of BMZIDS
     */

    public void addBMZID(String id) {
        File lFile = null;
        // The whole list is stored again as a new set each time, so the stored set always matches
        // the list minus duplicates.
        BMZIDS.add(id);
        SharedPreferences.Editor editor = UserData.edit();
        Set<String> set = new HashSet<>();
        set.addAll(BMZIDS);
        editor.putStringSet("BMZID", set);
        editor.apply();
        //Create directory structure

        File nFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/proconfire/" + id);
        // The folder and readme are created only the first time for an id. mkdir creates just the
        // last level, so the proconfire folder must already exist for the readme to be written.
        if (!nFile.exists()) {
            nFile.mkdir();
            try {
                lFile = new File(nFile, "readme.txt");
                FileWriter fw = new FileWriter(lFile);
                fw.append("Ort zur Speicherung von Brandschutzplänen für die Anlage " + id);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lFile.setExecutable(true);
            lFile.setReadable(true);
            lFile.setWritable(true);
            // The scan makes the readme visible to other apps and to USB file browsing.
            MediaScannerConnection.scanFile(ctx, new String[]{lFile.toString()}, null, null);
        }
        // Receivers get the id under "BMZAdd". A null id arrives as the text "null".
        Intent intent = new Intent("android.intent.action.UPDATE").putExtra("BMZAdd", "" + id);
        ctx.sendBroadcast(intent);
    }

    /***************************************
     * @param id BMZID of BMZ
     * @return true if BMZ was removed
     * removes BMZ from list of BMZIDS
     */
    public boolean removeBMZID(String id) {
        boolean lB = false;
        SharedPreferences.Editor editor = UserData.edit();
        try {
            // Only these prefixes are removed. Start, Notify, Sound, vib, NOISE, Speach, SN, NFC,
            // Temp and LastPush stay stored and apply again if the same id is added later.
            editor.remove("IP" + id);
            editor.remove("UserID" + id);
            editor.remove("PIN" + id);
            editor.remove("RST" + id);
            editor.remove("PhoneNo" + id);
            editor.remove("MAC" + id);
            editor.remove("IMEI" + id);
            BMZIDS.remove(id);
            Set<String> set = new HashSet<>();
            set.addAll(BMZIDS);
            editor.putStringSet("BMZID", set);
            // Preferences are committed synchronously before the KML file and messages are
            // deleted. If a later step throws, the id is already gone from storage.
            editor.commit();

            theKMLFile myKML = new theKMLFile(ctx, id);
            // This result is replaced below. The method returns true whenever no exception occurs,
            // whether or not a KML file existed.
            lB = myKML.deleteKML();
            //delete Messages from DB
            MessageDBHelper mDB = MessageDBHelper.getInstance(ctx);
            mDB.deleteBMZ(id);
            Intent intent = new Intent("android.intent.action.UPDATE").putExtra("BMZDel", "" + id);
            ctx.sendBroadcast(intent);
            lB = true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            lB = false;
        }
        return lB;
    }


    /***************************************
     * sends firebase token
     */
    public void sendToken() {
        // One send per known id, and nothing when no BMZ is stored.
        for (String aString : BMZIDS) {
            sendToken(aString);
        }
    }

    /***************************************
     * sends firebase token to specific BMZ
     *
     * @param BMZId BMZID to send token to
     */

    public void sendToken(String BMZId) {
        // Fields are joined with no separators beyond their labels. For example, user id 3, token
        // abc and phone +431 give "BMZUserID:3GCM:abcTelNo:+431".
        new SendData2FirebaseDB(ctx, getMAC(BMZId), getIMEI(BMZId), 2, "BMZUserID:" + getBMZUserID(BMZId) + "GCM:" + getToken() + "TelNo:" + getMyPhoneNo());
    }

    /***************************************
     * loads set of BMZIDs
     */

    private void loadBMZ() {
        // The null default marks a set that was never stored. The returned set is copied into the
        // list rather than kept, since Android forbids changing it.
        Set<String> dBz = UserData.getStringSet("BMZID", null);

        if (dBz != null) {
            BMZIDS.addAll(dBz);
        }
    }

    /***********
     * @return count of BMZIDs
     */
    public int getBMZCount() {
        return (BMZIDS.size());
    }

    /***********
     * @return array of BMZID´s
     */
    public String[] getBMZID() {
        return (BMZIDS.toArray(new String[BMZIDS.size()]));
    }

    /***********
     * @param id BMZID
     * @return true if bmz exists
     */
    public boolean BMZExists(String id) {
        Boolean lB = false;
        for (String aString : BMZIDS) {
            // Exact, case-sensitive match by linear scan.
            if (aString.equals(id)) {
                lB = true;
                break;
            }
        }
        return (lB);
    }

    /***********
     * @param iInd index
     * @return BMZ id
     */
    public String getBMZbyID(int iInd) {
        // Takes a list position, not an id. Throws IndexOutOfBoundsException outside
        // 0..getBMZCount()-1.
        return (BMZIDS.get(iInd));
    }

    /*************
     * @param newcode versioncode
     * saves new versioncode
     */
    public void setVersionCode(int newcode) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putInt("VERSIONCODE", newcode);
        editor.apply();
    }


    /************
     * @return versioncode
     * reads versioncode
     */
    public int getVersionCode() {
        // -1 means no version code was ever saved.
        return (UserData.getInt("VERSIONCODE", -1));
    }

    /*************
     * @param imei mobile imei
     * @param BMZId BMZID
     */

    public void setIMEI(String BMZId, String imei) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("IMEI" + BMZId, imei);
        editor.apply();
    }

    /*************
     * @param BMZId the BMZ ID
     * @return imei of mobile
     */

    public String getIMEI(String BMZId) {
        return (UserData.getString("IMEI" + BMZId, ""));
    }

    /*************
     * @param value the selected BMZ id
     * creates new entry if not exist
     */
    public void setSelectedBMZ(String value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("SelectedBMZ", value);
        editor.apply();
    }

    /*************
     * @return selected BMZ id
     * read the selected BMZ id
     */
    public String getSelectedBMZ() {
        return (UserData.getString("SelectedBMZ", ""));
    }

    /**************
     * @param value boolean value
     * sets start flag and the start flag of each BMZ
     */
    public void setStart(Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Start", value);
        editor.apply();
        // Every known BMZ start flag is set to true, whatever value was passed.
        setStartforEachBMZ();
    }

    /**************
     * @return boolean value
     * reads start flag
     */
    public Boolean getStart() {
        return (UserData.getBoolean("Start", false));
    }

    /**************
     * sets start flag of each BMZ
     */
    private void setStartforEachBMZ() {
        for (String aString : BMZIDS) {
            setBMZStart(aString, true);
        }
    }

    /**************
     * @param value start flag
     * sets the start flag
     */
    public void setBMZStart(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Start" + BMZId, value);
        editor.apply();
    }

    /**************
     * @return boolean value
     * reads start flag
     */
    public Boolean getBMZStart(String BMZId) {
        // The default is true, unlike the global start flag, whose default is false.
        return (UserData.getBoolean("Start" + BMZId, true));
    }


    /**************
     * @param pin the login pin
     * sets the login pin
     */
    public void setPin(String BMZId, String pin) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("PIN" + BMZId, pin);
        editor.apply();
    }

    /*****************
     * @return Date Object
     * get last time of push out
     */
    public Date getLastPush(String BMZId) {
        // A BMZ that was never pushed gives Date(0), the epoch.
        return (new Date(UserData.getLong("LastPush" + BMZId, 0)));
    }

    /*****************
     * @param sync Date object
     * set last time of push out
     */
    public void setLastPush(String BMZId, Date sync) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putLong("LastPush" + BMZId, sync.getTime());
        editor.apply();
    }

    /**************************
     * @return mobile mac
     * gets the mobile MAC
     */
    public String getMAC(String BMZId) {
        return (UserData.getString("MAC" + BMZId, ""));
    }

    /***********************
     * @param mobileMAC the mobile mac
     * set the mobile mac
     */
    public void setMAC(String BMZId, String mobileMAC) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("MAC" + BMZId, mobileMAC);
        editor.apply();
    }

    /***************
     * @return the login pin
     * reads the login pin
     */
    public String getPIN(String BMZId) {
        return (UserData.getString("PIN" + BMZId, ""));
    }

    /***************
     * @param userID the user id
     * sets the user id if set as user
     */
    public void setBMZUserID(String BMZId, String userID) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("UserID" + BMZId, userID);
        editor.apply();
    }

    /*******************
     * @return UserID
     * reads the UserID
     */
    public String getBMZUserID(String BMZId) {
        return (UserData.getString("UserID" + BMZId, ""));
    }

    /****************
     * @param BMZId ID of module
     * @return filter for user group
     * create a filter for a given user id
     */
    public int myFilter(String BMZId) {
        StringBuffer bits = new StringBuffer();
        // Throws NumberFormatException when no user id is stored (the default "") or it is not a
        // number.
        int i = Integer.parseInt(UserData.getString("UserID" + BMZId, "")) + 1;
        int filter = 0;
        // Builds 16 bits with one "1" at position userID, then reverses the string and reads it as
        // binary. For userID 2, "0010000000000000" reversed is "0000000000000100", which is 4. The
        // result equals 1 << userID for ids 0..15, and 0 outside that range.
        for (int t = 0; t < 16; t++) {
            if (t == i - 1) {
                bits.append("1");
            } else {
                bits.append("0");
            }
        }
        filter = Integer.parseInt(bits.reverse().toString(), 2);
        return (filter);
    }

    /****************
     * @param RST radio module settings
     * set the radio module settings
     */

    public void setRST(String BMZId, String RST) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("RST" + BMZId, RST);
        editor.apply();
    }

    /****************
     * @return radio module settings
     * return the radio module settings
     */
    public String getRST(String BMZId) {
        return (UserData.getString("RST" + BMZId, ""));
    }

    /******************
     * @param NFC RFID id
     * save RFID id
     */
    public void setNFC(String BMZId, String NFC) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("NFC" + BMZId, NFC);
        editor.apply();
    }

    /******************
     * @return true if has RFID
     * true if has RFID
     */
    public boolean hasNFC(String BMZId) {
        String cardID = getNFC(BMZId);

        // Any non-empty stored card id counts. Unset gives "".
        return (!cardID.isEmpty());
    }

    /******************
     * @return NFC id
     * read NFC id
     */
    public String getNFC(String BMZId) {
        return (UserData.getString("NFC" + BMZId, ""));
    }

    /******************
     * @param BMZId BMZID
     * @return true if the BMZ is temp only
     * returns true if the BMZ is temp only
     */
    public boolean isTempBMZ(String BMZId) {
        return (UserData.getBoolean("Temp" + BMZId, false));
    }

    /******************
     * @param BMZId BMZID
     * @param value true if the BMZ is temp only
     * sets true if the BMZ is temp only
     */
    public void setTempBMZ(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Temp" + BMZId, value);
        editor.apply();
    }

    /******************
     * @return true if has temp BMZ
     */
    public boolean hasTempBMZ() {
        boolean value = false;
        // Scans every id even after a match. The result is true if at least one is temp.
        for (String BMZID : BMZIDS) {
            if (isTempBMZ(BMZID)) {
                value = true;
            }
        }
        return value;
    }

    /******************
     * @param value sets true if NFC has access granted
     * allow NFC set
     */
    public void setAllowNFC(Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Karte", value);
        editor.apply();
    }

    /*****************
     * @return true if allowed
     * true if NFC master is allowed
     */
    public Boolean isNFCAllowed() {
        return (UserData.getBoolean("Karte", false));
    }

    /*****************
     * @param value phone number
     * set phone number
     */
    public void setMyPhoneNo(String value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("MyPhoneNo", value);
        editor.apply();
    }

    /*****************
     * @return phone no
     * read phone number
     */
    public String getMyPhoneNo() {
        return (UserData.getString("MyPhoneNo", ""));
    }

    /*****************
     * @param value true if notification is on
     * set notification
     */
    public void setNotify(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Notify" + BMZId, value);
        editor.apply();
    }

    /*****************
     * @return notification set
     * read notification
     */
    public Boolean getNotify(String BMZId) {
        return (UserData.getBoolean("Notify" + BMZId, true));
    }

    public void setBMZconnectionStatus(Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("ConnStatus", value);
        editor.apply();
    }

    public Boolean getBMZconnectionStatus() {
        // The default is true until a status has been stored.
        return (UserData.getBoolean("ConnStatus", true));
    }

    /*****************
     * @param value true if sound is on
     * set sound
     */

    public void setSound(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Sound" + BMZId, value);
        editor.apply();
    }

    /*****************
     * @return sound set
     * read sound
     */
    public Boolean getSound(String BMZId) {
        return (UserData.getBoolean("Sound" + BMZId, true));
    }

    /*****************
     * @param value duration of alarm
     * save vibduration
     */
    public void setVibduration(String BMZId, int value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putInt("vib" + BMZId, value);
        editor.apply();
    }

    /*****************
     * @return duration of alarm
     * read vibration
     */
    public int getVibduration(String BMZId) {
        // The default is 5 when nothing is stored for this BMZ.
        return (UserData.getInt("vib" + BMZId, 5));
    }

    /*****************
     * @param value true if noise is on
     * set noise
     */
    public void setNoise(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("NOISE" + BMZId, value);
        editor.apply();
    }

    /*****************
     * @return noise set
     * read noise set
     */
    public Boolean getNoise(String BMZId) {
        return (UserData.getBoolean("NOISE" + BMZId, true));
    }


    /*****************
     * @param value set true if do speach
     * switch Speach On / Off
     */
    public void setSpeach(String BMZId, Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("Speach" + BMZId, value);
        editor.apply();
    }

    /*****************
     * @return true if do speach
     * true if speach on
     */
    public Boolean getSpeach(String BMZId) {
        // Speech is off by default, while sound, noise and notify are on.
        return (UserData.getBoolean("Speach" + BMZId, false));
    }


    /*****************
     * @param value set true if wear security on
     * switch the wear security on/off
     */
    public void setWearSec(Boolean value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putBoolean("WearSec", value);
        editor.apply();
    }

    /*****************
     * @return true if wear security on
     * true if wear security on
     */
    public Boolean getWearSec() {
        return (UserData.getBoolean("WearSec", false));
    }

    /***************
     * @param value set Sound name
     * sets the sound name
     */
    public void setSoundName(String BMZId, String value) {
        SharedPreferences.Editor editor = UserData.edit();
        editor.putString("SN" + BMZId, value);
        editor.apply();
    }

    /***************
     * @return sound name
     * gets the sound name
     */
    public String getSoundName(String BMZId) {
        return (UserData.getString("SN" + BMZId, ""));
    }
}
