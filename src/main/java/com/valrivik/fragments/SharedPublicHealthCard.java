/*
 * Builds a read-only health card from the shared copies of a person's records and stacks up to
 * eleven section views into one container, in an order read from preferences. onCreateView fills
 * the profile header from the first shared user row, then displaySection calls one healthCard
 * builder for each position that matches a section. Each builder inflates its section, wires a
 * title click that flips a persisted collapse flag, and calls a display method that queries
 * DataHelper and inflates one row view per record. Show-more links rebuild a list with a larger
 * row limit and keep the expanded state in fragment fields. Decoded photos are also written out as
 * JPEG files, and onResume and onStop swap the host activity's two toolbars.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Allergies;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.EmergencyContact;
import com.valrivik.modules.FamilyHistory;
import com.valrivik.modules.HealthFacility;
import com.valrivik.modules.Immunization;
import com.valrivik.modules.Insurance;
import com.valrivik.modules.MedicalHistory;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.modules.SurgeryHistory;
import com.valrivik.modules.Test;
import com.valrivik.modules.UserList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment has to be hosted by HomeActivity. onCreateView, the back arrow and the onStop and
 * onResume toolbar swaps all cast the activity to that class, so any other host throws
 * ClassCastException on the first of these to run.
 */
public class SharedPublicHealthCard extends Fragment {
    /**
     * Static, so every instance of this fragment shares it, and it holds whichever activity
     * onCreateView assigned last. Every section builder, row inflater, toast and toolbar swap
     * reads it, so it must be set before any of them runs.
     */
    static Context ctx;
    TextView txtDoctor;
    CircleImageView contact_image;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    /**
     * Scratch bitmap shared by the emergency-contact and doctor rows. Each row with an image
     * overwrites it before showing and saving it, so it only holds the most recently decoded
     * photo.
     */
    Bitmap thumbnail = null;
    /**
     * Created in onCreateView. Every display method and every delete click queries or writes
     * through this helper, so none of them may run before onCreateView.
     */
    DataHelper dataHelper;
    String[] arr_phc_files={"insurance", "user", "medical_history", "symptom_list", "allergies", "surgery_history", "health_facility",
            "doctor_specialty", "immunization", "family_history", "emergency_contact","doctor"};
    TextView profile_name, profile_bdate, profile_gender, profile_btype;
    CircleImageView profile_image;
    ProgressDialog progressDialog;
    /**
     * Containers that the matching section builders assign when they inflate their sections;
     * collector_layout is the outer container that onCreateView assigns and displaySection fills.
     */
    LinearLayout viewAllergyLayout, viewMedHistLayout, viewFamilyLayout, viewImmuniLayout, viewEmergencyLayout,
            viewSurgeryLayout, viewInsuranceLayout, viewFacilityLayout, collector_layout;
    ArrayList<UserList> userList;
    Button view_profile;
    int color2;
    RelativeLayout title_bar4;
    TextView txtSurgery;
    /**
     * One flag per section that has a show-more link, true while that list shows its larger limit.
     * They live on the fragment, so a section built again keeps the last state even though its
     * link text starts from the layout default.
     */
    boolean isMedicShowing = false;
    boolean isImmuniShowing = false;
    boolean isVitalsShowing = false;
    boolean isDocShowing = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_shared_public_health_card, container, false);
        Log.d("category", ": "+((HomeActivity) getActivity()).selectedCategory);
        // Assigned before any section is built, because every builder and display method uses ctx
        // to get a layout inflater.
        ctx = getActivity();
        dataHelper=new DataHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        profile_name = view.findViewById(R.id.profile_name);
        profile_bdate = view.findViewById(R.id.profile_bdate);
        profile_gender = view.findViewById(R.id.profile_gender);
        profile_btype = view.findViewById(R.id.profile_btype);
        profile_image = view.findViewById(R.id.profile_image);
        view_profile = view.findViewById(R.id.view_profile);
        collector_layout = view.findViewById(R.id.collector_layout);

        // The profile button is hidden on this card, and no click listener is set for it here.
        view_profile.setVisibility(View.GONE);
        // Only the first row of the shared user list is used. When the list is empty the header
        // fields keep whatever text and image the layout defines.
        userList = dataHelper.getSharedUser();
        if(userList.size()>0){
            // A null field shows "N/A", but an empty string is shown as it is, leaving the field
            // blank.
            profile_bdate.setText(userList.get(0).birthdate == null ? "N/A" : userList.get(0).birthdate);
            profile_gender.setText(userList.get(0).gender == null ? "N/A" : userList.get(0).gender);
            profile_btype.setText(userList.get(0).blood_type == null ? "N/A" : userList.get(0).blood_type);
            profile_name.setText(userList.get(0).user_name==null?"N/A":userList.get(0).user_name);
            UserList contList = userList.get(0);
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and in that
            // case nothing is shown or saved. The image is placed in the view before the file
            // write, so a failed write still leaves the photo on screen.
            if (contList.image != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(contList.image, 0, contList.image.length);
                if (bitmap != null)
                {
                    profile_image.setImageBitmap(bitmap);
                    try {
                        // fileInFolder throws IOException when image_filename would resolve
                        // outside the UserPhoto folder. A null file name makes the File
                        // constructor throw NullPointerException, which the last catch takes, so
                        // no file is written.
                        File file = fileInFolder("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", contList.image_filename);
                        OutputStream fOutputStream = new FileOutputStream(file);
                        // JPEG at quality 85. FileOutputStream truncates an existing file of the
                        // same name, so each view of the card replaces the earlier copy.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }


        TextView arrowBack = view.findViewById(R.id.arrowBack);
        // The back arrow asks HomeActivity to switch to its "Share" screen instead of popping this
        // fragment off a back stack.
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Share");
            }
        });

        // Called after the header is filled. Sections are appended below the header in the order
        // that displaySection settles.
        displaySection();
        return view;
    }

    void displaySection()
    {
        // Cleared first, so a second call rebuilds the sections rather than appending a duplicate
        // set below the old ones.
        collector_layout.removeAllViews();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        // The defaults 0 to 10 give the order emergency, allergy, medical history, vitals,
        // medications, insurance, surgery, family, facility, immunization, doctor when nothing has
        // been saved. A saved value moves that section to the matching slot of the loop below.
        int emergency = sharedpreferences.getInt("healthEmergency", 0);
        int allergy = sharedpreferences.getInt("healthAllergy", 1);
        int medicalhistory = sharedpreferences.getInt("healthMedicalHistory", 2);
        int vitals = sharedpreferences.getInt("healthVitals", 3);
        int medications = sharedpreferences.getInt("healthMedications", 4);
        int insurance = sharedpreferences.getInt("healthInsurance", 5);
        int surgery = sharedpreferences.getInt("healthSurgery", 6);
        int family = sharedpreferences.getInt("healthFamily", 7);
        int facility = sharedpreferences.getInt("healthFacility", 8);
        int immuni = sharedpreferences.getInt("healthImmuni", 9);
        int doctor = sharedpreferences.getInt("healthDoctor", 10);

        // Add the sections in the saved position order
        for(int x=0;x<11;x++)
        {
            // For each slot the else-if chain checks sections in a fixed priority, so only one
            // section can be added per slot. If insurance and emergency both hold 0, insurance is
            // added at x = 0 and emergency is never added, because its value matches no other
            // slot. A value outside 0 to 10 likewise drops that section.
            if(insurance==x)
                healthCardInsurance(collector_layout);
            else if(doctor==x)
                healthCardDoctor(collector_layout,"3");
            else if(medicalhistory==x)
                healthCardMedicalHistory(collector_layout);
            else if(allergy==x)
                healthCardAllergy(collector_layout);
            else if(surgery==x)
                healthCardSurgery(collector_layout);
            else if(facility==x)
                healthCardFacility(collector_layout);
            else if(vitals==x)
                healthCardVitals(collector_layout);
            else if(immuni==x)
                healthCardImmunization(collector_layout);
            else if(emergency==x)
                healthCardEmergency(collector_layout);
            else if(family==x)
                healthCardFamily(collector_layout);
            else if(medications==x)
                healthCardMedic(collector_layout);

        }
    }
    /**
     * Builds the medications section. It collapses the body when the stored flag says so and shows
     * the three most recent taken dates. The show-more link toggles between 3 and 99 dates and
     * fixes the list height while expanded.
     */
    void healthCardMedic(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View medicLayout = layoutInflater.inflate(R.layout.health_card_medications_layout, null, false);
        LinearLayout medicBlackEllip = medicLayout.findViewById(R.id.medicBlackEllip);
        RelativeLayout dynamicHeight = medicLayout.findViewById(R.id.dynamicHeight);
        LinearLayout medicLayouts = medicLayout.findViewById(R.id.medicLayout);
        LinearLayout viewMedicLayout = medicLayout.findViewById(R.id.viewMedicLayout);
        TextView medicShowMore = medicLayout.findViewById(R.id.medicShowMore);
        LinearLayout medicTitle = medicLayout.findViewById(R.id.medicTitle);
        // One editor is created per section build and shared by every click on its title. commit()
        // writes synchronously, so the flag is on disk before the click returns.
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        medicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag rather than the view's visibility, flips it, and applies
                // the matching visibility. The collapsed or expanded state therefore survives the
                // next build of the card through the check further down.
                if (sharedpreferences.getBoolean("MedicationsCollapse", false))
                {
                    editor.putBoolean("MedicationsCollapse", false);
                    medicLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("MedicationsCollapse", true);
                    medicLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        // The ellipsis control in the section header is hidden on this card.
        medicBlackEllip.setVisibility(View.GONE);
        medicShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The container is cleared here because displayMedicLimit only appends date
                // blocks; without this, a click would add the new list under the old one.
                viewMedicLayout.removeAllViews();
                if (isMedicShowing) {
                    displayMedicLimit(viewMedicLayout,"3");
                    isMedicShowing = false;
                    medicShowMore.setText("SHOW MORE");
                    // Going back to three dates returns the scroll area to wrap-content height and
                    // calls requestLayout so the change takes effect.
                    dynamicHeight.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    dynamicHeight.requestLayout();
                } else {
                    displayMedicLimit(viewMedicLayout,"99");
                    isMedicShowing = true;
                    medicShowMore.setText("SHOW LESS");
                    ViewGroup.LayoutParams layoutParams = dynamicHeight.getLayoutParams();
                    // Expanded, the area is pinned to 700 pixels so up to 99 date blocks fit in a
                    // fixed-height region instead of stretching the whole card.
                    layoutParams.height = 700;
                    dynamicHeight.setLayoutParams(layoutParams);

                }
            }
        });

        // Applies the persisted collapse state at build time, so a section collapsed earlier stays
        // collapsed when the card is shown again.
        if (sharedpreferences.getBoolean("MedicationsCollapse", false)){
            medicLayouts.setVisibility(View.GONE);
        }

        viewMedicLayout.removeAllViews();
        // The first build always uses the three-date limit, whatever isMedicShowing holds from an
        // earlier build.
        displayMedicLimit(viewMedicLayout,"3");


        // Appended at the end of the collector, so the position chosen in displaySection decides
        // where the section appears.
        hscoll.addView(medicLayout);
    }
    /**
     * The outer query keeps only taken doses (status 'T') and groups them by taken_date, newest
     * taken_timestamp first, so each result row stands for one day. The limit string is appended
     * as the LIMIT clause; callers pass "3" or "99". Each day then becomes a collapsible block
     * filled by a second query.
     */
    void displayMedicLimit(LinearLayout viewMedicLayout,String limit){
        ArrayList<ScheduledMeds> scheduleMedicine = dataHelper.getScheduleSharedOnlyByQuery("SELECT ScheduleShared.* FROM " +
                "MedicineShared INNER JOIN ScheduleShared ON MedicineShared.id = ScheduleShared.mid where ScheduleShared.status = 'T' group by ScheduleShared.taken_date order by taken_timestamp desc limit " + limit);
        for (int x=0;x<scheduleMedicine.size();x++){
            ScheduledMeds list=scheduleMedicine.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View medicTypeLayout = layoutInflater.inflate(R.layout.health_card_medic_date, null, false);

            RelativeLayout toggleMedic = medicTypeLayout.findViewById(R.id.toggleMedic);
            LinearLayout medicListLayout = medicTypeLayout.findViewById(R.id.medicListLayout);
            TextView medicDate = medicTypeLayout.findViewById(R.id.medicDate);
            TextView toggleIcon = medicTypeLayout.findViewById(R.id.toggleIcon);
            // Each date block toggles on its own: a click hides or shows its medicine rows and
            // swaps the arrow drawable to match.
            toggleMedic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (medicListLayout.getVisibility() == View.VISIBLE) {
                        medicListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        medicListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            SimpleDateFormat sdf = null;

            try{
                // taken_date is parsed as "MMM dd yyyy" under the device's default locale and
                // shown as "MM/dd/yyyy". If parsing fails, the exception is only printed and the
                // date view keeps its layout text.
                sdf = new SimpleDateFormat("MMM dd yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
                Date d = sdf.parse(list.taken_date);
                String formattedTime = sdf1.format(d);
                medicDate.setText(formattedTime);
            }catch (ParseException e){
                e.printStackTrace();
            }

            // Quotes are doubled so the value stays a single SQL literal
            String takenDate = String.valueOf(list.taken_date).replace("'", "''");
            // Loads every taken dose for this day, newest first, leaving out rows whose
            // does_amount is 'Test'. The rows are listed under the date heading.
            ArrayList<ScheduledMeds> scheduleMedicines = dataHelper.getScheduleSharedOnlyByQuery("SELECT * FROM ScheduleShared where status = 'T' and taken_date = '" + takenDate +"' and does_amount != 'Test' order by taken_timestamp desc");
            for (int a=0;a<scheduleMedicines.size();a++) {
                ScheduledMeds li = scheduleMedicines.get(a);
                LayoutInflater layoutInflaterList = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View medicList = layoutInflaterList.inflate(R.layout.health_card_medic_list, null, false);
                TextView medicine = medicList.findViewById(R.id.medicine);
                TextView dose = medicList.findViewById(R.id.dose);
                // dose_qty must hold a number. It is parsed as a double and cast to int, so "2.5"
                // shows as 2 and "1.0" as 1.
                int number = (int) Double.parseDouble(li.dose_qty);
                String str = String.valueOf(number);
                Log.d("bbb",String.valueOf(number));
                Log.d("name3232","name " + li.medicine.name);
                medicine.setText(li.medicine.name);
                dose.setText(str);
                medicListLayout.addView(medicList);
            }
            viewMedicLayout.addView(medicTypeLayout);
        }
    }

    /**
     * Builds the family history section. It has the same collapse handling as the other sections,
     * keyed "FamilyCollapse", and hides the add button and the ellipsis, so the list can only be
     * viewed.
     */
    void healthCardFamily(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View familyLayout = layoutInflater.inflate(R.layout.health_card_family_history, null, false);
        viewFamilyLayout = familyLayout.findViewById(R.id.viewFamilyLayout);
        Button addFamily = familyLayout.findViewById(R.id.addFamily);

        LinearLayout familyBlackEllip = familyLayout.findViewById(R.id.familyBlackEllip);
        LinearLayout familyLayouts = familyLayout.findViewById(R.id.familyLayout);
        LinearLayout familyTitle = familyLayout.findViewById(R.id.familyTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        familyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("FamilyCollapse", false))
                {
                    editor.putBoolean("FamilyCollapse", false);
                    familyLayouts.setVisibility(View.VISIBLE);
                }
                else {
                    editor.putBoolean("FamilyCollapse", true);
                    familyLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        familyBlackEllip.setVisibility(View.GONE);
        addFamily.setVisibility(View.GONE);
        if (sharedpreferences.getBoolean("FamilyCollapse", false))
            familyLayouts.setVisibility(View.GONE);
        // Shown with isEditMode false, so each row's edit and delete strip is hidden.
        displayFamily(viewFamilyLayout, false);

        hscoll.addView(familyLayout);
    }
    /**
     * Rebuilds the family list from scratch: it clears the container, reads every row of
     * FamilyHistoryShared, and inflates one row with name, relationship and illness for each. The
     * isEditMode flag only decides whether the per-row edit strip is visible.
     */
    void displayFamily(LinearLayout viewFamilyLayout, Boolean isEditMode){
        viewFamilyLayout.removeAllViews();
        ArrayList<FamilyHistory> familyList = dataHelper.getAllFamilyHistory("Select * from FamilyHistoryShared ");
        Log.d("familyList", String.valueOf(familyList.size()));
        for (int y = 0; y < familyList.size(); y++) {
            final FamilyHistory alist = familyList.get(y);
            LayoutInflater flayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewfamilyList = flayoutInflater.inflate(R.layout.health_card_family_history_list, null, false);
            RelativeLayout editModeFamily = viewfamilyList.findViewById(R.id.editModeFamily);
            TextView btnEditFamily = viewfamilyList.findViewById(R.id.btnEditFamily);
            TextView btnDeleteFamily = viewfamilyList.findViewById(R.id.btnDeleteFamily);
            TextView txtName = viewfamilyList.findViewById(R.id.txtName);
            TextView txtRelationship = viewfamilyList.findViewById(R.id.txtRelationship);
            TextView txtIllness = viewfamilyList.findViewById(R.id.txtIllness);
            txtName.setText(alist.name);
            txtRelationship.setText(alist.relationship);
            txtIllness.setText(alist.illness);
            if (isEditMode) {
                editModeFamily.setVisibility(View.VISIBLE);
            } else {
                editModeFamily.setVisibility(View.GONE);
            }
            btnEditFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            btnDeleteFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the row by id, then rebuilds the whole list from the table so the
                    // removed entry disappears. The rebuilt list is always in view mode.
                    boolean isDeleted = dataHelper.deleteFamilyHistory(alist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displayFamily(viewFamilyLayout, false);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });
            viewFamilyLayout.addView(viewfamilyList);
        }
    }

    /**
     * Builds the emergency contact section. Its edit/save button and ellipsis are hidden, and the
     * body collapses when "EmergencyCollapse" is set.
     */
    void healthCardEmergency(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emergencyLayout = layoutInflater.inflate(R.layout.health_card_emergency_layout, null, false);
        LinearLayout emerBlackEllip = emergencyLayout.findViewById(R.id.emerBlackEllip);
        LinearLayout emergencyLayouts = emergencyLayout.findViewById(R.id.emergencyLayout);
        Button editSaveBtn = emergencyLayout.findViewById(R.id.editSaveBtn);
        viewEmergencyLayout = emergencyLayout.findViewById(R.id.viewEmergencyLayout);
        LinearLayout emergencyTitle = emergencyLayout.findViewById(R.id.emergencyTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        emergencyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("EmergencyCollapse", false))
                {
                    editor.putBoolean("EmergencyCollapse", false);
                    emergencyLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("EmergencyCollapse", true);
                    emergencyLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        emerBlackEllip.setVisibility(View.GONE);
        editSaveBtn.setVisibility(View.GONE);

        if (sharedpreferences.getBoolean("EmergencyCollapse", false))
            emergencyLayouts.setVisibility(View.GONE);

        displayEmergencyContact(viewEmergencyLayout, false);
        hscoll.addView(emergencyLayout);
    }
    /**
     * Clears the container and adds one row per EmergencyContactShared record with name, phone,
     * relationship and email. A contact with image bytes also gets its photo shown and saved to
     * the ContactPhoto folder.
     */
    void displayEmergencyContact(LinearLayout viewEmergencyLayout,boolean isEditMode){
        viewEmergencyLayout.removeAllViews();
        ArrayList<EmergencyContact> contactList = dataHelper.getEmergencyContact("Select * from EmergencyContactShared ");
        for (int c = 0; c < contactList.size(); c++) {
            final EmergencyContact contList = contactList.get(c);
            LayoutInflater clayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewcontList = clayoutInflater.inflate(R.layout.health_card_emergency_list, null, false);

            CircleImageView contactListImage = viewcontList.findViewById(R.id.contact_list_image);
            TextView txtName = viewcontList.findViewById(R.id.txtName);
            TextView txtPhone = viewcontList.findViewById(R.id.txtPhone);
            TextView txtRelationship = viewcontList.findViewById(R.id.txtRelationship);
            TextView txtEmail = viewcontList.findViewById(R.id.txtEmail);
            TextView btnEditContact = viewcontList.findViewById(R.id.btnEditContact);
            TextView btnDeleteContact = viewcontList.findViewById(R.id.btnDeleteContact);
            RelativeLayout editModeLayout = viewcontList.findViewById(R.id.editModeLayout);

            txtName.setText(contList.name);
            txtPhone.setText(contList.phone);
            txtRelationship.setText(contList.relationship);
            txtEmail.setText(contList.email);

            // A contact without image bytes keeps the layout's default picture. Bytes that cannot
            // be decoded leave the thumbnail null, and then nothing is shown or saved.
            if (contList.image != null) {
                thumbnail = BitmapFactory.decodeByteArray(contList.image, 0, contList.image.length);
                if (thumbnail != null) {
                    contactListImage.setImageBitmap(thumbnail);
                    try {
                        // fileInFolder rejects an image_filename that resolves outside
                        // ContactPhoto. Any exception from the path check or the write is only
                        // printed, and the photo stays on screen.
                        File file = fileInFolder("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", contList.image_filename);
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

            if (isEditMode){
                editModeLayout.setVisibility(View.VISIBLE);
            }else {
                editModeLayout.setVisibility(View.GONE);
            }

            btnEditContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            btnDeleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by contact id and rebuilds the list in view mode. The list is
                    // reloaded from the table, so it matches what the helper kept whether or not
                    // the delete succeeded.
                    boolean isDeleted = dataHelper.deleteEmergencyContact(contList.id);
                    Log.d("isDeleted", String.valueOf(isDeleted));
                    displayEmergencyContact(viewEmergencyLayout,false);
                    Toast.makeText(ctx, "Emergency Contact has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            viewEmergencyLayout.addView(viewcontList);
        }
    }

    /**
     * Builds the immunization section: the collapse toggle keyed "ImmuniCollapse", two text links
     * that open pages in a browser, and a show-more link that switches between 3 and 30
     * immunization types.
     */
    void healthCardImmunization(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View immuniLayout = layoutInflater.inflate(R.layout.health_card_immunization_layout, null, false);

        LinearLayout immuBlackEllip = immuniLayout.findViewById(R.id.immuBlackEllip);
        LinearLayout immuniLayouts = immuniLayout.findViewById(R.id.immuniLayout);
        viewImmuniLayout = immuniLayout.findViewById(R.id.viewImmuniLayout);
        TextView immuniShowMore = immuniLayout.findViewById(R.id.immuniShowMore);
        TextView immunizationLink = immuniLayout.findViewById(R.id.immunizationLink);
        TextView vaccineLink = immuniLayout.findViewById(R.id.vaccineLink);

        LinearLayout immuniTitle = immuniLayout.findViewById(R.id.immuniTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        immuniTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("ImmuniCollapse", false))
                {
                    editor.putBoolean("ImmuniCollapse", false);
                    immuniLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("ImmuniCollapse", true);
                    immuniLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        // Both links go through goToUrl, which hands the address to whatever app handles
        // ACTION_VIEW.
        immunizationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("https://www.cdc.gov/vaccines/schedules/hcp/imz/adult.html");

            }
        });
        vaccineLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToUrl("https://www.vaccines.gov");

            }
        });
        immuBlackEllip.setVisibility(View.GONE);
        immuniShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No removeAllViews is needed here because displayImmuniLimit clears the container
                // itself before adding rows.
                if (isImmuniShowing) {
                    displayImmuniLimit(viewImmuniLayout, false,"3");
                    isImmuniShowing = false;
                    immuniShowMore.setText("SHOW MORE");
                } else {
                    displayImmuniLimit(viewImmuniLayout, false,"30");
                    isImmuniShowing = true;
                    immuniShowMore.setText("SHOW LESS");

                }
            }
        });
        if ( sharedpreferences.getBoolean("ImmuniCollapse", false))
            immuniLayouts.setVisibility(View.GONE);
        // The first build always lists at most three types, whatever isImmuniShowing holds.
        displayImmuniLimit(viewImmuniLayout, false,"3");

        hscoll.addView(immuniLayout);
    }
    /**
     * Builds an ACTION_VIEW intent for the parsed URI. startActivity throws
     * ActivityNotFoundException if no installed app can open it.
     */
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
    /**
     * Joins name onto folder and accepts the result only if its canonical path begins with the
     * folder's canonical path plus a separator. With folder ".../UserPhoto", the name "a.jpg"
     * gives ".../UserPhoto/a.jpg" and passes. The name "../a.jpg" canonicalizes to
     * ".../Documents/a.jpg" and throws IOException. The trailing separator also stops a sibling
     * such as ".../UserPhotoX" from matching.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File base = new File(folder);
        File file = new File(base, name);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
    /**
     * Clears the container, then loads up to limit distinct immunization names; callers pass "3"
     * or "30". Each name becomes a collapsible block whose rows come from a second query for that
     * name. isEditMode only controls each row's edit strip.
     */
    void displayImmuniLimit(LinearLayout viewImmuniLayout,Boolean isEditMode,String limit){
        viewImmuniLayout.removeAllViews();
        // GROUP BY immunization returns one row per distinct name, so the limit counts types
        // rather than individual doses.
        ArrayList<Immunization> immuTypeList = dataHelper.getAllImmunization("select * from ImmunizationShared group by immunization limit " + limit);
        for (int z = 0; z < immuTypeList.size(); z++) {
            final Immunization list = immuTypeList.get(z);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View immuTypeLayout = layoutInflater.inflate(R.layout.health_card_immunization_type, null, false);

            TextView type = immuTypeLayout.findViewById(R.id.immuType);
            type.setText(list.immunization);

            RelativeLayout toggleImmuni = immuTypeLayout.findViewById(R.id.toggleImmuni);
            LinearLayout immuListLayout = immuTypeLayout.findViewById(R.id.immuListLayout);
            TextView toggleIcon = immuTypeLayout.findViewById(R.id.toggleIcon);
            toggleImmuni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (immuListLayout.getVisibility() == View.VISIBLE) {
                        immuListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        immuListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

              // Quotes are doubled so the value stays a single SQL literal
              String query = "select * from ImmunizationShared where immunization = '" + String.valueOf(list.immunization).replace("'", "''") +"' ";
              Log.d("query",query);
                // Loads every dose of this immunization type; each becomes a row with facility
                // name and date.
                ArrayList<Immunization> immuList = dataHelper.getAllImmunization(query);
                Log.d("size",String.valueOf(immuList.size()));
                if(immuList.size()>0) {
                    for (int c = 0; c < immuList.size(); c++) {
                        final Immunization alist = immuList.get(c);
                        Log.d("immuni",alist.immunization);
                        LayoutInflater ilayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View viewimmuList = ilayoutInflater.inflate(R.layout.health_card_immunization_list, null, false);
                        TextView facility = viewimmuList.findViewById(R.id.facility);
                        TextView date = viewimmuList.findViewById(R.id.date);

                        facility.setText(alist.facility_name);
                        date.setText(alist.date);

                        RelativeLayout editModeImmuni = viewimmuList.findViewById(R.id.editModeImmuni);
                        if (isEditMode) {
                            editModeImmuni.setVisibility(View.VISIBLE);
                        } else {
                            editModeImmuni.setVisibility(View.GONE);
                        }
                        TextView btnEditImuni = viewimmuList.findViewById(R.id.btnEditImuni);
                        TextView btnDeleteImmuni = viewimmuList.findViewById(R.id.btnDeleteImmuni);
                        btnEditImuni.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        btnDeleteImmuni.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deletes the dose by id and rebuilds the list with the three-type
                                // limit. The show-more text and the isImmuniShowing flag are left
                                // as they were.
                                boolean isDeleted = dataHelper.deleteImmunization(alist.id);
                                displayImmuniLimit(viewImmuniLayout, false,"3");
                                Log.d("isDeleted", String.valueOf(isDeleted));
                            }
                        });
                        immuListLayout.addView(viewimmuList);

                    }
                }
            // When more than two types are listed, each type's dose list starts hidden. With two
            // types they start open; with three or more they start closed, and the user opens them
            // one at a time through the toggle.
            if(immuTypeList.size()>2) {
                immuListLayout.setVisibility(View.GONE);
            }
                viewImmuniLayout.addView(immuTypeLayout);
            }
    }

    /**
     * Builds the vitals section. It works like the medications section: collapse keyed
     * "VitalsCollapse" and a show-more link that switches between 3 and 99 test dates. Unlike
     * medications, it leaves the list height unchanged.
     */
    void healthCardVitals(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vitalsLayout = layoutInflater.inflate(R.layout.health_card_vitals_layout, null, false);

        LinearLayout vitalsBlackEllip = vitalsLayout.findViewById(R.id.vitalsBlackEllip);
        LinearLayout vitalsLayouts = vitalsLayout.findViewById(R.id.vitalsLayout);
        LinearLayout viewVitalsLayout = vitalsLayout.findViewById(R.id.viewVitalsLayout);
        TextView vitalsShowMore = vitalsLayout.findViewById(R.id.vitalsShowMore);

        LinearLayout vitalsTitle = vitalsLayout.findViewById(R.id.vitalsTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        vitalsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("VitalsCollapse", false))
                {
                    editor.putBoolean("VitalsCollapse", false);
                    vitalsLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("VitalsCollapse", true);
                    vitalsLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        vitalsBlackEllip.setVisibility(View.GONE);
        vitalsShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared here because displayVitalsLimit only appends date blocks.
                viewVitalsLayout.removeAllViews();
                if (isVitalsShowing) {
                    displayVitalsLimit(viewVitalsLayout,"3");
                    isVitalsShowing = false;
                    vitalsShowMore.setText("SHOW MORE");
                } else {
                    displayVitalsLimit(viewVitalsLayout,"99");
                    isVitalsShowing = true;
                    vitalsShowMore.setText("SHOW LESS");

                }
            }
        });

        if ( sharedpreferences.getBoolean("VitalsCollapse", false))
            vitalsLayouts.setVisibility(View.GONE);

        viewVitalsLayout.removeAllViews();
        displayVitalsLimit(viewVitalsLayout,"3");

        hscoll.addView(vitalsLayout);
    }
    /**
     * The outer query groups TestsShared by date, newest timestamp first, so each row is one test
     * day, up to limit days. Each day becomes a collapsible block, and a second query fills it
     * with every test of that date as a name and result pair.
     */
    void displayVitalsLimit(LinearLayout viewVitalsLayout,String limit){
        ArrayList<Test> testList = dataHelper.getTest("select * from TestsShared group by date order by timestamp desc limit " + limit);
        for (int x=0;x<testList.size();x++){
            Test test=testList.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View vitalsTypeLayout = layoutInflater.inflate(R.layout.health_card_vitals_date, null, false);

            RelativeLayout toggleVitals = vitalsTypeLayout.findViewById(R.id.toggleVitals);
            LinearLayout vitalsListLayout = vitalsTypeLayout.findViewById(R.id.vitalsListLayout);
            TextView vitalsDate = vitalsTypeLayout.findViewById(R.id.vitalsDate);
            TextView toggleIcon = vitalsTypeLayout.findViewById(R.id.toggleIcon);
            toggleVitals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vitalsListLayout.getVisibility() == View.VISIBLE) {
                        vitalsListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        vitalsListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            SimpleDateFormat sdf = null;

            try{
                // test.date is parsed as "MMM dd yyyy" under the default locale and shown as
                // "MM/dd/yyyy". If parsing fails, the exception is only printed and the date view
                // keeps its layout text.
                sdf = new SimpleDateFormat("MMM dd yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
                Date d = sdf.parse(test.date);
                String formattedTime = sdf1.format(d);
                vitalsDate.setText(formattedTime);
            }catch (ParseException e){
                e.printStackTrace();
            }

            // Quotes are doubled so the value stays a single SQL literal
            String testDate = String.valueOf(test.date).replace("'", "''");
            // Every test recorded on this date is listed under its heading. Rows sharing the exact
            // date string end up together, which is the same string the outer query grouped on.
            ArrayList<Test> testLists = dataHelper.getTest("select * from TestsShared where date = '" + testDate +"' order by date desc");
            Log.d("testDate",test.date);
            for (int a=0;a<testLists.size();a++) {
                Log.d("j",String.valueOf(a));
                Test li = testLists.get(a);
                LayoutInflater layoutInflaterList = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View vitalsList = layoutInflaterList.inflate(R.layout.health_card_vitals_list, null, false);
                TextView vital = vitalsList.findViewById(R.id.vital);
                TextView result = vitalsList.findViewById(R.id.result);
                vital.setText(li.test);
                result.setText(li.result);
                vitalsListLayout.addView(vitalsList);
            }
            viewVitalsLayout.addView(vitalsTypeLayout);
        }
    }

    /**
     * Builds the health facility section. The add button and ellipsis are hidden, and the body
     * collapses when "FacilityCollapse" is set.
     */
    void healthCardFacility(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View facilityLayout = layoutInflater.inflate(R.layout.health_card_health_facility, null, false);
        viewFacilityLayout = facilityLayout.findViewById(R.id.viewFacilityLayout);
        Button addFacility = facilityLayout.findViewById(R.id.addFacility);
        LinearLayout facilityBlackEllip = facilityLayout.findViewById(R.id.facilityBlackEllip);
        LinearLayout FacilityLayout = facilityLayout.findViewById(R.id.FacilityLayout);
        LinearLayout facilityTitle = facilityLayout.findViewById(R.id.facilityTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        facilityTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("FacilityCollapse", false))
                {
                    editor.putBoolean("FacilityCollapse", false);
                    FacilityLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("FacilityCollapse", true);
                    FacilityLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        facilityBlackEllip.setVisibility(View.GONE);
        addFacility.setVisibility(View.GONE);
        if ( sharedpreferences.getBoolean("FacilityCollapse", false))
            FacilityLayout.setVisibility(View.GONE);
        displayFacility(viewFacilityLayout, false);

        hscoll.addView(facilityLayout);
    }
    /**
     * Clears the container and adds one expandable row per HealthFacilityShared record, newest
     * date first. Each row also looks up its linked doctor and surgery by id to fill the doctor
     * and admission/release lines.
     */
    void displayFacility(LinearLayout viewFacilityLayout,Boolean isEditMode){
        viewFacilityLayout.removeAllViews();
        ArrayList<HealthFacility> facilityList = dataHelper.getAllHealthFacility("Select * from HealthFacilityShared ORDER by date desc");
        Log.d("facilityList", String.valueOf(facilityList.size()));
        for (int x = 0; x < facilityList.size(); x++) {
            final HealthFacility alist = facilityList.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewFacilityList = layoutInflater.inflate(R.layout.health_card_health_facility_list, null, false);

            RelativeLayout toggleLayout = viewFacilityList.findViewById(R.id.toggleLayout);
            RelativeLayout editModeFacility = viewFacilityList.findViewById(R.id.editModeFacility);
            TextView btnEditFacility = viewFacilityList.findViewById(R.id.btnEditFacility);
            TextView btnDeleteFacility = viewFacilityList.findViewById(R.id.btnDeleteFacility);
            btnEditFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String date_admission = alist.date_admitted != null ? alist.date_admitted : "";
                    String date_discharged = alist.date_discharged != null ? alist.date_discharged : "";
                }
            });
            btnDeleteFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isDeleted = dataHelper.deleteHealthFacility(alist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displayFacility(viewFacilityLayout, false);
                    Toast.makeText(ctx, "Health Facility has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });
            // In edit mode the edit strip replaces the expand toggle; in view mode only the toggle
            // is shown. The two are never visible together.
            if (isEditMode) {
                editModeFacility.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.GONE);
            } else {
                editModeFacility.setVisibility(View.GONE);
                toggleLayout.setVisibility(View.VISIBLE);
            }

            TextView facilityName = viewFacilityList.findViewById(R.id.facilityName);
            TextView facilityAddress = viewFacilityList.findViewById(R.id.facilityAddress);
            TextView facilityPhone = viewFacilityList.findViewById(R.id.facilityPhone);
            TextView facilitySurgery = viewFacilityList.findViewById(R.id.facilitySurgery);
            TextView facilityVisited = viewFacilityList.findViewById(R.id.facilityVisited);
            TextView facilityAdmitted = viewFacilityList.findViewById(R.id.facilityAdmitted);
            TextView facilityDischarge = viewFacilityList.findViewById(R.id.facilityDischarge);

            facilitySurgery.setText(alist.surgery_name);
            facilityVisited.setText("Visited: " + alist.date);
            facilityName.setText(alist.faclity_name);
            facilityAddress.setText(alist.address);
            facilityPhone.setText(alist.phone);
            // A null admission or discharge date leaves just the label, for example "Admitted: "
            // with nothing after it.
            String date_admitted = alist.date_admitted != null ? "Admitted: " + alist.date_admitted : "Admitted: ";
            facilityAdmitted.setText(date_admitted);
            String date_discharged = alist.date_discharged != null ? "Discharge: " + alist.date_discharged : "Discharge: ";
            facilityDischarge.setText(date_discharged);

            TextView doc_name = viewFacilityList.findViewById(R.id.doc_name);
            TextView doc_specialty = viewFacilityList.findViewById(R.id.doc_specialty);
            // Cleared before the lookup, so a facility whose doctor_id matches no DoctorShared row
            // shows blank doctor fields rather than layout text.
            doc_name.setText("");
            doc_specialty.setText("");

            // doctor_id is appended as a bare number in the WHERE clause. Only the first matching
            // doctor is used.
            ArrayList<Doctor> Doctor = dataHelper.getDoctorById("Select * from DoctorShared where id=" + alist.doctor_id);
            if (Doctor.size() > 0) {
                doc_name.setText(Doctor.get(0).doctor_name);
                doc_specialty.setText(Doctor.get(0).specialty);
            }

            TextView txtDateReleased = viewFacilityList.findViewById(R.id.txtDateReleased);
            TextView txtDateAdmission = viewFacilityList.findViewById(R.id.txtDateAdmission);
            // Cleared first for the same reason as the doctor fields: with no matching surgery row
            // both date lines stay empty. With a match, a null date prints only its label.
            txtDateReleased.setText("");
            txtDateAdmission.setText("");
            ArrayList<SurgeryHistory> surgerylist = dataHelper.getAllSurgery("Select * from SurgeryHistoryShared where id=" + alist.surgery_id);
            if (surgerylist.size() > 0) {
                String date_released = surgerylist.get(0).date_released == null ? "" : surgerylist.get(0).date_released;
                txtDateReleased.setText("Released: " + date_released);

                String date_admission = surgerylist.get(0).date_admission == null ? "" : surgerylist.get(0).date_admission;
                txtDateAdmission.setText("Admission: " + date_admission);
            }

            RelativeLayout toggleFacility = viewFacilityList.findViewById(R.id.toggleFacility);
            LinearLayout facilityDetails = viewFacilityList.findViewById(R.id.facilityDetails);
            TextView toggleIcon = viewFacilityList.findViewById(R.id.toggleIcon);
            toggleFacility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (facilityDetails.getVisibility() == View.VISIBLE) {
                        facilityDetails.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        facilityDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
            // With more than one facility every row starts collapsed with the down arrow. A lone
            // facility keeps the expanded state that the layout defines.
            if (facilityList.size() > 1) {
                facilityDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }
            viewFacilityLayout.addView(viewFacilityList);
        }
    }

    /**
     * Builds the surgical history section. The add button and ellipsis are hidden, and the body
     * collapses when "SurgeryCollapse" is set.
     */
    void healthCardSurgery(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View surgeryLayout = layoutInflater.inflate(R.layout.health_card_surgical_history, null, false);
        viewSurgeryLayout = surgeryLayout.findViewById(R.id.viewSurgeryLayout);
        Button addSurgery = surgeryLayout.findViewById(R.id.addSurgery);
        LinearLayout surgeryBlackEllip = surgeryLayout.findViewById(R.id.surgeryBlackEllip);
        LinearLayout surgeryLayouts = surgeryLayout.findViewById(R.id.surgeryLayout);
        LinearLayout surgeryTitle = surgeryLayout.findViewById(R.id.surgeryTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        surgeryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("SurgeryCollapse", false)){
                    editor.putBoolean("SurgeryCollapse", false);
                    surgeryLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("SurgeryCollapse", true);
                    surgeryLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        surgeryBlackEllip.setVisibility(View.GONE);
        addSurgery.setVisibility(View.GONE);

        if (sharedpreferences.getBoolean("SurgeryCollapse", false))
            surgeryLayouts.setVisibility(View.GONE);

        displaySurgery(viewSurgeryLayout, false);
        hscoll.addView(surgeryLayout);
    }
    /**
     * Clears the container and adds one row per SurgeryHistoryShared record showing the surgery
     * and its admission date, release date and place. Null values print as empty after their
     * labels.
     */
    void displaySurgery(LinearLayout viewSurgeryLayout, Boolean isEditMode){
        viewSurgeryLayout.removeAllViews();
        ArrayList<SurgeryHistory> surgeryList = dataHelper.getAllSurgery("Select * from SurgeryHistoryShared ");
        Log.d("surgeryList", String.valueOf(surgeryList.size()));
        for (int x = 0; x < surgeryList.size(); x++) {
            final SurgeryHistory alist = surgeryList.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewSurgeryList = layoutInflater.inflate(R.layout.health_card_surgical_history_list, null, false);
            RelativeLayout editModeSurgery = viewSurgeryList.findViewById(R.id.editModeSurgery);
            TextView btnEditSurgery = viewSurgeryList.findViewById(R.id.btnEditSurgery);
            TextView btnDeleteSurgery = viewSurgeryList.findViewById(R.id.btnDeleteSurgery);

            TextView txtDateAdmission = viewSurgeryList.findViewById(R.id.txtDateAdmission);
            TextView txtDateReleased = viewSurgeryList.findViewById(R.id.txtDateReleased);
            TextView txtSurgery = viewSurgeryList.findViewById(R.id.txtSurgery);
            TextView txtWhere = viewSurgeryList.findViewById(R.id.txtWhere);
            txtSurgery.setText(alist.surgery);
            txtDateReleased.setText("Date Released: " + (alist.date_released == null ? "" : alist.date_released));
            txtDateAdmission.setText("Date Admission: " + (alist.date_admission == null ? "" : alist.date_admission));
            txtWhere.setText("Where: " + (alist.where == null ? "" : alist.where));

            if (isEditMode) {
                editModeSurgery.setVisibility(View.VISIBLE);
            } else {
                editModeSurgery.setVisibility(View.GONE);
            }

            String impl = alist.implants != null ? alist.implants : "";
            Log.d("implants", impl);
            btnEditSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            btnDeleteSurgery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by surgery id and rebuilds the list in view mode from the table.
                    boolean isDeleted = dataHelper.deleteSurgery(alist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displaySurgery(viewSurgeryLayout, false);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });
            viewSurgeryLayout.addView(viewSurgeryList);
        }
    }

    /**
     * Builds the allergies section. The add button and ellipsis are hidden, and the body collapses
     * when "AllergyCollapse" is set.
     */
    void healthCardAllergy(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View allergyLayout = layoutInflater.inflate(R.layout.health_card_allergies, null, false);
        viewAllergyLayout = allergyLayout.findViewById(R.id.viewAllergyLayout);
        Button addAllergy = allergyLayout.findViewById(R.id.addAllergy);

        LinearLayout allergyBlackEllip = allergyLayout.findViewById(R.id.allergyBlackEllip);
        LinearLayout allergyLayouts = allergyLayout.findViewById(R.id.allergyLayout);
        LinearLayout allergyTitle = allergyLayout.findViewById(R.id.allergyTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        allergyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("AllergyCollapse", false))
                {
                    editor.putBoolean("AllergyCollapse", false);
                    allergyLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("AllergyCollapse", true);
                    allergyLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        allergyBlackEllip.setVisibility(View.GONE);
        addAllergy.setVisibility(View.GONE);

        if (sharedpreferences.getBoolean("AllergyCollapse", false))
            allergyLayouts.setVisibility(View.GONE);

        displayAllergy(viewAllergyLayout, false);
        hscoll.addView(allergyLayout);

    }
    /**
     * Clears the container and adds one row per AllergiesShared record with the allergy name.
     * Notes are added only when present.
     */
    void displayAllergy(LinearLayout viewAllergyLayout,Boolean isEditMode){
        viewAllergyLayout.removeAllViews();
        ArrayList<Allergies> allergyList = dataHelper.getAllAllergy("Select * from AllergiesShared ");
        for (int x = 0; x < allergyList.size(); x++) {
            final Allergies alist = allergyList.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewAllergyList = layoutInflater.inflate(R.layout.health_card_allergies_list, null, false);

            RelativeLayout editModeAllergy = viewAllergyList.findViewById(R.id.editModeAllergy);
            TextView btnEditAllergy = viewAllergyList.findViewById(R.id.btnEditAllergy);
            TextView btnDeleteAllergy = viewAllergyList.findViewById(R.id.btnDeleteAllergy);
            TextView txtAllergy = viewAllergyList.findViewById(R.id.txtAllergy);
            TextView txtNotes = viewAllergyList.findViewById(R.id.txtNotes);
            txtAllergy.setText(alist.allergy);
            // Notes are filled and made visible only when non-null and non-empty; otherwise the
            // notes view keeps the visibility the row layout gives it.
            if (alist.notes != null && !alist.notes.equalsIgnoreCase("")) {
                txtNotes.setText(alist.notes);
                txtNotes.setVisibility(View.VISIBLE);
            }

            if (isEditMode) {
                editModeAllergy.setVisibility(View.VISIBLE);
            } else {
                editModeAllergy.setVisibility(View.GONE);
            }

            btnEditAllergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String allergy_type = alist.allergy_type != null ? alist.allergy_type : "";
                    String treatment = alist.treatment != null ? alist.treatment : "";
                }
            });
            btnDeleteAllergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by allergy id and rebuilds the list in view mode.
                    boolean isDeleted = dataHelper.deleteAllergy(alist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displayAllergy(viewAllergyLayout, false);
                    Toast.makeText(ctx, "Allergy has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });
            viewAllergyLayout.addView(viewAllergyList);
        }
    }

    /**
     * Builds the medical history section. The add-symptom button and ellipsis are hidden, and the
     * body collapses when "MedicalHistoryCollapse" is set.
     */
    void healthCardMedicalHistory(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View medHistLayout = layoutInflater.inflate(R.layout.health_card_medical_history, null, false);
        viewMedHistLayout = medHistLayout.findViewById(R.id.viewMedHistLayout);
        Button addSymptom = medHistLayout.findViewById(R.id.addSymptom);
        LinearLayout histBlackEllip = medHistLayout.findViewById(R.id.histBlackEllip);
        LinearLayout medHistLayouts = medHistLayout.findViewById(R.id.medHistLayout);
        LinearLayout medicHistTitle = medHistLayout.findViewById(R.id.medicHistTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        medicHistTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( sharedpreferences.getBoolean("MedicalHistoryCollapse", false))
                {
                    editor.putBoolean("MedicalHistoryCollapse", false);
                    medHistLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("MedicalHistoryCollapse", true);
                    medHistLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        histBlackEllip.setVisibility(View.GONE);
        addSymptom.setVisibility(View.GONE);

        if ( sharedpreferences.getBoolean("MedicalHistoryCollapse", false))
            medHistLayouts.setVisibility(View.GONE);

        displayMedicalHistory(viewMedHistLayout, false);
        hscoll.addView(medHistLayout);
    }
    /**
     * Clears the container and adds one row per MedicalHistoryShared record with the symptom
     * followed by its year in parentheses.
     */
    void displayMedicalHistory(LinearLayout viewMedHistLayout,Boolean isEditMode){
        viewMedHistLayout.removeAllViews();
        ArrayList<MedicalHistory> medHistList = dataHelper.getAllMedicalHistory("Select * from MedicalHistoryShared ");
        Log.d("size", String.valueOf(medHistList.size()));
        for (int x = 0; x < medHistList.size(); x++) {
            final MedicalHistory mlist = medHistList.get(x);
            LayoutInflater mlayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewMedHistList = mlayoutInflater.inflate(R.layout.health_card_medical_history_list, null, false);

            RelativeLayout editModeMedHist = viewMedHistList.findViewById(R.id.editModeMedHist);
            TextView btnEditMedHist = viewMedHistList.findViewById(R.id.btnEditMedHist);
            TextView btnDeleteMedHist = viewMedHistList.findViewById(R.id.btnDeleteMedHist);
            TextView txtMedHist = viewMedHistList.findViewById(R.id.txtMedHist);

            // A null year becomes an empty string, so a symptom "Asthma" with no year shows as
            // "Asthma ()".
            String year = mlist.year != null ? mlist.year : "";
            Log.d("year", year);
            txtMedHist.setText(mlist.symptom + " (" + year + ")");

            if (isEditMode) {
                editModeMedHist.setVisibility(View.VISIBLE);
            } else {
                editModeMedHist.setVisibility(View.GONE);
            }

            btnEditMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            btnDeleteMedHist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by record id and rebuilds the list in view mode.
                    boolean isDeleted = dataHelper.deleteMedicalHistory(mlist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displayMedicalHistory(viewMedHistLayout, false);
                    Toast.makeText(ctx, "Medical History has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });
            viewMedHistLayout.addView(viewMedHistList);
        }
    }
    /**
     * Builds the doctors section: collapse keyed "DoctorsCollapse", and a show-more link that
     * switches the list between 3 and 99 doctors.
     */
    void healthCardDoctor(LinearLayout hscoll, String type) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View doctorsLayout = layoutInflater.inflate(R.layout.health_card_doctors_layout, null, false);
        LinearLayout viewDoctorsLayout = doctorsLayout.findViewById(R.id.viewDoctorsLayout);
        LinearLayout doctorsLayouts = doctorsLayout.findViewById(R.id.doctorsLayout);
        TextView docShowMore = doctorsLayout.findViewById(R.id.docShowMore);
        LinearLayout docBlackEllip = doctorsLayout.findViewById(R.id.docBlackEllip);
        LinearLayout docTitle = doctorsLayout.findViewById(R.id.docTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        docTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("DoctorsCollapse", false))
                {
                    editor.putBoolean("DoctorsCollapse", false);
                    doctorsLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("DoctorsCollapse", true);
                    doctorsLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        docShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared here because displayDoctorsLimit only appends rows.
                viewDoctorsLayout.removeAllViews();
                if (isDocShowing) {
                    displayDoctorsLimit(viewDoctorsLayout,"3");
                    isDocShowing = false;
                    docShowMore.setText("SHOW MORE");
                } else {
                    displayDoctorsLimit(viewDoctorsLayout,"99");
                    isDocShowing = true;
                    docShowMore.setText("SHOW LESS");

                }
            }
        });

        docBlackEllip.setVisibility(View.GONE);

        if (sharedpreferences.getBoolean("DoctorsCollapse", false))
            doctorsLayouts.setVisibility(View.GONE);

        viewDoctorsLayout.removeAllViews();
        // The first build always shows at most three doctors.
        displayDoctorsLimit(viewDoctorsLayout,"3");

        hscoll.addView(doctorsLayout);


    }
    /**
     * Appends up to limit doctors from DoctorShared in the table's own row order, since the query
     * has no ORDER BY. Each row has name, specialty, phone, email and, when available, a photo
     * that is also saved to the DoctorPhoto folder.
     */
    void displayDoctorsLimit(LinearLayout viewDoctorsLayout,String limit){
        ArrayList<Doctor> docList = dataHelper.getAllDoctors("Select * from DoctorShared LIMIT " +limit);
        for (int d = 0; d < docList.size(); d++) {
            final Doctor doctor = docList.get(d);
            LayoutInflater doclayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewDoctorList = doclayoutInflater.inflate(R.layout.health_card_doctor_list, null, false);

            CircleImageView docListImage = viewDoctorList.findViewById(R.id.doc_list_image);
            TextView doc_name = viewDoctorList.findViewById(R.id.doc_name);
            TextView doc_specialty = viewDoctorList.findViewById(R.id.doc_specialty);
            TextView doc_phone = viewDoctorList.findViewById(R.id.doc_phone);
            TextView doc_email = viewDoctorList.findViewById(R.id.doc_email);

            // Only an exact empty string is replaced with "N/A"; a null value is passed to setText
            // as it is.
            doc_name.setText("".equals(doctor.doctor_name) ? "N/A" : doctor.doctor_name);
            doc_specialty.setText("".equals(doctor.specialty) ? "N/A" : doctor.specialty);
            doc_phone.setText("".equals(doctor.phone) ? "N/A" : doctor.phone);
            doc_email.setText("".equals(doctor.email) ? "N/A" : doctor.email);
            if (doctor.image != null) {
                // Undecodable bytes leave the thumbnail null, and the row keeps the layout's
                // default picture.
                thumbnail = BitmapFactory.decodeByteArray(doctor.image, 0, doctor.image.length);
                if (thumbnail != null)
                {
                    docListImage.setImageBitmap(thumbnail);
                    try {
                        // fileInFolder rejects an image_filename that resolves outside
                        // DoctorPhoto. Any failure is only printed, and the photo stays on screen.
                        File file = fileInFolder("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto", doctor.image_filename);
                        OutputStream fOutputStream = new FileOutputStream(file);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            viewDoctorsLayout.addView(viewDoctorList);
        }
    }
    /**
     * Builds the insurance section. The edit/save button and ellipsis are hidden, and the body
     * collapses when "InsuranceCollapse" is set. Here the list is filled before the collapse
     * check, which has no effect on the result.
     */
    void healthCardInsurance(LinearLayout hscoll){
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View insuranceLayout = layoutInflater.inflate(R.layout.health_card_insurance_layout, null, false);
        LinearLayout insuBlackEllip = insuranceLayout.findViewById(R.id.insuBlackEllip);
        LinearLayout insuranceLayouts = insuranceLayout.findViewById(R.id.insuranceLayout);
        viewInsuranceLayout = insuranceLayout.findViewById(R.id.viewInsuranceLayout);
        Button editSaveBtn = insuranceLayout.findViewById(R.id.editSaveBtn);

        LinearLayout insuTitle = insuranceLayout.findViewById(R.id.insuTitle);
        SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        insuTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.getBoolean("InsuranceCollapse", false))
                {
                    editor.putBoolean("InsuranceCollapse", false);
                    insuranceLayouts.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putBoolean("InsuranceCollapse", true);
                    insuranceLayouts.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });
        editSaveBtn.setVisibility(View.GONE);
        insuBlackEllip.setVisibility(View.GONE);
        displayInsurance(viewInsuranceLayout, false);

        if (sharedpreferences.getBoolean("InsuranceCollapse", false))
            insuranceLayouts.setVisibility(View.GONE);

        hscoll.addView(insuranceLayout);
    }
    /**
     * Clears the container and adds one expandable row per InsuranceShared record with company,
     * insured name, valid-until date, member id, BIN and GRP.
     */
    void displayInsurance(LinearLayout viewInsuranceLayout,Boolean isEditMode){
        viewInsuranceLayout.removeAllViews();
        ArrayList<Insurance> insuList = dataHelper.getInsurance("Select * from InsuranceShared");
        Log.d("insurance", String.valueOf(insuList.size()));
        for (int x = 0; x < insuList.size(); x++) {
            final Insurance ilist = insuList.get(x);
            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewInsuranceList = layoutInflater.inflate(R.layout.health_card_insurance_list, null, false);
            RelativeLayout toggleLayout = viewInsuranceList.findViewById(R.id.toggleLayout);
            RelativeLayout editModeInsurance = viewInsuranceList.findViewById(R.id.editModeInsurance);

            TextView companyName = viewInsuranceList.findViewById(R.id.companyName);
            TextView insuredName = viewInsuranceList.findViewById(R.id.insuredName);
            TextView insuValidUntil = viewInsuranceList.findViewById(R.id.insuValidUntil);
            TextView memberID = viewInsuranceList.findViewById(R.id.memberID);
            TextView txtBIN = viewInsuranceList.findViewById(R.id.txtBIN);
            TextView txtGRP = viewInsuranceList.findViewById(R.id.txtGRP);
            Log.d("ilist", "name: " + ilist.company_name);
            companyName.setText(ilist.company_name);
            insuredName.setText(ilist.insured);
            insuValidUntil.setText(ilist.valid_until);
            memberID.setText(ilist.member_id);
            txtBIN.setText(ilist.bin);
            txtGRP.setText(ilist.grp);

            // In edit mode the edit strip replaces the expand toggle; in view mode only the toggle
            // shows.
            if (isEditMode) {
                editModeInsurance.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.GONE);
            } else {
                editModeInsurance.setVisibility(View.GONE);
                toggleLayout.setVisibility(View.VISIBLE);
            }
            TextView btnEditInsurance = viewInsuranceList.findViewById(R.id.btnEditInsurance);
            TextView btnDeleteInsurance = viewInsuranceList.findViewById(R.id.btnDeleteInsurance);

            btnEditInsurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            btnDeleteInsurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by insurance id and rebuilds the list in view mode.
                    boolean isDeleted = dataHelper.deleteInsurance(ilist.id);
                    Log.d("isDelete", String.valueOf(isDeleted));
                    displayInsurance(viewInsuranceLayout, false);
                    Toast.makeText(ctx, "Insurance has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });


            RelativeLayout toggleInsurance = viewInsuranceList.findViewById(R.id.toggleInsurance);
            RelativeLayout insuranceDetails = viewInsuranceList.findViewById(R.id.insuranceDetails);
            TextView toggleIcon = viewInsuranceList.findViewById(R.id.toggleIcon);
            toggleInsurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (insuranceDetails.getVisibility() == View.VISIBLE) {
                        insuranceDetails.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
                    } else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_up));
                        insuranceDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
            // With more than one policy every row starts collapsed with the down arrow. A single
            // policy keeps the layout's expanded state.
            if (insuList.size() > 1) {
                insuranceDetails.setVisibility(View.GONE);
                toggleIcon.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_down_primary));
            }
            viewInsuranceLayout.addView(viewInsuranceList);
        }

    }

    /**
     * Leaving the card hides the shared toolbar and brings back the main one, undoing what
     * onResume did.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((HomeActivity)ctx).shared_toolbar.setVisibility(View.GONE);
        ((HomeActivity)ctx).toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * While this card is in front, the activity's main toolbar is hidden and the shared toolbar
     * shown. This relies on ctx already being set in onCreateView, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)ctx).toolbar.setVisibility(View.GONE);
        ((HomeActivity)ctx).shared_toolbar.setVisibility(View.VISIBLE);
    }
}
