/*
 * Maps each fixed menu row title to its drawable id in a static map that setupImages fills;
 * lookups must match the title exactly.
 */
package com.elvafen.elvafen1;

import android.content.Context;

import java.util.HashMap;

/**
 * The icons of the fixed menu rows, looked up by the row's title. Call setupImages first.
 */
public class ImageSource {
    private final static String TAG = "BST";

    private static HashMap<String, Integer> imageIDs;

    public static void setupImages(Context context) {
        imageIDs = new HashMap<String, Integer>();
        imageIDs.put("Quick Start", R.drawable.menu_quick_start);
        imageIDs.put("Info Page", R.drawable.menu_info_page);
        imageIDs.put("Starred Questions", R.drawable.menu_starred_questions);
        imageIDs.put("Sample Questions", R.drawable.menu_sample_questions);
        imageIDs.put("Question History", R.drawable.menu_question_history);
        imageIDs.put("Get More Questions", R.drawable.menu_get_more_questions);
        imageIDs.put("Contact Us", R.drawable.menu_contact_us);
    }

    public static int getImageIDForTitle(String title) {
        // The title must be one of the seven keys: any other title gives null, and unboxing that
        // null to int throws NullPointerException.
        return imageIDs.get(title);
    }
}
