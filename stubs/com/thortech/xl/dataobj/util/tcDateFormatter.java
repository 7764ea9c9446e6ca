// Stand-in for com.thortech.xl.dataobj.util.tcDateFormatter, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Puts dates given as yyyy-MM-dd in the database's form, yyyy-MM-dd HH:mm:ss.S. */
public class tcDateFormatter {

    public static String formatDate(String date) throws ParseException {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        in.setLenient(false);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(in.parse(date));
    }
}
