// Stand-in for Android-Image-Cropper's CropImageActivity (not served here): shows the picked image
// and, on "Crop", cuts the largest centred part with the aspect ratio of the requested result size,
// scales it into the requested min..max result size, writes it as PNG to the cache folder and hands
// the file back (CropImage.getActivityResult).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(crop);
        root.addView(cancel);
        setContentView(root);

        try (InputStream in = getContentResolver().openInputStream(
                (Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            fail(new Exception("Unable to read the picked image"));
            return;
        }
        preview.setImageBitmap(source);
    }

    void crop() {
        int[] min = getIntent().getIntArrayExtra(CropImage.EXTRA_MIN_RESULT);
        int[] max = getIntent().getIntArrayExtra(CropImage.EXTRA_MAX_RESULT);
        int width = source.getWidth();
        int height = source.getHeight();
        // aspect ratio of the requested size (the largest one given); none given keeps the image's
        int ratioW = max != null && max[0] > 0 && max[1] > 0 ? max[0] : min != null && min[0] > 0 && min[1] > 0 ? min[0] : width;
        int ratioH = max != null && max[0] > 0 && max[1] > 0 ? max[1] : min != null && min[0] > 0 && min[1] > 0 ? min[1] : height;
        int cropW = width;
        int cropH = (int) ((long) width * ratioH / ratioW);
        if (cropH > height) {
            cropH = height;
            cropW = (int) ((long) height * ratioW / ratioH);
        }
        Bitmap cut = Bitmap.createBitmap(source, (width - cropW) / 2, (height - cropH) / 2,
                Math.max(1, cropW), Math.max(1, cropH));
        // scaled to fit within the largest requested size, or up to the smallest one
        float scale = 1f;
        if (max != null && max[0] > 0 && max[1] > 0 && (cut.getWidth() > max[0] || cut.getHeight() > max[1])) {
            scale = Math.min(max[0] / (float) cut.getWidth(), max[1] / (float) cut.getHeight());
        } else if (min != null && min[0] > 0 && min[1] > 0 && (cut.getWidth() < min[0] || cut.getHeight() < min[1])) {
            scale = Math.max(min[0] / (float) cut.getWidth(), min[1] / (float) cut.getHeight());
        }
        int outW = Math.max(1, Math.round(cut.getWidth() * scale));
        int outH = Math.max(1, Math.round(cut.getHeight() * scale));
        Bitmap result = (outW == cut.getWidth() && outH == cut.getHeight()) ? cut : Bitmap.createScaledBitmap(cut, outW, outH, true);

        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    void fail(Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
