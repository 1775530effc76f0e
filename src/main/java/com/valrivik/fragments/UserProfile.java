/*
 * Shows the stored user whose id the host HomeActivity holds in selected_profile_id, and wires the
 * controls that lead to other screens. onCreateView loads that user through DataHelper and fills
 * the text fields. It sets two switches that snap back to their loaded state, lists the user's
 * pharmacy rows, and writes decoded profile and pharmacy images out as JPEG files under fixed
 * storage folders. Navigation passes a screen label such as "User Profile Edit" to
 * HomeActivity.onFragmentSelected, and deletion goes through a confirmation AlertDialog, reachable
 * from the deleteUser view and from the popup built in userOption. The fields user, dataHelper and
 * ctx are set in onCreateView and read later by the listeners and by userOption, so userOption
 * relies on onCreateView having found a user.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.utils.StreamUtil;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.PharmacyUsers;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Every handler casts getActivity() to HomeActivity, so this fragment must be hosted by that
 * activity or the casts throw ClassCastException.
 */
public class UserProfile extends Fragment{

    ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
    TextView username, birthdate, phone, address,addUserBtn, email, created, edit_btn, modified;
    TextView deleteUser,usersDropdown, gender, blood_type;
    /**
     * sw shows whether this profile is the primary one and switchNotification shows the stored
     * notification flag; both listeners below put the switch back to its loaded value on any tap.
     */
    Switch sw,switchNotification;
    CircleImageView profile_image;
    DataHelper dataHelper;
    Context ctx;
    /**
     * Starts empty and takes the user's stored image file name only when that name is non-null.
     */
    String image_filename="";
    /**
     * The profile on screen, taken from the first row of the lookup in onCreateView; the delete
     * handlers read its id and can overwrite its fields in memory.
     */
    UserList user;
    RelativeLayout title_bar4, notif_layout;
    /**
     * Keeps the decoded profile bitmap; stays null when the user has no image bytes or
     * BitmapFactory cannot decode them.
     */
    Bitmap thumbnail=null;
    LinearLayout pharmacy_users_layout;
    ProgressDialog progressDialog;
    int color2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view to
        // container itself.
        View rootview = inflater.inflate(R.layout.fragment_user_profile, container, false);

        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());
        // Cached so userOption can build its Dialog after onCreateView has returned.
        ctx=getActivity();
        username = (TextView) rootview.findViewById(R.id.username);
        birthdate = (TextView) rootview.findViewById(R.id.birthdate);
        phone = (TextView) rootview.findViewById(R.id.phone);
        address =(TextView) rootview.findViewById(R.id.address);
        email = (TextView) rootview.findViewById(R.id.email);
        created = (TextView) rootview.findViewById(R.id.created);
        modified = (TextView) rootview.findViewById(R.id.modified);
        edit_btn = (TextView) rootview.findViewById(R.id.editUser);
        profile_image = (CircleImageView)rootview.findViewById(R.id.profile_image);
        deleteUser = (TextView)rootview.findViewById(R.id.deleteUser);
        sw=(Switch)rootview.findViewById(R.id.switch1);
        switchNotification=(Switch)rootview.findViewById(R.id.switchNotification);
        usersDropdown = (TextView)rootview.findViewById(R.id.usersDropdown);
        pharmacy_users_layout=(LinearLayout)rootview.findViewById(R.id.pharmacy_users_layout);
        addUserBtn = (TextView)rootview.findViewById(R.id.addUserBtn);
        gender = (TextView)rootview.findViewById(R.id.gender);
        blood_type = (TextView)rootview.findViewById(R.id.blood_type);
        notif_layout = (RelativeLayout) rootview.findViewById(R.id.notif_layout);

        // Creates the profile photo folder, including missing parent folders, so the JPEG writes
        // below have a directory to write into; the boolean result of mkdirs is not checked.
        File pictureFileDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto");
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }

        // Only the first row of this result is used.
        final ArrayList<UserList> users = dataHelper.getAllUserById(((HomeActivity)getActivity()).selected_profile_id);

        // With no matching row the fragment passes "Add Meds" to the activity and returns at once,
        // so user stays null and none of the listeners below are attached.
        if(users.size()>0){

            user = users.get(0);
            username.setText(user.user_name);
            birthdate.setText(user.birthdate);
            phone.setText(user.phone);
            email.setText(user.email);
            gender.setText(user.gender);
            blood_type.setText(user.blood_type);
            // Address, city and zip code each get a trailing space and line break and are skipped
            // when null; for example address "Main St", city null and zip "1234" give "Main St
            // \n1234 \n".
            address.setText((user.address!=null?user.address+" \n":"")+(user.city!=null?user.city+" \n":"")+(user.zip_code!=null?user.zip_code+" \n":""));
            // A null date becomes an empty string instead of being passed to setText.
            created.setText(""+(user.date_created!=null?user.date_created:""));
            modified.setText(""+ (user.date_modified!=null?user.date_modified:""));

        }else {
            ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
            return rootview;
        }

        // Each tap rebuilds the user picker from the database, listing every row returned by
        // QueryBuilder.getAllUsers.
        usersDropdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                // A transparent window background means only the inflated layout's own shapes are
                // drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_show_user_list);

                LinearLayout user_layout = (LinearLayout) dialog.findViewById(R.id.user_layout);

                DataHelper dataHelper = new DataHelper(getActivity());
                ArrayList<UserList> arrayListUser = dataHelper.getAllUser(QueryBuilder.getAllUsers());

                // Empties the container before the rows are added, so rows are not repeated.
                user_layout.removeAllViews();
                for (int i = 0; i < arrayListUser.size(); i++) {

                    // Declared final so the row listener can capture it; inside this loop it hides
                    // the outer user field.
                    final UserList user = arrayListUser.get(i);

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; the finished row is added to user_layout at the
                    // end of the iteration.
                    View view = inflater.inflate(R.layout.list_user_dialog, null, false);
                    RadioButton radio_btn = (RadioButton) view.findViewById(R.id.radio_btn_user);
                    ImageView delete_button = (ImageView) view.findViewById(R.id.deleteUser);
                    ImageView editMEuser = (ImageView) view.findViewById(R.id.editMEuser);
                    TextView username = (TextView) view.findViewById(R.id.username);
                    RelativeLayout user_row_btn = (RelativeLayout) view.findViewById(R.id.user_row_btn);
                    CircleImageView profile_image = (CircleImageView) view.findViewById(R.id.profile_image);


                // When the row's image bytes decode, the bitmap is shown in the row and also
                // written as a JPEG at quality 85 to UserPhoto under the row's image_filename,
                // replacing any file with that name.
                if (user.image != null) {
                    Bitmap image = BitmapFactory.decodeByteArray(user.image, 0, user.image.length);
                    if (image != null) {
                        profile_image.setImageBitmap(image);
                        File fileToSave = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", user.image_filename);
                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(fileToSave);
                            image.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether the write succeeded or failed; after a successful write
                            // the stream has already been closed once in the try block.
                            StreamUtil.closeQuietly(fOut);
                        }

                    }
                }

                    user_row_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping a row makes that user the selected profile and passes "User
                            // Profile" to the activity; the row with id 1 ignores taps and the
                            // dialog stays open.
                            if (user.id != 1) {
                                ((HomeActivity) getActivity()).selected_profile_id = user.id;
                                ((HomeActivity) getActivity()).onFragmentSelected("User Profile");
                                dialog.dismiss();
                            }
                        }
                    });

                    // In the "MST" preferences, a non-empty me_custom_value replaces the shown
                    // name of the user called "Me", matched ignoring case.
                    SharedPreferences pref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    String myme = pref.getString("me_custom_value", "");

                    if (user.user_name.equalsIgnoreCase("Me")&&!myme.equalsIgnoreCase("")) {
                        radio_btn.setText(myme);

                    } else {
                        radio_btn.setText(user.user_name);

                    }
                    // The radio button only holds the display name: its text is copied to the
                    // username label, then cleared and hidden along with the delete icon, so rows
                    // in this picker show neither control.
                    username.setText(radio_btn.getText().toString());

                    radio_btn.setText("");
                    radio_btn.setVisibility(View.GONE);
                    delete_button.setVisibility(View.GONE);

                    user_layout.addView(view);
                }

                // "Add user" in the picker passes "User Profile Add" to the activity; the close
                // button only dismisses.
                TextView addUser = (TextView) dialog.findViewById(R.id.addUser);
                addUser.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).onFragmentSelected("User Profile Add");
                        dialog.dismiss();
                    }
                });
                Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        //check the switch if profile is primary
        SharedPreferences pref  = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);

        // primary is true when user.id equals the saved selected_default_user_id or
        // ConfigSetting.id; an empty preference skips the saved id and checks only
        // ConfigSetting.id. Example: saved "5" and user.id 5 give primary, and so does user.id 3
        // when ConfigSetting.id is 3.
        boolean primary = false;
        if(pref.getString("selected_default_user_id","").equalsIgnoreCase("")){
            if(user!=null) {
                if (user.id == ConfigSetting.id) {
                    sw.setChecked(true);
                    primary = true;
                    notif_layout.setVisibility(View.GONE);
                }
            }
        }
        else{
                if(user != null) {
                    // Integer.parseInt throws NumberFormatException if the saved value is not a
                    // plain integer.
                    if (user.id == Integer.parseInt(pref.getString("selected_default_user_id", ""))) {
                        sw.setChecked(true);
                        primary = true;
                        // A primary profile gets a checked switch and a hidden notif_layout.
                        notif_layout.setVisibility(View.GONE);
                    }
                    else if (user.id == ConfigSetting.id) {
                        sw.setChecked(true);
                        primary = true;
                        notif_layout.setVisibility(View.GONE);
                    }
                }
            }
        // Copied into a final local so the anonymous listener can read it.
        final boolean isPrimary = primary;

            // The switch only reflects the primary state and cannot be toggled
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tap flips the switch, and this call sets it back; that change fires the
                    // listener once more, and the second call sets the value it already has, which
                    // CompoundButton ignores, so the calls stop there.
                    sw.setChecked(isPrimary);
                }
            });

        boolean notification_bv = false;
        // The switch starts on only when the stored text equals "on" ignoring case; null or any
        // other text leaves it off.
        if(user.notification!=null && !user.notification.equalsIgnoreCase("") && user.notification.equalsIgnoreCase("on")){
            switchNotification.setChecked(true);
            notification_bv = true;
        }
        final boolean notificationOn = notification_bv;
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same revert pattern as the primary switch, so this switch cannot be changed
                // here.
                switchNotification.setChecked(notificationOn);
            }
        });

        // Opens the edit screen by passing "User Profile Edit" to the activity.
        edit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("User Profile Edit");
            }
        });

        // Opens the add screen by passing "User Profile Add" to the activity.
        addUserBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("User Profile Add");
            }
        });

        // Delete asks for confirmation first; the dialog is shown only while the activity is not
        // finishing, and a user named "Me" in any case or with id 2 gets a toast instead.
        deleteUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete User");
                builder.setMessage("Are you sure you want to delete selected user?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // On Yes the row is deleted. If that user was active ("T") and the
                                // second row of the reloaded user list is inactive ("F"), the
                                // in-memory user is rewritten as "Me" with id 2 and active, then
                                // stored through updateUserStatus, and getConfigSetting is called
                                // before moving to "Add Meds".
                                dataHelper.deleteUser(user.id);

                                if(user.isActive.equalsIgnoreCase("T")){
                                    ArrayList<UserList> users = dataHelper.getAllUser(QueryBuilder.getAllUsers());
                                    if(users.get(1).isActive.equalsIgnoreCase("F")){
                                        // Turn this user into the active default user.
                                        user.user_name="Me";
                                        user.id=2;
                                        user.isActive="T";
                                        dataHelper.updateUserStatus(user);
                                        dataHelper.getConfigSetting();
                                    }
                                }

                                Toast.makeText(getActivity(), "You have successfully deleted user",Toast.LENGTH_SHORT).show();
                                ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
                            }
                        });
                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                if(!getActivity().isFinishing()){
                if(!alert.isShowing()){
                    if(user != null) {
                        if(!user.user_name.equalsIgnoreCase("Me") && user.id != 2) {
                            alert.show();
                        }else{
                            Toast.makeText(getActivity(), "Unable to delete default user.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        alert.show();
                    }
                }}

            }
        });

        // image_filename keeps its empty default when the stored file name is null.
        if(user.image_filename!=null){
            image_filename = user.image_filename;
        }

        // Show the stored profile picture and write it to the photo folder.
        if (user.image != null ) {
            Bitmap image = BitmapFactory.decodeByteArray(user.image, 0, user.image.length);
            // thumbnail takes the decoded bitmap, or null when decoding fails; the JPEG at quality
            // 85 is written under user.image_filename, so each load rewrites the same file.
            thumbnail=image;
            if (image != null) {
                profile_image.setImageBitmap(image);
                File fileToSave = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", user.image_filename);
                OutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(fileToSave);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtil.closeQuietly(fOut);
                }
            }
        }

        //get pharmacy users here
        String view_query = "Select * from PharmacyUsers where user_id="+user.id;
        // The query appends the numeric user.id to the SQL text; each returned row becomes a
        // list_pharmacy_users_dialog view added to pharmacy_users_layout in the order the query
        // returns.
        ArrayList<PharmacyUsers> pharmalist = dataHelper.getPharmacyUsers(view_query);

        for(int g = 0; g < pharmalist.size(); g++) {
            final PharmacyUsers pharmacy = pharmalist.get(g);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_pharmacy_users_dialog, null, false);
            TextView pharmacy_name = (TextView) view.findViewById(R.id.pharmacy_name);
            TextView prescriber_code = (TextView) view.findViewById(R.id.prescriber_code);
            RelativeLayout pharmacy_row_btn = (RelativeLayout) view.findViewById(R.id.pharmacy_row_btn);
            CircleImageView profile_image = (CircleImageView) view.findViewById(R.id.profile_image);

            // Pharmacy images are shown and saved like profile images but go to the PharmacyPhoto
            // folder; if that folder is missing, FileNotFoundException is caught and printed, and
            // the row is still added with its image shown.
            if(pharmalist.get(g).pharmacy_image!=null) {
                Bitmap user_image = BitmapFactory.decodeByteArray(pharmalist.get(g).pharmacy_image, 0, pharmalist.get(g).pharmacy_image.length);
                if (user_image != null) {
                    profile_image.setImageBitmap(user_image);

                    File fileToSave = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto", pharmalist.get(g).pharmacy_image_filename);
                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(fileToSave);
                        user_image.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            pharmacy_name.setText(pharmacy.pharmacy_name);
            // Name and prescriber code come straight from the row.
            prescriber_code.setText(pharmacy.prescriber_code);
            pharmacy_users_layout.addView(view);
        }



        // A second way into "User Profile Edit", matching edit_btn.
        LinearLayout editBtn = (LinearLayout)rootview.findViewById(R.id.editModeClick);
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("User Profile Edit");
            }
        });
        // Opens the options popup built by userOption.
        LinearLayout useroptionBtn = (LinearLayout)rootview.findViewById(R.id.userOption);
        useroptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userOption();
            }
        });

        return rootview;
    }

    /**
     * Builds a popup at the top right with home, edit, delete and add entries; it reads the user
     * field and the cached ctx, so it relies on onCreateView having loaded a user.
     */
    void userOption(){
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With TOP and RIGHT gravity, wlp.y is an offset down from the top edge; a dim amount of 0
        // leaves the screen behind the popup undimmed.
        window.setGravity(Gravity.TOP | Gravity.RIGHT  );
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0f);
        wlp.y=270;
        window.setAttributes(wlp);

        dialog.setContentView(R.layout.dialog_3dot_options);
        LinearLayout edit = (LinearLayout) dialog.findViewById(R.id.editLayout);
        LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.deleteLayout);
        LinearLayout add = (LinearLayout) dialog.findViewById(R.id.addLayout);
        LinearLayout home = (LinearLayout) dialog.findViewById(R.id.homeLayout);


        // Home passes "Startup Page" to the activity and closes the popup.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("Startup Page");
                dialog.dismiss();
            }
        });
        // Edit passes "User Profile Edit" to the activity and closes the popup.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("User Profile Edit");
                dialog.dismiss();
            }
        });
        // Uses the same confirmation as the deleteUser view; unlike it, there is no null check on
        // user, and the fallback branch does not call updateUserStatus.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete User");
                builder.setMessage("Are you sure you want to delete selected user?");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Both branches delete the row; only an active ("T") user whose
                                // reloaded list has an inactive ("F") second row also has its
                                // in-memory fields rewritten to "Me", id 2 and active before
                                // getConfigSetting is called.
                                if(user.isActive.equalsIgnoreCase("T")){
                                    // Delete the user and fall back to the default user.
                                    dataHelper.deleteUser(user.id);

                                    ArrayList<UserList> users = dataHelper.getAllUser(QueryBuilder.getAllUsers());
                                    if(users.get(1).isActive.equalsIgnoreCase("F")){
                                        user.user_name="Me";
                                        user.id=2;
                                        user.isActive="T";
                                        dataHelper.getConfigSetting();
                                    }
                                }else {
                                    dataHelper.deleteUser(user.id);
                                }

                                Toast.makeText(getActivity(), "You have successfully deleted user",Toast.LENGTH_SHORT).show();
                                ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
                            }
                        });
                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                if(!getActivity().isFinishing()){
                if(!alert.isShowing()){
                    // The user named "Me" in any case, or with id 2, cannot be deleted; a toast is
                    // shown instead of the confirmation.
                    if(!user.user_name.equalsIgnoreCase("Me") && user.id != 2) {
                        alert.show();
                    }else{
                        Toast.makeText(getActivity(), "Unable to delete default user.", Toast.LENGTH_SHORT).show();
                    }
                }}
                // The options popup closes whether the confirmation was shown or refused.
                dialog.dismiss();
            }
        });
        // Add passes "User Profile Add" to the activity and closes the popup.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).onFragmentSelected("User Profile Add");
                dialog.dismiss();
            }


        });
        // The popup is shown only after all four entries have their listeners.
        dialog.show();


    }


}
