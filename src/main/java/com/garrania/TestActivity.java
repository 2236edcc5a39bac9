/*
 * Shows every entry of AppVar.listEmoji as text and returns to the main screen through
 * Functions.goMain, from either its button or the back key.
 */
package com.garrania;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        AppVar.appActivity = this;
        Functions.initActivityScreenOrientPortrait();
        this.setTitle(null);

        String key;
        String emoji_list = "";
        // Builds the text by concatenation; an entry with key k and value v adds "k v" followed by
        // a space and two line breaks.
        Iterator<String> itEmoji = AppVar.listEmoji.keySet().iterator();
        while (itEmoji.hasNext()) {
            key = itEmoji.next();
            emoji_list = emoji_list + key + " " + AppVar.listEmoji.get(key) + " \n\n";
        }
        TextView textTestEmoji = findViewById(R.id.textTestEmoji);
        textTestEmoji.setText(emoji_list);
    }

    public void goMainFromTestClick(View view) {
        Functions.myLog("goMainFromTestClick()");
        Functions.goMain();
    }

    /**
     * Back goes only through Functions.goMain, without calling the default handling.
     */
    @Override
    public void onBackPressed() {
        Functions.goMain();
    }
}
