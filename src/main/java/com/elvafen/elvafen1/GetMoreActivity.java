/*
 * Shows the store as a plain list and runs its purchases. onCreate asks the server, through
 * Retrofit with a Gson converter, for the product list and fills the list once it answers; a
 * failed call or a non-success answer ends in a single toast. A tap on an item that is not yet
 * loaded goes to Billing.buy, and only when that returns true is the item marked pending and its
 * two files fetched on a worker thread, whose results reach the item on the main thread. Manager
 * is told when the screen resumes and pauses, so a finished download redraws the list only while
 * the store is visible.
 */
package com.elvafen.elvafen1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import billing.Billing;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The store. Lists the server's products; a paid product's question file and icon are downloaded
 * and handed to its ProductItem, which saves them through Manager.
 */
public class GetMoreActivity extends Activity implements AdapterView.OnItemClickListener {
    private final static String TAG = "BST";

    private ListView listView;
    /**
     * Empty until the server answers, then replaced by the server's list; refreshList builds rows
     * in the same order, so a row position indexes this list directly.
     */
    private List<ProductItem> productItems = new ArrayList<ProductItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        setContentView(listView);

        // ProductItem's private fields (the downloaded bitmap and data) are not in the catalogue
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.STATIC).create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ServerProtocol server = retrofit.create(ServerProtocol.class);
        server.getProductList(new HashMap<String, String>()).enqueue(new Callback<List<ProductItem>>() {
            @Override
            public void onResponse(Response<List<ProductItem>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    productItems = response.body();
                    refreshList();
                } else {
                    // A non-success status takes the same path as a network failure; the status
                    // code goes into the exception, but the toast does not show it.
                    onFailure(new IOException("server answered " + response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(GetMoreActivity.this, "Could not reach the store", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Manager.getMoreActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Manager.getMoreActivityPaused();
    }

    private void refreshList() {
        ArrayList<String> rows = new ArrayList<String>();
        for (ProductItem item : productItems) {
            // Each row is three lines: title, short description, and either the price or "Already
            // bought" once the item holds both downloaded parts.
            rows.add(item.title + "\n" + item.shortDescription + "\n" + (item.isLoaded() ? "Already bought" : item.price));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductItem item = productItems.get(position);
        // Three cases: an item already loaded only toasts; a purchase that returns false toasts
        // and downloads nothing; a bought item is marked pending before its download starts.
        if (item.isLoaded()) {
            Toast.makeText(this, "You already have " + item.title, Toast.LENGTH_SHORT).show();
        } else if (!Billing.buy(item.getProductID())) {
            Toast.makeText(this, item.title + " was not bought", Toast.LENGTH_SHORT).show();
        } else {
            item.setDownloadPending(true);
            download(item);
        }
    }

    // Reads the item's question file and icon from the server on a worker thread, then hands them
    // to the item on the main thread.
    private void download(final ProductItem item) {
        final String serverUrl = getString(R.string.server_url);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder data = new StringBuilder();
                    // URLs are built by plain concatenation, so server_url must end where the file
                    // names begin. readLine drops line ends and each line gets a "\n" back, so the
                    // text passed on always ends in a newline, whatever the file had.
                    BufferedReader br = new BufferedReader(new InputStreamReader(new URL(serverUrl + item.dataFilename).openStream(), "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        data.append(line).append("\n");
                    }
                    br.close();
                    InputStream imageStream = new URL(serverUrl + item.imageFilename).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    final String text = data.toString();
                    // Both parts are handed over on the main thread, data first and then bitmap;
                    // the item saves itself through Manager once it holds both.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            item.setDataCheckComplete(text);
                            item.setBitmapCheckComplete(bitmap);
                            // The list is redrawn only while the store is on screen, which Manager
                            // tracks from onResume and onPause; a download that finishes after the
                            // user leaves updates the item but not the view.
                            if (Manager.isGetMoreActivityVisible()) {
                                refreshList();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A read failure on either file clears the pending mark and hands nothing to
                    // the item, so the item stays not loaded and keeps showing its price.
                    item.setDownloadPending(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GetMoreActivity.this, "Could not download " + item.title, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }
}
