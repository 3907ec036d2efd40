/*
 * Runs the main menu screen. onCreate sets up the image source and Manager and loads questions,
 * upgrades and lists. Each onResume then rebuilds the whole menu table, enables or disables the
 * favorites and history rows, and registers a fresh receiver that onPause unregisters. A row tap
 * arrives as a broadcast whose tag is split into section and row indices, and selectedMenuItem
 * acts on it by the section's tag, either opening another activity or showing a popup list. Each
 * popup's list view carries an integer tag naming its list, which onItemClick reads to pick the
 * question category to open.
 */
package com.elvafen.elvafen1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class NavigationActivity extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {
    /* fields */
    // debug
    private final static String TAG = "BST";
    // consts
    final static int POPUP_ROW_HEIGHT = 100;

    // vars
    private PopupWindow popupWindow;
    private ScrollView scrollView;
    /**
     * Rebuilt on every onResume, so section indices from a broadcast are resolved against the
     * current table.
     */
    private MenuTable menuTable;
    /**
     * Created in buildMenuTable and registered in onResume right after it, so onPause unregisters
     * the instance that onResume last registered.
     */
    private MenuSelectionReceiver menuSelectionReceiver;
    /**
     * Kept as fields because onResume enables rows on them after building; upgradeSection is only
     * assigned while at least one upgrade is loaded.
     */
    private MenuSection favoritesSection, samplesHistorySection, upgradeSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // Setup runs before the loads, and all of it happens once per activity creation, not on
        // each return to the screen.
        ImageSource.setupImages(this);
        Manager.setup(this);

        Manager.loadQuestionsFromAssets();
        Manager.loadUpgradesFromInternalStorage();
        Manager.loadListsFromInternalStorage();
    }


    private void buildMenuTable() {
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        // The previous scroll view is taken out before a new one is added, so repeated onResume
        // calls leave a single menu in the layout.
        parentLayout.removeView(scrollView);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        parentLayout.addView(scrollView);


        // create the section objects
        String[] quickInfoNames = new String[]{"Quick Start", "Info Page"};
        MenuSection quickInfoSection = new MenuSection(quickInfoNames, null, Constants.MenuSection.QUICK_INFO);

        if(Manager.getUpgradesCount() > 0) {
            String[] titleArray = Manager.getUpgradeTitles();
            String[] loadedProductIDs = Manager.getUpgradeIDs();
            upgradeSection = new MenuSection(titleArray, loadedProductIDs, Constants.MenuSection.UPGRADES);
        }

        String[] favoritesName = {"Starred Questions"};
        favoritesSection = new MenuSection(favoritesName, null, Constants.MenuSection.FAVORITES);

        String[] samplesHistoryNames = {"Sample Questions", "Question History"};
        samplesHistorySection = new MenuSection(samplesHistoryNames, null, Constants.MenuSection.SAMPLES_HISTORY);

        String[] upgradeContactNames = {"Get More Questions", "Contact Us"};
        MenuSection upgradeContactSection = new MenuSection(upgradeContactNames, null, Constants.MenuSection.GETMORE_CONTACT);

        // The upgrade section sits second only when it exists, so the same index can mean
        // different sections; selection therefore dispatches by section tag, not by index.
        MenuSection sections[];
        if(upgradeSection != null)
            sections = new MenuSection[]{quickInfoSection, upgradeSection, favoritesSection, samplesHistorySection, upgradeContactSection};
        else
            sections = new MenuSection[]{quickInfoSection, favoritesSection, samplesHistorySection, upgradeContactSection};

        menuTable = new MenuTable(this, sections);
        scrollView.removeAllViews();
        scrollView.addView(menuTable);

        menuSelectionReceiver = new MenuSelectionReceiver() {
            @Override
            protected void selectedMenuItem(int sectionIndex, int rowIndex) {
                NavigationActivity.this.selectedMenuItem(sectionIndex, rowIndex);
            }
        };
    }

    /**
     * Turns the selection broadcast sent by MenuTableRow back into section and row indices and
     * hands them to the subclass; the String extra is read back as a CharSequence.
     */
    public abstract class MenuSelectionReceiver extends BroadcastReceiver {
        protected abstract void selectedMenuItem(int sectionIndex, int rowIndex);

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getExtras().getCharSequence(context.getString(R.string.menu_selection_data)).toString();
            selectedMenuItem(MenuTableRow.getSectionIndexForTag(tag), MenuTableRow.getRowIndexForTag(tag));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // animate in the return to the page
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        buildMenuTable();

        // Both calls must come after buildMenuTable, because it replaces favoritesSection and
        // samplesHistorySection with new objects.
        Manager.getFavorites().purgeMarkedQuestionsFromFavorites();
        favoritesSection.enableMenuTableRow(0, Manager.getFavorites().getNumberOfQuestions() > 0);
        // Row 1 of this section is Question History, enabled only when the history holds at least
        // one question.
        samplesHistorySection.enableMenuTableRow(1, Manager.getHistory().getNumberOfQuestions() > 0);

        IntentFilter intentFilter = new IntentFilter(getString(R.string.menu_selection));
        registerReceiver(menuSelectionReceiver, intentFilter);
    }

    // this handles any row tapped by the user in the MenuTable
    private void selectedMenuItem(int sectionIndex, int rowIndex) {
        MenuSection menuSection = menuTable.getMenuSectionByIndex(sectionIndex);
        Constants.MenuSection sectionTag = menuSection.getMenuSectionTag();

        // Popup tags chosen in this switch are -2 for quick start categories, -3 for the two
        // sample lists, -5 for question history, and an upgrade's own row index, 0 or more, for
        // its titles.
        switch (sectionTag) {
            case QUICK_INFO:
                if (rowIndex == 0) {
                    makePopupWindow(Manager.getQuickStartCategoryNames(), -2, true);
                    break;
                }
                if (rowIndex == 1) {
                    goToActivity(InfoActivity.class);
                    break;
                }
            case UPGRADES:
                Upgrade selectedUpgrade = Manager.getUpgradeByIndex(rowIndex);
                String[] titles = selectedUpgrade.getTitles();
                makePopupWindow(titles, rowIndex, true);
                break;

            case FAVORITES:
                goToQuestionCategory(Manager.getFavorites(), 0);
                break;
            case SAMPLES_HISTORY:
                if (rowIndex == 0)
                    makePopupWindow(new String[]{"BST Memories Sample", "Question of the Week"}, -3, false);
                if (rowIndex == 1) {
                    makePopupWindow(Manager.getHistoryQuestions(), -5, true);
                }
                break;
            case GETMORE_CONTACT:
                if (rowIndex == 0) {
                    // Without an active connected network, only a short toast is shown and no
                    // activity starts.
                    if(isNetworkAvailable())
                        goToActivity(GetMoreActivity.class);
                    else
                        Toast.makeText(this, "Please Connect to the Internet", Toast.LENGTH_SHORT).show();

                } else if (rowIndex == 1)
                    goToActivity(FeedbackActivity.class);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(menuSelectionReceiver);
    }


    /*****************	POPUP CONTENTS METHODS	*****************/
    /**
     * Build a pop up list view given a certain tag
     */
    public void makePopupWindow(String[] popupContents, int tag, boolean showFullSize) {
        // The dimming is undone by onDismiss, which this popup is registered to call.
        dimRootView(true);

        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);

        int width = getScreenWidth();
        // Full size leaves a tenth of the screen width free and the narrow form a quarter, e.g.
        // 1080 px gives 972 px or 810 px.
        if (showFullSize) {
            popupWindow.setWidth(width - width / 10);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(width - width / 4);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(adapter(popupContents));
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);

        popupWindow.setContentView(listView);
        // The tag goes on the list view itself, which onItemClick later receives as parent.
        popupWindow.getContentView().setTag(tag);
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    private ArrayAdapter<String> adapter(String[] array) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView is made for every position rather than reusing convertView, and
                // each item also gets this activity's touch listener for the press highlight.
                TextView listItem = new TextView(NavigationActivity.this);
                String title = getItem(position);
                listItem.setText(title);
                listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, Manager.globalFontSize());
                listItem.setTag(-1);
                listItem.setTextColor(Color.BLACK);
                listItem.setBackgroundColor(Color.argb(200, 255, 255, 255));  // white

                listItem.setBackgroundColor(Color.WHITE);

                listItem.setPadding(12, 12, 12, 12);
                listItem.setOnTouchListener(NavigationActivity.this);
                return listItem;
            }
        };
        // displays all the titles in the Menu Section
        return adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any pressed view turns light gray; on release or cancel only a ViewGroup, such as the
        // popup's list view, resets its children to white. Returning false leaves the event to the
        // view's own handling, so list taps still reach onItemClick.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
            v.setBackgroundColor(Color.LTGRAY);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && (v instanceof ViewGroup)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ((ViewGroup) v).getChildAt(i).setBackgroundColor(Color.WHITE);
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Dismissing first also restores the dimmed screen through onDismiss before any new
        // activity starts.
        popupWindow.dismiss();

        // Non-negative tags are upgrade indices, and the tapped position then picks a category
        // within that upgrade.
        int tag = (Integer) parent.getTag();
        QuestionCategory cat;
        if (tag >= 0) {
            Upgrade upgrade = Manager.getUpgradeByIndex(tag);
            cat = upgrade.getQuestionCategory(position);
            goToQuestionCategory(cat, 0);

        } else {    // negative tags identify the built-in lists
            switch (tag) {
                // History is the only list opened at the tapped position; the other lists start at
                // index 0.
                case -5:    // History
                    cat = Manager.getHistory();
                    goToQuestionCategory(cat, position);
                    break;
                case -3:    // samples
                    // Position 0 opens getBstMemoriesSample and any other position opens
                    // getQuestionOfTheWeekHistory.
                    if (position == 0)
                        cat = Manager.getBstMemoriesSample();
                    else
                        cat = Manager.getQuestionOfTheWeekHistory();
                    goToQuestionCategory(cat, 0);
                    break;
                case -2:    // quick start category row section in the MenuTable
                    cat = Manager.getQuickStartCategories().get(position);
                    goToQuestionCategory(cat, 0);
                    break;
                default:
                    break;
            }
        }

    }


    private void goToQuestionCategory(QuestionCategory categoryToLoad, int startingIndex) {
        // The intent carries no extras, so the category and starting index reach the next screen
        // only through Manager, set before the activity starts.
        Manager.setCurrentCategory(categoryToLoad, startingIndex);

        goToActivity(QuestionActivity.class);
    }

    private void goToActivity(Class activityClass) {
        Intent goToActivityIntent = new Intent(this, activityClass);
        startActivity(goToActivityIntent);

        // overridePendingTransition has to follow startActivity directly for the fade to apply to
        // that transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width in raw pixels, from which the popup sizes are computed.
        return displayMetrics.widthPixels;
    }


    private void dimRootView(boolean shouldDim) {
        View rootView = findViewById(android.R.id.content);
        // Alpha 0.2 while a popup is open, full opacity after it closes.
        rootView.setAlpha(shouldDim ? 0.2f : 1.0f);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the check before
        // isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onDismiss() {
        dimRootView(false);
    }

    /**
     * Appends ":::" after each entry, the last one included, e.g. {"a", "b"} gives "a:::b:::"; an
     * empty array gives an empty string.
     */
    public String stringArrayToString(String[] array) {
        StringBuilder allEntries = new StringBuilder();
        for (String productID : array) {
            allEntries.append(productID + ":::");
        }
        return allEntries.toString();
    }
}
