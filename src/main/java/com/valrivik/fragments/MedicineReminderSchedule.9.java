package com.valrivik.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.valrivik.R;
import com.valrivik.modules.Medicine;

public class MedicineReminderSchedule extends Fragment {
	/**
	 * The click handlers read preferences and show toasts through this static context, so it must
	 * be set before either dialog button is tapped.
	 */
	public static Context ctx;
	String selectedDayOfeWeek = "";
	String selectedDayOfeWeekForEditMed = "";
	Medicine g_medicine = null;
	/**
	 * Opens a dialog for choosing weekdays with a dose and quantity for each day. Both buttons
	 * store the result in preferences as a comma-separated list of "Day~quantity~dose" entries.
	 */
	private void showWeekDayScheduleDialog() {

		// A transparent window background leaves only the layout's own drawing visible.
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_setup_weekday_schedule);
		
		// Cleared on every open because the save handler appends each checked day to this field; a
		// value left from an earlier save would be repeated at the front of the new string.
		selectedDayOfeWeek = "";
		Button btn_save = (Button) dialog.findViewById(R.id.btn_dialog_save);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_dialog_close);
		// g_medicine must be set before this method runs. Its dose and per-day values seed every
		// field and serve as the fallback for any field left empty.
		final String med_dose = g_medicine.does_amount;
		final String med_dose_quantity = g_medicine.does_per_day;
		
		final EditText edt_dose_monday = (EditText) dialog.findViewById(R.id.edt_dose_monday);
		final EditText edt_dose_tuesday = (EditText) dialog.findViewById(R.id.edt_dose_tuesday);
		final EditText edt_dose_wednesday = (EditText) dialog.findViewById(R.id.edt_dose_wednesday);
		final EditText edt_dose_thursday = (EditText) dialog.findViewById(R.id.edt_dose_thursday);
		final EditText edt_dose_friday = (EditText) dialog.findViewById(R.id.edt_dose_friday);
		final EditText edt_dose_saturday = (EditText) dialog.findViewById(R.id.edt_dose_saturday);
		final EditText edt_dose_sunday = (EditText) dialog.findViewById(R.id.edt_dose_sunday);
		edt_dose_monday.setText(med_dose);
		edt_dose_tuesday.setText(med_dose);
		edt_dose_wednesday.setText(med_dose);
		edt_dose_thursday.setText(med_dose);
		edt_dose_friday.setText(med_dose);
		edt_dose_saturday.setText(med_dose);
		edt_dose_sunday.setText(med_dose);
		
		final EditText edt_quantity_monday = (EditText) dialog.findViewById(R.id.edt_quantity_monday);
		final EditText edt_quantity_tuesday = (EditText) dialog.findViewById(R.id.edt_quantity_tuesday);
		final EditText edt_quantity_wednesday = (EditText) dialog.findViewById(R.id.edt_quantity_wednesday);
		final EditText edt_quantity_thursday = (EditText) dialog.findViewById(R.id.edt_quantity_thursday);
		final EditText edt_quantity_friday = (EditText) dialog.findViewById(R.id.edt_quantity_friday);
		final EditText edt_quantity_saturday = (EditText) dialog.findViewById(R.id.edt_quantity_saturday);
		final EditText edt_quantity_sunday = (EditText) dialog.findViewById(R.id.edt_quantity_sunday);
		edt_quantity_monday.setText(med_dose_quantity);
		edt_quantity_tuesday.setText(med_dose_quantity);
		edt_quantity_wednesday.setText(med_dose_quantity);
		edt_quantity_thursday.setText(med_dose_quantity);
		edt_quantity_friday.setText(med_dose_quantity);
		edt_quantity_saturday.setText(med_dose_quantity);
		edt_quantity_sunday.setText(med_dose_quantity);
		
		
		final CheckBox chk_day_monday = (CheckBox) dialog.findViewById(R.id.chk_day_monday);
		final CheckBox chk_day_tuesday = (CheckBox) dialog.findViewById(R.id.chk_day_tuesday);
		final CheckBox chk_day_wednesday = (CheckBox) dialog.findViewById(R.id.chk_day_wednesday);
		final CheckBox chk_day_thursday = (CheckBox) dialog.findViewById(R.id.chk_day_thursday);
		final CheckBox chk_day_friday = (CheckBox) dialog.findViewById(R.id.chk_day_friday);
		final CheckBox chk_day_saturday = (CheckBox) dialog.findViewById(R.id.chk_day_saturday);
		final CheckBox chk_day_sunday = (CheckBox) dialog.findViewById(R.id.chk_day_sunday);
		
		SharedPreferences myPrefs = getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
		String selectedScheduleDay = myPrefs.getString("selectedWeekDay", "");
		// A schedule set by the edit-medicine flow takes precedence over the one stored in
		// preferences.
		if (!selectedDayOfeWeekForEditMed.equalsIgnoreCase("")) {
			selectedScheduleDay = selectedDayOfeWeekForEditMed;
		}
		// An empty schedule means every day is active; the dose and quantity fields keep the
		// medicine defaults set above.
		if (selectedScheduleDay.length() <= 0) {
			chk_day_monday.setChecked(true);
			chk_day_tuesday.setChecked(true);
			chk_day_wednesday.setChecked(true);
			chk_day_thursday.setChecked(true);
			chk_day_friday.setChecked(true);
			chk_day_saturday.setChecked(true);
			chk_day_sunday.setChecked(true);
		}
		// Entries are stored as "Day~quantity~dose", separated by commas
		if (selectedScheduleDay.contains("Mon"))
		{
			chk_day_monday.setChecked(true);
			// The checkbox is set before parsing, so it stays checked even when parsing fails. An
			// entry with fewer than three '~' parts throws here and skips the rest of the list for
			// this day, leaving the fields at the medicine defaults.
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					// The quantity is read from index 1 and the dose from index 2; the save
					// handler writes them in the same order.
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Mon"))
					{
						edt_dose_monday.setText(dayDose);
						edt_quantity_monday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Tue"))
		{
			chk_day_tuesday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Tue"))
					{
						edt_dose_tuesday.setText(dayDose);
						edt_quantity_tuesday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Wed"))
		{
			chk_day_wednesday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Wed"))
					{
						edt_dose_wednesday.setText(dayDose);
						edt_quantity_wednesday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Thu"))
		{
			chk_day_thursday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Thu"))
					{
						edt_dose_thursday.setText(dayDose);
						edt_quantity_thursday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Fri"))
		{
			chk_day_friday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Fri"))
					{
						edt_dose_friday.setText(dayDose);
						edt_quantity_friday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Sat"))
		{
			chk_day_saturday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Sat"))
					{
						edt_dose_saturday.setText(dayDose);
						edt_quantity_saturday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (selectedScheduleDay.contains("Sun"))
		{
			chk_day_sunday.setChecked(true);
			try {
				String arr[] = selectedScheduleDay.split(",");
				for (String string : arr) {
					
					String PerDose[] = string.split("~");
					String dayOfWeek = PerDose[0];
					String dayQuantity = PerDose[1];
					String dayDose = PerDose[2];
					
					if (dayOfWeek.equalsIgnoreCase("Sun"))
					{
						edt_dose_sunday.setText(dayDose);
						edt_quantity_sunday.setText(dayQuantity);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Anonymous listeners can only capture effectively final locals, so the cancel handler
		// reads this copy of the schedule that was loaded.
		final String finalSelectedScheduleDay = selectedScheduleDay;
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (chk_day_monday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					// An empty field falls back to the medicine's default. Typed text containing
					// ',' or '~' would break the split when the schedule is read back.
					if (edt_dose_monday.getText().toString().length() > 0){
						selected_dose = edt_dose_monday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_monday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_monday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					// A comma goes only between entries, so the string never starts or ends with
					// one. For example, Mon and Wed with quantity 2 and dose 5 give
					// "Mon~2~5,Wed~2~5". Entries always follow Monday-to-Sunday order, whatever
					// order the boxes were ticked in.
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Mon~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Mon~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_tuesday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_tuesday.getText().toString().length() > 0){
						selected_dose = edt_dose_tuesday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_tuesday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_tuesday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Tue~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Tue~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_wednesday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_wednesday.getText().toString().length() > 0){
						selected_dose = edt_dose_wednesday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_wednesday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_wednesday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Wed~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Wed~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_thursday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_thursday.getText().toString().length() > 0){
						selected_dose = edt_dose_thursday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_thursday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_thursday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Thu~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Thu~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_friday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_friday.getText().toString().length() > 0){
						selected_dose = edt_dose_friday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_friday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_friday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Fri~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Fri~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_saturday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_saturday.getText().toString().length() > 0){
						selected_dose = edt_dose_saturday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_saturday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_saturday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Sat~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Sat~"+selected_quantity+"~"+selected_dose;
					}
				}
				if (chk_day_sunday.isChecked()) {
					String selected_dose;
					String selected_quantity;
					if (edt_dose_sunday.getText().toString().length() > 0){
						selected_dose = edt_dose_sunday.getText().toString();
					} else {
						selected_dose = med_dose;
					}
					
					if (edt_quantity_sunday.getText().toString().length() > 0){
						selected_quantity = edt_quantity_sunday.getText().toString();
					} else {
						selected_quantity = med_dose_quantity;
					}
					
					if (selectedDayOfeWeek.length() > 0) {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + ",Sun~"+selected_quantity+"~"+selected_dose;
					}  else {
						selectedDayOfeWeek = "" + selectedDayOfeWeek + "Sun~"+selected_quantity+"~"+selected_dose;
					}
				}
				// When no day is ticked the dialog stays open and nothing is written. Because the
				// field is still empty, a later tap starts a fresh string.
				if (selectedDayOfeWeek.length() <= 0) {
					Toast.makeText(ctx, "Please select at least one day of week", Toast.LENGTH_SHORT).show();
				} else {
					// The file name "MST" and the key "selectedWeekDay" must match the read at the
					// top of this method, or a reopened dialog will not see the saved schedule.
					SharedPreferences myPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE); 
					
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					
					prefsEditor.putString("selectedWeekDay", selectedDayOfeWeek);
					
					prefsEditor.apply();
					
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel still writes to preferences. It restores the schedule that was loaded,
				// or, if none was loaded, stores all seven days with the medicine defaults, so the
				// key is never left empty after cancel.
				if (finalSelectedScheduleDay.length() > 0) {
					selectedDayOfeWeek = finalSelectedScheduleDay;
				} else {
					// For example, with quantity 2 and dose 5 this stores
					// "Mon~2~5,Tue~2~5,...,Sun~2~5", which is the same all-days state the dialog
					// shows when no schedule is stored.
					selectedDayOfeWeek = "Mon~"+med_dose_quantity+"~"+med_dose+",Tue~"+med_dose_quantity+"~"+med_dose+",Wed~"+med_dose_quantity+"~"+med_dose+",Thu~"+med_dose_quantity+"~"+med_dose+",Fri~"+med_dose_quantity+"~"+med_dose+",Sat~"+med_dose_quantity+"~"+med_dose+",Sun~"+med_dose_quantity+"~"+med_dose;
				}
				SharedPreferences myPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE); 
				
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				prefsEditor.putString("selectedWeekDay", selectedDayOfeWeek);
				
				prefsEditor.apply();
				
				dialog.dismiss();
			}
		});

		dialog.show();
		// The keyboard is hidden after the dialog is shown, using the focus of the host activity.
		// When nothing has focus, there is no keyboard to hide.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
