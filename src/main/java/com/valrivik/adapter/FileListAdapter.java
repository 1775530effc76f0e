/*
 * Binds a list of File records to RecyclerView rows, each showing a shortened file name and a
 * reformatted timestamp. onCreateViewHolder inflates item_filelist, and ViewHolder looks up the
 * two text views and registers itself as the row's click handler. onBindViewHolder fills those
 * views from the entry at that position. Row clicks reach an OnItemClickListener only after
 * SetOnItemClickListener has stored one, and until then they do nothing.
 */
package com.valrivik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.modules.File;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileListAdapter  extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    ArrayList<File> fileList = new ArrayList<>();
    OnItemClickListener mItemClickListener;

    public FileListAdapter(ArrayList<File> fileList){
        // Keeps the caller's list reference rather than a copy, so the row count follows that
        // list, and the initializer's empty list is discarded.
        this.fileList = fileList;
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filelist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.ViewHolder holder, int position) {
        String filename = fileList.get(position).filename;
        String timestamp = fileList.get(position).timestamp;
        SimpleDateFormat sdf_first = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat sdf_second = new SimpleDateFormat("MM-dd-yyyy hh:mm aa");
        Date strDate = null;
        try {
            // The stored timestamp must match "yyyy-MM-dd HH:mm:ss". It is reprinted month-first
            // in 12-hour form with an AM/PM marker, so a time of 14:07:00 shows as 02:07 PM.
            strDate = sdf_first.parse(timestamp);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.timestamp.setText(sdf_second.format(strDate).toString());


        // Show only the last path segment, trimming anything after the first underscore
        String[] filenameArray = filename.split("/");
        String name = "";
        // Each pass overwrites name, so only the last segment survives: "backups/meds_copy3.db"
        // yields "meds.db". Trailing empty strings are dropped by split, so "a/b/" gives "b", and
        // an empty filename gives "".
        for (int i = 0; i < filenameArray.length ; i++) {
            String fn = filenameArray[i];
            try {
                if(fn.contains("_")){
                    // A segment made only of underscores splits to an empty array, so [0] throws.
                    // The catch then leaves name at the previous segment, so "dir/__" shows "dir".
                    fn = fn.split("_")[0]+".db";
                }
                name = fn;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        holder.fileName.setText(name);
    }


    @Override
    public int getItemCount() {
        return fileList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView fileName;
        TextView timestamp;
        public ViewHolder(View itemView) {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.tvFileName);
            timestamp = (TextView) itemView.findViewById(R.id.tvFileDate);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener!=null) {
                // Passes the clicked row view and the position this holder currently reports.
                mItemClickListener.onItemClick(view,getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    public void SetOnItemClickListener(final FileListAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

}
