/*
 * A fragment whose layout has one button that downloads a pharmacy file from a constant URL and
 * then reads the saved copy as CSV. Tapping the button makes sure a "pharmacy" folder exists under
 * the app's external "Documents" directory, then starts the DownloadPharmacyFile task. That task
 * shows a non-cancelable progress dialog and streams the response into the folder on a background
 * thread. It then dismisses the dialog and shows a toast only if something failed. The fragment
 * and the task share the progressDialog field. processImport separately opens an Excel workbook,
 * takes its first sheet and walks every row after the header across 17 columns.
 */
package com.valrivik.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.R;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Setting;
import com.opencsv.CSVReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import com.valrivik.utils.Const;

public class DemoPageOnly extends Fragment {
    TextView add_new_reminder;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int color2;
    EditText ed_glucose;
    EditText ed_pain;
    EditText ed_pb_high;
    EditText ed_pb_low;
    EditText ed_plus_rate;
    EditText ed_spo2;
    EditText ed_temp;
    EditText ed_weight;
    TextView enterVitals;
    int checkEveryHour = 0;
    DataHelper dataHelper;
    LinearLayout guide_view;
    LinearLayout ll_calendar_view;
    LinearLayout ll_medicine_scheduled_view;
    LinearLayout ll_medicine_taken_view;
    LinearLayout ll_summary_view;
    ScrollView main_view;
    EditText new_amount;
    ProgressDialog progressDialog;
    TextView quick_guide;
    LinearLayout scheduleOptionsContainer;
    int timesDaily = 0;
    RelativeLayout title_bar4;
    TextView tvCancel;
    TextView txt_time_test;
    int days = 365;
    boolean toggled_schedule_options = false;
    boolean is_onload = true;
    Bitmap b = null;

    /**
     * The String result is null on success or a message on failure, and progress is sent as a
     * percentage string.
     */
    class DownloadPharmacyFile extends AsyncTask<String, String, String> {
        String dirPath = "";

        DownloadPharmacyFile() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DemoPageOnly.this.progressDialog = new ProgressDialog(DemoPageOnly.this.getActivity());
            DemoPageOnly.this.progressDialog.setMessage("Please Wait");
            DemoPageOnly.this.progressDialog.setCancelable(false);
            DemoPageOnly.this.progressDialog.show();
            // The path is built on the UI thread before the work starts and ends with "/" so the
            // file name can be appended directly; it must match the folder the click handler
            // creates.
            this.dirPath = new File(DemoPageOnly.this.getActivity().getExternalFilesDir("Documents"), "pharmacy").getPath() + "/";
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                String fileName = "";
                // the last path segment of the URL is used as the file name
                for (String part : url.toString().split("/")) {
                    fileName = part;
                }
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                // The header-reported length is the denominator for the progress percentage below.
                int contentLength = openConnection.getContentLength();
                String filePath = this.dirPath + fileName;
                // The bytes come from url.openStream(), a new stream for the same URL; the earlier
                // connection only supplies the length.
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        total += (long) read;
                        // The product is formed in long before the cast so 100 * total cannot
                        // overflow int on large files; for example, 512 of 2048 bytes gives 100 *
                        // 512 / 2048 = 25.
                        publishProgress(new String[]{"" + ((int) ((100 * total) / ((long) contentLength)))});
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bufferedInputStream.close();
                }
                // reads through the downloaded rows without using them
                try (CSVReader csvReader = new CSVReader(new FileReader(filePath))) {
                    while (csvReader.readNext() != null) {
                    }
                }
            } catch (Exception e) {
                // Any exception, whether network, file or CSV parsing, ends here, and the returned
                // text becomes the toast message.
                Log.e("Error: ", "Download failed", e);
                return "Download failed";
            }
            // A null result means success, so onPostExecute shows no toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (DemoPageOnly.this.progressDialog != null && DemoPageOnly.this.progressDialog.isShowing()) {
                DemoPageOnly.this.progressDialog.dismiss();
            }
            // The fragment may be detached by the time the task ends, so the toast is skipped when
            // there is no activity.
            if (result != null && DemoPageOnly.this.getActivity() != null) {
                Toast.makeText(DemoPageOnly.this.getActivity(), result, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demo_only_page, container, false);
        // onPreExecute replaces this dialog with a new one before each download.
        this.progressDialog = new ProgressDialog(getActivity());
        this.dataHelper = new DataHelper(getActivity());
        getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
        Button button3 = view.findViewById(R.id.testBlobTypeToCSV);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(DemoPageOnly.this.getActivity(), "click button", Toast.LENGTH_LONG).show();
                File file = new File(DemoPageOnly.this.getActivity().getExternalFilesDir("Documents"), "pharmacy");
                // The folder must exist before the task runs, because FileOutputStream creates the
                // file but not its parent directories.
                if (!file.exists()) {
                    file.mkdirs();
                }
                new DownloadPharmacyFile().execute(new String[]{Const.PHARMACY_TEMPLATE_TEST});
            }
        });
        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // opens, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    void processImport(String path) {
        // The 17 header names are indexed by column number in the loop below, so their order must
        // match the sheet's column order.
        String[] headers = {"Pharmacy Code", "Store Number", "PRBSCBR", "Prescribing Doctor", "Rx Number", "Medicine Name", "Start Date", "End Date", "Dose Amount", "Notes from Pharmacy", "Image ID", "Number of Doses per day 1", "Time of day 1", "Number of Doses per day 2", "Time of day 2", "Number of Doses per day 3", "Time of day 3"};
        File file = new File(path);
        try {
            Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
            // Row 0 is treated as the header row, so data starts at row 1; a sheet with only a
            // header gives no iterations.
            for (int i = 1; i < sheet.getRows(); i++) {
                ContentValues contentValues = new ContentValues();
                // The bound 17 equals headers.length, so headers[column] stays in range.
                for (int column = 0; column < 17; column++) {
                    if (headers[column].equalsIgnoreCase("Image ID")) {
                    }
                }
            }
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
