package com.norvidor.honyar.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLTime;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.data.ApiUrls;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: toasts, MAC and hex text, clock values, weekday masks
 * (index 0 = Sunday, as in R.array.week_array), network and locale checks.
 */
public class CommonUnit {

    private static final String TAG = "CommonUnit";

    public static void toastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** "b4:43:0d:11:22:33" -> "b4430d112233" */
    public static String removeColon(String mac) {
        return mac.replace(":", "");
    }

    /** "b4430d112233" -> "b4:43:0d:11:22:33" */
    public static String toMacFormat(String mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= mac.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(mac.substring(i, i + 2));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- hex and bytes

    /** Lower-case hex text, two characters per byte. */
    public static String parseData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Same text as parseData: the device reply bytes as hex, read at fixed character offsets. */
    public static String byteToStr(byte[] data) {
        return parseData(data);
    }

    /** The head (e.g. the length "2300") followed by the hex text of the bytes. */
    public static String oldByteToStr(byte[] data, String head) {
        return head + parseData(data);
    }

    /** Hex text to bytes, two characters per byte. */
    public static byte[] parseStringToByte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /** Bytes as "0a,ff,..." for logs. */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte item : b) {
            sb.append(String.format("%02x", item & 0xFF)).append(',');
        }
        return sb.toString();
    }

    /** Logs the UTF-8 bytes of a text as hex. */
    public static void convertToHex(String text) {
        try {
            Log.i(TAG, text + " -> " + parseData(text.getBytes("utf-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Puts the length in front of the data as two bytes, low byte first. */
    public static byte[] packageV2Data(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] newData = new byte[data.length + 2];
        newData[0] = (byte) (data.length & 0xFF);
        newData[1] = (byte) ((data.length >> 8) & 0xFF);
        System.arraycopy(data, 0, newData, 2, data.length);
        return newData;
    }

    /** Base64 text decoded to a string. */
    public static String getFromBase64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    // ---------------------------------------------------------------- clock

    private static Calendar calendar(long mill) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mill);
        return c;
    }

    /** Today at hour:min:00 in phone time. */
    public static long changeDataToMill(int hour, int min) {
        return changeDataToMill(hour, min, 0);
    }

    /** Today at hour:min:sec in phone time. */
    public static long changeDataToMill(int hour, int min, int sec) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** year-month(1-12)-day hour:min:00 in phone time. */
    public static long changeDataToMill(int year, int month, int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, min, 0);
        return c.getTimeInMillis();
    }

    /**
     * Fills deviceTime from a "year-month-day" and an "HH:mm" text in phone time; the device stores
     * them shifted by mTimeDiff, which can move the date as well.
     */
    public static void setDeviceTime(BLTime deviceTime, TextView yearView, TextView hourView) {
        String[] years = yearView.getText().toString().split("-");
        String[] hours = hourView.getText().toString().split(":");
        long time = changeDataToMill(Integer.parseInt(years[0]), Integer.parseInt(years[1]),
                Integer.parseInt(years[2]), Integer.parseInt(hours[0]), Integer.parseInt(hours[1]))
                + RmtApplaction.mTimeDiff;
        deviceTime.year = getYearByMill(time);
        deviceTime.month = getMonthByMill(time);
        deviceTime.day = getDayByMill(time);
        deviceTime.hour = getHourByMill(time);
        deviceTime.minute = getMinByMill(time);
    }

    public static int getYearByMill(long mill) {
        return calendar(mill).get(Calendar.YEAR);
    }

    /** 1-12 */
    public static int getMonthByMill(long mill) {
        return calendar(mill).get(Calendar.MONTH) + 1;
    }

    public static int getDayByMill(long mill) {
        return calendar(mill).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHourByMill(long mill) {
        return calendar(mill).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinByMill(long mill) {
        return calendar(mill).get(Calendar.MINUTE);
    }

    public static int getSecByMill(long mill) {
        return calendar(mill).get(Calendar.SECOND);
    }

    public static int getHourByMill2(long mill) {
        return getHourByMill(mill);
    }

    public static int getMinByMill2(long mill) {
        return getMinByMill(mill);
    }

    public static int getPhoneHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getPhoneMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getPhoneSeconds() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /** Today's index in a weekday mask: 0 = Sunday ... 6 = Saturday. */
    public static int getWeekByDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Tomorrow's index in a weekday mask. */
    public static int getWeekByDate_tomorrow() {
        return (getWeekByDate() + 1) % 7;
    }

    /** Current month, 1-12. */
    public static int getMonthByDate() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Week of the year of the date, from 1. */
    public static int getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /** Number of days of the month (1-12) in that year. */
    public static int checkMonthDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Calendar days from the day of time2 to the day of time1 (1 when time1 is the next day). */
    public static int getDiffDay(long time1, long time2) {
        return (int) Math.round((dayStart(time1) - dayStart(time2)) / 86400000.0);
    }

    private static long dayStart(long mill) {
        Calendar c = calendar(mill);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Moves the phone's weekday flags by the day shift between phone and device time. */
    public static int[] getNewWeeksFromPhoneToDevice(int[] weeks, int diffDay) {
        int[] result = new int[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            result[((i + diffDay) % 7 + 7) % 7] = weeks[i];
        }
        return result;
    }

    /** Reverse of getNewWeeksFromPhoneToDevice. */
    public static int[] getNewWeeksFromDeviceToPhone(int[] weeks, int diffDay) {
        int[] result = new int[weeks.length];
        for (int i = 0; i < weeks.length; i++) {
            result[i] = weeks[((i + diffDay) % 7 + 7) % 7];
        }
        return result;
    }

    /** The names of the flagged days, or "run once" when none is flagged. */
    public static String getweeks(int[] weeks, Context context) {
        String weekStr = "";
        String[] weekInfos = context.getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekStr += "  " + weekInfos[i];
            }
        }
        if (weekStr.equals("")) {
            weekStr = context.getString(R.string.run_one_time);
        }
        return weekStr;
    }

    /** "HH:MM" */
    public static String toTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /** The hour and minute texts are numbers in 0-23 and 0-59. */
    public static boolean checkTimeFormat(String hour, String min) {
        try {
            int h = Integer.parseInt(hour);
            int m = Integer.parseInt(min);
            return h >= 0 && h < 24 && m >= 0 && m < 60;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A price text: digits with at most one decimal point. */
    public static boolean checkPunctuation(String price) {
        return price.matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    /** Two decimals. */
    public static String decimalFormat(float value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /** Deep copy through serialisation, so edits to the copy leave the list untouched. */
    @SuppressWarnings("unchecked")
    public static ArrayList<SpminiPeriodicTaskInfo> deepCopy(ArrayList<SpminiPeriodicTaskInfo> src)
            throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
        return (ArrayList<SpminiPeriodicTaskInfo>) in.readObject();
    }

    /** Great-circle distance in metres. */
    public static double getLocationDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    // ---------------------------------------------------------------- phone state

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isZh(Context context) {
        return "zh".equals(locale(context).getLanguage());
    }

    public static boolean isZh_HK(Context context) {
        return isZh(context) && "HK".equals(locale(context).getCountry());
    }

    public static boolean isZh_TW(Context context) {
        return isZh(context) && "TW".equals(locale(context).getCountry());
    }

    /**
     * Fills a "%1$s" cloud URL with the phone's district (its country code in lower case, "cn"
     * when the locale has none).
     */
    public static String getDistrictUrl(String url) {
        String district = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        return String.format(url, district.length() == 0 ? "cn" : district);
    }

    public static boolean isUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True while one of this app's screens is in front. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- views

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideKeyBoard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** The top view of the activity's content. */
    public static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void setTextViewTopDrawable(Context context, TextView textView, Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /** Toast for an error code returned by a cloud service. */
    public static void httpErrorInfoShow(Context context, int code) {
        toastShow(context, context.getString(R.string.http_error_code, code));
    }

    /** Tells the home screens (ShortcutActivity, HomeFragment) to reload their shortcuts. */
    public static void updateShortCuts(Context context) {
        context.sendBroadcast(new Intent("INTENT_SHORTCUT_UPDATE"));
    }

    // ---------------------------------------------------------------- firmware

    /**
     * Asks the device for its firmware version and the cloud for the newest one of the device
     * type; both go into RmtApplaction.mVersionUpdateInfo. True when the cloud has a newer one.
     * Blocking: call off the UI thread.
     */
    public static boolean haveNewFireware(Context context, ManageDevice device) {
        return checkFirmware(device, String.format(ApiUrls.FIRMWARE_UPDATA_LIST, device.getDeviceType()));
    }

    /** Same check for the MS4 switch, whose versions are listed under "ms4". */
    public static boolean haveNewFireware1(Context context, ManageDevice device) {
        return checkFirmware(device, String.format(ApiUrls.FIRMWARE_UPDATA_LIST, "ms4"));
    }

    private static boolean checkFirmware(ManageDevice device, String url) {
        String reply = RmtApplaction.mBlNetworkSdk.requestDispatch(
                BLNetworkParser.getFirmwareVersion(device.getDeviceMac()));
        String version = BLNetworkParser.getStringParam("version", reply);
        if (version == null) {
            return false;
        }
        int local = Integer.parseInt(version) % 10000;
        RmtApplaction.mVersionUpdateInfo.setWifi_version_now(local);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            // {"list":[{"version":"v10025","path":"http://..."}]}
            JSONObject latest = new JSONObject(new JSONObject(out.toString("utf-8"))
                    .getJSONArray("list").getString(0));
            int server = Integer.parseInt(latest.getString("version").substring(1)) % 10000;
            RmtApplaction.mVersionUpdateInfo.setServerVersion(server);
            RmtApplaction.mVersionUpdateInfo.setUpdatePath(latest.getString("path"));
            return server > local;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
