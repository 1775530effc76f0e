/*
 * A Fragment for the about screen. It inflates its layout, shows the installed version name, and
 * tries to read color2 from the last stored Setting. It then wires click handlers: rating opens a
 * dialog offering the Play Store or in-app feedback; contact starts an email either through a
 * chooser or through a mail app stored in SharedPreferences; the other links open in a viewer via
 * ACTION_VIEW. Back and feedback navigation cast the host to HomeActivity and call
 * onFragmentSelected with a screen label, so the fragment must be hosted by HomeActivity.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;

import java.util.ArrayList;

public class AboutUs extends Fragment {
    LinearLayout rate_link, contactLink;
    TextView backBtn, view_other_apps, version,
            feedback, privacy;
    /**
     * Replaced in onCreateView by the list that DataHelper.getSetting returns; only its last
     * element is read.
     */
    ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
    /**
     * Stays 0 when the stored colour is missing or cannot be parsed.
     */
    int color2;
    RelativeLayout title_bar4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container,
                false);
        rate_link = (LinearLayout) rootView.findViewById(R.id.rate);
        contactLink =(LinearLayout) rootView.findViewById(R.id.contactLink);
        backBtn = (TextView) rootView.findViewById(R.id.backBtn);
        view_other_apps = (TextView) rootView.findViewById(R.id.view_other_apps);

        version = (TextView) rootView.findViewById(R.id.version);
        version.setText("Version " + getVersion());

        title_bar4 = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        DataHelper helper = new DataHelper(getActivity());
        arrayListSetting = helper.getSetting();
        // An empty list makes the index -1 and throws; a colour string Color.parseColor rejects
        // throws IllegalArgumentException. Both are caught, so color2 keeps its old value and the
        // screen still builds.
        try {
            color2 = Color.parseColor(arrayListSetting
                    .get(arrayListSetting.size() - 1).color2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        rate_link.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default dialog frame.
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_rate_us);
                Button button = (Button) dialog.findViewById(R.id.goToPlayStore);
                TextView goToFeedback = (TextView) dialog.findViewById(R.id.goToFeedback);
                // Opens the app's Play Store page and then closes the dialog.
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valrivik"));
                        startActivity(goToMarket);
                        dialog.dismiss();
                    }
                });
                // Switches the host to the "Help & Feedback" screen, then closes the dialog so it
                // does not stay over the new screen.
                goToFeedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) getActivity()).onFragmentSelected("Help & Feedback");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        TextView webcoastLink = (TextView) rootView.findViewById(R.id.webCoastLink);
        webcoastLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl ("http://vendor.example/app/");
            }
        });

        TextView privacyLink = (TextView) rootView.findViewById(R.id.privacyLink);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://vendor.example/privacy-policy/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        contactLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mode 0 is Context.MODE_PRIVATE. The empty-string defaults mean "no mail app
                // chosen", which is the case the branch below tests.
                SharedPreferences getpref = getActivity().getSharedPreferences("MST", 0);
                String packageName = getpref.getString("packageName", "");
                String className = getpref.getString("className", "");
                // No stored mail app: let the user pick one; otherwise open the stored one directly
                if (packageName.equalsIgnoreCase("")) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped
                    // in one.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MST Contact Us");
                    try {
                        // A chooser lets the user pick any app that handles ACTION_SEND for
                        // text/plain; the catch shows a toast when none can be started.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    // setClassName targets the stored package and class directly, so no chooser
                    // appears. If that app has been removed, startActivity throws
                    // ActivityNotFoundException and the toast is shown.
                    emailIntent.setClassName(packageName, className);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MST Contact Us");
                    try {
                        startActivity(emailIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Back does not pop the fragment stack; it asks the host to show the "Startup Page" screen
        // by name.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ((HomeActivity) getActivity())
                        .onFragmentSelected("Startup Page");
            }
        });

        view_other_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url2 = "https://apps.vendor.example/home/index.php/our-apps-download-link/";
                goToUrl(url2);
            }
        });
        return rootView;
    }

    /**
     * Reads versionName for this app's own package from PackageManager. If the package cannot be
     * found, it returns a fixed fallback string instead of null, so the version label always has
     * text.
     */
    public String getVersion() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "11.3.7";

        }
        return info.versionName;
    }

    /**
     * Parses the string into a Uri and hands it to whatever app handles ACTION_VIEW for it,
     * normally a browser.
     */
    private void goToUrl(String s) {
        Uri uri = Uri.parse(s);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

}
