package com.elvafen.elvafen1;

import android.app.Activity;
import android.os.Bundle;

/**
 * The info page: what the app is and how it is used, from the info_text string.
 */
public class InfoActivity extends Activity {
    private final static String TAG = "BST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
