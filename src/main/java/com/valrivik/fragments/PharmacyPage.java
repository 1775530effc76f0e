/*
 * Runs a pharmacy prescription import behind an access-code gate. onCreateView shows the
 * access-code dialog, and a correct code reveals the pharmacy tiles. Picking a tile records the
 * pharmacy key and opens the request form. The request button then chains through
 * processFormLoading(1), the security-details dialog, processFormLoading(2), DownloadPharmacyFile
 * and InstallPharmacyFile, ending in finishDialog, which hands off to the "Add Meds" screen. All
 * steps share the selected pharmacy key, the single thrd1 timer thread, the progress widgets
 * rebound by each progress dialog, the import counters, and the "MST" preferences keys prefixed
 * with phar_.
 */
package com.valrivik.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.modules.Pharmacy;
import com.valrivik.modules.PharmacyUsers;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;
import com.valrivik.utils.DateUtil;
import com.opencsv.CSVReader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.valrivik.utils.Const;

public class PharmacyPage extends Fragment{
	
	LinearLayout ll_cvs, ll_walgreen, ll_walmart, ll_amazon, ll_others;
	RelativeLayout selection_container, form_container;
	TextView selected_pharmacy_image, edt_name, edt_prescriber, edt_store, edt_email, btn_request_med_prescription;
	ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
	/**
	 * Lowercase key set by the tile click handlers. It is used in the TblPharmacy name query, in
	 * the downloaded CSV name and, upper-cased, in the thank-you message.
	 */
	String selected_pharmacy = "";
	/**
	 * The bar and the percentage label below are rebound by downloadCsvDialog and
	 * installCsvDialog, so onProgressUpdate writes to the widgets of whichever dialog was built
	 * last. Each task builds its dialog in onPreExecute, before any progress is published.
	 */
	ProgressBar loading_bar = null;
    TextView loading_percentage = null;
    /**
     * Kept as fields so that each task's onPostExecute can dismiss the dialog its onPreExecute
     * opened.
     */
    AlertDialog downloadAlertdialog = null, installAlertdialog = null;
    /**
     * Filled from the user picked in the user dropdown. When the security form opens, a non-empty
     * value here overrides the value remembered in preferences.
     */
    String bdate = "", street_address = "", telno="";
    /**
     * Stays null until a pharmacy tile is clicked. The user-row handler reads its size and first
     * id, so a tile must be chosen before a user is picked.
     */
    ArrayList<Pharmacy> pharmacyObj = null;
    DataHelper dataHelper;
    TextView back_selection;
    /**
     * Compared, case-insensitively, with the access-code input once that input is exactly four
     * characters long.
     */
    public String access_code = "7259";
    ProgressDialog progressDialog; 
    /**
     * Activity captured at view creation. The access-code cancel handler uses it to navigate.
     */
    Context ctx;
    TextView pharmacyDropdown;
    TextView userDropdown;
    /**
     * One thread field shared by processFormLoading and InstallPharmacyFile.onPostExecute. Each
     * posted UI runnable interrupts whatever thread thrd1 refers to at the moment it runs.
     */
    Thread thrd1 = null;
    /**
     * The count and the newline-separated list below are reset at the start of each import and
     * read by finishDialog.
     */
    int no_of_prescriptions_added = 0;
    String prescriptions_added = "";
    RelativeLayout title_bar4;
    
    int color2;

	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fragment_pharmacy_page, container, false);
	    progressDialog = new ProgressDialog(getActivity());
	    
	    dataHelper = new DataHelper(getActivity());
	    getActivity().getSharedPreferences("MST", Context.MODE_PRIVATE);
	    
	    ctx = getActivity();
	    ((HomeActivity)getActivity()).changeStartupHeaderColor();
	    
	    // Creates the pharmacy folder and its default_images subfolder; mkdirs also creates any
	    // missing parents. DownloadPharmacyFile counts entries with folder.list(), which returns
	    // null for a folder that does not exist, so this step has to happen first.
	    File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy");
		if (!folder.exists()) {
		    folder.mkdirs();
		}
		folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images");
		if (!folder.exists()) {
		    folder.mkdirs();
		}
		
		ll_cvs = (LinearLayout) v.findViewById(R.id.ll_cvs);
		ll_walgreen = (LinearLayout) v.findViewById(R.id.ll_walgreen);
		ll_walmart = (LinearLayout) v.findViewById(R.id.ll_walmart);
		ll_amazon = (LinearLayout) v.findViewById(R.id.ll_amazon);
		ll_others = (LinearLayout) v.findViewById(R.id.ll_others);
		selection_container = (RelativeLayout) v.findViewById(R.id.selection_container);
		form_container = (RelativeLayout) v.findViewById(R.id.form_container);
		selected_pharmacy_image = (TextView) v.findViewById(R.id.selected_pharmacy_image);
		edt_name = (TextView) v.findViewById(R.id.edt_name);
		edt_store = (TextView) v.findViewById(R.id.edt_store);
		edt_prescriber = (TextView) v.findViewById(R.id.edt_prescriber);
		edt_email = (TextView) v.findViewById(R.id.edt_email);
		back_selection = (TextView) v.findViewById(R.id.back_selection);
		btn_request_med_prescription = (TextView) v.findViewById(R.id.btn_request_med_prescription);
		
		// The tile grid stays hidden until accessCodeDialog accepts the code and makes it visible.
		selection_container.setVisibility(View.GONE);
		
		
		
		
		// Clears the four form fields and swaps back from the form to the tile grid. The chosen
		// key and pharmacyObj are kept until another tile is clicked.
		back_selection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_name.setText("");edt_email.setText("");edt_prescriber.setText("");edt_store.setText("");
				selection_container.setVisibility(View.VISIBLE);
				form_container.setVisibility(View.GONE);
			}
		});
		
		// This listener and the three that follow clear a field's hint while it has focus and
		// restore the prompt text when focus leaves.
		edt_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_name.setHint("");
				else
					edt_name.setHint("Enter your name");
			}
		});
		
		edt_email.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_email.setHint("");
				else
					edt_email.setHint("Enter Your Phone No., eg (xxx) xxx-xxxx");
			}
		});
		
		edt_store.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_store.setHint("");
				else
					edt_store.setHint("Enter Store No.");
			}
		});
		
		edt_prescriber.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_prescriber.setHint("");
				else
					edt_prescriber.setHint("Enter Prescriber No.");
			}
		});
		
		
		// Each tile handler sets the key and the header image, swaps the grid for the form, and
		// loads the TblPharmacy rows whose name matches the key. COLLATE NOCASE makes the match
		// ignore case, so a stored "Others" matches the key "others".
		ll_cvs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selected_pharmacy = "cvs";
				selected_pharmacy_image.setBackgroundResource(R.drawable.cvs);
				selection_container.setVisibility(View.GONE);
				form_container.setVisibility(View.VISIBLE);
				
				pharmacyObj = dataHelper.getPharmacyById("Select * from TblPharmacy where pharmacy_name='"+selected_pharmacy+"' COLLATE NOCASE");
				
			}
		});
		
		ll_walgreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selected_pharmacy = "walgreen";
				selected_pharmacy_image.setBackgroundResource(R.drawable.walgreens);
				selection_container.setVisibility(View.GONE);
				form_container.setVisibility(View.VISIBLE);
				
				pharmacyObj = dataHelper.getPharmacyById("Select * from TblPharmacy where pharmacy_name='"+selected_pharmacy+"' COLLATE NOCASE");
			}
		});
		
		ll_walmart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selected_pharmacy = "walmart";
				selected_pharmacy_image.setBackgroundResource(R.drawable.walmart);
				selection_container.setVisibility(View.GONE);
				form_container.setVisibility(View.VISIBLE);
				
				pharmacyObj = dataHelper.getPharmacyById("Select * from TblPharmacy where pharmacy_name='"+selected_pharmacy+"' COLLATE NOCASE");
			}
		});
		
		ll_amazon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selected_pharmacy = "amazon";
				selected_pharmacy_image.setBackgroundResource(R.drawable.amazon);
				selection_container.setVisibility(View.GONE);
				form_container.setVisibility(View.VISIBLE);
				
				pharmacyObj = dataHelper.getPharmacyById("Select * from TblPharmacy where pharmacy_name='"+selected_pharmacy+"' COLLATE NOCASE");
			}
		});
		
		ll_others.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selected_pharmacy = "others";
				// A resource id of 0 removes any header image left by a previously chosen tile.
				selected_pharmacy_image.setBackgroundResource(0);
				selection_container.setVisibility(View.GONE);
				form_container.setVisibility(View.VISIBLE);
				
				pharmacyObj = dataHelper.getPharmacyById("Select * from TblPharmacy where pharmacy_name='"+selected_pharmacy+"' COLLATE NOCASE");
			}
		});
		
		// Prefills the form from the values saved when "remember" was checked at confirmation.
		// Keys that were never saved, or were blanked, give empty strings.
		SharedPreferences settings = getActivity().getSharedPreferences("MST", 0);
		edt_name.setText(settings.getString("phar_name", ""));
		edt_prescriber.setText(settings.getString("phar_prescriber", ""));
		edt_store.setText(settings.getString("phar_store", ""));
		edt_email.setText(settings.getString("phar_email", ""));
		
		//request prescription
		btn_request_med_prescription.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first empty field is reported, because each later check also requires
				// chk to still be true. For example, if both name and store are empty, the toast
				// says "Please enter your name".
				boolean chk = true;
				String msg = "";
				if(edt_name.getText().toString().equalsIgnoreCase("")){
					chk = false;
					msg = "Please enter your name";
				}
				
				if(edt_store.getText().toString().equalsIgnoreCase("") && chk != false){
					chk = false;
					msg = "Please enter store no.";
				}
				
				if(edt_prescriber.getText().toString().equalsIgnoreCase("") && chk != false){
					chk = false;
					msg = "Please prescriber no.";
				}
				
				if(edt_email.getText().toString().equalsIgnoreCase("") && chk != false){
					chk = false;
					msg = "Please enter your email";
				}
				InputMethodManager imm = (InputMethodManager)getActivity().
	                      getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden whether or not validation passed, so the loading
				// dialog or the toast is not covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				
				if(chk != false){
					// Step 1 shows the spinner for two seconds and then opens the security-details
					// dialog.
					processFormLoading(1);
					
					
				}
				else{
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//store modal
		pharmacyDropdown = (TextView) v.findViewById(R.id.pharmacyDropdown);
		pharmacyDropdown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists every TblPharmacy row as "phone - name". Tapping a row writes that row's
				// phone value into the store field and closes the dialog.
				final Dialog dialog = new Dialog(getActivity());
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		        dialog.setContentView(R.layout.dialog_pharmacy_list);
		        LinearLayout pharmacy_layout = (LinearLayout) dialog.findViewById(R.id.pharmacy_layout);
		        
		        DataHelper dataHelper = new DataHelper(getActivity());
		        ArrayList<Pharmacy> arrayList = dataHelper.getAllPharmacy("Select * from TblPharmacy");
		        
		        pharmacy_layout.removeAllViews();
		        
		        for (int x=0; x < arrayList.size();x++)
	    	    {
		        	final Pharmacy plist = arrayList.get(x);
	    	        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	        View layout = inflater.inflate(R.layout.list_pharmacy_dialog, null, false);
	    	        
	    	        TextView pharmacy_name = (TextView) layout.findViewById(R.id.pharmacy_name);
	    	        RelativeLayout pharmacy_row_btn = (RelativeLayout) layout.findViewById(R.id.pharmacy_row_btn);
	    	        pharmacy_row_btn.setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				edt_store.setText(plist.phone);
	        				dialog.dismiss();
	        			}
	    	        });
	    	        pharmacy_name.setText(plist.phone+" - "+ plist.pharmacy_name +" ");
	    	        
	    	        pharmacy_layout.addView(layout);
	    	    }
		        
		        dialog.show();
			}
		});
		
		
		//user modal
		userDropdown = (TextView) v.findViewById(R.id.userDropdown);
		userDropdown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists every user returned by QueryBuilder.getAllUsers(). Each row shows a photo
				// and a display name, and a tap copies that user's details into the form.
				final Dialog dialog = new Dialog(getActivity());
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		        dialog.setContentView(R.layout.dialog_show_user_list);
		        LinearLayout user_layout = (LinearLayout) dialog.findViewById(R.id.user_layout);
		        
		        final DataHelper dataHelper = new DataHelper(getActivity());
		        String query = QueryBuilder.getAllUsers();
		        final ArrayList<UserList> arrayList = dataHelper.getAllUser(query);
		        
		        user_layout.removeAllViews();
		        for (int x=0; x < arrayList.size();x++)
	    	    {
		        	final UserList userList = arrayList.get(x);
	    	        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	        View layout = inflater.inflate(R.layout.list_user_dialog, null, false);

	    	        RadioButton radio_btn_user = (RadioButton) layout.findViewById(R.id.radio_btn_user);
	    	        ImageView deleteUser = (ImageView) layout.findViewById(R.id.deleteUser);
	    	        TextView username = (TextView) layout.findViewById(R.id.username);
	    	        RelativeLayout user_row_btn = (RelativeLayout) layout.findViewById(R.id.user_row_btn);
	    	        
	    	        final CircleImageView profile_image = (CircleImageView) layout.findViewById(R.id.profile_image);
	    	        // When the stored image bytes decode to a bitmap, the bitmap is shown and also
	    	        // written as a JPEG at quality 85 to the UserPhoto folder under the user's
	    	        // image_filename. Write failures are only logged and do not stop the list from
	    	        // being built.
	    	        if(userList.image != null){
	    	        	byte[] outImage=userList.image;
	            		Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
	            		if(theImage != null){
	            			profile_image.setImageBitmap(theImage);
	            			
	            			File destFile = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/UserPhoto", userList.image_filename);
		            		OutputStream fOut = null;
		    				try {
		    					fOut = new FileOutputStream(destFile);
		    					theImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
		    					fOut.flush();
		        				fOut.close();
		    				} catch (FileNotFoundException e) {
		    					e.printStackTrace();
		    				} catch (IOException e) {
		    					e.printStackTrace();
		    				}catch (Exception e) {
		    					e.printStackTrace();
		    				}
	            		}
	            	}
	    	        
	    	        
	    	        user_row_btn.setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				// The user with id 1 only closes the dialog; no fields are filled from
	        				// it.
	        				if(userList.id != 1){
		        				edt_name.setText(userList.user_name);
		        				edt_email.setText(userList.email);
		        				bdate = userList.birthdate;
		        				street_address = userList.address;
		        				telno = userList.phone;
		        				edt_prescriber.setText("");
		        				
		        				// The prescriber code is looked up by this user's id and the id of
		        				// the first pharmacy row matched by the tile click. If no
		        				// PharmacyUsers row exists, the field stays blank.
		        				if(pharmacyObj.size() > 0){
		        					ArrayList<PharmacyUsers> pharmacyUsersList = dataHelper.getPharmacyUsers("Select * from PharmacyUsers where user_id="+userList.id+" AND pharmacy_id="+pharmacyObj.get(0).id);
		        					if(pharmacyUsersList.size() > 0){
		        						edt_prescriber.setText(pharmacyUsersList.get(0).prescriber_code);
		        					}
		        				}
	        				}
	        				
	        				dialog.dismiss();
	        			}
	    	        });
	    	        
	    	        
	    	        // A user named "Me" is shown under the "me_custom_value" preference when that
	    	        // value is non-empty. Otherwise the stored user name is shown.
	    	        SharedPreferences settings = getActivity().getSharedPreferences("MST", 0);
    	        	String me_custom_value = settings.getString("me_custom_value", "");
    	        	if(userList.user_name.equalsIgnoreCase("Me") && !me_custom_value.equalsIgnoreCase("")){
    	        		radio_btn_user.setText(me_custom_value);
    	        	}
    	        	else{
	        			radio_btn_user.setText(userList.user_name);
    	        	}
	    	        
	    	        // The radio button only holds the chosen label long enough to copy it into the
	    	        // username text. It is then cleared and hidden, as is the delete icon.
	    	        username.setText(radio_btn_user.getText().toString());
	    	        
	    	        radio_btn_user.setText("");
	    	        radio_btn_user.setVisibility(View.GONE);
	    	        deleteUser.setVisibility(View.GONE);
	    	        
	                user_layout.addView(layout);
	    	    }
		        
		        final TextView addUser = (TextView) dialog.findViewById(R.id.addUser);
		        // The add-user link is hidden, but it is still wired to open the "User Profile
		        // Add" screen and close the dialog.
		        addUser.setVisibility(View.GONE);
		        addUser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((HomeActivity)getActivity()).onFragmentSelected("User Profile Add");
						dialog.dismiss();
					}
				});
		        
		        Button btn_dialog_close = (Button) dialog.findViewById(R.id.btn_dialog_close);
		        btn_dialog_close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		        
		        dialog.show();
			}
		});
		
		// Resizes the window when the keyboard opens, so the form fields can scroll into view
		// instead of being covered.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		
		// The access-code dialog opens every time this view is created, before the tile grid is
		// shown.
		accessCodeDialog();
		
	    return v;
	}
	
	/**
	 * Shows a full-screen, non-cancelable spinner and then, after two seconds and on the UI
	 * thread, runs the next step. Step 1 opens the security form. Any other value downloads
	 * Const.PHARMACY_FILES_BASE_URL + "100_" + key + ".csv"; with the key "others", the file
	 * fetched is base + "100_others.csv".
	 */
	void processFormLoading(final int form_step){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_process_form, null);
		
		ImageView loading_img = (ImageView) view.findViewById(R.id.loading_img);
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		loading_img.startAnimation(rotation);
		
		TextView msg_bottom = (TextView) view.findViewById(R.id.msg_bottom);
		if(form_step == 1){
			msg_bottom.setText("Please wait while we access your account");
		}
		else{
			msg_bottom.setText("Validating your information");
		}
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);
		
		final AlertDialog alertDialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		// Newer API levels read the screen size through getSize. Older ones fall back to the
		// deprecated width and height getters. The dialog is then sized to the full screen.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} 
		else{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		// The dialog and its timer thread start only while the activity is not finishing.
		if(!getActivity().isFinishing() && !alertDialog.isShowing()){
			alertDialog.getWindow().setLayout(width, height);
			alertDialog.show();
			
			final int timeLimit =2000;// showing for 2s
	    // The loop sleeps for two seconds and posts one UI action. That action interrupts thrd1,
	    // which either ends the loop at its next check or breaks the next sleep through
	    // InterruptedException, so the step normally runs once.
	    thrd1 = new Thread() {
	        public void run() {
	            try {
	            		while(!isInterrupted() ) {
		                Thread.sleep(timeLimit);
		                getActivity().runOnUiThread(new Runnable() { // start actions in UI thread
		                    public void run() {
		                    		
		                		thrd1.interrupt();
		                		alertDialog.dismiss();
		                		String download_url = "";
		                		
		                			if(form_step == 1){
		                				showSecurityDetailsForm();
		                			}
		                			else{
		                				download_url = Const.PHARMACY_FILES_BASE_URL + "100_"+selected_pharmacy+".csv";
		                				new DownloadPharmacyFile().execute(download_url);
		                			}
			                }
			            });
	            		}
	            } catch (InterruptedException e) {
	            }
	        }
        };

        thrd1.start();
			
		}
	}
	
	/**
	 * Builds the birthdate, street-address and telephone dialog with a remember checkbox.
	 * Confirming it saves or clears the remembered values and starts form step 2.
	 */
	void showSecurityDetailsForm(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_security_details_form, null);
		
		final EditText edt_birthdate = (EditText) view.findViewById(R.id.edt_birthdate);
		final EditText edt_street_address = (EditText) view.findViewById(R.id.edt_street_address);
		final EditText edt_telephone = (EditText) view.findViewById(R.id.edt_telephone);
		TextView btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		final CheckBox chk_remember = (CheckBox) view.findViewById(R.id.chk_remember);
		
		
		// Formats the telephone number as it is typed. Typing "5" gives "(5". Reaching "(555)"
		// adds ")", and appending ")" calls this watcher again with a length of 5 where the
		// previous length was 4, so a space is added to give "(555) ". At "(555) 123" a "-" is
		// added, so "5551234567" becomes "(555) 123-4567".
		edt_telephone.addTextChangedListener(new TextWatcher()
		{
			int prevL = 0;
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		 prevL = edt_telephone.getText().toString().length();
		}
		 
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		 
		@Override
		public void afterTextChanged(Editable arg0) {
		 int length=arg0.length();
		 if(length ==1) //Enter first char "("
		 {
		     String str=arg0.toString();
		     arg0.clear();
		     String s="("+str;
		     arg0.append(s);
		 }
		 if(prevL < length && length ==4) //Enter 3 digit number
		 {
		     arg0.append(")");
		 }
		 if(prevL < length && length ==5)
		 {
		     arg0.append(" ");
		 }
		     
		 if(prevL < length && length ==9)
		 {
		     arg0.append("-");
		 }
		     
		} });
		
		// Adds "-" when the text grows to 2 or 5 characters. Typing "12", then "34", then "1990"
		// gives "12-34-1990". Deleting does not re-add dashes, because the length has to grow.
		edt_birthdate.addTextChangedListener(new TextWatcher()
		{
			int prevL = 0;
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		 prevL = edt_birthdate.getText().toString().length();
		}
		 
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		 
		@Override
		public void afterTextChanged(Editable arg0) {
		 int length=arg0.length();
		     
		 if(prevL < length && (length ==2 || length ==5))
		 {
		     arg0.append("-");
		 }
		     
		} });

		
		
		edt_birthdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		edt_street_address.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_street_address.setHint("");
				else
					edt_street_address.setHint("Enter first 4 digits of your Street Address, eg 1234");
			}
		});
		
		edt_telephone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) 
					edt_telephone.setHint("");
				else
					edt_telephone.setHint("Enter Your Phone No., eg (xxx) xxx-xxxx");
			}
		});
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);
		
		final AlertDialog alertDialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		} 
		else{
		    width = display.getWidth();  // deprecated
		}
		// The width fills the screen, but the height is fixed at 500 pixels, unlike the other
		// full-screen dialogs.
		height = 500;
		
		if(!getActivity().isFinishing() && !alertDialog.isShowing()){
			alertDialog.getWindow().setLayout(width, height);
			// Keeps the keyboard closed when the dialog opens, so the filled-in values stay
			// visible.
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			alertDialog.show();
		}
		//chk for default values in sharedpreferences
		SharedPreferences settings = getActivity().getSharedPreferences("MST", 0);
		edt_birthdate.setText(settings.getString("phar_birthdate", ""));
		edt_street_address.setText(settings.getString("phar_street_address", ""));
		edt_telephone.setText(settings.getString("phar_telno", ""));
		if(bdate != null && !bdate.equalsIgnoreCase("")){
			edt_birthdate.setText(bdate);
		}
		if(street_address != null && !street_address.equalsIgnoreCase("")){
			edt_street_address.setText(street_address);
		}
		if(telno != null && !telno.equalsIgnoreCase("")){
			edt_telephone.setText(telno);
		}
		
		
		// The checkbox is restored as checked only when the stored flag equals "checked",
		// case-insensitively.
		String phar_remember = settings.getString("phar_remember", "");
		if(phar_remember.equalsIgnoreCase("checked")){
			chk_remember.setChecked(true);
		}
		
		//cancel btn click
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		//confirm btn click
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With remember checked, all seven form values and the flag are saved. Unchecked,
				// every key is blanked, which erases values remembered earlier. commit writes
				// synchronously before step 2 starts the download.
				alertDialog.dismiss();
				if(chk_remember.isChecked() == true){
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("MST", 0).edit();
		            editor.putString("phar_name", edt_name.getText().toString());
		            editor.putString("phar_store", edt_store.getText().toString());
		            editor.putString("phar_prescriber", edt_prescriber.getText().toString());
		            editor.putString("phar_email", edt_email.getText().toString());
		            editor.putString("phar_birthdate", edt_birthdate.getText().toString());
		            editor.putString("phar_street_address", edt_street_address.getText().toString());
		            editor.putString("phar_telno", edt_telephone.getText().toString());
		            editor.putString("phar_remember", "checked");
		            editor.commit();
				}
				else{
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("MST", 0).edit();
		            editor.putString("phar_name", "");
		            editor.putString("phar_store", "");
		            editor.putString("phar_prescriber", "");
		            editor.putString("phar_email", "");
		            editor.putString("phar_birthdate", "");
		            editor.putString("phar_street_address", "");
		            editor.putString("phar_telno", "");
		            editor.putString("phar_remember", "");
		            editor.commit();
				}
				
				processFormLoading(2);
				
				
			}
		});
		
		
	}
	
	//class InstallPharmacyFile
	class InstallPharmacyFile extends AsyncTask<String,String,String> {
		/**
		 * Set to true once any row has been inserted. onPostExecute uses it to choose between the
		 * finish dialog and the failure toast.
		 */
		boolean is_saved = false;
		/**
		 * Replaced with "No csv to read." if any exception ends the import.
		 */
		String message = "Unable to load data from csv.";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			installCsvDialog();
			
		}
		
		/**
		 * Progress values arrive as decimal strings and are parsed back to int for the bar.
		 */
		protected void onProgressUpdate(String... progress) {
			loading_bar.setProgress(Integer.parseInt(progress[0]));
			loading_percentage.setText(progress[0]+"%");
		}
		
		@Override
		protected String doInBackground(String... params) {
			try{
				no_of_prescriptions_added = 0;
				prescriptions_added = "";
				// Every row in one import gets the same date-added stamp, in the format returned
				// by DateUtil.getDateFormat().
				SimpleDateFormat df = new SimpleDateFormat(DateUtil.getDateFormat());
				String dateAdded = df.format(new Date()).toString();
				String filePath = params[0];
				
				CSVReader reader = null; 
				reader = new CSVReader(new FileReader(filePath));
				String[] nextLine;
				int x = 0;
				int a = 1;//used for image set
				Bitmap pharmacy_image = null;
				
				// Counts the rows in a first read of the file. An empty file leaves total at 0,
				// but the second pass then never enters its loop, so the division below is never
				// reached. With 4 rows, progress runs 25, 50, 75, 100.
				int total = 0;
				try {
				while ((nextLine = reader.readNext()) != null) {
					total++;
				}
				} finally {
				reader.close();
				}
				reader = new CSVReader(new FileReader(filePath));
				x = 0;
				try {
				while ((nextLine = reader.readNext()) != null) {
					x++;
					int progress = (x * 100)/total;
					publishProgress(""+progress);
					
					DataHelper dataHelper = new DataHelper(getActivity());
					// Column index 5 is treated as the rx number, with single quotes doubled for
					// the SQL literal. An existing medicine of the current user with the same rx
					// number and Extra other than 'D' is deleted first, so re-importing a row
					// replaces it. The lookup uses the fragment's helper; the delete and insert
					// use a new one.
					String query = "Select * from Medicine where rx_number='"+nextLine[5].replace("'", "''")+"' AND Extra !='D' AND uid ="+ConfigSetting.id;
					int med_id = PharmacyPage.this.dataHelper.getMedicineIdByRx(query);
					if(med_id > 0){
						dataHelper.deleteMedicine(med_id);
					}
					
					// Default images are assigned in turn: row 1 gets 1.png, row 26 gets 26.png,
					// and row 27 wraps back to 1.png. The picture is re-encoded as a JPEG at
					// quality 50. If the file is missing or cannot be decoded, the bytes stay null
					// but the name is still stored.
					String image_name = a+".png"; 
					byte[] img=null;
					pharmacy_image = BitmapFactory.decodeFile("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images/"+a+".png");
					if(pharmacy_image != null){
					    ByteArrayOutputStream stream = new ByteArrayOutputStream();
					    pharmacy_image.compress(Bitmap.CompressFormat.JPEG, 50, stream);
					    img = stream.toByteArray();
					}

					
					
					a++;
					if(a > 26){
						a = 1;
					}
					
					dataHelper.insertMedicineFromCsv(nextLine, ConfigSetting.id, dateAdded, image_name, img);

					no_of_prescriptions_added++;
					// Column index 6 is added to the summary shown by finishDialog, one "- " line
					// per row.
					prescriptions_added = prescriptions_added + "- " + nextLine[6] + "\n";
					is_saved = true;
				}
				} finally {
				reader.close();
				}
			}catch(Exception e){
				message = "No csv to read.";
				Log.e("Error: ", e.getMessage());
			}
				
			
		return params[0];
		}


		@Override
		protected void onPostExecute(String csvPath) {
			// On success the install dialog stays up for another two seconds, is dismissed on the
			// UI thread, and finishDialog opens. If nothing was saved, the dialog closes at once
			// and the message is shown as a toast.
			thrd1 = new Thread() {
		        public void run() {
		            try {
		            		while(!isInterrupted() ) {
			                Thread.sleep(2000);
			                getActivity().runOnUiThread(new Runnable() { // start actions in UI thread
			                    public void run() {
			                    	
			                    	thrd1.interrupt();

			                    	
			                    	if(installAlertdialog != null){
			                    		if(installAlertdialog.isShowing()){
			                    			installAlertdialog.dismiss();
			                    		}
			                    	}
				        			finishDialog();
				                }  
				            });
		            		}
		            } catch (InterruptedException e) {
		            }
		        }
	        };
	        if(is_saved == true){
				thrd1.start();
			}
	        else{
	        	if(installAlertdialog != null){
            		if(installAlertdialog.isShowing()){
            			installAlertdialog.dismiss();
            		}
            	}
	        	Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	        }
	        	
		}
	}
	
	/**
	 * Builds the full-screen, non-cancelable download progress dialog and rebinds the shared bar
	 * and label to its views.
	 */
	void downloadCsvDialog(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_download_csv, null);
		loading_percentage = (TextView) view.findViewById(R.id.loading_percentage);
		loading_bar = (ProgressBar) view.findViewById(R.id.loading_bar);
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);
		
		downloadAlertdialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} 
		else{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		if(!getActivity().isFinishing() && !downloadAlertdialog.isShowing()){
			downloadAlertdialog.getWindow().setLayout(width, height);
			downloadAlertdialog.show();
		}
	}
	
	
	/**
	 * Same as downloadCsvDialog, but for the install layout. It rebinds the shared progress
	 * widgets to this dialog's views.
	 */
	void installCsvDialog(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_install_csv, null);
		loading_percentage = (TextView) view.findViewById(R.id.loading_percentage);
		loading_bar = (ProgressBar) view.findViewById(R.id.loading_bar);
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);
		
		installAlertdialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} 
		else{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		if(!getActivity().isFinishing() && !installAlertdialog.isShowing()){
			installAlertdialog.getWindow().setLayout(width, height);
			installAlertdialog.show();
		}
	}
	
	
	/**
	 * Shows the upper-cased pharmacy key, the number of rows imported and the list of column-6
	 * values.
	 */
	void finishDialog(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_finish_prescription, null);
		
		TextView thankyou_msg = (TextView) view.findViewById(R.id.thankyou_msg);
		thankyou_msg.setText("Thank you for choosing "+selected_pharmacy.toUpperCase());
		
		TextView no_of_added_presc = (TextView) view.findViewById(R.id.no_of_added_presc);
		no_of_added_presc.setText(no_of_prescriptions_added+" Prescriptions have been downloaded:");
		
		TextView added_presc = (TextView) view.findViewById(R.id.added_presc);
		added_presc.setText(prescriptions_added);
		
		TextView btn_done = (TextView) view.findViewById(R.id.btn_done);
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);
		
		final AlertDialog alertDialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} 
		else{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		if(!getActivity().isFinishing() && !alertDialog.isShowing()){
			alertDialog.getWindow().setLayout(width, height);
			alertDialog.show();
		}
		
		// Done closes the dialog, clears the form, returns to the tile grid, and switches the
		// activity to "Add Meds", highlighting that menu entry.
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertDialog.isShowing() && alertDialog != null)
					alertDialog.dismiss();
				
				edt_name.setText("");
				edt_email.setText("");
				edt_prescriber.setText("");
				edt_store.setText("");
				selection_container.setVisibility(View.VISIBLE);
				form_container.setVisibility(View.GONE);
				
				((HomeActivity)getActivity()).onFragmentSelected("Add Meds");
				((HomeActivity)getActivity()).highlightMainMenu("AddMeds");
				
				
			}
		});
		
	}
	
	//class DownloadPharmacyFile
	class DownloadPharmacyFile extends AsyncTask<String,String,String> {
		/**
		 * Downloads the default row images and the pharmacy CSV with the download dialog showing.
		 * The saved CSV path, or an empty string on failure, is passed to InstallPharmacyFile.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			downloadCsvDialog();
		}
		
		protected void onProgressUpdate(String... progress) {
			loading_bar.setProgress(Integer.parseInt(progress[0]));
			loading_percentage.setText(progress[0]+"%");
		}
		
		@Override
		protected String doInBackground(String... params) {
			int x = 0;
			String download_url = "";
			String csv_path = "";
			File folder = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images");
			// If default_images holds fewer than 26 entries, all images 1.png to 26.png are
			// fetched again and overwrite any existing files. Progress is (x+1)*100/26 with
			// integer division, so image 1 shows 3, image 13 shows 50 and image 26 shows 100.
			int dir_len = folder.list().length;
			
			if(dir_len < 26){
				while(x < 26){//download default images of pharmacy
					try {
			  	      download_url = Const.PHARMACY_IMAGES_BASE_URL+(x+1)+".png";
			  	      publishProgress(""+((x+1) * 100)/26);
			  	      URL url = new URL(download_url);
			  	      String sub_path = url.toString();
			  	      // The file name is the last segment after splitting the URL on "/". For
			  	      // example, a URL ending in "/7.png" saves as "7.png".
			  	      String[] split_path = sub_path.split("/"); 
			  	      int b = 0;
			  	      String file_name = "";
			  	      while(b < split_path.length){
			  	      	file_name = split_path[b];
			  	      	b++;
			  	      }
			  	      
						URLConnection connection = url.openConnection();
						connection.connect();
						connection.getContentLength();
				
						// download the file
						InputStream input = new BufferedInputStream(url.openStream(), 8192);
						OutputStream output = null;
						try {
						output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images/"+file_name);
						byte data[] = new byte[1024];
						
						int read;
						while ((read = input.read(data)) != -1) {
							output.write(data, 0, read);
						}
				
						// flushing output
						output.flush();
				
						// closing streams
						} finally {
						// The nested finally still closes the input stream when closing the output
						// stream throws.
						try { if (output != null) output.close(); } finally { input.close(); }
						}
						
					}
					 catch (Exception e) {
						Log.e("Error: ", e.getMessage());
					}
					
					x++;
				}
			}
			
			try {
	  	      
				// The CSV is saved in the pharmacy folder under the last segment of its URL, for
				// example "100_others.csv". x is reused here as the byte count of each read.
				URL url = new URL(params[0]);
				String sub_path = url.toString();
				String[] split_path = sub_path.split("/"); 
				int b = 0;
				String file_name = "";
				while(b < split_path.length){
					file_name = split_path[b];
					b++;
				}
				  
				URLConnection connection = url.openConnection();
				connection.connect();
				connection.getContentLength();
		
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				csv_path = "/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/"+file_name;
	
				OutputStream output = null;
				try {
				output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/"+file_name);
	
				byte data[] = new byte[1024];
				
				while ((x = input.read(data)) != -1) {
					output.write(data, 0, x);
				}
		
				// flushing output
				output.flush();
		
				// closing streams
				} finally {
				try { if (output != null) output.close(); } finally { input.close(); }
				}
				
				return csv_path;
			}
			 catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				csv_path = "";
			}
			
	      return csv_path;
		}


		@Override
		protected void onPostExecute(String csvPath) {
			// Closes the download dialog before the install task's onPreExecute opens the install
			// dialog.
			if(downloadAlertdialog.isShowing() && downloadAlertdialog != null)
				downloadAlertdialog.dismiss();
			
			new InstallPharmacyFile().execute(csvPath);
		}
	 }

	void downloadDefaultImages(){
		for(int i=1;i<=10;i++){
			String download_url = Const.PHARMACY_IMAGES_BASE_URL+i+".png";
	        try {
	    	        URL url = new URL(download_url);
	    	        String sub_path = url.toString();
	    	        String[] split_path = sub_path.split("/"); 
	    	        int x = 0;
	    	        String file_name = "";
	    	        while(x < split_path.length){
	    	        	file_name = split_path[x];
	    	        	x++;
	    	        }
	    	        URLConnection connection = url.openConnection();
	                connection.connect();
	                connection.getContentLength();
	                // download the file
	                InputStream input = new BufferedInputStream(url.openStream(), 8192);
	                OutputStream output = new FileOutputStream("/storage/emulated/0/Android/data/com.valrivik/files/Documents/pharmacy/default_images/"+file_name);
	
	                byte data[] = new byte[1024];
	 
	                while ((x = input.read(data)) != -1) {
	                    output.write(data, 0, x);
	                }
	 
	                // flushing output
	                output.flush();
	 
	                // closing streams
	                output.close();
	                input.close();
	        } catch (Exception e) {
	                Log.e("Error: ", e.getMessage());
	        }
		}
 }
	
	/**
	 * Shows a full-screen, non-cancelable code prompt. The input is checked only when it is
	 * exactly four characters long. A case-insensitive match with access_code reveals the tile
	 * grid and closes the prompt. A mismatch shows a toast and leaves the prompt open for editing.
	 */
	void accessCodeDialog(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_access_code, null);
		
		
		final EditText accessCode = (EditText) view.findViewById(R.id.accessCode);
		TextView cancel = (TextView) view.findViewById(R.id.cancel); 
		
		alertadd.setCancelable(false);
		alertadd.setTitle("");
		alertadd.setView(view);

		final AlertDialog alertDialog = alertadd.create();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 0, height = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		    height = size.y;
		} 
		else{
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		if(!getActivity().isFinishing() && !alertDialog.isShowing()){
			alertDialog.getWindow().setLayout(width, height);
			alertDialog.show();
		}
		
		// Cancel clears the form, hides it, and navigates to "Add Meds" through the activity
		// captured in ctx.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(alertDialog.isShowing() && alertDialog != null)
					alertDialog.dismiss();
				
				edt_name.setText("");
				edt_email.setText("");
				edt_prescriber.setText("");
				edt_store.setText("");
				form_container.setVisibility(View.GONE);
				
				((HomeActivity)ctx).onFragmentSelected("Add Meds");
				((HomeActivity)ctx).highlightMainMenu("AddMeds");
			}
		});
		
		accessCode.addTextChangedListener(new TextWatcher() {
            int prevL = 0;
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	prevL = accessCode.getText().toString().length();
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable editable)
            {
                // A fifth character makes the length 5, so nothing is checked again until the
                // input is back to exactly four characters.
                if(editable.length()==4)
                {
               		if(editable.toString().equalsIgnoreCase(access_code)){
               			if(alertDialog.isShowing() && alertDialog != null){
               				selection_container.setVisibility(View.VISIBLE);
               				alertDialog.dismiss();
                   		}
        			}
        			else{
        				Toast.makeText(getActivity(), "Incorrect access code.", Toast.LENGTH_SHORT).show();
        			} 
                }
            }
        });
		

	
	}
	
}
