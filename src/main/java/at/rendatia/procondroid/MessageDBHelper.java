/*
 * Keeps received messages in one SQLite table and serves them back as ObjMessage objects, grouped
 * by BMZID. A single shared instance, obtained through getInstance, opens the database once and
 * keeps a write handle and a read handle for all later calls. Incoming messages go through
 * write2DB, which stores visible ones and then lets updateDB mark older rows of the same BMZID as
 * reset, invalid or checked, depending on the numeric ID2 code of the new message. The query
 * methods filter on BMZID, tab and the AlarmReset flag, and every row they return is converted by
 * getFromCurrentCursor. copyDB exports the database file to public storage.
 */
package at.rendatia.procondroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework calls onCreate when the database file does not exist yet, and onUpgrade or
 * onDowngrade when its stored version differs from DATABASE_VERSION. All three run during the
 * first getWritableDatabase call in the constructor.
 */
public class MessageDBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "ProConFire.db";
    /**
     * Single shared instance, created lazily by getInstance and kept for the rest of the process.
     */
    private static MessageDBHelper sInstance;
    private Context ctx = null;
    /**
     * Both handles are opened once in the constructor and used by every query or write; this class
     * does not close them.
     */
    private SQLiteDatabase dbread = null;
    private SQLiteDatabase dbwrite = null;
    /**
     * Number of insert attempts made through write2DB since the instance was created; it is only
     * printed to standard output.
     */
    private int writeCount = 0;

    /**
     * Private so that callers go through getInstance; opening both handles here creates or
     * migrates the table before the first query runs.
     */
    private MessageDBHelper(Context context ) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
        dbwrite = getWritableDatabase();
        dbread = getReadableDatabase();

    }

    //primKey is (Text1,Text3,Text4,BMZID,ID2,DateTime)
    public static synchronized MessageDBHelper getInstance(Context context) {

        // The application context is kept instead of the caller's, so the long-lived instance
        // holds no reference to a short-lived component such as an Activity. Because the method is
        // synchronized, concurrent first calls still create only one instance.
        if (sInstance == null) {
            sInstance = new MessageDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Used by onUpgrade to remove the table together with all its rows.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS proconmsg";
    /**
     * The composite primary key makes a second insert with the same Text1, Text3, Text4, BMZID,
     * ID2 and DateTime fail, so insert returns -1 for a repeated message. Boolean flags are kept
     * as 0/1 integers.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE proconmsg (" +
                    "ID1 TEXT," +
                    "ID2 TEXT," +
                    "Text1 TEXT  NOT NULL," +
                    "Text2 TEXT," +
                    "Text3 TEXT  NOT NULL," +
                    "Text4 TEXT  NOT NULL," +
                    "Text5 TEXT," +
                    "Text6 TEXT ," +
                    "MelderPos TEXT ," +
                    "BMZID TEXT  NOT NULL ," +
                    "PhoneNr TEXT," +
                    "Origin TEXT," +
                    "ActivColor INTEGER," +
                    "tab INTEGER," +
                    "internalID INTEGER DEFAULT 0," +
                    "MessageID INTEGER," +
                    "BMZVectorPos INTEGER," +
                    "FilterMask INTEGER," +
                    "XorCheckSum INTEGER," +
                    "DateTime INTEGER  NOT NULL," +
                    "MultiBMZ INTEGER DEFAULT 0," +
                    "visibel INTEGER DEFAULT 1," +
                    "valid INTEGER DEFAULT 1," +
                    "AlarmReset INTEGER DEFAULT 0," +
                    "checked INTEGER DEFAULT 1," +
                    "shownotification INTEGER DEFAULT 1," +
                    "StoreMessage INTEGER DEFAULT 1," +
                    "allowAction INTEGER DEFAULT 1," +
                    "allowIntAct INTEGER DEFAULT 1, " +
                    "PRIMARY KEY (Text1,Text3,Text4,BMZID,ID2,DateTime))";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Recreating the table after the drop leaves it empty with the current schema, so every
        // stored message is lost on a version change.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled the same way: drop and recreate.
        onUpgrade(db,oldVersion,newVersion);
    }


    public void deleteBMZ(String BMZID)
    {
        // Only the exact string "%" clears every row. It is compared as text, not used as a LIKE
        // pattern, so any other value deletes just the rows with exactly that BMZID.
        if(BMZID.equalsIgnoreCase("%"))
            dbwrite.delete("proconmsg", null, null);
        else
            dbwrite.delete("proconmsg", "BMZID= ?", new String[]{BMZID});
    }

    public void FirbaseDBdeletRsponse(ObjMessage obj){
        // Removes the rows of the message's BMZID whose DateTime is at or before the message's
        // time in milliseconds. For example, a message dated 1000 deletes rows at 1000 and 999 but
        // keeps 1001.
        int deletedRows = dbwrite.delete("proconmsg", "BMZID= ? and DateTime<=?",
                new String[] { obj.getBMZID(),Long.toString(obj.getDate().getTime())});
        System.out.println("Deleted records = "+deletedRows);
    }

    public int getActiveMessages(int tab ,String bmzid){
        // tab is concatenated as an int, while bmzid is bound as a parameter. count(*) always
        // yields exactly one row, so moveToFirst and getInt(0) need no empty check. Rows whose
        // alarm was reset are not counted.
        String query ="SELECT count(*) from proconmsg Where tab= " + tab+ " and BMZID = ? and AlarmReset = 0";
        Cursor c = dbread.rawQuery(query,new String[]{String.valueOf(bmzid)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int MessagesCount(String bmzid){
        // Counts every row of the BMZID regardless of tab or reset state.
        String query ="SELECT count(*) from proconmsg Where BMZID = ?";
        Cursor c = dbread.rawQuery(query,new String[]{String.valueOf(bmzid)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public ObjMessage getSteuerung(String bmzid){
        String selection = "";
        String[] selectionArgs = null;
        // An empty bmzid drops the BMZID condition and searches across all BMZIDs.
        if(!bmzid.isEmpty()) {
            selection ="ID2 in ('151','152','153')  and AlarmReset = 0 and BMZID = ?";
            selectionArgs = new String[]{bmzid};
        }
        else
            selection ="ID2 in ('151','152','153')  and AlarmReset = 0";

        // No sort order is given, so when several rows match, which one comes first is up to
        // SQLite. The method returns null when none match.
        Cursor c = dbread.query("proconmsg", null,selection,selectionArgs,null,null,null);
        ObjMessage obj = null;
        if(c.getCount() > 0) {
            c.moveToFirst();
             obj = getFromCurrentCursor(c);
        }
        c.close();
        return obj;
    }
    public Boolean getActiveErktime(String bmzid){
        Boolean found = false;
        // Only the existence of a matching row matters; its content is not read.
        String query ="SELECT * from proconmsg Where ID2='153' and BMZID = ? and AlarmReset = 0";
        Cursor c = dbread.rawQuery(query,new String[]{String.valueOf(bmzid)});

        if(c.getCount() > 0) {
            c.moveToFirst();
            found = true;
        }
        c.close();
        return found;
    }




    public ObjMessage getActiveUE(String bmzid){
        // Same kind of lookup as getSteuerung, but for ID2 154 and one BMZID. Returns null when
        // there is no such row.
        String query ="SELECT * from proconmsg Where ID2='154' and BMZID = ? and AlarmReset = 0";
        Cursor c = dbread.rawQuery(query,new String[]{String.valueOf(bmzid)});
        ObjMessage obj = null;
        if(c.getCount() > 0) {
            c.moveToFirst();
            obj = getFromCurrentCursor(c);
        }
        c.close();
        return obj;
    }

    public ObjMessage getnewest(String bmzid){
      return OldNewhelper(bmzid,true);
    }
    public ObjMessage getoldest(String bmzid){
        return OldNewhelper(bmzid,false);
    }
    private ObjMessage OldNewhelper(String bmzid,boolean newest){
        // Only rows in tab 0 whose alarm is not reset take part.
        String selection = "tab = ? and AlarmReset = ? and BMZID = ? " ;
        String[] selectionArgs = { "0", "0", bmzid};  // Here you provide the values
        String sortOrder =
                "DateTime desc ";

        // Ascending order puts the oldest row first; descending order puts the newest first.
        if(! newest)
            sortOrder =
                    "DateTime ASC ";

        Cursor c = dbread.query("proconmsg", null,selection,selectionArgs,null,null,sortOrder);
        ObjMessage obj = null;
        int anz = c.getCount();
        if(anz > 0) {
            c.moveToFirst();

            // The newest row is returned whenever one exists, but the oldest only when at least
            // two rows match. With a single match, getoldest yields null while getnewest returns
            // that row.
            if(newest)
                obj = getFromCurrentCursor(c);

            else  if(anz > 1)
                obj = getFromCurrentCursor(c);
        }
        c.close();
        return obj;
    }

    public void copyDB(){
        try {
            // Exports a byte copy of the database file into a public proconfire folder; nothing is
            // done when that folder is not writable.
            File path = Environment.getExternalStoragePublicDirectory("proconfire");
            File data = Environment.getDataDirectory();

            if (path.canWrite()) {
                // java.io.File collapses the doubled slashes, so this resolves to
                // data/<package>/databases/ProConFire.db under Environment.getDataDirectory().
                String currentDBPath = "//data//" + ctx.getPackageName() + "//databases//" + DATABASE_NAME;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(path, DATABASE_NAME);

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the transfer throws.
                    // transferFrom copies src.size() bytes starting at offset 0.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
                backupDB.setExecutable(true);
                backupDB.setReadable(true);
                backupDB.setWritable(true);
                // Asks the media scanner to index the copy so the media store lists the new file.
                MediaScannerConnection.scanFile(ctx, new String[] {backupDB.toString()}, null, null);
            }
        } catch (Exception e) {

        }

    }

    public ObjMessage[] getMessages(String bmzid,int tab,int Alarm){
        String query;

        // Alarm 1 limits the result to rows whose alarm is not reset, newest first. Any other
        // value returns all rows, with unreset ones first (AlarmReset 0 sorts before 1) and each
        // group newest first. tab 6 removes the tab filter in both branches; any other tab value
        // is matched exactly.
        if(Alarm == 1){
            query ="SELECT * from proconmsg Where BMZID = ? and AlarmReset = 0 order by DateTime desc ";
            if(tab != 6){
                query ="SELECT * from proconmsg Where BMZID = ? and AlarmReset = 0 and tab = "+tab+" order by DateTime desc ";}
        }
        else{
            query ="SELECT * from proconmsg Where BMZID = ? order by AlarmReset asc ,DateTime desc ";
            if(tab != 6)
                query ="SELECT * from proconmsg Where BMZID = ? and tab = "+tab+" order by AlarmReset asc ,DateTime desc  ";
        }

        Cursor c = dbread.rawQuery(query,new String[]{String.valueOf(bmzid)});
        List<ObjMessage> itemIds = new ArrayList<>();
        // The cursor starts before the first row, so the loop visits each row once, and an empty
        // result gives an empty array rather than null.
        while(c.moveToNext()) {
          itemIds.add(getFromCurrentCursor(c));
        }
        c.close();
        ObjMessage[] dbObj  = new  ObjMessage[itemIds.size()];
        itemIds.toArray(dbObj);
        return dbObj;
    }

    /**
     * Copies the columns of the cursor's current row into a new ObjMessage, so the cursor must
     * already be positioned on a row. getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is absent, so queries must select all these columns, as SELECT * and a null column
     * list do.
     */
    private ObjMessage getFromCurrentCursor(Cursor c){
        ObjMessage newObj = new ObjMessage();
        newObj.setID1(c.getString(c.getColumnIndexOrThrow("ID1")));
        newObj.setID2(c.getString(c.getColumnIndexOrThrow("ID2")));
        newObj.setText1(c.getString(c.getColumnIndexOrThrow("Text1")));
        newObj.setText2(c.getString(c.getColumnIndexOrThrow("Text2")));
        newObj.setText3(c.getString(c.getColumnIndexOrThrow("Text3")));
        newObj.setText4(c.getString(c.getColumnIndexOrThrow("Text4")));
        newObj.setText5(c.getString(c.getColumnIndexOrThrow("Text5")));
        newObj.setText6(c.getString(c.getColumnIndexOrThrow("Text6")));
        newObj.setBMZID(c.getString(c.getColumnIndexOrThrow("BMZID")));
        newObj.setPhoneNr(c.getString(c.getColumnIndexOrThrow("PhoneNr")));
        newObj.setOrigin(c.getString(c.getColumnIndexOrThrow("Origin")));
        newObj.setActivColor(c.getInt(c.getColumnIndexOrThrow("ActivColor")));
        newObj.setTab(c.getInt(c.getColumnIndexOrThrow("tab")));
        newObj.setInternalID(c.getInt(c.getColumnIndexOrThrow("internalID")));
        newObj.setMessageID(c.getInt(c.getColumnIndexOrThrow("MessageID")));
        newObj.setBMZVectorPos(c.getInt(c.getColumnIndexOrThrow("BMZVectorPos")));
        newObj.setFilterMask(c.getInt(c.getColumnIndexOrThrow("FilterMask")));
        newObj.setXorCheckSum(c.getInt(c.getColumnIndexOrThrow("XorCheckSum")));

        // Flags stored as 0/1 integers are turned back into booleans by getSqlBool.
        newObj.setMultiBMZ(getSqlBool(c.getInt(c.getColumnIndexOrThrow("MultiBMZ"))));
        newObj.setVisibel(getSqlBool(c.getInt(c.getColumnIndexOrThrow("visibel"))));
        newObj.setValid(getSqlBool(c.getInt(c.getColumnIndexOrThrow("valid"))));
        newObj.setAlarmReset(getSqlBool(c.getInt(c.getColumnIndexOrThrow("AlarmReset"))));
        newObj.setChecked(getSqlBool(c.getInt(c.getColumnIndexOrThrow("checked"))));
        newObj.setShownotification(getSqlBool(c.getInt(c.getColumnIndexOrThrow("shownotification"))));
        newObj.setStoreMessage(getSqlBool(c.getInt(c.getColumnIndexOrThrow("StoreMessage"))));
        newObj.setallowAction(getSqlBool(c.getInt(c.getColumnIndexOrThrow("allowAction"))));
        newObj.set_allowIntAct(getSqlBool(c.getInt(c.getColumnIndexOrThrow("allowIntAct"))));
        return newObj;
    }

    public long write2DB(ObjMessage obj){

        long newRowId = -1;
        // Invisible messages are never stored and leave newRowId at -1, but they can still update
        // older rows below.
        if(obj.isVisibel()){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("ID1", obj.getID1());
        values.put("ID2", obj.getID2());
        values.put("Text1", obj.getText1());
        values.put("Text2", obj.getText2());
        values.put("Text3", obj.getText3());
        values.put("Text4", obj.getText4());
        values.put("Text5", obj.getText5());
        values.put("Text6", obj.getText6());
        values.put("BMZID", obj.getBMZID());
        values.put("MelderPos", obj.getMelderPos());
        values.put("PhoneNr", obj.getPhoneNr());
        values.put("Origin", obj.getOrigin());
        values.put("ActivColor", obj.getActivColor());
        values.put("tab", obj.getTab());
        values.put("internalID", obj.getInternalID());
        values.put("MessageID", obj.getMessageID());
        values.put("BMZVectorPos", obj.getBMZVectorPos());
        values.put("XorCheckSum", obj.getXorCheckSum());
        values.put("FilterMask", obj.getFilterMask());
        // ContentValues keeps a Boolean, which SQLite binds as 1 or 0, matching the column
        // defaults and getSqlBool.
        values.put("MultiBMZ", obj.isMultiBMZ());
        values.put("visibel", obj.isVisibel());
        values.put("valid", obj.isValid());
        values.put("AlarmReset", obj.isAlarmReset());
        values.put("checked", obj.isChecked());
        values.put("shownotification", obj.Shownotification());
        values.put("StoreMessage", obj.isStoreMessage());
        values.put("allowAction", obj.isallowAction());
        values.put("allowIntAct", obj.is_allowIntAct());
        // DateTime is stored in milliseconds since the epoch; the time conditions in updateDB and
        // FirbaseDBdeletRsponse compare against this same unit.
        values.put("DateTime", obj.getDate().getTime());

            writeCount = writeCount+1;
        // Insert the new row, returning the row ID of the new row
            newRowId = dbwrite.insert("proconmsg", null, values);
        System.out.println("DBWrite_couner = "+writeCount);
        }

        // updateDB runs after a successful insert, or for the codes accepted by isRuhe even when
        // nothing was inserted. Those codes therefore reset older rows also for invisible or
        // duplicate messages. The single | evaluates both sides.
        if(isRuhe(obj)  | newRowId > 0) {

            updateDB(obj);
        }
    return newRowId;
    }

    public void setMessageIntActAllowed(int ID,String bmzid){
            ContentValues values = new ContentValues();
            values.put("allowIntAct", 1);
            String[] where = {ID+"",bmzid};
            // Sets allowIntAct to 1 on every row with this MessageID for the BMZID. The int ID is
            // bound as text, which SQLite converts for the comparison with the INTEGER column.
            int count = dbwrite.update("proconmsg",values,"MessageID = ? and BMZID = ?",where);
        System.out.println("Alarm IntActAllowed update "+ count);
    }

    // updates the older messages affected by the given message
    public long updateDB(ObjMessage obj){
        // Holds the count of rows changed by the last update that ran, not a row id. It stays -1
        // when the ID2 code has no rule.
        long newRowId = -1;
        String selection = "";
        String selection2 = "";
        String selection3 = "";
        String[] selectArgs = null;
        String[] selectArgs2 = null;
        String[] selectArgs3 = null;
        ContentValues values = new ContentValues();
        boolean up = false;
        // Integer.valueOf throws NumberFormatException when ID2 is null or not a whole number, so
        // every message passed here needs a numeric ID2. Each case fills values with the columns
        // to set and selection with the older rows to change; up records that a rule was found.
        switch(Integer.valueOf(obj.getID2())){
            case 2:
            case 12:
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid", 0);
                values.put("checked", 1);
                // Code 2 resets every row with ID2 1 or 12 for the BMZID regardless of time, while
                // code 12 resets only ID2 1 rows older than itself.
                if(Integer.valueOf(obj.getID2()) == 2)
                    selectArgs = new String[]{"1", "12",obj.getBMZID()};
                else
                    selectArgs = new String[]{ "1" ,obj.getDate().getTime()+"", obj.getBMZID()};
                switch (Integer.valueOf(obj.getID2())) {
                    case 2:
                        selection = "(ID2 = ? or ID2 = ?) and BMZID = ?";
                        break;
                    case 12:
                        selection = "ID2 = ? and DateTime < ? and  BMZID = ? ";
                }
                break;

            case 4:
            case 10:
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid",0);
                values.put("checked",1);
                // Codes 4 and 10 reset older rows at the same Text3, Text4 and MelderPos, whatever
                // their ID2.
                selection = "Text3 = ? and Text4 = ? and MelderPos = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{obj.getText3(),obj.getText4() ,obj.getMelderPos(),obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case 26:
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid", 0);
                values.put("checked", 1);
                selection = "ID2 = ? and DateTime < ? and  BMZID = ? ";
                // Code 26 resets older rows with ID2 25.
                selectArgs = new String[]{ "25" ,obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case 8:
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid",0);
                values.put("checked",1);
                // Code 8 resets every older row in tab 0.
                selection = "tab = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{ "0" ,obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case 17:
                up = true;
                values.put("checked", 1);
                // Code 17 only marks all older rows of the BMZID as checked, without resetting
                // them.
                selection = "DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{obj.getDate().getTime()+"", obj.getBMZID()};

                break;

            case 13:
                up = true;
                values.put("checked", 1);
                // Code 13 marks older rows with the same MessageID as checked.
                selection = "MessageID = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{obj.getMessageID()+"",obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case 151:
            case 110:
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid", 0);
                values.put("checked", 1);
                // Codes 151 and 110 reset older ID2 111 rows and also set their allowAction to 0;
                // code 152 below only sets allowAction to 0.
                values.put("allowAction", 0);
                selection = "ID2 = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{"111" ,obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case  152:
                up = true;
                values.put("allowAction", 0);
                selection = "ID2 = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{"111" ,obj.getDate().getTime()+"", obj.getBMZID()};
                break;
            case 220:
            case 221:
            case 230:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 240:
            case 210:
            case 200://löschen mit gleichen Parametern
            case 260:
            case 280:
            case 270:
            case 290:
                // The counterpart code is 1 followed by the second and third characters, e.g. 220
                // gives 120, 290 gives 190 and 210 gives 110. Only older rows with that ID2 at the
                // same Text3, Text4 and MelderPos are reset. The string needs at least three
                // characters, otherwise substring throws.
                String id2 = "1"+obj.getID2().substring(1,3);
                up = true;
                values.put("AlarmReset", 1);
                values.put("valid", 0);
                values.put("checked", 1);
                selection = "ID2 = ? and Text3 = ? and Text4 = ? and MelderPos = ? and DateTime < ? and  BMZID = ? ";
                        selectArgs = new String[]{id2 ,obj.getText3(),obj.getText4() ,obj.getMelderPos(),obj.getDate().getTime()+"", obj.getBMZID()};
                // For 210 (counterpart 110), older ID2 111 and 190 rows are reset as well, without
                // the position match, through two extra updates with the same values.
                if(id2.equalsIgnoreCase("110")) {
                    selection2 = "ID2 = ? and DateTime < ? and  BMZID = ?";
                    selectArgs2 = new String[]{"111", obj.getDate().getTime() + "", obj.getBMZID()};
                    selection3 = selection2;
                    selectArgs3 = new String[]{"190", obj.getDate().getTime() + "", obj.getBMZID()};
                }
                break;
            case 900:
                up = true;
                // Code 900 changes older ID2 18 rows to ID2 19 instead of changing flags.
                values.put("ID2", "19");
                selection = "ID2 = ? and DateTime < ? and  BMZID = ? ";
                selectArgs = new String[]{"18" , obj.getDate().getTime()+"", obj.getBMZID()};
                break;

            default:
                break;
        }

        if(up){


            // Each later update overwrites newRowId, so when extra selections exist the result is
            // the count of the last update only.
            newRowId = dbwrite.update("proconmsg", values, selection, selectArgs);
            // Empty selection strings mean no extra update; they are filled only for code 210.
            if(!selection2.isEmpty())
                newRowId = dbwrite.update("proconmsg", values, selection2, selectArgs2);
            if(!selection3.isEmpty())
                newRowId = dbwrite.update("proconmsg", values, selection3, selectArgs3);
        }

        return newRowId;
    }

    /**
     * True for codes 4 and 10 and for the two-hundreds group that updateDB maps to a counterpart.
     * This lets write2DB apply their reset even when the message itself was not inserted.
     */
    private boolean isRuhe(ObjMessage obj){
        boolean okay = false;
            switch (Integer.valueOf(obj.getID2())) {

                case 240:
                case 210:
                case 260:
                case 230:
                case 4:
                case 10:
                case 200:
                case 280:
                case 290:
                case 270:
                case 250:
                case 251:
                case 252:
                case 253:
                case 254:
                case 220:
                case 221:
                    okay = true;
            }


        return okay;
    }


    /**
     * Any non-zero value counts as true, matching the 0/1 encoding used when writing.
     */
    private boolean getSqlBool(int insql){

        return insql != 0;
    }
}
