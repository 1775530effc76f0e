/*
 * Declares two multipart POST calls that pair a map of named text parts with files. uploadFile
 * sends one file part and uploadShared sends a list of them.
 */
package com.valrivik.services;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Retrofit2 interface for the multipart upload calls.
 */
public interface Api {

    /**
     * The paths begin with a slash, so Retrofit resolves them from the host root of the base URL
     * and drops any path the base URL carries.
     */
    @Multipart
    @POST("/medservicetracker/apptransact/upload_file.php")
    Call<ResponseBody> uploadFile(@PartMap Map<String, RequestBody> data, @Part MultipartBody.Part file);

    @Multipart
    @POST("/MST1/admin/process_share_invitation.php")
    Call<ResponseBody> uploadShared(@PartMap Map<String, RequestBody> data, @Part List<MultipartBody.Part> file);
}
