/*
 * Resolves a phone number to a contact display name in the constructor and exposes it through
 * getName, falling back to the number itself.
 */
package at.rendatia.procondroid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ReadContacts {
    private String Name="";

    ReadContacts(Context ctx, String number){
        String[] PROJECTION = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
        Cursor cursor=ctx.getContentResolver().query(contactUri,PROJECTION,null,null,null);
        // Only the first matching contact is used; with no match, Name stays empty.
        if(cursor.moveToFirst()) {
            Name=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();
        // The non-short-circuit | evaluates all three checks; any one of them, such as a
        // two-letter name, replaces Name with the number.
        if(Name.isEmpty()|Name.length()<3|first2char(Name))Name=number;
    }
    // true for names of at most two bytes or whose first two bytes are equal
    private boolean first2char(String _String){
        byte[]  array = _String.getBytes();
        if(array.length > 2){
            if(array[0] == array[1])
                return true;
            return false;
         }
        return true;
    }
    public String getName(){
        return Name;
    }
}
