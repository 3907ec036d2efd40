/*
 * Sends the Contact Us message by mail: pressing the send button builds a mailto intent from the
 * contact_email string, with the app name as subject and the typed text as body, and hands it to
 * whichever mail app takes it.
 */
package com.elvafen.elvafen1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Contact Us: the typed message is handed to the user's mail app, addressed to contact_email.
 */
public class FeedbackActivity extends Activity {
    private final static String TAG = "BST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final EditText messageText = (EditText) findViewById(R.id.messageText);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI offers only apps that handle mail, and the
                // message text is read at the moment of the press, so edits made before sending
                // are included.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageText.getText().toString());
                startActivity(sendIntent);
            }
        });
    }
}
