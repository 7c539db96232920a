/*
 * Retrofit GET for the call-screen list, parsed into DataList, with uid fixed at 2.
 */
package com.daldenix.screencallerid.themecaller.server;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {

    @GET("getcallscreen.php?uid=2")
    Call<DataList> getMyJSON();

}
