/*
 * Checks once, at construction, whether a string parses with the pattern "HH:mm:ss dd.MM.yy", and
 * keeps the answer for isDate.
 */
package at.rendatia.procondroid;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class dataChecker {
    private boolean isDate = false;

    dataChecker(String datastring) {
        SimpleDateFormat datetimeFormatter =
                new SimpleDateFormat("HH:mm:ss dd.MM.yy");

        try {
            // date string → date object: method parse
            datetimeFormatter.parse(datastring);
            isDate = true;
        } catch (ParseException pe) {
            // Behandlung der Ausnahme
            pe.printStackTrace();
            isDate = false;
        }
    }

    public boolean isDate() {
        return isDate;
    }


}
