/*
 * Backs up the app's SQLite database to a Google Drive folder and restores it from there, using
 * the Play services Drive API, with the job chosen by the "operation" intent extra. onResume
 * connects the client, and onConnected then dispatches the operation. A backup syncs Drive, finds
 * or creates the folder, uploads a dated copy, then lists the folder and prunes old copies. An
 * import syncs, finds or creates the folder, lists its files in a dialog, downloads the chosen one
 * to a local file, and copies its tables into the live database through DataHelper before
 * restarting HomeActivity. The steps run as chained callbacks that share mGoogleApiClient and
 * mFolderDriveId, so the folder id must be set before any upload or listing.
 */
package com.valrivik.googledrive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.plus.Plus;
import com.valrivik.ConfigSetting;
import com.valrivik.R;
import com.valrivik.MainActivity;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.log.Logger;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is both the connection callback and the failure listener for its own client, so
 * every connect() leads back to onConnected or onConnectionFailed here.
 */
public class BackupActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "drive-quickstart";
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
	private static final int REQUEST_CODE_CREATOR = 2;
	private static final int REQUEST_CODE_RESOLUTION = 3;
	/**
	 * Prefix for backup titles; processToDelete only prunes files whose titles contain it. Year,
	 * month and day are appended without padding, so month 1 with day 11 and month 11 with day 1
	 * both give the digits 111.
	 */
	private String FileName = "manual";
	public static final String DEFAULT_STRING_VALUE = "";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Id of the backup folder, set by checkFolderIsExist or createFolder; upload and
	 * callTOListFiles dereference it, so they only run after one of those has stored it.
	 */
	private DriveId mFolderDriveId;
	/**
	 * Used as the title of the Drive folder, not as a filesystem path.
	 */
	static final String BACKUP_PATH = "com.wca.mst";
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		setContentView(R.layout.progress_dialog);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built once and reused, but onPause disconnects it, so every resume
        // reconnects and onConnected runs the requested operation again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addApi(Plus.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
        // With no resolution, a Play services error dialog is shown with request code 0 and
        // nothing else is attempted.
        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this,
                    result.getErrorCode(), 0).show();
            return;
        }
        try {
        	// Starts the screen that can resolve the failure, such as choosing an account; when it
        	// closes the activity resumes, and onResume calls connect again.
        	result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }
    }


    /**
     * Set by processToChangeAccount before reconnecting, so the next "setUpAccount" connection
     * finishes the activity instead of showing the dialog again; onConnected resets it after each
     * dispatch.
     */
    public boolean changeAccount=false;
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "API client connected.");
        try {
        	// A missing extra gives null here, and equalsIgnoreCase then throws; the catch below
        	// finishes the activity in that case.
        	String Operation=getIntent().getStringExtra("operation");

			if(Operation.equalsIgnoreCase("backup")){
				// Resolves the on-device file of the app database named "MstDatabase"; this raw
				// file is what gets uploaded.
				File file = getDatabasePath("MstDatabase");
				Log.i(TAG,file+"PATH");
				Calendar calendar=Calendar.getInstance();
				int year=calendar.get(Calendar.YEAR);
				int month=calendar.get(Calendar.MONTH);
				// Calendar.MONTH is zero-based, so adding 1 turns index 2 into month 3 in the
				// title.
				month=month+1;
				int day=calendar.get(Calendar.DAY_OF_MONTH);
				synchDriver(FileName+year+month+day+".db",file, "application/x-sqlite3");
			}
			else if(Operation.equalsIgnoreCase("import")){
				synchDriver();
			}
			else if(Operation.equalsIgnoreCase("setUpAccount")){
				if(changeAccount){
				finish();
				}else {
					processToDisplayDialog("");
				}
			}else{
				Toast.makeText(getApplicationContext(),"InValid Operation",Toast.LENGTH_SHORT).show();
				finish();
			}


			changeAccount=false;

        } catch (Exception e) {
        	e.printStackTrace();
        	finish();
        }
    }

    /**
     * Asks Drive to refresh its local state before the folder query. The callback ignores the sync
     * status, so the folder lookup runs even if the sync fails.
     */
    private void synchDriver(final String fileName,final File file, final String mimeType){

    	PendingResult<Status> pendingResult = Drive.DriveApi.requestSync(mGoogleApiClient);

        pendingResult.setResultCallback(new ResultCallback<Status>() {

   	     @Override
   	     public void onResult(@NonNull Status status) {
   	         checkFolderIsExist(fileName, file, "application/x-sqlite3");
   	     }
        });
    }

    /**
     * Import counterpart of the sync above; it continues to the listing path rather than to an
     * upload.
     */
    private void synchDriver(){
        PendingResult<Status> pendingResult = Drive.DriveApi.requestSync(mGoogleApiClient);
        pendingResult.setResultCallback(new ResultCallback<Status>() {

   	     @Override
   	     public void onResult(@NonNull Status status) {
   	    	checkFolderIsExist();
   	     }
        });
    }

    /**
     * Non-cancelable dialog shown when the account is already set up, so the user must choose
     * either to change the account or to close.
     */
    private void processToDisplayDialog(String message){
		final Dialog myDialog=new Dialog(BackupActivity.this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setCancelable(false);
		myDialog.setContentView(R.layout.dialog_changeaccount);
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button buttonChangeAccount=(Button) myDialog.findViewById(R.id.buttonChangeAccount);
		Button buttonClose=(Button) myDialog.findViewById(R.id.buttonClose);
		TextView textViewMessage=(TextView) myDialog.findViewById(R.id.tvChangeAccountName);
		textViewMessage.setText("You are already setup, do you want to change it?");
		buttonChangeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				processToChangeAccount();
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				finish();
			}
		});
		myDialog.show();
    }

    /**
     * Raises the flag first so the connection that follows ends the activity. A connected client
     * clears its default account and reconnects, which brings back the account chooser through
     * onConnectionFailed's resolution.
     */
    private void processToChangeAccount(){
    	changeAccount=true;
		if(null!=mGoogleApiClient){
			if(mGoogleApiClient.isConnected()){
				mGoogleApiClient.clearDefaultAccountAndReconnect();
			}
		}
		if(mGoogleApiClient==null){
			mGoogleApiClient = new GoogleApiClient.Builder(this)
        	.addApi(Drive.API)
        	.addScope(Drive.SCOPE_FILE)
        	.addApi(Plus.API)
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this)
        	.build();
		}
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    	// A suspended connection abandons whatever operation was in progress by finishing the
    	// activity.
    	finish();
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    /**
     * Upload chain: create empty Drive contents, stream the local file into them, create a titled
     * file in the backup folder, then on success list the folder with type 1 to prune old backups.
     * It returns silently when the client is not connected or an argument is null, and any failed
     * step stops the chain without a message.
     */
    void upload(final String title,final File file,final String mimeType){

	if (mGoogleApiClient == null || !mGoogleApiClient.isConnected() || title==null || file==null) {
		return;
	}
	try {

		Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
			@Override
			public void onResult( @NonNull DriveApi.DriveContentsResult result) {
				if (!result.getStatus().isSuccess()) {
					return;
				}
				final DriveContents driveContents = result.getDriveContents();
				// file2Os closes the contents' output stream itself; createFile then commits the
				// written contents as the new file.
				if (file2Os(driveContents.getOutputStream(), file)) {
					// The title and MIME type set here are what processToDelete later filters and
					// sorts on.
					MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setMimeType(mimeType).setTitle(title).build();
					DriveFolder parent = mFolderDriveId.asDriveFolder();
					parent.createFile(mGoogleApiClient, metadataChangeSet,driveContents)
					.setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
							@Override
							public void onResult(@NonNull DriveFolder.DriveFileResult result) {
								if (result.getStatus().isSuccess()) {
									Toast.makeText(getApplicationContext(), "Uploaded Successfully ", Toast.LENGTH_SHORT).show();
									callTOListFiles(1);
								}
							}
					});
				}
			}
		});
		}catch(Exception e){
			Log.e("exception====>>", ""+e.toString());
			e.printStackTrace();
		}
    }

    /**
     * Creates the BACKUP_PATH folder under the Drive root when the query found none, stores its
     * id, then continues the backup by uploading.
     */
    private void createFolder(final String title,final File file,final String mimeType) {
        Drive.DriveApi.getRootFolder(mGoogleApiClient)
        		.createFolder(
        				mGoogleApiClient, new MetadataChangeSet.Builder()
                .setTitle(BACKUP_PATH)
                .build())
                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
                            if (result.getStatus().isSuccess()) {
                                mFolderDriveId=result.getDriveFolder().getDriveId();
                                upload(title,file,mimeType);
                                debug("drive-quickstart GoogleDrive Created a folder: "
                                        + result.getDriveFolder().getDriveId());
                            } else {
                                debug("GoogleDrive Error while trying to create the folder");
                            }
                    }
                });
    }

    /**
     * Import-side folder creation: stores the new id and goes straight to listing, which will show
     * an empty list for a new folder.
     */
    private void createFolder() {
        Drive.DriveApi.getRootFolder(mGoogleApiClient)
        		.createFolder(
        				mGoogleApiClient, new MetadataChangeSet.Builder()
                .setTitle(BACKUP_PATH)
                .build())
                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
                            if (result.getStatus().isSuccess()) {
                                mFolderDriveId=result.getDriveFolder().getDriveId();
                                callTOListFiles(0);
                                debug("drive-quickstart GoogleDrive Created a folder: "
                                        + result.getDriveFolder().getDriveId());
                            } else {
                                debug("GoogleDrive Error while trying to create the folder");
                            }
                    }
                });
    }

   /**
    * Lists the backup folder's children. Type 1 sends them to pruning after an upload; any other
    * value shows the restore picker.
    */
   private void callTOListFiles(final int operationType){
	   final List<Metadata> listFile=new ArrayList<Metadata>();
	   DriveFolder parent = mFolderDriveId.asDriveFolder();

	   parent.listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {

		@Override
		public void onResult( @NonNull DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
	                Toast.makeText(getApplicationContext(), "Problem while retrieving files", Toast.LENGTH_LONG).show();
	                return;
	            }
			// freeze() copies each entry out of the buffer so the list stays valid after the
			// buffer is released below.
			for (int i =0;i<result.getMetadataBuffer().getCount();i++) {
					listFile.add(result.getMetadataBuffer().get(i).freeze());
	            }
			result.getMetadataBuffer().release();
			if(operationType==1){
				processToDelete(listFile);
			}else{
				processToDisplayGoogleBackup(listFile);
			}
		}
	  });
    }

    /**
     * Full-screen picker of the backups. Tapping a row closes the dialog, opens that file
     * read-only and hands its contents to processTOSave; the close button finishes the activity.
     */
    private void processToDisplayGoogleBackup(final List<Metadata> list){
		final Dialog myDialog=new Dialog(BackupActivity.this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.dialog_filelist);
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button buttonBackUpClose=(Button) myDialog.findViewById(R.id.buttonBackUpClose);
		buttonBackUpClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				finish();
			}
		});
		ListView listViewFileList=(ListView) myDialog.findViewById(R.id.listviewFileList);
		listViewFileList.setAdapter(new AdapterGoogleFileList(getApplicationContext(), list));
		listViewFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {
				myDialog.dismiss();
				// The click position indexes the same list that was given to the adapter.
				Metadata metadata=list.get(arg2);
				Drive.DriveApi.getFile(mGoogleApiClient, metadata.getDriveId()).open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
					@Override
					public void onResult( @NonNull DriveApi.DriveContentsResult result) {
						if (!result.getStatus().isSuccess()) {
							Toast.makeText(getApplicationContext(),"Import Fail", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						processTOSave(result.getDriveContents());
					}
				});
			}
		});
		myDialog.show();
    }

    /**
     * Copies the downloaded contents to a fixed local file in 1024-byte chunks, releases the
     * contents, then restores from that file with copyDb. On any failure it shows "Import Fail",
     * discards the contents and finishes without calling copyDb.
     */
    private void processTOSave(DriveContents driveContents){
    	final File file=new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents/manual/fileToSave.db");
       try{
		   InputStream io=driveContents.getInputStream();
		   OutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
		   try{
		   byte[] buf = new byte[1024];
		      int len;
		      while ((len = io.read(buf))!=-1)
		      {
		    	  outputStream.write(buf, 0, len);
		      }
		      io.close();
		      outputStream.flush();
		      outputStream.close();
		      Toast.makeText(getApplicationContext(),"Import Successful!", Toast.LENGTH_SHORT).show();
		   }catch(Exception ex){
		   // Closes each stream in its own try so that a failure closing one does not skip closing
		   // the other.
		   try{ io.close(); }catch(Exception e){}
		   try{ outputStream.close(); }catch(Exception e){}
		   debug("FileDetail 1 "+ex.getMessage());
		   Toast.makeText(getApplicationContext(),"Import Fail", Toast.LENGTH_SHORT).show();
		   driveContents.discard(mGoogleApiClient);
		   finish();
		   return;
		   }
      }catch(Exception e){
    	  debug("FileDetail 1 "+e.getMessage());
    	  Toast.makeText(getApplicationContext(),"Import Fail", Toast.LENGTH_SHORT).show();
    	  driveContents.discard(mGoogleApiClient);
    	  finish();
    	  return;
      }
      // Discarding is wrapped separately so that a failure here still lets the restore go ahead.
      try{
    	  driveContents.discard(mGoogleApiClient);
      }catch(Exception e){}
      copyDb(file.toString());
    }

	/**
	 * Prunes backups after an upload. Of the files whose titles contain FileName, trashed ones are
	 * deleted outright. Untrashed ones are sorted oldest first, reduced to one per day for the
	 * newest backup's day, and cut to the newest 10. For example, 13 untrashed backups on 12 days,
	 * with the newest two on the same day, lose the older of that pair, leaving 12, and then the 2
	 * oldest, leaving 10. The activity finishes right after issuing the deletes, without waiting
	 * for their results.
	 */
	private void processToDelete(List<Metadata> list){
		List<Metadata> listToDelete=new ArrayList<Metadata>();
		List<Metadata> listToRemove=new ArrayList<Metadata>();
		List<Metadata> listToConvertToArray=new ArrayList<Metadata>();
		for(int cnt=0;cnt<list.size();cnt++){
			Metadata metaData=list.get(cnt);
			if(metaData.getTitle().contains(FileName)){
				listToConvertToArray.add(metaData);
			}
		}
		for(int cnt=0;cnt<listToConvertToArray.size();cnt++){
			Metadata metaData=listToConvertToArray.get(cnt);
			if(metaData.isTrashed()){
				listToDelete.add(metaData);
			}else{
				listToRemove.add(metaData);
			}
		}
		Metadata[] listRemovedMetaData = new Metadata[listToRemove.size()];
		listToRemove.toArray(listRemovedMetaData);
		Arrays.sort(listRemovedMetaData, (new Comparator<Metadata>() {
			@Override
			public int compare(Metadata lhs, Metadata rhs) {
				// Orders by creation time ascending, so the newest backup ends up in the last
				// slot.
				return Long.valueOf(lhs.getCreatedDate().getTime()).compareTo(Long.valueOf(rhs.getCreatedDate().getTime()));
			}
		}));

		// keep only the 10 newest backups
		Metadata listDeleteLimit[]=processToDeleteBackupForSameDay(listRemovedMetaData);
		// With 10 or fewer entries this is zero or negative and the loop deletes nothing; e.g. 7
		// entries give -3.
		int listToDeleteSize=listDeleteLimit.length-10;
		for(int slot=0;slot<listToDeleteSize;slot++){
			listToDelete.add(listDeleteLimit[slot]);
		}
		for(Metadata metaData:listToDelete){
			processToFinallyRemove(metaData);
		}
		finish();
	}

	/**
	 * Takes the newest backup's day as an MM-dd-yyyy string in the default time zone and deletes
	 * every older entry with the same string at once. It keeps the rest in their ascending order
	 * and appends the newest last, so the result stays sorted oldest first. An empty input returns
	 * an empty array.
	 */
	private Metadata[] processToDeleteBackupForSameDay(Metadata[] listRemovedMetaData){
		List<Metadata> listMetaData=new ArrayList<Metadata>();
		SimpleDateFormat simpleDateFormat=null;
		Metadata metadata=null;
		String dateValue="";
		if(listRemovedMetaData.length>0){
			metadata=listRemovedMetaData[listRemovedMetaData.length-1];
			simpleDateFormat=new SimpleDateFormat("MM-dd-yyyy");
			dateValue=simpleDateFormat.format(metadata.getCreatedDate());
			for(int i=0;i<listRemovedMetaData.length-1;i++){
				Metadata metadataItem=listRemovedMetaData[i];
				String dateValueCheck=simpleDateFormat.format(metadataItem.getCreatedDate());
				if((dateValueCheck).equalsIgnoreCase(dateValue)){
					processToFinallyRemove(metadataItem);
					debug("GoogleBackup Deleted TODAY");
				}else{
					listMetaData.add(metadataItem);
				}
			}
			listMetaData.add(metadata);
		}
		return listMetaData.toArray(new Metadata[listMetaData.size()]);
	}

	/**
	 * Deletes the file permanently rather than trashing it; the result only reaches debug.
	 */
	private void processToFinallyRemove(Metadata metaData){
		PendingResult<Status> pendingResult = Drive.DriveApi.getFile(mGoogleApiClient, metaData.getDriveId()).delete(mGoogleApiClient);
		pendingResult.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult( @NonNull Status result) {
				debug("GoogleBackup Delete "+result);
				if(result.isSuccess()){
					debug("GoogleBackup Delete true");
				}else{
					debug("GoogleBackup Delete false");
				}
			}
		});
	}

	public static final int DEFAULT_BLOCK_SIZE = 4096;
	/**
	 * Copies the file into the stream in 4096-byte blocks and returns true only if the whole copy
	 * finished. When both arguments are non-null, the output stream is flushed and closed in the
	 * finally block even after a failure. A null argument returns false without touching either
	 * stream.
	 */
	static boolean file2Os(OutputStream outOutputStream,File f){
		boolean wrote = false;
		if(f==null||outOutputStream==null){
			return wrote;
		}
		int bRead = 0;
		InputStream inputStream = null;
		try {

			byte[] bytes = new byte[DEFAULT_BLOCK_SIZE];
			inputStream = new FileInputStream(f);
			while ((bRead = inputStream.read(bytes, 0, bytes.length)) > 0) {
				outOutputStream.write(bytes, 0, bRead);
			}
			wrote = true;
		} catch (Exception e) {
			Log.e("exception----11111", ""+e.toString());
		} finally {
			try {
				outOutputStream.flush();
				outOutputStream.close();
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return wrote;
	}

	public static void debug(String message){
	}

    @Override
    protected void onPause() {
        // Disconnecting here is what makes onResume reconnect and rerun the operation after any
        // interruption.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }



	/**
	 * Import entry after the sync: queries for a non-trashed item titled BACKUP_PATH, creates the
	 * folder when there is no match, or else takes the first match's id and lists it for the
	 * picker.
	 */
	public void checkFolderIsExist() {
		Query.Builder qb = new Query.Builder();
		Query q = qb.addFilter(Filters.and(Filters.eq(SearchableField.TITLE, BACKUP_PATH),Filters.eq(SearchableField.TRASHED, false))).build();
		Drive.DriveApi.query(mGoogleApiClient, q).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			// check for metadataBuffer.
				MetadataBuffer metadataBuffer = result.getMetadataBuffer();
				// The result status is not checked, so the code reads the buffer as it comes.
				if (metadataBuffer.getCount() == 0) {
					createFolder();
				}else{
					// The id is read before the buffer is released below, since buffer entries are
					// not valid after release.
					mFolderDriveId=metadataBuffer.get(0).getDriveId();
					callTOListFiles(0);
				}
				metadataBuffer.release();
			}
		});
	}
	/**
	 * Backup entry after the sync: the same folder lookup, continuing to createFolder or upload
	 * with the title, file and type passed in.
	 */
	public void checkFolderIsExist(final String title,final File file,final String mimeType) {
		Query.Builder qb = new Query.Builder();
		Query q = qb.addFilter(Filters.and(Filters.eq(SearchableField.TITLE, BACKUP_PATH),Filters.eq(SearchableField.TRASHED, false))).build();
		Drive.DriveApi.query(mGoogleApiClient, q).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			// check for metadataBuffer.
				MetadataBuffer metadataBuffer = result.getMetadataBuffer();
				if (metadataBuffer.getCount() == 0) {
					createFolder(title,file,mimeType);
				}else{
					mFolderDriveId=metadataBuffer.get(0).getDriveId();
					upload(title,file,mimeType);
				}
				metadataBuffer.release();
			}
		});
	}

	/**
	 * Restores from the downloaded database file. It calls MainActivity.BackupInternalManualDb,
	 * opens the file, calls helper.deleteAllData, and then copies the Medicine, Schedule, User,
	 * Test, DefineMealTime and Notes tables. Each table has its own try, so an error in one is
	 * logged and the next table is still copied. On success it restarts HomeActivity in a new
	 * task.
	 */
	void copyDb(String path) {
	SQLiteDatabase mdb = null;
	try {
		HomeActivity activity = new HomeActivity();
		MainActivity.BackupInternalManualDb(this, "");
		File f = new File(path);
		Log.e("Import File Path", f.toString());
		mdb = SQLiteDatabase.openOrCreateDatabase(f, null);
		if (mdb.isOpen()) {
			DataHelper helper = new DataHelper(this);
			// Delete old data
			helper.deleteAllData();

			Cursor c = null;
			try {
				c = mdb.rawQuery("SELECT * FROM Medicine", null);
				// Only Medicine checks the row count; the later tables check the column count,
				// which is non-zero for any existing table, so an empty table just runs zero loop
				// iterations.
				if (c.getCount() > 0) {
					helper.open();

					while (c.moveToNext()) {
						Medicine model = new Medicine();
						model.id = c.getInt(c.getColumnIndex("id"));
						model.uid = (c.getInt(c.getColumnIndex("uid")));
						model.name = (c.getString(c.getColumnIndex("name")));
						model.does_amount = (c.getString(c.getColumnIndex("does_amount")));
						model.does_per_day = (c.getString(c.getColumnIndex("does_per_day")));
						model.stop = (c.getInt(c.getColumnIndex("stop")));
						model.note = (c.getString(c.getColumnIndex("note")));
						model.w_insurance = (c.getString(c.getColumnIndex("w_insurance")));
						model.wo_insurance = (c.getString(c.getColumnIndex("wo_insurance")));
						model.start_time = (c.getString(c.getColumnIndex("start_time")));
						model.at = (c.getString(c.getColumnIndex("at")));
						model.schedule = (c.getString(c.getColumnIndex("schedule")));
						model.status = (c.getString(c.getColumnIndex("status")));
						model.created_date = (c.getString(c.getColumnIndex("created_date")));
						model.Extra = (c.getString(c.getColumnIndex("Extra")));

						// Backups made before the medicine_notes column existed lack it; the extra
						// query only checks whether the column is present, and "NoNotes" is stored
						// when it is missing.
						Cursor checkColumn = mdb.rawQuery("SELECT * FROM Medicine", null);
						int columnindex = checkColumn.getColumnIndex("medicine_notes");
						checkColumn.close();
						if (columnindex >= 0) {
							model.medicine_notes = (c.getString(c.getColumnIndex("medicine_notes")));
						} else {
							model.medicine_notes = "NoNotes";
						}
						// Same check for medicine_repeat, defaulting to "NoRepeat" when the backup
						// lacks the column.
						Cursor checkColumnFlow = mdb.rawQuery("SELECT * FROM Medicine", null);
						int columnindexFlow = checkColumnFlow.getColumnIndex("medicine_repeat");
						checkColumnFlow.close();
						if (columnindexFlow >= 0) {
							model.medicine_repeat = (c.getString(c.getColumnIndex("medicine_repeat")));
						} else {
							model.medicine_repeat = "NoRepeat";
						}
						helper.copyMedicine(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The helper is closed after each table and reopened by the next section before it
				// writes.
				helper.close();
				if (c != null && !c.isClosed()) {
					c.close();
				}
		}

		/*SCHEDULE*/
		Cursor c2 = null;
		try {
			c2 = mdb.rawQuery("SELECT * FROM Schedule", null);
			if (c2.getColumnCount() > 0) {
				helper.open();
				while (c2.moveToNext()) {
					int mid = (c2.getInt(c2.getColumnIndex("mid")));
					int uid = (c2.getInt(c2.getColumnIndex("uid")));
					String date = (c2.getString(c2.getColumnIndex("date")));
					String takendate = (c2.getString(c2.getColumnIndex("taken_date")));
					String doseqty = (c2.getString(c2.getColumnIndex("dose_qty")));
					String time = (c2.getString(c2.getColumnIndex("time")));
					String timestamp = (c2.getString(c2.getColumnIndex("timestamp")));
					String status = (c2.getString(c2.getColumnIndex("status")));
					String taken_time = (c2.getString(c2.getColumnIndex("taken_time")));
					String taken_timestamp = (c2.getString(c2.getColumnIndex("taken_timestamp")));
					String extra = (c2.getString(c2.getColumnIndex("Extra")));
					String d_amount = "NoDoseAmount";

					//checking for does amount in database
					Cursor cDoseAmount = mdb.rawQuery("SELECT * FROM Schedule", null);
					int d_index = cDoseAmount.getColumnIndex("does_amount");
					cDoseAmount.close();
					if (d_index >= 0) {
						d_amount = (c2.getString(c2.getColumnIndex("does_amount")));
					}
					helper.copyScheduleTable(mid, uid, date, takendate, doseqty, time, status, timestamp, taken_time, taken_timestamp, extra, d_amount);
				}
			}
		} catch (Exception e) {
			Logger.debugLog("copyScheduleTable", e.toString());
		} finally {
			helper.close();
			if (c2 != null) {
				c2.close();
			}
		}
		// Runs after the schedule rows are copied, using the configured user id and the header
		// date from a new HomeActivity instance.
		helper.getScheduleForToday(QueryBuilder.getScheduleTodayQuery(ConfigSetting.id, activity.getHeaderDate()));

			/*USER TABLE*/
		Cursor c3 = null;
		try {
			c3 = mdb.rawQuery("SELECT * FROM User", null);
			if (c3.getColumnCount() > 0) {
				helper.open();
				while (c3.moveToNext()) {
					String name = (c3.getString(c3.getColumnIndex("user_name")));
					String isactive = (c3.getString(c3.getColumnIndex("isActive")));
					helper.copyUser(name, isactive);
				}
			}
		} catch (Exception e) {
			Logger.debugLog("copyUser", e.toString());
		} finally {
			helper.close();
			if (c3 != null) {
				c3.close();
			}
			try {
				// After the users are copied, the configured user's status is updated when that
				// user exists and the id is non-zero; otherwise the call uses the fixed name "Me"
				// and id 2.
				if (helper.checkUserExist(ConfigSetting.user_name, ConfigSetting.id) && ConfigSetting.id != 0) {
					Log.e("MainActivity", "Data Base updated=" + helper.updateUserStatusAfterImportFile(ConfigSetting.user_name, ConfigSetting.id)+ " UserID="+ ConfigSetting.id);
				} else {
					Log.e("MainActivity", "User Not exist");
					Log.e("MainActivity", "Data Base updated=" + helper.updateUserStatusAfterImportFile("Me", 2)+ " UserID="+ ConfigSetting.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
			/*TEST TABLE*/
		Cursor c4 = null;
		try {
			c4 = mdb.rawQuery("SELECT * FROM Test", null);
			if (c4.getColumnCount() > 0) {
				// Each row is mapped into a Test model and passed to insertTest.
				while (c4.moveToNext()) {
					Test model = new Test();
					model.uid = (c4.getInt(c4.getColumnIndex("uid")));
					model.test = (c4.getString(c4.getColumnIndex("test")));
					model.result = (c4.getString(c4.getColumnIndex("result")));
					model.date = (c4.getString(c4.getColumnIndex("date")));
					model.time = (c4.getString(c4.getColumnIndex("time")));
					model.timestamp = (c4.getString(c4.getColumnIndex("timestamp")));

					helper.insertTest(model, "");
				}
			}
		} catch (Exception e) {
			Logger.debugLog("copyScheduleTable", e.toString());
		} finally {
			if (c4 != null) {
				c4.close();
			}
		}
															
	/*TIME */
			Cursor c7 = null;
			try {
				// Copies the meal-time settings row by row through
				// insertDefineMealTimeRestoreData.
				c7 = mdb.rawQuery("SELECT * FROM DefineMealTime", null);
				if (c7.getColumnCount() > 0) {
					helper.open();
					while (c7.moveToNext()) {
						String breakfast = (c7.getString(c7.getColumnIndex("breakfast")));
						String lunch = (c7.getString(c7.getColumnIndex("lunch")));
						String dinner = (c7.getString(c7.getColumnIndex("dinner")));
						String bedtime = (c7.getString(c7.getColumnIndex("bedtime")));
						helper.insertDefineMealTimeRestoreData(breakfast, lunch, dinner, bedtime);
					}
				}
			} catch (Exception e) {
				Logger.debugLog("TblDefineMealTime", e.toString());
			} finally {
				helper.close();
				if (c7 != null) {
					c7.close();
				}
			}
	/*NOTES TABLE*/
			Cursor c9 = null;
			try {
				// Notes rows are copied with their text, user id, date and Extra field.
				c9 = mdb.rawQuery("SELECT * FROM Notes", null);
				if (c9.getColumnCount() > 0) {
					helper.open();
					while (c9.moveToNext()) {
						Notes model = new Notes();
						model.notes = (c9.getString(c9.getColumnIndex("notes")));
						model.uid = (c9.getInt(c9.getColumnIndex("uid")));
						model.date = (c9.getString(c9.getColumnIndex("date")));
						model.Extra = (c9.getString(c9.getColumnIndex("Extra")));
						helper.copyNotes(model);
					}
				}
			} catch (Exception e) {
				Logger.debugLog("TblNotes", e.toString());
			} finally {
				helper.close();
				if (c9 != null) {
					c9.close();
				}
			}

		// Reset before the restart so that HomeActivity starts without that flag set.
		HomeActivity.checkFragment = false;
		
		/*RESTART APPLICATION*/
		Intent i = new Intent(BackupActivity.this, HomeActivity.class);
		// NEW_TASK with CLEAR_TASK discards the existing task, so HomeActivity starts fresh and
		// reads the restored data.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	} else {
		// Reached when the downloaded file could not be opened as a database; the activity stays
		// open.
		Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
	}
	} catch (Exception e) {
		e.printStackTrace();
		Toast.makeText(this, "Something went wrong please try again !", Toast.LENGTH_SHORT).show();
	} finally {
		// Closes the imported database on every path, including after the restart intent has been
		// sent.
		if (mdb != null) {
			mdb.close();
		}
	}
}

}
