/*
 * Lets the primary local user share health records with up to three recipients and fetch records
 * others share with them. Sending: a row's send button validates the row, then saveInvitation
 * exports the chosen categories to CSV files and uploads them Base64-encoded in a multipart
 * request. On success it inserts or updates that row's ShareSetting, which onCreateView reads
 * back. Receiving: getSharerCategory arms a one-minute watchdog and starts asyncGetSharedData,
 * whose reply drives a chain of DownloadFileFromURL tasks and then insertSharedData, which loads
 * the CSVs into shared tables. The flows share progressDialog, the json_result fields,
 * file_counter and isShared.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;
import com.valrivik.modules.ShareSetting;
import com.valrivik.services.Api;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.StreamUtil;
import com.valrivik.utils.MultipartUtility;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.valrivik.utils.Const;

public class SharePage extends Fragment {

    /**
     * Widgets ending in 2 or 3 repeat the unsuffixed ones for the second and third recipient rows.
     * The edtSharer fields and the getPHC, getSummary and getVitals buttons belong to the
     * shared-with-me tab instead.
     */
    TextView sharedWithMeBtn, shareSettingBtn, addRecipientBtn, send_invite, send_invite2, send_invite3,
            updateAllRecord, remove_access, remove_access2, remove_access3, getPHCBtn, getSummaryBtn, getVitalsBtn;
    LinearLayout share_setting_container, shared_with_me_container, recipient_container2, recipient_container3;
    EditText edtSharerEmail, edtCode, edtEmailAddress, edtSharerCode, edtCode2, edtCode3,
            edtEmailAddress2, edtEmailAddress3, edt_expiration_date, edt_expiration_date2, edt_expiration_date3;
    CheckBox cbHealthCards, cbHealthCards2, cbHealthCards3, cbSummaryMeds, cbSummaryMeds2, cbSummaryMeds3,
            cbVitals, cbVitals2, cbVitals3;
    RelativeLayout title_bar4, expiration, expiration2, expiration3;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Set to the hosting activity in onCreateView and again in insertVitalsData. The watchdog
     * toast and insertSharedData.onPostExecute read it, and the latter casts it to HomeActivity,
     * so the host must be a HomeActivity.
     */
    static Context ctx;
    /**
     * Read by the one-minute watchdog armed in getSharerCategory, which resets it to false. The
     * receiving chain sets it to true when it stops on a failure or finishes inserting data, and
     * that keeps the watchdog from showing its error toast.
     */
    Boolean isShared = false;
    /**
     * One dialog shared by the send, receive and remove flows. Each flow sets its own message and
     * shows it, so flows that overlap show and dismiss the same dialog.
     */
    ProgressDialog progressDialog;
    /**
     * recipient_count is the number of recipient rows on screen. addRecipientBtn keeps it between
     * 1 and 3, and onCreateView sets it from the stored settings. primary_uid is the id of the
     * first primary user; it scopes the exported tables and the stored ShareSetting rows.
     */
    int recipient_count = 1, primary_uid = 0;
    DataHelper dataHelper;
    /**
     * Stored settings for rows 1 to 3, loaded in onCreateView in id order. Null means the row has
     * no stored setting. A successful send for such a row inserts a new ShareSetting instead of
     * updating one, and updateAllRecords skips the row.
     */
    ShareSetting existing_ss = null, existing_ss2 = null, existing_ss3 = null;
    /**
     * Last parsed server replies. json_result holds invitation and removal replies, json_result2
     * the shared-category lookup, and json_result3 belongs to the removal fired when a stored
     * row's email changes. asyncGetSharedData and asyncRemoveAccess clear their field before
     * posting, so a null afterwards means no JSON came back.
     */
    JSONObject json_result = null, json_result2 = null, json_result3 = null;
    /**
     * Holds the most recent file returned by exportTableToCSV in the Volley request builders. The
     * next export overwrites it, so it is read right after the call that set it.
     */
    File exported_file = null;
    /**
     * Index of the next file to fetch in arr_phc_files or arr_summary_files.
     * asyncGetSharedData.onPostExecute resets it to 0, and DownloadFileFromURL.onPostExecute
     * advances it after each finished file.
     */
    int file_counter = 0;
    /**
     * Download order for the summary category. The names match the tablename arguments given to
     * exportTableToCSV for that category, so the sender's file names and the receiver's URLs line
     * up. insertMedAndSchedData reads these two files.
     */
    String[] arr_summary_files = {"medicine", "schedule"};
    /**
     * Download and import order for the phc category, twelve names in all. insertPHCData walks the
     * same array. Each name is also a branch in exportTableToCSV and insertPHCData, so a name
     * added here needs an extractor and a ContentValues builder there.
     */
    String[] arr_phc_files = {"insurance", "user", "medical_history", "symptom_list",
            "allergies", "surgery_history", "health_facility", "doctor_specialty",
            "immunization", "family_history", "emergency_contact", "doctor"};
    int color2;
    /**
     * Kept so the async tasks can take its window token when they hide the soft keyboard.
     */
    View rootView=null;

    /**
     * Binds the widgets, reads the primary user id, installs the date formatters and click
     * handlers, then fills up to three recipient rows from stored ShareSetting rows. Last, it
     * restores the last sharer email and code. The remove and update-all handlers are wired only
     * when stored settings exist, because they act on existing_ss, existing_ss2 and existing_ss3.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share_page, container, false);
        rootView=view;
        // progressDialog and dataHelper are created before any handler is installed, because the
        // send, receive and remove flows all use them.
        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());
        ctx=getActivity();

        shareSettingBtn = (TextView) view.findViewById(R.id.shareSettingBtn);
        sharedWithMeBtn = (TextView) view.findViewById(R.id.sharedWithMeBtn);
        share_setting_container = (LinearLayout) view.findViewById(R.id.share_setting_container);
        shared_with_me_container = (LinearLayout) view.findViewById(R.id.shared_with_me_container);
        addRecipientBtn = (TextView) view.findViewById(R.id.addRecipientBtn);
        recipient_container2 = (LinearLayout) view.findViewById(R.id.recipient_container2);
        recipient_container3 = (LinearLayout) view.findViewById(R.id.recipient_container3);
        send_invite = (TextView) view.findViewById(R.id.send_invite);
        send_invite2 = (TextView) view.findViewById(R.id.send_invite2);
        send_invite3 = (TextView) view.findViewById(R.id.send_invite3);
        edtEmailAddress = (EditText) view.findViewById(R.id.edtEmailAddress);
        edtEmailAddress2 = (EditText) view.findViewById(R.id.edtEmailAddress2);
        edtEmailAddress3 = (EditText) view.findViewById(R.id.edtEmailAddress3);

        edtCode = (EditText) view.findViewById(R.id.edtCode);
        edtCode2 = (EditText) view.findViewById(R.id.edtCode2);
        edtCode3 = (EditText) view.findViewById(R.id.edtCode3);
        cbHealthCards = (CheckBox) view.findViewById(R.id.cbHealthCards);
        cbSummaryMeds = (CheckBox) view.findViewById(R.id.cbSummaryMeds);
        cbVitals = (CheckBox) view.findViewById(R.id.cbVitals);
        cbHealthCards2 = (CheckBox) view.findViewById(R.id.cbHealthCards2);
        cbSummaryMeds2 = (CheckBox) view.findViewById(R.id.cbSummaryMeds2);
        cbVitals2 = (CheckBox) view.findViewById(R.id.cbVitals2);
        cbHealthCards3 = (CheckBox) view.findViewById(R.id.cbHealthCards3);
        cbSummaryMeds3 = (CheckBox) view.findViewById(R.id.cbSummaryMeds3);
        cbVitals3 = (CheckBox) view.findViewById(R.id.cbVitals3);

        expiration = (RelativeLayout) view.findViewById(R.id.expiration);
        expiration2 = (RelativeLayout) view.findViewById(R.id.expiration2);
        expiration3 = (RelativeLayout) view.findViewById(R.id.expiration3);
        edt_expiration_date = (EditText) view.findViewById(R.id.edt_expiration_date);
        edt_expiration_date2 = (EditText) view.findViewById(R.id.edt_expiration_date2);
        edt_expiration_date3 = (EditText) view.findViewById(R.id.edt_expiration_date3);
        remove_access = (TextView) view.findViewById(R.id.remove_access);
        remove_access2 = (TextView) view.findViewById(R.id.remove_access2);
        remove_access3 = (TextView) view.findViewById(R.id.remove_access3);
        updateAllRecord = (TextView) view.findViewById(R.id.updateAllRecord);

        edtSharerEmail = (EditText) view.findViewById(R.id.edtSharerEmail);
        edtSharerCode = (EditText) view.findViewById(R.id.edtSharerCode);
        getPHCBtn = (TextView) view.findViewById(R.id.getPHCBtn);
        getSummaryBtn = (TextView) view.findViewById(R.id.getSummaryBtn);
        getVitalsBtn = (TextView) view.findViewById(R.id.getVitalsBtn);

        // get(0) needs at least one primary user row in the database. Its id filters the
        // ShareSetting query below and the tables exported when sending.
        primary_uid = dataHelper.getPrimaryUser().get(0).id;


        // Inserts dashes while the expiration date is typed. Typing 1 then 2 grows the text from 1
        // to 2 characters, so afterTextChanged appends a dash and gives 12-. Two more digits reach
        // length 5 and give 12-34-.
        edt_expiration_date.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // Records the length before the edit, so afterTextChanged can tell typing from
                // deleting.
                prevL = edt_expiration_date.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int length = s.length();

                // A dash is added only when the text grew, so backspacing a dash away (length 3 to
                // 2) does not put it back. The append re-enters the watcher: beforeTextChanged
                // records 2, the text becomes 3 long, and no second dash follows.
                if (prevL < length) {
                    if (length == 2 || length == 5) {
                        s.append("-");
                    }
                }

            }
        });


        // Same dash insertion as the first row, for the second row's expiration field.
        edt_expiration_date2.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                prevL = edt_expiration_date2.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int length = s.length();

                if (prevL < length) {
                    if (length == 2 || length == 5) {
                        s.append("-");
                    }
                }

            }
        });

        // Same dash insertion, for the third row's expiration field.
        edt_expiration_date3.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                prevL = edt_expiration_date3.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int length = s.length();

                if (prevL < length) {
                    if (length == 2 || length == 5) {
                        s.append("-");
                    }
                }

            }
        });


        // The settings tab starts selected, so it starts underlined. The two tab handlers move the
        // underline and swap which container is visible.
        shareSettingBtn.setPaintFlags(shareSettingBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        shareSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSettingBtn.setPaintFlags(shareSettingBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Setting the paint flags to 0 clears the underline from the other tab.
                sharedWithMeBtn.setPaintFlags(0);
                share_setting_container.setVisibility(View.VISIBLE);
                shared_with_me_container.setVisibility(View.GONE);
            }
        });

        // Shows the shared-with-me container and hides the settings container, moving the
        // underline to this tab.
        sharedWithMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedWithMeBtn.setPaintFlags(shareSettingBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                shareSettingBtn.setPaintFlags(0);
                share_setting_container.setVisibility(View.GONE);
                shared_with_me_container.setVisibility(View.VISIBLE);
            }
        });

        // Reveals the next hidden recipient row. From 1, a tap makes 2 and shows row 2; the next
        // makes 3 and shows row 3. A further tap makes 4, which is clamped back to 3 with a toast,
        // so a fourth row never appears.
        addRecipientBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipient_count++;
                if (recipient_count == 2) {
                    recipient_container2.setVisibility(View.VISIBLE);
                } else if (recipient_count == 3) {
                    recipient_container3.setVisibility(View.VISIBLE);
                } else if (recipient_count > 3) {
                    recipient_count = 3;
                    Toast.makeText(getActivity(), "You have reached maximum number of recipient", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks run in order and stop at the first failure: empty email, empty code, no category
        // ticked, no stored login id, then a recipient equal to the logged-in email. Only when all
        // pass does row 1 go to saveInvitation.
        send_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtEmailAddress.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Email address is required", Toast.LENGTH_SHORT).show();
                } else if (edtCode.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter your code", Toast.LENGTH_SHORT).show();
                } else if (!cbHealthCards.isChecked() && !cbSummaryMeds.isChecked() && !cbVitals.isChecked()) {
                    Toast.makeText(getActivity(), "Please choose at least 1 category", Toast.LENGTH_SHORT).show();
                } else {

                    // The login id and email come from the MST preferences. An empty login id
                    // means no server sign-in, and the invitation is refused.
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode

                    String logged_user_id = pref.getString("login_response_id", "");
                    String logged_user_email = pref.getString("login_response_email", "");

                    if (logged_user_id.equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(), "Please login to remote server first.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The comparison ignores case, so the user's own address typed with
                        // different capitals is still refused.
                        if (logged_user_email.equalsIgnoreCase(edtEmailAddress.getText().toString())) {
                            Toast.makeText(getActivity(), "You cannot invite your own account.", Toast.LENGTH_SHORT).show();
                        } else {
                            // pos 1 tells saveInvitation to update existing_ss when that is set.
                            saveInvitation(1, edtEmailAddress, edtCode, cbHealthCards, cbSummaryMeds, cbVitals);
                        }
                    }
                }
            }
        });

        // Row 2 runs the same checks as row 1 on its own widgets and sends with pos 2.
        send_invite2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtEmailAddress2.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Email address is required", Toast.LENGTH_SHORT).show();
                } else if (edtCode2.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter your code", Toast.LENGTH_SHORT).show();
                } else if (!cbHealthCards2.isChecked() && !cbSummaryMeds2.isChecked() && !cbVitals2.isChecked()) {
                    Toast.makeText(getActivity(), "Please choose at least 1 category", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                    String logged_user_id = pref.getString("login_response_id", "");
                    String logged_user_email = pref.getString("login_response_email", "");

                    if (logged_user_id.equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(), "Please login to remote server first.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (logged_user_email.equalsIgnoreCase(edtEmailAddress2.getText().toString())) {
                            Toast.makeText(getActivity(), "You cannot invite your own account.", Toast.LENGTH_SHORT).show();
                        } else {
                            saveInvitation(2, edtEmailAddress2, edtCode2, cbHealthCards2, cbSummaryMeds2, cbVitals2);
                        }
                    }
                }
            }
        });

        // Row 3 runs the same checks on its own widgets and sends with pos 3.
        send_invite3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtEmailAddress3.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Email address is required", Toast.LENGTH_SHORT).show();
                } else if (edtCode3.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Please enter your code", Toast.LENGTH_SHORT).show();
                } else if (!cbHealthCards3.isChecked() && !cbSummaryMeds3.isChecked() && !cbVitals3.isChecked()) {
                    Toast.makeText(getActivity(), "Please choose at least 1 category", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                    String logged_user_id = pref.getString("login_response_id", "");
                    String logged_user_email = pref.getString("login_response_email", "");

                    if (logged_user_id.equalsIgnoreCase("")) {
                        Toast.makeText(getActivity(), "Please login to remote server first.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (logged_user_email.equalsIgnoreCase(edtEmailAddress3.getText().toString())) {
                            Toast.makeText(getActivity(), "You cannot invite your own account.", Toast.LENGTH_SHORT).show();
                        } else {
                            saveInvitation(3, edtEmailAddress3, edtCode3, cbHealthCards3, cbSummaryMeds3, cbVitals3);
                        }
                    }
                }
            }
        });

        /** fill-out recipients */
        ArrayList<ShareSetting> arrlst_ss = dataHelper.getShareSettings("Select * from ShareSetting where uid=" + primary_uid + " ORDER BY id ASC");
        // Rows are ordered by id, so the oldest stored setting fills row 1, the next row 2 and the
        // next row 3. With none stored, the rows stay empty, and the remove and update-all buttons
        // are neither made visible nor wired.
        if (arrlst_ss.size() > 0) {
            // Starting the counter at the number of stored rows makes the next addRecipientBtn tap
            // reveal the first empty row. With two stored, the next tap shows row 3.
            recipient_count = arrlst_ss.size();

            if (arrlst_ss.size() >= 1) {
                existing_ss = arrlst_ss.get(0);
                edtEmailAddress.setText(existing_ss.email);
                edtCode.setText(existing_ss.code);
                // A stored flag of 1 ticks its box. Other values leave the box as inflated.
                if (existing_ss.phc_data == 1) cbHealthCards.setChecked(true);
                if (existing_ss.summary_data == 1) cbSummaryMeds.setChecked(true);
                if (existing_ss.vitals_data == 1) cbVitals.setChecked(true);

                // saveInvitation stores date_invited as MM-dd-yyyy HH:mm. The shown expiration is
                // that day one year later, formatted without the time. A value that fails to parse
                // leaves the expiration row as inflated and its field unset.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                try {
                    Date date_invited = simpleDateFormat.parse(existing_ss.date_invited);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date_invited);
                    cal.add(Calendar.YEAR, 1); // expiration is date invited plus 1 year
                    SimpleDateFormat ss = new SimpleDateFormat("MM-dd-yyyy");
                    expiration.setVisibility(View.VISIBLE);
                    edt_expiration_date.setText(ss.format(cal.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Remove access is offered only for a stored row. The dialog puts Cancel on the
                // neutral button and Yes on the negative button; Yes starts asyncRemoveAccess with
                // this row's stored setting.
                remove_access.setVisibility(View.VISIBLE);
                remove_access.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Remove Access");
                        alertDialog.setMessage("Are you sure you want to remove access from this email?");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                new asyncRemoveAccess(existing_ss).execute();
                            }
                        });
                        alertDialog.show();
                    }
                });

                // updateAllRecord appears once at least one stored row exists. Its listener is
                // attached after all rows are filled.
                updateAllRecord.setVisibility(View.VISIBLE);
            }
            // Row 2 is revealed and filled the same way, from the second stored setting, with its
            // own remove dialog.
            if (arrlst_ss.size() >= 2) {
                recipient_container2.setVisibility(View.VISIBLE);

                existing_ss2 = arrlst_ss.get(1);
                edtEmailAddress2.setText(existing_ss2.email);
                edtCode2.setText(existing_ss2.code);
                if (existing_ss2.phc_data == 1) cbHealthCards2.setChecked(true);
                if (existing_ss2.summary_data == 1) cbSummaryMeds2.setChecked(true);
                if (existing_ss2.vitals_data == 1) cbVitals2.setChecked(true);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                try {
                    Date date_invited = simpleDateFormat.parse(existing_ss2.date_invited); // invited date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date_invited);
                    cal.add(Calendar.YEAR, 1); // expiration is date invited plus 1 year
                    SimpleDateFormat ss = new SimpleDateFormat("MM-dd-yyyy");
                    expiration2.setVisibility(View.VISIBLE);
                    edt_expiration_date2.setText(ss.format(cal.getTime()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                remove_access2.setVisibility(View.VISIBLE);
                remove_access2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Remove Access");
                        alertDialog.setMessage("Are you sure you want to remove access from this email?");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                new asyncRemoveAccess(existing_ss2).execute();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
            // Row 3 is revealed and filled from the third stored setting, with its own remove
            // dialog.
            if (arrlst_ss.size() >= 3) {
                recipient_container3.setVisibility(View.VISIBLE);

                existing_ss3 = arrlst_ss.get(2);
                edtEmailAddress3.setText(existing_ss3.email);
                edtCode3.setText(existing_ss3.code);
                if (existing_ss3.phc_data == 1) cbHealthCards3.setChecked(true);
                if (existing_ss3.summary_data == 1) cbSummaryMeds3.setChecked(true);
                if (existing_ss3.vitals_data == 1) cbVitals3.setChecked(true);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                try {
                    Date date_invited = simpleDateFormat.parse(existing_ss3.date_invited); // invited date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date_invited);
                    cal.add(Calendar.YEAR, 1); // expiration is date invited plus 1 year
                    SimpleDateFormat ss = new SimpleDateFormat("MM-dd-yyyy");
                    expiration3.setVisibility(View.VISIBLE);
                    edt_expiration_date3.setText(ss.format(cal.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                remove_access3.setVisibility(View.VISIBLE);
                remove_access3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Remove Access");
                        alertDialog.setMessage("Are you sure you want to remove access from this email?");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                new asyncRemoveAccess(existing_ss3).execute();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }

            // Starts HomeActivity.asyncUpdateSharing with the saved activity context instead of
            // sending the rows from here.
            updateAllRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("onnnn","click");
                    new HomeActivity.asyncUpdateSharing(ctx).execute();
                }
            });
        }

        /** Shared with me **/
        getPHCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category string goes to the server as the category field. The category
                // echoed back in the reply then picks the download path and the screen opened
                // afterwards.
                getSharerCategory("phc");
            }
        });

        getSummaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharerCategory("summary");
            }
        });

        getVitalsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharerCategory("vitals");
            }
        });


        /** Restore the most recent sharer email and code */
        SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
        // asyncGetSharedData writes these keys only after a successful lookup, so the fields show
        // the last sharer that worked. The empty defaults leave the fields blank on first use.
        String recent_sharer_email = pref.getString("recent_sharer_email", "");
        String recent_sharer_code = pref.getString("recent_sharer_code", "");
        edtSharerEmail.setText(recent_sharer_email);
        edtSharerCode.setText(recent_sharer_code);

        return view;
    }

    /**
     * "Update all records" (HomeActivity.asyncUpdateSharing): sends each recipient filled in from
     * ShareSetting my current records again, as its own send button does.
     */
    public void updateAllRecords() {
        // performClick runs each stored row's full send handler, including its validation. A row
        // whose fields were cleared since loading gets a toast instead of a send. Up to three
        // saveInvitation calls can then run together over the shared progressDialog.
        if (existing_ss != null) send_invite.performClick();
        if (existing_ss2 != null) send_invite2.performClick();
        if (existing_ss3 != null) send_invite3.performClick();
    }

    /**
     * category = phc, summary or vitals
     */

    private void getSharerCategory(String category) {
        // Validates the shared-with-me fields, arms a one-minute timeout, and starts the lookup
        // for one category. The later steps report back through isShared and progressDialog.
        Log.d("SelectedCat", category);

        // Same ordered checks as a send: empty email, empty code, no server login, then a sharer
        // email equal to the user's own. The first failing check shows a toast and stops.
        if (edtSharerEmail.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Email address is required", Toast.LENGTH_SHORT).show();
        } else if (edtSharerCode.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Please enter your code", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
            String logged_user_id = pref.getString("login_response_id", "");
            String logged_user_email = pref.getString("login_response_email", "");

            if (logged_user_id.equalsIgnoreCase("")) {
                Toast.makeText(getActivity(), "Please login to remote server first.", Toast.LENGTH_SHORT).show();
            } else {
                if (logged_user_email.equalsIgnoreCase(edtSharerEmail.getText().toString())) {
                    Toast.makeText(getActivity(), "You cannot use your own email.", Toast.LENGTH_SHORT).show();
                } else {
                    String sharer_email = edtSharerEmail.getText().toString();
                    String sharer_code = edtSharerCode.getText().toString();
                    // Cleared before the watchdog is armed, so a true value left by an earlier
                    // fetch cannot silence this fetch's timeout.
                    isShared = false;
                    // report a server error if nothing was shared within a minute
                    final Handler handler = new Handler();
                    // The Handler is created on the UI thread, so the check runs there 60000 ms
                    // later. It only dismisses the dialog and shows a toast. The running tasks are
                    // not cancelled, so a chain that finishes later still inserts data and
                    // switches screens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("isShared", String.valueOf(isShared));
                            if (!isShared) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(ctx, "Server side error, try again..", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 60000);

                    // Passes the typed sharer email and code with the tapped button's category.
                    new asyncGetSharedData(sharer_email, sharer_code, category).execute();
                }
            }
        }
    }

    /**
     * @param pos 1=recipient 1; 2 - recipient 2; 3 - recipient 3
     */
    private class asyncSaveInvitation extends AsyncTask<String, Void, Boolean> {

        int pos = 1;
        EditText email, code;
        CheckBox phc, summary, vitals;

        public asyncSaveInvitation(int pos, EditText email, EditText code, CheckBox phc, CheckBox summary, CheckBox vitals) {
            this.pos = pos;
            this.email = email;
            this.code = code;
            this.phc = phc;
            this.summary = summary;
            this.vitals = vitals;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Sending invitation...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Do UI works here
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result) {
                Toast.makeText(getActivity(), "You have successfully sent an invitation", Toast.LENGTH_SHORT).show();
                ((HomeActivity) getActivity()).onFragmentSelected("Share");
            } else {
                if (json_result != null) {
                    try {
                        if (json_result.getString("is_success").equalsIgnoreCase("0"))
                            Toast.makeText(getActivity(), json_result.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Unable to send invitation (JSON error)", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable to send invitation", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            long[] return_id = {-1};
            json_result = null;

            Calendar calender = Calendar.getInstance();
            final SimpleDateFormat[] dateFormat = {new SimpleDateFormat("MM-dd-yyyy HH:mm")};
            final String curdate = dateFormat[0].format(calender.getTime());

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    Const.SHARE_INVITATION,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                Log.d("object", String.valueOf(obj));
                                json_result = obj;
                                if (json_result != null) {
                                    try {
                                        if (json_result.getString("is_success").equalsIgnoreCase("1")) {
                                            ContentValues initialValues = new ContentValues();
                                            initialValues.put("uid", primary_uid);
                                            initialValues.put("sharer_user_name", dataHelper.getPrimaryUser().get(0).user_name);
                                            initialValues.put("email", email.getText().toString());
                                            initialValues.put("code", code.getText().toString());
                                            initialValues.put("date_invited", curdate);
                                            initialValues.put("phc_data", "0");
                                            if (phc.isChecked()) initialValues.put("phc_data", "1");
                                            initialValues.put("summary_data", "0");
                                            if (summary.isChecked())
                                                initialValues.put("summary_data", "1");
                                            initialValues.put("vitals_data", "0");
                                            if (vitals.isChecked())
                                                initialValues.put("vitals_data", "1");

                                            ShareSetting update_ss = null;
                                            if (pos == 1) update_ss = existing_ss;
                                            if (pos == 2) update_ss = existing_ss2;
                                            if (pos == 3) update_ss = existing_ss3;

                                            if (update_ss != null) {
                                                Log.d("update_ss", update_ss.email);
                                                Log.d("thisEmial", email.getText().toString());

                                                if (!update_ss.email.equalsIgnoreCase(email.getText().toString())) {
                                                    Log.d("here", "true");
                                                    json_result3 = null;
                                                    try {
                                                        SharedPreferences pref = ctx.getSharedPreferences("MST", 0); // 0 - for private mode
                                                        String logged_user_id = pref.getString("login_response_id", "");
                                                        MultipartUtility multipart = new MultipartUtility(Const.REMOVE_SHARING_ACCESS, "UTF-8");
                                                        multipart.addFormField("sharer_id", logged_user_id);
                                                        multipart.addFormField("email", update_ss.email.trim());
                                                        multipart.addFormField("null", update_ss.email);
                                                        json_result3 = multipart.finish();
                                                        Log.d("SharePage", String.valueOf(json_result3));
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                return_id[0] = dataHelper.updateShareSetting(update_ss.id, initialValues);
                                            } else {
                                                return_id[0] = dataHelper.saveNewShareSetting(initialValues);
                                            }


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.e("Uploading Error", "Uploading Error : " + error);
                            Toast.makeText(getActivity(), "Server side error, try again..", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                    String logged_user_id = pref.getString("login_response_id", "");
                    String logged_user_email = pref.getString("login_response_email", "");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sharer_id", logged_user_id);
                    params.put("sharer_email", logged_user_email);
                    params.put("sharer_user_name", dataHelper.getPrimaryUser().get(0).user_name);
                    params.put("email", email.getText().toString());
                    params.put("code", code.getText().toString());
                    dateFormat[0] = new SimpleDateFormat("yyyy-MM-dd");
                    params.put("formatted_date_invited", dateFormat[0].format(calender.getTime()));
                    params.put("date_invited", curdate);
                    params.put("ostype","Android");
                    params.put("send_email", "yes");

                    if (phc.isChecked()) {
                        params.put("phc_data", "1");

                        String file_qry = "";
                        String csv_image = "";

                        file_qry = "SELECT * FROM Insurance where user_id=" + primary_uid + " order by id DESC LIMIT 50";
                        exported_file = exportTableToCSV("phc", "insurance", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_insurance_file", exported_file.getName());
                        params.put("phc_insurance_image", csv_image);

                        file_qry = "SELECT * FROM User where id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "user", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_user_file", exported_file.getName());
                        params.put("phc_user_image", csv_image);

                        file_qry = "SELECT id,user_id,symptom,year FROM MedicalHistory where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "medical_history", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_medical_history_file", exported_file.getName());
                        params.put("phc_medical_history_image", csv_image);

                        file_qry = "SELECT * FROM SymptomList where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "symptom_list", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_symptom_list_file", exported_file.getName());
                        params.put("phc_symptom_list_image", csv_image);

                        file_qry = "SELECT * FROM Allergies where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "allergies", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_allergies_file", exported_file.getName());
                        params.put("phc_allergies_image", csv_image);

                        file_qry = "SELECT * FROM SurgeryHistory where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "surgery_history", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_surgery_history_file", exported_file.getName());
                        params.put("phc_surgery_history_image", csv_image);

                        file_qry = "SELECT * FROM HealthFacility where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "health_facility", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_health_facility_file", exported_file.getName());
                        params.put("phc_health_facility_image", csv_image);

                        file_qry = "SELECT * FROM DoctorSpecialty ";
                        exported_file = exportTableToCSV("phc", "doctor_specialty", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_doctor_specialty_file", exported_file.getName());
                        params.put("phc_doctor_specialty_image", csv_image);

                        file_qry = "SELECT * FROM Immunization where user_id=" + primary_uid + " ";
                        exported_file = exportTableToCSV("phc", "immunization", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_immunization_file", exported_file.getName());
                        params.put("phc_immunization_image", csv_image);

                        file_qry = "SELECT * FROM FamilyHistory ";
                        exported_file = exportTableToCSV("phc", "family_history", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_family_history_file", exported_file.getName());
                        params.put("phc_family_history_image", csv_image);

                        file_qry = "SELECT * FROM EmergencyContact ";
                        exported_file = exportTableToCSV("phc", "emergency_contact", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_emergency_contact_file", exported_file.getName());
                        params.put("phc_emergency_contact_image", csv_image);

                        file_qry = "SELECT * FROM Doctor  ";
                        exported_file = exportTableToCSV("phc", "doctor", file_qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("phc_doctor_file", exported_file.getName());
                        params.put("phc_doctor_image", csv_image);
                        Log.d("str",csv_image);
                    } else {
                        params.put("phc_data", "0");
                    }

                    if (summary.isChecked()) {
                        params.put("summary_data", "1");

                        SimpleDateFormat upcomingtodayFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Calendar calend = Calendar.getInstance();
                        calend.add(Calendar.DAY_OF_YEAR, 30);
                        String in30Days = upcomingtodayFormat.format(calend.getTime());
                        Log.d("currentDate111", String.valueOf(in30Days));

                        String qry = "Select * from Schedule WHERE timestamp <='" + in30Days + "' AND timestamp >='"
                                + DateUtil.addDayTimeStamp(-90, in30Days) + "' AND uid= '" + primary_uid + "'  ORDER BY timestamp DESC";
                        Log.d("qryschedule", qry);
                        exported_file = exportTableToCSV("summary", "schedule", qry);
                        String csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("summary_schedule_file", exported_file.getName());
                        params.put("summary_schedule_image", csv_image);

                        qry = "Select * from Medicine WHERE uid= '" + primary_uid + "' ";
                        exported_file = exportTableToCSV("summary", "medicine", qry);
                        csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("summary_medicine_file", exported_file.getName());
                        params.put("summary_medicine_image", csv_image);
                    } else {
                        params.put("summary_data", "0");
                    }

                    if (vitals.isChecked()) {
                        params.put("vitals_data", "1");

                        String qry = "SELECT id,uid,test,result,date,timestamp,time,Extra,unit,image,image_filename,notes FROM Test where uid=" + primary_uid + " order by timestamp DESC LIMIT 50";
                        exported_file = exportTableToCSV("vitals", "vitals", qry);
                        String csv_image = getStringImage(String.valueOf(exported_file));
                        params.put("vitals_file", exported_file.getName());
                        params.put("vitals_image", csv_image);
                    } else {
                        params.put("vitals_data", "0");
                    }

                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Volley.newRequestQueue(getActivity()).add(postRequest);
            Log.d("r[0]",String.valueOf(return_id[0]));

            if (return_id[0] != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uploads the selected categories as an invitation for the recipient
     * and stores the share setting locally on success.
     */

    public void saveInvitation(int pos, EditText email, EditText code, CheckBox phc, CheckBox summary, CheckBox vitals) {
        // The dialog goes up before the export starts. Each handled outcome of the callback below
        // dismisses it: success, refusal, an unreadable reply and transport failure.
        progressDialog.setMessage("Sending invitation...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // These values are not checked again here; the click handlers already refused an empty
        // login id. createPartFromString turns any empty string into a null part.
        SharedPreferences pref = ctx.getSharedPreferences("MST", 0); // 0 - for private mode
        String logged_user_id = pref.getString("login_response_id", "");
        String logged_user_email = pref.getString("login_response_email", "");
        // A fresh DataHelper on ctx and a local primary_uid that shadows the field. The queries
        // below and the uid of the stored row both use this local value.
        DataHelper helper = new DataHelper(ctx);
        final int primary_uid = helper.getPrimaryUser().get(0).id;

        Calendar calender = Calendar.getInstance();
        // The same MM-dd-yyyy HH:mm text that onCreateView parses to derive the expiration date.
        // It is sent as date_invited and stored in the ShareSetting row, while
        // formatted_date_invited carries yyyy-MM-dd from the same instant.
        final String curdate = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(calender.getTime());

        // A new Retrofit client is built for each call. The reply is taken as a raw ResponseBody
        // and parsed with org.json below, so the Gson converter does not shape it.
        Api api = new Retrofit.Builder()
                .baseUrl(Const.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);

        // Form fields go as multipart parts keyed by name. phc_data, summary_data and vitals_data
        // each carry 1 or 0 for their checkbox. A ticked category adds, for each exported table, a
        // name_file field with the CSV's name and a name_image field with its Base64 text.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("sharer_id", createPartFromString(logged_user_id));
        params.put("sharer_email", createPartFromString(logged_user_email));
        params.put("sharer_user_name", createPartFromString(helper.getPrimaryUser().get(0).user_name));
        params.put("email", createPartFromString(email.getText().toString()));
        params.put("code", createPartFromString(code.getText().toString()));
        params.put("formatted_date_invited", createPartFromString(new SimpleDateFormat("yyyy-MM-dd").format(calender.getTime())));
        params.put("date_invited", createPartFromString(curdate));
        params.put("ostype", createPartFromString("Android"));
        params.put("send_email", createPartFromString("yes"));

        // Only the insurance CSV is added to this list as a file part. The other tables travel as
        // Base64 text fields alone.
        List<MultipartBody.Part> files = new ArrayList<>();

        if (phc.isChecked()) {
            params.put("phc_data", createPartFromString("1"));

            File csv_file;

            // Takes the newest 50 insurance rows by id. The export writes insurance.csv in the phc
            // folder; its Base64 text becomes phc_insurance_image and its name phc_insurance_file.
            csv_file = exportTableToCSV("phc", "insurance", "SELECT * FROM Insurance where user_id=" + primary_uid + " order by id DESC LIMIT 50");
            params.put("phc_insurance_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_insurance_file", createPartFromString(csv_file.getName()));
            files.add(prepareFilePart("phc_insurance_image", csv_file));

            // User is filtered by id rather than user_id, so this export carries only the primary
            // user's own row.
            csv_file = exportTableToCSV("phc", "user", "SELECT * FROM User where id=" + primary_uid + " ");
            params.put("phc_user_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_user_file", createPartFromString(csv_file.getName()));

            // MedicalHistory is exported with an explicit four-column list. That matches the four
            // indexes read by getMedicalHistoryColumn and getMedicalHistoryCV.
            csv_file = exportTableToCSV("phc", "medical_history", "SELECT id,user_id,symptom,year FROM MedicalHistory where user_id=" + primary_uid + " ");
            params.put("phc_medical_history_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_medical_history_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "symptom_list", "SELECT * FROM SymptomList where user_id=" + primary_uid + " ");
            params.put("phc_symptom_list_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_symptom_list_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "allergies", "SELECT * FROM Allergies where user_id=" + primary_uid + " ");
            params.put("phc_allergies_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_allergies_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "surgery_history", "SELECT * FROM SurgeryHistory where user_id=" + primary_uid + " ");
            params.put("phc_surgery_history_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_surgery_history_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "health_facility", "SELECT * FROM HealthFacility where user_id=" + primary_uid + " ");
            params.put("phc_health_facility_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_health_facility_file", createPartFromString(csv_file.getName()));

            // DoctorSpecialty has no user filter here, and neither do FamilyHistory,
            // EmergencyContact or Doctor below, so those exports take every row of their tables.
            csv_file = exportTableToCSV("phc", "doctor_specialty", "SELECT * FROM DoctorSpecialty ");
            params.put("phc_doctor_specialty_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_doctor_specialty_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "immunization", "SELECT * FROM Immunization where user_id=" + primary_uid + " ");
            params.put("phc_immunization_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_immunization_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "family_history", "SELECT * FROM FamilyHistory ");
            params.put("phc_family_history_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_family_history_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "emergency_contact", "SELECT * FROM EmergencyContact ");
            params.put("phc_emergency_contact_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_emergency_contact_file", createPartFromString(csv_file.getName()));

            csv_file = exportTableToCSV("phc", "doctor", "SELECT * FROM Doctor  ");
            params.put("phc_doctor_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("phc_doctor_file", createPartFromString(csv_file.getName()));
        } else {
            params.put("phc_data", createPartFromString("0"));
        }

        // The schedule window ends 30 days from now, formatted yyyy-MM-dd hh:mm:ss, and starts at
        // DateUtil.addDayTimeStamp(-90, in30Days). Both bounds are compared with
        // Schedule.timestamp as strings, so stored timestamps must use the same text form for the
        // range to hold.
        if (summary.isChecked()) {
            params.put("summary_data", createPartFromString("1"));

            SimpleDateFormat upcomingtodayFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Calendar calend = Calendar.getInstance();
            calend.add(Calendar.DAY_OF_YEAR, 30);
            String in30Days = upcomingtodayFormat.format(calend.getTime());
            Log.d("currentDate111", in30Days);

            File csv_file = exportTableToCSV("summary", "schedule", "Select * from Schedule WHERE timestamp <='" + in30Days + "' AND timestamp >='"
                    + DateUtil.addDayTimeStamp(-90, in30Days) + "' AND uid= '" + primary_uid + "'  ORDER BY timestamp DESC");
            params.put("summary_schedule_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("summary_schedule_file", createPartFromString(csv_file.getName()));

            // Medicine has no date window, so every medicine row of the primary user is exported.
            csv_file = exportTableToCSV("summary", "medicine", "Select * from Medicine WHERE uid= '" + primary_uid + "' ");
            params.put("summary_medicine_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("summary_medicine_file", createPartFromString(csv_file.getName()));
        } else {
            params.put("summary_data", createPartFromString("0"));
        }

        if (vitals.isChecked()) {
            params.put("vitals_data", createPartFromString("1"));

            // The explicit 12-column list puts the image blob at index 9, which getVitalsColumn
            // Base64-encodes and insertVitalsData decodes. The export takes the newest 50 tests by
            // timestamp and writes vitals.csv in the vitals folder.
            File csv_file = exportTableToCSV("vitals", "vitals", "SELECT id,uid,test,result,date,timestamp,time,Extra,unit,image,image_filename,notes FROM Test where uid="
                    + primary_uid + " order by timestamp DESC LIMIT 50");
            params.put("vitals_image", createPartFromString(getStringImage(String.valueOf(csv_file))));
            params.put("vitals_file", createPartFromString(csv_file.getName()));
        } else {
            params.put("vitals_data", createPartFromString("0"));
        }

        // Retrofit on Android delivers both callbacks on the main thread, so the toasts, dialog
        // calls and fragment switch below run there.
        api.uploadShared(params, files).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The error body is read when the status is not a success, so a JSON refusal
                    // sent with an error status still reaches the is_success check. A body that is
                    // not JSON throws JSONException and ends in the generic failure toast.
                    ResponseBody responseBody = response.body() != null ? response.body() : response.errorBody();
                    String body = responseBody != null ? responseBody.string() : "";
                    JSONObject obj = new JSONObject(body);
                    Log.d("object", String.valueOf(obj));
                    json_result = obj;

                    boolean sent = false;
                    if (json_result != null) {
                        try {
                            // is_success is compared as text; Android's org.json getString also
                            // returns a numeric 1 as "1".
                            if (json_result.getString("is_success").equalsIgnoreCase("1")) {
                                // The stored row mirrors what was sent: the recipient email and
                                // code, the invitation time and a 1 or 0 flag per category, under
                                // the local primary_uid.
                                ContentValues initialValues = new ContentValues();
                                initialValues.put("uid", primary_uid);
                                initialValues.put("sharer_user_name", dataHelper.getPrimaryUser().get(0).user_name);
                                initialValues.put("email", email.getText().toString());
                                initialValues.put("code", code.getText().toString());
                                initialValues.put("date_invited", curdate);
                                initialValues.put("phc_data", "0");
                                if (phc.isChecked()) initialValues.put("phc_data", "1");
                                initialValues.put("summary_data", "0");
                                if (summary.isChecked())
                                    initialValues.put("summary_data", "1");
                                initialValues.put("vitals_data", "0");
                                if (vitals.isChecked())
                                    initialValues.put("vitals_data", "1");

                                // pos picks the stored setting of the row that was sent. Null
                                // means the row had none, so a new ShareSetting is inserted
                                // instead.
                                ShareSetting update_ss = null;
                                if (pos == 1) update_ss = existing_ss;
                                if (pos == 2) update_ss = existing_ss2;
                                if (pos == 3) update_ss = existing_ss3;

                                if (update_ss != null) {
                                    Log.d("update_ss", update_ss.email);
                                    Log.d("thisEmial", email.getText().toString());

                                    // When a stored row is sent again with a different email, a
                                    // separate request removes the old email's access on the
                                    // server. The local update then overwrites the row without
                                    // waiting for that request or its result.
                                    if (!update_ss.email.equalsIgnoreCase(email.getText().toString())) {
                                        Log.d("here", "true");
                                        json_result3 = null;
                                        final ShareSetting finalUpdate_ss = update_ss;
                                        // A queue made for this one request. Both listeners stop
                                        // it when the request ends, so its threads do not outlive
                                        // it.
                                        final RequestQueue removeQueue = Volley.newRequestQueue(getActivity());
                                        StringRequest removeRequest = new StringRequest(Request.Method.POST,
                                                Const.REMOVE_SHARING_ACCESS,
                                                new com.android.volley.Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        removeQueue.stop();
                                                        try {
                                                            JSONObject obj = new JSONObject(response);
                                                            Log.d("object23", String.valueOf(obj));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                },
                                                new com.android.volley.Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        removeQueue.stop();
                                                    }
                                                }) {
                                            @Override
                                            protected Map<String, String> getParams() throws AuthFailureError {
                                                SharedPreferences pref = ctx.getSharedPreferences("MST", 0); // 0 - for private mode
                                                String logged_user_id = pref.getString("login_response_id", "");
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("sharer_id", logged_user_id);
                                                params.put("email", finalUpdate_ss.email.trim());
                                                // The form field literally named null repeats the
                                                // email, as in the other removal and lookup posts.
                                                params.put("null", finalUpdate_ss.email);
                                                return params;
                                            }
                                        };

                                        // Volley passes a 0 timeout to the HttpURLConnection,
                                        // which treats 0 as no limit. The request therefore never
                                        // times out, and no timeout retry is triggered.
                                        removeRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                0,
                                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                        removeQueue.add(removeRequest);
                                    }

                                    dataHelper.updateShareSetting(update_ss.id, initialValues);
                                } else {
                                    dataHelper.saveNewShareSetting(initialValues);
                                }
                                // sent is set after the local insert or update call, which runs
                                // only when is_success is 1.
                                sent = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A refusal with is_success 0 shows the server's message. A reply without
                    // is_success shows the JSON error toast. A reply with any other is_success
                    // value shows no toast, but the dialog is still dismissed.
                    if (sent) {
                        Toast.makeText(getActivity(), "You have successfully sent an invitation", Toast.LENGTH_SHORT).show();
                        // the Share screen reloads when it is the one shown (not on a push after an edit)
                        if (isVisible()) ((HomeActivity) getActivity()).onFragmentSelected("Share");
                    } else if (json_result != null) {
                        try {
                            if (json_result.getString("is_success").equalsIgnoreCase("0"))
                                Toast.makeText(getActivity(), json_result.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Unable to send invitation (JSON error)", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Unable to send invitation", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Unable to send invitation", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Unable to send invitation", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("t", String.valueOf(t));
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Server side error, try again..", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Volley form of saveInvitation: same fields, the same success and refusal handling, and the
     * same old-email removal. The CSV text goes only in form fields, with no file part. On success
     * it reloads the Share screen whether or not this fragment is visible.
     */
    public void saveInvitation2(int pos, EditText email, EditText code, CheckBox phc, CheckBox summary, CheckBox vitals) {
        long[] return_id = {-1};
        json_result = null;

        Calendar calender = Calendar.getInstance();
        // A one-element array lets the anonymous getParams swap in the yyyy-MM-dd format for
        // formatted_date_invited. curdate keeps the MM-dd-yyyy HH:mm text computed here.
        final SimpleDateFormat[] dateFormat = {new SimpleDateFormat("MM-dd-yyyy HH:mm")};
        final String curdate = dateFormat[0].format(calender.getTime());

        progressDialog.setMessage("Sending invitation...");
        progressDialog.setCancelable(false);
        // The dialog stays up until the response listener or the error listener dismisses it.
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Const.SHARE_INVITATION,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("object", String.valueOf(obj));
                            json_result = obj;

                            boolean sent = false;
                            if (json_result != null) {
                                try {
                                    if (json_result.getString("is_success").equalsIgnoreCase("1")) {
                                        ContentValues initialValues = new ContentValues();
                                        initialValues.put("uid", primary_uid);
                                        initialValues.put("sharer_user_name", dataHelper.getPrimaryUser().get(0).user_name);
                                        initialValues.put("email", email.getText().toString());
                                        initialValues.put("code", code.getText().toString());
                                        initialValues.put("date_invited", curdate);
                                        initialValues.put("phc_data", "0");
                                        if (phc.isChecked()) initialValues.put("phc_data", "1");
                                        initialValues.put("summary_data", "0");
                                        if (summary.isChecked())
                                            initialValues.put("summary_data", "1");
                                        initialValues.put("vitals_data", "0");
                                        if (vitals.isChecked())
                                            initialValues.put("vitals_data", "1");

                                        // As in saveInvitation, pos picks the row's stored
                                        // setting; null leads to inserting a new ShareSetting.
                                        ShareSetting update_ss = null;
                                        if (pos == 1) update_ss = existing_ss;
                                        if (pos == 2) update_ss = existing_ss2;
                                        if (pos == 3) update_ss = existing_ss3;

                                        if (update_ss != null) {
                                            Log.d("update_ss", update_ss.email);
                                            Log.d("thisEmial", email.getText().toString());

                                            // A changed email posts a removal for the old address
                                            // on a new default queue; its reply is only logged.
                                            if (!update_ss.email.equalsIgnoreCase(email.getText().toString())) {
                                                Log.d("here", "true");
                                                json_result3 = null;
                                                final ShareSetting finalUpdate_ss = update_ss;
                                                StringRequest removeRequest = new StringRequest(Request.Method.POST,
                                                        Const.REMOVE_SHARING_ACCESS,
                                                        new com.android.volley.Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject obj = new JSONObject(response);
                                                                    Log.d("object23", String.valueOf(obj));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        },
                                                        new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                            }
                                                        }) {
                                                    @Override
                                                    protected Map<String, String> getParams() throws AuthFailureError {
                                                        SharedPreferences pref = ctx.getSharedPreferences("MST", 0); // 0 - for private mode
                                                        String logged_user_id = pref.getString("login_response_id", "");
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        params.put("sharer_id", logged_user_id);
                                                        params.put("email", finalUpdate_ss.email.trim());
                                                        params.put("null", finalUpdate_ss.email);
                                                        return params;
                                                    }
                                                };

                                                removeRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                        0,
                                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                Volley.newRequestQueue(getActivity()).add(removeRequest);
                                            }

                                            return_id[0] = dataHelper.updateShareSetting(update_ss.id, initialValues);
                                        } else {
                                            return_id[0] = dataHelper.saveNewShareSetting(initialValues);
                                        }
                                        sent = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Success shows the toast and asks HomeActivity to show the Share
                            // screen again, which rebuilds the rows from the stored settings.
                            if (sent) {
                                Toast.makeText(getActivity(), "You have successfully sent an invitation", Toast.LENGTH_SHORT).show();
                                ((HomeActivity) getActivity()).onFragmentSelected("Share");
                            } else if (json_result != null) {
                                try {
                                    if (json_result.getString("is_success").equalsIgnoreCase("0"))
                                        Toast.makeText(getActivity(), json_result.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), "Unable to send invitation (JSON error)", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Unable to send invitation", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("Uploading Error", "Uploading Error : " + error);
                        Toast.makeText(getActivity(), "Server side error, try again..", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls getParams when it writes the request body on its network thread. The
            // CSV exports and Base64 encoding therefore happen there at send time, not when this
            // method returns. The fields match saveInvitation's.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                String logged_user_id = pref.getString("login_response_id", "");
                String logged_user_email = pref.getString("login_response_email", "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("sharer_id", logged_user_id);
                params.put("sharer_email", logged_user_email);
                params.put("sharer_user_name", dataHelper.getPrimaryUser().get(0).user_name);
                params.put("email", email.getText().toString());
                params.put("code", code.getText().toString());
                dateFormat[0] = new SimpleDateFormat("yyyy-MM-dd");
                params.put("formatted_date_invited", dateFormat[0].format(calender.getTime()));
                params.put("date_invited", curdate);
                params.put("ostype","Android");
                params.put("send_email", "yes");

                if (phc.isChecked()) {
                    params.put("phc_data", "1");

                    String file_qry = "";
                    String csv_image = "";

                    file_qry = "SELECT * FROM Insurance where user_id=" + primary_uid + " order by id DESC LIMIT 50";
                    exported_file = exportTableToCSV("phc", "insurance", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_insurance_file", exported_file.getName());
                    params.put("phc_insurance_image", csv_image);

                    file_qry = "SELECT * FROM User where id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "user", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_user_file", exported_file.getName());
                    params.put("phc_user_image", csv_image);

                    file_qry = "SELECT id,user_id,symptom,year FROM MedicalHistory where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "medical_history", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_medical_history_file", exported_file.getName());
                    params.put("phc_medical_history_image", csv_image);

                    file_qry = "SELECT * FROM SymptomList where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "symptom_list", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_symptom_list_file", exported_file.getName());
                    params.put("phc_symptom_list_image", csv_image);

                    file_qry = "SELECT * FROM Allergies where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "allergies", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_allergies_file", exported_file.getName());
                    params.put("phc_allergies_image", csv_image);

                    file_qry = "SELECT * FROM SurgeryHistory where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "surgery_history", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_surgery_history_file", exported_file.getName());
                    params.put("phc_surgery_history_image", csv_image);

                    file_qry = "SELECT * FROM HealthFacility where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "health_facility", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_health_facility_file", exported_file.getName());
                    params.put("phc_health_facility_image", csv_image);

                    file_qry = "SELECT * FROM DoctorSpecialty ";
                    exported_file = exportTableToCSV("phc", "doctor_specialty", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_doctor_specialty_file", exported_file.getName());
                    params.put("phc_doctor_specialty_image", csv_image);

                    file_qry = "SELECT * FROM Immunization where user_id=" + primary_uid + " ";
                    exported_file = exportTableToCSV("phc", "immunization", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_immunization_file", exported_file.getName());
                    params.put("phc_immunization_image", csv_image);

                    file_qry = "SELECT * FROM FamilyHistory ";
                    exported_file = exportTableToCSV("phc", "family_history", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_family_history_file", exported_file.getName());
                    params.put("phc_family_history_image", csv_image);

                    file_qry = "SELECT * FROM EmergencyContact ";
                    exported_file = exportTableToCSV("phc", "emergency_contact", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_emergency_contact_file", exported_file.getName());
                    params.put("phc_emergency_contact_image", csv_image);

                    file_qry = "SELECT * FROM Doctor  ";
                    exported_file = exportTableToCSV("phc", "doctor", file_qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("phc_doctor_file", exported_file.getName());
                    params.put("phc_doctor_image", csv_image);
                    Log.d("str",csv_image);
                } else {
                    params.put("phc_data", "0");
                }

                if (summary.isChecked()) {
                    params.put("summary_data", "1");

                    SimpleDateFormat upcomingtodayFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Calendar calend = Calendar.getInstance();
                    calend.add(Calendar.DAY_OF_YEAR, 30);
                    String in30Days = upcomingtodayFormat.format(calend.getTime());
                    Log.d("currentDate111", String.valueOf(in30Days));

                    String qry = "Select * from Schedule WHERE timestamp <='" + in30Days + "' AND timestamp >='"
                            + DateUtil.addDayTimeStamp(-90, in30Days) + "' AND uid= '" + primary_uid + "'  ORDER BY timestamp DESC";
                    Log.d("qryschedule", qry);
                    exported_file = exportTableToCSV("summary", "schedule", qry);
                    String csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("summary_schedule_file", exported_file.getName());
                    params.put("summary_schedule_image", csv_image);

                    qry = "Select * from Medicine WHERE uid= '" + primary_uid + "' ";
                    exported_file = exportTableToCSV("summary", "medicine", qry);
                    csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("summary_medicine_file", exported_file.getName());
                    params.put("summary_medicine_image", csv_image);
                } else {
                    params.put("summary_data", "0");
                }

                if (vitals.isChecked()) {
                    params.put("vitals_data", "1");

                    String qry = "SELECT id,uid,test,result,date,timestamp,time,Extra,unit,image,image_filename,notes FROM Test where uid=" + primary_uid + " order by timestamp DESC LIMIT 50";
                    exported_file = exportTableToCSV("vitals", "vitals", qry);
                    String csv_image = getStringImage(String.valueOf(exported_file));
                    params.put("vitals_file", exported_file.getName());
                    params.put("vitals_image", csv_image);
                } else {
                    params.put("vitals_data", "0");
                }

                return params;
            }
        };
        // As with the removal request, a 0 timeout leaves the connection with no time limit.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created for this single request.
        Volley.newRequestQueue(getActivity()).add(postRequest);
    }

    /**
     * Looks up what a sharer has shared with this user in one category, then starts the download
     * chain. doInBackground posts the lookup and, when is_success is 1, remembers the sharer email
     * and code. onPostExecute builds the first file URL from the reply and starts
     * DownloadFileFromURL.
     */
    private class asyncGetSharedData extends AsyncTask<String, Void, Boolean> {
        String email, code, SelectedCat;

        public asyncGetSharedData(String email, String code, String SelectedCat) {
            this.email = email;
            this.code = code;
            this.SelectedCat = SelectedCat;
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here stays up through the downloads. It goes away when the chain
            // fails, when insertSharedData finishes, or when the watchdog fires.
            progressDialog.setMessage("Downloading shared data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Do UI works here
            if (result) {
                if (json_result2 != null) {
                    try {
                        // The reply supplies sharer_id, shared_to_id, category and
                        // sharer_user_name. From here on the category comes from the reply, not
                        // from the tapped button.
                        String sharer_id = json_result2.getString("sharer_id");
                        String shared_to_id = json_result2.getString("shared_to_id");
                        String category = json_result2.getString("category");
                        String sharer_user_name = json_result2.getString("sharer_user_name");

                        // file_counter restarts at 0 so the chain begins with the first name in
                        // the array.
                        if (category.equalsIgnoreCase("phc")) {
                            file_counter = 0;
                            // The URL is DISPLAY_FILE_BASE_URL + shared_to_id + /shared_files/ +
                            // sharer_id + / + category + / + name + .csv, so for phc the first
                            // file is phc/insurance.csv. has_upnext true makes each finished
                            // download start the next name.
                            String web1 = Const.DISPLAY_FILE_BASE_URL + shared_to_id + "/shared_files/" + sharer_id + "/" + category + "/" + arr_phc_files[file_counter] + ".csv";
                            new DownloadFileFromURL(web1, category, sharer_user_name, true, sharer_id, shared_to_id).execute();
                        } else if (category.equalsIgnoreCase("summary")) {
                            file_counter = 0;
                            String web1 = Const.DISPLAY_FILE_BASE_URL + shared_to_id + "/shared_files/" + sharer_id + "/" + category + "/" + arr_summary_files[file_counter] + ".csv";
                            new DownloadFileFromURL(web1, category, sharer_user_name, true, sharer_id, shared_to_id).execute();
                        } else {
                            // Any other category fetches one file named after the category,
                            // vitals/vitals.csv for vitals. has_upnext is false, so
                            // insertSharedData follows directly.
                            String web1 = Const.DISPLAY_FILE_BASE_URL + shared_to_id + "/shared_files/" + sharer_id + "/" + category + "/" + category + ".csv";
                            new DownloadFileFromURL(web1, category, sharer_user_name, false, sharer_id, shared_to_id).execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isShared = true;
                    Toast.makeText(getActivity(), "Unable to get Data", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A false result ends the flow: the watchdog is silenced, the dialog dismissed,
                // and the server's message is shown when is_success is 0.
                isShared = true;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (json_result2 != null) {
                    try {
                        if (json_result2.getString("is_success").equalsIgnoreCase("0"))
                            Toast.makeText(getActivity(), json_result2.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Unable to get Data (JSON error)", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable to get Data", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Cleared first, so null after the post means the request or the parse of its reply
            // failed.
            json_result2 = null;
            try {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                String logged_user_id = pref.getString("login_response_id", "");
                // The requester's own login id goes in the field named sharer_id, together with
                // the typed sharer email, code and category.
                MultipartUtility multipart = new MultipartUtility(Const.GET_SHARED_CATEGORY, "UTF-8");
                multipart.addFormField("sharer_id", logged_user_id);
                multipart.addFormField("code", code);
                multipart.addFormField("category", SelectedCat);
                multipart.addFormField("email", email);
                multipart.addFormField("null", email);
                // finish sends the form and yields the reply as a JSONObject; an IOException
                // leaves json_result2 null.
                json_result2 = multipart.finish();
                Log.d("SharePage", String.valueOf(json_result2));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (json_result2 != null) {
                try {
                    if (json_result2.getString("is_success").equalsIgnoreCase("1")) {
                        // Saved only after a successful lookup. commit writes synchronously on
                        // this background thread.
                        SharedPreferences.Editor sharedPrefs = getActivity().getSharedPreferences("MST", 0).edit();
                        sharedPrefs.putString("recent_sharer_email", email);
                        sharedPrefs.putString("recent_sharer_code", code);
                        sharedPrefs.commit(); //commit changes

                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Downloads one CSV into SharedFile/category. On success it either starts the task for the
     * next name or hands over to insertSharedData. For summary: index 0 fetches medicine.csv, then
     * file_counter becomes 1 and schedule.csv follows; after that it becomes 2, which is not below
     * 2, so insertSharedData runs. A failed file stops the chain.
     */
    private class DownloadFileFromURL extends AsyncTask<String, Void, Boolean> {

        String dirPath = "";
        String category;
        String web;
        String sharer_user_name;
        /**
         * True for phc and summary, which span several files, and false for a single-file
         * category.
         */
        boolean has_upnext = false;
        String sharer_id;
        String shared_to_id;

        public DownloadFileFromURL(String web, String category, String sharer_user_name, boolean has_upnext, String sharer_id, String shared_to_id) {
            this.web = web;
            this.category = category;
            this.sharer_user_name = sharer_user_name;
            this.has_upnext = has_upnext;
            this.sharer_id = sharer_id;
            this.shared_to_id = shared_to_id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Do UI works here
            if (!result) {
                // A failure silences the watchdog, dismisses the dialog and stops the chain. Files
                // fetched before the failure stay on disk.
                isShared = true;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(ctx, "Unable to get Data", Toast.LENGTH_SHORT).show();
                return;
            }
            if (has_upnext) {

                // Advanced before the bounds check. After the last phc file, index 11, it becomes
                // 12, which is not below 12, so the import starts.
                file_counter++;

                // The category decides which array supplies the next name.
                if (category.equalsIgnoreCase("summary") && file_counter < arr_summary_files.length) {
                    String web = Const.DISPLAY_FILE_BASE_URL + shared_to_id + "/shared_files/" + sharer_id + "/" + category + "/" + arr_summary_files[file_counter] + ".csv";

                    new DownloadFileFromURL(web, category, sharer_user_name, true, sharer_id, shared_to_id).execute();

                } else if (category.equalsIgnoreCase("phc") && file_counter < arr_phc_files.length) {
                    String web = Const.DISPLAY_FILE_BASE_URL + shared_to_id + "/shared_files/" + sharer_id + "/" + category + "/" + arr_phc_files[file_counter] + ".csv";

                    new DownloadFileFromURL(web, category, sharer_user_name, true, sharer_id, shared_to_id).execute();

                } else {
                    // The last name is done, so the downloaded files are imported.
                    new insertSharedData(category, sharer_user_name).execute();
                }
            } else {
                new insertSharedData(category, sharer_user_name).execute();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                Log.d("web", web);
                URL url = new URL(web);
                String sourceFileUri = url.toString();
                String fileName = "";
                // The local file name is the URL's last path segment: a URL ending in
                // phc/insurance.csv gives insurance.csv.
                String[] arr_str = sourceFileUri.split("/");
                for (int i = 0; i < arr_str.length; i++) {
                    fileName = arr_str[i];
                }

                URLConnection connection = url.openConnection();
                connection.connect();
                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // The target is the same SharedFile/category directory that exportTableToCSV
                // writes to, so a download replaces a local export of the same name. The insert
                // methods read from these paths.
                dirPath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/" + category + "/" + fileName;

                // Creates SharedFile/category if it is missing, before the file is opened.
                new File(dirPath).getParentFile().mkdirs();
                output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/" + category + "/" + fileName);

                byte data[] = new byte[1024];

                int count;

                // Copies until read returns -1 at end of stream, up to 1024 bytes per pass.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                return true;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return false;
            } finally {
                // Closes both streams when an exception skipped the explicit closes; after a
                // success they are closed a second time, quietly.
                StreamUtil.closeQuietly(output);
                StreamUtil.closeQuietly(input);
            }
        }
    }

    /**
     * Imports the downloaded CSVs of one category in the background. Then, on the main thread, it
     * silences the watchdog, dismisses the dialog and switches HomeActivity to the shared screen
     * for that category, showing the sharer's name in the shared toolbar in place of the normal
     * one.
     */
    private class insertSharedData extends AsyncTask<String, Void, Boolean> {
        String category, sharer_user_name;

        public insertSharedData(String category, String sharer_user_name) {
            this.category = category;
            this.sharer_user_name = sharer_user_name;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("async123", "here onPostExecute");
            isShared = true;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // summary opens Shared Summary, phc opens Shared Public Health Card, and any other
            // category opens Shared Vitals View. All three branches record the category and swap
            // the toolbars.
            if (category.equalsIgnoreCase("summary")) {
                ((HomeActivity) ctx).onFragmentSelected("Shared Summary");
                ((HomeActivity) ctx).selectedCategory = category;
                ((HomeActivity) ctx).shared_user.setText(sharer_user_name);
                ((HomeActivity) ctx).toolbar.setVisibility(View.GONE);
                ((HomeActivity) ctx).shared_toolbar.setVisibility(View.VISIBLE);
            } else if (category.equalsIgnoreCase("phc")) {
                ((HomeActivity) ctx).onFragmentSelected("Shared Public Health Card");
                ((HomeActivity) ctx).selectedCategory = category;
                ((HomeActivity) ctx).shared_user.setText(sharer_user_name);
                ((HomeActivity) ctx).toolbar.setVisibility(View.GONE);
                ((HomeActivity) ctx).shared_toolbar.setVisibility(View.VISIBLE);
            } else {
                ((HomeActivity) ctx).onFragmentSelected("Shared Vitals View");
                ((HomeActivity) ctx).selectedCategory = category;
                ((HomeActivity) ctx).shared_user.setText(sharer_user_name);
                ((HomeActivity) ctx).toolbar.setVisibility(View.GONE);
                ((HomeActivity) ctx).shared_toolbar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("async123", "here do in background");
            // The result is always true: the insert methods log their own errors, so the screen
            // switch happens even when an import failed.
            if (category.equalsIgnoreCase("summary")) {
                insertMedAndSchedData();
            } else if (category.equalsIgnoreCase("phc")) {
                insertPHCData();
            } else {
                insertVitalsData();
            }
            return true;
        }
    }

    /**
     * Removes one recipient's access on the server, deletes the matching local ShareSetting and
     * reloads the Share screen.
     */
    private class asyncRemoveAccess extends AsyncTask<String, Void, Boolean> {

        ShareSetting ss;

        public asyncRemoveAccess(ShareSetting ss) {
            this.ss = ss;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Removing access from selected email...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //Do UI works here
            if (result) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(getActivity(), "You have successfuly removed data sharing from selected email.", Toast.LENGTH_SHORT).show();
                ((HomeActivity) getActivity()).onFragmentSelected("Share");
            } else {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // A refusal with is_success 0 also reloads the screen, because doInBackground
                // already deleted the local row.
                if (json_result != null) {
                    try {
                        if (json_result.getString("is_success").equalsIgnoreCase("0")) {
                            Toast.makeText(getActivity(), json_result.getString("message"), Toast.LENGTH_SHORT).show();
                            ((HomeActivity) getActivity()).onFragmentSelected("Share");
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), "Unable to get Data (JSON error)", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable to get Data", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            json_result = null;
            try {
                SharedPreferences pref = getActivity().getSharedPreferences("MST", 0); // 0 - for private mode
                String logged_user_id = pref.getString("login_response_id", "");
                // Posts the logged-in id as sharer_id and the recipient email trimmed, plus the
                // untrimmed email in the field named null.
                MultipartUtility multipart = new MultipartUtility(Const.REMOVE_SHARING_ACCESS, "UTF-8");
                multipart.addFormField("sharer_id", logged_user_id);
                multipart.addFormField("email", ss.email.trim());
                multipart.addFormField("null", ss.email);
                json_result = multipart.finish();
                Log.d("SharePage", String.valueOf(json_result));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The local row is deleted whether is_success is 1 or another value. Only a missing
            // reply, or one without is_success, keeps it, and then the dialog closes without a
            // reload.
            if (json_result != null) {
                try {
                    if (json_result.getString("is_success").equalsIgnoreCase("1")) {
                        dataHelper.deleteShareSetting(ss.id);
                        return true;
                    } else {
                        dataHelper.deleteShareSetting(ss.id);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Replaces the shared medicines and schedule with the rows of the downloaded medicine.csv and
     * schedule.csv. Both shared tables are emptied first. Each file is read in its own try, so a
     * failure in one does not stop the other. Both files are deleted at the end, whether or not
     * they were read.
     */
    void insertMedAndSchedData() {
        dataHelper.DeleteAllSharedSchedule();
        dataHelper.DeleteAllSharedMedicines();
        try {
            String yourFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/summary/medicine.csv";
            CSVReader reader = new CSVReader(new FileReader(yourFilePath));
            String[] nextLine;
            int i = 0;
            while ((nextLine = reader.readNext()) != null) {

                // nextLine[] is an array of values from the line
                if (i != 0 && nextLine.length != 1) {

                    // Reached for lines after the header written by exportTableToCSV (i == 0) that
                    // have more than one field, so blank lines are skipped.
                    ContentValues initialValues = new ContentValues();
                    // Indexes 0 to 31 follow getMedicineColumn's 32-field row; index 17 holds the
                    // Base64 image, decoded back to bytes for the blob.
                    initialValues.put("id", nextLine[0]);
                    initialValues.put("uid", nextLine[1]);
                    initialValues.put("name", nextLine[2]);
                    initialValues.put("does_amount", nextLine[3]);
                    initialValues.put("does_per_day", nextLine[4]);
                    initialValues.put("stop", nextLine[5]);
                    initialValues.put("note", nextLine[6]);
                    initialValues.put("w_insurance", nextLine[7]);
                    initialValues.put("wo_insurance", nextLine[8]);
                    initialValues.put("start_time", nextLine[9]);
                    initialValues.put("at", nextLine[10]);
                    initialValues.put("schedule", nextLine[11]);
                    initialValues.put("status", nextLine[12]);
                    initialValues.put("created_date", nextLine[13]);
                    initialValues.put("medicine_notes", nextLine[14]);
                    initialValues.put("medicine_repeat", nextLine[15]);
                    initialValues.put("image_filename", nextLine[16]);
                    initialValues.put("image", Base64.decodeBase64(nextLine[17]));
                    initialValues.put("doctor", nextLine[18]);
                    initialValues.put("rx_number", nextLine[19]);
                    initialValues.put("pills_on_hand", nextLine[20]);
                    initialValues.put("expiration_date", nextLine[21]);
                    initialValues.put("number_refills_before", nextLine[22]);
                    initialValues.put("pharmacy_code", nextLine[23]);
                    initialValues.put("store_number", nextLine[24]);
                    initialValues.put("prescriber_id", nextLine[25]);
                    initialValues.put("before_refill_date", nextLine[26]);
                    initialValues.put("pharmacist_name", nextLine[27]);
                    initialValues.put("take_as_needed", nextLine[28]);
                    initialValues.put("disable_edit", nextLine[29]);
                    initialValues.put("specific_time", nextLine[30]);
                    initialValues.put("Extra", nextLine[31]);
                    long rr = dataHelper.insertMedicineShared(initialValues);

                    Log.d("rr111", String.valueOf(rr));
                }
                i++;
            }
            reader.close();
            Log.d("ccc", String.valueOf(i));
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        try {
            String yourFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/summary/schedule.csv";
            CSVReader reader = new CSVReader(new FileReader(yourFilePath));
            String[] nextLine;
            int i = 0;
            while ((nextLine = reader.readNext()) != null) {

                // nextLine[] is an array of values from the line
                if (i != 0 && nextLine.length != 1) {

                    // Same header and one-field skip as the medicine file.
                    ContentValues initialValues = new ContentValues();
                    // Indexes 0 to 12 follow getScheduleColumn's 13-field row.
                    initialValues.put("id", nextLine[0]);
                    initialValues.put("mid", nextLine[1]);
                    initialValues.put("uid", nextLine[2]);
                    initialValues.put("date", nextLine[3]);
                    initialValues.put("taken_date", nextLine[4]);
                    initialValues.put("dose_qty", nextLine[5]);
                    initialValues.put("does_amount", nextLine[6]);
                    initialValues.put("time", nextLine[7]);
                    initialValues.put("timestamp", nextLine[8]);
                    initialValues.put("status", nextLine[9]);
                    initialValues.put("taken_time", nextLine[10]);
                    initialValues.put("taken_timestamp", nextLine[11]);
                    initialValues.put("Extra", nextLine[12]);
                    long rr = dataHelper.insertScheduleShared(initialValues);
                    Log.d("rr222", String.valueOf(rr));
                }
                i++;
            }
            reader.close();
            Log.d("ccc222", String.valueOf(i));
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        // Deleting the files means a later fetch cannot import these rows again.
        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/summary/medicine.csv");
        if (file.exists()) file.delete();
        File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/summary/schedule.csv");
        if (file2.exists()) file2.delete();
    }

    /*
      table export, convert to csv
     */


    private File exportTableToCSV(final String category, final String tablename, final String file_query) {

        // Writes the query result as SharedFile/category/tablename.csv. The file holds a header
        // line of column names, then one line per row from the extractor chosen by tablename, or a
        // single "no record" field when tablename matches no branch. The File is returned even
        // when the query fails and nothing is written.
        File folder = new File("//storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        File folder1 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/" + category);

        if (!folder1.exists()) {
            folder1.mkdirs();
        }

        String filename = tablename + ".csv";
        File filelocation = new File(folder1 + "/" + tablename + ".csv");

        // Any previous file is deleted first, so a run that writes nothing cannot leave old rows
        // behind.
        if (filelocation.exists()) {
            filelocation.delete();
        }

        filelocation = new File(folder1, filename);
        try {
            // The query runs through DataHelper.rawDataQuery. Any exception is logged and the path
            // is returned anyway.
            Cursor curCSV = dataHelper.rawDataQuery(file_query);

            if (curCSV != null) {
                // A query with columns but no rows still writes the header line. Importers skip
                // that line, so the recipient gets an empty table.
                if (curCSV.getColumnCount() > 0) {
                    filelocation.createNewFile();
                    CSVWriter csvWrite = new CSVWriter(new FileWriter(filelocation));

                    // This header line is why each importer ignores the first record.
                    csvWrite.writeNext(curCSV.getColumnNames());
                    while (curCSV.moveToNext()) {

                        // Stays "no record" when tablename matches no branch; importers skip such
                        // one-field lines.
                        String arrStr[] = {"no record"};

                        // Each extractor must read the query's columns in the same count and
                        // order. vitals and medical_history use explicit column lists; the others
                        // depend on the table's own column order from SELECT *.
                        if (tablename.equalsIgnoreCase("vitals")) {
                            arrStr = getVitalsColumn(curCSV);
                            Log.d("arrStr length", String.valueOf(arrStr.length));
                        } else if (tablename.equalsIgnoreCase("insurance")) {
                            arrStr = getInsuranceColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("user")) {
                            arrStr = getUsersColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("medical_history")) {
                            arrStr = getMedicalHistoryColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("symptom_list")) {
                            arrStr = getSymptomListColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("allergies")) {
                            arrStr = getAllergiesColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("surgery_history")) {
                            arrStr = getSurgicalHistoryColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("health_facility")) {
                            arrStr = getHealthFacilityColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("doctor_specialty")) {
                            arrStr = getDoctorSpecialtyColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("immunization")) {
                            arrStr = getImmunizationColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("family_history")) {
                            arrStr = getFamilyHistoryColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("emergency_contact")) {
                            arrStr = getEmergencyContactColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("doctor")) {
                            arrStr = getDoctorColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("medicine")) {
                            arrStr = getMedicineColumn(curCSV);
                        } else if (tablename.equalsIgnoreCase("schedule")) {
                            arrStr = getScheduleColumn(curCSV);
                        }

                        csvWrite.writeNext(arrStr);
                    }

                    csvWrite.close();
                    curCSV.close();
                }
            }
        } catch (Exception sqlEx) {
            Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
        }

        return filelocation;
    }

    /**
     * Reads the 12 columns of the vitals query as text, Base64-encoding the image blob at index 9
     * so it fits in a CSV field; insertVitalsData reverses this by index.
     */
    public String[] getVitalsColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = Base64.encodeBase64String(cur.getBlob(9));
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12};
    }

    /**
     * Ten text columns, read back by getInsuranceContentValues at the same indexes.
     */
    public String[] getInsuranceColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10};
    }

    /**
     * The four columns of the explicit MedicalHistory query, read back by getMedicalHistoryCV.
     */
    public String[] getMedicalHistoryColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);

        return new String[]{s1, s2, s3, s4};
    }

    /**
     * Eighteen columns, with the user image blob at index 12 Base64-encoded; getUsersCV decodes
     * index 12.
     */
    public String[] getUsersColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);
        String s13 = Base64.encodeBase64String(cur.getBlob(12));
        String s14 = cur.getString(13);
        String s15 = cur.getString(14);
        String s16 = cur.getString(15);
        String s17 = cur.getString(16);
        String s18 = cur.getString(17);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18};
    }

    /**
     * Three columns, read back by getSymptomListCV.
     */
    public String[] getSymptomListColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);

        return new String[]{s1, s2, s3};
    }

    /**
     * Six columns, read back by getAllergiesCV.
     */
    public String[] getAllergiesColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);

        return new String[]{s1, s2, s3, s4, s5, s6};
    }

    /**
     * Eight columns, read back by getSurgicalHistoryCV.
     */
    public String[] getSurgicalHistoryColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8};
    }

    /**
     * Twelve columns, read back by getHealthFacilityCV.
     */
    public String[] getHealthFacilityColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12};
    }

    /**
     * Two columns, read back by getDoctorSpecialtyCV.
     */
    public String[] getDoctorSpecialtyColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);

        return new String[]{s1, s2};
    }

    /**
     * Six columns, read back by getImmunizationCV.
     */
    public String[] getImmunizationColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);

        return new String[]{s1, s2, s3, s4, s5, s6};
    }

    /**
     * Five columns, read back by getFamilyHistoryCV.
     */
    public String[] getFamilyHistoryColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);

        return new String[]{s1, s2, s3, s4, s5};
    }

    /**
     * Eight columns, with the contact image blob at index 7 Base64-encoded; getEmergencyContactCV
     * decodes index 7.
     */
    public String[] getEmergencyContactColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = Base64.encodeBase64String(cur.getBlob(7));

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8};
    }

    /**
     * Sixteen columns, with the doctor image blob at index 14 Base64-encoded; getDoctorCV decodes
     * index 14.
     */
    public String[] getDoctorColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);
        String s13 = cur.getString(12);
        String s14 = cur.getString(13);
        String s15 = Base64.encodeBase64String(cur.getBlob(14));
        String s16 = cur.getString(15);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16};
    }

    /**
     * Thirty-two columns, with the medicine image blob at index 17 Base64-encoded;
     * insertMedAndSchedData decodes index 17.
     */
    public String[] getMedicineColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);
        String s13 = cur.getString(12);
        String s14 = cur.getString(13);
        String s15 = cur.getString(14);
        String s16 = cur.getString(15);
        String s17 = cur.getString(16);
        String s18 = Base64.encodeBase64String(cur.getBlob(17));
        String s19 = cur.getString(18);
        String s20 = cur.getString(19);
        String s21 = cur.getString(20);
        String s22 = cur.getString(21);
        String s23 = cur.getString(22);
        String s24 = cur.getString(23);
        String s25 = cur.getString(24);
        String s26 = cur.getString(25);
        String s27 = cur.getString(26);
        String s28 = cur.getString(27);
        String s29 = cur.getString(28);
        String s30 = cur.getString(29);
        String s31 = cur.getString(30);
        String s32 = cur.getString(31);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18,
                s19, s20, s21, s22, s23, s24, s25, s26, s27, s28, s29, s30, s31, s32};
    }

    /**
     * Thirteen text columns, read back by insertMedAndSchedData at the same indexes.
     */
    public String[] getScheduleColumn(Cursor cur) {
        String s1 = cur.getString(0);
        String s2 = cur.getString(1);
        String s3 = cur.getString(2);
        String s4 = cur.getString(3);
        String s5 = cur.getString(4);
        String s6 = cur.getString(5);
        String s7 = cur.getString(6);
        String s8 = cur.getString(7);
        String s9 = cur.getString(8);
        String s10 = cur.getString(9);
        String s11 = cur.getString(10);
        String s12 = cur.getString(11);
        String s13 = cur.getString(12);

        return new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13};
    }

    /**
     * Replaces the shared vitals with the rows of vitals.csv. ctx and dataHelper are refreshed
     * from getActivity() first. The file is deleted afterwards, whether or not the import
     * succeeded.
     */
    void insertVitalsData() {
        ctx = getActivity();
        dataHelper = new DataHelper(getActivity());
        try {
            String yourFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/vitals/vitals.csv";
            CSVReader reader = new CSVReader(new FileReader(yourFilePath));
            String[] nextLine;
            int i = 0;
            // The old shared vitals are deleted only after the file has opened, so a missing file
            // leaves them in place.
            dataHelper.DeleteAllSharedVitals();
            while ((nextLine = reader.readNext()) != null) {

                // nextLine[] is an array of values from the line
                if (i != 0 && nextLine.length != 1) {

                    ContentValues initialValues = new ContentValues();
                    // Indexes 0 to 11 follow the vitals query's column list; index 9 is the Base64
                    // image.
                    initialValues.put("id", nextLine[0]);
                    initialValues.put("uid", nextLine[1]);
                    initialValues.put("test", nextLine[2]);
                    initialValues.put("result", nextLine[3]);
                    initialValues.put("date", nextLine[4]);
                    initialValues.put("timestamp", nextLine[5]);
                    initialValues.put("time", nextLine[6]);
                    initialValues.put("Extra", nextLine[7]);
                    initialValues.put("unit", nextLine[8]);
                    initialValues.put("image", Base64.decodeBase64(nextLine[9]));
                    initialValues.put("image_filename", nextLine[10]);
                    initialValues.put("notes", nextLine[11]);
                    long rr = dataHelper.insertVitalsShared(initialValues);

                    Log.d("rr", String.valueOf(rr));
                }
                i++;
            }
            reader.close();
            Log.d("ccc", String.valueOf(i));
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }

        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/vitals/vitals.csv");
        if (file.exists()) file.delete();
    }

    /**
     * Empties the shared PHC tables once, then imports each phc file into the table with the same
     * name plus the Shared suffix.
     */
    void insertPHCData() {
        try {
            dataHelper.deleteAllSharedPHC();
            // Walks arr_phc_files, the same list the download chain fetched.
            for (int x = 0; x < arr_phc_files.length; x++) {
                String yourFilePath = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/SharedFile/phc/" + arr_phc_files[x] + ".csv";

                // Each file has its own try, so a missing or broken file skips only that table and
                // the loop goes on.
                try {
                CSVReader reader = new CSVReader(new FileReader(yourFilePath));
                String[] nextLine;
                int i = 0;
                while ((nextLine = reader.readNext()) != null) {
                    // nextLine[] is an array of values from the line
                    if (i != 0 && nextLine.length != 1) {
                        // The file name chooses both the ContentValues builder and the target
                        // table.
                        String m_strCSVTableName = arr_phc_files[x];
                        ContentValues initialValues = new ContentValues();

                        if (m_strCSVTableName.equalsIgnoreCase("insurance")) {
                            initialValues = getInsuranceContentValues(nextLine);
                            dataHelper.insertSharedPHC("InsuranceShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("user")) {
                            initialValues = getUsersCV(nextLine);
                            dataHelper.insertSharedPHC("UserShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("medical_history")) {
                            initialValues = getMedicalHistoryCV(nextLine);
                            dataHelper.insertSharedPHC("MedicalHistoryShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("symptom_list")) {
                            initialValues = getSymptomListCV(nextLine);
                            dataHelper.insertSharedPHC("SymptomListShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("allergies")) {
                            initialValues = getAllergiesCV(nextLine);
                            dataHelper.insertSharedPHC("AllergiesShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("surgery_history")) {
                            initialValues = getSurgicalHistoryCV(nextLine);
                            dataHelper.insertSharedPHC("SurgeryHistoryShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("health_facility")) {
                            initialValues = getHealthFacilityCV(nextLine);
                            dataHelper.insertSharedPHC("HealthFacilityShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("doctor_specialty")) {
                            initialValues = getDoctorSpecialtyCV(nextLine);
                            dataHelper.insertSharedPHC("DoctorSpecialtyShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("immunization")) {
                            initialValues = getImmunizationCV(nextLine);
                            dataHelper.insertSharedPHC("ImmunizationShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("family_history")) {
                            initialValues = getFamilyHistoryCV(nextLine);
                            dataHelper.insertSharedPHC("FamilyHistoryShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("emergency_contact")) {
                            initialValues = getEmergencyContactCV(nextLine);
                            dataHelper.insertSharedPHC("EmergencyContactShared", initialValues);
                        } else if (m_strCSVTableName.equalsIgnoreCase("doctor")) {
                            initialValues = getDoctorCV(nextLine);
                            dataHelper.insertSharedPHC("DoctorShared", initialValues);
                        }
                    }

                    i++;
                }
                reader.close();
                } catch (Exception e) {
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                }

                // Each file is deleted after its turn, whether or not it was imported.
                File file = new File(yourFilePath);

                if (file.exists())
                    file.delete();

            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * Maps the ten fields written by getInsuranceColumn back to Insurance column names by index.
     */
    public ContentValues getInsuranceContentValues(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("company_name", nextLine[2]);
        initialValues.put("telephone", nextLine[3]);
        initialValues.put("insured", nextLine[4]);
        initialValues.put("member_id", nextLine[5]);
        initialValues.put("member_id2", nextLine[6]);
        initialValues.put("bin", nextLine[7]);
        initialValues.put("grp", nextLine[8]);
        initialValues.put("valid_until", nextLine[9]);

        return initialValues;
    }

    /**
     * Maps the 18 user fields back by index; index 12 is Base64-decoded into the image blob.
     */
    public ContentValues getUsersCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_name", nextLine[1]);
        initialValues.put("isActive", nextLine[2]);
        initialValues.put("birthdate", nextLine[3]);
        initialValues.put("phone", nextLine[4]);
        initialValues.put("email", nextLine[5]);
        initialValues.put("address", nextLine[6]);
        initialValues.put("city", nextLine[7]);
        initialValues.put("state", nextLine[8]);
        initialValues.put("zip_code", nextLine[9]);
        initialValues.put("gender", nextLine[10]);
        initialValues.put("blood_type", nextLine[11]);
        initialValues.put("image", Base64.decodeBase64(nextLine[12]));
        initialValues.put("image_filename", nextLine[13]);
        initialValues.put("notification", nextLine[14]);
        initialValues.put("date_created", nextLine[15]);
        initialValues.put("date_modified", nextLine[16]);
        initialValues.put("Extra", nextLine[17]);

        return initialValues;
    }

    /**
     * Maps the four medical history fields back by index.
     */
    public ContentValues getMedicalHistoryCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("symptom", nextLine[2]);
        initialValues.put("year", nextLine[3]);

        return initialValues;
    }

    /**
     * Maps the three symptom fields back by index.
     */
    public ContentValues getSymptomListCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("symptom", nextLine[2]);

        return initialValues;
    }

    /**
     * Maps the six allergy fields back by index.
     */
    public ContentValues getAllergiesCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("notes", nextLine[2]);
        initialValues.put("allergy_type", nextLine[3]);
        initialValues.put("treatment", nextLine[4]);
        initialValues.put("allergy", nextLine[5]);

        return initialValues;
    }

    /**
     * Maps the eight surgery fields back by index.
     */
    public ContentValues getSurgicalHistoryCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("date_admission", nextLine[2]);
        initialValues.put("date_released", nextLine[3]);
        initialValues.put("place", nextLine[4]);
        initialValues.put("doctors_name", nextLine[5]);
        initialValues.put("implants", nextLine[6]);
        initialValues.put("surgery", nextLine[7]);

        return initialValues;
    }

    /**
     * Maps the twelve health facility fields back by index; the keys are the column names as the
     * table spells them.
     */
    public ContentValues getHealthFacilityCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("faclity_name", nextLine[2]);
        initialValues.put("address", nextLine[3]);
        initialValues.put("phone", nextLine[4]);
        initialValues.put("surgery_id", nextLine[5]);
        initialValues.put("surgery_name", nextLine[6]);
        initialValues.put("date", nextLine[7]);
        initialValues.put("date_admitted", nextLine[8]);
        initialValues.put("date_discharged", nextLine[9]);
        initialValues.put("doctor_id", nextLine[10]);
        initialValues.put("doctor_name", nextLine[11]);

        return initialValues;
    }

    /**
     * Maps the two specialty fields back by index.
     */
    public ContentValues getDoctorSpecialtyCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("specialty", nextLine[1]);

        return initialValues;
    }

    /**
     * Maps the six immunization fields back by index.
     */
    public ContentValues getImmunizationCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("immunization", nextLine[2]);
        initialValues.put("immunization_type", nextLine[3]);
        initialValues.put("facility_name", nextLine[4]);
        initialValues.put("date", nextLine[5]);

        return initialValues;
    }

    /**
     * Maps the five family history fields back by index.
     */
    public ContentValues getFamilyHistoryCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("name", nextLine[2]);
        initialValues.put("relationship", nextLine[3]);
        initialValues.put("illness", nextLine[4]);

        return initialValues;
    }

    /**
     * Maps the eight contact fields back by index; index 7 is Base64-decoded into the image blob.
     */
    public ContentValues getEmergencyContactCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("user_id", nextLine[1]);
        initialValues.put("name", nextLine[2]);
        initialValues.put("relationship", nextLine[3]);
        initialValues.put("phone", nextLine[4]);
        initialValues.put("email", nextLine[5]);
        initialValues.put("image_filename", nextLine[6]);
        initialValues.put("image", Base64.decodeBase64(nextLine[7]));


        return initialValues;
    }

    /**
     * Maps the sixteen doctor fields back by index; index 14 is Base64-decoded into the image
     * blob.
     */
    public ContentValues getDoctorCV(String[] nextLine) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", nextLine[0]);
        initialValues.put("doctor_name", nextLine[1]);
        initialValues.put("specialty", nextLine[2]);
        initialValues.put("email", nextLine[3]);
        initialValues.put("is_primary", nextLine[4]);
        initialValues.put("phone", nextLine[5]);
        initialValues.put("address", nextLine[6]);
        initialValues.put("city", nextLine[7]);
        initialValues.put("state", nextLine[8]);
        initialValues.put("zip_code", nextLine[9]);
        initialValues.put("notes", nextLine[10]);
        initialValues.put("date_created", nextLine[11]);
        initialValues.put("date_modified", nextLine[12]);
        initialValues.put("image_filename", nextLine[13]);
        initialValues.put("image", Base64.decodeBase64(nextLine[14]));
        initialValues.put("Extra", nextLine[15]);

        return initialValues;
    }

    /**
     * Reads the file at the given path into a buffer sized from file.length() and returns its
     * Base64 text without line breaks. When the file cannot be opened or read, the result is null.
     */
    private String getStringImage(String strImg) {

        File file = new File(strImg);
        File file1 = null;

        FileInputStream fis = null;
        String encodedfile = null;

        try {
            file1 = file.getAbsoluteFile();
            fis = new FileInputStream(file1);

            byte fileContent[] = new byte[(int) file.length()];
            fis.read(fileContent);
            encodedfile = new String(Base64.encodeBase64(fileContent));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(fis);
        }

        return encodedfile;
    }

    /**
     * Returns true only when there is an active network and it reports connected; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Wraps text as a part typed multipart/form-data. An empty string yields null instead of a
     * part.
     */
    private static RequestBody createPartFromString(String descriptionString) {

        if (descriptionString.equalsIgnoreCase("")) {
            return null;
        } else {
            return RequestBody.create(MultipartBody.FORM, descriptionString);
        }

    }

    /**
     * Builds a form-data part named partName that carries the file's name as its filename. The
     * content URI uses the package name plus a fixed provider suffix as its authority, which must
     * match a FileProvider declared for the app or getUriForFile throws. The content type comes
     * from the provider's getType for that URI.
     */
    private MultipartBody.Part prepareFilePart(String partName, File file) {
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
        Log.d("file441415", String.valueOf(file));

        // request body holding the file path, typed by the provider's MIME type
        RequestBody requestFile = RequestBody.create(
                MediaType.parse(getActivity().getContentResolver().getType(uri)),
                file.getPath()
        );

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
}
