/*
 * Shows one pharmacy record from the local database on a profile screen and connects the screen's
 * controls to navigation in HomeActivity. onCreateView first looks up the pharmacy whose id
 * HomeActivity holds in selected_pharmacy_id. If that finds nothing, it falls back to the primary
 * pharmacy and writes that pharmacy's id back into selected_pharmacy_id; if there is no primary
 * pharmacy either, it asks HomeActivity for the "Pharmacy Add" screen. Stored image bytes are
 * decoded, shown, and written out again as a JPEG in the PharmacyPhoto folder under the record's
 * image filename. The edit, add, delete and switch actions all work by changing
 * selected_pharmacy_id and calling onFragmentSelected with a screen name, so HomeActivity holds
 * the shared selection and does the actual screen change.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.valrivik.modules.Pharmacy;
import com.valrivik.modules.Setting;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fragment whose whole setup happens in onCreateView, plus pharOption for the top-right menu; it
 * must be hosted by HomeActivity, since every handler casts getActivity() to it.
 */
public class PharmacyProfile extends Fragment {
    /**
     * Views bound once in onCreateView; the listeners and pharOption reach them through these
     * fields.
     */
    TextView date_created, date_modified, pharmacy_name, pharmacist_name, pharmacy_code, store_number, phone, address, city, state, zip_code, notes, addPharmacy, editPharmacy, deletePharmacy, pharmacyDropdown;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
/**
 * Last non-null image filename read from a record; starts as "" and is overwritten both while
 * loading the profile and while building the dropdown list.
 */
String image_filename = "";
    /**
     * Last bitmap decoded from record bytes; the profile load and each dropdown row reuse this
     * single field, so after the dropdown opens it holds the last row's image.
     */
    Bitmap thumbnail = null;
    CircleImageView profile_image;
    RelativeLayout title_bar4;
    int color2;
    /**
     * Activity captured when the view is created; pharOption builds its Dialog from it.
     */
    Context ctx;
Switch sw;
    ProgressDialog progressDialog;
    /**
     * Database helper used for the profile lookups and for both delete confirmations.
     */
    DataHelper dataHelper;
    /**
     * Inflates the layout, binds views, fills them from the chosen record and registers every
     * click listener; rootView is returned even when the method has just asked for "Pharmacy Add"
     * because no record exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pharmacy_profile, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // The helper must exist before the queries below run.
        dataHelper = new DataHelper(getActivity());
        ctx = getActivity();

        pharmacy_name = (TextView) rootView.findViewById(R.id.pharmacy_name);
        pharmacist_name = (TextView) rootView.findViewById(R.id.pharmacist_name);
        pharmacy_code = (TextView) rootView.findViewById(R.id.pharmacy_code);
        store_number = (TextView) rootView.findViewById(R.id.store_number);
        phone = (TextView) rootView.findViewById(R.id.phone);
        address = (TextView) rootView.findViewById(R.id.address);
        city = (TextView) rootView.findViewById(R.id.city);
        state = (TextView) rootView.findViewById(R.id.state);
        zip_code = (TextView) rootView.findViewById(R.id.zip_code);
        notes = (TextView) rootView.findViewById(R.id.notes);
        date_created = (TextView) rootView.findViewById(R.id.created);
        date_modified = (TextView) rootView.findViewById(R.id.modified);
        addPharmacy = (TextView) rootView.findViewById(R.id.addPharmacy);
        editPharmacy = (TextView) rootView.findViewById(R.id.editPharmacy);
        deletePharmacy = (TextView) rootView.findViewById(R.id.deletePharmacy);
        pharmacyDropdown = (TextView) rootView.findViewById(R.id.pharmacyDropdown);
        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);
        sw = (Switch) rootView.findViewById(R.id.switch1);
        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto"); // Create directory if missing
        if (!file.exists())
            file.mkdirs();
        // Fetched up front but read only when the selected-id lookup returns no rows.
        final ArrayList<Pharmacy> primary_pharmacy = dataHelper.getPrimaryPharmacy();
        dataHelper.getPrimaryPharmacy();
        // The query is built from the id HomeActivity currently holds; if no row has that id, for
        // example after a delete has reset it to 0, the list comes back empty and the
        // primary-pharmacy branch runs.
        final ArrayList<Pharmacy> selected_pharmacy = dataHelper.getPharmacyById("Select * from TblPharmacy where id=" + ((HomeActivity) getActivity()).selected_pharmacy_id);
        // Only the first returned row is shown; any further rows are ignored.
        if (selected_pharmacy.size() > 0) {

            pharmacy_name.setText(selected_pharmacy.get(0).pharmacy_name);
            pharmacist_name.setText(selected_pharmacy.get(0).pharmacist_name);
            pharmacy_code.setText(selected_pharmacy.get(0).pharmacy_code);
            store_number.setText(selected_pharmacy.get(0).store_number);
            phone.setText(selected_pharmacy.get(0).phone);
            notes.setText(selected_pharmacy.get(0).notes);
            date_modified.setText(selected_pharmacy.get(0).date_modified);
            date_created.setText(selected_pharmacy.get(0).date_created);
            address.setText(selected_pharmacy.get(0).address);
            city.setText(selected_pharmacy.get(0).city);
            state.setText(selected_pharmacy.get(0).state);
            zip_code.setText(selected_pharmacy.get(0).zip_code);
            // A null filename leaves image_filename at its earlier value, which is "" on first
            // load.
            if (selected_pharmacy.get(0).image_filename != null)
                image_filename = selected_pharmacy.get(0).image_filename;
            if (selected_pharmacy.get(0).image != null) {
                // decodeByteArray returns null when the bytes cannot be decoded as an image, which
                // is why the next check guards both the display and the file write.
                thumbnail = BitmapFactory.decodeByteArray(selected_pharmacy.get(0).image, 0, selected_pharmacy.get(0).image.length);

                if (thumbnail != null) {
                    profile_image.setImageBitmap(thumbnail);
                     // The file goes into the folder that was ensured just above, so that
                     // directory step has to come first; a file already there with the same name
                     // is overwritten each time this view is created.
                     File finalFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto", selected_pharmacy.get(0).image_filename);

                    // Any failure while writing is only printed; the image already set on
                    // profile_image stays on screen.
                    try {
                        FileOutputStream fos = new FileOutputStream(finalFile);
                        // Re-encodes the decoded bitmap as JPEG at quality 85 rather than copying
                        // the stored bytes, so the file on disk may differ in size and format from
                        // what the database holds.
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
            // p mirrors is_primary, where 1 means primary and any other value means not primary;
            // the switch is set before the listener is attached, so this first setChecked does not
            // trigger the revert.
            boolean p;
            if(selected_pharmacy.get(0).is_primary==1){
                sw.setChecked(true);
                p =true;
            }else{
                sw.setChecked(false);
                p =false;
            }
            // The anonymous listener can only capture an effectively final local, hence the copy;
            // with is_primary 1, a tap that turns the switch off is reset to true at once.
            final boolean finalP = p;
            // The switch is read-only here: any toggle is reverted
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Setting the switch back to the value it already had does not fire the
                    // listener again, so this does not recurse.
                    sw.setChecked(finalP);
                }
            });

            // Edit is wired only once a record has been shown; when the screen redirects to add,
            // the edit button has no listener.
            editPharmacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Edit");
                }
            });
        }else {
            // Primary-pharmacy fallback: same filling as above, then its id is stored in
            // selected_pharmacy_id so that edit and delete act on the record shown; with no
            // primary record at all, the screen jumps to "Pharmacy Add".
            if(primary_pharmacy.size()>0){
                pharmacy_name.setText(primary_pharmacy.get(0).pharmacy_name);
                pharmacist_name.setText(primary_pharmacy.get(0).pharmacist_name);
                pharmacy_code.setText(primary_pharmacy.get(0).pharmacy_code);
                store_number.setText(primary_pharmacy.get(0).store_number);
                phone.setText(primary_pharmacy.get(0).phone);
                notes.setText(primary_pharmacy.get(0).notes);
                date_modified.setText(primary_pharmacy.get(0).date_modified);
                date_created.setText(primary_pharmacy.get(0).date_created);
                address.setText(primary_pharmacy.get(0).address);
                city.setText(primary_pharmacy.get(0).city);
                state.setText(primary_pharmacy.get(0).state);
                zip_code.setText(primary_pharmacy.get(0).zip_code);
                if (primary_pharmacy.get(0).image_filename != null)
                    image_filename = primary_pharmacy.get(0).image_filename;
                if (primary_pharmacy.get(0).image != null) {
                    thumbnail = BitmapFactory.decodeByteArray(primary_pharmacy.get(0).image, 0, primary_pharmacy.get(0).image.length);

                    if (thumbnail != null) {
                        profile_image.setImageBitmap(thumbnail);
                        // Same JPEG rewrite as in the selected-record branch, keyed by the primary
                        // record's filename.
                        File finalFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto", primary_pharmacy.get(0).image_filename);

                        try {
                            FileOutputStream fos = new FileOutputStream(finalFile);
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
                boolean p;
                if(primary_pharmacy.get(0).is_primary==1){
                    sw.setChecked(true);
                    p =true;
                }else{
                    sw.setChecked(false);
                    p =false;
                }
                final boolean finalP = p;
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sw.setChecked(finalP);
                    }
                });
                editPharmacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Edit");
                    }
                });
                ((HomeActivity) getActivity()).selected_pharmacy_id = primary_pharmacy.get(0).id;
            }else {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Add");
            }
        }
        // Add is wired in every case, whichever branch ran.
        addPharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Add");
            }
        });

        // Delete asks for confirmation first; it removes whichever id selected_pharmacy_id holds,
        // which the fallback branch has set to the primary record when that record was the one
        // shown.
        deletePharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setTitle("Delete Pharmacy");
                build.setMessage("Are you sure you want to delete selected pharmacy?");
                // Not cancelable, so the user has to pick Yes or Cancel to close the dialog.
                build.setCancelable(false);

                build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the delete, the id is reset to 0 and the "Pharmacy" screen is
                        // requested again; that reload then shows the primary pharmacy or moves on
                        // to the add screen.
                        dataHelper.deletePharmacy(((HomeActivity) getActivity()).selected_pharmacy_id);
                        Toast toast= Toast.makeText(getActivity(),
                                "You have successfully deleted pharmacy", Toast.LENGTH_SHORT);
                        toast.show();
                        ((HomeActivity) getActivity()).selected_pharmacy_id = 0;
                        ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
                    }
                });
                build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = build.create();
// show it
                if (!getActivity().isFinishing()) {
                    if (!alert.isShowing())
                        alert.show();
                }
            }
        });
        // Each tap builds a fresh dialog listing every row in TblPharmacy, one inflated row view
        // per pharmacy, in the order the query returns them.
        pharmacyDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(getActivity());
                // A transparent window background lets the dialog layout's own shape and
                // background show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_pharmacy_list);

                LinearLayout pharmacy_layout = (LinearLayout) dialog.findViewById(R.id.pharmacy_layout);

                // A local helper that shadows the field; it is used only for this list query.
                DataHelper dataHelper = new DataHelper(getActivity());
                ArrayList<Pharmacy> pharmacyList = dataHelper.getAllPharmacy("Select * from TblPharmacy");
                // Clears the container so it holds only the rows added by this loop.
                pharmacy_layout.removeAllViews();
                for (int i = 0; i < pharmacyList.size(); i++) {

                    // Made final so the row's click listener can capture this pharmacy.
                    final Pharmacy plist = pharmacyList.get(i);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; the row is attached to pharmacy_layout at the end
                    // of each pass.
                    View mLinearView = inflater.inflate(R.layout.list_pharmacy_dialog, null, false);


                    TextView pharmacy_name = (TextView) mLinearView.findViewById(R.id.pharmacy_name);
                    RelativeLayout pharmacy_row_btn = (RelativeLayout) mLinearView.findViewById(R.id.pharmacy_row_btn);
                    CircleImageView phar_list_image = (CircleImageView) mLinearView.findViewById(R.id.phar_list_image);
                    // Choosing a row makes it the selected pharmacy, asks HomeActivity to show
                    // "Pharmacy" again so the profile reloads with that record, then closes the
                    // list.
                    pharmacy_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((HomeActivity) getActivity()).selected_pharmacy_id = plist.id;
                            ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
                            dialog.dismiss();
                        }
                    });
                    pharmacy_name.setText(plist.pharmacy_name);
                    // These writes change the fragment-wide image_filename and thumbnail fields,
                    // not row-local values.
                    if (plist.image_filename != null)
                        image_filename = plist.image_filename;
                    if (plist.image != null) {
                        thumbnail = BitmapFactory.decodeByteArray(plist.image, 0, plist.image.length);

                        if (thumbnail != null) {
                            phar_list_image.setImageBitmap(thumbnail);
                            // Every row that has a decodable image also rewrites its JPEG file, so
                            // opening the list refreshes the photos of all pharmacies on disk.
                            File finalFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto", plist.image_filename);

                            try {
                                FileOutputStream fos = new FileOutputStream(finalFile);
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
                    // A row with no image, or with bytes that fail to decode, is still added with
                    // just its name.
                    pharmacy_layout.addView(mLinearView);
                }


                dialog.show();

            }
        });

        // Opens the same actions as the on-screen buttons through the small options dialog.
        LinearLayout pharmacyOption = (LinearLayout)rootView.findViewById(R.id.pharOption);
        pharmacyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pharOption();
            }
        });

        // Tapping this area also leads to the edit screen, like the edit button.
        LinearLayout editModeClick = (LinearLayout)rootView.findViewById(R.id.editModeClick);
        editModeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Edit");
            }
        });
        return rootView;
    }

    // Three-dot options menu shown at the top right corner
    void pharOption() {
        // Built from ctx, the activity captured in onCreateView.
        final Dialog dialog = new Dialog(ctx);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchored to the top-right corner with no background dimming; the y offset of 270 pixels
        // is measured down from that top edge.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setDimAmount(0.0f);
        wlp.y = 270;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_3dot_options);

        LinearLayout editLayout = (LinearLayout) dialog.findViewById(R.id.editLayout);
        LinearLayout deleteLayout = (LinearLayout) dialog.findViewById(R.id.deleteLayout);
        LinearLayout addLayout = (LinearLayout) dialog.findViewById(R.id.addLayout);
        LinearLayout homeLayout = (LinearLayout) dialog.findViewById(R.id.homeLayout);
        // Home leaves the pharmacy screens for "Startup Page" and closes the menu.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Startup Page");
                dialog.dismiss();
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Edit");
                dialog.dismiss();
            }
        });
        // Same confirmation and delete flow as the on-screen delete button, started from the menu.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setTitle("Delete Pharmacy");
                build.setMessage("Are you sure you want to delete selected pharmacy?");
                build.setCancelable(false);

                build.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Uses the fragment's dataHelper field, so this only works after
                        // onCreateView has run.
                        dataHelper.deletePharmacy(((HomeActivity) getActivity()).selected_pharmacy_id);
                        Toast toast= Toast.makeText(getActivity(),
                                "You have successfully deleted pharmacy", Toast.LENGTH_SHORT);
                        toast.show();
                        ((HomeActivity) getActivity()).selected_pharmacy_id = 0;
                        ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
                    }
                });
                build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = build.create();
                if (!getActivity().isFinishing()) {
                    if (!alert.isShowing())
                        alert.show();
                }
                // The menu closes right after the confirmation opens, leaving only the alert on
                // screen.
                dialog.dismiss();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Add");
                dialog.dismiss();
            }
        });
        // Each call creates and shows a new menu dialog; nothing keeps a reference to it once it
        // is dismissed.
        dialog.show();
    }
}
