/*
 * Utility helpers for display and list data: several methods build SpannableStrings whose colour,
 * size or weight is applied between marker characters found in the text, three sort JSONArrays of
 * objects by a numeric field, and the rest parse numbers, trim Chinese place names, build URLs,
 * strip HTML or map file extensions to MIME patterns. No state is shared except TAG, which labels
 * every debug message logged on a caught exception.
 */
package com.solravik.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.solravik.activity.R;
import com.solravik.activity.config.ServiceUrls;
import com.solravik.activity.device.AppExitHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because the three sort methods pass a raw Comparator to Collections.sort.
 */
@SuppressWarnings("unchecked")
public class StringUtil {
    protected static final String TAG = "StringUtil";

    // 显示用户协议,隐私政策,需要加上书名号且添加超链接
    public static SpannableString highlightAgreementLinks(final Context context, String src) {
        // src must contain both bracketed titles, since each indexOf result is used directly as a
        // span start. Each title gets a colour, bold and a click handler that opens its URL
        // through AppExitHelper.
        SpannableString s = new SpannableString(src);
        int index = src.indexOf("《用户协议》");
        s.setSpan(new ForegroundColorSpan(Color.rgb(55, 190, 169)), index, index + "《用户协议》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index
                + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           AppExitHelper.openUrl(context, ServiceUrls.userServiceUrl);
                       }
                   }, index, index + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // index is reused for the second title. The spans cover the book-title brackets as well as
        // the words.
        index = src.indexOf("《隐私政策》");
        s.setSpan(new ForegroundColorSpan(Color.rgb(55, 190, 169)), index, index + "《隐私政策》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index
                + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ClickableSpan() {
                       @Override
                       public void onClick(View widget) {
                           AppExitHelper.openUrl(context, ServiceUrls.privacyPolicyUrl);
                       }
                   }, index, index + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }


    // 字符串中标记之后的部分高亮显示
    public static SpannableString highlightAfterMarker(String src, String Marker) {
        SpannableString s = new SpannableString(src);
        // Highlighting starts one character after the start of Marker, so for a one-character
        // marker it covers everything after it: "总价:100" with ":" puts the spans on "100". If
        // Marker is absent, -1 + 1 = 0 and the whole string is highlighted.
        s.setSpan(new ForegroundColorSpan(Color.rgb(255, 100, 0)),
                src.indexOf(Marker) + 1, src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), src.indexOf(Marker) + 1,
                src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static SpannableString highlightSizedRange(String src, String start, String end, int size) {
        SpannableString s = new SpannableString(src);
        // The size, in dip because of the true flag, and the bold both cover the text strictly
        // between the first start and the last end. The colour starts at start itself and runs to
        // the end of the string. For "￥128起" with "￥" and "起", size and bold cover "128" and the
        // colour covers "￥128起".
        s.setSpan(new AbsoluteSizeSpan(size, true), src.indexOf(start) + 1,
                src.lastIndexOf(end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.rgb(255, 100, 0)), src.indexOf(start), src.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), src.indexOf(start) + 1, src.lastIndexOf(end),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Return loading message.
     */
    public static String getLoadingTips(Activity context) {
        return context.getString(R.string.loading_tips);
    }




    public static String getMimeType(File f) {
        String type = "*";
        String fName = f.getName();

        // get extension for the file name.
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
                || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }

        if (end.equals("apk")) {
            return type;
        }

        type += "/*";

        return type;
    }

    // 按价格排序
    public static JSONArray sortByPrice(JSONArray old) {
        JSONArray target = new JSONArray();
        ArrayList<String> tmpArrayList = new ArrayList<String>();
        // Each element is kept as its JSON text. Elements that are not objects make getJSONObject
        // throw and are skipped, so the result can be shorter than the input.
        for (int i = 0; i < old.length(); i++) {
            try {
                tmpArrayList.add(old.getJSONObject(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Orders by Price, lowest first. If either side lacks a numeric Price, the comparator
        // returns 0 and treats the two as equal. Collections.sort is stable, so equal prices keep
        // their input order.
        Collections.sort(tmpArrayList, new Comparator() {
            public int compare(Object a, Object b) {
                int re;
                try {
                    JSONObject jsonA = new JSONObject(a.toString());
                    JSONObject jsonB = new JSONObject(b.toString());
                    if (jsonA.getDouble("Price") > jsonB.getDouble("Price")) {
                        re = 1;
                    } else if (jsonA.getDouble("Price") < jsonB.getDouble("Price")) {
                        re = -1;
                    } else {
                        re = 0;
                    }
                    return re;
                } catch (JSONException e) {
                    DebugLog2.logDebug(TAG, e.getMessage());
                }
                return 0;
            }
        });
        for (int i = 0; i < tmpArrayList.size(); i++) {
            try {
                // Each sorted string is parsed back into a new JSONObject, so the returned array
                // holds fresh objects rather than the input's own.
                target.put(new JSONObject(tmpArrayList.get(i)));
            } catch (JSONException e) {
                DebugLog2.logDebug(TAG, e.getMessage());
            }
        }
        return target;
    }

    // 检测是否是电话号码
    public static boolean isMobileNumber(String target) {
        // The number must be exactly 11 characters: a 1, then one of 3, 4, 5, 7, 8 or 9, then
        // digits only. 13812345678 passes and 12812345678 fails.
        if (Pattern.compile("[1]([3]|[4]|[5]|[7]|[8]|[9])[0-9]*").matcher(target).matches() && target.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static String trimCitySuffix(String src) {
        // Only one trailing 市 is removed, so "北京市" becomes "北京", and a 市 elsewhere in the string
        // is kept.
        if (src.endsWith("市")) {
            src = src.substring(0, src.lastIndexOf("市"));
        }
        return src;
    }

    // 按用户评分排序
    public static JSONArray sortByAvgComment(JSONArray old) {
        JSONArray target = new JSONArray();
        ArrayList<String> tmpArrayList = new ArrayList<String>();
        for (int i = 0; i < old.length(); i++) {
            try {
                tmpArrayList.add(old.getJSONObject(i).toString());
            } catch (JSONException e) {
                DebugLog2.logDebug(TAG, e.getMessage());
            }
        }
        // Same steps as sortByPrice, but the comparison signs are reversed, so a higher Avgcomment
        // comes first.
        Collections.sort(tmpArrayList, new Comparator() {
            public int compare(Object a, Object b) {
                int re;
                try {
                    JSONObject jsonA = new JSONObject(a.toString());
                    JSONObject jsonB = new JSONObject(b.toString());
                    if (jsonA.getDouble("Avgcomment") > jsonB.getDouble("Avgcomment")) {
                        re = -1;
                    } else if (jsonA.getDouble("Avgcomment") < jsonB.getDouble("Avgcomment")) {
                        re = 1;
                    } else {
                        re = 0;
                    }
                    return re;
                } catch (JSONException e) {
                    DebugLog2.logDebug(TAG, e.getMessage());
                }
                return 0;
            }
        });
        for (int i = 0; i < tmpArrayList.size(); i++) {
            try {
                target.put(new JSONObject(tmpArrayList.get(i)));
            } catch (JSONException e) {
                DebugLog2.logDebug(TAG, e.getMessage());
            }
        }
        return target;
    }

    public static String trimProvince(String src) {
        // Everything up to and including the first 省 is dropped, so "广东省广州市" becomes "广州市".
        // Without 省, indexOf gives -1, and substring(0) returns the string unchanged.
        src = src.indexOf("省") >= -1 ? src.substring(src.indexOf("省") + 1) : src;
        return src;
    }

    // 按距离排序
    public static JSONArray sortByDistance(JSONArray old) {
        JSONArray target = new JSONArray();
        ArrayList<String> tmpArrayList = new ArrayList<String>();
        for (int i = 0; i < old.length(); i++) {
            try {
                tmpArrayList.add(old.getJSONObject(i).toString());
            } catch (JSONException e) {
                DebugLog2.logDebug(TAG, e.getMessage());
            }
        }
        // Same steps as sortByPrice, ordered by Distance with the nearest first.
        Collections.sort(tmpArrayList, new Comparator() {
            public int compare(Object a, Object b) {
                int re;
                try {
                    JSONObject jsonA = new JSONObject(a.toString());
                    JSONObject jsonB = new JSONObject(b.toString());
                    if (jsonA.getDouble("Distance") > jsonB.getDouble("Distance")) {
                        re = 1;
                    } else if (jsonA.getDouble("Distance") < jsonB.getDouble("Distance")) {
                        re = -1;
                    } else {
                        re = 0;
                    }
                    return re;
                } catch (JSONException e) {
                    DebugLog2.logDebug(TAG, e.getMessage());
                }
                return 0;
            }
        });
        for (int i = 0; i < tmpArrayList.size(); i++) {
            try {
                target.put(new JSONObject(tmpArrayList.get(i)));
            } catch (JSONException e) {
                DebugLog2.logDebug(TAG, e.getMessage());
            }
        }
        return target;
    }

    public static int parseLeadingInt(String src) {
        int re = 0;
        try {
            // The last character is dropped and the rest is parsed, so "30分" gives 30. An empty or
            // non-numeric string throws inside the try, and the method then returns 0.
            re = Integer.parseInt(src.substring(0, src.length() - 1));
        } catch (Exception e) {
            DebugLog2.logDebug(TAG, e.getMessage());
        }
        return re;
    }

    // 整数字符串转int，空或非数字为0
    public static int toInt(String src) {
        int re = 0;
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42. A null string or a
            // value outside the int range, such as "3000000000", also ends in the catch and gives
            // 0.
            re = Integer.parseInt(src.trim());
        } catch (Exception e) {
            DebugLog2.logDebug(TAG, e.getMessage());
        }
        return re;
    }

    public static SpannableString formatStartingPrice(String src) {
        SpannableString s = new SpannableString(src);
        // The 38 is in pixels because no dip flag is passed. The size and bold cover the text
        // between the first ￥ and the last 起, so "￥99起" enlarges "99".
        s.setSpan(new AbsoluteSizeSpan(38), src.indexOf("￥") + 1, src.lastIndexOf("起"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), src.indexOf("￥") + 1, src.lastIndexOf("起"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static SpannableString formatPricePerUnit(String src) {
        SpannableString s = new SpannableString(src);
        // Same as formatStartingPrice, but the range ends at the last "/", so "￥200/晚" enlarges
        // "200".
        s.setSpan(new AbsoluteSizeSpan(38), src.indexOf("￥") + 1, src.lastIndexOf("/"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), src.indexOf("￥") + 1, src.lastIndexOf("/"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static String toThumbnailUrl(String large) {
        // The last lowercase t in the whole string is replaced by "t_small", so "a/img_t.png"
        // becomes "a/img_t_small.png".
        int index = large.lastIndexOf("t");
        return large.substring(0, index) + "t_small" + large.substring(index + 1);
    }

    public static String stripHtml(String src) {
        // The tag pattern is non-greedy, so each tag is removed on its own and "<b>x</b>" leaves
        // "x".
        String re = "";
        try {
            // Tags and the listed entities are deleted. "/n" and "/r" are the literal slash
            // sequences, not line breaks. &nbsp; is replaced last, with a space rather than
            // nothing.
            re = src.replaceAll("<.*?>|&middot;|&ldquo;|&rdquo;|&mdash;|&hellip;|" +
                    "&cap;|&gt;|&lt;|&quot;|&#39;|/n|/r", "")
                    .replaceAll("&nbsp;", " ");
        } catch (NullPointerException e) {
            // null input yields an empty string
        }
        return re;
    }
}
