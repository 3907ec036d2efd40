/*
 * Holds one store product's listing fields and gathers its downloaded image and data. Whichever of
 * the two arrives second completes the item, which clears the pending flag and saves both through
 * Manager.
 */
package com.elvafen.elvafen1;

import android.graphics.Bitmap;

public class ProductItem {
    public String title;
    public String shortDescription;
    public String productID;
    public String dataFilename;
    public String imageFilename;
    public String price;

    private Bitmap bitmap;
    private String data;


    private final static String TAG = "BST";
    private boolean downloadPending = false;    // this is used to track whether this item is downloading or not

    public void setDownloadPending(boolean pending) { downloadPending = pending; }
    public boolean isDownloadPending() { return downloadPending; }

    public String getProductID() {
        // Normalized form, e.g. "Pack.One" becomes "pack_one"; checkForCompletion and isLoaded use
        // the raw productID field instead.
        return productID.replace('.', '_').toLowerCase();
    }

    @Override
    public String toString() {
        return getProductID() + ":" + price;
    }

    /* These take incoming Bitmaps and Data and then check to see if all components have completed.*/
    public boolean setBitmapCheckComplete(Bitmap bitmap){
        this.bitmap = bitmap;

        return checkForCompletion();
    }

    public boolean setDataCheckComplete(String data){
        this.data = data;

        return checkForCompletion();
    }

    private boolean checkForCompletion(){
        // Completion needs both parts non-null, so either setter may run first; a setter called
        // again after completion saves again.
        boolean complete = bitmap != null && data != null;

        if(complete) {
            downloadPending = false;
            Manager.savePurchasedItemData(productID, title, data, bitmap);
        }

        return complete;
    }

    public boolean isLoaded() {
        return Manager.containsPurchasedItem(productID);
    }

}
