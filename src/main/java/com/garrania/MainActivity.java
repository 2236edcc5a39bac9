/*
 * Runs an emoji quiz in which a word drawn from the shared emoji list is shown and the player
 * picks the matching emoji from four buttons. setQuestion fills the buttons and stores the winning
 * button id in AppVar.btn_id_true. A tap goes through checkAnswer, which counts daily and total
 * answers in stored tags and marks the buttons via setBtnBackground. After a delay, checkAnswer
 * clears the buttons and calls setQuestion again. Between an answer and the next question,
 * clickLock and wait_next_question keep further taps from counting.
 */
package com.garrania;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.emoji.widget.EmojiButton;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    Button button_day_night;
    TextView labelWord;
    LinearLayout layoutStatOk;
    Button btn_stat_ok_precent;
    Button btnLangFlag;
    Button btnLangPrefix;
    EmojiButton btn1;
    EmojiButton btn2;
    EmojiButton btn3;
    EmojiButton btn4;
    /**
     * Holds the most recent blink from startBtnBlink so that stopBtnBlink can cancel it; only one
     * reference is kept, so a second start replaces it.
     */
    Animation anim_btn_blink;
    /**
     * True from an answer until the delayed next-question step runs; onResume reads it so that
     * returning to the screen does not unlock the buttons during that wait.
     */
    boolean wait_next_question;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stored before anything else runs; the getString calls elsewhere in this class go through
        // AppVar.appActivity.
        AppVar.appActivity = this;
        Functions.initActivityScreenOrientPortrait();
        this.setTitle(null);
        
        button_day_night = findViewById(R.id.btnDayNight);
        labelWord = findViewById(R.id.labelWord);
        layoutStatOk = findViewById(R.id.layoutStatOK);
        btn_stat_ok_precent = findViewById(R.id.btnStatOkPercent);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        TextView labelNoEmoji = findViewById(R.id.labelNoEmoji);
        LinearLayout layoutQ = findViewById(R.id.layoutQ);

        AppVar.label_app_version = findViewById(R.id.labelAppVersion);
        
        // Buttons start enabled; checkAnswer locks them until the next question is set.
        clickLock(false);

        // setQuestion draws five distinct positions (a spare and four buttons), so a list of
        // fewer than five entries, or none, shows the no-emoji label instead of the quiz.
        if(
            AppVar.listEmoji == null ||
            AppVar.listEmoji.size() < 5
        ){
            layoutQ.setVisibility(View.GONE);
            labelNoEmoji.setVisibility(View.VISIBLE);
        } else{
            setQuestion();
            labelNoEmoji.setVisibility(View.GONE);
            layoutQ.setVisibility(View.VISIBLE);
        }
    }
    
    public void setQuestion(){

        // Clear the white glow that setBtnBackground left from the previous answer.
        btn1.setShadowLayer(75, 0, 0,Color.TRANSPARENT);
        btn2.setShadowLayer(75, 0, 0,Color.TRANSPARENT);
        btn3.setShadowLayer(75, 0, 0,Color.TRANSPARENT);
        btn4.setShadowLayer(75, 0, 0,Color.TRANSPARENT);

        AppVar.btn_id_true = "";
        // The correct slot is 0..3 and its id becomes btn1..btn4, e.g. 2 gives btn3, the same
        // strings the clickBtn handlers pass to checkAnswer.
        int btn_pos_true = AppVar.rnd.nextInt(4);
        AppVar.btn_id_true = "btn"+String.valueOf(btn_pos_true + 1);
        // A random list index is mapped through listKeys, keyed by the index as a string, to an
        // emoji list key whose value is split on semicolons into candidate words.
        int pos_in_flagquiz = AppVar.rnd.nextInt(AppVar.listEmoji.size());
        String pos_word_in_list = AppVar.listKeys.getAsString(String.valueOf(pos_in_flagquiz));
        String word_string = AppVar.listEmoji.getAsString(pos_word_in_list);
        word_string = Functions.getClearStringForArray(word_string);
        String[] word_string_array = word_string.split(";");
        Functions.myLog(
                "btn_pos_true:" + btn_pos_true +
                " pos_in_flagquiz:" + pos_in_flagquiz +
                " pos_word_in_list:" + pos_word_in_list +
                " word_string:" + word_string
        );
        // One word from that entry is shown as the prompt.
        int pos_word_in_string = (AppVar.rnd.nextInt(word_string_array.length));
        labelWord.setText(word_string_array[pos_word_in_string]);		
        // Slot 0 is the spare and slots 1 to 4 fill the buttons.
        int[] flag_positions = Functions.randomNumbersWithoutRepetition(
                0,
                AppVar.listEmoji.size(),
                5
        );
        // Any slot holding the correct index gets the spare from slot 0 instead, e.g. draws
        // {7,3,9,12,5} with answer 9 become {7,3,7,12,5}.
        for(int i = 0; i < flag_positions.length; i++){
            if (flag_positions[i] == pos_in_flagquiz){
                flag_positions[i] = flag_positions[0];
            }
        }

        String emoji_true = Functions.genEmoji(pos_in_flagquiz);

        // Fade-ins start 0, 300, 600 and 900 ms in and each lasts 300 ms, so the four buttons
        // appear one after another over 1.2 s.
        Animation anim_btn1_opacity = new AlphaAnimation(0.0f, 1.0f);
        anim_btn1_opacity.setInterpolator(new DecelerateInterpolator());
        anim_btn1_opacity.setDuration(300);
        Animation anim_btn2_opacity = new AlphaAnimation(0.0f, 1.0f);
        anim_btn2_opacity.setInterpolator(new DecelerateInterpolator());
        anim_btn2_opacity.setStartOffset(300);
        anim_btn2_opacity.setDuration(300);
        Animation anim_btn3_opacity = new AlphaAnimation(0.0f, 1.0f);
        anim_btn3_opacity.setInterpolator(new DecelerateInterpolator());
        anim_btn3_opacity.setStartOffset(600);
        anim_btn3_opacity.setDuration(300);
        Animation anim_btn4_opacity = new AlphaAnimation(0.0f, 1.0f);
        anim_btn4_opacity.setInterpolator(new DecelerateInterpolator());
        anim_btn4_opacity.setStartOffset(900);
        anim_btn4_opacity.setDuration(300);
        
        // All four buttons get distractors first; the branch below then overwrites the one at
        // btn_pos_true with the correct emoji.
        btn1.setText(Functions.genEmoji(flag_positions[1]));
        btn2.setText(Functions.genEmoji(flag_positions[2]));
        btn3.setText(Functions.genEmoji(flag_positions[3]));
        btn4.setText(Functions.genEmoji(flag_positions[4]));

        if(btn_pos_true == 0){btn1.setText(emoji_true);}
        if(btn_pos_true == 1){btn2.setText(emoji_true);}
        if(btn_pos_true == 2){btn3.setText(emoji_true);}
        if(btn_pos_true == 3){btn4.setText(emoji_true);}

        btn1.startAnimation(anim_btn1_opacity);
        btn2.startAnimation(anim_btn2_opacity);
        btn3.startAnimation(anim_btn3_opacity);
        btn4.startAnimation(anim_btn4_opacity);
    }

    /**
     * Counts the tap against a daily cap and may schedule a rating prompt. It then scores the
     * answer and posts the next question after 500 ms for a right answer or 1500 ms for a wrong
     * one.
     */
    public void checkAnswer(String btn_id_selected) {
        Functions.myLog("checkAnswer:" + btn_id_selected);
        int q_day_count;

        Calendar cal = Calendar.getInstance();
        // Calendar gives 1..7, so the stored tag holds 2..8; any change from the stored value
        // starts the day's count again at 1.
        int day_od_week = cal.get(Calendar.DAY_OF_WEEK) + 1;

        if(day_od_week != Functions.tagLoadInt("q_day_of_week")){
            Functions.tagSaveInt("q_day_count", 1);
            Functions.tagSaveInt("q_day_of_week", day_od_week);
            q_day_count = 1;
        } else{
            q_day_count = Functions.tagLoadInt("q_day_count");
            q_day_count += 1;
            Functions.tagSaveInt("q_day_count", q_day_count);
        }

        // From the 50th answer of a day, without the unlimited tag, only the limit dialog appears:
        // the answer is not scored, the buttons stay unlocked and the question stays.
        if(q_day_count >= 50 && !Functions.tagLoadBool("is_unlimited_version")) {
            Functions.showUnlimitedDialog(
                    AppVar.appActivity.getString(R.string.text_emoji_limit_over),
                    AppVar.appActivity.getString(R.string.text_limit_show)
            );
        } else {
            long delay_correct_answer = 500;
            Boolean hide_rate_app = Functions.tagLoadBool("hide_rate_app");
            Functions.myLog("hide_rate_app:" + hide_rate_app);
            if(!hide_rate_app){ // пользователь еще не оценивал приложение
                Integer count_skip_rate_app = Functions.tagLoadInt("count_skip_rate_app");
                Functions.myLog(" count_skip_rate_app:" + count_skip_rate_app);
                // Counting from 0, each answer below 15 adds one, and at 15 the counter resets to
                // 0 and the rate dialog is posted 500 ms later, so the dialog comes on every 16th
                // answer.
                if(count_skip_rate_app >= 15){
                    Functions.tagSaveInt("count_skip_rate_app", 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            Functions.showRateDialog();
                        }
                    }, 500);
                } else{
                    Functions.tagSaveInt("count_skip_rate_app", count_skip_rate_app + 1);
                }
            }

            // Locked before the results are drawn so that taps during the delay cannot score
            // again.
            clickLock(true);
            wait_next_question = true;
            setBtnBackground(AppVar.btn_id_true, btn_id_selected);
            int q_count_total = Functions.tagLoadInt("q_count_total");
            q_count_total = q_count_total + 1;
            Functions.tagSaveInt("q_count_total", q_count_total);

            // Compared case-insensitively against the id setQuestion stored.
            if(btn_id_selected.equalsIgnoreCase(AppVar.btn_id_true)) { // выбран верный вариант ответа
                int q_count_ok = Functions.tagLoadInt("q_count_ok");
                q_count_ok = q_count_ok + 1;
                Functions.tagSaveInt("q_count_ok", q_count_ok);}
            else{
                delay_correct_answer = 1500;}

            // q_count_total is already saved at this point, so the percentage includes this
            // answer.
            refreshStat();

            // After the delay, cancels the blink, clears the result backgrounds, resets the wait
            // flag and unlocks the buttons before setQuestion draws the next question.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    stopBtnBlink();
                    btn1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    btn2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    btn3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    btn4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    wait_next_question = false;
                    clickLock(false);
                    setQuestion();
                }
            }, delay_correct_answer);}
    }

    /**
     * Toggles the stored enable_dark_mode tag and applies night mode both app-wide and to this
     * activity. The button then shows the emoji for the other mode, day while dark is on.
     */
    public void clickDayNight(View v){
        Functions.myLog("clickDayNight()");
        if(!Functions.tagLoadBool("enable_dark_mode")){
            Functions.tagSaveBool("enable_dark_mode", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            button_day_night.setText(AppVar.appActivity.getString(R.string.text_emoji_day));} else {
            Functions.tagSaveBool("enable_dark_mode", false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            button_day_night.setText(AppVar.appActivity.getString(R.string.text_emoji_night));}
    }
    
    /**
     * Alpha pulses from 0 to 1 over 100 ms and back again, repeating after a 20 ms offset until
     * stopBtnBlink cancels it.
     */
    public void startBtnBlink(Button btn) {
        anim_btn_blink = new AlphaAnimation(0.0f, 1.0f);
        anim_btn_blink.setDuration(100); // manage blinking time more or less here
        anim_btn_blink.setStartOffset(20);
        anim_btn_blink.setRepeatMode(Animation.REVERSE);
        anim_btn_blink.setRepeatCount(Animation.INFINITE);
        btn.startAnimation(anim_btn_blink);
    }
    
    /**
     * Sets clickable and enabled together on all four answer buttons; true locks them and false
     * unlocks them.
     */
    public void clickLock(boolean click_lock) {
        Functions.myLog("click_lock:" + click_lock);
        if(click_lock) {
            btn1.setClickable(false);
            btn2.setClickable(false);
            btn3.setClickable(false);
            btn4.setClickable(false);
            btn1.setEnabled(false);
            btn2.setEnabled(false);
            btn3.setEnabled(false);
            btn4.setEnabled(false);}	else { 
            btn1.setClickable(true);
            btn2.setClickable(true);
            btn3.setClickable(true);
            btn4.setClickable(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            btn4.setEnabled(true);
        }
    }

    public void stopBtnBlink() {
        if(anim_btn_blink != null){
            anim_btn_blink.cancel();
        }
    }

    /**
     * Shows the share of right answers rounded up to a whole percent, e.g. 2 of 3 gives 66.67 and
     * shows 67%; with no recorded answers it shows 0%.
     */
    public void refreshStat(){
        int q_count_total = Functions.tagLoadInt("q_count_total");
        int q_count_ok = Functions.tagLoadInt("q_count_ok");
        if (q_count_total >= 1 && q_count_ok >= 0){
            int stat = (int)Math.ceil(q_count_ok * 100.0 / q_count_total);
            btn_stat_ok_precent.setText(String.format("%d%%", stat));
        } else{
            btn_stat_ok_precent.setText("0%");
        }
    }

    /**
     * On a right pick only the selected button gets the ok circle and white glow. On a wrong pick
     * the correct button gets the ok circle, glow and a blink, and the selected one gets the fail
     * circle and glow.
     */
    public void setBtnBackground(String btn_id_true, String btn_id_selected) {
        if(btn_id_selected.equalsIgnoreCase(btn_id_true)) { // клик по верному варианту ответа
            if("btn1".equalsIgnoreCase(btn_id_selected)){
                btn1.setBackgroundResource(R.drawable.ic_circle_ok);
                btn1.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn2".equalsIgnoreCase(btn_id_selected)){
                btn2.setBackgroundResource(R.drawable.ic_circle_ok);
                btn2.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn3".equalsIgnoreCase(btn_id_selected)){
                btn3.setBackgroundResource(R.drawable.ic_circle_ok);
                btn3.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn4".equalsIgnoreCase(btn_id_selected)){
                btn4.setBackgroundResource(R.drawable.ic_circle_ok);
                btn4.setShadowLayer(75, 0, 0,Color.WHITE);
            }

        } else{ // клик НЕ по верному варианту ответа
            if("btn1".equalsIgnoreCase(btn_id_true)){
                btn1.setBackgroundResource(R.drawable.ic_circle_ok);
                btn1.setShadowLayer(75, 0, 0,Color.WHITE);
                startBtnBlink(btn1);
            }
            if("btn2".equalsIgnoreCase(btn_id_true)){
                btn2.setBackgroundResource(R.drawable.ic_circle_ok);
                btn2.setShadowLayer(75, 0, 0,Color.WHITE);
                startBtnBlink(btn2);
            }
            if("btn3".equalsIgnoreCase(btn_id_true)){
                btn3.setBackgroundResource(R.drawable.ic_circle_ok);
                btn3.setShadowLayer(75, 0, 0,Color.WHITE);
                startBtnBlink(btn3);
            }
            if("btn4".equalsIgnoreCase(btn_id_true)){
                btn4.setBackgroundResource(R.drawable.ic_circle_ok);
                btn4.setShadowLayer(75, 0, 0,Color.WHITE);
                startBtnBlink(btn4);
            }

            if("btn1".equalsIgnoreCase(btn_id_selected)){
                btn1.setBackgroundResource(R.drawable.ic_circle_fail);
                btn1.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn2".equalsIgnoreCase(btn_id_selected)){
                btn2.setBackgroundResource(R.drawable.ic_circle_fail);
                btn2.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn3".equalsIgnoreCase(btn_id_selected)){
                btn3.setBackgroundResource(R.drawable.ic_circle_fail);
                btn3.setShadowLayer(75, 0, 0,Color.WHITE);
            }
            if("btn4".equalsIgnoreCase(btn_id_selected)){
                btn4.setBackgroundResource(R.drawable.ic_circle_fail);
                btn4.setShadowLayer(75, 0, 0,Color.WHITE);
            }
        }
    }
    
    /**
     * Each button passes the id format setQuestion stores, btn1 to btn4.
     */
    public void clickBtn1(View v) { checkAnswer("btn1"); }
    public void clickBtn2(View v) { checkAnswer("btn2"); }
    public void clickBtn3(View v) { checkAnswer("btn3"); }
    public void clickBtn4(View v) { checkAnswer("btn4"); }
    
    /**
     * Redraws the percentage right after Functions.clearQStat.
     */
    public void clickBtnClearQStat(View v){
        Functions.clearQStat();
        refreshStat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.myLog("onResume() Main");

        // Reapplies the day/night label from the stored tag, with the same mapping as
        // clickDayNight.
        if(!Functions.tagLoadBool("enable_dark_mode")){
            button_day_night.setText(AppVar.appActivity.getString(R.string.text_emoji_night));} else {
            button_day_night.setText(AppVar.appActivity.getString(R.string.text_emoji_day));}
        // While a delayed next question is pending the buttons stay locked, because that runnable
        // unlocks them itself.
        if(!wait_next_question){clickLock(false);}
        refreshStat();
        Functions.setLabelAppStatus();
    }

    public void goTestFromMainClick(View v) {
        Functions.myLog("goTestFromMoreClick()");
        Functions.goTest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clickLock(false);
    }
}
