/*
 * Builds one white menu row holding an icon and a title, and reports a completed tap on it by
 * sending a broadcast that carries the row's tag. The icon comes from a saved file path when a
 * product ID is given, otherwise from an image resource looked up by title. Touching turns the row
 * gray; release or cancel turns it white again, and only release sends the broadcast. The static
 * helpers write and read the tag format "section,row", which a receiver splits back into two
 * indices.
 */
package com.elvafen.elvafen1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class MenuTableRow extends TableRow {
    private final static String TAG = "BST";

    private TextView textView;

    public MenuTableRow(Context context) {
        super(context);
    }

    public MenuTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets a tag and installs the touch listener; rows made with the other
     * two constructors have neither.
     */
    public MenuTableRow(Context context, String title, String productID, String tag) {
        super(context);
        // The tag must be set before setTouchListener runs, since that method reads it once with
        // getTag().toString() and keeps the copy.
        this.setTag(tag);
        this.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 19));

        this.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ImageView iconView;
        // if this is an upgrade then we need to pull the icon from the saved location, otherwise grab it from the Source
        iconView = new ImageView(context);
        if (productID != null) {
            String imagePath = Manager.getUpgradeIconPath(productID);
            iconView.setImageURI(Uri.parse(imagePath));
        } else {
            int iconImg = ImageSource.getImageIDForTitle(title);
            iconView.setImageResource(iconImg);
        }
        this.addView(iconView);
        // getLayoutParams() is only filled in once the view has been added, so these lines must
        // follow addView; the size is converted from dp to pixels, e.g. 30 dp on a screen of
        // density 2 gives 60 px.
        iconView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Manager.getNavigationIconSize(), getResources().getDisplayMetrics());
        iconView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Manager.getNavigationIconSize(), getResources().getDisplayMetrics());
        iconView.setPadding(10, 8, 8, 8);

        textView = new TextView(context);
        textView.setText(title);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(8, 0, 0, 0);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Manager.globalFontSize());
        this.addView(textView);

        setTouchListener();
    }


    private void setTouchListener() {
        final String tableTag = this.getTag().toString();
        final Context context = this.getContext();

        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {

                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#D2D2D2"));  // gray

                } else if (MotionEvent.ACTION_CANCEL == me.getAction()) {
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));  // white

                } else if (MotionEvent.ACTION_UP == me.getAction()) {
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));  // white

                    // the selection is reported as a broadcast carrying this row's tag
                    Intent intent = new Intent();
                    intent.setAction(context.getString(R.string.menu_selection));
                    intent.putExtra(context.getString(R.string.menu_selection_data), tableTag);
                    context.sendBroadcast(intent);
                }

                // Returning true consumes the gesture from ACTION_DOWN onward, which is what keeps
                // ACTION_UP and ACTION_CANCEL coming to this listener.
                return true;
            }
        });
    }


    //	TAGS
    //  tags are SECTION_INDEX + "," + ROW_INDEX
    public static String getTag(int sectionIndex, int rowIndex) {
        return Integer.toString(sectionIndex) + "," + Integer.toString(rowIndex);
    }

    public static int getRowIndexForTag(String tag) {
        // Parses everything after the first comma, so "2,5" gives 5.
        return Integer.parseInt(tag.substring((tag.indexOf(',') + 1)));
    }

    public static int getSectionIndexForTag(String tag) {
        // Parses everything before the first comma, so "2,5" gives 2; a tag with no comma makes
        // substring(0, -1) throw.
        return Integer.parseInt(tag.substring(0, tag.indexOf(',')));
    }

}
