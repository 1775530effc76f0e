/*
 * Runs a polling loop in a service that pulls SQL statements from the server and applies them to
 * the local database. onCreate posts a Runnable to a Handler that first fires after 15 minutes and
 * reposts itself after each call to getQueryInsertDB. Each poll sends a Volley POST with the user
 * id and the last sync time from the "MST" preferences. A status-1 reply runs every returned query
 * through DataHelper and stores the server's currentdate as the next sync time. The request queue
 * is created on first use, reused by later polls and stopped in onDestroy.
 */
package com.valrivik.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.MQuery;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valrivik.utils.Const;

public class ServiceGetQuery extends Service {

    /**
     * Created in onCreate on the service's main thread, so the polling Runnable and the Volley
     * response callbacks both run on that thread.
     */
    private Handler handler;
    private RequestQueue mQueue;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            handler = new Handler();
            // The same delay is used for the first run and for each repost, so the first fetch
            // happens 15 minutes after the service is created, not at once.
            final int delay = 900000; // 15 minutes

        handler.postDelayed(new Runnable(){

            public void run(){
                try {


                    getQueryInsertDB();

                    // The repost comes after the fetch call inside the try, so an exception thrown
                    // while building or queuing the request skips it and no further polls are
                    // scheduled.
                    handler.postDelayed(this, delay);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

        }, delay);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback on this handler, which ends the
        // self-reposting loop.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mQueue != null) mQueue.stop();
        super.onDestroy();
    }

    /**
     * Fetches the pending queries from the server and runs them
     * on the local database
     */
    private void getQueryInsertDB() {

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                Const.GET_QUERY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(
                            String response) {

                        JSONObject jObj = null;
                        String status = "";

                        try {
                            jObj = new JSONObject(response);
                            status = jObj.getString("status");
                            // currentdate is read before the status switch, so a reply without it
                            // throws JSONException and the whole reply is dropped, whatever its
                            // status.
                            String currentdate = jObj.getString("currentdate");

                            Log.e("GET_QUERY RESPONSE", "GET_QUERY RESPONSE : "+response);

                            // Status 1 applies the queries. Statuses 2 and 3 are accepted without
                            // action, and any other number is logged.
                            switch (Integer.parseInt(status)) {
                                case 1:

                                    try
                                    {

                                        JSONObject jObjInner = new JSONObject(response);
                                        JSONArray jAryInfo = jObjInner.getJSONArray("info");

                                        DataHelper mDataHelper = new DataHelper(ServiceGetQuery.this);

                                        for (int i = 0; i < jAryInfo.length(); i++) {
                                            // Each entry has its own try, so a malformed entry is
                                            // skipped and the rest of the array is still applied.
                                            try {
                                            JSONObject jObjProduct = jAryInfo.getJSONObject(i);

                                            MQuery mMQuery = new MQuery();

                                            // id and uid are parsed before the query runs, so an
                                            // entry whose id or uid is not numeric is skipped
                                            // without touching the database.
                                            mMQuery.id = Integer.parseInt(jObjProduct.getString("id"));
                                            mMQuery.uid = Integer.parseInt(jObjProduct.getString("uid"));
                                            String query = (jObjProduct.getString("query"));
                                            mMQuery.datetime = (jObjProduct.getString("created_date"));

                                            // The query text from the server is passed to
                                            // DataHelper unchanged.
                                            mDataHelper.insertDataFromServer(query);

                                            if (i == jAryInfo.length() - 1) {

                                            }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();

                                    }

                                    //Update Last Data Upload Time
                                    try
                                    {
                                        Calendar cal = Calendar.getInstance();

                                        SimpleDateFormat formatter = new SimpleDateFormat(
                                                DateUtil.getTimeStampFormat());

                                        formatter.format(cal.getTime());

                                        SharedPreferences mPrefs = getSharedPreferences("MST", 0);

                                        SharedPreferences.Editor editor = mPrefs.edit();

                                        // The server-supplied currentdate is stored, not the
                                        // device clock, so the next request asks for queries since
                                        // the server's notion of now. This runs even if some
                                        // entries failed above.
                                        editor.putString("last_get_query_time", currentdate);
                                        editor.commit();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }


                                    break;
                                case 2:

                                    break;
                                case 3:

                                    break;

                                default:

                                    Log.e("Uploading Not Response", "Data Uploading Not Response : "+response);

                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(
                    VolleyError error) {


                Log.e("Uploading Error", "Uploading Data Error : "+error);

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences pref = getSharedPreferences("MST", 0);

                String last_get_query_time = pref.getString("last_get_query_time", "");
                String uid = pref.getString("login_response_id", "");

                // An empty value or the literal text "null" is sent as an empty string, which is
                // what a first sync sends.
                if(last_get_query_time ==null || last_get_query_time.equalsIgnoreCase("") || last_get_query_time.equals("null") ||last_get_query_time.isEmpty())
                {
                    last_get_query_time = "";
                }



                params.put("uid", uid);
                params.put("datetime", last_get_query_time);


                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1 , 1));
        if (mQueue == null) mQueue = Volley.newRequestQueue(ServiceGetQuery.this);
        mQueue.add(strReq);

    }

}
