/*
 * Declares one form-encoded POST to /productList that sends the given map as form fields and
 * expects a list of ProductItem.
 */
package com.elvafen.elvafen1;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

// Retrofit interface for the server requests
public interface ServerProtocol {
    @FormUrlEncoded
    @POST("/productList")
    Call<List<ProductItem>> getProductList(@FieldMap() Map<String, String> params);

}
