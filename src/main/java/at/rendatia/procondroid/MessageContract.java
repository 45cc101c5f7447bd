/*
 * Holds the table name and column names of the proconmsg message table as constants, so queries
 * and schema code share one spelling of each name.
 */
package at.rendatia.procondroid;

import android.provider.BaseColumns;

public final class MessageContract {
    /**
     * The private constructor keeps the outer class from being instantiated, because it only
     * groups constants.
     */
    private MessageContract(){
    }

    /**
     * Implementing BaseColumns adds the standard _ID and _COUNT column names alongside the ones
     * declared here.
     */
    public static class MsgEntry implements BaseColumns {
        /**
         * These strings are the literal SQL identifiers. Renaming one here changes the name that
         * queries use, not the name already stored in an existing database.
         */
        public static final String TABLE_NAME = "proconmsg";
        public static final String COLUMN_TEXT1 = "Text1";
        public static final String COLUMN_TEXT2 = "Text2";
        public static final String COLUMN_TEXT3 = "Text3";
        public static final String COLUMN_TEXT4 = "Text4";
        public static final String COLUMN_TEXT5 = "Text5";
        public static final String COLUMN_TEXT6 = "Text6";
        public static final String COLUMN_ID1 = "ID1";
        public static final String COLUMN_ID2 = "ID2";
        public static final String COLUMN_FilterMask = "FilterMask";
        public static final String COLUMN_MessageID = "MessageID";
        public static final String COLUMN_TAB = "tab";
        public static final String COLUMN_MultiBMZ = "MultiBMZ";
        public static final String COLUMN_BMZVectorPos = "BMZVectorPos";
        public static final String COLUMN_MelderPos = "MelderPos";
        public static final String COLUMN_StoreMessage = "StoreMessage";
        public static final String COLUMN_visibel = "visibel";
        public static final String COLUMN_AlarmReset = "AlarmReset";
        public static final String COLUMN_allowAction = "allowAction";
        public static final String COLUMN_allowIntAct = "allowIntAct";
        public static final String COLUMN_PhoneNr = "PhoneNr";
        public static final String COLUMN_ActivColor = "ActivColor";
        public static final String COLUMN_checked = "checked";
        public static final String COLUMN_BMZID = "BMZID";
        public static final String COLUMN_shownotification = "shownotification";
        public static final String COLUMN_Origin = "Origin";
        public static final String COLUMN_internalID = "internalID";
        public static final String COLUMN_DateTime = "DateTime";
        public static final String COLUMN_valid = "valid";
        public static final String COLUMN_XorCheckSum = "XorCheckSum";
    }
}
