package com.valrivik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.ConfigSetting;
import com.valrivik.utils.StreamUtil;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.fragments.TimeTaken;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Test;
import com.valrivik.reminder.AddReminder;
import com.valrivik.utils.DateUtil;
import com.valrivik.utils.DecimalFormatConversion;
import com.valrivik.utils.KeyBordUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeTakenSheduleTodayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	ArrayList<ScheduledMeds> arrayList = new ArrayList<ScheduledMeds>();
	/**
	 * This list is shared by all instances, and each new adapter empties it.
	 */
	public static ArrayList<ScheduledMeds> arrayList_schedule_today = new ArrayList<ScheduledMeds>();
	Date currentDate, dateHeader;
	Activity activity;
	ProgressDialog progressDialog;
	/**
	 * takenTime is filled only when showMoreOptionsDialog opens. A quick take or checkbox take
	 * before any options dialog passes an empty string.
	 */
	String headerDate, takenTime = "";
	TimeTaken timeTakenfragment;
	RecyclerView recyclerView;
	DataHelper dataHelper;
	boolean isQuickView;

	/**
	 * The list is kept by reference, so removals in this adapter change the caller's list.
	 */
	public TimeTakenSheduleTodayAdapter(Activity activity, ArrayList<ScheduledMeds> arrayList, RecyclerView recyclerView,
										String headerDate, TimeTaken timeTakenfragment, boolean isQuickView) {
		this.recyclerView = recyclerView;
		this.arrayList = arrayList;
		this.activity = activity;
		this.headerDate = headerDate;
		arrayList_schedule_today.clear();
		this.timeTakenfragment = timeTakenfragment;
		this.isQuickView = isQuickView;
		dataHelper = new DataHelper(activity);
	}

	/**
	 * Returns null if inflation fails.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		try {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_scheduled_today, parent, false);
			return new AddEditHolder(itemView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class AddEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		protected TextView txt_medsName;
		protected TextView txt_doseQty;
		protected TextView txt_date;
		protected TextView txt_doseAmount;
		ImageView img_options;
		protected TextView quickTake;
		protected CheckBox chkboxTake;
		ImageView img_schedule_med;
		RelativeLayout list_scheduled_bg;

		public AddEditHolder(View view) {
			super(view);
			try {

				txt_medsName = (TextView) view.findViewById(R.id.medsName);
				txt_doseQty = (TextView) view.findViewById(R.id.doseQty);
				txt_date = (TextView) view.findViewById(R.id.time);
				txt_doseAmount = (TextView) view.findViewById(R.id.doseAmount);
				img_options = (ImageView) view.findViewById(R.id.img_options);
				quickTake = (TextView) view.findViewById(R.id.quickTake);
				chkboxTake = (CheckBox) view.findViewById(R.id.chkboxTake);
				img_schedule_med = (ImageView) view.findViewById(R.id.img_schedule_med);
				list_scheduled_bg = (RelativeLayout) view.findViewById(R.id.list_scheduled_bg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each holder's listeners capture the model and position from one bind, so holders are
			// kept out of the recycled pool instead of being rebound for other rows.
			setIsRecyclable(false);
		}

		@Override
		public void onClick(View v) {

		}

	}

	@Override
	public int getItemCount() {
		// If the list is null, the count is 0.
		try {
			return arrayList.size();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Ids follow the position, so they shift when an earlier row is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		try {

			// headerDate must match "MMM dd yyyy". A ParseException ends the bind through the
			// outer catch and leaves the row unfilled.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");
			dateHeader = sdf1.parse(headerDate);

			progressDialog = new ProgressDialog(activity);
			Calendar now = Calendar.getInstance();
			// Formatting today and parsing it back drops the clock time, leaving midnight, so it
			// compares equal to a parsed header date of the same day.
			sdf1 = new SimpleDateFormat("MMM dd yyyy");

			String cdate = sdf1.format(now.getTime());
			currentDate = sdf1.parse(cdate);

			final ScheduledMeds model = arrayList.get(position);

			final AddEditHolder ph = (AddEditHolder) holder;
			ph.txt_medsName.setText(model.medicine.name);
			ph.txt_doseQty.setText(model.does_amount);
			if (model.dose_qty.equalsIgnoreCase("0")) {
				ph.txt_date.setText("Unscheduled");
			} else {
				ph.txt_date.setText(model.time.toUpperCase());
			}

			// dose_qty that is not numeric text is shown as stored.
			try {
				ph.txt_doseAmount.setText(DecimalFormatConversion.formatFigureTwoPlaces(Float.parseFloat(String.valueOf(model.dose_qty))));
			} catch (Exception e) {
				ph.txt_doseAmount.setText(model.dose_qty);
			}

			Calendar now1 = Calendar.getInstance();
			SimpleDateFormat time = new SimpleDateFormat("hh:mm aa");
			SimpleDateFormat mDate = new SimpleDateFormat("MMM dd yyyy");
			String currentTime = time.format(now1.getTime());
			String currentDate = mDate.format(now1.getTime());

			// This local string hides the Date field of the same name. model.date must be in the
			// same "MMM dd yyyy" text form for a row to count as today.
			if (currentDate.compareTo(model.date) == 0) {
				// checktime is negated, so true means the scheduled time has been reached or
				// passed (green), and false means it is still ahead (grey). Only rows dated today
				// are recolored; other rows keep the layout background.
				boolean isBeforeCurrentTime = !checktime(currentTime, model.time);

				if (isBeforeCurrentTime == true) {
					ph.list_scheduled_bg.setBackgroundColor(Color.parseColor("#90EE90"));
				} else {
					ph.list_scheduled_bg.setBackgroundColor(Color.parseColor("#FFE2E2E2"));
				}
			}
			if (isQuickView) {
				ph.chkboxTake.setVisibility(View.VISIBLE);
				ph.quickTake.setVisibility(View.GONE);
			} else {
				ph.chkboxTake.setVisibility(View.GONE);
				ph.quickTake.setVisibility(View.VISIBLE);
			}

			ph.quickTake.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header date is read from HomeActivity at click time, not the headerDate
					// passed to the constructor, so it reflects the date shown now. The activity
					// must be a HomeActivity.
					String currentDate = ((HomeActivity) activity).getHeaderDate();
					SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");
					try {
						dateHeader = sdf1.parse(currentDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Calendar now = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");

					String cdate = sdf.format(now.getTime());
					try {
						TimeTakenSheduleTodayAdapter.this.currentDate = sdf.parse(cdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Taking is allowed for today and past dates only. If the parse above fails,
					// dateHeader keeps whatever value it was last given.
					if (dateHeader.before(TimeTakenSheduleTodayAdapter.this.currentDate)) {
						takeMed();
					} else if (TimeTakenSheduleTodayAdapter.this.currentDate.equals(dateHeader)) {
						takeMed();
					} else {
						Toast.makeText(activity, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
					}

				}

				private void takeMed() {
					DataHelper obj = new DataHelper(activity);
					// The row is removed and both fragment lists are refreshed only when the
					// database write succeeds. notifyDataSetChanged rebinds every row, so the
					// other rows' captured positions are renewed.
					if (obj.setMedicineTaken(model.id, "T", takenTime, model.timestamp, model.mid, model.dose_qty)) {

						if (arrayList.size() > 0) {
							arrayList.remove(position);
						}

						notifyDataSetChanged();

						Toast.makeText(activity, "Medicine Taken Successfully", Toast.LENGTH_SHORT).show();

						// A does_amount of "Test" marks a vital-sign entry, and taking it opens
						// the recording dialog.
						if (model.medicine.does_amount.equalsIgnoreCase("Test")) {
							dialogSaveVitalResult(model);
						}
						timeTakenfragment.scheduledTodayListCombineAll();
						timeTakenfragment.takenTodayListCombineAll();

					}
				}
			});

			// Null is normalized to "" because the options dialog calls length() on it and
			// convertBitmapToFile calls equalsIgnoreCase on it.
			if (model.medicine.image_filename == null) {
				model.medicine.image_filename = "";
			}
			String image_filename = model.medicine.image_filename;

			Bitmap bm = null;
			Resources res = activity.getResources();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. A sample size of 1
			// decodes at full size.
			options.inSampleSize = 1;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			if (model.medicine.image != null) {
				bm = BitmapFactory.decodeByteArray(model.medicine.image, 0, model.medicine.image.length, options);
			}

			// A color string that Color.parseColor rejects throws here and ends the whole bind
			// through the outer catch, so the image click, options and checkbox listeners below
			// are never attached for that row. The quick take listener above is already set.
			if (bm != null) {
				int icolor = res.getColor(R.color.white);

				if (model.medicine.color == null || model.medicine.color.equalsIgnoreCase("")) {
					icolor = res.getColor(R.color.white);
				} else {
					icolor = Color.parseColor(model.medicine.color);
				}

				ph.img_schedule_med.setBackgroundColor(icolor);
				ph.img_schedule_med.setImageBitmap(bm);
			}

			ph.img_schedule_med.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The stored bytes are written to a file and opened through a
							// FileProvider content URI. The authority, package name plus
							// ".com.valrivik.provider", must match the provider declared for the
							// app.
							if (model.medicine.image != null) {

								Bitmap bmp = BitmapFactory.decodeByteArray(model.medicine.image, 0, model.medicine.image.length);
								File file = convertBitmapToFile(bmp, model.medicine.image_filename);
								if (file.exists()) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									File newFile = convertBitmapToFile(bmp, model.medicine.image_filename);

									Uri selectedUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()
											+ ".com.valrivik.provider", newFile);

									String fileExtension = MimeTypeMap.getFileExtensionFromUrl(String.valueOf(selectedUri));

									String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
									intent.setDataAndType(selectedUri, "image/*");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// Without the read grant, the chosen viewer cannot open the
									// content URI.
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

									try {
										activity.startActivity(Intent.createChooser(intent, "View using"));
									} catch (ActivityNotFoundException e) {
										Toast.makeText(activity.getApplicationContext(), "Upload image First.", Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								} else {
									Toast.makeText(activity.getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(activity.getApplicationContext(), "Upload image first.", Toast.LENGTH_LONG).show();
							}

						}
					}
			);

			// The status is changed in memory only. Nothing is written until an option is chosen.
			ph.img_options.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					model.status = "T";
					showMoreOptionsDialog(activity, ph.txt_date, position, model, ph.img_schedule_med, model.medicine);

				}
			});

			// Calling setChecked inside this listener fires it again with isChecked false.
			ph.chkboxTake.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					String currentDate = ((HomeActivity) activity).getHeaderDate();
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
					try {
						dateHeader = sdf.parse(currentDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Calendar now = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy");

					String formattedDate = simpleDateFormat.format(now.getTime());
					try {
						TimeTakenSheduleTodayAdapter.this.currentDate = simpleDateFormat.parse(formattedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (isChecked) {
						if (dateHeader.before(TimeTakenSheduleTodayAdapter.this.currentDate)) {
							takeMed(true);
							ph.txt_medsName.setPaintFlags(ph.txt_medsName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						} else if (TimeTakenSheduleTodayAdapter.this.currentDate.equals(dateHeader)) {
							takeMed(true);
							ph.txt_medsName.setPaintFlags(ph.txt_medsName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						} else {
							ph.chkboxTake.setChecked(false);
							Toast.makeText(activity, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
						}

					} else {
						if (dateHeader.before(TimeTakenSheduleTodayAdapter.this.currentDate)) {
							takeMed(false);
							ph.txt_medsName.setPaintFlags(ph.txt_medsName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						} else if (TimeTakenSheduleTodayAdapter.this.currentDate.equals(dateHeader)) {
							takeMed(false);
							ph.txt_medsName.setPaintFlags(ph.txt_medsName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
						} else {
							ph.chkboxTake.setChecked(false);
							Toast.makeText(activity, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
						}

					}
					// Both lists are refreshed after every change, including a rejected future
					// date.
					timeTakenfragment.scheduledTodayListCombineAll();
					timeTakenfragment.takenTodayListCombineAll();
				}

				// Checking stores status "T" with the taken time. Unchecking stores "P" with an
				// empty time.
				private void takeMed(boolean isChecked) {
					int mid = model.mid;
					String timestamp = model.timestamp;
					Log.d("isTakeCheck", String.valueOf(isChecked));
					DataHelper obj = new DataHelper(activity);
					if (isChecked) {
						obj.setMedicineTaken(mid, "T", takenTime, timestamp, mid, model.dose_qty);
						if (model.medicine.does_amount.equalsIgnoreCase("Test")) {
							dialogSaveVitalResult(model);
						}
					} else {
						obj.setMedicineUnTaken(mid, "P", "", timestamp, mid);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog for recording a vital measurement after a "Test" entry is taken. For "Blood Pressure"
	 * it shows systolic, diastolic and pulse fields. Other tests use the single value field.
	 */
	void dialogSaveVitalResult(final ScheduledMeds mds) {
		final Dialog dialogAlert = new Dialog(activity);
		dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogAlert.setContentView(R.layout.dialog_record_vitals);

		final EditText edt_measurement_value = (EditText) dialogAlert.findViewById(R.id.edt_measurement_value);
		final EditText edt_bp_numerator = (EditText) dialogAlert.findViewById(R.id.edt_bp_numerator);
		final EditText edt_bp_denominator = (EditText) dialogAlert.findViewById(R.id.edt_bp_denominator);
		final EditText edt_pulse_rate = (EditText) dialogAlert.findViewById(R.id.edt_pulse_rate);
		final TextView measurement_name = (TextView) dialogAlert.findViewById(R.id.measurement_name);
		final TextView unit_value = (TextView) dialogAlert.findViewById(R.id.unit_value);
		final TextView btnSave = (TextView) dialogAlert.findViewById(R.id.btnSave);
		final TextView btnGotoVitals = (TextView) dialogAlert.findViewById(R.id.btnGotoVitals);
		final TextView closeDialog = (TextView) dialogAlert.findViewById(R.id.closeDialog);
		final TextView unit_bpm_value = (TextView) dialogAlert.findViewById(R.id.unit_bpm_value);
		RelativeLayout bp_container = (RelativeLayout) dialogAlert.findViewById(R.id.bp_container);

		closeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				hideKeyboardFrom(activity, v);
				dialogAlert.dismiss();

			}
		});
		btnGotoVitals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialogAlert.dismiss();
				hideKeyboardFrom(activity, v);
				((HomeActivity)activity).onFragmentSelected("Daily Vitals");
			}
		});
		edt_pulse_rate.setVisibility(View.GONE);
		unit_bpm_value.setVisibility(View.GONE);
		if (mds.medicine.name.equalsIgnoreCase("Blood Pressure")) {
			edt_measurement_value.setVisibility(View.GONE);
			bp_container.setVisibility(View.VISIBLE);
			edt_pulse_rate.setVisibility(View.VISIBLE);
			unit_bpm_value.setVisibility(View.VISIBLE);

			edt_bp_numerator.requestFocus();

			try {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} catch (Exception ignored) {
			}
		} else {

			edt_measurement_value.requestFocus();
			try {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} catch (Exception ignored) {
			}
		}

		edt_bp_numerator.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {

				// The hidden value field holds "systolic/diastolic", with "0" for an empty side.
				// For example, 120 and an empty field give "120/0". Either field's change rebuilds
				// it.
				String sysNum = "0", diasNum = "0";
				if (!edt_bp_numerator.getText().toString().equalsIgnoreCase("")) {

					sysNum = edt_bp_numerator.getText().toString();
				}

				if (!edt_bp_denominator.getText().toString().equalsIgnoreCase("")) {

					diasNum = edt_bp_denominator.getText().toString();
				}

				edt_measurement_value.setText(sysNum + "/" + diasNum);
			}
		});

		edt_bp_denominator.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {

				String sysNum = "0", diasNum = "0";
				if (!edt_bp_numerator.getText().toString().equalsIgnoreCase("")) {

					sysNum = edt_bp_numerator.getText().toString();
				}

				if (!edt_bp_denominator.getText().toString().equalsIgnoreCase("")) {

					diasNum = edt_bp_denominator.getText().toString();
				}

				edt_measurement_value.setText(sysNum + "/" + diasNum);
			}
		});

		// If no Test exists by this name, the result is saved with an empty unit and no image.
		Test mTest = dataHelper.getTestByName(mds.medicine.name);
		if (mTest != null) {
			unit_value.setText(mTest.unit);
		} else {
			mTest = new Test();
			mTest.unit = "";
			mTest.image = null;
			mTest.image_filename = "";
		}

		measurement_name.setText(mds.medicine.name);

		final Test finalTest = mTest;
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edt_measurement_value.getText().toString().equalsIgnoreCase("")) {

					// The record takes the header date's day with the current clock time. If
					// dateHeader is null, the current date and time are used. dateHeader is the
					// last value parsed by a bind or a click.
					Calendar analysisDateSet = Calendar.getInstance();
					if (dateHeader != null) {
						Calendar timeSet = Calendar.getInstance();

						analysisDateSet.setTime(dateHeader);
						analysisDateSet.set(Calendar.HOUR_OF_DAY, timeSet.get(Calendar.HOUR_OF_DAY));
						analysisDateSet.set(Calendar.MINUTE, timeSet.get(Calendar.MINUTE));
						analysisDateSet.set(Calendar.SECOND, timeSet.get(Calendar.SECOND));
					}

					SimpleDateFormat dateF = new SimpleDateFormat("MMM dd yyyy");
					SimpleDateFormat timeF = new SimpleDateFormat(DateUtil.getTimeFormat());
					SimpleDateFormat timestampF = new SimpleDateFormat(DateUtil.getTimeStampFormat());

					ContentValues values = new ContentValues();
					// The owner is the global current user in ConfigSetting.
					values.put("uid", ConfigSetting.id);
					values.put("test", mds.medicine.name);
					values.put("result", edt_measurement_value.getText().toString());
					values.put("unit", finalTest.unit);
					values.put("date", dateF.format(analysisDateSet.getTime()));
					values.put("time", timeF.format(analysisDateSet.getTime()));
					values.put("timestamp", timestampF.format(analysisDateSet.getTime()));
					values.put("image", finalTest.image);
					values.put("image_filename", finalTest.image_filename);

					dataHelper.saveNewTest(values);
					dataHelper.updateVitalMedDoseAmount(mds, edt_measurement_value.getText().toString());
					// The pulse row reuses the same values and overwrites only test, result and
					// unit, so it shares date, time, uid and image with the main result. It is
					// saved only when a pulse was entered.
					if (!edt_pulse_rate.getText().toString().equalsIgnoreCase("")) {
						values.put("test", "Pulse Rate");
						values.put("result", edt_pulse_rate.getText().toString());
						values.put("unit", "bpm");
						dataHelper.saveNewTest(values);
					}
					Toast.makeText(activity, "Vital has been recorded", Toast.LENGTH_SHORT).show();
					dialogAlert.dismiss();
					new HomeActivity.asyncUpdateSharing(activity).execute();
					hideKeyboardFrom(activity, v);
				} else {
					Toast.makeText(activity, "Please input value", Toast.LENGTH_SHORT).show();
				}
			}

		});

		dialogAlert.show();
	}

	/**
	 * An empty filename becomes a timestamp name such as "yyyyMMddHHmmss.jpg". Write errors are
	 * only logged and the File is still returned, so callers check exists().
	 */
	public File convertBitmapToFile(Bitmap bitmap, String image_filename) {

		if (image_filename.equalsIgnoreCase("")) {
			Calendar datesetForMedicine = Calendar.getInstance();
			SimpleDateFormat sdfDatesetForMedicine = new SimpleDateFormat("yyyyMMddHHmmss");

			image_filename = sdfDatesetForMedicine.format(datesetForMedicine.getTime()) + ".jpg";
		}


		File filesDir = activity.getFilesDir();
		File imageFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/MedicinePhoto/" + image_filename);

		OutputStream os = null;
		try {
			os = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
		} finally {
			StreamUtil.closeQuietly(os);
		}
		return imageFile;
	}

	private void showTimeTakenEditDialog(final ScheduledMeds model) {
		final Dialog dialogAlert = new Dialog(activity);
		dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogAlert.setContentView(R.layout.dialog_time_taken_edit);

		TextView txt_change_info = (TextView) dialogAlert.findViewById(R.id.txt_change_info);
		TextView txt_change_sched = (TextView) dialogAlert.findViewById(R.id.txt_change_sched);
		TextView txt_delete_med = (TextView) dialogAlert.findViewById(R.id.txt_delete_med);
		TextView txt_cancel = (TextView) dialogAlert.findViewById(R.id.txt_cancel);

		txt_change_info.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAlert.dismiss();
						((HomeActivity) activity).edit_med = model.medicine;
						((HomeActivity) activity).edit_med_id = model.medicine.id;
						// The global current user is switched to the medicine's owner before
						// opening Add Meds.
						ConfigSetting.id = model.uid;
						ConfigSetting.user_name = dataHelper.getUserName(model.uid);
						((HomeActivity) activity).onFragmentSelected("Add Meds");
					}
				}
		);
		txt_change_sched.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAlert.dismiss();
						((HomeActivity) activity).edit_med = model.medicine;
						((HomeActivity) activity).edit_med_id = model.medicine.id;
						((HomeActivity) activity).onFragmentSelected("Medicine Reminder Schedule");
						((HomeActivity) activity).highlightMainMenu("AddMeds");
					}
				}
		);
		txt_delete_med.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAlert.dismiss();
						// progressDialog is the one created by the latest bind, and onPostExecute
						// dismisses it.
						progressDialog.setMessage("Deleting Data....");
						progressDialog.setCancelable(false);
						progressDialog.show();
						new asyncDeleteMedicine(model.medicine.id).execute();
					}
				}
		);

		txt_cancel.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAlert.dismiss();
					}
				}
		);

		dialogAlert.show();

	}

	/**
	 * Deletes a medicine by id on a background thread and reports on the UI thread. The rows are
	 * not removed here; the fragment refresh rebuilds both lists.
	 */
	private class asyncDeleteMedicine extends AsyncTask<String, Void, Boolean> {

		int medID;

		public asyncDeleteMedicine(int id) {
			this.medID = id;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			return dataHelper.deleteMedicine(medID);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			if (result == true) {
				Toast.makeText(activity, "Medicine deleted Successfully !", Toast.LENGTH_SHORT).show();
				((HomeActivity) activity).edit_med = null;
				((HomeActivity) activity).edit_med_id = 0;
				timeTakenfragment.scheduledTodayListCombineAll();
				timeTakenfragment.takenTodayListCombineAll();

			} else {
				Toast.makeText(activity, "Unable to delete!", Toast.LENGTH_SHORT).show();

			}

		}

	}

	public void showMoreOptionsDialog(final Activity activity, final TextView txtDate, final int position,
									  final ScheduledMeds model, final ImageView img_schedule_med,
									  final Medicine med) {

		final Dialog dialogOptions = new Dialog(activity);
		dialogOptions.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogOptions.setContentView(R.layout.dialog_time_taken_options);

		TextView txtCancelMed = (TextView) dialogOptions.findViewById(R.id.txt_cancelMed);
		TextView txtChangeTime = (TextView) dialogOptions.findViewById(R.id.txt_change_time);
		TextView txtChangeDose = (TextView) dialogOptions.findViewById(R.id.txt_change_dose);
		TextView txtChangeQuantity = (TextView) dialogOptions.findViewById(R.id.txt_change_quantity);
		TextView txtRemove = (TextView) dialogOptions.findViewById(R.id.txt_remove);
		TextView txtTakeNow = (TextView) dialogOptions.findViewById(R.id.txt_take_now);
		TextView txtNotes = (TextView) dialogOptions.findViewById(R.id.txt_notes);
		TextView txtDeleteFromList = (TextView) dialogOptions.findViewById(R.id.txt_delete_from_list);
		TextView txt_upload_photo = (TextView) dialogOptions.findViewById(R.id.txt_upload_photo);
		// A filename longer than 6 characters counts as an existing photo and hides the upload
		// option. For example, "a.jpg" has 5 characters, so upload still shows. This relies on
		// onBindViewHolder having replaced a null filename with "".
		if (model.medicine.image_filename.length() > 6) {
			txt_upload_photo.setVisibility(View.GONE);
		} else {
			txt_upload_photo.setVisibility(View.VISIBLE);
			txt_upload_photo.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							((HomeActivity) activity).openGallery(v, med, img_schedule_med);
							dialogOptions.dismiss();
						}
					});
		}
		TextView txtEdit = (TextView) dialogOptions.findViewById(R.id.txt_edit);

		TextView txtSkip = (TextView) dialogOptions.findViewById(R.id.txt_skip);

		txtEdit.setOnClickListener(

				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("checkit", model.medicine.does_amount);
						if (model.medicine.does_amount.equalsIgnoreCase("Test")) {
							((HomeActivity) activity).edit_med = model.medicine;
							((HomeActivity) activity).edit_med_id = model.medicine.id;
							((HomeActivity) activity).onFragmentSelected("Medicine Reminder Schedule");
							((HomeActivity) activity).highlightMainMenu("AddMeds");
						} else {
							showTimeTakenEditDialog(model);
						}
						dialogOptions.dismiss();
					}
				}
		);

		ImageView imgClose = (ImageView) dialogOptions.findViewById(R.id.img_close);

		// The taken time is captured when the options dialog opens, not when Take Now is tapped,
		// and it stays in the field for later quick takes.
		SimpleDateFormat time = new SimpleDateFormat(DateUtil.getTimeFormat());
		try {
			takenTime = time.format(new Date()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtChangeTime.setText("Change Time (" + model.time + ")");

		txtNotes.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showNotesDialog(model, dialogOptions);
					}
				}
		);

		txtChangeTime.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getSelectedTime(activity, txtChangeTime, model, dialogOptions);
					}
				}
		);

		// A skip is stored as status "T" with the time "Skipped". No date check applies, and the
		// fragment lists are not refreshed.
		txtSkip.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentDate = ((HomeActivity) activity).getHeaderDate();
						SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");
						try {
							dateHeader = sdf1.parse(currentDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						Calendar now = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");

						String cdate = sdf.format(now.getTime());
						try {
							TimeTakenSheduleTodayAdapter.this.currentDate = sdf.parse(cdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						takeMed();
					}

					private void takeMed() {
						int mid = model.mid;
						int mID = model.medicine.id;
						String timestamp = model.timestamp;

						DataHelper obj = new DataHelper(activity);
						if (obj.setMedicineTaken(model.id, "T", "Skipped", model.timestamp, model.mid, model.dose_qty)) {
							arrayList.remove(position);
							notifyDataSetChanged();

							Toast.makeText(activity, "You have skipped your medicine", Toast.LENGTH_SHORT).show();
							dialogOptions.dismiss();

						}
					}
				}
		);

		txtTakeNow.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String currentDate = ((HomeActivity) activity).getHeaderDate();
						SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");
						try {
							dateHeader = sdf1.parse(currentDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						Calendar now = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");

						String cdate = sdf.format(now.getTime());
						try {
							TimeTakenSheduleTodayAdapter.this.currentDate = sdf.parse(cdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						if (dateHeader.before(TimeTakenSheduleTodayAdapter.this.currentDate)) {
							takeMed();
						} else if (TimeTakenSheduleTodayAdapter.this.currentDate.equals(dateHeader)) {
							takeMed();
						} else {
							Toast.makeText(activity, "You can't take medicines in future date scheduled.", Toast.LENGTH_SHORT).show();
						}

					}

					private void takeMed() {
						int mid = model.mid;
						int mID = model.medicine.id;
						String timestamp = model.timestamp;
						DataHelper obj = new DataHelper(activity);
						if (obj.setMedicineTaken(model.id, "T", takenTime, model.timestamp, model.mid, model.dose_qty)) {
							arrayList.remove(position);
							notifyDataSetChanged();

							Toast.makeText(activity, "Medicine Taken Successfully", Toast.LENGTH_SHORT).show();
							if (model.medicine.does_amount.equalsIgnoreCase("Test")) {
								dialogSaveVitalResult(model);
							}

							dialogOptions.dismiss();

						}
					}
				}
		);

		// This option edits dose_qty through showEditDoseDialog, whose prompt reads "Enter new
		// quantity".
		txtChangeQuantity.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditDoseDialog(model, dialogOptions);
					}
				}
		);

		// This option edits does_amount through showEditQuantityDialog.
		txtChangeDose.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditQuantityDialog(model, dialogOptions);
					}
				}
		);

		txtCancelMed.setOnClickListener(

				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOptions.dismiss();

						AlertDialog alertDialog = null;
						alertDialog = new AlertDialog.Builder(activity).create();

						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog.setMessage("Are you sure you want to Cancel this schedule Reminder?");

						alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean isRemoved;
								try {
									// The entry stays, only its schedule time is cleared
									model.time = "No Schedule";
									DataHelper obj = new DataHelper(activity);
									isRemoved = obj.changeScheduledTime(model.medicine, "", "", model.id, model.timestamp, model.does_amount, model.time, model);
									if (isRemoved) {
										notifyDataSetChanged();
									}
									// The reminder is cancelled whether or not the database update
									// succeeded.
									AddReminder.cancel(model.id, activity);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								dialog.dismiss();
							}
						});

						// Showing Alert Message
						alertDialog.show();
					}
				}
		);

		txtRemove.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOptions.dismiss();

						AlertDialog alertDialog = null;
						alertDialog = new AlertDialog.Builder(activity).create();

						// Setting Dialog Title
						alertDialog.setTitle("");

						// Setting Dialog Message
						alertDialog.setMessage("Are you sure you want to remove this schedule?");

						alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean isRemoved;
								try {

									DataHelper obj = new DataHelper(activity);
									// The list entry and the reminder are removed only when the
									// delete succeeds.
									isRemoved = obj.deleteNotTakenScheduleEditEntry(model.mid, model.timestamp);
									if (isRemoved) {

										arrayList.remove(position);
										notifyDataSetChanged();
										AddReminder.cancel(model.id, activity);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								dialog.dismiss();
							}
						});

						// Showing Alert Message
						alertDialog.show();
					}
				}
		);

		imgClose.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogOptions.dismiss();
					}
				}
		);
		dialogOptions.show();
		// After this, back and outside touches do not close the dialog. Only the close image or an
		// action does.
		dialogOptions.setCancelable(false);
	}

	private void showEditDoseDialog(final ScheduledMeds model, final Dialog optionDialog) {
		final Dialog dialogAlert = new Dialog(activity);
		dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogAlert.setContentView(R.layout.dialog_add_edit_change_quantity);
		Button btnCancel = (Button) dialogAlert.findViewById(R.id.btn_dialog_close);
		btnCancel.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						dialogAlert.dismiss();
						KeyBordUtils.hideSoftKeyboard(activity);
					}
				}
		);

		Button btnSave = (Button) dialogAlert.findViewById(R.id.btn_save_amount);
		final EditText new_quantity = (EditText) dialogAlert.findViewById(R.id.new_edit_quantity);
		TextView tv_new_quantity = (TextView) dialogAlert.findViewById(R.id.txt_Enter_new);
		tv_new_quantity.setText("Enter new quantity");
		try {
			new_quantity.setText(DecimalFormatConversion.formatFigureTwoPlaces(Float.parseFloat(String.valueOf(model.dose_qty))));
		} catch (NumberFormatException e) {
			new_quantity.setText(model.dose_qty);
		}

		btnSave.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (new_quantity.getText().toString().length() > 0) {
							float newDoseQty;
							try {
								newDoseQty = Float.parseFloat(new_quantity.getText().toString().replace(",", "."));
							} catch (NumberFormatException e) {
								Toast.makeText(activity, "Please add dose amount", Toast.LENGTH_SHORT).show();
								optionDialog.dismiss();
								return;
							}
							KeyBordUtils.hideSoftKeyboard(activity);
							dialogAlert.dismiss();
							model.dose_qty = new_quantity.getText().toString();
							DataHelper obj = new DataHelper(activity);
							// Commas become dots before parsing, so "1,5" is stored as 1.5 on the
							// medicine.
							model.dose_qty = model.dose_qty.replace(",", ".");
							model.medicine.dose_qty = newDoseQty;
							obj.setEditQntyMedicineTaken(model.medicine, "", "", model.id, model.timestamp, model.does_amount);
							Toast.makeText(activity, "Dose amount added successfully", Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						} else {

							Toast.makeText(activity, "Please add dose amount", Toast.LENGTH_SHORT).show();
						}
						// The options dialog is closed in both branches.
						optionDialog.dismiss();
					}
				}
		);

		dialogAlert.show();
	}

	private void showEditQuantityDialog(final ScheduledMeds model, final Dialog optionDialog) {
		final Dialog dialogAlert = new Dialog(activity);
		dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogAlert.setContentView(R.layout.dialog_time_taken_change_quantity);
		Button btnCancel = (Button) dialogAlert.findViewById(R.id.btn_dialog_close);
		btnCancel.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						dialogAlert.dismiss();
						KeyBordUtils.hideSoftKeyboard(activity);
					}
				}
		);

		Button btnSave = (Button) dialogAlert.findViewById(R.id.btn_save_amount);
		final EditText new_quantity = (EditText) dialogAlert.findViewById(R.id.new_edit_quantity);
		TextView txt_Enter_new = (TextView) dialogAlert.findViewById(R.id.txt_Enter_new);
		txt_Enter_new.setText("Enter new dose amount");
		// does_amount is free text and is saved unparsed.
		new_quantity.setText(String.valueOf(model.does_amount));

		btnSave.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (new_quantity.getText().toString().length() > 0) {
							KeyBordUtils.hideSoftKeyboard(activity);
							dialogAlert.dismiss();
							model.does_amount = new_quantity.getText().toString();
							DataHelper obj = new DataHelper(activity);
							obj.setEditScheduleQuantity(model, model.medicine, "", "", model.id, model.timestamp, model.does_amount);
							Toast.makeText(activity, "Quantity added successfully", Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
						} else {
							Toast.makeText(activity, "Please add quantity", Toast.LENGTH_SHORT).show();
						}

						dialogAlert.dismiss();
						optionDialog.dismiss();
					}
				}
		);
		dialogAlert.show();
	}

	public void getSelectedTime(Context context, final TextView txt_change_time,
								final ScheduledMeds model, final Dialog optionDialog) {

		Calendar calendar = Calendar.getInstance();
		int sHour = calendar.get(Calendar.HOUR_OF_DAY);
		int sMinute = calendar.get(Calendar.MINUTE);

		// The picker starts at the current time in 12-hour mode.
		TimePickerDialog tpd2 = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int selectedHour,
										  int selectedMinute) {

						String amPm;
						String finalMin;

						// Converts the picker's 24-hour value to 12-hour text. 0 becomes 12 AM, 12
						// stays 12 PM, and 13 becomes 1 PM. Minutes are padded, so 5 becomes "05".
						// The hour is not padded, giving "9:05 AM", which "hh:mm aa" still parses.
						if (selectedHour > 12) {
							selectedHour -= 12;
							amPm = "PM";
						} else if (selectedHour == 0) {
							selectedHour += 12;
							amPm = "AM";
						} else if (selectedHour == 12)
							amPm = "PM";
						else
							amPm = "AM";

						if (selectedMinute < 10) {
							finalMin = "0" + selectedMinute;

						} else {
							finalMin = String.valueOf(selectedMinute);
						}

						txt_change_time.setText("Change Time (" + selectedHour + ":" + finalMin + " " + amPm + ")");

						String timePicked = selectedHour + ":" + finalMin + " " + amPm;
						changeScheduleTime(model, timePicked, txt_change_time);

						optionDialog.dismiss();
					}
				}, sHour, sMinute, false);

		tpd2.setTitle("Select Time");
		tpd2.show();

	}

	private void changeScheduleTime(ScheduledMeds model, String time, TextView txt_time_taken) {
		try {
			// model.time is updated in memory before the duplicate check.
			model.time = time;
			DataHelper obj = new DataHelper(activity);
			// The duplicate check uses the medicine id and a timestamp built from the picked time
			// and the header date.
			if (obj.isSchedulePresent(QueryBuilder.getScheduleRecordPresent(model.medicine.id, obj.getTimeStamp(time, ((HomeActivity) activity).getHeaderDate())))) {
				AlertDialog alertDialog = null;
				alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle("");
				alertDialog.setMessage("This schedule already present!");
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			} else {
				if (obj.changeScheduledTime(model.medicine, "", "", model.id, model.timestamp, model.does_amount, model.time, model)) {
					Toast.makeText(activity, "Schedule time changed", Toast.LENGTH_SHORT).show();
					timeTakenfragment.is_scheduled_showing = false;
					timeTakenfragment.scheduledTodayList(txt_time_taken);
					new HomeActivity.asyncUpdateSharing(activity).execute();
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Notes belong to the medicine, so every row of the same medicine gets the new text. Empty
	 * notes are rejected.
	 */
	private void showNotesDialog(final ScheduledMeds model, final Dialog optionDialog) {
		final Dialog dialogAlert = new Dialog(activity);
		dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogAlert.setContentView(R.layout.dialog_schedule_notes);

		final EditText edt_notes = (EditText) dialogAlert.findViewById(R.id.edt_notes);
		edt_notes.setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the EditText handle the touch as usual.
						event.getAction();
						return false;
					}
				}
		);

		Button btnSave = (Button) dialogAlert.findViewById(R.id.btn_dialog_save);
		Button btnClose = (Button) dialogAlert.findViewById(R.id.btn_dialog_close);

		edt_notes.setText(model.medicine.medicine_notes);

		btnSave.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (edt_notes.getText().toString().length() > 0) {
							KeyBordUtils.hideSoftKeyboard(activity);
							model.medicine.medicine_notes = edt_notes.getText().toString();
							DataHelper obj = new DataHelper(activity);
							if (obj.setEditMedicineNotes(model, model.medicine)) {
								for (int i = 0; i < arrayList.size(); i++) {
									if (arrayList.get(i).medicine.id == model.medicine.id) {
										arrayList.get(i).medicine.medicine_notes = model.medicine.medicine_notes;
									}

								}

								Toast.makeText(activity, "Notes added successfully", Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
							dialogAlert.dismiss();
						} else {

							Toast.makeText(activity, "Please enter notes", Toast.LENGTH_SHORT).show();
						}
						optionDialog.dismiss();
					}
				}
		);

		btnClose.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogAlert.dismiss();
					}
				}
		);
		dialogAlert.show();
	}

	/**
	 * Both strings parse onto the same base day, so only the time of day is compared. The result
	 * is true only when currentTime is strictly earlier. Equal times or a value that fails to
	 * parse, such as "No Schedule", give false.
	 */
	private boolean checktime(String currentTime, String scheduledTime) {
		boolean timeIsBeforedueTime = false;
		String time1 = currentTime;
		String time2 = scheduledTime;
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
		try {
			Date date1 = sdf.parse(time1);
			Date date2 = sdf.parse(time2);

			if (date1.before(date2)) {
				timeIsBeforedueTime = true;
			} else {
				timeIsBeforedueTime = false;
			}

		} catch (ParseException e) {
			e.printStackTrace();

		}
		return timeIsBeforedueTime;
	}

	/**
	 * A missing service or window token is ignored.
	 */
	public static void hideKeyboardFrom(Context context, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Returning the position makes every row its own view type, so a view holder is never handed
	 * to a different position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
