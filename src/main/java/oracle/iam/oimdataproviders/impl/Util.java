/*
 * Converts between attribute maps and tcMapping name/value arrays, and builds a result map from
 * parallel arrays of names, type codes and values. getMapping flattens each value to a string,
 * joining multi-valued entries with semicolons and turning dates into millisecond counts.
 * getMap(tcMapping[]) copies names and values back into a map without parsing them. The second
 * getMap reads three parallel arrays through the indexes in returnAttr and replaces date-typed
 * values with Date objects in place.
 */
package oracle.iam.oimdataproviders.impl;

import com.thortech.xl.orb.api.tcMapping;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Util {
    public Util() {
        super();
    }
    
    public static tcMapping [] getMapping(Map poMap) {
        tcMapping [] moMapping = null;
        int    n = 0;
        // A null map returns null, not an empty array; otherwise the array has one entry per key.
        if (poMap != null) {
            moMapping = new tcMapping[poMap.size()];
            Object value;
            Calendar   calendar;
            Date       date;
            String[]   masValues;
            String     key;
            // A null value gives "".
            String     msValue = "";
            Vector moValue;
            for (Iterator i = poMap.keySet().iterator(); i.hasNext();) {
                // Keys must be Strings, or the cast throws ClassCastException.
                key = (String)i.next();
                value = poMap.get(key);
                if (value instanceof Vector) {
                    moValue = (Vector) value;
                    msValue = "";
                    // Vector elements must be Strings and are joined with ';', e.g. [a, b, c]
                    // gives a;b;c; an empty Vector gives an empty string.
                    if(moValue != null && !moValue.isEmpty()) {
                        for(int j=0; j <moValue.size(); j++) {
                            msValue += (String)moValue.elementAt(j);
                            if(j < (moValue.size()-1))
                                msValue += ";";
                        }
                    }
                } else if (value instanceof String[]) {
                    masValues = (String[])value;
                    msValue = "";
                    for (int j = 0; j < masValues.length; j++) {
                        // Null array elements add no text; e.g. {a, b} gives a;b.
                        if (masValues[j] != null) {
                            if (j != 0) {
                                msValue = msValue + ";";
                            }
                            msValue = msValue + masValues[j];
                        }
                    }
                } else if (value instanceof Date) {
                    date = (Date)value;
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Dates are sent as milliseconds since the epoch, written in decimal.
                    msValue = String.valueOf(calendar.getTimeInMillis());
                } else
                    msValue = value != null ? value.toString() : "";
                moMapping[n++] = new tcMapping(key, msValue);
            }
        }
        
        return moMapping;
    }
    
    public static Map getMap(tcMapping[] paoMapping) {
        HashMap moMap = new HashMap();
        // A null array yields an empty map, and a repeated name keeps its last value.
        if(paoMapping == null)
            return moMap;

        for (int i = 0; i < paoMapping.length; i++) {
            moMap.put(paoMapping[i].name, paoMapping[i].value);
        }
        
        return moMap;
    }
    
    /**
     * Builds a map of the returned attributes, converting date-typed values to Date.
     * @param keys returning attribute from RequestedAttrsNames
     * @param datatype array of Types for returnAttr
     * @param vals    return values.
     * @param returnAttr returnAttr (from OIM) 
     * @return map of attribute name to value
     */
    public static Map getMap(Object[] keys, int[] datatype, Object[] vals, int[] returnAttr){
        Map<Object, Object> attrs = new HashMap<Object, Object>(returnAttr.length);

        // Each entry of returnAttr is an index into keys, datatype and vals, so all three arrays
        // must be longer than the largest index it holds.
        for (int i = 0; i < returnAttr.length; i++) {
            // vals is changed in place, so the caller's array also holds the converted Date
            // afterwards. A String must be a decimal millisecond count, e.g. "1000" becomes one
            // second after the epoch, and values of other types pass through unchanged.
            if(datatype[returnAttr[i]] == 12) {   // Type Date change to Date
                if (vals[returnAttr[i]] instanceof String) {
                    vals[returnAttr[i]] = new Date(Long.valueOf((String) vals[returnAttr[i]]));
                } else if (vals[returnAttr[i]] instanceof Long) {
                    vals[returnAttr[i]]= new Date((Long) vals[returnAttr[i]]);
                }
            }
                    
            attrs.put(keys[returnAttr[i]], vals[returnAttr[i]]);
        } // end for i 

        return attrs;
    } 
}
