/*
 * Static helpers shared by the app's screens, all working through global state in AppVar: the
 * current activity and context, the SharedPreferences reader and editor, the billing client and
 * the emoji tables. The preference helpers write at once with commit() and fall back to defaults
 * when a read fails. The navigation helpers finish the current activity and start another one in a
 * fresh task. preloadData fills listEmoji and listKeys from a language resource, and genEmoji
 * reads them by index, so preloadData must run first. The dialog helpers build the purchase and
 * rating dialogs and use isNetworkAvailable and showToast on their error paths.
 */
package com.garrania;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiTextView;

import java.util.Date;
import java.util.Random;

public class Functions {

    // логирование отключено
    public static void myLog(String text) {
    }

    // сохрание данных в SharedPreferences
    public static void tagSave(String tag, String str) {
        // An empty tag stores an empty string, so nothing but "" is ever written under that key.
        // commit() writes at once, so the value is on disk when the method returns. A failure is
        // swallowed, and myLog does nothing.
        try {
            if (tag.length() <= 0) {
                str = "";
            }
            AppVar.myPrefSave.putString(tag, str);
            AppVar.myPrefSave.commit();
        } catch (Exception e) {
            myLog("Error tagSave()");
        }
    }

    // загрузочка данных с SharedPreferences
    public static String tagLoad(String tag) {
        // Returns "" both for a missing key and when the read throws, so callers cannot tell those
        // two cases apart.
        String str = "";
        try {
            str = AppVar.myPref.getString(tag, "");
        } catch (Exception e) {
            myLog("Error tagLoad()");
        }
        return str;
    }

    // сохрание данных в SharedPreferences
    public static void tagSaveInt(String tag, int val_int) {
        Integer str = 0;
        try {
            str = Integer.valueOf(val_int);
        } catch (Exception e) {
            myLog("Error tagSaveInt()");
        }
        // Saved at once with commit(), so a tagLoadInt call right after this one sees the new
        // value.
        AppVar.myPrefSave.putInt(tag, str);
        AppVar.myPrefSave.commit();
    }

    // загрузочка данных с SharedPreferences
    public static int tagLoadInt(String tag) {
        int str = 0;
        try {
            str = AppVar.myPref.getInt(tag, 0);
        } catch (Exception e) {
            myLog("Error tagLoadInt()");
        }
        return str;
    }

    // сохрание данных в SharedPreferences
    public static void tagSaveBool(String tag, Boolean val_bool) {
        // A null value is ignored, so whatever was stored under the tag before stays unchanged.
        if (val_bool != null) {
            try {
                AppVar.myPrefSave.putBoolean(tag, val_bool);
                AppVar.myPrefSave.commit();
            } catch (Exception e) {
                myLog("Error tagSaveBool()");
            }
        }
    }

    // загрузочка данных с SharedPreferences
    public static Boolean tagLoadBool(String tag) {
        // A missing key or a failed read both give false.
        Boolean bool = false;
        try {
            bool = AppVar.myPref.getBoolean(tag, false);
        } catch (Exception e) {
            myLog("Error tagLoadBool()");
        }
        return bool;
    }

    // go main
    public static void goMain() {
        // Nothing happens if there is no live activity to start from.
        if (AppVar.appActivity == null || AppVar.appActivity.isFinishing()) {
            return;
        }
        myLog("goMain->");

        Intent intent = new Intent(AppVar.appActivity, MainActivity.class);
        // finish() only schedules the close, so appActivity can still serve as the context for the
        // intent and start call below. The flags clear the whole task, so MainActivity becomes the
        // only screen and Back cannot return to the old one.
        AppVar.appActivity.finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The fade pair replaces the default transition for this switch.
        Bundle options = ActivityOptionsCompat.makeCustomAnimation(AppVar.appActivity, R.anim.go_fade_in, R.anim.go_fade_out).toBundle();
        AppVar.appActivity.startActivity(intent, options);
    }

    // go test
    public static void goTest() {
        // Same sequence as goMain, but the target is TestActivity.
        if (AppVar.appActivity == null || AppVar.appActivity.isFinishing()) {
            return;
        }
        myLog("goTest->");
        Intent intent = new Intent(AppVar.appActivity, TestActivity.class);
        AppVar.appActivity.finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle options = ActivityOptionsCompat.makeCustomAnimation(AppVar.appActivity, R.anim.go_fade_in, R.anim.go_fade_out).toBundle();
        AppVar.appActivity.startActivity(intent, options);

    }

    // обновление статуса Unlimited версии в заголовке
    public static void setLabelAppStatus() {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with a looper, normally the UI thread. The label is written one second later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the activity or label may be gone once
                // the delay ends.
                if (AppVar.appActivity == null || AppVar.appActivity.isFinishing() || AppVar.label_app_version == null) {
                    return;
                }
                // The suffix is added only when the is_unlimited_version flag is stored as true.
                // The text is built as app name + " v." + app_ver_name + suffix.
                String s = tagLoadBool("is_unlimited_version") ? " "+AppVar.appActivity.getString(R.string.text_unlimited_status) : "";
                AppVar.label_app_version.setText(AppVar.appActivity.getString(R.string.app_name) + " v." + AppVar.app_ver_name + s);
            }
        }, 1000);
    }

    /**
     * Expects appActivity to be set, because it has no null check. It makes the window fullscreen,
     * then chooses the orientation from the isTablet boolean resource.
     */
    public static void initActivityScreenOrientPortrait() {
        AppVar.appActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        AppVar.appActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (AppVar.appActivity.getResources().getBoolean(R.bool.isTablet)) {
            Functions.myLog("screen: SCREEN_ORIENTATION_LANDSCAPE");
            // Tablets are held in landscape. Other devices get NOSENSOR, which ignores rotation
            // and keeps the device's natural orientation.
            AppVar.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            AppVar.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            Functions.myLog("screen: SCREEN_ORIENTATION_NOSENSOR");
        }
    }

    // покупка
    public static void showUnlimitedDialog(String header, String desc) {
        if (AppVar.appActivity == null || AppVar.appActivity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = AppVar.appActivity.getLayoutInflater();
        @SuppressLint("InflateParams")
        final View layout = inflater.inflate(R.layout.dialog_unlimited, null);
        // setCancelable(false) blocks the Back key, while setCanceledOnTouchOutside(true) still
        // lets a tap outside close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(AppVar.appActivity, R.style.AppDialogStyle).setView(layout).setCancelable(false).show();
        dialog.setCanceledOnTouchOutside(true);
        Button buy = layout.findViewById(R.id.button_buy_unlimited_always);
        Button later = layout.findViewById(R.id.button_buy_later);
        EmojiTextView dh = layout.findViewById(R.id.dialog_unlimited_header);
        EmojiTextView dt = layout.findViewById(R.id.dialog_unlimited_desc);
        dh.setText(header);
        dt.setText(desc);

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.myLog("showUnlimitedDialog() select:later");
                dialog.dismiss();
            }
        });

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.myLog("showUnlimitedDialog() select: buy");
                // Both checks come before dismiss(), so on failure only a toast is shown and the
                // dialog stays open for another try.
                if (!isNetworkAvailable(AppVar.appActivity)) {
                    showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_error_no_connect_internet), Toast.LENGTH_LONG);
                    return;
                }
                if (!AppVar.billingClient.isReady()) {
                    showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_error_no_billing), Toast.LENGTH_LONG);
                    return;
                }
                dialog.dismiss();
                // Always buys the first entry of skuList, so that list must hold at least one item
                // before this button is pressed.
                AppBilling.buy(AppVar.skuList.get(0));
            }
        });
    }

    // оценка приложения юзером
    public static void showRateDialog() {
        if (AppVar.appActivity == null || AppVar.appActivity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = AppVar.appActivity.getLayoutInflater();
        @SuppressLint("InflateParams")
        final View layout = inflater.inflate(R.layout.dialog_rate, null);
        // Same dialog setup as showUnlimitedDialog: Back cannot close it, but a tap outside can.
        final AlertDialog dialog = new AlertDialog.Builder(AppVar.appActivity, R.style.AppDialogStyle).setView(layout).setCancelable(false).show();
        dialog.setCanceledOnTouchOutside(true);
        Button rate = layout.findViewById(R.id.button_dialog_rate_now);
        Button later = layout.findViewById(R.id.button_dialog_rate_later);
        RatingBar rb = dialog.findViewById(R.id.dialog_ratingbar);

        // A one-element array holds the rating because the anonymous listener can change an array
        // element but cannot reassign a captured local. It stays 0 if the user never touches the
        // bar.
        final float[] answerValue = {0};
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                answerValue[0] = v;
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.myLog("showRateDialog() select:later");
                dialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.myLog("showRateDialog() select:rate");
                // The rating is rounded to the nearest star. For example, 4.5 becomes 5 and goes
                // to the store, while 4.4 becomes 4 and gets the thank-you toast.
                int r = Math.round(answerValue[0]);
                if (r <= 0) {
                    r = 0;
                }
                myLog("showRateDialog() rate:"+r);
                // Saved before the branch, so any press of Rate, whatever the score, marks the
                // prompt as done.
                tagSaveBool("hide_rate_app", true);
                if (r >= 5) {
                    if (Functions.isNetworkAvailable(AppVar.appContext)) {
                        final String appPackageName = AppVar.appActivity.getPackageName();
                        try {
                            // Tries the store app's market: scheme first. If no activity handles
                            // it, the same listing opens as a web page.
                            AppVar.appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            AppVar.appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    } else {
                        showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_error_no_connect_internet), Toast.LENGTH_LONG);
                    }
                } else if (AppVar.appActivity != null && !AppVar.appActivity.isFinishing()) {
                    // Scores below 5 only get a thank-you toast, shown on the UI thread while the
                    // activity is still alive.
                    AppVar.appActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            showToast(AppVar.appActivity.getApplicationContext(), AppVar.appActivity.getString(R.string.text_thank_you), Toast.LENGTH_LONG);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    // проверка наличия интернета
    public static boolean isNetworkAvailable(Context context) {
        // Only the transport type of the active network is checked, not whether that network
        // actually reaches the internet.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }
        // Android 6.0 and later read the active network's capabilities. Older versions fall back
        // to the NetworkInfo type, which those versions still support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = connectivityManager.getActiveNetwork();
            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
            if (actNw == null) {
                return false;
            }
            return (
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            );
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            int type = activeNetworkInfo.getType();
            return type == ConnectivityManager.TYPE_WIFI
                    || type == ConnectivityManager.TYPE_MOBILE
                    || type == ConnectivityManager.TYPE_VPN;
        }
    }

    // count ts
    public static int getTimestamp() {
        // Seconds since the epoch, cut to an int. A negative result is returned as 0.
        int ts = (int) (new Date().getTime() / 1000);
        return (ts < 0) ? 0 : ts;
    }

    // убирает пустые элементы и пробелы в списке через ";"
    public static String getClearStringForArray(String s) {
        String out = "";
        if (s == null) {
            return out;
        }
        if (s.length() < 1) {
            return out;
        }
        // The -1 limit keeps trailing empty pieces, and the loop below drops them after trimming.
        // For example, " a; ;b ;" becomes "a;b", and ";;" becomes "".
        String[] array = s.split(";", -1);
        String delim = "";
        for (String i : array) {
            if (i != null) {
                i = i.trim();
                if (i.length() >= 1) {
                    out += delim + i;
                    delim = ";";
                }
            }
        }
        return out;
    }

    // get emoji from i in custom flag quiz
    public static String genEmoji(int i) {
        // listKeys maps a position ("0", "1", ...) to an emoji key, which may hold several emoji
        // joined by ";". One of them is picked at random from AppVar.rnd. A position with no entry
        // gives a null key, and split then throws.
        String emojiKey = AppVar.listKeys.getAsString(String.valueOf(i));
        myLog("genEmoji() pos_in_flagquiz:"+i+" emoji_key:"+emojiKey+" emoji_word:"+AppVar.listEmoji.getAsString(emojiKey));
        String[] variants = emojiKey.split(";");
        return variants[AppVar.rnd.nextInt(variants.length)];
    }

    // генерация из диапазона "от" и "до" неповторяющихся значений
    public static int[] randomNumbersWithoutRepetition(int start, int end, int count) {
        // Selection sampling: each i in [start, end) is taken with probability (values still
        // needed) / (positions still left). The result is in ascending order with no repeats. Once
        // the values still needed equal the positions left, the probability reaches 1, so the rest
        // are all taken. For example, with start 0, end 10 and count 3, if none has been picked by
        // i = 7, then 7, 8 and 9 are chosen.
        int[] nums = new int[count];
        Random rnd = new Random();
        int range = (end - start);
        for (int i = start, j = 0; i < end && count > 0; i++) {
            double prob = (double) count / range;
            if (rnd.nextDouble() < prob) {
                count--;
                nums[j++] = i;
            }
            range--;
        }
        return nums;
    }

    public static boolean checkIsSupportEmoji(String emoji) {
        // The whole string is measured with a default Paint. It counts as supported only when its
        // width is over 7 pixels at the default text size.
        Paint p = new Paint();
        float textSize = p.measureText(emoji);
        return textSize > 7f;
    }

    // проверка данных (языка) на корректность
    public static void preloadData(String lang) {
        myLog("preloadData(): "+lang);
        // Both tables and the counter are reset first, so loading another language replaces the
        // old data instead of adding to it.
        AppVar.listEmoji.clear();
        AppVar.listKeys.clear();
        AppVar.num_initialize = 0;

        // The array is found by the name "emoji_" + lang. An unknown lang gives id 0, and
        // getStringArray then throws Resources.NotFoundException.
        int id = AppVar.appContext.getResources().getIdentifier("emoji_"+lang,"array", AppVar.appContext.getPackageName());
        String[] lines = AppVar.appContext.getResources().getStringArray(id);
        for (String i : lines) {
            // Each line has the form "emoji list|word list". Lines with fewer than two parts are
            // skipped, and any parts after the second are ignored.
            String[] parts = i.split("\\|", 0);
            if (parts.length >= 2) {
                String emoji = Functions.getClearStringForArray(parts[0]);
                String word = Functions.getClearStringForArray(parts[1]);
                // listEmoji maps the cleaned emoji list to its words, and listKeys gives that key
                // the next index, so indexes run from 0 to num_initialize - 1 with no gaps. A
                // repeated emoji key replaces its words in listEmoji but still gets its own index.
                if (emoji.length() >= 1 && word.length() >= 1 && checkIsSupportEmoji(emoji)) {
                    AppVar.listEmoji.put(emoji, word);
                    AppVar.listKeys.put(String.valueOf(AppVar.num_initialize), emoji);
                    AppVar.num_initialize++;
                }
            }
        }
        myLog("emoji_"+lang+":"+lines.length+" listEmoji:"+AppVar.listEmoji.size());
    }

    // статистика правильных ответов
    public static void clearQStat() {
        // Both quiz counters are reset to zero and saved at once.
        tagSaveInt("q_count_total", 0);
        tagSaveInt("q_count_ok", 0);
    }

    // my toast
    public static void showToast(Context c, String s, int to) {
        Toast toast = Toast.makeText(c, s, to);
        View toast_layout = toast.getView();
        // The default frame is set and then its colour is made transparent, so only the
        // custom_toast background on the message view shows. Text toasts have no view from
        // Android 11 on, and then show unstyled.
        if (toast_layout != null) {
            toast_layout.setBackgroundResource(android.R.drawable.toast_frame);
            toast_layout.setBackgroundColor(Color.TRANSPARENT);
            TextView viewlabel = toast_layout.findViewById(android.R.id.message);
            viewlabel.setBackgroundResource(R.drawable.custom_toast);
            // The message text is set to white so it shows on the custom_toast background.
            viewlabel.setTextColor(ContextCompat.getColor(c, R.color.colorWhite));
        }
        toast.show();
    }

    // language settings ---------------------------------------------------------------------
    public static class ItemLang {
        String id;
        String prefix;
        String icon;
        String name;

        ItemLang(String id, String prefix, String icon, String name) {
            this.id = id;
            this.prefix = prefix;
            this.icon = icon;
            this.name = name;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getPrefix() { return prefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }

        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
