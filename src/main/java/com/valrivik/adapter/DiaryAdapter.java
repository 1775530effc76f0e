/*
 * Lists diary entries from VitalsViewPage's static diaryArrayList and shows each note with its
 * timestamp reformatted for display. The stored timestamp is parsed with the pattern from
 * DateUtil.getTimeStampFormat and printed as "MM/dd/yyyy hh:mm aa". If parsing fails, the
 * exception is caught and the row gets no new text.
 */
package com.valrivik.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.R;
import com.valrivik.fragments.VitalsViewPage;
import com.valrivik.modules.Diary;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DiaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;

    public DiaryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;

        try {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_diary, viewGroup, false);
            return new DiaryHolder(inflate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public int getItemCount() {
        int size;
        try {
            // A null static list makes size() throw, which is reported as zero rows.
            size = VitalsViewPage.diaryArrayList.size();
        } catch (Exception e) {
            return 0;
        }
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {

            final Diary diary = VitalsViewPage.diaryArrayList.get(position);
            final DiaryHolder diaryHolder = (DiaryHolder) viewHolder;

            // Parsing happens before any text is set, so a timestamp that fails to parse leaves
            // both the time and the note showing whatever the holder last displayed.
            Date date = new SimpleDateFormat(DateUtil.getTimeStampFormat()).parse(diary.timestamp);

            // Twelve-hour output with an AM/PM marker, so an entry at 14:05 shows its date
            // followed by "02:05 PM".
            SimpleDateFormat simpleNew = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
            String date2 = simpleNew.format(date);

            diaryHolder.timeDate.setText(date2);
            diaryHolder.notes.setText(diary.notes);
            Log.d("POUU", diary.notes + "xx");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only looks up the two text views; it does not register itself for clicks, so onClick runs
     * only if it is called directly.
     */
    public static class DiaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DiaryAdapter.ItemClickListener clickListener;
        protected TextView timeDate;
        protected TextView notes;

        public DiaryHolder(View itemView) {
            super(itemView);
            try {
                this.timeDate = (TextView) itemView.findViewById(R.id.timeDate);
                this.notes = (TextView) itemView.findViewById(R.id.notes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setClickListener(DiaryAdapter.ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        public void onClick(View view) {
            this.clickListener.onClick(view, getPosition(), false);
        }
    }


    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);

    }
}
