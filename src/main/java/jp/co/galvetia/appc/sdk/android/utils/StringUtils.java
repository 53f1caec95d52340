/*
 * Small string helpers for display: a level name picked from a number, byte-limited truncation, a
 * three-character rating and fixed-width padding.
 */
package jp.co.galvetia.appc.sdk.android.utils;

public class StringUtils {
    
    public static String convertHotIcon(int moment) {
        // Thresholds are checked from high to low, so 2500 and above gives hot_h, 1500 gives hot_m
        // and 499 gives hot_non.
        if (moment >= 2500) {
            return "hot_h";
        } else if (moment >= 1500) {
            return "hot_m";
        } else if (moment >= 500) {
            return "hot_l";
        } else {
            return "hot_non";
        }
    }

    /**
     * 指定文字列を指定バイト文カットした文字列を取得する
     * @param maxByteLength
     * @param target
     * @param appendStr
     * @return
     */
    public static String cutString(int maxByteLength, String target, String appendStr) {
        StringBuffer ret = new StringBuffer("");
        if (target != null) {
            int byte_count = 0;
            String s = target.replaceAll("\n", "");
            for (int i=0; i<s.length(); i++) {
                int tmp = (int)s.charAt(i);
                // Printable ASCII counts 1 and every other char 2. With a limit of 5, "abあcd"
                // counts 1, 2, 4, 5, 6, so "abあc" is kept and appendStr is added without counting
                // toward the limit.
                if (0x20 <= tmp & tmp <= 0x7e) {
                    // ひとまず半角文字
                    byte_count += 1;
                } else {
                    // 半角以外は全角として処理
                    byte_count += 2;
                }
                if (byte_count<=maxByteLength) {
                    ret.append((char)tmp);
                } else {
                    // カット対象の文字列にカットした旨の文字列を連結
                    if (appendStr != null) {
                        ret.append(appendStr);
                    }
                    break;
                }
            }
            return ret.toString();
        } else {
            return "";
        }
    }

    /**
     * 評価値を先頭3文字に切り詰める
     *
     * @param source
     * @return
     */
    public static String convertForRatingStar(String source) {
        String ret = "0";
        if (source != null) {
            // source needs at least three chars or substring throws; "4.25" gives "4.2".
            ret = source.substring(0, 3);
        }
        return ret;
    }
    
    /**
     * パディング文字列付与
     * @param source
     * @param max_length
     * @param padChar
     * @return
     */
    public static String padding(String source, int max_length, String padChar) {
        StringBuffer retBuf = new StringBuffer("");
        if (source == null) {
            source = new String("");
        }
        int sourceLength = source.length();
        // A longer source is returned uncut. Otherwise padChar is appended max_length times and
        // the result cut to max_length, so ("ab", 5, "0") gives "ab000"; an empty padChar leaves
        // it too short for the cut.
        if (sourceLength > max_length){
            return source;
        }
        retBuf.append(source);
        for (int i=0; i<max_length; i++) {
            retBuf.append(padChar);
        }
        return retBuf.substring(0, max_length);
    }
}
