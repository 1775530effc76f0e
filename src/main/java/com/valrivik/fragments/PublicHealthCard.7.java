package com.valrivik.fragments;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.EmergencyContact;
import com.valrivik.modules.Immunization;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PublicHealthCard extends Fragment {

    LinearLayout viewEmergencyLayout, viewImmuniLayout;
    Context ctx;

    CircleImageView contact_image;

    Bitmap thumbnail = null;

    DataHelper dataHelper;
    Integer userID;

    boolean isEditingImmuni = false , isEditingEmergency =  false;


    /**
     * This rebuilds the immunization card. Each type has a header that toggles its list, and each
     * record has edit and delete controls that are visible only in edit mode.
     */
    void displayImmuniLimit(LinearLayout viewImmuniLayout , Boolean isEditMode , String limit){

        viewImmuniLayout.removeAllViews();
        // Grouping by name gives one row per immunization type. The limit string is put straight
        // into the SQL and caps how many types are shown; callers pass "3".
        ArrayList<Immunization> listImmu = dataHelper.getAllImmunization("select * from Immunization group by immunization limit "+ limit);
        for(int i=0;i<listImmu.size();i++) {
            Immunization immu = listImmu.get(i);
            View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_type, null, false);

            TextView immuType  =(TextView)view.findViewById(R.id.immuType);
            RelativeLayout toggleImmuni =(RelativeLayout)view.findViewById(R.id.toggleImmuni);
            LinearLayout immuListLayout =(LinearLayout)view.findViewById(R.id.immuListLayout);
            TextView toggleIcon    =(TextView)view.findViewById(R.id.toggleIcon);

            immuType.setText(immu.immunization);

            toggleImmuni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow icon follows the list state: up while expanded, down while
                    // collapsed.
                    if(immuListLayout.getVisibility() == View.VISIBLE) {

                        immuListLayout.setVisibility(View.GONE);
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx , R.drawable.ic_arrow_down_primary));
                    }
                    else {
                        toggleIcon.setBackground(ContextCompat.getDrawable(ctx , R.drawable.ic_arrow_up));
                        immuListLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            Log.d("query", "select * from Immunization where immunization = '"+immu.immunization+"' ");
            // Escape single quotes so the name can be used inside the SQL string literal
            String escapedImmu = immu.immunization == null ? null : immu.immunization.replace("'", "''");
            // This fetches every record that shares the type's name, and each one becomes a line
            // under that type.
            ArrayList<Immunization> immuListData = dataHelper.getAllImmunization("select * from Immunization where immunization = '"+escapedImmu+"' ");
            Log.d("size" , String.valueOf(immuListData.size()));
            if(immuListData.size() > 0){
                for (int j = 0 ; j<immuListData.size();j++) {

                    Immunization immuniza = immuListData.get(j);
                    Log.d("immuni" , immuniza.immunization);
                    View immuniListSubView = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_immunization_list, null, false);

                    TextView facility =(TextView)immuniListSubView.findViewById(R.id.facility);
                    TextView date =(TextView)immuniListSubView.findViewById(R.id.date);

                    facility.setText(immuniza.facility_name);
                    date.setText(immuniza.date);

                    RelativeLayout editModeImmuni   = immuniListSubView.findViewById(R.id.editModeImmuni);
                    if(isEditMode)
                        editModeImmuni.setVisibility(View.VISIBLE);
                    else
                        editModeImmuni.setVisibility(View.GONE);


                    TextView btnEditImuni   =(TextView)immuniListSubView.findViewById(R.id.btnEditImuni);
                    TextView btnDeleteImmuni   =(TextView)immuniListSubView.findViewById(R.id.btnDeleteImmuni);


                    btnEditImuni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addEditImmunization(immuniza.id , immuniza.immunization , immuniza.facility_name  , immuniza.date);
                        }
                    });

                    btnDeleteImmuni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Boolean isDeleted = dataHelper.deleteImmunization(immuniza.id);
                            // The list is redrawn from the isEditingImmuni field and limit "3",
                            // not from this call's parameters.
                            displayImmuniLimit(viewImmuniLayout , isEditingImmuni , "3");
                            Log.d("isDeleted", String.valueOf(isDeleted));

                        }
                    });


                    immuListLayout.addView(immuniListSubView);
                }

            }

            // With more than two types listed, each type's record list starts collapsed. With two
            // or fewer, it keeps the visibility it was inflated with.
            if(listImmu.size() > 2)
                immuListLayout.setVisibility(View.GONE);

            viewImmuniLayout.addView(view);
        }
    }


    /**
     * This opens the add or edit dialog. An ID of -1 means a new record with empty fields; any
     * other ID prefills the given values and saves as an update to that row.
     */
    void addEditImmunization(int ID , String immunization, String facility , String date){

        Dialog dialog = new Dialog(ctx );
        // The transparent window background lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.health_card_immunization_dialog);
        // ADJUST_RESIZE shrinks the dialog window so the fields stay above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView btnCancel       = dialog.findViewById(R.id.btnCancel);
        TextView btnSave         = dialog.findViewById(R.id.btnSave);
        EditText dateImmuni         = dialog.findViewById(R.id.dateImmuni);
        EditText edtImmuni          = dialog.findViewById(R.id.edtImmuni);
        EditText edtFacilityName    = dialog.findViewById(R.id.edtFacilityName);
        LinearLayout dropdownListImmuni = dialog.findViewById(R.id.dropdownListImmuni);
        Spinner immuniDropdown     = dialog.findViewById(R.id.immuniDropdown);

        if(ID != -1){
            edtImmuni.setText(immunization);
            edtFacilityName.setText(facility);
            dateImmuni.setText(date);
        }

        // Tapping anywhere on the dropdown row opens the spinner's list.
        dropdownListImmuni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                immuniDropdown.performClick();
            }
        });

        // A Spinner reports its initial selection once, without any user action. Skipping that
        // first callback keeps the prefilled immunization text from being replaced by the default
        // item.
        boolean[] isFirstLoadImmuni = {true};
        immuniDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (isFirstLoadImmuni[0]) {
                    isFirstLoadImmuni[0] = false;
                } else {
                    // The chosen item is copied into the text field. The field stays editable, so
                    // a free-typed name can also be saved.
                    String itemName = String.valueOf(immuniDropdown.getSelectedItem());
                    edtImmuni.setText(itemName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
        }
        });


        dateImmuni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDate(dateImmuni);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                ContentValues immuData = new ContentValues();
                immuData.put("user_id", userID);
                immuData.put("immunization", edtImmuni.getText().toString());
                immuData.put("facility_name", edtFacilityName.getText().toString());
                immuData.put("date", dateImmuni.getText().toString());

                // ID -1 inserts a new row; any other ID updates that row. Either way the card is
                // redrawn from the database afterwards.
                if(ID == -1) {
                    boolean res = dataHelper.insertImmunization(immuData);
                    Log.d("rrr111", String.valueOf(res));
                }else{
                    boolean res = dataHelper.updateImmunization(ID,immuData);
                    Log.d("rrr222", String.valueOf(res));

                }

                viewImmuniLayout.removeAllViews();
                displayImmuniLimit(viewImmuniLayout , isEditingImmuni , "3");
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * This builds the emergency-contact section and adds it to parentLayout. The collapsed state
     * is restored from preferences before the contact rows are drawn.
     */
    void healthCardEmergency(LinearLayout parentLayout){

        View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_emergency_layout, null,false);
        LinearLayout emerBlackEllip = (LinearLayout) view.findViewById(R.id.emerBlackEllip);
        LinearLayout emergencyLayout = (LinearLayout) view.findViewById(R.id.emergencyLayout);
        Button editSaveBtn = (Button) view.findViewById(R.id.editSaveBtn);
        viewEmergencyLayout = (LinearLayout) view.findViewById(R.id.viewEmergencyLayout);
        LinearLayout emerTitle = (LinearLayout) view.findViewById(R.id.emergencyTitle);

        // "EmergencyCollapse" true means collapsed, and a missing key means expanded. The value
        // persists between visits, and commit() writes it synchronously.
        SharedPreferences pref = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        //Collapse Layout Section
        emerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the title flips the stored flag and shows or hides the section to match
                // it.
                if(pref.getBoolean("EmergencyCollapse",false)){
                    editor.putBoolean("EmergencyCollapse",false);
                    emergencyLayout.setVisibility(View.VISIBLE);
                }else{
                    editor.putBoolean("EmergencyCollapse",true);
                    emergencyLayout.setVisibility(View.GONE);
                }
                editor.commit();

            }
        });

        emerBlackEllip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog("Emergency" , emergencyLayout );
            }
        });

        editSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEditEmergency(-1);
            }
        });

        // This applies the saved collapsed state when the section is first built.
        if(pref.getBoolean("EmergencyCollapse",false))
            emergencyLayout.setVisibility(View.GONE);
        displayEmergencyContact(viewEmergencyLayout,isEditingEmergency);

        parentLayout.addView(view);

    }


    /**
     * This redraws every row from the EmergencyContact table. The thumbnail field ends up holding
     * the last photo that decoded.
     */
    void displayEmergencyContact(LinearLayout viewEmergencyLayout, boolean isEditMode){
        viewEmergencyLayout.removeAllViews();
        ArrayList<EmergencyContact> contacts = dataHelper.getEmergencyContact("Select * from EmergencyContact ");

        for(int i=0;i<contacts.size();i++) {
            EmergencyContact contList = contacts.get(i);

            View view = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.health_card_emergency_list, null, false);

            // This local variable hides the contact_image field, so the dialog's image view is not
            // affected.
            CircleImageView contact_image  = (CircleImageView) view.findViewById(R.id.contact_list_image);

            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtPhone = (TextView) view.findViewById(R.id.txtPhone);
            TextView txtRelationship = (TextView) view.findViewById(R.id.txtRelationship);
            TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);

            TextView btnEditContact = (TextView) view.findViewById(R.id.btnEditContact);
            TextView btnDeleteContact = (TextView) view.findViewById(R.id.btnDeleteContact);
            RelativeLayout editModeLayout = (RelativeLayout) view.findViewById(R.id.editModeLayout);

            txtName.setText(contList.name );
            txtPhone.setText(contList.phone );
            txtRelationship.setText(contList.relationship );
            txtEmail.setText(contList.email );

            // Bytes that do not decode as an image give null. The row then keeps the layout's
            // default picture and no file is written. A decoded photo is written back under
            // image_filename as JPEG quality 85, and any write error is only printed, so the row
            // still shows.
            if (contList.image != null) {
                thumbnail = BitmapFactory.decodeByteArray(contList.image, 0, contList.image.length);
                if (thumbnail != null) {
                    contact_image.setImageBitmap(thumbnail);
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", contList.image_filename);

                    try {
                        OutputStream fOut = new FileOutputStream(file);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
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

            // The edit and delete controls appear only when the list is drawn in edit mode.
            if(isEditMode)
                editModeLayout.setVisibility(View.VISIBLE);
            else
                editModeLayout.setVisibility(View.GONE);


            btnEditContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditEmergency(contList.id);
                }
            });

            btnDeleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isDeleted  = dataHelper.deleteEmergencyContact(contList.id);
                    Log.d("isDeleted", String.valueOf(isDeleted));
                    displayEmergencyContact(viewEmergencyLayout,isEditingEmergency);
                    Toast.makeText(ctx, "Emergency Contact has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });




            viewEmergencyLayout.addView(view);
        }
    }


    /**
     * This is the photo file name for the emergency dialog that is open. It is cleared after a
     * save and on every dismiss, so the next dialog does not pick up an earlier photo.
     */
    String contact_filename = "";
    /**
     * This opens the contact dialog. An ID of -1 creates a new contact; any other ID loads that
     * row and saves over it.
     */
    void addEditEmergency(int ID){

        Dialog dialog = new Dialog(ctx );
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with requestFocus on the name field, this opens the keyboard on that field when
        // the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.health_card_emergency_dialog);

        TextView btnCancel       = dialog.findViewById(R.id.btnCancel);
        TextView btnSave         = dialog.findViewById(R.id.btnSave);
        EditText edtRelation      = dialog.findViewById(R.id.edtRelation);
        EditText edtName        = dialog.findViewById(R.id.edtName);
        EditText edtPhone       = dialog.findViewById(R.id.edtPhone);
        EditText edtEmail       = dialog.findViewById(R.id.edtEmail);
        LinearLayout dropdownRelation = dialog.findViewById(R.id.dropdownRelation);
        Spinner    relationshipDropdown     = dialog.findViewById(R.id.relationshipDropdown);
        // The field is pointed at this dialog's image view, so it always refers to the dialog
        // opened most recently.
        contact_image           = dialog.findViewById(R.id.contact_image);

        edtName.requestFocus();

        contact_image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                openGallery(arg0);
            }
        });

        // Tapping anywhere on the relationship row opens the spinner's list.
        dropdownRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relationshipDropdown.performClick();
            }
        });
        // The first callback is skipped for the same reason as in the immunization dialog. After
        // that, position 0 is never copied into the relationship field.
        boolean[] isFirstLoadRelation = {true};
        relationshipDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isFirstLoadRelation[0]) {
                    isFirstLoadRelation[0] = false;
                } else {
                    if (position  > 0 ){
                        String itemName = String.valueOf(relationshipDropdown.getSelectedItem());
                        edtRelation.setText(itemName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
            });


        // Formats the phone number as "(xxx) xxx-x..." while typing
        edtPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            // Each setText below fires this listener again, so formatting runs as a chain. Typing
            // 5 gives "(5". At length 5, "(5555" becomes "(555)5". That is length 6, so the nested
            // call makes it "(555) 5". At length 10, "(555) 5551" becomes "(555) 555-1". Lengths
            // that no branch matches, such as a pasted or preloaded number, are left as they are.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = edtPhone.getText().toString();
                int textlength = edtPhone.getText().length();

                // Text ending in one of the inserted marks comes from this listener's own edit or
                // from backspacing. Returning here stops the mark being added again, so a user can
                // delete past it.
                if(text.endsWith(" ") || text.endsWith(")") ||text.endsWith("(") ||text.endsWith("-") )
                    return;

                if(textlength == 1)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, "(").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength == 5)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, ")").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength  == 6)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, " ").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
                else if(textlength  == 10)
                {
                    edtPhone.setText(new StringBuilder(text).insert(text.length()-1, "-").toString());
                    edtPhone.setSelection(edtPhone.getText().length());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(getView());
                dialog.dismiss();

            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msg = "";
                boolean isValid = true;
                // Only an empty name is rejected; a name of spaces alone passes.
                if(edtName.getText().toString().equalsIgnoreCase("")){
                    msg = "Name is required.";
                    isValid = false;
                }

                if(isValid) {
                    ContentValues emergencyData = new ContentValues();
                    emergencyData.put("name", edtName.getText().toString());
                    emergencyData.put("relationship", edtRelation.getText().toString());
                    emergencyData.put("phone", edtPhone.getText().toString());
                    emergencyData.put("email", edtEmail.getText().toString());
                    emergencyData.put("image_filename", contact_filename);

                    // Slashes are removed so the name stays a single path segment inside
                    // ContactPhoto. The photo is re-encoded as JPEG at quality 50 for the
                    // database. If the file is missing or not an image, an empty string is stored
                    // in the "image" column instead.
                    Bitmap bitmapImage = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                    if (bitmapImage != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();

                        emergencyData.put("image", byteArray);
                    } else
                        emergencyData.put("image", "");

                    if (ID == -1) {
                        dataHelper.saveEmergencyContact(emergencyData);
                        Toast.makeText(ctx, "Emergency Contact has been successfully save.", Toast.LENGTH_SHORT).show();

                    } else {
                        dataHelper.updateEmergencyContact(ID, emergencyData);
                        Toast.makeText(ctx, "Emergency Contact has been successfully update.", Toast.LENGTH_SHORT).show();
                    }

                    contact_filename = "";
                    hideKeyboard(getView());
                    dialog.dismiss();
                }
                else{
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Fields are filled after the listeners are attached, so the phone text goes through the
        // formatter. They are filled before show(), so the spinner's first selection callback
        // comes later and is the one that gets skipped.
        if(ID != -1){

            ArrayList<EmergencyContact> contDetails = dataHelper.getEmergencyContact("Select * from EmergencyContact where id ="+ID);
            if(contDetails.size() > 0){

                Log.d("contactList", String.valueOf(contDetails.size()));

                edtRelation.setText(contDetails.get(0).relationship);
                edtName.setText(contDetails.get(0).name);
                edtPhone.setText(contDetails.get(0).phone);
                edtEmail.setText(contDetails.get(0).email);

                 // The stored file name is kept so that saving without picking a new photo reads
                 // the same file again. The block below rewrites that file from the stored bytes,
                 // so decodeFile on save finds it.
                 contact_filename = contDetails.get(0).image_filename;
                if (contDetails.get(0).image != null) {
                    thumbnail = BitmapFactory.decodeByteArray(contDetails.get(0).image, 0, contDetails.get(0).image.length);
                    if (thumbnail != null) {
                        contact_image.setImageBitmap(thumbnail);
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", contDetails.get(0).image_filename);

                        try {
                            OutputStream fOut = new FileOutputStream(file);
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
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
            }
        }

        // This also runs after Save and Cancel, because both dismiss the dialog. Back-button and
        // outside-touch dismissals clear the name too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                contact_filename = "";
            }
        });
        dialog.show();
    }
}
