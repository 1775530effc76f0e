/*
 * Edits one stored user profile. onCreateView loads the user picked by the host activity's
 * selected_profile_id into the form and wires up the form's pickers, the phone formatting, a
 * profile-switch dialog, a pharmacy picker and the list of the user's pharmacy links. openGallery
 * starts a camera or gallery activity, and onActivityResult scales and rotates the returned image.
 * It then writes the image as a timestamped JPEG in the UserPhoto folder, recording the file name
 * in image_filename and the bitmap in thumbnail. Saving runs asyncSaveUser, which reads every
 * field and reloads the photo from disk by image_filename. It updates the user row, links any
 * pharmacy chosen through showPrescriberCodeDialog, and then returns to the profile screen. The
 * instance fields carry state between these callbacks, so their order of assignment matters.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.Pharmacy;
import com.valrivik.modules.PharmacyUsers;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A fragment whose fields are filled in onCreateView and then read and changed by the click
 * listeners, the activity-result callback and the background save task.
 */
public class UserProfileEdit extends Fragment {
    TextView backBtn, pharmacy_name_main;
    RelativeLayout title_bar4, saveUser, notif_layout;
    TextView usersDropdown, pharmacyDropdown;
    EditText username, email, phone, address, birthdate, city, zip_code, gender, blood_type;
    CircleImageView profile_image;
    ProgressDialog progressDialog;
    DataHelper dataHelper;
    Context ctx;
    int color2;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    Switch sw, switchNotification;
    /**
     * Name of the photo file inside the UserPhoto folder. It is empty when there is no photo, and
     * it is "temp.jpg" while a camera capture is pending. asyncSaveUser decodes the photo it
     * stores from this name, so this field, not thumbnail, decides what gets saved.
     */
    String image_filename = "";
    /**
     * Stays null when no user matches the selected profile id, and every use below except the save
     * task checks for that.
     */
    UserList user;
    /**
     * Bitmap now shown in the profile image. "View Image" writes it back to disk before opening a
     * viewer.
     */
    Bitmap thumbnail = null;
    /**
     * Stays 0 until a user row is loaded, and it is used as the key for every update and pharmacy
     * query.
     */
    int user_id = 0;
    LinearLayout pharmacy_users_layout;
    /**
     * A value of 0 means no pharmacy was confirmed in this session, so the save task skips the
     * pharmacy link.
     */
    int selected_pharmacy_id = 0;
    /**
     * Set by the prescriber dialog and saved alongside selected_pharmacy_id. It is shared with
     * that dialog's Save button.
     */
    String prescriber_code = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_edit, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // A single helper reused by onCreateView, the prescriber dialog, the delete buttons and
        // the save task.
        dataHelper = new DataHelper(getActivity());
        // The host activity is kept as a Context and cast to HomeActivity wherever navigation or
        // toasts are needed.
        ctx = getActivity();
        username = (EditText) view.findViewById(R.id.username);
        birthdate = (EditText) view.findViewById(R.id.birthdate);
        phone = (EditText) view.findViewById(R.id.phone);
        address = (EditText) view.findViewById(R.id.address);
        email = (EditText) view.findViewById(R.id.email);
        city = (EditText) view.findViewById(R.id.city);
        zip_code = (EditText) view.findViewById(R.id.zip_code);
        backBtn = (TextView) view.findViewById(R.id.backBtn);
        profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
        saveUser = (RelativeLayout) view.findViewById(R.id.saveUser);
        sw = (Switch) view.findViewById(R.id.switch1);
        switchNotification = (Switch) view.findViewById(R.id.switchNotification);
        usersDropdown = (TextView) view.findViewById(R.id.usersDropdown);
        pharmacyDropdown = (TextView) view.findViewById(R.id.pharmacyDropdown);
        pharmacy_name_main = (TextView) view.findViewById(R.id.pharmacy_name);
        pharmacy_users_layout = (LinearLayout) view.findViewById(R.id.pharmacy_users_layout);
        notif_layout = (RelativeLayout) view.findViewById(R.id.notif_layout);
        gender = (EditText) view.findViewById(R.id.gender);
        blood_type = (EditText) view.findViewById(R.id.blood_type);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("User Profile");
            }
        });
        // Only the first matching row is used. The list is read again below to decide whether the
        // notification switch should start on.
        ArrayList<UserList> arrayListUser = dataHelper.getAllUserById(((HomeActivity) getActivity()).selected_profile_id);
        // When no row matches, the fragment asks the activity to show "Add Meds". The rest of
        // onCreateView still runs with user null and user_id 0.
        if (arrayListUser.size() > 0) {
            user = arrayListUser.get(0);
            user_id = user.id;
            username.setText(user.user_name);
            birthdate.setText(user.birthdate);
            phone.setText(user.phone);
            email.setText(user.email);
            address.setText(user.address);
            city.setText(user.city);
            zip_code.setText(user.zip_code);
            gender.setText(user.gender);
            blood_type.setText(user.blood_type);
        } else {
            ((HomeActivity) getActivity()).onFragmentSelected("Add Meds");
        }

        // Opens a single-choice dialog over R.array.gender, and the result is copied into the
        // field only when Ok is pressed.
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = getResources().getStringArray(R.array.gender);
                // A one-element array lets the anonymous listeners write the choice. It starts as
                // "Male" while index 0 is preselected, so pressing Ok without tapping a row sets
                // "Male".
                final String[] selectedItem = {"Male"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("Select your gender")
                        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedItem[0] = items[which];
                            }
                        })
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gender.setText(selectedItem[0]);
                            }
                        })
                        .setNegativeButton("Cancel",null)
                        .show();
            }
        });

        // Inserts dashes into the birthdate as digits are typed. For example, typing "0" then "1"
        // gives length 2 and then "01-", and typing "1","2" after that gives length 5 and then
        // "01-12-".
        birthdate.addTextChangedListener(new TextWatcher() {
            // Length before the current edit, captured in beforeTextChanged, which tells an
            // insertion apart from a deletion.
            int prevL = 0;

            public void afterTextChanged(Editable editable) {

                // Get the current string length
                int length = editable.length();

                // If the previous length is less than the current
                // length then the user has added a character so we
                // add an additional character if the length is two
                // or five characters
                if (prevL < length && (length == 2 || length == 5)) {
                    // Appending fires the watcher again, but then the length is 3 or 6, so the
                    // dash is not added a second time.
                    editable.append("-");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                prevL = birthdate.getText().toString().length();
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

        });
        // Turning the default-user switch on forces notifications on and hides the notification
        // row. Turning it off shows the row again.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (sw.isChecked()) {
                    switchNotification.setChecked(true);
                    notif_layout.setVisibility(View.GONE);
                } else {
                    // When unchecking, the switch goes back to the user's stored notification
                    // value rather than staying forced on.
                    switchNotification.setChecked(user != null && user.notification != null && user.notification.equalsIgnoreCase("on"));
                    notif_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The US formatter is attached by default, and the international toggle below detaches and
        // reattaches it.
        phone.addTextChangedListener(tw);
        // A one-element array lets the click listener flip the flag from inside the anonymous
        // class.
        final boolean[] is_international = {false};
        final TextView toggleInternational = (TextView) view.findViewById(R.id.toggleInternational);

        // Each press clears the phone text and swaps the background. Clearing happens before the
        // formatter is removed or added, so an empty field never triggers one of its inserts.
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!is_international[0]) {
                    is_international[0] = true;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_off));
                    phone.setText("");
                    phone.removeTextChangedListener(tw);
                } else {
                    is_international[0] = false;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_on));
                    phone.setText("");
                    phone.addTextChangedListener(tw);
                }


            }
        });
        // Builds a dialog listing every user, each row showing a photo and a display name. Tapping
        // a row reopens this fragment for that user.
        usersDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ctx);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_show_user_list);
                LinearLayout user_layout = (LinearLayout) dialog.findViewById(R.id.user_layout);
                // A separate helper is used for the dialog, independent of the fragment field.
                DataHelper dataHelper = new DataHelper(ctx);
                ArrayList<UserList> arrayListUser = dataHelper.getAllUser(QueryBuilder.getAllUsers());
                user_layout.removeAllViews();
                for (int i = 0; i < arrayListUser.size(); i++) {
                    final UserList u = arrayListUser.get(i);
                    LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = li.inflate(R.layout.list_user_dialog,
                            null, false);
                    final RadioButton radio_btn_user = (RadioButton) convertView.findViewById(R.id.radio_btn_user);
                    final ImageView deleteUser = (ImageView) convertView.findViewById(R.id.deleteUser);
                    final ImageView editMEuser = (ImageView) convertView.findViewById(R.id.editMEuser);
                    TextView usernames = (TextView) convertView.findViewById(R.id.username);
                    final RelativeLayout user_row_btn = (RelativeLayout) convertView.findViewById(R.id.user_row_btn);
                    CircleImageView profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);

                    // A stored photo blob is decoded for the row and also written out as a JPEG
                    // under that user's image_filename, so the file exists on disk for later
                    // viewing or saving.
                    if (u.image != null) {
                        Bitmap b = BitmapFactory.decodeByteArray(u.image, 0, u.image.length);
                        if (b != null) {
                            profile_image.setImageBitmap(b);

                            File mypath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", u.image_filename);

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(mypath);

                                // Use the compress method on the BitMap object to write image to the OutputStream
                                b.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                                fos.flush();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Tapping a row stores the new profile id in the activity and reloads "User
                    // Profile Edit". The fragment is rebuilt, so all of its fields are read again.
                    user_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows whose id is 1 do nothing when tapped, and the dialog stays
                            // open.
                            if (u.id != 1) {
                                ((HomeActivity) ctx).selected_profile_id = u.id;
                                ((HomeActivity) ctx).onFragmentSelected("User Profile Edit");
                                dialog.dismiss();
                            }
                        }
                    });


                    // A user named "Me", in any case, is shown under the custom name stored in the
                    // "MST" preferences, if one is set.
                    SharedPreferences getShared = ctx.getSharedPreferences("MST", 0);
                    String custom_me_user_name = getShared.getString("me_custom_value", "");
                    if (u.user_name.equalsIgnoreCase("Me") && !custom_me_user_name.equalsIgnoreCase("")) {
                        radio_btn_user.setText(custom_me_user_name);
                    } else {
                        radio_btn_user.setText(u.user_name);
                    }
                    // The chosen name goes to the row's text view. The radio button is only used
                    // to hold the name briefly and is then emptied and hidden, as is the delete
                    // icon.
                    usernames.setText(radio_btn_user.getText().toString());
                    radio_btn_user.setText("");
                    radio_btn_user.setVisibility(View.GONE);
                    deleteUser.setVisibility(View.GONE);
                    user_layout.addView(convertView);
                }

                // Leaves for the add-user screen and closes the dialog.
                TextView addUser = (TextView) dialog.findViewById(R.id.addUser);
                addUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) ctx).onFragmentSelected("User Profile Add");
                        dialog.dismiss();
                    }
                });
                Button btn_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Decides the starting state of the default-user switch. Because the switch listener is
        // already registered, checking it here also forces notifications on and hides that row.
        SharedPreferences getShared = ctx.getSharedPreferences("MST", 0);
        String selected_default_user_id = getShared.getString("selected_default_user_id", "");
        if (selected_default_user_id.equalsIgnoreCase("")) {
            // With no stored default, only the user whose id equals ConfigSetting.id starts
            // checked.
            if (user_id == ConfigSetting.id) {
                sw.setChecked(true);
            }
        } else {
            // The stored id is parsed as an integer. The switch is checked when it matches this
            // user, and the ConfigSetting.id user is checked in either case.
            if (Integer.parseInt(getShared.getString("selected_default_user_id", "")) == user_id) {
                sw.setChecked(true);
            } else if (user_id == ConfigSetting.id) {
                sw.setChecked(true);
            }
        }

        // This can only turn notifications on. A switch already forced on by the default-user
        // switch stays on even if the stored value is "off".
        if (arrayListUser.size() > 0) {
            if (user.notification != null && user.notification.equalsIgnoreCase("on")) {
                switchNotification.setChecked(true);
            }
        }

        // The stored file name is kept so that a save without a new photo still points at the same
        // file.
        if (user != null && user.image_filename != null) {
            image_filename = user.image_filename;
        }
        // The stored blob is decoded and shown, then written to the UserPhoto folder under
        // image_filename. asyncSaveUser rebuilds the image from that file, so without this write
        // an unchanged photo would be saved as empty.
        if (user != null && user.image != null) {
            Bitmap b = BitmapFactory.decodeByteArray(user.image, 0, user.image.length);
            thumbnail = b;
            if (b != null) {
                profile_image.setImageBitmap(thumbnail);

                File mypath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", user.image_filename);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);

                    // Use the compress method on the BitMap object to write image to the OutputStream
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any tap on the avatar opens the photo options menu.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });

        // Username is the only required field, and a blank one shows a toast instead of saving.
        saveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = false;
                String errorMsg = "";
                if (username == null || username.getText().toString().equalsIgnoreCase("")) {
                    errorMsg = "Username is required";
                } else {
                    isValid = true;
                }
                if (!isValid) {
                    Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    new asyncSaveUser().execute();
                }
            }
        });


        // Lists every row of TblPharmacy. Tapping one closes this list and opens the
        // prescriber-code dialog for that pharmacy.
        pharmacyDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ctx);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_pharmacy_list);
                LinearLayout pharmacy_layout = (LinearLayout) dialog.findViewById(R.id.pharmacy_layout);
                DataHelper dataHelper = new DataHelper(ctx);
                ArrayList<Pharmacy> arrayListPharmacy = dataHelper.getAllPharmacy("Select * from TblPharmacy");
                pharmacy_layout.removeAllViews();
                for (int i = 0; i < arrayListPharmacy.size(); i++) {
                    final Pharmacy u = arrayListPharmacy.get(i);
                    LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = li.inflate(R.layout.list_pharmacy_dialog,
                            null, false);
                    TextView pharmacy_name = (TextView) convertView.findViewById(R.id.pharmacy_name);
                    final RelativeLayout pharmacy_row_btn = (RelativeLayout) convertView.findViewById(R.id.pharmacy_row_btn);
                    pharmacy_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showPrescriberCodeDialog(u);
                        }
                    });
                    pharmacy_name.setText(u.pharmacy_name);
                    pharmacy_layout.addView(convertView);
                }
                dialog.show();
            }
        });

        // Shows the pharmacies already linked to this user, with user_id placed directly into the
        // query text. With user_id 0 this finds links saved under user id 0.
        ArrayList<PharmacyUsers> arrayListPharmacyUsers = dataHelper.getPharmacyUsers("Select * from PharmacyUsers where user_id=" + user_id);
        for (int i = 0; i < arrayListPharmacyUsers.size(); i++) {
            final PharmacyUsers u = arrayListPharmacyUsers.get(i);
            LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = li.inflate(R.layout.list_pharmacy_users_dialog,
                    null, false);
            TextView pharmacy_name = (TextView) convertView.findViewById(R.id.pharmacy_name);
            TextView prescriber_code = (TextView) convertView.findViewById(R.id.prescriber_code);
            final RelativeLayout pharmacy_row_btn = (RelativeLayout) convertView.findViewById(R.id.pharmacy_row_btn);
            final TextView deletePharmacyUser = (TextView) convertView.findViewById(R.id.deletePharmacyUser);
            CircleImageView profile_image = (CircleImageView) convertView.findViewById(R.id.profile_image);

            // A pharmacy image blob is shown in the row and also written to the PharmacyPhoto
            // folder under the pharmacy's file name.
            if (arrayListPharmacyUsers.get(i).pharmacy_image != null) {
                Bitmap b = BitmapFactory.decodeByteArray(arrayListPharmacyUsers.get(i).pharmacy_image, 0, arrayListPharmacyUsers.get(i).pharmacy_image.length);
                if (b != null) {
                    profile_image.setImageBitmap(b);
                    File mypath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto", arrayListPharmacyUsers.get(i).pharmacy_image_filename);

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mypath);

                        // Use the compress method on the BitMap object to write image to the OutputStream
                        b.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            deletePharmacyUser.setVisibility(View.VISIBLE);
            // Deleting hides the row and removes the link from the database at once, without
            // waiting for Save.
            deletePharmacyUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pharmacy_row_btn.setVisibility(View.GONE);
                    dataHelper.deletePharmacyUser(u.user_id, u.pharmacy_id);
                }
            });
            pharmacy_name.setText(u.pharmacy_name);
            prescriber_code.setText(u.prescriber_code);
            pharmacy_users_layout.addView(convertView);
        }

        // The window resizes around the soft keyboard so that the lower fields stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }
    /**
     * Shows a dialog that cannot be cancelled, pre-filled with this user's existing code for the
     * pharmacy. Save only stores the code and the pharmacy id in fields; the database write
     * happens later in asyncSaveUser.
     */
    void showPrescriberCodeDialog(final Pharmacy u){
        final Dialog dialog = new Dialog(ctx);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_prescriber_code);
        dialog.setCancelable(false);
        final EditText edt_prescriber_code = (EditText) dialog.findViewById(R.id.edt_prescriber_code);
        Button savePrescriber = (Button) dialog.findViewById(R.id.savePrescriber);
        // The code is cleared first so that a pharmacy with no link opens with an empty box
        // instead of the previous pharmacy's code.
        prescriber_code = "";
        ArrayList<PharmacyUsers> arrPharm = dataHelper.getPharmacyUsers("Select * from PharmacyUsers where user_id="+user_id+" AND pharmacy_id="+u.id);
        if (arrPharm.size() > 0) {
            prescriber_code = arrPharm.get(0).prescriber_code;
        }
        edt_prescriber_code.setText(prescriber_code);
        savePrescriber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prescriber_code = edt_prescriber_code.getText().toString();
                selected_pharmacy_id = u.id;
                // The main label shows the chosen pharmacy name and code separated by five spaces.
                pharmacy_name_main.setText(u.pharmacy_name + "     " + prescriber_code);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Offers five photo actions. Camera and gallery finish in onActivityResult with request codes
     * 1 and 2, while viewing and removing act at once on the file named by image_filename.
     */
    public void openGallery(View v) {
        final CharSequence[] options = {"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Open Camera")) {
                    // The camera writes to a fixed temp.jpg, which onActivityResult looks for by
                    // name, rescales and renames.
                    image_filename = "temp.jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/temp.jpg");
                    // The FileProvider authority is the package name plus a fixed suffix, and it
                    // must match the provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (options[item].equals("View Image")) {
                    // convertBitmapToFile returns null only when both arguments are null.
                    // Otherwise it writes thumbnail at quality 100 to the named file and returns
                    // it, even if writing failed.
                    File f = convertBitmapToFile(thumbnail, image_filename);
                    if (f != null) {
                        if (f.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Slashes are stripped from the name so the viewer's path stays inside
                            // the UserPhoto folder.
                            File intent_f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + image_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", intent_f);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String type = mime.getMimeTypeFromExtension(extension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // A chooser is shown, and with no app able to handle the intent
                                // the user gets the "Upload image first." toast.
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        "Upload image first.",
                                        Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }

                        } else {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    "Upload image first.",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // This fallback opens an existing file directly, but only when a name is
                        // set and the file is present.
                        File intent_f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + image_filename.replace("/", ""));
                        if (intent_f.exists() && !image_filename.equalsIgnoreCase("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", intent_f);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String type = mime.getMimeTypeFromExtension(extension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        "Upload image first.",
                                        Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        } else {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    "Upload image first.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (options[item].equals("Remove Image")) {
                    // Removing deletes the file and clears image_filename but leaves the avatar
                    // and thumbnail as they are. On save, the decode in asyncSaveUser finds no
                    // bitmap and stores an empty image.
                    File intent_f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + image_filename.replace("/", ""));
                    if (!image_filename.equalsIgnoreCase("") && intent_f.exists()) {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                "Image has been removed.",
                                Toast.LENGTH_LONG).show();
                        File photoFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + image_filename.replace("/", ""));
                        photoFile.delete();
                        image_filename = "";
                    } else {
                        image_filename = "";
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Handles only RESULT_OK. Request code 1 reads the camera's temp.jpg, and any other code is
     * checked for 2, the gallery pick. Both paths leave a new timestamped JPEG in UserPhoto, named
     * in image_filename and shown as thumbnail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == getActivity().RESULT_OK) {
            // The folder is created first so that later writes into it can succeed.
            File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (requestCode == 1) {
                File f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto");
                boolean tempExists = false;
                File temp = null;

                // The folder is scanned for temp.jpg. If the camera wrote nothing, tempExists
                // stays false and nothing changes.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        if (file != null) {
                            if (file != null && file.getName() != null && file.getName().equals("temp.jpg")) {
                                tempExists = true;
                                temp = file;
                                break;
                            }
                        }
                    }
                }
                if (tempExists) {
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        //mengkonversi file gambar ke bitmap
                        Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath(), bitmapOptions);
                        //membuat sebuah matriks untuk proses rotasi
                        Matrix matrix = new Matrix();
                        //memutar gambar sesuai orientasi EXIF
                        matrix.postRotate(neededRotation(temp));
                        //mendapatkan lebar dan tinggi dari bitmap
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The longer side is scaled to 960 and the shorter side keeps the aspect
                        // ratio. For example, 4000x3000 gives newHeight = 960*3000/4000 = 720, so
                        // 960x720, and a square image stays 960x960.
                        int newWidth = 960;
                        int newHeight = 960;
                        //kondisi checking portrait atau landscape
                        if (width > height) {
                            // The multiplication is done before the division so that integer math
                            // does not lose the ratio.
                            newHeight = (newHeight * height) / width;
                        } else if (width < height) {
                            newWidth = (newWidth * width) / height;
                        }

                        //proses scalling gambar

                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                        //mendapatkan gambar hasil rotasi
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                        profile_image.setImageBitmap(rotatedBitmap);
                        thumbnail = rotatedBitmap;
                        // The file name is the local time to the second plus ".jpg", so two photos
                        // taken in the same second share a name.
                        Calendar now = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String filename = df.format(now.getTime());
                        filename += ".jpg";
                        image_filename = filename;
                        // The temp file is removed once decoded, so the next camera capture starts
                        // clean.
                        temp.delete();
                        File mypath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", filename);

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(mypath);

                            // Use the compress method on the BitMap object to write image to the OutputStream
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                try {
                    // Gallery result. The DATA column of the picked content URI gives a file path,
                    // and null data or a null path leaves the photo unchanged.
                    if (requestCode == 2) {
                        if (data.getData() != null) {
                            Uri selectedImage = data.getData();
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                            String possibleImagePath;
                            try {
                                cursor.moveToFirst();
                                // Column 0 is used when the cursor has no rows, in which case
                                // getString on the empty cursor throws and is caught as a
                                // RuntimeException below.
                                int column = 0;
                                if (cursor.getCount() > 0) {
                                    column = cursor.getColumnIndex(filePath[0]);
                                }
                                possibleImagePath = cursor.getString(column);
                            } finally {
                                cursor.close();
                            }
                            if (possibleImagePath != null) {
                                InputStream stream = new FileInputStream(possibleImagePath);
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                // The first pass reads only the image dimensions, and the stream
                                // is then reopened for the real decode.
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(stream, null, bmOptions);
                                stream.close();
                                int imageHeight = bmOptions.outHeight;
                                int imageWidth = bmOptions.outWidth;
                                stream = new FileInputStream(possibleImagePath);
                                File temp = null;
                                temp = new File(possibleImagePath);

                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                // Downsamples by roughly the size over 600. For 4000x3000, the max
                                // is 6, which the decoder rounds down to a power of two (4),
                                // giving 1000x750. Images under 600 get 0, which decodes at full
                                // size.
                                bitmapOptions.inSampleSize = Math.max(imageWidth / 600, imageHeight / 600);
                                Bitmap temp_bmp = BitmapFactory.decodeStream(stream, null, bitmapOptions);
                                stream.close();
                                Matrix m = new Matrix();
                                // The matrix fits the decoded bitmap inside 600x600 while keeping
                                // its aspect ratio. For 1000x750 the scale is min(0.6, 0.8)=0.6,
                                // so 600x450, and a 300x200 image is scaled up by 2 to 600x400.
                                m.setRectToRect(new RectF(0, 0, temp_bmp.getWidth(), temp_bmp.getHeight()), new RectF(0, 0, 600, 600), Matrix.ScaleToFit.CENTER);
                                float[] mValues = new float[9];
                                // mValues[0] and mValues[4] are the x and y scale entries of the
                                // fit matrix, and they are equal here.
                                m.getValues(mValues);
                                // Scale the bitmap to fit within 600x600
                                Bitmap resizedBitmap = Bitmap.createScaledBitmap(temp_bmp, (int) (temp_bmp.getWidth() * mValues[0]), (int) (temp_bmp.getHeight() * mValues[4]), true);
                                Matrix matrix = new Matrix();
                                // The rotation comes from the original gallery file's EXIF, which
                                // is not deleted.
                                matrix.postRotate(neededRotation(temp));

                                if (resizedBitmap == null) {
                                    Toast.makeText(
                                            getActivity().getApplicationContext(),
                                            "Unable to select image. Please try again or choose different image.",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
                                    Calendar now = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                                    String filename = df.format(now.getTime());
                                    filename += ".jpg";
                                    image_filename = filename;
                                    File mypath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", filename);

                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(mypath);

                                        // Use the compress method on the BitMap object to write image to the OutputStream
                                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                                        fos.flush();
                                        fos.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                                    profile_image.setImageBitmap(rotatedBitmap);
                                    thumbnail = rotatedBitmap;
                                }

                            } else {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        "Unable to select image. Please try again or choose different image.",
                                        Toast.LENGTH_LONG).show();
                            }

                        }

                    }


                } catch (IOException e) {
                    // I/O errors are only logged, while runtime errors such as a failed decode are
                    // also shown to the user.
                    Log.e("Imagi", e.getMessage(), e);
                } catch (RuntimeException e) {
                    Log.e("Imagi", "Unable to select image", e);
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            "Unable to select image. Please try again or choose different image.",
                            Toast.LENGTH_LONG).show();
                }


            }
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees, which is 90, 180 or 270. Any other value, a
     * missing tag or a read error gives 0, so the image is left unrotated.
     */
    public static int neededRotation(File file) {
        int result = 0;

        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            int orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    // Formats US phone numbers as (xxx) xxx-xxxx while typing
    protected TextWatcher tw = new TextWatcher() {
        // Not needed, because all formatting happens in onTextChanged.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each branch inserts one separator before the last typed digit, and setText fires this
        // method again, which chains the steps. For example, "(555" plus "1" has length 5, which
        // gives "(555)1" with length 6, which gives "(555) 1". Later, "(555) 1234" has length 10,
        // which gives "(555) 123-4".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneText = phone.getText().toString();
            int textLength = phone.getText().length();
            // Returning when the text ends in a separator stops the chained call from adding
            // another. It also lets backspace land on a separator without it being re-added.
            if (phoneText.endsWith("(") || phoneText.endsWith(")") || phoneText.endsWith(" ") || phoneText.endsWith("-")) {

                return;
            }

            if (textLength == 1) {
                phone.setText(new StringBuilder(phoneText).insert(phoneText.length() - 1, "(").toString());
                // setText moves the cursor to the start, so it is put back at the end for typing
                // to continue.
                phone.setSelection(phone.getText().length());
            } else if (textLength == 5) {
                phone.setText(new StringBuilder(phoneText).insert(phoneText.length() - 1, ")").toString());
                phone.setSelection(phone.getText().length());

            } else if (textLength == 10) {
                phone.setText(new StringBuilder(phoneText).insert(phoneText.length() - 1, "-").toString());
                phone.setSelection(phone.getText().length());

            } else if (textLength == 6) {
                phone.setText(new StringBuilder(phoneText).insert(phoneText.length() - 1, " ").toString());
                phone.setSelection(phone.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Writes the bitmap as a quality-100 JPEG into the UserPhoto folder and returns the File. It
     * returns null only when both arguments are null, and write errors are logged while the File
     * is still returned.
     */
    public File convertBitmapToFile(Bitmap bitmap, String receipt_filename) {
        if (receipt_filename == null && bitmap == null) {
            return null;
        }
        // An empty name is replaced by a "yyyyMMddHHmmss.jpg" timestamp. The caller's
        // image_filename is not changed.
        if (receipt_filename.equalsIgnoreCase("")) {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String filename = df.format(now.getTime());
            filename += ".jpg";
            receipt_filename = filename;
        }

        File f = null;
        getActivity().getFilesDir();

        final String TEMP_PHOTO_FILE = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + receipt_filename;
        f = new File(TEMP_PHOTO_FILE);
        try {
            //write the bitmap to the file
            OutputStream os = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return f;
    }

    /**
     * Saves the form in the background behind an uncancellable progress dialog, then goes back to
     * the profile screen.
     */
    private class asyncSaveUser extends AsyncTask<String, Void, Boolean> {
        public asyncSaveUser() {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The result is not checked. doInBackground returns true on every path that completes,
            // so the success toast and navigation follow each save that does not throw.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ((HomeActivity) ctx).toastMessage("User updated successfully");
            ((HomeActivity) ctx).onFragmentSelected("User Profile");
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Updating user...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Column names must match the user table used by DataHelper.updateUser.
            ContentValues cv = new ContentValues();

            cv.put("user_name", username.getText().toString());
            cv.put("birthdate", birthdate.getText().toString());
            cv.put("address", address.getText().toString());
            cv.put("city", city.getText().toString());
            cv.put("zip_code", zip_code.getText().toString());
            cv.put("phone", phone.getText().toString());
            cv.put("email", email.getText().toString());
            cv.put("gender", gender.getText().toString());
            cv.put("blood_type", blood_type.getText().toString());

            Calendar now = Calendar.getInstance();
            // One timestamp, formatted as MM-dd-yyyy HH:mm, is used for the user row and for both
            // dates of a new pharmacy link.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            String current_time = df.format(now.getTime());
            cv.put("date_modified", current_time);
            cv.put("image_filename", image_filename);

            // The photo is read back from disk by image_filename and stored as a quality-50 JPEG
            // blob. An empty string is stored when no file decodes, for example after "Remove
            // Image".
            Bitmap imgPort = BitmapFactory
                    .decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + image_filename.replace("/", ""));
            if (imgPort != null) {
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                imgPort.compress(Bitmap.CompressFormat.JPEG, 50, blob);
                byte[] portraitByteArray = blob.toByteArray();
                cv.put("image", portraitByteArray);
            } else {
                cv.put("image", "");
            }
            // The notification switch is stored as the strings "on" or "off", the same values
            // onCreateView compares against.
            if (switchNotification.isChecked()) {
                cv.put("notification", "on");
            } else {
                cv.put("notification", "off");
            }
            dataHelper.updateUser(user_id, cv);

            // Upserts the link for the confirmed pharmacy. A new link gets every column, while an
            // existing link only has its prescriber_code updated.
            if (selected_pharmacy_id > 0) {
                ContentValues cv_pharmacy = new ContentValues();
                cv_pharmacy.put("user_id", user_id);
                cv_pharmacy.put("pharmacy_id", selected_pharmacy_id);
                cv_pharmacy.put("prescriber_code", prescriber_code);
                cv_pharmacy.put("date_created", current_time);
                cv_pharmacy.put("date_modified", current_time);
                ArrayList<PharmacyUsers> arrPharm = dataHelper.getPharmacyUsers("Select * from PharmacyUsers where user_id="+user_id+" AND pharmacy_id="+selected_pharmacy_id);
                if(arrPharm.size() <= 0)
                    dataHelper.saveNewPharmacyUser(cv_pharmacy);
                else{
                    ContentValues cv_update_pharmacy = new ContentValues();
                    cv_update_pharmacy.put("prescriber_code", prescriber_code);
                    dataHelper.updatePharmacyUser(arrPharm.get(0).id, cv_update_pharmacy);
                }
            }
            // When the default switch is on, this user is marked active through updateUserStatus.
            // ConfigSetting.id, not user_id, is stored as selected_default_user_id, and
            // notifications are turned on for that id.
            if (sw.isChecked()) {
                user.isActive = "T";
                dataHelper.updateUserStatus(user);
                SharedPreferences getSh = ctx.getSharedPreferences("MST", 0);
                SharedPreferences.Editor editor = getSh.edit();
                editor.putString("selected_default_user_id", String.valueOf(ConfigSetting.id));
                editor.commit();
                dataHelper.updateUserNotification(ConfigSetting.id, "on");
            }
            return true;
        }
    }
}
