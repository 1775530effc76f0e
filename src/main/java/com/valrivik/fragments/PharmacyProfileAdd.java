/*
 * Shows a form for adding a pharmacy, attaches an optional photo, and saves everything as one new
 * database row through DataHelper. A photo from the camera or the gallery is scaled, turned
 * upright from its EXIF orientation and written as a JPEG into a fixed PharmacyPhoto folder. Only
 * the bare file name is kept, in image_filename. That field links the photo dialog,
 * onActivityResult and the background save task, so the photo must be chosen before Save is
 * pressed. The phone field is formatted as digits are typed unless international mode is on. After
 * the insert the host activity gets the new row id and goes back to the Pharmacy screen.
 */
package com.valrivik.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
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
 * Several methods cast getActivity() to HomeActivity, so this fragment only works when that
 * activity hosts it.
 */
public class  PharmacyProfileAdd extends Fragment{

    /**
     * Created in onCreateView and shown by asyncSavePharmacy while the insert runs; onPostExecute
     * dismisses it.
     */
    ProgressDialog progressDialog;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    TextView backBtn;
    DataHelper dataHelper;
    EditText pharmacy_name, pharmacist_name, pharmacy_code, store_number, phone, address, zip_code, city, state, notes;
    Switch sw;
    RelativeLayout savePharmacy, title_bar4;
    /**
     * Passed by View Image to convertBitmapToFile; while it is null that call returns null and the
     * file named by image_filename is opened instead.
     */
    Bitmap thumbnail = null;
    int color2;
    /**
     * Holds the bare name of the current photo inside the PharmacyPhoto folder, with no directory
     * part. Empty means no photo; onActivityResult sets it, Remove Image clears it, and the save
     * task reads it.
     */
    String image_filename = "";
    CircleImageView profile_image;

    /**
     * Binds every form view, wires the back, toggle, photo and save listeners, and returns the
     * inflated layout. The phone formatter is attached at start, so the field starts in local
     * mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View relativeLayout = inflater.inflate(R.layout.fragment_pharmacy_profile_add, container, false);
        progressDialog=new ProgressDialog(getActivity());
        dataHelper = new DataHelper(getActivity());
        pharmacy_name   =   (EditText)relativeLayout.findViewById(R.id.pharmacy_name);
        pharmacist_name =   (EditText)relativeLayout.findViewById(R.id.pharmacist_name);
        pharmacy_code   =   (EditText)relativeLayout.findViewById(R.id.pharmacy_code);
        store_number    =   (EditText)relativeLayout.findViewById(R.id.store_number);
        phone           =   (EditText)relativeLayout.findViewById(R.id.phone);
        address         =   (EditText)relativeLayout.findViewById(R.id.address);
        zip_code        =   (EditText)relativeLayout.findViewById(R.id.zip_code);
        city            =   (EditText)relativeLayout.findViewById(R.id.city);
        state           =   (EditText)relativeLayout.findViewById(R.id.state);
        notes           =   (EditText)relativeLayout.findViewById(R.id.notes);
        backBtn         =   (TextView)relativeLayout.findViewById(R.id.backBtn);
        savePharmacy    =   (RelativeLayout)relativeLayout.findViewById(R.id.savePharmacy);
        sw              =   (Switch) relativeLayout.findViewById(R.id.switch1);
        profile_image = (CircleImageView)relativeLayout.findViewById(R.id.profile_image);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
            }
        });

        phone.addTextChangedListener(tw);

        // A one-element array lets the anonymous listener flip the flag, because captured locals
        // must be final.
        final boolean[] is_international = {false};
        final TextView toggleInternational = (TextView)relativeLayout.findViewById(R.id.toggleInternational);
        toggleInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the mode. The field is emptied in both directions, so text
                // formatted under one mode never carries into the other.
                if(!is_international[0]){
                    is_international[0] = true;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_off));

                    // While the watcher is still attached, clearing the field fires it with length
                    // 0, which matches no case, so nothing is inserted.
                    phone.setText("");
                    phone.removeTextChangedListener(tw);

                } else {
                    is_international[0] = false;
                    toggleInternational.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intl_on));

                    phone.setText("");
                    // The watcher is added only after the text is cleared, so the empty text is
                    // not formatted.
                    phone.addTextChangedListener(tw);

                }
            }
        });
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });
        savePharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is the only required field. A name made only of spaces is not empty, so
                // it passes.
                int success = 1;
                String msg = "";
                if(pharmacy_name.getText().toString().equalsIgnoreCase("")) {
                    success = 0;
                    msg = "Pharmacy name is required.";
                }
                if(success != 0) {
                    // A new task object is made per click, because an AsyncTask instance can be
                    // executed only once.
                    new asyncSavePharmacy().execute();
                } else {
                    Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Makes the window shrink when the soft keyboard opens, so the lower fields stay reachable
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return relativeLayout;
    }

    /**
     * Shows a five-item chooser. Camera and gallery start activities whose results return to
     * onActivityResult under request codes 1 and 2; view and remove act on the file named by
     * image_filename.
     */
    public void openGallery(View v){
        final CharSequence[] options = { "Open Camera", "Choose from Gallery","View Image","Remove Image","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Branches compare the tapped label with fixed strings, so any change to a label
                // in options must be made in these checks too.
                if (options[item].equals("Open Camera")) {

                    String strCurrentDate = "temp.jpg";

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to this fixed temp.jpg, and onActivityResult for request
                    // code 1 looks for the same name. The FileProvider authority below must match
                    // a provider declared for this folder, or getUriForFile throws.
                    File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/temp.jpg");
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent,1);

                } else if (options[item].equals("Choose from Gallery"))
                {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto , 2);

                } else if (options[item].equals("View Image"))
                {
                    // With a bitmap, it is first written out under image_filename, or under a new
                    // timestamp name if that is empty, before the saved file is opened.
                    File file = convertBitmapToFile(thumbnail, image_filename);
                    if(file != null) {
                        if (file.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            // Slashes are removed from the name so the path cannot leave the
                            // PharmacyPhoto folder.
                            File pdfFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                            Uri path = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", pdfFile);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(path));
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            intent.setDataAndType(path, "image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The read grant lets the chosen viewer app open the content URI,
                            // which it could not read otherwise.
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
                        File pdfFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename.replace("/", ""));
                        // The empty-name check is needed because an empty name makes the path the
                        // folder itself, which exists.
                        if (pdfFile.exists() && !image_filename.equalsIgnoreCase("")) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Uri path = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".com.valrivik.provider", pdfFile);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(path));
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            intent.setDataAndType(path, "image/*");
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
                } else if (options[item].equals("Remove Image"))
                {
                    File pdfFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/"
                            + image_filename.replace("/", ""));
                    // image_filename is cleared in both branches, so a later save stores no image
                    // path and an empty image column.
                    if (pdfFile.exists()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Image has been removed.", Toast.LENGTH_LONG).show();
                        File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/"
                                + image_filename.replace("/", ""));
                        boolean deleted = file.delete();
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
     * Writes the bitmap as a full-quality JPEG into the PharmacyPhoto folder and returns the File.
     * Returns null only for a null bitmap.
     */
    public File convertBitmapToFile(Bitmap bitmap, String image_filename) {
        // create a file to write bitmap data
        if(bitmap == null){
            return null;
        } else {

            // This assigns the parameter, which hides the field of the same name, so a generated
            // name does not update the fragment's image_filename.
            if(image_filename.equalsIgnoreCase("")) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String strCurrentDate = sdf.format(cal.getTime());
                image_filename = strCurrentDate + ".jpg";
            }

            File file_path = getActivity().getFilesDir();
            File file = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/" + image_filename);

            try {
                OutputStream fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
            }
            // The File is returned even when the write failed and was only logged, so callers
            // check exists().
            return file;
        }
    }

    /**
     * Handles both photo sources. Each path decodes the image, shrinks it, rotates it upright,
     * shows it in profile_image and saves it as a new timestamped JPEG whose name goes into
     * image_filename. Cancelled or failed results change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            File myDir = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
            // The result is ignored; later writes fail into the catch blocks when the folder is
            // absent.
            if(!myDir.exists()) { myDir.mkdirs(); }
            Bitmap yourSelectedImage;
            boolean fileExists = false;
            // Camera result: the image is read back from the temp.jpg the camera wrote, not from
            // data, because EXTRA_OUTPUT was set.
            if(requestCode == 1){
                File myDir1 = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                if (myDir1.isDirectory()) {
                    // The scan turns myDir1 from the folder into the temp.jpg file itself; the
                    // later decode, rotation and delete use that file.
                    for (File temp : myDir1.listFiles()) {
                        if (temp != null && temp.getName() != null) {
                            if (temp.getName().equals("temp.jpg")) {
                                myDir1 = temp;
                                fileExists = true;
                                break;
                            }
                        }
                    }
                }
                if(fileExists) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The image is decoded at full size here. A failed decode yields null, and
                        // the next getWidth call throws into the outer catch, leaving the form
                        // unchanged.
                        yourSelectedImage = BitmapFactory.decodeFile(myDir1.getAbsolutePath(), options);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(neededRotation(myDir1));
                        int imageHeight = 0, imageWidth = 0;
                        // Example: 4000x3000 gives 960x720 (3000*960/4000), 3000x4000 gives
                        // 720x960, and a square image goes to the else branch and becomes 960x960.
                        imageWidth = 960;
                        int w = yourSelectedImage.getWidth();
                        int h = yourSelectedImage.getHeight();

                        // fit the longer side to 960 pixels
                        if (w > h)
                            imageHeight = (h * imageWidth / w);
                        else {
                            imageHeight = imageWidth;
                            imageWidth = (w * imageHeight / h);
                        }
                        yourSelectedImage = Bitmap.createScaledBitmap(yourSelectedImage, imageWidth, imageHeight, false);
                        // Rotation runs after scaling, so a 90 or 270 degree turn swaps the sizes,
                        // for example 960x720 becomes 720x960.
                        yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, true);

                        profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                        profile_image.setImageBitmap(yourSelectedImage);

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The timestamp has second precision, so two photos saved within the same
                        // second get the same name and the later write replaces the earlier file.
                        String strFileName = sdf.format(cal.getTime());
                        image_filename = strFileName+".jpg";
                        // The temp file is deleted only after a successful decode and scale. If an
                        // exception fires before this line, temp.jpg stays and the next capture
                        // overwrites it.
                        boolean deleted = myDir1.delete();
                        File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                        myDir1 = new File(folder, image_filename);
                        try {
                            OutputStream fOut;
                            fOut = new FileOutputStream(myDir1);
                            // The stored copy uses JPEG quality 85, lower than the 100 used by
                            // convertBitmapToFile.
                            yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();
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
            } else if (requestCode == 2){
                Uri selectedImageUri;
                // Gallery result: a pick with no URI is silently ignored.
                if(data.getData() != null) {
                    try {
                        selectedImageUri = data.getData();
                        // The MediaStore DATA column gives a file path, so the image is then read
                        // with FileInputStream. When the provider returns no path, a toast asks
                        // for another image.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(selectedImageUri, filePath, null, null, null);
                        c.moveToFirst();
                        // columnIndex stays 0 when the cursor has no rows.
                        int columnIndex = 0;
                        if (c.getCount() > 0) {
                            columnIndex = c.getColumnIndex(filePath[0]);
                        }
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        if (picturePath == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                        } else {
                            InputStream inputStream = new FileInputStream(picturePath);
                            BitmapFactory.Options dbo = new BitmapFactory.Options();
                            // The first pass reads only the dimensions, so the full image is not
                            // loaded to pick a sample size.
                            dbo.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, dbo);
                            inputStream.close();

                            int rotatedWidth, rotatedHeight;
                            rotatedWidth = dbo.outWidth;
                            rotatedHeight = dbo.outHeight;
                            // The stream is opened again because the bounds pass has already
                            // consumed the first one.
                            InputStream bm = new FileInputStream(picturePath);
                            File filename = new File(picturePath);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Example: 4000x3000 gives max(6, 5) = 6. The decoder rounds this down
                            // to a power of two, 4, and yields 1000x750. Images under 600 on both
                            // sides give 0, which decodes at full size.
                            options.inSampleSize = Math.max(rotatedWidth / 600, rotatedHeight / 600);
                            Bitmap bs = BitmapFactory.decodeStream(bm, null, options);
                            bm.close();
                            Matrix matrix1 = new Matrix();
                            Matrix matrix = new Matrix();
                            if (bs != null) {
                                // Fits the bitmap inside 600x600 and keeps its aspect ratio. For
                                // 1000x750 the scale is min(0.6, 0.8) = 0.6, giving 600x450. A
                                // 500x400 image gets min(1.2, 1.5) = 1.2 and is enlarged to
                                // 600x480.
                                matrix1.setRectToRect(new RectF(0, 0, bs.getWidth(), bs.getHeight()), new RectF(0, 0, 600, 600), Matrix.ScaleToFit.CENTER);
                                float[] f = new float[9];
                                matrix1.getValues(f);
                                // f[0] and f[4] are the matrix's x and y scale factors; with
                                // ScaleToFit.CENTER they are equal.
                                bs = Bitmap.createScaledBitmap(bs, (int) (bs.getWidth() * f[0]), (int) (bs.getHeight() * f[4]), true);
                            }
                            // Orientation is read from the source file, because a decoded Bitmap
                            // carries no EXIF data.
                            matrix.postRotate(neededRotation(filename));

                            if (bs == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Unable to select image. Please try again or choose different image.", Toast.LENGTH_LONG).show();
                            } else {
                                // The rotation is applied last, as in the camera path, so a
                                // sideways photo comes out upright at up to 600 pixels.
                                bs = Bitmap.createBitmap(bs, 0, 0, bs.getWidth(), bs.getHeight(), matrix, true);
                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                String strFileName = sdf.format(cal.getTime());
                                image_filename = strFileName+".jpg";
                                File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto");
                                File myDir2 = new File(folder, image_filename);
                                try {
                                    OutputStream fOut;
                                    fOut = new FileOutputStream(myDir2);
                                    bs.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                                    fOut.flush();
                                    fOut.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                profile_image.setBackgroundColor(getResources().getColor(R.color.white));
                                profile_image.setImageBitmap(bs);
                            }
                        }
                    } catch (IOException e) {
                        // A missing or unreadable source file ends the handler here, leaving
                        // image_filename and the preview unchanged.
                        Log.e("Imagi", e.getMessage(), e);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Converts the file's EXIF orientation into clockwise degrees for Matrix.postRotate. Flipped
     * or transposed orientation values, files without EXIF, and read errors all give 0.
     */
    public static int neededRotation(File ret){
        int rotate = 0;
        try {
            ExifInterface exif;
            exif = new ExifInterface(ret.getAbsolutePath());
            // ORIENTATION_NORMAL is the default, so a file with no orientation tag gets no
            // rotation.
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orient) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return rotate;
    }


    /**
     * Builds a local number mask as digits are typed. Each setText inside it fires the watcher
     * again, and that nested call can insert the next separator. Typing 5551234567 gives "(5" at
     * length 1, then "(555)1" at length 5, which the nested call at length 6 turns into "(555) 1",
     * then "(555) 123-4" at length 10, and finally "(555) 123-4567".
     */
    protected TextWatcher tw = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start,  int before, int count) {
            String txt = phone.getText().toString();
            int txtLen = phone.getText().length();

            // Text ending in a separator is left alone, so deleting back to "(555)" or "(555)
            // 123-" does not insert the separator again.
            if (!txt.endsWith("(") && !txt.endsWith(")") && !txt.endsWith(" ") && !txt.endsWith("-")) {

                switch (txtLen) {
                    case 1:
                        String x = "(";
                        // The separator is placed before the last typed character, and the cursor
                        // is then moved to the end so typing continues after it.
                        phone.setText(new StringBuilder(txt).insert(txt.length()-1, x).toString());
                        phone.setSelection(phone.getText().length());
                        break;
                    case 5:
                        x = ")";
                        phone.setText(new StringBuilder(txt).insert(txt.length()-1, x).toString());
                        phone.setSelection(phone.getText().length());
                        break;
                    case 6:
                        x = " ";
                        phone.setText(new StringBuilder(txt).insert(txt.length()-1, x).toString());
                        phone.setSelection(phone.getText().length());
                        break;
                    case 10:
                        x = "-";
                        phone.setText(new StringBuilder(txt).insert(txt.length()-1, x).toString());
                        phone.setSelection(phone.getText().length());
                        break;
                    default:
                        break;
                }
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Stores the form as one new pharmacy row off the main thread. It then records the new id on
     * HomeActivity and returns to the Pharmacy list.
     */
    private class asyncSavePharmacy extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Adding pharmacy...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            ContentValues cv = new ContentValues();
            // Every text field is stored as typed, so the phone keeps its mask characters and
            // empty fields are stored as empty strings.
            cv.put("pharmacy_name", pharmacy_name.getText().toString());
            cv.put("pharmacy_code", pharmacy_code.getText().toString());
            cv.put("pharmacist_name", pharmacist_name.getText().toString());
            cv.put("store_number", store_number.getText().toString());
            cv.put("city", city.getText().toString());
            cv.put("state", state.getText().toString());
            cv.put("zip_code", zip_code.getText().toString());
            cv.put("phone", phone.getText().toString());
            cv.put("address", address.getText().toString());
            cv.put("notes", notes.getText().toString());

            // The primary flag is stored as the string "1" or "0", not as a number.
            if(sw.isChecked()) {
                cv.put("is_primary", "1");
                // resetPharmacyPrimary runs before saveNewPharmacy, so it acts only on rows stored
                // before this one and the new row keeps its "1".
                dataHelper.resetPharmacyPrimary();
            }
            else
                cv.put("is_primary", "0");

            Calendar cal = Calendar.getInstance();
            // Both dates get the same minute-precision string, in month-day-year order, at the
            // moment of saving.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            String strCurrentDate = sdf.format(cal.getTime());
            cv.put("date_created", strCurrentDate);
            cv.put("date_modified", strCurrentDate);

            cv.put("image_filename",image_filename);
            byte[] image;
            // The saved photo is read back and encoded again at quality 50 for the blob column.
            // With an empty image_filename the path is the folder, which does not decode, so the
            // image column gets an empty string.
            Bitmap bitmap = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/PharmacyPhoto/"
                    + image_filename.replace("/",""));
            if(bitmap!=null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                image = stream.toByteArray();
                cv.put("image", image);
            } else {
                cv.put("image","");
            }

            // The returned row id is narrowed to int when stored in
            // HomeActivity.selected_pharmacy_id.
            long id = dataHelper.saveNewPharmacy(cv);

            ((HomeActivity) getActivity()).selected_pharmacy_id = (int) id;

            // The result is always true, and onPostExecute reports success without checking it.
            return true;
        }

        /**
         * Runs on the main thread after the insert. It closes the dialog, shows the success
         * message and sends HomeActivity back to the Pharmacy screen.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            ((HomeActivity) getActivity()).toastMessage("Pharmacy added successfully");

            ((HomeActivity) getActivity()).onFragmentSelected("Pharmacy");
        }
    }
}
