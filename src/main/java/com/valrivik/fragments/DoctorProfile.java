/*
 * Shows one doctor's profile from the local database and offers add, edit, delete, doctor picker
 * and calendar actions. onCreateView reads HomeActivity.selected_doctor_id, loads that doctor, and
 * fills the text views, photo and primary switch. When no row matches, it shows the first primary
 * doctor and writes that doctor's id back into the activity; when there is no primary doctor
 * either, it asks for the "Doctor Add" screen. The activity's selected id is the shared state:
 * edit, delete and the picker read or write it, and each in-app screen change goes through
 * HomeActivity.onFragmentSelected with a screen label. Stored photo bytes are decoded for display
 * and also written as JPEG files into a DoctorPhoto folder.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.Setting;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Must be hosted by HomeActivity, because nearly every handler casts getActivity() to it to read
 * selected_doctor_id or switch screens.
 */
public class DoctorProfile extends Fragment {


    /**
     * Database access object, created in onCreateView and reused by the delete handlers.
     */
    DataHelper dataHelper;
    TextView doctor_name, specialty, email, phone, address, city, state, zip_code, notes, date_created, date_modified, addDoctor, editDoctor, deleteDoctor, doctorDropdown, is_primary;
    RelativeLayout title_bar4;
    /**
     * Mirrors the doctor's is_primary flag; it is read-only in practice because its listener snaps
     * it back.
     */
    Switch sw;
    LinearLayout docOption;
    Button btnAppointment;
    ProgressDialog progressDialog;
    CircleImageView profile_image;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Holds the last non-null image filename seen, either from the profile being shown or from
     * rows built in the doctor picker.
     */
    String image_filename = "";
    int color2;
    TextToSpeech tts;
    /**
     * Last successfully decoded photo; the picker loop overwrites it for each doctor with image
     * bytes.
     */
    Bitmap thumbnail = null;
    /**
     * Activity context captured in onCreateView, so docOption() must only run after the view has
     * been created.
     */
    Context ctx;

    /**
     * Builds the whole screen in one pass: binds views, picks which doctor to show, and attaches
     * all click handlers, so every listener captures the lists loaded here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doctor_profile, container, false);
        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());


        ctx = getActivity();

        doctor_name = (TextView) rootView.findViewById(R.id.doctor_name);
        specialty = (TextView) rootView.findViewById(R.id.specialty);
        email = (TextView) rootView.findViewById(R.id.email);
        phone = (TextView) rootView.findViewById(R.id.phone);
        address = (TextView) rootView.findViewById(R.id.address);
        city = (TextView) rootView.findViewById(R.id.city);
        state = (TextView) rootView.findViewById(R.id.state);
        zip_code = (TextView) rootView.findViewById(R.id.zip_code);
        notes = (TextView) rootView.findViewById(R.id.notes);

        date_created = (TextView) rootView.findViewById(R.id.created);
        date_modified = (TextView) rootView.findViewById(R.id.modified);

        addDoctor = (TextView) rootView.findViewById(R.id.addDoctor);
        editDoctor = (TextView) rootView.findViewById(R.id.editDoctor);
        deleteDoctor = (TextView) rootView.findViewById(R.id.deleteDoctor);
        doctorDropdown = (TextView) rootView.findViewById(R.id.doctorDropdown);
        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);
        is_primary = (TextView) rootView.findViewById(R.id.is_primary);
        sw = (Switch) rootView.findViewById(R.id.switch1);
        docOption = (LinearLayout) rootView.findViewById(R.id.docOption);
        btnAppointment = (Button) rootView.findViewById(R.id.btnAppointment);


        // Creates the photo folder up front so the FileOutputStream calls below can create files
        // inside it instead of failing on a missing parent directory.
        String path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();


        // Loaded before the selected-doctor lookup and declared final so the fallback branch's
        // listeners can capture it.
        final ArrayList<Doctor> primary_list = dataHelper.getPrimaryDoctor();

        Log.d("main ID", String.valueOf(((HomeActivity) getActivity()).selected_doctor_id));


        dataHelper.getPrimaryDoctor();


        // Looks up the row whose id equals the activity's selected id; an id with no row, such as
        // 0 after a delete, yields an empty list and sends control to the fallback branch.
        final ArrayList<Doctor> doc_list = dataHelper.getDoctorById("Select * from Doctor where id=" + ((HomeActivity) getActivity()).selected_doctor_id);

        // Calendar viewing and the doctor-specific handlers are only wired here when the selected
        // doctor exists.
        if (doc_list.size() > 0) {

            TextView viewCalendar = (TextView) rootView.findViewById(R.id.viewCalendar);
            viewCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends "time" to the calendar provider's content URI, a path that the
                    // system calendar app handles by opening its calendar view; NEW_TASK launches
                    // it as a separate task.
                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    startActivity(new Intent("android.intent.action.VIEW", builder.build()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


                }
            });


            doctor_name.setText(doc_list.get(0).doctor_name);
            specialty.setText(doc_list.get(0).specialty);
            email.setText(doc_list.get(0).email);
            phone.setText(doc_list.get(0).phone);
            notes.setText(doc_list.get(0).notes);
            date_modified.setText(doc_list.get(0).date_modified);
            date_created.setText(doc_list.get(0).date_created);
            address.setText(doc_list.get(0).address);
            city.setText(doc_list.get(0).city);
            state.setText(doc_list.get(0).state);
            zip_code.setText(doc_list.get(0).zip_code);


            // A null filename keeps the field's previous value rather than clearing it.
            if (doc_list.get(0).image_filename != null) {
                image_filename = doc_list.get(0).image_filename;
            }

            // decodeByteArray returns null for bytes it cannot decode, so the inner null check
            // skips both the display and the file write for unreadable images.
            if (doc_list.get(0).image != null) {
                thumbnail = BitmapFactory.decodeByteArray(doc_list.get(0).image, 0, doc_list.get(0).image.length);

                if (thumbnail != null) {

                    profile_image.setImageBitmap(thumbnail);
                    // The file is named after the doctor's stored filename and is rewritten every
                    // time this profile is shown.
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto",
                            doc_list.get(0).image_filename);
                    try {
                        OutputStream fOutputStream = new FileOutputStream(file);

                        // Re-encodes the decoded bitmap as JPEG at quality 85, so the saved file
                        // is a lossy copy rather than the original bytes.
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);

                        fOutputStream.flush();
                        fOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }


            if (doc_list.get(0).is_primary == 1) {
                is_primary.setText("");
            } else {
                is_primary.setText("");
            }


            // The flag is captured in a final local so the listener can restore it; setChecked
            // runs before the listener is attached, so this initial set does not trigger it.
            final boolean finalP;
            if (doc_list.get(0).is_primary == 1) {
                sw.setChecked(true);
                finalP = true;
            } else {
                sw.setChecked(false);
                finalP = false;
            }


            // The switch only displays the primary state; user changes are reverted
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CompoundButton only notifies listeners when the checked state changes, so
                    // resetting to finalP fires the listener once more with no change and does not
                    // loop.
                    sw.setChecked(finalP);

                }
            });


            // The edit screen is expected to use the already-set selected_doctor_id, so no id is
            // passed here.
            editDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("ID", String.valueOf(((HomeActivity) getActivity()).selected_doctor_id));
                    ((HomeActivity) getActivity()).onFragmentSelected("Doctor Edit");
                }
            });

            // Opens the calendar's event editor prefilled with a one-hour event starting now,
            // repeating yearly, and titled with the doctor's name followed by " Appointment".
            btnAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Calendar cal = Calendar.getInstance();
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("beginTime", cal.getTimeInMillis());
                    intent.putExtra("allDay", false);
                    intent.putExtra("rrule", "FREQ=YEARLY");
                    // 60 * 60 * 1000 = 3,600,000 ms, so the end time is exactly one hour after the
                    // begin time.
                    intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                    intent.putExtra("title", doc_list.get(0).doctor_name + " Appointment");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);


                }
            });


        } else {


            // Fallback when the selected id matches no doctor: the first primary doctor is
            // displayed and then becomes the selected doctor, so edit and delete act on the doctor
            // the user actually sees.
            if (primary_list.size() > 0) {


                // Same event as the main branch's appointment button, titled with the primary
                // doctor's name.
                btnAppointment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Calendar cal = Calendar.getInstance();
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", cal.getTimeInMillis());
                        intent.putExtra("allDay", false);
                        intent.putExtra("rrule", "FREQ=YEARLY");
                        intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                        intent.putExtra("title", primary_list.get(0).doctor_name + " Appointment");

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);


                    }
                });


                doctor_name.setText(primary_list.get(0).doctor_name);
                specialty.setText(primary_list.get(0).specialty);
                email.setText(primary_list.get(0).email);
                phone.setText(primary_list.get(0).phone);
                notes.setText(primary_list.get(0).notes);
                date_modified.setText(primary_list.get(0).date_modified);
                date_created.setText(primary_list.get(0).date_created);
                address.setText(primary_list.get(0).address);
                city.setText(primary_list.get(0).city);
                state.setText(primary_list.get(0).state);
                zip_code.setText(primary_list.get(0).zip_code);


                if (primary_list.get(0).image_filename != null) {
                    image_filename = primary_list.get(0).image_filename;
                }

                // Same decode, display and JPEG save as for the selected doctor, using the primary
                // doctor's bytes and filename.
                if (primary_list.get(0).image != null) {
                    thumbnail = BitmapFactory.decodeByteArray(primary_list.get(0).image, 0, primary_list.get(0).image.length);

                    if (thumbnail != null) {

                        profile_image.setImageBitmap(thumbnail);
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto",
                                primary_list.get(0).image_filename);
                        try {
                            OutputStream fOutputStream = new FileOutputStream(file);

                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);

                            fOutputStream.flush();
                            fOutputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }


                if (primary_list.get(0).is_primary == 1) {
                    is_primary.setText("");
                } else {
                    is_primary.setText("");
                }


                final boolean finalP;
                if (primary_list.get(0).is_primary == 1) {
                    sw.setChecked(true);
                    finalP = true;
                } else {
                    sw.setChecked(false);
                    finalP = false;
                }


                // Keeps the switch fixed at the primary doctor's stored state, like the main
                // branch's switch.
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sw.setChecked(finalP);

                    }
                });

                // The handler reads selected_doctor_id at click time, so it sees the primary
                // doctor's id assigned right after it.
                editDoctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("ID", String.valueOf(((HomeActivity) getActivity()).selected_doctor_id));
                        ((HomeActivity) getActivity()).onFragmentSelected("Doctor Edit");
                    }
                });

                ((HomeActivity) getActivity()).selected_doctor_id = primary_list.get(0).id;
            } else {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctor Add");
            }


        }

        // Wired in every branch, so adding a doctor is always available from this screen.
        addDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctor Add");
            }
        });


        // Asks for confirmation before deleting; setCancelable(false) means only Yes or Cancel
        // closes the dialog, not the back key or an outside tap.
        deleteDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Doctor");
                builder.setMessage("Are you sure you want to delete selected Doctor?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Deletes by the activity's selected id, which at this point is either the
                        // requested doctor or the primary doctor chosen by the fallback.
                        dataHelper.deleteDoctor(((HomeActivity) getActivity()).selected_doctor_id);

                        // After deletion the selected id is reset to 0 so no deleted id stays
                        // selected, then the "Doctors" screen is requested.
                        Toast.makeText(getActivity(), "You have successfully deleted doctor", Toast.LENGTH_SHORT).show();

                        ((HomeActivity) getActivity()).selected_doctor_id = 0;
                        ((HomeActivity) getActivity()).onFragmentSelected("Doctors");

                    }
                });


                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                final AlertDialog alert = builder.create();

                // Showing a dialog on an activity that is finishing can fail with a window token
                // error, so the dialog is shown only while the activity is still active.
                if (!getActivity().isFinishing() && !alert.isShowing()) {
                    alert.show();
                }


            }
        });


        // Builds a doctor picker dialog with one row per stored doctor; tapping a row selects that
        // doctor and requests the "Doctors" screen.
        doctorDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getActivity());
                // The transparent window background lets the layout's own background and shape
                // show instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_doctor_list);
                LinearLayout doctor_layout = (LinearLayout) dialog.findViewById(R.id.doctor_layout);

                DataHelper dh = new DataHelper(getActivity());

                String AllDoctors = "Select * from Doctor";
                // An empty table yields an empty list, and the dialog then opens with no rows.
                ArrayList<Doctor> doctorList = dh.getAllDoctors(AllDoctors);


                // Clears any children the layout already has so only the generated rows appear.
                doctor_layout.removeAllViews();
                for (int i = 0; i < doctorList.size(); i++) {

                    // A final per-iteration copy lets each row's click listener hold its own
                    // doctor instead of the loop index.
                    final Doctor doctor = doctorList.get(i);

                    final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent, so the row root's layout parameters from XML
                    // are not applied and addView gives it the LinearLayout defaults.
                    final View Viewlayout = mInflater.inflate(R.layout.list_doctor_dialog, null, false);
                    final TextView doctor_nameTxt = (TextView) Viewlayout.findViewById(R.id.doctor_name);

                    final RelativeLayout doctor_row_btn = (RelativeLayout) Viewlayout.findViewById(R.id.doctor_row_btn);

                    final CircleImageView list_image = (CircleImageView) Viewlayout.findViewById(R.id.doc_list_image);

                    doctor_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((HomeActivity) getActivity()).selected_doctor_id = doctor.id;
                            ((HomeActivity) getActivity()).onFragmentSelected("Doctors");
                            dialog.dismiss();

                        }
                    });

                    doctor_nameTxt.setText(doctor.doctor_name);


                    // These assignments overwrite the fragment-level image_filename and thumbnail,
                    // so after the loop they hold values from the last doctor that had them.
                    if (doctor.image_filename != null) {
                        image_filename = doctor.image_filename;
                    }

                    if (doctor.image != null) {
                        thumbnail = BitmapFactory.decodeByteArray(doctor.image, 0, doctor.image.length);

                        if (thumbnail != null) {

                            list_image.setImageBitmap(thumbnail);
                            // Each picker row with a decodable image also rewrites that doctor's
                            // JPEG file in the photo folder, the same way the profile photo is
                            // saved.
                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto",
                                    doctor.image_filename);
                            try {
                                OutputStream fOutputStream = new FileOutputStream(file);

                                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);

                                fOutputStream.flush();
                                fOutputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }

                    // Rows are appended in the order getAllDoctors returns them.
                    doctor_layout.addView(Viewlayout);

                }


                // Shown only after all rows are built, so the dialog opens fully populated.
                dialog.show();

            }
        });


        // Tapping this area is another route to the edit screen besides the editDoctor label.
        LinearLayout editModeClick = (LinearLayout) rootView.findViewById(R.id.editModeClick);
        editModeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctor Edit");
            }
        });


        // Opens the overflow menu built in docOption().
        docOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docOption();
            }
        });


        return rootView;
    }


    /**
     * Shows a small options menu pinned to the top-right corner with Home, Edit, Delete and Add
     * entries; each entry requests a screen from HomeActivity and closes the menu.
     */
    void docOption() {


        // Built on ctx rather than getActivity(), so the menu uses the context saved when the view
        // was created.
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);

        // The transparent decor background means only the menu layout's own drawables are visible.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_3dot_options);
        // Dim amount 0 leaves the screen behind the menu at full brightness.
        window.setDimAmount(0.0f); //0 for no dim to 1 for full dim
        // With TOP gravity, y is a pixel offset down from the top edge, so the menu sits 270 px
        // below the top of the window.
        wlp.y = 270;   //y position
        // The position change only takes effect once the modified attributes are written back to
        // the window.
        window.setAttributes(wlp);

        LinearLayout editLayout = (LinearLayout) dialog.findViewById(R.id.editLayout);
        LinearLayout deleteLayout = (LinearLayout) dialog.findViewById(R.id.deleteLayout);
        LinearLayout addLayout = (LinearLayout) dialog.findViewById(R.id.addLayout);
        LinearLayout homeLayout = (LinearLayout) dialog.findViewById(R.id.homeLayout);


        // Home requests the "Startup Page" screen and then closes the menu.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Startup Page");
                dialog.dismiss();

            }
        });


        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctor Edit");
                dialog.dismiss();

            }
        });


        // Opens the same confirmation as the delete label; the menu is dismissed right after,
        // while the separate confirmation dialog stays on screen.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Doctor");
                builder.setMessage("Are you sure you want to delete selected Doctor?");
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog parameter is the confirmation dialog, which shadows the menu
                        // dialog captured from the enclosing method.
                        dialog.dismiss();

                        // Deletes the currently selected doctor, resets the selected id to 0, and
                        // then requests the "Doctors" screen, matching the other delete handler.
                        dataHelper.deleteDoctor(((HomeActivity) getActivity()).selected_doctor_id);

                        Toast.makeText(getActivity(), "You have successfully deleted doctor", Toast.LENGTH_SHORT).show();

                        ((HomeActivity) getActivity()).selected_doctor_id = 0;
                        ((HomeActivity) getActivity()).onFragmentSelected("Doctors");

                    }
                });


                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                final AlertDialog alert = builder.create();

                // Guards the show call against a finishing activity, as in the other delete
                // handler.
                if (!getActivity().isFinishing() && !alert.isShowing()) {
                    alert.show();
                }

                // Closing the menu here does not close the confirmation, since they are separate
                // dialogs.
                dialog.dismiss();

            }
        });


        // Add requests the "Doctor Add" screen and then closes the menu.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctor Add");
                dialog.dismiss();

            }
        });


        // The menu appears only after all four entries have their handlers attached.
        dialog.show();


    }


}
