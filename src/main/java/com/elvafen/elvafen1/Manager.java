/*
 * Holds the app's question data and saved lists in static state and keeps them in step with files.
 * setup stores the Context and picks font and icon sizes. loadQuestionsFromAssets then sets the
 * storage directory and parses the bundled question file into allQuestions and categories. Only
 * after that can loadListsFromInternalStorage look up stored ids. Favorites, history and
 * question-of-the-week history are saved as one comma-joined line of ids through a single-thread
 * writer. Purchased upgrades live in per-product folders holding icon, text and title files.
 */
package com.elvafen.elvafen1;

import static com.elvafen.elvafen1.QuestionCategory.CategoryType.FAVORITES;
import static com.elvafen.elvafen1.QuestionCategory.CategoryType.HISTORY;
import static com.elvafen.elvafen1.QuestionCategory.CategoryType.QOW_HISTORY;
import static com.elvafen.elvafen1.QuestionCategory.CategoryType.QUICK_START;
import static com.elvafen.elvafen1.QuestionCategory.CategoryType.REGULAR;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class Manager {

    /**
     * Folder under the app's files directory with one subfolder per purchased product, named by
     * its product id; each subfolder holds the three files named below.
     */
    private static final String IN_APP_PURCHASES_PATH = "InAppPurchases";
    private static final String IN_APP_PURCHASE_FILE_NAME = "questions.txt";
    private static final String IN_APP_PURCHASE_TITLE_FILE_NAME = "title.txt";
    private static final String IN_APP_PURCHASE_ICON_NAME = "icon.png";

    // category and question lists:
    private static QuestionCategory history, qowHistory, favorites,
            bstMemoriesSample, currentCategory;
    /**
     * The first seven categories of the bundled file, retyped as QUICK_START by
     * loadQuestionsFromAssets.
     */
    private static List<QuestionCategory> quickStartCategories;

    // data structs;
    private static HashMap<String, Question> allQuestions;
    /**
     * Rebuilt whole by loadUpgradesFromInternalStorage, one entry per product folder; stays null
     * until a load manages to list the purchases folder.
     */
    private static List<Upgrade> upgrades;
    /**
     * Questions of the bundled file's eighth category; getQuestionOfTheWeekHistory picks one of
     * them by week number.
     */
    private static List<Question> questionOfTheWeekSource;

    // file paths:
    private static String storageDirectoryPath, historyFilePath,
            qowHistoryFilePath, favoritesFilePath;

    /**
     * The bundled file is opened from the assets folder text_files; the other names are files
     * created in the storage directory.
     */
    private static final String BST_FILE_NAME = "f.txt", HISTORY_FILE_NAME = "h.txt",
            QOW_HISTORY_FILE_NAME = "q.txt",
            TAG = "BST";

    public static final String FAVORITES_FILE_NAME = "s.txt";

    public static final int MAX_QUESTIONS_IN_HISTORY = 30;

    // fonts/sizes/context
    private static int globalFontSize;
    private static int navigationIconSize;
    private static Context context;
    private static boolean getMoreActivityVisible;
    /**
     * One worker thread, so file saves run in the order they were requested.
     */
    private static final ExecutorService fileWriter = Executors.newSingleThreadExecutor();

    /**
     * Needs storageDirectoryPath set. If the purchases folder cannot be listed, upgrades keeps its
     * previous value; an empty folder gives an empty list. Each product's question file is parsed
     * by addQuestionsAndGetCategoriesFromArray, so its questions also join allQuestions.
     */
    public static void loadUpgradesFromInternalStorage() {
        String[] loadedProductIDs = getUpgradeIDs();
        if (loadedProductIDs != null) {
            ArrayList<Upgrade> upgradeList = new ArrayList<Upgrade>();
            if (loadedProductIDs.length > 0) {
                for (String upgradeID : loadedProductIDs) {
                    List<QuestionCategory> categories = loadUpgrade(upgradeID);
                    String iconPath = getUpgradeIconPath(upgradeID);
                    String title = getUpgradeTitle(upgradeID);
                    Upgrade upgrade = new Upgrade(upgradeID, title, iconPath, categories);
                    upgradeList.add(upgrade);
                }
            }
            upgrades = upgradeList;
        }
    }

    private static List<QuestionCategory> loadUpgrade(String productID) {
        ArrayList<String> lines = readFromAssetsOrFile(getUpgradeTextPath(productID), false, true, true); // from internal storage, separators are newlines, is encrypted
        return addQuestionsAndGetCategoriesFromArray(lines);
    }

    /**
     * Titles come in the order of upgrades, which must have been loaded first.
     */
    public static String[] getUpgradeTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (Upgrade upgrade : upgrades) {
            titles.add(upgrade.getUpgradeTitle());
        }
        return titles.toArray(new String[titles.size()]);
    }

    /**
     * Must run after loadQuestionsFromAssets, which sets storageDirectoryPath and fills
     * allQuestions for the id lookups. Each list file is created empty if missing, then read as
     * one comma-separated line of ids.
     */
    public static void loadListsFromInternalStorage() {

        // first load favorites (previous list is replaced)
        loadFavorites();

        // then load history
        historyFilePath = createLocalFileIfNone(HISTORY_FILE_NAME);
        List<String> historyInput = readFromAssetsOrFile(historyFilePath, false, false, false);
        history = new QuestionCategory("Question History", questionsForKeys(historyInput), HISTORY);

        // then load qow history
        qowHistoryFilePath = createLocalFileIfNone(QOW_HISTORY_FILE_NAME);
        List<String> qowInput = readFromAssetsOrFile(qowHistoryFilePath, false, false, false);
        qowHistory = new QuestionCategory("Question of the Week",
                questionsForKeys(qowInput), QOW_HISTORY);

        // create iap path
        File purchasesDirectory = new File(getInAppPurchasesPath());
        // mkdir makes only this last folder; its parent is the app's files directory.
        if (!purchasesDirectory.exists()) {
            purchasesDirectory.mkdir();
        }
    }

    /**
     * Needs setup first for the Context.
     */
    public static void loadQuestionsFromAssets() {

        // init storage directory path:
        storageDirectoryPath = context.getFilesDir().getAbsolutePath();

        // read all the categories/questions (this fills up allQuestions automagically)
        ArrayList<String> lines = readFromAssetsOrFile(BST_FILE_NAME, true, true, true); // read from assets, separators are newlines, is encrypted
        // The bundled file must yield at least nine categories: indexes 0 to 6 are quick starts, 7
        // is the question-of-the-week pool and 8 the memories sample; fewer makes subList or get
        // throw.
        List<QuestionCategory> bundleCategories = addQuestionsAndGetCategoriesFromArray(lines);
        // extract quickstart categories:
        List<QuestionCategory> quickstarts = bundleCategories.subList(0, 7);
        // subList is a view, so quickStartCategories stays backed by bundleCategories.
        for (QuestionCategory cat : quickstarts) {
            cat.setCategoryType(QUICK_START);
        }
        quickStartCategories = quickstarts;

        // extract question of the week source:
        questionOfTheWeekSource = bundleCategories.get(7).getQuestions();

        // extract bst memories:
        bstMemoriesSample = bundleCategories.get(8);
        bstMemoriesSample.setCategoryType(REGULAR);
    }

    /**
     * The previous favorites category is replaced, not merged, so this can reread the file on its
     * own.
     */
    public static void loadFavorites() {
        favoritesFilePath = createLocalFileIfNone(FAVORITES_FILE_NAME);
        List<String> favoritesInput = readFromAssetsOrFile(favoritesFilePath, false, false, false);
        favorites = new QuestionCategory("Starred Questions", questionsForKeys(favoritesInput), FAVORITES);
    }

    /**
     * The map is created on first use; a later question with the same id replaces the earlier one.
     */
    public static void addToAllQuestions(Question question) {
        if (allQuestions == null) {
            allQuestions = new HashMap<String, Question>();
        }
        allQuestions.put(question.getId(), question);
    }

    /**
     * Returns null for an id that was never added.
     */
    public static Question getQuestionForKey(String key) {
        return allQuestions.get(key);
    }

    /**
     * Uses the list's contains, so matching follows Question.equals.
     */
    public static boolean favoritesListContainsQuestion(Question question) {
        return favorites.getQuestions().contains(question);
    }

    public static void setCurrentCategory(QuestionCategory currentCategory, int startAt) {
        Manager.currentCategory = currentCategory;
        Manager.currentCategory.beginAtIndex(startAt);
    }

    public static QuestionCategory getCurrentCategory() {
        return currentCategory;
    }

    public static List<QuestionCategory> getQuickStartCategories() {
        return quickStartCategories;
    }

    public static String[] getQuickStartCategoryNames() {
        String[] names = new String[quickStartCategories.size()];
        for (int i = 0; i < quickStartCategories.size(); i++) {
            names[i] = quickStartCategories.get(i).getName();
        }
        return names;
    }

    public static QuestionCategory getHistory() {
        return history;
    }

    public static String[] getHistoryQuestions() {
        ArrayList<String> strings = new ArrayList<>();
        List<Question> questions = history.getQuestions();
        for (Question q : questions) {
            strings.add(q.getText());
        }
        return strings.toArray(new String[0]);
    }

    public static QuestionCategory getFavorites() {
        return favorites;
    }

    public static QuestionCategory getBstMemoriesSample() {
        return bstMemoriesSample;
    }

    /**
     * Each call adds this week's question to qowHistory and saves the list before returning it.
     */
    public static QuestionCategory getQuestionOfTheWeekHistory() {
        // 604800000 is the milliseconds in a week (7 × 24 × 3600 × 1000), so this counts whole
        // weeks since a fixed start time. The modulo cycles through the pool: with 10 weeks
        // elapsed and 4 questions, the index is 10 % 4 = 2.
        long weeksSinceStart = (System.currentTimeMillis() - 1411257600000L) / 604800000;
        int qowIndex = (int) (weeksSinceStart % questionOfTheWeekSource.size());
        Question qow = questionOfTheWeekSource.get(qowIndex);
        qowHistory.addReplaceAtStartForHistories(qow);
        saveQOW();
        return qowHistory;
    }

    /**
     * Only changes the in-memory list; saveFavorites writes it to disk.
     */
    public static void favoritesAddRemoveFromList(Question question, boolean shouldAdd) {
        if (shouldAdd) {
            favorites.addReplaceAtEndForFavorites(question);
        } else {
            favorites.removeIfPresent(question);
        }
    }

    /**
     * Writes the ids as one comma-separated line, e.g. ids 12, 7 and 3 give 12,7,3. For favorites,
     * questions marked for deletion are left out of the file but stay in the list. An empty list
     * writes an empty line, which reads back as an empty list.
     */
    private static void saveQuestionsToCSV(QuestionCategory cat, String path) {
        ArrayList<String> ids = new ArrayList<>();
        for (Question q : cat.getQuestions()) {
            if (cat.getCategoryType() == FAVORITES && q.markedDeleteFromFavorites()) {
                continue;
            }
            ids.add(q.getId());
        }
        writeToFile(path, ids.size() > 0 ? StringUtils.join(ids.toArray(new String[ids.size()]), ',') : "");
    }

    public static void saveQOW() {
        saveQuestionsToCSV(qowHistory, qowHistoryFilePath);
    }

    /**
     * The list is saved after every addition, and the save runs later on the writer thread.
     */
    public static void addToHistory(Question question) {
        history.addReplaceAtStartForHistories(question);
        int size = history.getQuestions().size();
        // Removes only the last entry, once, when the size is over 100, e.g. 101 becomes 100.
        if (size > 100) { // last question
            history.getQuestions().remove(size - 1);
        }
        saveQuestionsToCSV(history, historyFilePath);
    }

    /**
     * Lines before a '#' line are questions, each an id and text split by a tab, and each is put
     * in allQuestions. After '#', the next line is a category name and the lines after it are
     * question ids. A '*' line closes the category and marks the next line as a new name. Example:
     * a<TAB>Hi, b<TAB>Yo, #, Cat1, a, b, *, Cat2, b, * gives Cat1 [a, b] and Cat2 [b].
     */
    private static ArrayList<QuestionCategory> addQuestionsAndGetCategoriesFromArray(ArrayList<String> lines) {
        ArrayList<QuestionCategory> categories = new ArrayList<QuestionCategory>();
        ArrayList<Question> questionsInCategory = new ArrayList<Question>();
        String categoryName = null;
        boolean nextLineIsNewCategory = false, readingQuestionsMode = true;
        for (String line : lines) {
            if (line.equals("#")) {
                readingQuestionsMode = false;
                nextLineIsNewCategory = true;
            } else if (line.equals("*")) {
                // A category is stored only when a '*' line closes it; a '*' before any name
                // stores nothing.
                if (categoryName != null) {
                    QuestionCategory category = new QuestionCategory(categoryName, questionsInCategory, REGULAR);
                    categories.add(category);
                }
                nextLineIsNewCategory = true;
            } else {
                if (readingQuestionsMode) {
                    // read question
                    String[] lineValues = line.split("\t");
                    // A question line without a tab makes lineValues[1] throw.
                    Question question = new Question(lineValues[0], lineValues[1]);
                    addToAllQuestions(question);
                } else {
                    if (nextLineIsNewCategory) {
                        nextLineIsNewCategory = false;
                        categoryName = line;
                        // A fresh list per category, since the stored category keeps the previous
                        // list.
                        questionsInCategory = new ArrayList<Question>();
                    } else {
                        // The id must name a question defined earlier, in this file or one parsed
                        // before; otherwise null is added.
                        questionsInCategory.add(getQuestionForKey(line));
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Keeps the order of the keys; an unknown key adds null.
     */
    private static ArrayList<Question> questionsForKeys(List<String> keys) {
        ArrayList<Question> questions = new ArrayList<>();
        for (String key : keys) {
            questions.add(getQuestionForKey(key));
        }
        return questions;
    }

    /**
     * Returns the absolute path either way; if creation fails the error is only printed.
     */
    private static String createLocalFileIfNone(String path) {
        File file = new File(storageDirectoryPath, path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes run one at a time on one worker thread, in the order of the calls, so the last save
     * wins. The method returns before the file is written. PrintWriter(path) truncates any
     * existing file.
     */
    private static void writeToFile(final String path, final String output) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    PrintWriter out = new PrintWriter(path);
                    out.println(output);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        fileWriter.execute(r);
    }

    public static void saveFavorites() {
        saveQuestionsToCSV(favorites, favoritesFilePath);
    }

    /**
     * mkdir returns false when the product directory already exists, so an existing purchase is
     * never rewritten. The icon, text and title are written on a worker thread. After that, the
     * upgrades list is rebuilt on the main thread.
     */
    public static void savePurchasedItemData(final String productId, final String productTitle, final String itemText, final Bitmap image) {
        String purchasesPath = new File(storageDirectoryPath, IN_APP_PURCHASES_PATH).getAbsolutePath();
        final File productDir = new File(purchasesPath, productId);

        // mkdir also fails when the purchases folder is missing; loadListsFromInternalStorage
        // creates that folder.
        if (productDir.mkdir()) {

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    final File imageFile = new File(productDir.getAbsolutePath(), IN_APP_PURCHASE_ICON_NAME);
                    final File textFile = new File(productDir.getAbsolutePath(), IN_APP_PURCHASE_FILE_NAME);
                    final File titleFile = new File(productDir.getAbsolutePath(), IN_APP_PURCHASE_TITLE_FILE_NAME);
                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        // PNG is lossless, so Bitmap.compress ignores the quality value 100.
                        image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();

                        PrintWriter out = new PrintWriter(textFile);
                        out.println(itemText);
                        out.close();

                        PrintWriter titleOut = new PrintWriter(titleFile);
                        titleOut.println(productTitle);
                        titleOut.close();
                        // the upgrades list and the question map change on the main thread only
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadUpgradesFromInternalStorage();
                            }
                        });

                    } catch (IOException e) {
                        // An IOException in any write skips the remaining writes and the reload.
                        e.printStackTrace();
                    }
                }
            };
            // A plain thread rather than fileWriter, so these writes are not ordered with the list
            // saves.
            Thread t = new Thread(r);
            t.start();
        }
    }

    private static String getInAppPurchasesPath() {
        File purchasesDirectory = new File(storageDirectoryPath, IN_APP_PURCHASES_PATH);
        return purchasesDirectory.getAbsolutePath();
    }

    /**
     * True once the product folder exists, even before its files are written.
     */
    public static boolean containsPurchasedItem(String productId) {
        File productDir = new File(getInAppPurchasesPath(), productId);
        return productDir.exists();
    }

    /**
     * Every entry in the purchases folder counts as an id, plain files included. Returns null when
     * the folder is missing or cannot be listed.
     */
    public static String[] getUpgradeIDs() {
        File purchasesDirectory = new File(getInAppPurchasesPath());
        File[] listOfFiles = purchasesDirectory.listFiles();
        String[] ids;
        if (listOfFiles == null) {
            ids = null;
        } else {
            ids = new String[listOfFiles.length];
            for (int i = 0; i < listOfFiles.length; i++) {
                ids[i] = listOfFiles[i].getName();
            }
        }
        return ids;
    }

    /**
     * Counts folders on disk, not the loaded upgrades list.
     */
    public static int getUpgradesCount() {
        return getUpgradeIDs().length;
    }

    public static Upgrade getUpgradeByIndex(int index) {
        return upgrades.get(index);
    }

    public static String getUpgradeTextPath(String upgradeId) {
        File upgradeDirectory = new File(getInAppPurchasesPath(), upgradeId);
        File textFile = new File(upgradeDirectory.getAbsolutePath(), IN_APP_PURCHASE_FILE_NAME);
        return textFile.getAbsolutePath();
    }

    public static String getUpgradeIconPath(String upgradeId) {
        File upgradeDirectory = new File(getInAppPurchasesPath(), upgradeId);
        File imageFile = new File(upgradeDirectory.getAbsolutePath(), IN_APP_PURCHASE_ICON_NAME);
        return imageFile.getAbsolutePath();
    }

    public static String getUpgradeTitlePath(String upgradeId) {
        File upgradeDirectory = new File(getInAppPurchasesPath(), upgradeId);
        File titleFile = new File(upgradeDirectory.getAbsolutePath(), IN_APP_PURCHASE_TITLE_FILE_NAME);
        return titleFile.getAbsolutePath();
    }

    // reads a text file from assets or internal storage.
    // two parts to this - decrypting files, and parsing lines into array
    // aes key is:
    private final static String AES_KEY = "YOUR_AES_KEY";

    /**
     * Asset paths are relative to text_files; other paths are file paths. When encrypted, the
     * whole source is joined with newlines and decrypted with AES_KEY; if decryption throws, the
     * raw text is parsed instead. Line mode keeps the first line even if empty and skips later
     * empty lines. Comma mode reads only the first line and splits it, e.g. 4,9,2 gives [4, 9, 2],
     * while an empty or missing line gives an empty list. On IOException the lines collected so
     * far are returned.
     */
    public static ArrayList<String> readFromAssetsOrFile(String path, boolean fromAssets, boolean lineSeparatedNotComma, boolean encrypted) {
        BufferedReader br = null;
        BufferedReader decryptedReader;
        String line, sourceStr;
        ArrayList<String> inputLineList = new ArrayList<>();
        try {
            if (fromAssets) {
                AssetManager am = context.getAssets();
                String assetsPath = "text_files/" + path;
                br = new BufferedReader(new InputStreamReader(am.open(assetsPath)));
            } else {
                br = new BufferedReader(new FileReader(new File(path)));
            }

            if (encrypted) {
                StringBuffer buffer = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                sourceStr = buffer.toString();
                try {
                    sourceStr = AESCrypt.decrypt(AES_KEY, sourceStr);
                } catch (Exception e) {
                    // decryption failed: fall back to the contents as read
                }
                decryptedReader = new BufferedReader(new StringReader(sourceStr));
            } else {
                decryptedReader = br;
            }

            String line1 = decryptedReader.readLine();
            if (lineSeparatedNotComma) {
                inputLineList.add(line1);
                while (line1 != null) {
                    line1 = decryptedReader.readLine();
                    if (line1 != null && !line1.equals("")) {
                        inputLineList.add(line1);
                    }
                }
            } else {
                if (line1 != null && !line1.equals("")) {
                    String[] sArray = line1.split(",");
                    inputLineList = new ArrayList<>(Arrays.asList(sArray));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    // Closing br is enough: decryptedReader is either br itself or reads from an
                    // in-memory string.
                    br.close();
                }
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
        return inputLineList;
    }

    /**
     * Returns the title file's first line: an empty string if the file cannot be opened or read,
     * null if the file is empty.
     */
    public static String getUpgradeTitle(String upgradeID) {
        String path = getUpgradeTitlePath(upgradeID);
        BufferedReader br;
        String line = "";
        try {
            br = new BufferedReader(new FileReader(new File(path)));
            line = br.readLine();
            br.close();
        } catch (IOException e) {
        }
        return line;
    }

    /**
     * Set by the resume and pause hooks below, so it is true only between a resume and the next
     * pause.
     */
    public static boolean isGetMoreActivityVisible() {
        return getMoreActivityVisible;
    }

    public static void getMoreActivityResumed() {
        getMoreActivityVisible = true;
    }

    public static void getMoreActivityPaused() {
        getMoreActivityVisible = false;
    }

    public static void logFilesInternalStorage() {
        File f = context.getFilesDir();
        walk(f);
    }

    // opens every file under root and reads its first line
    private static void walk(File root) {
        File[] list = root.listFiles();
        for (File f : list) {
            if (f.isDirectory()) {
                walk(f);
            } else {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(f));
                    br.readLine();
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Must run before any load, since the loads use the stored Context. The mask keeps only the
     * screen-size bits of screenLayout, e.g. a normal screen gets font 18 and icons 60; sizes not
     * matched fall back to 16 and 45.
     */
    public static void setup(Context context) {
        Manager.context = context;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                globalFontSize = 12;
                navigationIconSize = 45;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                globalFontSize = 18;
                navigationIconSize = 60;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                globalFontSize = 24;
                navigationIconSize = 90;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                globalFontSize = 36;
                navigationIconSize = 120;
                break;
            default:
                globalFontSize = 16;
                navigationIconSize = 45;
        }
    }

    public static int getNavigationIconSize() {
        return navigationIconSize;
    }

    public static int globalFontSize() {
        return globalFontSize;
    }
}
