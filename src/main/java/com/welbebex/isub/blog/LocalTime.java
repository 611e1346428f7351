/*
 * Formats a Date as "HH:mm dd/MM/yyyy" in the device's default time zone. The round trip through a
 * string that carries its offset keeps the same instant; if the parse fails, a single space is
 * returned.
 */
package com.welbebex.isub.blog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocalTime {
    static String setTime(Date timestamp){
        SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String utc = simpl.format(timestamp);
        simpl.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = " ";
        try {
            Date date = simpl.parse(utc);
            SimpleDateFormat requiredFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            requiredFormat.setTimeZone(TimeZone.getDefault());
            time = requiredFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
