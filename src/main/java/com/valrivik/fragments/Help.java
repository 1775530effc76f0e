/*
 * Builds the help screen. Link labels open fixed web pages, and three reaction labels act as a
 * single-choice rating. A feedback form checks the rating, the free text and a category, then
 * sends an email whose body adds app and device details. onCreateView wires all the listeners and
 * reads the device model, OS release and stored version history once, so the report reflects them
 * as they were when the view was created. The reaction field is shared by the reaction listeners,
 * clearSelectedReaction and the send handler, and checkRadioGroup supplies the category.
 * onShareClick assembles a share chooser, and DownloadFileFromURL fetches a PDF in the background
 * and opens it when done.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.utils.StreamUtil;
import com.valrivik.activities.HomeActivity;
import com.valrivik.adapter.VideoAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;
import com.valrivik.utils.YoutubeVideos;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Help extends Fragment {

    RelativeLayout title_bar4;
    /**
     * Filled from DataHelper.getSetting when the view is created.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    TextView mstTutorialLink;
    DataHelper dataHelper;
    RecyclerView tutorialVideo;
    /**
     * Data for the horizontal video list; onCreateView appends one embed entry to this vector each
     * time it runs.
     */
    Vector<YoutubeVideos> youtubeVideos = new Vector<>();
    /**
     * Created in DownloadFileFromURL.onPreExecute and dismissed in its onPostExecute, which
     * AsyncTask runs in that order on the UI thread.
     */
    ProgressDialog progressDialog;
    int color2;
    TextView fixLink, solveLink,homePageLink;
    TextView goodBtn, okBtn, badBtn, backBtn;
    /**
     * An empty string means no rating is chosen. The reaction labels set it to "Good", "Ok" or
     * "Bad", clearSelectedReaction empties it, and the send handler refuses to send while it is
     * empty.
     */
    String reaction = "";
    EditText ExperienceEdtTxt;
    Button sendFeedBack;
    RadioButton bugRdBtn, suggestRdBtn, othersRdBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        title_bar4 = (RelativeLayout) v.findViewById(R.id.title_bar);
        // Used by the send handler for the paid state and the version history.
        dataHelper= new DataHelper(getActivity());

        mstTutorialLink = (TextView) v.findViewById(R.id.mstTutorialLink);
        fixLink = (TextView) v.findViewById(R.id.fixLink);
        solveLink = (TextView) v.findViewById(R.id.solveLink);

        homePageLink = (TextView) v.findViewById(R.id.homePageLink);
        goodBtn = (TextView) v.findViewById(R.id.goodBtn);
        okBtn = (TextView) v.findViewById(R.id.okBtn);
        badBtn = (TextView) v.findViewById(R.id.badBtn);
        backBtn = (TextView) v.findViewById(R.id.backBtn);
        ExperienceEdtTxt = (EditText) v.findViewById(R.id.ExperienceEdtTxt);
        sendFeedBack = (Button) v.findViewById(R.id.sendFeedBack);
        bugRdBtn = (RadioButton)v.findViewById(R.id.bugRdBtn);
        suggestRdBtn = (RadioButton)v.findViewById(R.id.suggestRdBtn);
        othersRdBtn = (RadioButton)v.findViewById(R.id.othersRdBtn);

        String version = System.getProperty("os.version");
        // model and OSVersion feed the feedback report built in the send handler.
        String model = Build.MODEL;
        String OSProduct = Build.PRODUCT;
        String OSManufacturer = Build.MANUFACTURER;
        int sdkVersion = Build.VERSION.SDK_INT;
        String OSVersion = Build.VERSION.RELEASE;
        // Read once here, so the report shows the history as of view creation; later changes
        // appear only after the view is rebuilt.
        String ver_history=dataHelper.get_version_history();

        mstTutorialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://vendor.example/mst-tutorials");
            }
        });

        solveLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("https://www.hongkiat.com/blog/solve-android-delayed-notifications/");
            }
        });
        fixLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("https://www.theandroidsoul.com/how-to-fix-delayed-notifications-problem-on-android/");
            }
        });
        homePageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://vendor.example");
            }
        });

        TextView webCoastLink = (TextView) v.findViewById(R.id.webCoastLink);
        webCoastLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://vendor.example/mst/");
            }
        });
        TextView privacyLink = (TextView) v.findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("http://vendor.example/privacy-policy/");
            }
        });

        goodBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first resets all three backgrounds and the field, so only the tapped
                // label ends up highlighted. For example, tapping Ok after Good leaves Good plain
                // and reaction set to "Ok".
                clearSelectedReaction();
                goodBtn.setBackgroundResource(R.drawable.feed_good_selected);
                reaction="Good";
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectedReaction();
                okBtn.setBackgroundResource(R.drawable.feed_ok_selected);
                reaction="Ok";
            }
        });
        badBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectedReaction();
                badBtn.setBackgroundResource(R.drawable.feed_bad_selected);
                reaction="Bad";
            }
        });

        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("Startup Page");
            }
        });
        sendFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the private preferences file "MST" (mode 0). packageName and className
                // name a mail activity saved elsewhere, and an empty packageName means none was
                // saved.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", 0);
                String packageName = sharedPreferences.getString("packageName","");
                String className = sharedPreferences.getString("className","");
                String sync_setting=sharedPreferences.getString("sync_setting","off");
                String login_response_id= sharedPreferences.getString("login_response_id", "");
                String Features_Unlocked="";

                // When paid, a stored plan containing "monthly" gives the Monthly line and any
                // other plan gives the Yearly line. When unpaid, the string stays empty, so the
                // report's last line is blank.
                if(dataHelper.is_feature_payed())
                {
                    if(dataHelper.get_feature_payed().contains("monthly"))
                    {
                        Features_Unlocked="Features Unlocked: Monthly Subscription";
                    }else
                    {
                        Features_Unlocked="Features Unlocked: Yearly Subscription";
                    }
                }

                String Experience = ExperienceEdtTxt.getText().toString();
                String selectedRadioButton =checkRadioGroup();
                // The checks run in order: reaction, then experience text, then category. The
                // first missing one shows its toast and nothing is sent. Comparing with "" matches
                // only the empty string, so whitespace-only text passes.
                if(!reaction.equalsIgnoreCase(""))
                {
                    if(!Experience.equalsIgnoreCase(""))
                    {
                        if(!selectedRadioButton.equalsIgnoreCase(""))
                        {
                            // A Good rating also opens HomeActivity's evaluation dialog, and the
                            // email intent is still started right after it.
                            if(reaction.equalsIgnoreCase("Good"))
                            {
                                ((HomeActivity)getActivity()).showEvaluationDialog();
                            }
                            // Example: reaction "Ok", no login id and sync stored as "off" give
                            // "...Registered to Remote Server: NO\nSync Setting: OFF\n" followed
                            // by the features line. Any sync value other than "off", in any case,
                            // prints ON, and a missing value defaults to "off".
                            String text = "Reaction: "+reaction+"\nExperience: "+Experience+" \n\nApp Version number: "+getVersion()+" \nUser Device Model: "+model+"\nUser Device OS version Number: "+OSVersion+"\nApp Version History: "+ver_history+"\nRegistered to Remote Server: "+ (!login_response_id.equalsIgnoreCase("") ? "YES" : "NO")+"\nSync Setting: "+(sync_setting.equalsIgnoreCase("off") ? "OFF" : "ON")+"\n"+Features_Unlocked;
                            // With no saved mail app, a plain-text ACTION_SEND is wrapped in a
                            // chooser, so the user can pick any app that accepts it.
                            if(packageName.equalsIgnoreCase(""))
                            {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@vendor.example"});
                                // The subject carries the category, e.g. "MST Feedback (Bug)".
                                intent.putExtra(Intent.EXTRA_SUBJECT,"MST Feedback ("+selectedRadioButton+")");
                                intent.putExtra(Intent.EXTRA_TEXT,text);
                                try {
                                    startActivity(Intent.createChooser(intent, "Send mail..."));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                            }else
                            {
                                // With a saved app, the intent targets that exact package and
                                // class. If that component is gone, startActivity throws
                                // ActivityNotFoundException, which is caught below with the same
                                // toast.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setType("vnd.android.cursor.dir/email");
                                intent.setClassName(packageName, className);
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@vendor.example"});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "MST Feedback ("+selectedRadioButton+")");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                                try {
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else
                        {
                            Toast.makeText(getActivity(), "Please select one in Radio Button Group.", Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(getActivity(), "Please write your experience.", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(getActivity(), "Please select your experience.", Toast.LENGTH_SHORT).show();
                }
            }
        });




        DataHelper dbHelper = new DataHelper(getActivity());
        arrayListSetting = dbHelper.getSetting();

        // youtube videos ******************** START ********************
        tutorialVideo = (RecyclerView) v.findViewById(R.id.tutorialVideo);
        // Tells RecyclerView that content changes don't alter its own size, so it can skip
        // re-measuring itself.
        tutorialVideo.setHasFixedSize(true);
        tutorialVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The single entry holds iframe HTML for an embedded video and is handed to VideoAdapter.
        youtubeVideos.add(new YoutubeVideos("<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/7zBnW0r4ID8\" frameborder=\"0\" allowfullscreen></iframe>"));
        VideoAdapter VideoAdapter = new VideoAdapter(youtubeVideos);
        tutorialVideo.setAdapter(VideoAdapter);
        // Replaces the vertical manager set above, so the list scrolls horizontally.
        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tutorialVideo.setLayoutManager(manager2);
        // youtube videos ******************** END ********************
        return v;
    }

    /**
     * Reads versionName of this app's own package, which needs the fragment to be attached since
     * it uses getActivity(). If the lookup throws NameNotFoundException, the trace is printed and
     * a fixed fallback string is returned.
     */
    public String getVersion()
    {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "11.3.7";
    }

    /**
     * Opens a chooser built around a message/rfc822 send intent and adds extra explicit targets
     * found by querying the activities that handle plain-text ACTION_SEND.
     */
    public void onShareClick(View v) {
        Intent shareIntent1 = new Intent();
        //Action to perform
        shareIntent1.setAction(Intent.ACTION_SEND);
        shareIntent1.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("share_email_native"));
        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, "share_email_subject");
        shareIntent1.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(shareIntent1, "share_chooser_text");

        // Lists every activity that handles plain-text ACTION_SEND; each one is then matched by
        // substrings of its package name.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Log.e("Package Nameeeeeeeeee :", "Package Nameeeeeeeeee :" + packageName);
            // A package containing "android.email" pins the chooser's own email intent to that
            // package; with several matches, the last one in the list wins.
            if (packageName.contains("android.email"))
            {
                shareIntent1.setPackage(packageName);

            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                // For packages containing one of four other substrings, an explicit intent targets
                // the exact activity from the query, with per-app literal text.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                if (packageName.contains("twitter")) {

                    intent.putExtra(Intent.EXTRA_TEXT, "share_twitter");

                } else if (packageName.contains("facebook")) {

                    intent.putExtra(Intent.EXTRA_TEXT, "share_facebook");

                } else if (packageName.contains("mms")) {

                    intent.putExtra(Intent.EXTRA_TEXT, "share_sms");
                } else if (packageName.contains("android.gm"))
                {
                    // The mail branch passes its text through Html.fromHtml and switches the type
                    // to message/rfc822 with a subject.
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("share_email_gmail"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "share_email_subject");
                    intent.setType("message/rfc822");
                }

                // LabeledIntent carries the package as its source plus the app's label and icon,
                // so the chooser shows it like a normal entry.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // EXTRA_INITIAL_INTENTS makes the chooser list these intents before the targets it
        // resolves itself.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }


    /**
     * Downloads f_url[0] to a fixed PDF path, then opens it with a PDF viewer. Errors in
     * doInBackground are logged and returned, and onPostExecute opens the file only when the
     * download succeeded.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Processing ...");
            // Back dismisses the dialog but does not cancel the task, because no cancel listener
            // is set.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Empty, so the percentages published by doInBackground are dropped and the dialog shows
         * only its fixed message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only f_url[0] is read. A missing argument throws an exception that the catch
                // below turns into an error string.
                URL url = new URL(f_url[0]);
                // This connection supplies only the content length; the bytes come from a second
                // stream opened with url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                // Fixed absolute path. mkdirs also creates any missing parent directories.
                File pdfDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PDF");
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                // Output stream to write file
                output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PDF/HowtoDELETEaMedicine.pdf");

                byte data[] = new byte[1024];

                long total = 0;
                // total is a long, so total * 100 cannot overflow an int. For example, 512 bytes
                // read of 2048 gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // Any exception, including a malformed URL or an I/O failure, returns a non-null
                // string, which onPostExecute treats as failure.
                return e.toString();
            } finally {
                // Runs on both the success and the error path, so neither stream is left open
                // after an exception.
                StreamUtil.closeQuietly(output);
                StreamUtil.closeQuietly(input);
            }

            // A null result is the success signal checked in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            progressDialog.dismiss();
            if (message != null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the receiving viewer read the content URI this fragment hands over.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Must match the path written in doInBackground.
            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PDF/HowtoDELETEaMedicine.pdf");
            // The authority must equal one declared for a FileProvider, here the package name plus
            // ".com.valrivik.provider". The file must also lie under one of that provider's
            // configured paths, or getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider",file), "application/pdf");
            startActivity(intent);
        }

    }

    /**
     * Restores the plain backgrounds of all three reaction labels and empties reaction. Each
     * reaction listener calls it before highlighting its own label.
     */
    public void clearSelectedReaction()
    {
        goodBtn.setBackgroundResource(R.drawable.feed_good);
        okBtn.setBackgroundResource(R.drawable.feed_ok);
        badBtn.setBackgroundResource(R.drawable.feed_bad);
        reaction="";
    }

    /**
     * Tests Bug, Suggestion and Others in turn, so a later checked button overrides an earlier
     * one; for example, Suggestion and Others both checked returns "Others". Returns "" when none
     * is checked, which the send handler treats as a missing category.
     */
    public String checkRadioGroup()
    {
        String selectedRadioButton="";
        if(bugRdBtn.isChecked())
        {
            selectedRadioButton="Bug";
        }
        if(suggestRdBtn.isChecked())
        {
            selectedRadioButton="Suggestion";
        }
        if(othersRdBtn.isChecked())
        {
            selectedRadioButton="Others";
        }
        return selectedRadioButton;
    }

    /**
     * Every link label in onCreateView uses this. It parses the URL and starts ACTION_VIEW so the
     * system picks a handler.
     */
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
}
