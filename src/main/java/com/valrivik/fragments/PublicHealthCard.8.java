package com.valrivik.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.FamilyHistory;

import de.hdodenhof.circleimageview.CircleImageView;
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
 * Fragment for the health card. It holds the contact photo, picked from the camera or gallery and
 * saved as a JPEG under the ContactPhoto folder, and builds the family history section.
 */
public class PublicHealthCard extends Fragment {

    Context ctx;
    DataHelper dataHelper;
    LinearLayout viewFamilyLayout;


    CircleImageView contact_image;
    Bitmap thumbnail = null;
    boolean isEditingFamily = false;

    String contact_filename = "";

    /**
     * Shows the photo options dialog. Each choice is matched by its label text, so renaming an
     * entry in items also means changing the matching equals() check below.
     */
    public void openGallery(View v) {
        final CharSequence[] items = {"Open Camera", "Choose from Gallery", "View Image", "Remove Image", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Open Camera")) {

                    // The camera always writes to this fixed name. onActivityResult looks for
                    // exactly "temp.jpg" when handling request code 1.
                    String filename = "temp.jpg";
                    contact_filename = filename;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + filename);
                    // FileProvider.getUriForFile throws IllegalArgumentException unless this
                    // authority and folder match a provider declared in the manifest.
                    Uri uriSavedImage = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                    // Request code 1 means a camera capture in onActivityResult.
                    startActivityForResult(intent, 1);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 means a gallery pick in onActivityResult.
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("View Image")) {
                    File f = null;
                    // Writes the current thumbnail under contact_filename before opening the
                    // viewer. convertBitmapToFile still returns the File when the write fails, so
                    // exists() is the check that matters.
                    f = convertBitmapToFile(thumbnail, contact_filename);
                    if (f != null) {

                        if (f.exists()) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Removing "/" keeps the stored name a single path segment inside the
                            // ContactPhoto folder.
                            File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            intent.setDataAndType(uri, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The viewer app reads the image through the content URI, so it needs
                            // this read grant. Without it the viewer cannot open the file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // ActivityNotFoundException is thrown when no installed app can
                                // view images.
                                startActivity(Intent.createChooser(intent, "View using"));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));

                        if (file.exists() && !contact_filename.equalsIgnoreCase("")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File image = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", image);
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(uri));
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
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

                } else if (items[item].equals("Remove Image")) {
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));

                    if (file.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        File fdelete = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + contact_filename.replace("/", ""));
                        // The file is deleted, and contact_filename is cleared whether or not a
                        // file existed. After this, View Image finds no stored name.
                        fdelete.delete();
                        contact_filename = "";

                    } else {
                        contact_filename = "";
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }
    /** * Converts the given bitmap to a file */

    public  File convertBitmapToFile(Bitmap bitmap, String filename) {
        File returnedFile = null;

        if (filename == null && bitmap == null) {
            return null;
        }
        else if (filename.equalsIgnoreCase("")){
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = sdf.format(cal.getTime())+ ".jpg";
        }

        File outputDir = getActivity().getFilesDir();
        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto/" + filename);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        returnedFile = file;
        return returnedFile;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only successful results are handled. A cancelled capture or pick leaves the current
        // photo and contact_filename as they were.
        if (resultCode == getActivity().RESULT_OK) {
            File ContactPhotoFilePath = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto");

            // mkdir() creates only the last folder. It does nothing if Documents does not already
            // exist.
            if (!ContactPhotoFilePath.exists()) {
                ContactPhotoFilePath.mkdir();
            }

            if (requestCode == 1) {

                boolean exists = false;
                File temp = null;
                File directory = null;
                directory = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto");

                if (directory.isDirectory()) {
                    for (File item : directory.listFiles()) {
                        if (item != null && item.getName() != null) {
                            if (item.getName().equals("temp.jpg")) {
                                temp = item;
                                exists = true;
                                break;
                            }
                        }
                    }
                }

                if (exists) {
                    try {

                        // These options leave inJustDecodeBounds unset, so the whole camera image
                        // is decoded into memory.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        Bitmap photo = BitmapFactory.decodeFile(temp.getAbsolutePath(), bounds);

                        //For rotation
                        Matrix matrix = new Matrix();
                        // The EXIF orientation is read from temp.jpg here, before temp.delete()
                        // removes the file further down. Moving the delete earlier would lose the
                        // rotation.
                        matrix.postRotate(neededRotation(temp));

                        //to resize the bitmap
                        int desiredHeightWidth = 960;
                        int width = photo.getWidth();
                        int height = photo.getHeight();
                        int newWidth;
                        int newHeight;

                        // The longer side is scaled to 960 and the other side keeps the aspect
                        // ratio. For example, 4000x3000 becomes 960x720, and 3000x4000 becomes
                        // 720x960. A square image takes the else branch and becomes 960x960.
                        // Smaller images are scaled up.
                        if(width > height){

                            newWidth = 960;
                            newHeight = height * newWidth / width;
                        }
                        else{

                            newHeight = desiredHeightWidth;
                            newWidth = width * desiredHeightWidth / height;
                        }
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, newWidth, newHeight, false);

                        //for rotation of bitmap
                        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                        // The preview is shown before the file is written, so it appears even if
                        // saving fails.
                        contact_image.setBackgroundColor(getResources().getColor(R.color.white));
                        contact_image.setImageBitmap(scaledBitmap);

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String filename = sdf.format(cal.getTime())+ ".jpg";
                        // contact_filename now names the new timestamped file. View Image and
                        // Remove Image use this name.
                        contact_filename = filename;

                        // temp.jpg is removed once it has been decoded and its rotation read. This
                        // way only the next capture's file matches the scan above.
                        temp.delete();
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", filename);

                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // Saved copies use quality 85. convertBitmapToFile uses 100.
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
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
                    if (requestCode == 2) {
                        if (data.getData() != null) {
                            Uri mImageCaptureUri = data.getData();

                            // The DATA column holds a file path. It can be null for some content
                            // sources, which the null check below handles.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getContentResolver().query(mImageCaptureUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();

                            int columnIndex = 0;
                            if (cursor.getCount() > 0) {
                                columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            }

                            String picturePath = cursor.getString(columnIndex);
                            if (picturePath == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            /*
                             * compute the sampleSize
                             */
                            InputStream inputStream = new FileInputStream(picturePath);
                            // We only want the dimensions
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds set, decoding only fills outWidth and
                            // outHeight and returns no bitmap, so no pixels are allocated.
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();

                            int scaleHeight = options.outHeight;
                            int scaleWidth = options.outWidth;

                            // The first decode used up the stream, so it is opened again for the
                            // real decode.
                            inputStream = new FileInputStream(picturePath);

                            File pictureFile = null;
                            pictureFile = new File(picturePath);

                            cursor.close();
                            final int IMAGE_MAX_SIZE = 600;
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            // Integer division sets a rough downsample factor. For example,
                            // 4000x3000 gives max(6, 5) = 6. BitmapFactory rounds this down to a
                            // power of two, 4, which decodes at 1000x750. Images under 600 on both
                            // sides give 0, which decodes at full size.
                            options2.inSampleSize = Math.max(scaleWidth / IMAGE_MAX_SIZE, scaleHeight / IMAGE_MAX_SIZE);

                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options2);

                            Matrix matrix = new Matrix();
                            // ScaleToFit.CENTER fits the bitmap inside 600x600 using one scale for
                            // both axes, min(600/w, 600/h). For 1000x750 the scale is 0.6, giving
                            // 600x450. For 300x200 the scale is 2, giving 600x400.
                            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE), Matrix.ScaleToFit.CENTER);

                            float[] values = new float[9];
                            matrix.getValues(values);
                            float scaleX = values[Matrix.MSCALE_X];
                            float scaleY = values[Matrix.MSCALE_Y];

                            // MSCALE_X and MSCALE_Y are equal here, so the aspect ratio is kept.
                            // The int cast truncates fractions.
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleX), (int)(bitmap.getHeight() * scaleY), true);
                            Matrix matrix1 = new Matrix();
                            // Orientation is read from the original file's EXIF, because a decoded
                            // Bitmap carries no orientation data.
                            matrix1.postRotate(neededRotation(pictureFile));
                            if (resizedBitmap == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix1, true);

                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            // Uses the same yyyyMMddHHmmss.jpg naming as the camera path.
                            String filename = sdf.format(cal.getTime());
                            filename += ".jpg";
                            contact_filename = filename;

                            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/ContactPhoto", filename);

                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            contact_image.setBackgroundColor(getResources().getColor(R.color.white));
                            contact_image.setImageBitmap(resizedBitmap);
                        }
                    }
                } catch (IOException e) {
                    Log.e("Imagi", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Converts the EXIF orientation into clockwise degrees for Matrix.postRotate. Normal, flipped
     * and transposed orientations, and any read failure, give 0.
     */
    public static int neededRotation(File imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
            }
            return 0;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Inflates the family history section and appends it to llBack. The collapsed state is kept in
     * the "MST" preferences under "FamilyCollapse". The default, false, shows the list expanded.
     */
    void healthCardFamily(final LinearLayout llBack){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.health_card_family_history, null, false);

        viewFamilyLayout = (LinearLayout) convertView.findViewById(R.id.viewFamilyLayout);
        Button btnAddFamily = (Button)convertView.findViewById(R.id.addFamily);

        final LinearLayout ellipseLayout = (LinearLayout) convertView.findViewById(R.id.familyBlackEllip);
        final LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.familyLayout);
        LinearLayout parentLayout = (LinearLayout) convertView.findViewById(R.id.familyTitle);

        final SharedPreferences sharedpreferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedpreferences.edit();

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the collapsed state and saves it. commit() writes synchronously, so the
                // value is stored before the click returns.
                if(sharedpreferences.getBoolean("FamilyCollapse", false)){
                    editor.putBoolean("FamilyCollapse", false);
                    childLayout.setVisibility(View.VISIBLE);

                }else {
                    editor.putBoolean("FamilyCollapse", true);
                    childLayout.setVisibility(View.GONE);
                }
                editor.commit();
            }
        });

        ellipseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog("Family", childLayout);
            }
        });

        btnAddFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new entry is opened with id -1 and empty fields. The edit button passes an
                // existing row's id and values instead.
                addEditFamilyDialog(-1, "", "", "");
            }
        });

        // Restores the saved collapsed state each time the section is built.
        if(sharedpreferences.getBoolean("FamilyCollapse", false)){
            childLayout.setVisibility(View.GONE);
        }

        displayFamily(viewFamilyLayout, isEditingFamily);
        llBack.addView(convertView);
    }

    /**
     * Clears viewFamilyLayout and rebuilds one row for every FamilyHistory record on each call.
     * Each row's listeners capture that row's record.
     */
    void displayFamily(final LinearLayout viewFamilyLayout, Boolean isEditing){
        viewFamilyLayout.removeAllViews();

        ArrayList<FamilyHistory> allFamilyList = dataHelper.getAllFamilyHistory("Select * from FamilyHistory ");
        Log.d("familyList", String.valueOf(allFamilyList.size()));

        for(int x = 0; x < allFamilyList.size(); x++){
            final FamilyHistory FH = allFamilyList.get(x);

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.health_card_family_history_list, null, false);

            final RelativeLayout editMode = (RelativeLayout) convertView.findViewById(R.id.editModeFamily);
            TextView btnEdit = (TextView) convertView.findViewById(R.id.btnEditFamily);
            TextView btnDelete = (TextView)convertView.findViewById(R.id.btnDeleteFamily);

            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtRelationship = (TextView) convertView.findViewById(R.id.txtRelationship);
            TextView txtIllness = (TextView) convertView.findViewById(R.id.txtIllness);

            txtName.setText(FH.name);
            txtRelationship.setText(FH.relationship);
            txtIllness.setText(FH.illness);

            // The edit and delete controls are visible only in editing mode.
            if(isEditing){
                editMode.setVisibility(View.VISIBLE);
            }
            else{
                editMode.setVisibility(View.GONE);
            }

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEditFamilyDialog(FH.id, FH.name, FH.relationship, FH.illness);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean isDelete = dataHelper.deleteFamilyHistory(FH.id);
                    Log.d("isDelete", String.valueOf(isDelete));
                    // The list is rebuilt from the isEditingFamily field, not the isEditing
                    // argument, so editing mode follows the field's current value.
                    displayFamily(viewFamilyLayout, isEditingFamily);
                    Toast.makeText(ctx, "Surgery has been successfully delete.", Toast.LENGTH_SHORT).show();
                }
            });

            viewFamilyLayout.addView(convertView);
        }
    }
}
