/*
 * Edits one stored doctor record. onCreateView reads the doctor whose id the host HomeActivity
 * holds, fills the form, and wires dialogs for switching doctor, picking a specialty and managing
 * the photo. Photos pass through one DoctorPhoto directory: the stored blob is written there on
 * load, camera and gallery results are scaled, rotated by EXIF and written there under timestamped
 * names, and the save task reads that file back into the blob. image_filename and thumbnail are
 * the shared state linking these steps. Saving runs on an AsyncTask that updates the row by
 * doctor_id and then returns to the Doctors screen.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.utils.StreamUtil;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.DoctorSpecialty;
import com.valrivik.modules.Setting;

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
 * Form widgets and photo state live in fields because the dialog callbacks, the save task and
 * onActivityResult all run after onCreateView returns and read them later. The host activity is
 * cast to HomeActivity throughout, so the fragment must be attached to that activity.
 */
public class DoctorProfileEdit extends Fragment {
	
	EditText doctor_name, specialty, email, phone, address, city, state, zip_code, notes;
	RelativeLayout saveDoctor;
	CircleImageView profile_image;
	Switch primarySwitch;
	ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
	DataHelper dataHelper;
	/**
	 * Bare file name of the current photo inside the DoctorPhoto directory, where empty means no
	 * photo. Loading, camera and gallery results set it, Remove Image clears it, and the save task
	 * reads the file it names.
	 */
	String image_filename = "";
	/**
	 * Bitmap of the photo as last loaded or picked. View Image rewrites the file from it, and it
	 * stays null until a stored image decodes or a pick succeeds.
	 */
	Bitmap thumbnail = null;
	/**
	 * Row id captured once when the view is created; the save task updates this row even if the
	 * host's selection changes later.
	 */
	int doctor_id = 0;
	/**
	 * Created in onCreateView and shown by the save task while the database write runs.
	 */
	ProgressDialog progressDialog;
	TextView backBtn, doctorDropdown;
	RelativeLayout title_bar4;
	int color2;

	public DoctorProfileEdit() {
		// Required empty public constructor
	}
	
	/**
	 * Inflates the form, loads the selected doctor into it and attaches every listener; the
	 * dialogs and the save task are only built when their click handlers run.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_doctor_profile_edit, container, false);
        
        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());
		doctor_name = (EditText) view.findViewById(R.id.doctor_name);
        specialty = (EditText) view.findViewById(R.id.specialty);
		email = (EditText) view.findViewById(R.id.email);
        phone = (EditText) view.findViewById(R.id.phone);
        address = (EditText) view.findViewById(R.id.address);
        city = (EditText) view.findViewById(R.id.city);
        state = (EditText) view.findViewById(R.id.state);
        zip_code = (EditText) view.findViewById(R.id.zip_code);
        notes = (EditText) view.findViewById(R.id.notes);
        profile_image = (CircleImageView)  view.findViewById(R.id.profile_image);
        primarySwitch = (Switch)  view.findViewById(R.id.switch1);
        saveDoctor = (RelativeLayout)  view.findViewById(R.id.saveDoctor);
        backBtn = (TextView)  view.findViewById(R.id.backBtn);
        doctorDropdown = (TextView)  view.findViewById(R.id.doctorDropdown);
        
 
        // The id comes from the host activity's selection. The doctor picker below changes that
        // selection and then asks the host for the "Doctor Edit" screen.
        doctor_id = ((HomeActivity) getActivity()).selected_doctor_id;

        // Only the first row is used. An empty result means the selected id has no doctor, and the
        // else branch sends the user back to the Doctors list.
        ArrayList<Doctor> arrayListDoctor = dataHelper.getDoctorById("Select * from Doctor where id=" + ((HomeActivity) getActivity()).selected_doctor_id + "");
        if (arrayListDoctor.size()>0){
       
            doctor_name.setText(arrayListDoctor.get(0).doctor_name);
            specialty.setText(arrayListDoctor.get(0).specialty);
            email.setText(arrayListDoctor.get(0).email);
            // The stored phone is set before phoneWatcher is attached further down, so it appears
            // exactly as saved and is not reformatted.
            phone.setText(arrayListDoctor.get(0).phone);
            notes.setText(arrayListDoctor.get(0).notes);
            address.setText(arrayListDoctor.get(0).address);
            city.setText(arrayListDoctor.get(0).city);
            state.setText(arrayListDoctor.get(0).state);
            zip_code.setText(arrayListDoctor.get(0).zip_code);
            // A null stored name leaves image_filename empty, so the save task finds no file
            // unless a new photo is picked.
            if (arrayListDoctor.get(0).image_filename!=null){
                image_filename = arrayListDoctor.get(0).image_filename;
            }
            if (arrayListDoctor.get(0).image!=null){
                // decodeByteArray yields null for bytes it cannot decode, which keeps the layout's
                // default image and skips the disk write.
                thumbnail = BitmapFactory.decodeByteArray(arrayListDoctor.get(0).image, 0, arrayListDoctor.get(0).image.length);
                if(thumbnail!=null) {
                    profile_image.setImageBitmap(thumbnail);
                    // The blob is written back out as a JPEG at quality 85 under its stored name,
                    // so View Image, Remove Image and the save task (which rebuilds the blob from
                    // this file) find it. Write failures are only logged, and the screen still
                    // shows the decoded bitmap.
                    File extDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
                    File file = new File(extDir, arrayListDoctor.get(0).image_filename);
                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                        outStream.flush();
                        outStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any is_primary value other than 1 shows the switch off, and saving then writes 0.
            if (arrayListDoctor.get(0).is_primary==1){
                primarySwitch.setChecked(true);
            }else{
                primarySwitch.setChecked(false);
            }
        } else{
            ((HomeActivity) getActivity()).onFragmentSelected("Doctors");
        }

        //-----------Select Doctor from Modal List-----------
        doctorDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is rebuilt on each click: every stored doctor becomes a row, and
                // choosing one updates the host's selection and asks for the "Doctor Edit" screen
                // before closing the dialog.
                final Dialog doctorDialog = new Dialog(getActivity());
                doctorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                doctorDialog.setContentView(R.layout.dialog_doctor_list);

                LinearLayout doctor_layout = (LinearLayout) doctorDialog.findViewById(R.id.doctor_layout);

                DataHelper dataHelper = new DataHelper(getActivity());
                // These locals shadow the dataHelper field and the onCreateView list, so this list
                // holds all doctors, not only the one being edited.
                ArrayList<Doctor> arrayListDoctor = dataHelper.getAllDoctors("Select * from Doctor");

                // Clears any children the layout was inflated with, so only the generated rows
                // remain.
                doctor_layout.removeAllViews();
                for (int i = 0; i < arrayListDoctor.size(); i++) {
                    final Doctor doctor_modal = arrayListDoctor.get(i);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View child2 = inflater.inflate(R.layout.list_doctor_dialog, null, false);

                    TextView doctor_name = (TextView) child2.findViewById(R.id.doctor_name);
                    RelativeLayout doctor_row_btn = (RelativeLayout) child2.findViewById(R.id.doctor_row_btn);
                    CircleImageView doc_list_image = (CircleImageView) child2.findViewById(R.id.doc_list_image);

                    doctor_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((HomeActivity) getActivity()).selected_doctor_id = doctor_modal.id;
                            ((HomeActivity) getActivity()).onFragmentSelected("Doctor Edit");
                            doctorDialog.dismiss();
                        }
                    });

                    doctor_name.setText(doctor_modal.doctor_name);

                    if (doctor_modal.image!=null){
                        // List thumbnails must not replace the photo of the doctor being edited
                        Bitmap listThumbnail = BitmapFactory.decodeByteArray(doctor_modal.image, 0, doctor_modal.image.length);
                        if(listThumbnail!=null) {
                            doc_list_image.setImageBitmap(listThumbnail);
                            // Each listed doctor with a decodable image also has its file
                            // rewritten under that doctor's own stored name, so opening the picker
                            // refreshes the photo files of all such doctors.
                            File extDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
                            File file = new File(extDir, doctor_modal.image_filename);
                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                listThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                                outStream.flush();
                                outStream.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    doctor_layout.addView(child2);

                }

                doctorDialog.show();

            }
        });
        //-----------Click to go Back------------------------
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onFragmentSelected("Doctors");
            }
        });
        //-----------Phone Number Dashes---------------------
        phone.addTextChangedListener(phoneWatcher);
        //-----------International Toggle-------------------
        final boolean[] isInternational = {false};
        final TextView toggleInternational = (TextView) view.findViewById(R.id.toggleInternational);
        // The one-element array lets the anonymous listener flip the flag, since captured locals
        // must be effectively final. The flag starts false each time the view is created.
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each switch clears the field first. Turning international on removes the
                // formatter so free-form numbers stay as typed; turning it off re-attaches it, and
                // the cleared field then builds the mask again from the first digit.
                if (isInternational[0] == false) {
                    isInternational[0] = true;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_off));
                    // Clearing before removal still fires phoneWatcher once, but an empty string
                    // has length 0 and matches no case, so nothing is inserted.
                    phone.setText("");
                    phone.removeTextChangedListener(phoneWatcher);
                } else {
                    isInternational[0] = false;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_on));
                    phone.setText("");
                    phone.addTextChangedListener(phoneWatcher);
                }
            }
        });
        //-----------Save Button to execute saveDoctor function------------------
        saveDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageString = "";
                boolean isvalid = true;
                // Only the name is checked, and equalsIgnoreCase("") is true just for an empty
                // string, so a name made only of spaces passes.
                if (doctor_name.getText().toString().equalsIgnoreCase("")) {
                    isvalid = false;
                    messageString = "Doctor name is required.";
                }
                if (isvalid) {
                    // An AsyncTask instance can run only once, so each valid click creates a new
                    // one.
                    new asyncSaveDoctor().execute();
                } else {
                    Toast.makeText(getActivity(), messageString, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //-----------Upload Image from gallery or capture image using camera---
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openGallery(view);

            }
        });
        //-----------Doctor Specialty Dialog Selection-------------
        final TextView dropdown_specialty = (TextView) view.findViewById(R.id.dropdown_specialty);
        dropdown_specialty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on each click from the DoctorSpecialty table. Picking a row copies its
                // text into the specialty field, which stays freely editable; a null or empty list
                // shows an empty dialog.
                final Dialog specialtyDialogBox = new Dialog(getActivity());
                Window window2 = specialtyDialogBox.getWindow();
                window2.getAttributes();
                specialtyDialogBox.setContentView(R.layout.dialog_doctor_specialty);

                LinearLayout specialtyContainer = (LinearLayout) specialtyDialogBox.findViewById(R.id.specialty_container);
                specialtyContainer.removeAllViews();
                ArrayList<DoctorSpecialty> arrayListDoctorSpecialty = new DataHelper(getActivity()).getAllDoctorSpecialty("Select * from DoctorSpecialty");
                if(arrayListDoctorSpecialty!=null &&arrayListDoctorSpecialty.size()>0) {
                    for (int i = 0; i < arrayListDoctorSpecialty.size(); i++) {
                        final DoctorSpecialty doctorSpecialty = arrayListDoctorSpecialty.get(i);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View child2 = inflater.inflate(R.layout.list_doctor_specialty_dialog, null, false);
                        LinearLayout btnSpecialty = (LinearLayout) child2.findViewById(R.id.btnSpecialty);
                        TextView specialty_name = (TextView) child2.findViewById(R.id.specialty_name);
                        btnSpecialty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                specialty.setText(doctorSpecialty.specialty);
                                specialtyDialogBox.dismiss();
                            }
                        });
                        specialty_name.setText(doctorSpecialty.specialty);
                        specialtyContainer.addView(child2);
                    }
                }
                specialtyDialogBox.show();
            }
        });

        //--------Resize the window so the keyboard does not cover the fields----------
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	
    	return view;
    }
	//----------------Asynctask Save Doctor, update the doctor in the DB----------- 
	private class asyncSaveDoctor extends AsyncTask<String, Void, Boolean> {

        public asyncSaveDoctor() {};

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed only if it is still showing. doInBackground always returns
            // true and success is not read, so every save ends with the same toast and the return
            // to the Doctors list.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
           
                ((HomeActivity) getActivity()).toastMessage("Doctor added successfully");
                ((HomeActivity) getActivity()).onFragmentSelected("Doctors"); 
           
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; setCancelable(false) keeps back presses
            // from closing the dialog while the write runs.
            progressDialog.setMessage("Adding doctor...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Every form field is written as entered, with empty fields stored as empty strings;
            // doctor_id selects the row to update.
            ContentValues contentValues = new ContentValues();
            contentValues.put("doctor_name", doctor_name.getText().toString());
            contentValues.put("specialty", specialty.getText().toString());
            contentValues.put("email", email.getText().toString());
            contentValues.put("city", city.getText().toString());
            contentValues.put("state", state.getText().toString());
            contentValues.put("zip_code", zip_code.getText().toString());
            contentValues.put("phone", phone.getText().toString());
            contentValues.put("address", address.getText().toString());
            contentValues.put("notes", notes.getText().toString());

            // resetDoctorPrimary runs before updateDoctor, so the reset cannot overwrite the 1
            // that this update writes.
            if (primarySwitch.isChecked()){
                contentValues.put("is_primary", "1");  //force reset all to 0, set current to 1
                dataHelper.resetDoctorPrimary();
            } else{
                contentValues.put("is_primary", "0");
            }

            Calendar c = Calendar.getInstance();
            // The modification time is month-day-year with a 24-hour clock and minutes, formatted
            // in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            String formattedDate = df.format(c.getTime());
            contentValues.put("date_modified", formattedDate);
            contentValues.put("image_filename", image_filename);
            // The blob is rebuilt from the file named by image_filename, with any slash stripped
            // so the path stays inside DoctorPhoto, and is recompressed at quality 50. When no
            // decodable file exists there, including after Remove Image cleared the name, an empty
            // string goes into the image column.
            Bitmap bm = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/",""));
            if (bm != null) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                contentValues.put("image", bao.toByteArray());
            } else {
                contentValues.put("image", "");
            }

            dataHelper.updateDoctor(doctor_id, contentValues);


            return true;
        }
    }

	//----------------Upload Image from gallery or capture image using camera---
	public void openGallery(View view) {
        // The choice is dispatched by comparing the tapped label with these strings, so renaming
        // an option means changing its branch test as well.
        final CharSequence[] options = {"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Open Camera")) {
                    // The camera app writes the full photo to temp.jpg through a FileProvider URI
                    // whose authority must match the provider declared for the app. Request code 1
                    // routes the result to the camera branch of this fragment's onActivityResult,
                    // which looks for that same temp.jpg.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/temp.jpg");
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, 1);

                } else if (options[item].equals("Choose from Gallery")) {

                    // Request code 2 routes the picked content URI to the gallery branch of
                    // onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);

                } else if (options[item].equals("View Image")) {
                    // Rewrites the file from the current photo bitmap, at quality 100, before
                    // opening it in a viewer.
                    File f = convertBitmapToFile(thumbnail, image_filename);
                    // convertBitmapToFile returns null only when thumbnail is null, because
                    // image_filename is never null here. That case falls through to showing an
                    // existing file by name.
                    if (f!=null) {
                        if (f.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The viewer gets the file named by image_filename; it is the same
                            // file as f whenever image_filename is non-empty.
                            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the provider
                            // URI, and a missing handler gets the same toast as a missing image.
                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
                            String url = uri.toString();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                            String type = mime.getMimeTypeFromExtension(ext);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        File file2 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/", ""));
                        // Without a bitmap, an image is shown only if a name is set and that file
                        // exists.
                        if (file2.exists() && !image_filename.equalsIgnoreCase("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
                            String url = uri.toString();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                            String type = mime.getMimeTypeFromExtension(ext);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (options[item].equals("Remove Image")) {
                    // Both branches clear image_filename, so a later save stores no image whether
                    // or not a file was found.
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/", ""));
                    if (file.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/" + image_filename.replace("/", "")).delete();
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

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Cancelled or failed picks skip everything below and leave the current photo as it was.
        if (resultCode == Activity.RESULT_OK) {

        	File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
            // Creates the photo directory on first use, so the FileOutputStream writes below can
            // open their files.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (requestCode == 1) {

                File f = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
                boolean exists = false;
                if (f.isDirectory()) {
                    File tempPhoto = null;
                    // Scans the directory for temp.jpg, the camera's output target. tempPhoto is
                    // reset on each pass but the loop breaks on a match, so f ends as that file or
                    // null, and exists records whether it was found.
                    for (File file : f.listFiles()) {
                    	tempPhoto = null;
                        if (file!=null && file.getName()!= null && file.getName().equals("temp.jpg")) {
                        	tempPhoto = file;
                        	exists = true;
                            break;
                        }
                    }
                    f = tempPhoto;
                }

                if (exists) {
                    try {
                        int width = 0, height = 0;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The full-size photo is decoded with default options here, while the
                        // gallery path samples down first.
                        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

 
                        Matrix m = new Matrix();
                        // The EXIF orientation has to be read before f.delete() below removes
                        // temp.jpg.
                        m.postRotate(neededRotation(f));

                        width = bm.getWidth();
                        height = bm.getHeight();
                        // Scale so the longer side becomes 960 px
                        if (width > height) {
                            height = height * 960 / width;
                            width = 960;
                        } else {
                            width = width * 960 / height;
                            height = 960;
                        }

                        // Scaling happens before rotation, so the 960 limit applies to the stored
                        // orientation; a 90 or 270 rotation swaps the final width and height.
                        bm = Bitmap.createScaledBitmap(bm, width, height, false);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

                        profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                        profile_image.setImageBitmap(rotatedBitmap);
                        thumbnail = rotatedBitmap;
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String formattedDate = df.format(c.getTime());
                        // The result gets a fresh name of yyyyMMddHHmmss plus .jpg, and temp.jpg
                        // is then deleted, leaving only the processed copy.
                        image_filename = formattedDate + ".jpg";
                        f.delete();

                        File extDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
                        File file = new File(extDir, image_filename);
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                            outStream.flush();
                            outStream.close();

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

            } else if (requestCode == 2) {

                try {
                    if (data.getData() != null) {

                        Uri selectedImage = data.getData();
                        // The picked URI is turned into a file path through the MediaStore DATA
                        // column, so the image can be opened with FileInputStream and its EXIF
                        // read from the same path. A null path ends the pick with a toast.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = 0;
                        if (c.getCount() > 0) {
                            columnIndex = c.getColumnIndex(filePath[0]);
                        }
                        String picturePath = c.getString(columnIndex);
                        if (picturePath == null) {
                            c.close();
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        InputStream in = new FileInputStream(picturePath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass decodes only the bounds and allocates no pixels. That
                        // stream is then used up, so a second stream is opened for the real
                        // decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        in = null;
                        int imageWidth = options.outWidth;
                        int imageHeight = options.outHeight;
                        InputStream is = new FileInputStream(picturePath);
                        File f = new File(picturePath);
                        c.close();

                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        // Integer division picks a sample factor from the 600 px target: 4000x3000
                        // gives max(6, 5) = 6, which the decoder lowers to the power of two 4, for
                        // about 1000x750. Images under 600 px on both sides give 0 and decode at
                        // full size.
                        options2.inSampleSize = Math.max(imageWidth / 600, imageHeight / 600);
                        Bitmap bm = BitmapFactory.decodeStream(is, null, options2);
                        is.close();
                        // A null decode, for a file the decoder cannot read, ends the pick with
                        // the same toast before any name or file changes.
                        if (bm == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            return;
                        }


                        Matrix m2 = new Matrix();
                        RectF inRect2 = new RectF(0, 0, bm.getWidth(), bm.getHeight());
                        RectF outRect2 = new RectF(0, 0, 600, 600);
                        // CENTER fitting scales evenly to fit inside 600x600, so values2[0] and
                        // values2[4] (the x and y scale) are equal. 1000x750 uses min(0.6, 0.8) =
                        // 0.6 and becomes 600x450, and a 300x200 image is enlarged by 2 to
                        // 600x400.
                        m2.setRectToRect(inRect2, outRect2, Matrix.ScaleToFit.CENTER);
                        float[] values2 = new float[9];
                        m2.getValues(values2);
                        Bitmap resizedBitmap2 = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * values2[0]), (int) (bm.getHeight() * values2[4]), true);
                        Matrix m = new Matrix();
                        // The rotation comes from the EXIF of the original gallery file and is
                        // applied after resizing, as in the camera path.
                        m.postRotate(neededRotation(f));
                        if (resizedBitmap2 == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            return;
                        }   
                        Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap2, 0, 0, resizedBitmap2.getWidth(), resizedBitmap2.getHeight(), m, true);
 
                        Calendar c2 = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String formattedDate = df.format(c2.getTime());
                        // The processed copy is written under a fresh timestamped name at quality
                        // 85, and the original gallery file is left untouched.
                        image_filename = formattedDate + ".jpg";
 
                        File extDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto");
                        File file = new File(extDir, image_filename);
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                            outStream.flush();
                            outStream.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The view and thumbnail are updated even if the write above failed, so
                        // View Image can still rewrite the file from thumbnail.
                        profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                        profile_image.setImageBitmap(rotatedBitmap);
                        thumbnail = rotatedBitmap;

                    }
                } catch (IOException e) {
                    // An IOException from opening, reading or closing the picked file is only
                    // logged, and the photo state stays as it was before the failing step.
                    Log.e("Imagi", e.getMessage(), e);
                }
            }
        }
    }
	//------------------Get Camera Image Rotation Settings for Image Saving------
	public static int neededRotation(File photoFile) {
        try {
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            // Maps the EXIF orientation tag to degrees for Matrix.postRotate: the three rotate
            // values give 90, 180 or 270. A missing tag, normal orientation or any mirrored value
            // gives 0, and so does a file that cannot be read, so callers then leave the image
            // unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;                
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;                
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;                
            } else { 
                return 0;                
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
	//------------------------------Convert Bitmap to File---------------------
	public File convertBitmapToFile(Bitmap bmpToFile, String filename) {

        // Returns null when either argument is null. An empty file name is replaced by a
        // timestamped one.
        if (filename == null || bmpToFile == null) {
            return null;
        }
        if (filename.equalsIgnoreCase("")) {
            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String formattedDate = df.format(c2.getTime());
            filename = formattedDate + ".jpg";
        }
        File dir = getActivity().getFilesDir();
        // The name is appended without stripping slashes, and any existing file at that path is
        // overwritten at quality 100.
        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/DoctorPhoto/"+filename);
        OutputStream os = null;
        try {

            os = new FileOutputStream(file);
            bmpToFile.compress(Bitmap.CompressFormat.JPEG, 100, os);

            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        } finally {
            // closeQuietly covers the case where compress or flush threw before close ran. The
            // File is returned even when writing failed, so callers learn only from exists()
            // whether anything was written.
            StreamUtil.closeQuietly(os);
        }
        return file;
    }

	//---------------------PhoneNumber Format---------------------------------
	protected TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Builds a (xxx) xxx-xxxx mask by length after each edit. Inserting at length-1 puts
            // the symbol before the character just typed, and each setText re-enters this method
            // with the new text. A first digit gives "(5"; a fourth turns "(5551" into "(555)1",
            // whose re-entry at length 6 adds the space for "(555) 1"; at length 10, "(555) 1234"
            // becomes "(555) 123-4".
            String home_phone = phone.getText().toString();
            int length = phone.getText().length();

            // Text ending in a mask symbol is left alone, which lets backspace remove symbols:
            // deleting the 4 from "(555) 123-4" leaves 10 characters ending in "-", so no second
            // dash is inserted.
            if (!home_phone.endsWith("(") && !home_phone.endsWith(")") && !home_phone.endsWith(" ") && !home_phone.endsWith("-")) {
                if (length == 1) {
                    home_phone = new StringBuilder(home_phone).insert(home_phone.length() - 1, "(").toString();
                    phone.setText(home_phone);
                    // Putting the cursor back at the end after each rewrite lets typing continue
                    // after the inserted symbol.
                    phone.setSelection(phone.getText().length());
                } else if (length == 5) {
                    home_phone = new StringBuilder(home_phone).insert(home_phone.length() - 1, ")").toString();
                    phone.setText(home_phone);
                    phone.setSelection(phone.getText().length());
                } else if (length == 6) {
                    home_phone = new StringBuilder(home_phone).insert(home_phone.length() - 1, " ").toString();
                    phone.setText(home_phone);
                    phone.setSelection(phone.getText().length());
                } else if (length == 10) {
                    home_phone = new StringBuilder(home_phone).insert(home_phone.length() - 1, "-").toString();
                    phone.setText(home_phone);
                    phone.setSelection(phone.getText().length());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
