/*
 * Collects a new user profile from a form, lets the user attach a photo and a pharmacy with a
 * prescriber code, and saves it all to the local database through DataHelper. onCreateView wires
 * the form: text watchers shape the phone and birthdate input, dialogs fill gender and pharmacy,
 * and the photo button opens a menu whose camera and gallery choices return through
 * onActivityResult. Photos are scaled, rotated by their EXIF orientation via neededRotation and
 * written as timestamped JPEGs into one fixed photo folder, and image_filename names the current
 * file. Saving runs asyncSaveUser, which reads the form, image_filename, selected_pharmacy_id and
 * prescriber_code, then hands control back to HomeActivity.
 */
package com.valrivik.fragments;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valrivik.modules.Pharmacy;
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

public class UserProfileAdd extends Fragment {

    EditText username,birthdate,phone,address,city,email,zip_code,gender,blood_type;
    TextView backBtn,pharmacyDropdown,pharmacy_name_main;
    ProgressDialog progressDialog;
    DataHelper dataHelper;
    CircleImageView profile_image;
    RelativeLayout saveUser,title_bar4;
    Switch sw,switchNotification;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int color2;
    /**
     * Name of the current profile photo inside the photo folder. Empty means no photo, and
     * "temp.jpg" is set while a camera capture is pending. openGallery and onActivityResult set
     * it, and asyncSaveUser reads it.
     */
    String image_filename = "";
    /**
     * Bitmap handed to convertBitmapToFile for "View Image". While it is null that call returns
     * null, and the viewer falls back to the file named by image_filename.
     */
    Bitmap thumbnail = null;
    /**
     * Pharmacy confirmed in the prescriber dialog. 0 means none, and asyncSaveUser links a
     * pharmacy only when this is above 0.
     */
    int selected_pharmacy_id=0;
    /**
     * Code typed together with the chosen pharmacy. It may be empty and is stored as typed in the
     * pharmacy link.
     */
    String prescriber_code="";


    // Formats a phone number as (XXX) XXX-XXXX while typing
    protected TextWatcher tw = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Works on the field's text and length after each change, inserting a separator before the
        // digit just typed. Each setText call re-enters this watcher. Typing the fourth digit
        // gives "(5551" (length 5), which becomes "(555)1". The nested call then sees length 6 and
        // makes "(555) 1". Typing on to "(555) 1234" (length 10) gives "(555) 123-4".
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String mobile_no = phone.getText().toString();
            int codelen = phone.getText().length();

            // Nothing is inserted while the text ends with a separator, for example after
            // backspacing "(555) 1" down to "(555) ". This way a deletion does not put the
            // separator straight back.
            if(!(mobile_no.endsWith("(") || mobile_no.endsWith(")") || mobile_no.endsWith(" ") || mobile_no.endsWith("-"))){

                switch(codelen){
                    case 1 :
                        // Index length-1 places "(" in front of the first digit, so "5" becomes
                        // "(5". At length 2 the nested call matches no case.
                        phone.setText(new StringBuilder(mobile_no).insert(mobile_no.length()-1,"(").toString());
                        // setText moves the cursor, so it is put back at the end to let the next
                        // digit append.
                        phone.setSelection(phone.getText().length());
                        break;

                    case 5 :
                        phone.setText(new StringBuilder(mobile_no).insert(mobile_no.length()-1,")").toString());
                        phone.setSelection(phone.getText().length());
                        break;

                    case 6 :
                        phone.setText(new StringBuilder(mobile_no).insert(mobile_no.length()-1," ").toString());
                        phone.setSelection(phone.getText().length());
                        break;

                    case 10 :
                        phone.setText(new StringBuilder(mobile_no).insert(mobile_no.length()-1,"-").toString());
                        phone.setSelection(phone.getText().length());
                        break;
                    default:
                        break;
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_user_profile_add, container, false);

        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());

        username= (EditText)rootView.findViewById(R.id.username);
        birthdate= (EditText)rootView.findViewById(R.id.birthdate);
        phone= (EditText)rootView.findViewById(R.id.phone);
        address= (EditText)rootView.findViewById(R.id.address);
        city= (EditText)rootView.findViewById(R.id.city);
        email= (EditText)rootView.findViewById(R.id.email);
        zip_code= (EditText)rootView.findViewById(R.id.zip_code);
        backBtn= (TextView) rootView.findViewById(R.id.backBtn);
        profile_image = (CircleImageView)rootView.findViewById(R.id.profile_image);
        saveUser = (RelativeLayout)rootView.findViewById(R.id.saveUser);
        sw= (Switch)rootView.findViewById(R.id.switch1);
        switchNotification= (Switch)rootView.findViewById(R.id.switchNotification);
        pharmacyDropdown= (TextView)rootView.findViewById(R.id.pharmacyDropdown);
        pharmacy_name_main= (TextView)rootView.findViewById(R.id.pharmacy_name);
        gender= (EditText)rootView.findViewById(R.id.gender);
        blood_type= (EditText)rootView.findViewById(R.id.blood_type);


        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] genderArray = getResources().getStringArray(R.array.gender);
                // A one-element array carries the pick between the dialog callbacks, because the
                // anonymous listeners can only capture final locals. If OK is pressed without
                // tapping an item, "Male" is written.
                final String[] selectedGender = {"Male"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("Select your gender")
                        .setSingleChoiceItems(genderArray, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Only records the tapped item. The field is not changed until OK,
                                // so Cancel leaves the earlier value.
                                selectedGender[0] = genderArray[i];
                            }
                        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        gender.setText(selectedGender[0]);
                    };})
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });



        // Inserts dashes while typing the birthdate
        birthdate.addTextChangedListener(new TextWatcher() {
            // Length before the edit. It lets afterTextChanged tell typing apart from deleting.
            int prevL = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevL = birthdate.getText().toString().length();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // A dash is added only when the text grows to length 2 or 5, so "12" becomes "12-"
                // and "12-31" becomes "12-31-". Appending re-enters the watcher at length 6, which
                // matches neither case. Backspacing over a dash adds nothing back.
                if(prevL < len) { if(len == 2 || len == 5) s.append("-"); }
            }
        });

        phone.addTextChangedListener(tw);

        // The same one-element array trick lets the click listener flip a captured final local.
        final boolean[] is_international = {false};
        TextView toggleInternational= (TextView) rootView.findViewById(R.id.toggleInternational);

        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switching to international mode clears the number and detaches tw, so free-form
                // numbers are left unformatted. Switching back clears the field again before
                // reattaching tw, because tw's length-based cases assume it formatted the text
                // from the first digit.
                if(!is_international[0]){
                    is_international[0] =true;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.intl_off));
                    phone.setText("");
                    phone.removeTextChangedListener(tw);
                }else{
                    is_international[0] =false;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.intl_on));
                    phone.setText("");
                    phone.addTextChangedListener(tw);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            // Leaves without saving by asking HomeActivity to show its "Add Meds" screen.
            public void onClick(View view) {
                ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openGallery(view);
            }
        });


        saveUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only the username is checked. Every other field is saved as typed, including
                // empty.
                boolean isValid = true;
                String message = "";
                if(username==null || username.getText().toString().equalsIgnoreCase("")) {
                    isValid = false;
                    message = "Username is required";
                }

                if(isValid)
                    new asyncSaveUser().execute();
                else
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            }
        });



        pharmacyDropdown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Builds a list dialog with one inflated row per row of TblPharmacy. Picking a row
                // closes this dialog and opens the prescriber-code dialog for that pharmacy.
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_pharmacy_list);
                LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.pharmacy_layout);
                DataHelper dataHelper = new DataHelper(getActivity());
                ArrayList<Pharmacy> pharmacyArrayList = dataHelper.getAllPharmacy("Select * from TblPharmacy");

                // Clears the container so rows from the layout file are not shown alongside the
                // database rows.
                layout.removeAllViews(); // clear the layout first

                for (int i = 0; i < pharmacyArrayList.size(); i++) {

                    final Pharmacy plist = pharmacyArrayList.get(i);
                    LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View newView2 = inflater2.inflate(R.layout.list_pharmacy_dialog, null);

                    TextView pharmacy_name = (TextView) newView2.findViewById(R.id.pharmacy_name);
                    RelativeLayout pharmacy_row_btn = (RelativeLayout) newView2.findViewById(R.id.pharmacy_row_btn);

                    pharmacy_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing is selected yet. selected_pharmacy_id and prescriber_code
                            // change only when the code dialog is saved.
                            dialog.dismiss();
                            showPrescriberCodeDialog(plist);
                        }
                    });


                    pharmacy_name.setText(plist.pharmacy_name);

                    layout.addView(newView2);
                }

                dialog.show();
            }
        });

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }


    /**
     * Asks for a prescriber code for the pharmacy picked from the list. On save it stores the code
     * and the pharmacy id in the fields asyncSaveUser reads, and shows both in the pharmacy label.
     */
    void showPrescriberCodeDialog(final Pharmacy plist){

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_prescriber_code);
        // Back or an outside tap cannot close the dialog. Only Save closes it, and Save commits
        // the choice even when the code is empty.
        dialog.setCancelable(false);

        final EditText edt_prescriber_code = (EditText) dialog.findViewById(R.id.edt_prescriber_code);
        Button savePrescriber = (Button) dialog.findViewById(R.id.savePrescriber);

        savePrescriber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prescriber_code =edt_prescriber_code.getText().toString();
                selected_pharmacy_id =plist.id;

                pharmacy_name_main.setText(plist.pharmacy_name +"     "+ prescriber_code);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Saves the form while a blocking progress dialog is shown. doInBackground inserts the user,
     * then the pharmacy link, then optionally makes the user the default. onPostExecute then
     * reports success and switches to the "User Profile" screen.
     */
    private class asyncSaveUser  extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {

            // Dismisses only a visible dialog before handing control to HomeActivity.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            ((HomeActivity)getActivity()).toastMessage("User added successfully");
            ((HomeActivity)getActivity()).onFragmentSelected("User Profile");
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Adding user...");
            // Not cancelable, so the user cannot leave the screen while the insert is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Column names here must match the user table that DataHelper.saveNewUser writes into.
            ContentValues values=new ContentValues();
            values.put("user_name",username.getText().toString());
            values.put("birthdate",birthdate.getText().toString());
            values.put("address",address.getText().toString());
            values.put("city",city.getText().toString());
            values.put("zip_code",zip_code.getText().toString());
            values.put("phone",phone.getText().toString());
            values.put("email",email.getText().toString());
            // New users start inactive ("F"). They become "T" below only when the default switch
            // is on.
            values.put("isActive","F");
            values.put("gender",gender.getText().toString());
            values.put("blood_type",blood_type.getText().toString());

            Calendar c = Calendar.getInstance();
            // Month-day-year with 24-hour time. One stamp fills both created and modified, here
            // and in the pharmacy link.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            String date_created = df.format(c.getTime());

            values.put("date_created",date_created);
            values.put("date_modified",date_created);
            values.put("image_filename",image_filename);

            // Path is the photo folder plus image_filename with slashes removed. With no photo the
            // path names the folder itself, decoding returns null, and "image" is stored as an
            // empty string.
            Bitmap bitmap = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/",""));

            if(bitmap!=null){

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // A quality-50 JPEG copy is stored in the database. It is separate from the
                // quality-85 file kept on disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);

                values.put("image",bs.toByteArray());
            }else
                values.put("image","");


            if(switchNotification.isChecked())
                values.put("notification","on");
            else
                values.put("notification","off");

            // The row id is cast to int and kept in HomeActivity.selected_profile_id. The pharmacy
            // link and status update below read it back from there.
            long user_id =  dataHelper.saveNewUser(values);

            ((HomeActivity) getActivity()).selected_profile_id = (int)user_id;

            if(selected_pharmacy_id>0){
                ContentValues pharmacyUserValues = new ContentValues();
                pharmacyUserValues.put("user_id",((HomeActivity) getActivity()).selected_profile_id);
                pharmacyUserValues.put("pharmacy_id",selected_pharmacy_id);
                pharmacyUserValues.put("prescriber_code",prescriber_code);
                pharmacyUserValues.put("date_created",date_created);
                pharmacyUserValues.put("date_modified",date_created);

                // The query is built from the two integer ids. A link is inserted only when none
                // exists for this user and pharmacy, so saving cannot create a duplicate pair.
                if(dataHelper.getPharmacyUsers("Select * from PharmacyUsers where user_id=" + ((HomeActivity) getActivity()).selected_profile_id + " AND pharmacy_id="+selected_pharmacy_id).size()<=0)
                    dataHelper.saveNewPharmacyUser(pharmacyUserValues);
            }


            if(sw.isChecked()) {
                // Reloads the saved user by id. If nothing comes back, the switch has no effect.
                ArrayList<UserList> userLists = dataHelper.getAllUserById(((HomeActivity) getActivity()).selected_profile_id);

                if(userLists.size()>0){

                    UserList userList = userLists.get(0);
                    userList.isActive = "T";
                    dataHelper.updateUserStatus(userList);

                    SharedPreferences sharedPref = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // The stored value and the notification update below both use
                    // ConfigSetting.id. commit writes synchronously, which is acceptable on this
                    // background thread.
                    editor.putString("selected_default_user_id", String.valueOf(ConfigSetting.id));
                    editor.commit();

                    dataHelper.updateUserNotification(ConfigSetting.id, "on");
                }
            }

            // Always true. onPostExecute does not look at the result.
            return true;
        }
    }

    /**
     * Offers five actions matched by label text, so a renamed label must also be renamed in the
     * comparisons below. Camera and gallery start activities with request codes 1 and 2, which
     * onActivityResult handles.
     */
    public void openGallery(View view){

        final CharSequence[] options = { "Open Camera", "Choose from Gallery","View Image", "Remove Image", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int options_pos) {

                if (options[options_pos].equals("Open Camera")) {
                    // Marks a pending capture. onActivityResult later replaces this name with a
                    // timestamped one.
                    image_filename = "temp.jpg";

                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");


                    // The camera writes here, and onActivityResult searches the same folder for
                    // "temp.jpg".
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/temp.jpg");

                    // The authority is the package name plus a fixed suffix. It has to match the
                    // FileProvider declared for the app, or getUriForFile throws.
                    Uri tempuri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
                    // "output" is the key of MediaStore.EXTRA_OUTPUT, so the camera saves the
                    // full-size photo to tempuri instead of returning a thumbnail.
                    i.putExtra("output", tempuri);

                    startActivityForResult(i, 1);

                } else if (options[options_pos].equals("Choose from Gallery")) {
                    // Picks from the external image store. onActivityResult resolves the returned
                    // content URI to a file path.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);

                } else if (options[options_pos].equals("View Image")) {

                    // Returns null while thumbnail is null, which sends control to the
                    // file-on-disk branch below.
                    File file = convertBitmapToFile(thumbnail,image_filename);

                    if(file != null){

                        boolean bFileExists = file.exists();

                        if(bFileExists) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            Uri fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/","")));
                            String ext = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(fileUri));
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            mime.getMimeTypeFromExtension(ext);
                            intent.setDataAndType(fileUri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The viewer gets temporary read access to the FileProvider URI.
                            // Without it, the viewer could not open the file.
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

                    } else if(new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/","")).exists() && !image_filename.equalsIgnoreCase("")) {

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        Uri fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/","")));
                        String ext = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(fileUri));
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        mime.getMimeTypeFromExtension(ext);
                        intent.setDataAndType(fileUri, "image/*");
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
                } else if (options[options_pos].equals("Remove Image")) {

                    // Both branches clear image_filename, so the next save stores no image. The
                    // file is deleted only when a name was set and the file exists.
                    if(!image_filename.equalsIgnoreCase("") && new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/","")).exists()) {

                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/"+ image_filename.replace("/","")).delete();
                        image_filename = "";
                    } else {
                        image_filename = "";
                    }
                } else if (options[options_pos].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            File file2folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto");

            if (!file2folder.exists()) {
                file2folder.mkdirs();
            }

            // Camera result: the photo is read from the "temp.jpg" the camera wrote, not from the
            // returned Intent.
            if (requestCode == 1) {

                boolean tempPhotoFound = false;
                Bitmap b;
                Bitmap bitmap;

                File from = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto");
                File to = null;

                // Look for the photo taken by the camera
                if (from.isDirectory()) {
                    // Scans the folder for "temp.jpg". If it is missing, tempPhotoFound stays
                    // false and nothing changes.
                    File[] listFiles = from.listFiles();

                    for (File file : listFiles) {
                        if (file != null && file.getName() != null) {
                            if (file.getName().equals("temp.jpg")) {
                                to = file;
                                tempPhotoFound=true;
                                break; // Break out of the loop
                            }
                        }
                    }
                }

                if(tempPhotoFound) {
                    try {
                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                        Bitmap roughBitmap = BitmapFactory.decodeFile(to.getAbsolutePath(), bfo);
                        Matrix m = new Matrix();
                        // The EXIF rotation is read from the temp file here, before to.delete()
                        // below. Moving the delete earlier would lose the orientation.
                        m.postRotate(neededRotation(to));
                        int bitmapWidth = roughBitmap.getWidth();
                        int bitmapHeight = roughBitmap.getHeight();
                        int newBitmapWidth;
                        int newBitmapHeight;
                        // The longer side is scaled to 960 and the ratio is kept. A 4000x3000
                        // photo becomes 960x720, and a 3000x4000 photo becomes 720x960.
                        int finalSize = 960;
                        if (bitmapWidth > bitmapHeight) {
                            newBitmapWidth = finalSize;
                            newBitmapHeight = bitmapHeight * finalSize / bitmapWidth;
                        } else {
                            newBitmapWidth = bitmapWidth * finalSize / bitmapHeight;
                            newBitmapHeight = finalSize;
                        }
                        bitmap = Bitmap.createScaledBitmap(roughBitmap, newBitmapWidth, newBitmapHeight, false);
                        // Rotation is applied after scaling, so the rotation works on the smaller
                        // bitmap.
                        b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);


                        int defaultColor = getResources().getColor(R.color.white);
                        profile_image.setBackgroundColor(defaultColor);

                        profile_image.setImageBitmap(b);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                        // The timestamp has one-second resolution: fourteen digits plus ".jpg".
                        image_filename = simpleDateFormat.format(calendar.getTime()) + ".jpg";

                        // The temp capture is removed once it has been decoded, so only the
                        // timestamped copy stays in the folder.
                        to.delete();
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", image_filename);

                        try {
                            OutputStream outputStream = new FileOutputStream(file);

                            // Write the compressed bitmap at the destination specified by filename.
                            b.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);

                            // Flushes and closes so the JPEG is complete on disk before
                            // asyncSaveUser decodes it by name.
                            outputStream.flush();
                            outputStream.close();


                        } catch (FileNotFoundException c) {
                            c.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            } else if (requestCode == 2 && data.getData() != null) {
                try {
                    // Gallery result: the content URI is resolved to a file path through the DATA
                    // column, and the file is read directly.
                    Uri ed = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cur = getActivity().getContentResolver().query(ed, filePathColumn, null, null, null);

                    cur.moveToFirst();
                    int columnIndex = 0;

                    // If the cursor has no rows, getString below throws a runtime exception. The
                    // outer catch turns it into the "Unable to select image" toast.
                    if (cur.getCount() > 0)
                        columnIndex = cur.getColumnIndex(filePathColumn[0]);

                    String filePath = cur.getString(columnIndex);
                    cur.close();

                    // A null path means the image is not backed by a readable file path, so the
                    // user is asked to choose again.
                    if (filePath == null) {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    InputStream is = new FileInputStream(filePath);
                    BitmapFactory.Options bitMapOpt = new BitmapFactory.Options();
                    // First pass reads only the dimensions, without allocating pixels, to pick a
                    // sample size.
                    bitMapOpt.inJustDecodeBounds = true;
                    //Returns null, sizes are in the options variable
                    BitmapFactory.decodeStream(is, null, bitMapOpt);
                    is.close();

                    int reqWidth = 600;
                    int reqHeight = 600;
                    int width = bitMapOpt.outWidth;
                    int height = bitMapOpt.outHeight;

                    InputStream input = new FileInputStream(filePath);
                    File originalPhoto = new File(filePath);

                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    // Integer division: 4000x3000 gives max(6,5)=6. The decoder rounds that down
                    // to a power of two, 4, giving 1000x750. Images at or below 600 on both sides
                    // give 0, which the decoder treats as 1.
                    bfo.inSampleSize = Math.max(width / reqWidth, height / reqHeight);
                    Bitmap bitmap = BitmapFactory.decodeStream(input, null, bfo);
                    input.close();
                    if(bitmap==null){
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Matrix matrix = new Matrix();
                    // Fits the bitmap into a 600x600 box with the same scale on both axes.
                    // 1000x750 gets min(0.6, 0.8)=0.6 and becomes 600x450, and 300x200 gets 2 and
                    // is enlarged to 600x400.
                    matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, reqWidth, reqHeight), Matrix.ScaleToFit.CENTER);
                    float values[] = new float[9];
                    matrix.getValues(values);
                    //resize the bitmap
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * values[0]), (int) (bitmap.getHeight() * values[4]), true);

                    Matrix m = new Matrix();
                    // Orientation comes from the original file's EXIF, because the decoded bitmap
                    // carries none.
                    m.postRotate(neededRotation(originalPhoto));
                    if(resizedBitmap==null){
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Bitmap b = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, true);

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                    image_filename = simpleDateFormat.format(calendar.getTime()) + ".jpg";

                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", image_filename);

                    try {
                        OutputStream outputStream = new FileOutputStream(file);
                        // Write the compressed bitmap at the destination specified by filename.
                        b.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);

                        outputStream.flush();
                        outputStream.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The preview is set only after the file write is attempted. A failed write is
                    // logged, and the preview still shows.
                    int defaultColor = getResources().getColor(R.color.white);
                    profile_image.setBackgroundColor(defaultColor);

                    profile_image.setImageBitmap(b);

                } catch (IOException ex) {
                    // IO failures are only logged. Runtime failures, such as a bad cursor, also
                    // show a toast.
                    Log.e("Imagi", ex.getMessage(), ex);
                } catch (RuntimeException ex) {
                    Log.e("Imagi", "Unable to select image", ex);
                    Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    /**
     * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate. Mirrored or
     * transposed orientations fall through to 0, as does any read failure.
     */
    public static int neededRotation(File photo) {

        try {
            ExifInterface oldexif = new ExifInterface(photo.getAbsolutePath());
            // A missing tag reads as ORIENTATION_NORMAL, so photos without EXIF data are not
            // rotated.
            int needed = oldexif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (needed) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so images that cannot be read are left unrotated.
        return 0;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the photo folder and returns that File. It
     * returns null when either argument is null. An empty name is replaced by a timestamp.
     */
    public File convertBitmapToFile(Bitmap bitmap, String imageFileName) {

        if (imageFileName == null || bitmap == null)
            return null;

        if(imageFileName.equalsIgnoreCase("")){
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

            imageFileName = simpleDateFormat.format(calendar.getTime()) + ".jpg";
        }

        getActivity().getFilesDir();
        // Writing under an existing image_filename overwrites that file with this bitmap.
        File imageFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto/" + imageFileName);

        OutputStream os;

        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // Write errors are only logged. The File is still returned, so callers check exists()
            // before using it.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;
    }
}
