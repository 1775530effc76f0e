/*
 * Edits one stored pharmacy record. The form is filled from the row whose id the host HomeActivity
 * holds in selected_pharmacy_id. The user changes the text fields, the primary switch and the
 * photo, and the save button starts a background task that writes the values back through
 * DataHelper and returns to the "Pharmacy" screen. Photos pass through one folder on external
 * storage: a camera or gallery result is scaled, turned by its EXIF orientation and written there
 * as a timestamp-named JPEG, and the save task reads that file back by image_filename to store it
 * as bytes. The loader, the photo menu, onActivityResult and the save task share state through the
 * thumbnail and image_filename fields.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Pharmacy;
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
 * Must be hosted by HomeActivity: onCreateView, the back button, the dropdown rows and the save
 * task all cast getActivity() to it and read or call its members.
 */
public class PharmacyProfileEdit extends Fragment {

    /**
     * Form inputs, one per text column the save task writes. The phone field also carries the tw
     * formatter unless the international toggle has removed it.
     */
    EditText pharmacy_name,pharmacy_code,pharmacist_name,store_number,phone,address,zip_code,city,state,notes;
    TextView backBtn,pharmacyDropdown;
    RelativeLayout savePharmacy,title_bar4;
    CircleImageView profile_image;

    /**
     * Created in onCreateView and used for the first load, for the primary reset and for the
     * update in the save task.
     */
    DataHelper dataHelper;
    /**
     * Shown by the save task in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    int color2;
    /**
     * Primary switch. When it is checked at save time, dataHelper.resetPharmacyPrimary() runs
     * before the update stores is_primary as 1.
     */
    Switch sw;

    ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
    /**
     * An empty name means no photo. The name is kept while a camera capture is pending and becomes a
     * timestamp name once a photo has been picked. The viewer, the remove option and the save step
     * all read the file through this name.
     */
    String image_filename = "";
    /**
     * The photo last decoded from the database or picked by the user. View Image writes it to disk
     * again before opening it. When it is null, View Image only opens a file that already exists.
     */
    Bitmap thumbnail = null;
    /**
     * Copied from HomeActivity.selected_pharmacy_id when the view is built, so the save task
     * updates the row that was loaded into the form.
     */
    int pharmacy_id = 0;

    /**
     * Binds the views and wires the listeners, then loads the selected pharmacy. If no row
     * matches, it goes straight back to the list. The load runs after phone gets tw, so setting
     * the stored phone passes through the formatter once. A stored value whose length is not 1, 5,
     * 6 or 10, such as a full masked number of 14 characters, is left as it is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pharmacy_profile_edit, container, false);

        progressDialog = new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());

        //Link the ui
        pharmacy_name = (EditText)rootView.findViewById(R.id.pharmacy_name);
        pharmacy_code = (EditText)rootView.findViewById(R.id.pharmacy_code);
        pharmacist_name = (EditText)rootView.findViewById(R.id.pharmacist_name);
        store_number = (EditText)rootView.findViewById(R.id.store_number);
        phone = (EditText)rootView.findViewById(R.id.phone);
        address = (EditText)rootView.findViewById(R.id.address);
        zip_code = (EditText)rootView.findViewById(R.id.zip_code);
        city = (EditText)rootView.findViewById(R.id.city);
        state = (EditText)rootView.findViewById(R.id.state);
        notes = (EditText)rootView.findViewById(R.id.notes);
        backBtn = (TextView)rootView.findViewById(R.id.backBtn);
        savePharmacy = (RelativeLayout)rootView.findViewById(R.id.savePharmacy);
        sw = (Switch) rootView.findViewById(R.id.switch1);
        profile_image = (CircleImageView)rootView.findViewById(R.id.profile_image);
        pharmacyDropdown = (TextView)rootView.findViewById(R.id.pharmacyDropdown);

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the photo options
                openGallery(v);
            }
        });

        // Goes back to the list without saving; the edits on this screen are dropped.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.valrivik.activities.HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
            }
        });

        // Formatting is on at first. The international toggle removes and re-adds this same tw
        // instance, so one shared watcher is needed for the removal to work.
        phone.addTextChangedListener(tw);

        // A one-element array lets the anonymous click listener flip the flag, because a captured
        // local has to be final.
        final boolean[] is_international = {false};
        final TextView toggleInternational = (TextView)rootView.findViewById(R.id.toggleInternational);
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // international number or not
                if(!is_international[0]) {
                    // Turning international on clears the field before dropping the formatter, so
                    // no half-typed mask stays behind. Turning it off clears the field first, so
                    // the formatter starts again from an empty field.
                    is_international[0] = true;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_off));
                    phone.setText("");
                    phone.removeTextChangedListener(tw);
                }else{
                    is_international[0] = false;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_on));
                    phone.setText("");
                    phone.addTextChangedListener(tw);
                }
            }
        });

        // The same id goes into the query text; getPharmacyById receives the whole SQL string with
        // the id joined onto it.
        pharmacy_id = ((com.valrivik.activities.HomeActivity) getActivity()).selected_pharmacy_id;
        ArrayList<Pharmacy> arrayList = dataHelper.getPharmacyById("Select * from TblPharmacy where id="+((com.valrivik.activities.HomeActivity) getActivity()).selected_pharmacy_id);
        // Only the first row is used. An empty result means the id matched nothing, and the else
        // branch sends the user back to the list.
        if(arrayList.size() > 0) {
            pharmacy_name.setText(arrayList.get(0).pharmacy_name);
            pharmacist_name.setText(arrayList.get(0).pharmacist_name);
            pharmacy_code.setText(arrayList.get(0).pharmacy_code);
            store_number.setText(arrayList.get(0).store_number);
            phone.setText(arrayList.get(0).phone);
            notes.setText(arrayList.get(0).notes);
            address.setText(arrayList.get(0).address);
            city.setText(arrayList.get(0).city);
            state.setText(arrayList.get(0).state);
            zip_code.setText(arrayList.get(0).zip_code);
            // A null stored name leaves image_filename empty, which the photo menu and the save
            // task treat as no photo.
            if(arrayList.get(0).image_filename != null) {
                image_filename = arrayList.get(0).image_filename;
            }

            // get image if there is one
            if(arrayList.get(0).image != null) {
                // decodeByteArray returns null for bytes it can't decode, and the preview and the
                // file write are then skipped.
                thumbnail = BitmapFactory.decodeByteArray(arrayList.get(0).image, 0, arrayList.get(0).image.length);
                if(thumbnail != null) {
                    profile_image.setImageBitmap(thumbnail);
                    // The decoded bytes are written out again as a JPEG at quality 85 under the
                    // stored name. This puts a file on disk that the photo menu and the save task
                    // can find through image_filename. A failed write is only logged.
                    File storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                    File f = new File(storagePath, arrayList.get(0).image_filename);
                    try {
                        OutputStream fOut = new FileOutputStream(f);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A stored is_primary of 1 turns the switch on; any other value leaves it off.
            if(arrayList.get(0).is_primary==1)
                sw.setChecked(true);
            else
                sw.setChecked(false);
        }else{
            ((com.valrivik.activities.HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
        }

        // Save the profile
        savePharmacy.setOnClickListener(new View.OnClickListener() {
            // Only the pharmacy name is required. An empty name shows the message and saves
            // nothing. The task reads the views itself, so execute gets no arguments.
            @Override
            public void onClick(View v) {
                boolean is_verified = true;
                String errors = "";

                if (pharmacy_name.getText().toString().equalsIgnoreCase("")) {
                    errors = "Pharmacy name is required.";
                    is_verified = false;
                }

                if (is_verified) {
                    new asyncSavePharmacy().execute();
                } else {
                    Toast.makeText(getActivity(), errors, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // dropdown for pharmacy
        pharmacyDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_pharmacy_list);

                LinearLayout pharmacy_layout;

                pharmacy_layout = dialog.findViewById(R.id.pharmacy_layout);
                // Lists each pharmacy row the query returns, including the one being edited.
                final ArrayList<Pharmacy> listPharmacy = new DataHelper(getActivity()).getAllPharmacy("Select * from TblPharmacy");

                // The container is cleared before the rows are added, so each opening shows one
                // row per pharmacy.
                pharmacy_layout.removeAllViews();
                for (int i = 0; i < listPharmacy.size(); i++) {
                    final Pharmacy plist = listPharmacy.get(i);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View add_view = inflater.inflate(R.layout.list_pharmacy_dialog, null, false);
                    TextView name = add_view.findViewById(R.id.pharmacy_name);
                    RelativeLayout pharmacy_row_btn = add_view.findViewById(R.id.pharmacy_row_btn);
                    CircleImageView phar_list_image = add_view.findViewById(R.id.phar_list_image);
                    // Picking a row sets the activity's selected id and asks it to show "Pharmacy
                    // Edit", and this screen reads that id when it loads. Unsaved edits on the
                    // current form are not kept.
                    pharmacy_row_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((HomeActivity) getActivity()).selected_pharmacy_id = plist.id;
                            ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy Edit");
                            dialog.dismiss();
                        }
                    });

                    name.setText(plist.pharmacy_name);

                    // display image if there is one
                    if(plist.image != null) {
                        // The same decode-and-write step as the main photo: each listed pharmacy
                        // that has image bytes is also written to the photo folder under its
                        // stored name.
                        Bitmap listImage = BitmapFactory.decodeByteArray(plist.image, 0, plist.image.length);
                        if(listImage != null) {
                            phar_list_image.setImageBitmap(listImage);
                            File storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                            File f = new File(storagePath, plist.image_filename);
                            try {
                                OutputStream fOut = new FileOutputStream(f);
                                listImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                                fOut.flush();
                                fOut.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    pharmacy_layout.addView(add_view);
                }
                dialog.show();
            }
        });

        // resize the layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootView;
    }

    // select image from camera or gallery
    public void openGallery(View view) {
        final CharSequence[] options = {"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Open Camera")) {
                    // The camera writes straight into temp.jpg in the photo folder through a
                    // FileProvider URI. onActivityResult with request code 1 finds that file by
                    // name, so the two names must match. The authority is the package name plus a
                    // fixed suffix, and FileProvider rejects an authority the app hasn't declared.
                    String temp_filename = "temp.jpg";
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + temp_filename);
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", storagePath);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePicture, 1);

                } else if (options[which].equals("Choose from Gallery")) {
                    // Request code 2 marks a gallery pick, whose result carries a content URI.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);

                } else if (options[which].equals("View Image")) {
                    // convertBitmapToFile returns null only when there is no thumbnail or no name,
                    // which picks the else branch. Otherwise the bitmap in memory is first written
                    // at quality 100 under image_filename, so the viewer gets the current picture.
                    File storagePath = convertBitmapToFile(thumbnail,image_filename);
                    if(storagePath!=null) {
                        if(storagePath.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The viewer URI is built from image_filename with slashes removed, so
                            // the file opened lies directly in the photo folder.
                            storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", storagePath);
                            String type = null;
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            type = mimeTypeMap.getMimeTypeFromExtension(extension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // A chooser is shown. If no app can handle the intent, the same
                                // "Upload image first." message appears.
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        File checkFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                        // The name must not be empty: an empty name makes checkFile the folder
                        // itself, which also exists.
                        if(checkFile.exists() && !image_filename.equalsIgnoreCase("")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", storagePath);
                            String type = null;
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            type = mimeTypeMap.getMimeTypeFromExtension(extension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    }

                } else if (options[which].equals("Remove Image")) {
                    // Deletes the named file if it exists and clears image_filename in both cases.
                    // The message appears only when a file was removed. The cleared name is what
                    // makes the save task store an empty image, because it decodes the photo by
                    // this name.
                    File checkFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                    if(checkFile.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        File urifile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                        urifile.delete();
                        image_filename = "";
                    }else{
                        image_filename = "";
                    }
                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // for imaged picked from the gallery or camera
    @SuppressWarnings("unused")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks are fitted inside a 600 by 600 box; camera shots use 960 instead.
        final int THUMBSIZE = 600;
        if (resultCode == getActivity().RESULT_OK) {
            boolean is_found = false;
            // The folder is created when missing, because the file writes below need it to exist.
            File checkDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
            if (!checkDir.exists()) {
                checkDir.mkdirs();
            }
            // For the camera, temp.jpg is found by scanning the folder's files. If it isn't there,
            // nothing changes.
            if (requestCode == 1) {
                File storagePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                File file = storagePath;
                if(storagePath.isDirectory()) {
                    for (File child : storagePath.listFiles()) {
                        if(child != null && child.getName()!=null && child.getName().equals("temp.jpg")){
                            file = child;
                            is_found = true;
                            break;
                        }
                    }
                }
                if(is_found) {
                    try {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                        Matrix matrix = new Matrix();
                        // The angle is read from temp.jpg's EXIF here, before the file is deleted
                        // further down.
                        matrix.postRotate(neededRotation(file));
                        // For a 4000 x 3000 photo, the width is larger, so newHeight = 3000 * 960
                        // / 4000 = 720, giving 960 x 720. Multiplying before dividing keeps the
                        // integer result exact enough.
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // camera photos are scaled to fit 960 pixels
                        int newWidth = 960;
                        int newHeight = 960;
                        // Square and portrait images take the else branch: 3000 x 4000 gives
                        // newWidth = 3000 * 960 / 4000 = 720, so the result is 720 x 960, and a
                        // square photo becomes 960 x 960. Smaller photos are scaled up the same
                        // way, for example 480 x 360 to 960 x 720.
                        if (width > height) {
                            newHeight = (height * 960) / width;
                        } else {
                            newWidth = (width * 960) / height;
                        }
                        // Scaling runs before rotation, so the matrix turns the smaller bitmap.
                        // For 90 or 270 degrees the final width and height swap.
                        Bitmap resize = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(resize, 0, 0, resize.getWidth(), resize.getHeight(), matrix, true);
                        profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                        profile_image.setImageBitmap(rotatedBitmap);
                        thumbnail = rotatedBitmap;
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The name is yyyyMMddHHmmss plus .jpg, which has one-second resolution.
                        // Two photos saved within the same second share a name, and the later
                        // write replaces the earlier file.
                        String fileName = sdf.format(cal.getTime()) + ".jpg";
                        image_filename = fileName;
                        // temp.jpg is deleted only after its pixels and EXIF have been read; the
                        // next capture writes a new one.
                        file.delete(); // for delete temp.jpg
                        File f = new File(checkDir, fileName);
                        try {
                            OutputStream fOut = new FileOutputStream(f);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }catch (IOException e) {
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
                    // A result without a URI is ignored.
                    if(data.getData() == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    // The DATA column gives the file path of the picked media, and the image is
                    // then read through that path rather than through the URI.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = 0;
                    if(cursor.getCount() > 0)
                        columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    // A null path closes the cursor and asks the user to pick again.
                    if(picturePath == null) {
                        cursor.close();
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The first pass reads only the bounds through inJustDecodeBounds, so no
                    // pixels are loaded. A second stream is opened because the first one has been
                    // used up.
                    InputStream input = new FileInputStream(picturePath);
                    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                    onlyBoundsOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                    input.close();
                    int originalWidth = onlyBoundsOptions.outWidth;
                    int originalHeight = onlyBoundsOptions.outHeight;
                    FileInputStream tempInput = new FileInputStream(picturePath);
                    File f = new File(picturePath);
                    cursor.close();

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Integer division sets the sample size. A 4000 x 3000 image gives max(6, 5) =
                    // 6, which the decoder rounds down to the power of two 4, so it decodes at
                    // 1000 x 750. An image no larger than 600 on both sides gives 0, which the
                    // decoder treats as 1.
                    bitmapOptions.inSampleSize = Math.max(originalWidth / THUMBSIZE, originalHeight / THUMBSIZE);
                    Bitmap bitmap = BitmapFactory.decodeStream(tempInput, null, bitmapOptions);
                    tempInput.close();
                    if (bitmap == null) {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // setRectToRect with CENTER gives one uniform scale that fits the bitmap
                    // inside 600 x 600. For example, 1000 x 750 scales by 0.6 to 600 x 450. A
                    // smaller image is scaled up until one side reaches 600.
                    Matrix scaleMatrix = new Matrix();
                    RectF rectOrigin = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF rectTarget = new RectF(0, 0, THUMBSIZE, THUMBSIZE);
                    scaleMatrix.setRectToRect(rectOrigin, rectTarget, Matrix.ScaleToFit.CENTER);
                    float[] values = new float[9];
                    scaleMatrix.getValues(values);
                    float scaleX = values[Matrix.MSCALE_X];
                    float scaleY = values[Matrix.MSCALE_Y];
                    int scaledWidth = (int) (bitmap.getWidth() * scaleX);
                    int scaledHeight = (int) (bitmap.getHeight() * scaleY);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                    Matrix REALrotateMatrix = new Matrix();
                    // The angle comes from the EXIF of the original picked file, not from the
                    // decoded bitmap, which carries no orientation.
                    REALrotateMatrix.postRotate(neededRotation(f));
                    if (scaledBitmap == null) {
                        Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), REALrotateMatrix, true);
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fileName = sdf.format(cal.getTime()) + ".jpg";
                    image_filename = fileName;
                    File file = new File(checkDir, fileName);

                    try {
                        OutputStream fOut = new FileOutputStream(file);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The preview is updated after the file write, whether or not the write
                    // succeeded.
                    profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                    profile_image.setImageBitmap(rotatedBitmap);
                    thumbnail = rotatedBitmap;
                }catch(IOException e){
                    Log.e("Imagi", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Turns the EXIF orientation tag into a clockwise angle for Matrix.postRotate. The three
     * rotation tags give 90, 180 or 270. Any other value, a missing tag or an unreadable file
     * gives 0, so mirrored orientations are not turned.
     */
    public static int neededRotation(File imageFile){
        int rotate;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            }
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270 ;
            } else{
                rotate = 0;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            rotate = 0;
        } catch (IOException e) {
            e.printStackTrace();
            rotate = 0;
        }
        return rotate;
    }

    // for converting bitmap into file
    public File convertBitmapToFile(Bitmap bitmapImage, String file) {
        if(file==null || bitmapImage==null) {
            return null;
        }else{
            if(file.equalsIgnoreCase("")) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                file = sdf.format(cal.getTime()) + ".jpg";
            }
            getActivity().getFilesDir();
            File path = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + file);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
            }
            return path;
        }
    }

    /**
     * Masks a 10-digit number as (XXX) XXX-XXXX while typing. At fixed lengths it puts one
     * character before the last typed one and moves the cursor to the end. Each setText calls this
     * watcher again with the new text, and that call is what adds the space after the closing
     * parenthesis.
     */
    protected TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            String enteredNumber = phone.getText().toString();
            int enteredNumberLength = phone.getText().length();
            // Text ending in a mask character is left alone, so backspacing works. Deleting the 1
            // from "(555) 1" leaves "(555) ", which ends with a space, so nothing is put back. A
            // further backspace leaves "(555)", which is also skipped.
            if(enteredNumber.endsWith("(") || enteredNumber.endsWith(")") || enteredNumber.endsWith(" ") || enteredNumber.endsWith("-"))
                return;
            // Typing 5551234567: "5" becomes "(5"; "(5551" at length 5 becomes "(555)1", and the
            // call that follows at length 6 makes it "(555) 1"; "(555) 1234" at length 10 becomes
            // "(555) 123-4", ending at "(555) 123-4567".
            switch(enteredNumberLength){
                case 1:
                    phone.setText(new StringBuilder(enteredNumber).insert(enteredNumber.length() - 1, "(").toString());
                    phone.setSelection(phone.getText().length());
                    break;
                case 5:
                    phone.setText(new StringBuilder(enteredNumber).insert(enteredNumber.length() - 1, ")").toString());
                    phone.setSelection(phone.getText().length());
                    break;
                case 6:
                    phone.setText(new StringBuilder(enteredNumber).insert(enteredNumber.length() - 1, " ").toString());
                    // set cursor at last char
                    phone.setSelection(phone.getText().length());
                    break;

                case 10:
                    phone.setText(new StringBuilder(enteredNumber).insert(enteredNumber.length() - 1, "-").toString());
                    phone.setSelection(phone.getText().length());
                    break;

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // save the updated pharmacy
    private class asyncSavePharmacy extends AsyncTask<String, Void, Boolean> {

        public asyncSavePharmacy() {
        }

        /**
         * Runs on the UI thread after doInBackground, whose only return is true. It dismisses the
         * progress dialog, shows the success message and goes back to the list.
         */
        protected void onPostExecute(final Boolean success) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ((com.valrivik.activities.HomeActivity) getActivity()).toastMessage("Pharmacy updated successfully");
            ((com.valrivik.activities.HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
        }

        /**
         * The dialog can't be cancelled, so the form stays blocked while the update runs.
         */
        protected void onPreExecute() {
            progressDialog.setMessage("Updating pharmacy...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Reads the form views on the background thread and builds one ContentValues for
         * updatePharmacy, keyed by pharmacy_id. is_primary is stored as the text "1" or "0", and
         * date_modified as MM-dd-yyyy HH:mm in local time.
         */
        protected Boolean doInBackground(final String... args) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("pharmacy_name", pharmacy_name.getText().toString());
            updateValues.put("pharmacy_code", pharmacy_code.getText().toString());
            updateValues.put("pharmacist_name", pharmacist_name.getText().toString());
            updateValues.put("store_number", store_number.getText().toString());
            updateValues.put("city", city.getText().toString());
            updateValues.put("state", state.getText().toString());
            updateValues.put("zip_code", zip_code.getText().toString());
            updateValues.put("phone", phone.getText().toString());
            updateValues.put("address", address.getText().toString());
            updateValues.put("notes", notes.getText().toString());
            if (sw.isChecked()) {
                updateValues.put("is_primary", "1");
                // The reset runs before updatePharmacy, so this row's is_primary of 1 is written
                // after any reset it makes.
                dataHelper.resetPharmacyPrimary();
            } else {
                updateValues.put("is_primary", "0");
            }
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            updateValues.put("date_modified", sdf.format(cal.getTime()));
            updateValues.put("image_filename", image_filename);

            // The photo is read back from disk through image_filename, not taken from thumbnail,
            // and stored as a JPEG at quality 50. A missing file, including the empty name left by
            // Remove Image, stores an empty string in the image column.
            Bitmap bitmap = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
            if (bitmap != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                byte[] imageBytes = outStream.toByteArray();
                updateValues.put("image", imageBytes);
            }else{
                updateValues.put("image", "");
            }
            dataHelper.updatePharmacy(pharmacy_id, updateValues);
            return true;
        }
    }
}
