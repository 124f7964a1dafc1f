/*
 * Computes the great-circle distance between two points with the haversine formula, taking
 * longitude before latitude for each point in degrees, and returns kilometres rounded to two
 * decimals.
 */
package com.solravik.util;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistanceUtil {

    private static HttpURLConnection connection;

    /**
     * 输入两个坐标位置，计算两点间的距离（单位：千米）
     */
    public static double calculateDistance(double lon1, double lat1,
            double lon2, double lat2) {
        double a, b, R;
        // The radius is in metres, so d below is in metres too.
        R = 6378137.0d; // 地球半径
        lat1 = lat1 * (Math.PI / 180.0);
        lat2 = lat2 * (Math.PI / 180.0);
        a = lat1 - lat2;
        b = (lon1 - lon2) * (Math.PI / 180.0);
        double d;
        double sa2, sb2;
        sa2 = Math.sin(a / 2.0); // 减半
        sb2 = Math.sin(b / 2.0); // 减半
        d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
                * Math.cos(lat2) * (sb2 * sb2)));
        // Example: d = 1234.5678 rounds to 12345678, long division by 10000 gives 1234, so m =
        // 1234.0 and the result is 1.23.
        double m = Math.round(d * 10000) / 10000; // 整数除法，取整到米
        // Locale.US keeps '.' as the decimal separator so that Double.parseDouble can read the
        // formatted text.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        double km = Double.parseDouble(df.format(m / 1000d)); // 保留小数点后2位（千米）
        return km;
    }

}
