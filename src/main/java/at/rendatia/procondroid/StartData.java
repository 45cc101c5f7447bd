/*
 * Splits a colon-separated string into alternating key and value pairs and looks up values by key.
 */
package at.rendatia.procondroid;

import java.util.HashMap;
import java.util.Map;

public class StartData {

    private  String _URLData;

    private Map<String, String>  dictionary = new HashMap<String,String>();

    StartData(String FMObj) {   // URL
        _URLData = FMObj;
        parse();
    }

    /**
     * "A:1:B:2" gives {A=1, B=2}. A trailing unpaired part is skipped, limit -1 keeps empty
     * fields, and for a repeated key the last value wins.
     */
    private void parse() {
        String[] split = _URLData.split(":",-1);

        for(int counter = 0; counter < split.length -1; counter=counter +2) {
            dictionary.put(split[counter], split[counter + 1]);
        }
    }

    /**
     * Returns null for a key that was not parsed.
     */
    public  String getDataforKey(String key) {
        String value = dictionary.get(key);
        return value;
    }

}
