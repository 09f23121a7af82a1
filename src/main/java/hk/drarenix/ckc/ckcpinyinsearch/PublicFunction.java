/*
 * Static helpers, package-private except the two locale methods: a numbered radical table and
 * lookup, turning character codes into hex or HTML entities, URL query building, version-name
 * comparison, trimming text to a JSON object, HTML stripping, scraping a version from a fetched
 * web page, and locale switching. The radical table starts with a built-in list and can be swapped
 * at runtime with setStrRadical, after which RADICAL reads the new array. setLocale stores the
 * chosen tag through AppContentStatus and applies it with AppCompatDelegate, and getLocaleString
 * reads resources in the first applied locale.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class PublicFunction {

    /**
     * Looked up by number through RADICAL, with slot 0 empty so numbering starts at 1; some
     * entries end in "||" and an image file name.
     */
    private static String[] strRadical =
            {"","一","丨","丶","丿","乙||005.png","亅","二","亠","人||009.png","儿",
                    "入","八","冂","冖","冫","几","凵","刀||018.png","力","勹","匕","匚","匸","十","卜","卩||026.png",
                    "厂","厶","又","口","囗","土","士","夂","夊","夕","大","女","子","宀","寸","小","尢||043.png","尸","屮",
                    "山","巛||047.png","工","己","巾","干","幺","广","廴","廾","弋","弓","彐||058.png","彡","彳","心||061.png",
                    "戈","戶","手||064.png","支","攴||066.png","文","斗","斤","方","无","日","曰","月","木","欠","止","歹||078.png",
                    "殳","毋||080.png","比","毛","氏","气","水||085.png","火||086.png","爪||087.png","父","爻","爿","片","牙","牛||093.png",
                    "犬||094.png","玄","玉||096.png","瓜","瓦","甘","生","用","田","疋||103.png","疒","癶","白","皮","皿","目||109.png",
                    "矛","矢","石","示||113.png","禸","禾","穴","立","竹||118.png","米","糸","缶","网||122.png","羊||123.png","羽","老||125.png",
                    "而","耒","耳","聿","肉||130.png","臣","自","至","臼","舌","舛","舟","艮","色","艸||140.png","虍","虫","血","行","衣||145.png",
                    "襾||146.png","見/见","角","言","谷","豆","豕","豸","貝","赤","走","足||157.png","身","車","辛","辰","辵||162.png","邑||163.png",
                    "酉","釆","里","金","長||168.png","門","阜||170.png","隶","隹","雨","青","非","面","革","韋","韭","音","頁","風","飛","食||184.png",
                    "首","香","馬","骨","高","髟","鬥","鬯","鬲","鬼","魚","鳥","鹵","鹿","麥","麻","黃","黍","黑","黹","黽","鼎","鼓","鼠","鼻",
                    "齊","齒","龍","龜","龠"};

    /**
     * Replaces the whole table, so later RADICAL calls number into the new list.
     */
    static void setStrRadical(ArrayList<String> list) {
        strRadical = new String[list.size()];
        list.toArray(strRadical);
    }

    /**
     * Gives the upper-case hex code of one UTF-16 unit, or an empty string for any value up to
     * 0xFF. E.g. value 0x4E2D gives "4E2D", while 'A' (0x41) gives "".
     */
    static String uniord(char c) {
        char[] ch = Character.toChars(c);
        char x = ch[0];
        if (x < 0x80) { return ""; }
        if (x <= 0xFF) { return ""; }

        return Integer.toHexString(ch[0]).toUpperCase();
    }

    /**
     * CODE is parsed as decimal and the slot is returned as stored, "||" part included; a
     * non-number or out-of-range index throws.
     */
    static String RADICAL(String CODE){
        int n = Integer.parseInt(CODE);
        return strRadical[n];
    }

    /**
     * Expects space-separated tokens, each a two-character prefix followed by hex digits, and
     * turns them into HTML numeric entities. For example "U+4E2D U+4E9E" becomes "&#20013;
     * &#20126;". The first token starts at index 2 because prev begins at -1.
     */
    static String getVariant(String input) {
        StringBuilder output = new StringBuilder();
        int prev = -1;
        int next = input.indexOf(" ");

        while (next != -1) {
            // Each token's hex starts three past the previous space: one for the space, two for
            // the prefix.
            String cp = input.substring(prev+3,next);
            output.append("&#").append(Integer.valueOf(cp, 16)).append("; ");
            prev = next;
            next = input.indexOf(" ", prev+1);
        }

        // The last token runs to the end of input, and its entity gets no trailing space.
        String cp = input.substring(prev+3);
        output.append("&#").append(Integer.valueOf(cp, 16)).append(";");
        return output.toString();
    }

    /**
     * Pairs follow HashMap iteration order, so their order is not fixed; keys and values are
     * form-encoded as UTF-8, e.g. q mapped to "a b" gives "q=a+b", and an empty map gives "".
     */
    static String hashMapToUrl(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()) {
            if(first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));

            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Whether version name older comes before newer. Their runs of digits are compared in order as
     * numbers, so "1.0.10" comes before "1.1" and "1.0.0" before "1.0.0.1". A missing part counts
     * as 0, and a name with no digits counts as 0 in every part.
     */
    static boolean isOlderVersion(String older, String newer) {
        // Leading non-digits go first so the split starts with a number: "v1.2-beta3" becomes
        // ["1", "2", "3"].
        String[] a = older.replaceAll("^\\D+", "").split("\\D+"), b = newer.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Leading zeros are dropped, so "007" equals "7" and "0" equals a missing part; then a
            // longer digit string is the bigger number and equal lengths compare by character, so
            // parts of any length compare without parsing.
            String x = i < a.length ? a[i].replaceFirst("^0+", "") : "", y = i < b.length ? b[i].replaceFirst("^0+", "") : "";
            if (x.length() != y.length()) return x.length() < y.length();
            if (!x.equals(y)) return x.compareTo(y) < 0;
        }
        // All parts equal, e.g. "1.2" and "1.2.0", so not older.
        return false;
    }

    /**
     * The text from the first "{" through the last "}", so anything printed around a JSON object is
     * dropped. Without such a pair it gives "", which JSONObject rejects with a JSONException.
     */
    static String jsonObjectText(String text) {
        // end is one past the last "}"; with none it is 0, which fails end > start.
        int start = text.indexOf("{"), end = text.lastIndexOf("}") + 1;
        return start >= 0 && end > start ? text.substring(start, end) : "";
    }

    static String stripHtml(String html) {
        // Tags are dropped and entities decoded, leaving plain text.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Gives capture group 1 of the first match, or null when nothing matches or the pattern fails
     * to compile.
     */
    private static String getAppVersion(String regex, String html) {
        String appVersion = null;

        try {
            Matcher matcher = Pattern.compile(regex).matcher(html);
            if (matcher.find()) {
                appVersion = matcher.group(1);
            }
        }
        catch (PatternSyntaxException e) {
            Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
        }

        return appVersion;
    }

    static String getPlayStoreAppVersion(String url) throws IOException {
        StringBuilder html = new StringBuilder();
        // The first pattern finds the block after a "Current Version" label and keeps its first
        // capture; the second then takes the text of the htlgb span inside it.
        String line, regex = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";

        URL urlObj = new URL(url);
        HttpURLConnection connObj = (HttpURLConnection) urlObj.openConnection();

        connObj.setConnectTimeout(10000);
        connObj.setReadTimeout(10000);
        connObj.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

        // The reader and the connection are released even when reading fails.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connObj.getInputStream()))) {
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, so the patterns, whose . does not match
                // line breaks, see the markup as one line.
                html.append(line);
            }
        } finally {
            connObj.disconnect();
        }

        String versionTag = getAppVersion(regex, html.toString());

        // null when either pattern finds nothing.
        return (versionTag == null ? null : getAppVersion("htlgb\">([^<]*)</s", versionTag));
    }


    /**
     * Any tag not listed, such as "" or "fr-FR", falls back to en-US, so only these six values are
     * ever stored or applied.
     */
    public static void setLocale(Context context, String lang) {
        String valLang = "en-US";
        switch(lang){
            case "zh-HK": valLang = "zh-HK"; break;
            case "zh-CN": valLang = "zh-CN"; break;
            case "en-US": valLang = "en-US"; break;
            case "ko-KR": valLang = "ko-KR"; break;
            case "ja-JP": valLang = "ja-JP"; break;
            case "vi-VN": valLang = "vi-VN"; break;
        }

        AppContentStatus.setLocaleValue(context, "locale", valLang);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(valLang));
    }

    public static String getLocaleString(Context context, int resID) {
        // With an app locale set, the string is read through a configuration copy set to its first
        // locale, so it follows the in-app choice; otherwise the context's own resources are used.
        if(!AppCompatDelegate.getApplicationLocales().isEmpty()){
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(AppCompatDelegate.getApplicationLocales().get(0));
            Context localizedContext = context.createConfigurationContext(conf);
            return localizedContext.getResources().getString( resID );
        }else{
            return context.getResources().getString( resID );
        }

    }

}
