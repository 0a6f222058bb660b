package apputil;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ShowToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhwl.com.haosenapp.LoginActivity;

/**
 * Session values shared by every screen, and the small helpers they call: reading the server's
 * reply, toasts, tones, counts and dates.
 */
public class BaseApp {
    // Set by the handshake (LoginActivity); strHost stays null until one succeeds.
    public static String strHost;
    public static String strPort;
    public static String strUrl;
    public static String tcpPort;
    // Set by EmpLogin (LoginActivity).
    public static String UserSession;
    public static String LOGINUSERNAME;
    public static String LOGINNO;
    public static String LOGINNAME;
    public static String DEPNO;
    public static String LOGINROLE;
    public static int CHECKDAY;
    public static String LogicCode;
    /** Server time minus device time, in milliseconds. */
    public static long timeLong;
    public static int versionId;
    public static int screenHeight;
    public static String INFOTAG = "haosenapp:";
    public static String loadingStr = "加载中...";

    private static ToneGenerator toneGenerator;
    private static final Pattern SERVER_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    private JSONObject json;

    /**
     * Reads {"result":["<JSON text>", true|false]}: the inner text is parsed and kept for getJson(),
     * and the flag is returned. Text that does not parse gives false, with the text as strMsg.
     */
    public boolean readJsonResult(String str) {
        String text = str;
        try {
            JSONArray array = new JSONObject(str).getJSONArray("result");
            text = array.getString(0);
            json = new JSONObject(text);
            return array.getBoolean(1);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
            try {
                json.put("strMsg", text);
            } catch (JSONException ignored) {
            }
            return false;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public static void showToast(Context context, String msg) {
        new ShowToast(context, msg).show();
    }

    /** Back to login, as NetHandler does when the login has expired. */
    public void outTimeLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /** A short tone per code: 0 start, 2 not found or duplicate, 3 found, 4 failure. */
    public void playMusic(Context context, int type) {
        int tone;
        switch (type) {
            case 0:
                tone = ToneGenerator.TONE_PROP_PROMPT;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_NACK;
                break;
            case 3:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            case 4:
                tone = ToneGenerator.TONE_SUP_ERROR;
                break;
            default:
                return;
        }
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(tone, 300);
        } catch (RuntimeException e) {
            // No audio output available: stay silent.
            e.printStackTrace();
        }
    }

    /** A count's text without ".0" when whole: 3.0 gives "3", 2.5 gives "2.5". */
    public static String FloatToInt(float f) {
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }

    /**
     * type 0: formats a server date "/Date(ms+0800)/" with the pattern, in the date's own offset.
     * type 1: parses text with the pattern (as +0800 time) into "/Date(ms+0800)/".
     * Text that does not parse gives "".
     */
    public static String getTime(int type, String text, String pattern) {
        if (text == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        if (type == 0) {
            Matcher m = SERVER_DATE.matcher(text.trim());
            if (!m.matches()) {
                return "";
            }
            String offset = m.group(2) == null ? "+0800" : m.group(2);
            format.setTimeZone(TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3)));
            return format.format(new Date(Long.parseLong(m.group(1))));
        }
        try {
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return "/Date(" + format.parse(text).getTime() + "+0800)/";
        } catch (ParseException e) {
            return "";
        }
    }

    /** "01".."12" for JAN..DEC in any case, else "error". */
    public static String getMonth(String month) {
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        for (int i = 0; i < months.length; i++) {
            if (months[i].equalsIgnoreCase(month)) {
                return String.format(Locale.US, "%02d", i + 1);
            }
        }
        return "error";
    }
}
