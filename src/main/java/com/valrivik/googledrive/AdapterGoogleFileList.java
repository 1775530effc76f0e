/*
 * Backs a list view of Google Drive file metadata: each row shows a file's original name and its
 * creation time, formatted by the static helper at the bottom.
 */
package com.valrivik.googledrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.drive.Metadata;
import com.valrivik.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterGoogleFileList extends BaseAdapter {
    private Context context;
    private List<Metadata> fileList;

    public AdapterGoogleFileList(Context context, List<Metadata> fileList) {
        this.context = context;
        this.fileList = fileList;

    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Metadata, so getItem and getItemId give the
        // same index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates a new row only when no recycled view is offered; recycled rows are reused
            // and just have their two texts overwritten.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_filelist, null);
        }

        TextView date = (TextView) convertView.findViewById(R.id.tvFileDate);
        TextView name = (TextView) convertView.findViewById(R.id.tvFileName);

        name.setText(fileList.get(position).getOriginalFilename());
        date.setText(getMMDDYYYYhhmm_From_milisecond(fileList.get(position).getCreatedDate().getTime()));

        return convertView;
    }

    /**
     * Formats with a 12-hour clock and AM/PM marker in the device's default locale and time zone,
     * so 14:05 local time prints as 02:05 PM after the month-day-year part.
     */
    public static String getMMDDYYYYhhmm_From_milisecond(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
        return sdf.format(new Date(milliseconds));
    }

}
