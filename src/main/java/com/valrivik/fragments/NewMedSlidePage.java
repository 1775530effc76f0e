/*
 * Collects the first details of a new medicine (name, dose amount, doses per day, notes, doctor
 * and Rx number) and hands them to the hosting HomeActivity before switching to the "Add Meds"
 * screen. onCreateView inflates the layout and binds the fields. It wires two toggles that show or
 * hide the notes and extra-info sections, and loads the TopMedi list so a dialog can fill the name
 * field from it. Next copies only non-empty fields into public fields of HomeActivity, so blank
 * inputs leave the activity's earlier values in place. Every cast assumes the host activity is a
 * HomeActivity.
 */
package com.valrivik.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Setting;
import com.valrivik.modules.TopMedi;

import java.util.ArrayList;

import static android.content.Context.MODE_PRIVATE;

public class NewMedSlidePage extends Fragment {
    EditText edt_medicine,edt_notes, edt_dosage_amount, edt_dose_per_day,edt_doctor,edt_rx_number;
    CheckBox chk_take_as_needed;
    LinearLayout ll_more_info,ll_notes;
    TextView tv_more_info,tv_add_note,topMedicine,next;
    RelativeLayout title_bar4;
    ProgressDialog progressDialog;
    public static ArrayList<String> medicineName = new ArrayList();
    DataHelper dataHelper;
    int color2;
    ArrayList<Setting> arrayListSetting = new ArrayList<>();
    int timesDaily = 0, checkEveryHour = 0, days = 365;
    /**
     * Each flag records whether its section is currently open. The matching click listener reads
     * the flag to decide whether to show or hide the section.
     */
    boolean notes_toggled = false, more_info_toggle = false;
    ArrayList<Medicine> medicines = new ArrayList<>();
    ArrayList<TopMedi> topMedis = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_meds_slide, container, false);
        progressDialog = new ProgressDialog(getActivity());
        DataHelper helper = new DataHelper(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MST", MODE_PRIVATE);
        // Shows the configured user name in the activity's header. If that name is "Me" in any
        // letter case and a non-empty "me_custom_value" is stored in the "MST" preferences, the
        // stored value replaces it. For example, a user_name of "me" with a stored value of "Home"
        // displays "Home".
        HomeActivity.user.setText(ConfigSetting.user_name);
        String custom_value = getActivity().getSharedPreferences("MST", MODE_PRIVATE).getString("me_custom_value","");
        if(ConfigSetting.user_name.equalsIgnoreCase("Me") && !custom_value.equalsIgnoreCase("")){
            HomeActivity.user.setText(custom_value);
        }
        topMedicine = view.findViewById(R.id.topMedicine);
        next = view.findViewById(R.id.next);
        edt_medicine = view.findViewById(R.id.edt_medicine);
        ll_more_info = view.findViewById(R.id.ll_more_info);
        ll_notes = view.findViewById(R.id.ll_notes);
        tv_more_info = view.findViewById(R.id.tv_more_info);
        tv_add_note = view.findViewById(R.id.tv_add_note);
        edt_notes = view.findViewById(R.id.edt_notes);
        edt_dosage_amount = view.findViewById(R.id.edt_dosage_amount);
        edt_dose_per_day = view.findViewById(R.id.edt_dose_per_day);
        edt_doctor = view.findViewById(R.id.edt_doctor);
        edt_rx_number = view.findViewById(R.id.edt_rx_number);
        chk_take_as_needed = view.findViewById(R.id.chk_take_as_needed);


        tv_add_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, the label prefix ("-" while open, "+" while closed) and
                // the section's visibility together, so the three always agree.
                if(notes_toggled == false){
                    tv_add_note.setText("- Add Note");
                    notes_toggled = true;
                    ll_notes.setVisibility(View.VISIBLE);

                }
                else {
                    tv_add_note.setText("+ Add Note");
                    notes_toggled = false;
                    ll_notes.setVisibility(View.GONE);
                }
            }
        });

        tv_more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(more_info_toggle == false){
                    tv_more_info.setText("- Add More Information");
                    more_info_toggle = true;
                    ll_more_info.setVisibility(View.VISIBLE);

                }
                else {
                    tv_more_info.setText("+ Add More Information");
                    more_info_toggle = false;
                    ll_more_info.setVisibility(View.GONE);
                }
            }
        });

        ((HomeActivity)getActivity()).take_as_needed = true;

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is handed over and no navigation happens while the medicine name is
                // empty. The name is the only required field.
                if(!edt_medicine.getText().toString().equalsIgnoreCase("")){
                    ((HomeActivity)getActivity()).new_medicine_name = edt_medicine.getText().toString();
                    // take_as_needed is set to true each time this view is created and is only
                    // ever switched to false here. Once an unchecked Next has cleared it, ticking
                    // the box and pressing Next again does not restore true until the view is
                    // recreated.
                    if(!chk_take_as_needed.isChecked()){
                        ((HomeActivity)getActivity()).take_as_needed = false;
                    }
                    if(!edt_dosage_amount.getText().toString().equalsIgnoreCase("")){
                        ((HomeActivity)getActivity()).nms_dose_amount = edt_dosage_amount.getText().toString();
                    }
                    if(!edt_dose_per_day.getText().toString().equalsIgnoreCase("")){
                        ((HomeActivity)getActivity()).nms_dose_per_day = edt_dose_per_day.getText().toString();
                    }
                    if(!edt_notes.getText().toString().equalsIgnoreCase("")){
                        ((HomeActivity)getActivity()).nms_medicine_note = edt_notes.getText().toString();
                    }
                    if(!edt_doctor.getText().toString().equalsIgnoreCase("")){
                        ((HomeActivity)getActivity()).nms_doctor = edt_doctor.getText().toString();
                    }
                    if(!edt_rx_number.getText().toString().equalsIgnoreCase("")){
                        ((HomeActivity)getActivity()).nms_rx_number = edt_rx_number.getText().toString();
                    }

                    ((HomeActivity)getActivity()).highlightMainMenu("AddMeds");
                    ((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
                }
            }
        });

        // Loaded once per view creation and sorted by name. The dialog's adapter is built from
        // this same list, so a list position is also an index into topMedis.
        topMedis = helper.getTopMedi("Select * from TopMedi ORDER BY name ASC");

        topMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMedicineDialog();
            }

            // Builds a new dialog on every tap. The transparent window background lets the layout
            // supply its own shape.
            private void chooseMedicineDialog(){
                Dialog dialog = new Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_choose_medicine);
                ImageView img_close = dialog.findViewById(R.id.img_close);
                ListView list_view = dialog.findViewById(R.id.list_view);
                ChoseMedicineAdapter adapter = new ChoseMedicineAdapter(getActivity(),topMedis);
                list_view.setAdapter(adapter);
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Picking an entry only fills the name field. The user must still press
                        // Next to hand it over.
                        TopMedi topMedi = topMedis.get(pos);
                        edt_medicine.setText(topMedi.getName());
                        dialog.dismiss();
                    }
                });

                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Once the dialog is not cancelable, the back key and outside taps no longer close
                // it. Only the close icon or picking an entry dismisses it.
                dialog.setCancelable(false);
            }
        });

        // Uses the color2 of the last Setting row. An empty list makes get(-1) throw, and a
        // malformed color string makes parseColor throw. Both are caught and printed, leaving
        // color2 at 0.
        try {
            arrayListSetting = helper.getSetting();
            color2 = Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With resize mode the window shrinks above the soft keyboard, so the lower fields and the
        // Next button stay reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }
}
