/*
 * Builds and migrates the app's local SQLite database through Android's SQLiteOpenHelper. The
 * framework calls onCreate once for a new database file, and calls onUpgrade when the file's
 * stored schema version is below Version. onCreate creates each table named by a constant, plus
 * tblapphistory and tblfeatures, in its latest shape. It then seeds default users, one meal-time
 * row, one settings row, a doctor-specialty list and a medicine-name list. onUpgrade brings an
 * older file to the same shape: it creates absent tables with IF NOT EXISTS, then adds absent
 * columns found by probing each table's cursor column names. Each constant's string must equal the
 * table name used in these CREATE statements.
 */
package com.valrivik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrivik.log.Logger;

/**
 * Holds no open connection itself. SQLiteOpenHelper opens the file on the first
 * getReadableDatabase or getWritableDatabase call and runs onCreate or onUpgrade inside one
 * transaction before returning the database. So an exception from any execSQL here rolls back that
 * whole step, leaves the stored version unchanged, and makes the next open try again.
 */
public class SQLitHelper extends SQLiteOpenHelper {
	/**
	 * Schema version written into the file after a successful onCreate or onUpgrade. Raising it,
	 * for example from 92 to 93, makes the next open of an existing file call onUpgrade(db, 92,
	 * 93). A value lower than the stored one sends SQLiteOpenHelper to onDowngrade instead of
	 * onUpgrade.
	 */
	public final static int Version = 92;
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the database under the app's database
	 * directory with this name. Changing it points the helper at a different, empty file, so
	 * onCreate runs again there.
	 */
	public final static String DataBase_Name = "MstDatabase";
	
	// 1
	public static final String TblUser = "User";
	// 2
	public static final String TblMedicine = "Medicine";
	// 3
	public static final String TblSchedule = "Schedule";
	// 4
	public static final String TblNotificationLogs = "NotificationLogs";
	// 5
	public static final String TblInsurance = "Insurance";
	// 6
	public static final String TblMedicalHistory = "MedicalHistory";
	// 7
	public static final String TblSymptomList = "SymptomList";
	// 8
	public static final String TblSurgeryHistory = "SurgeryHistory";
	// 9
	public static final String TblHealthFacility = "HealthFacility";
	// 10
	public static final String TblEmailNotification = "EmailNotification";
	// 11
	public static final String TblAllergies = "Allergies";
	// 12
	public static final String TblImmunization = "Immunization";
	// 13
	public static final String TblTest = "Test";
	// 14
	public static final String TblDefineMealTime = "DefineMealTime";
	// 15
	public static final String TblFamilyHistory = "FamilyHistory";
	// 16
	public static final String TblEmergencyContact = "EmergencyContact";
	// 17
	public static final String TblDoctor = "Doctor";
	// 18
	public static final String TblPharmacyUsers = "PharmacyUsers";
	// 19
	public static final String TblTopMed = "TopMedi";
	// 20
	public static final String TblNotes = "Notes";

	// 21
	public static final String TblAnnouncementLogs = "AnnouncementsLogs";

	// 22
	public static final String TblPharmacy = "TblPharmacy";

	// 23
	public static final String TblConfig = "Config";

	// 24
	public static final String TblQuery = "Query";

	// 25
	public static final String TblVitalDiary = "VitalDiary";

	// 26
	public static final String TblCustomVital = "CustomVital";

	// 27
	public static final String TblDoctorSpecialty = "DoctorSpecialty";

	// 28
	public static final String TblShareSetting = "ShareSetting";
	
	//29
	public static final String TblDoctorShared = "DoctorShared";
	
	//30
	public static final String TblEmergencyContactShared = "EmergencyContactShared";
	
	//31
	public static final String TblFamilyHistoryShared = "FamilyHistoryShared";
	
	//32
	public static final String TblImmunizationShared = "ImmunizationShared";
	
	//33
	public static final String TblDoctorSpecialtyShared = "DoctorSpecialtyShared";
	
	//34
	public static final String TblHealthFacilityShared = "HealthFacilityShared";
	
	//35
	public static final String TblSurgeryHistoryShared = "SurgeryHistoryShared";
	
	//36
	public static final String TblAllergiesShared = "AllergiesShared";
	
	//37
	public static final String TblSymptomListShared = "SymptomListShared";
	
	//38
	public static final String TblMedicalHistoryShared = "MedicalHistoryShared";
	
	//39
	public static final String TblInsuranceShared = "InsuranceShared";
	
	//40
	public static final String TblUserShared = "UserShared";
	
	//41
	public static final String TblMedicineShared = "MedicineShared";
	
	//42
	public static final String TblScheduleShared = "ScheduleShared";

	//43
	public static final String TblTestShared = "TestsShared";

	/**
	 * Log tag passed to Logger.infoLog for the seeding and creation messages. It is an instance
	 * field, not static, so each helper carries its own copy of the same string.
	 */
	final String TAG = "SQLitHelper";

	/**
	 * Passes a null CursorFactory, so queries return the framework's default cursor type. No file
	 * is opened or created here; that happens only on the first database request.
	 */
	public SQLitHelper(Context contect) {
		super(contect, DataBase_Name, null, Version);

	}

	/**
	 * Runs only when the file has no schema version yet, on first install or after the file is
	 * removed. Many statements use plain CREATE TABLE, which would throw if the table existed;
	 * that cannot happen on a new file. The later IF NOT EXISTS statements behave identically on
	 * this path. Seed rows are inserted only after their tables exist, and the row-count checks
	 * before the DoctorSpecialty and TopMedi seeds always find zero rows here.
	 */
	public void onCreate(SQLiteDatabase db) {

		// *****--------------------------User Table Start-------------------------*****

		db.execSQL("Create table User(" + "id INTEGER PRIMARY KEY,"
				+ "user_name TEXT," + "isActive TEXT," + "birthdate TEXT,"
				+ "phone TEXT," + "email TEXT," + "address TEXT,"
				+ "city TEXT," + "state TEXT," + "zip_code TEXT,"+"gender TEXT," + "blood_type TEXT,"+ "image BLOB,"
				+ "image_filename TEXT," + "notification TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "Extra TEXT" + ")");

		// *****--------------------------User Shared Table Start-------------------------*****
		
		db.execSQL("Create table UserShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_name TEXT," + "isActive TEXT," + "birthdate TEXT,"
				+ "phone TEXT," + "email TEXT," + "address TEXT,"
				+ "city TEXT," + "state TEXT," + "zip_code TEXT,"+"gender TEXT," + "blood_type TEXT,"+ "image BLOB,"
				+ "image_filename TEXT," + "notification TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "Extra TEXT" + ")");
				

		// *****--------------------------Medicine Table Start-------------------------*****

		db.execSQL("Create table Medicine(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "name TEXT," + "does_amount TEXT,"
				+ "does_per_day TEXT," + "stop INTEGER," + "note TEXT"
				+ "," + "w_insurance TEXT" + "," + "wo_insurance TEXT"
				+ "," + "start_time DATETIME" + "," + "at TEXT" + ","
				+ "schedule TEXT" + "," + "status TEXT" + ","
				+ "created_date TEXT" + "," + "medicine_notes TEXT" + ","
				+ "medicine_repeat TEXT" + "," + "image_filename TEXT"
				+ "," + "image BLOB" + "," + "doctor TEXT" + ","
				
				+ "rx_number TEXT" + "," + "pills_on_hand TEXT" + "," + "expiration_date TEXT" + ","
				+ "number_refills_before TEXT" + "," + "pharmacy_code TEXT" + "," + "store_number TEXT" + ","
				+ "prescriber_id TEXT" + "," + "before_refill_date TEXT" + "," + "pharmacist_name TEXT" + ","	
				
				+ "take_as_needed TEXT" + "," + "disable_edit TEXT" + ","
				+ "specific_time TEXT" + "," + "Extra TEXT" + "," +"color TEXT"
				 + ")");
		
		// Declared with the same columns, types and order as Medicine. A column added to
		// Medicine's CREATE appears in MedicineShared only if it is also written here. onUpgrade
		// repeats this definition so existing installs get the table as well.
		db.execSQL("Create table MedicineShared(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "name TEXT," + "does_amount TEXT,"
				+ "does_per_day TEXT," + "stop INTEGER," + "note TEXT"
				+ "," + "w_insurance TEXT" + "," + "wo_insurance TEXT"
				+ "," + "start_time DATETIME" + "," + "at TEXT" + ","
				+ "schedule TEXT" + "," + "status TEXT" + ","
				+ "created_date TEXT" + "," + "medicine_notes TEXT" + ","
				+ "medicine_repeat TEXT" + "," + "image_filename TEXT"
				+ "," + "image BLOB" + "," + "doctor TEXT" + ","
				
				+ "rx_number TEXT" + "," + "pills_on_hand TEXT" + "," + "expiration_date TEXT" + ","
				+ "number_refills_before TEXT" + "," + "pharmacy_code TEXT" + "," + "store_number TEXT" + ","
				+ "prescriber_id TEXT" + "," + "before_refill_date TEXT" + "," + "pharmacist_name TEXT" + ","	
				
				+ "take_as_needed TEXT" + "," + "disable_edit TEXT" + ","
				+ "specific_time TEXT" + "," + "Extra TEXT" + "," +"color TEXT"
				 + ")");

		// *****--------------------------Schedule Table Start-------------------------*****
		
		db.execSQL("Create table Schedule(" + "id INTEGER PRIMARY KEY,"
				+ "mid INTEGER," + "uid INTEGER," + "date DATETIME,"
				+ "taken_date TEXT," + "dose_qty TEXT," + "does_amount TEXT,"
				+ "time TEXT," + "timestamp DATETIME," + "status TEXT,"
				+ "taken_time TEXT," + "taken_timestamp DATETIME,"
				+ "Extra TEXT" + ")");
		
		// Same column list as Schedule. SQLite gives columns declared DATETIME numeric affinity,
		// so date text that does not look like a number is stored as text, unchanged.
		db.execSQL("Create table ScheduleShared(" + "id INTEGER PRIMARY KEY,"
				+ "mid INTEGER," + "uid INTEGER," + "date DATETIME,"
				+ "taken_date TEXT," + "dose_qty TEXT," + "does_amount TEXT,"
				+ "time TEXT," + "timestamp DATETIME," + "status TEXT,"
				+ "taken_time TEXT," + "taken_timestamp DATETIME,"
				+ "Extra TEXT" + ")");

		// *****--------------------------NotificationLogs Table
		// Start-------------------------*****
		db.execSQL("Create table NotificationLogs(" + "id INTEGER PRIMARY KEY,"
				+ "schedule_id INTEGER," + "mid INTEGER," + "date DATETIME,"
				+ "time TEXT," + "is_alarm_triggered TEXT,"
				+ "is_email_sent TEXT," + "email_notification_setting TEXT,"
				+ "email_and_option TEXT," + "scheduled_times TEXT,"
				+ "timestamp DATETIME," + "medicine_name TEXT,"
				+ "time_received DATETIME" + ")");
		// *****--------------------------AnnouncementLogs Table
		// Start-------------------------*****
		db.execSQL("Create table AnnouncementsLogs(" + "id INTEGER PRIMARY KEY,"
				+ "announcementid INTEGER," + "timestamp TEXT,"
				+ "timesviewed INTEGER" + ")");

		// *****--------------------------Insurance Table
		// Start-------------------------*****
		db.execSQL("Create table Insurance(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "company_name TEXT,"
				+ "telephone TEXT," + "insured TEXT," + "member_id TEXT,"+ "member_id2 TEXT,"+ "bin TEXT,"+ "grp TEXT,"
				+ "valid_until DATETIME" + ")");
		
		// Mirrors Insurance, including member_id2, bin and grp. onUpgrade adds those three to an
		// older Insurance table by column checks, but it only creates InsuranceShared when absent
		// and never alters it.
		db.execSQL("Create table InsuranceShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "company_name TEXT,"
				+ "telephone TEXT," + "insured TEXT," + "member_id TEXT,"+ "member_id2 TEXT,"+ "bin TEXT,"+ "grp TEXT,"
				+ "valid_until DATETIME" + ")");
		// *****--------------------------Medical History Table
		// Start-------------------------*****
		db.execSQL("Create table MedicalHistory(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "year TEXT," + "symptom TEXT" + ")");
		
		// Mirrors MedicalHistory: one row per user_id, year and symptom, with year kept as text.
		db.execSQL("Create table MedicalHistoryShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "year TEXT," + "symptom TEXT" + ")");

		// *****--------------------------Symptom List Table
		// Start-------------------------*****
		db.execSQL("Create table SymptomList(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "symptom TEXT" + ")");
		
		// Mirrors SymptomList, which links a symptom string to a user_id and nothing else.
		db.execSQL("Create table SymptomListShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "symptom TEXT" + ")");

		// *****--------------------------Surgery History Table
		// Start-------------------------*****
		db.execSQL("Create table SurgeryHistory(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "date_admission DATETIME,"
				+ "date_released DATETIME," + "place TEXT,"
				+ "doctors_name TEXT," + "implants TEXT," + "surgery TEXT"
				+ ")");
		
		// Mirrors SurgeryHistory column for column, with admission and release dates declared
		// DATETIME and the remaining fields as text.
		db.execSQL("Create table SurgeryHistoryShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "date_admission DATETIME,"
				+ "date_released DATETIME," + "place TEXT,"
				+ "doctors_name TEXT," + "implants TEXT," + "surgery TEXT"
				+ ")");

		// *****--------------------------Health Facility Table
		// Start-------------------------*****
		db.execSQL("Create table HealthFacility(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "faclity_name TEXT," + "address TEXT,"
				+ "phone TEXT," + "surgery_id INTEGER," + "surgery_name TEXT,"
				+ "date TEXT," + "date_admitted TEXT,"
				+ "date_discharged TEXT," + "doctor_id INTEGER,"
				+ "doctor_name TEXT" + ")");
		
		// Uses the same column names as HealthFacility, including faclity_name. Any code reading
		// either table by column name therefore uses that spelling for both.
		db.execSQL("Create table HealthFacilityShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "faclity_name TEXT," + "address TEXT,"
				+ "phone TEXT," + "surgery_id INTEGER," + "surgery_name TEXT,"
				+ "date TEXT," + "date_admitted TEXT,"
				+ "date_discharged TEXT," + "doctor_id INTEGER,"
				+ "doctor_name TEXT" + ")");

		// *****--------------------------Email Notification Table Start--
		// -----------------------*****

		db.execSQL("Create table EmailNotification(" + "id INTEGER PRIMARY KEY,"
				+ "email TEXT," + "chkboxTime TEXT,"
				+ "chkboxSched TEXT," + "chkboxVital TEXT," + "time TEXT,"
				+ "is_sms_enabled TEXT," + "country_code TEXT,"
				+ "sms_number TEXT," + "chkboxMissed TEXT,"
				+ "chkboxEndOfDayTaken TEXT," + "chkboxIncludeAllUsers TEXT,"
				+ "chkboxIncludeScheduledVitals TEXT" + ")");

		// *****--------------------------Allergies Table Start-------------------------*****
		db.execSQL("Create table Allergies(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "notes TEXT," + "allergy_type TEXT,"
				+ "treatment TEXT," + "allergy TEXT" + ")");
		
		// Mirrors Allergies. Here allergy_type and treatment are part of the table from the start,
		// rather than being added later by the upgrade path.
		db.execSQL("Create table AllergiesShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "notes TEXT," + "allergy_type TEXT,"
				+ "treatment TEXT," + "allergy TEXT" + ")");

		// *****--------------------------Immunization Table
		// Start-------------------------*****
		db.execSQL("Create table Immunization(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "immunization TEXT,"
				+ "immunization_type TEXT," + "facility_name TEXT,"
				+ "date TEXT" + ")");
		
		// Mirrors Immunization. The date column here is declared TEXT, not DATETIME, so values
		// keep text affinity.
		db.execSQL("Create table ImmunizationShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "immunization TEXT,"
				+ "immunization_type TEXT," + "facility_name TEXT,"
				+ "date TEXT" + ")");

		// *****--------------------------Test Table Start-------------------------*****
		db.execSQL("Create table IF NOT EXISTS Test(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "test TEXT," + "result TEXT,"
				+ "date DATETIME," + "timestamp DATETIME," + "time TEXT,"
				+ "Extra TEXT," + "unit TEXT," + "image BLOB,"
				+ "image_filename TEXT,"+"notes TEXT"
				+ ")");
		
		// The shared copy of Test is named TestsShared, with an s; the constant TblTestShared
		// holds that exact string. Both this table and Test use IF NOT EXISTS even on this
		// fresh-file path.
		db.execSQL("Create table IF NOT EXISTS TestsShared(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "test TEXT," + "result TEXT,"
				+ "date DATETIME," + "timestamp DATETIME," + "time TEXT,"
				+ "Extra TEXT," + "unit TEXT," + "image BLOB,"
				+ "image_filename TEXT,"+"notes TEXT"
				+ ")");

		// *****--------------------------Define Meal Time Table
		// Start-------------------------*****
		db.execSQL("Create table DefineMealTime(" + "id INTEGER PRIMARY KEY,"
				+ "breakfast TEXT," + "lunch TEXT," + "dinner TEXT,"
				+ "evening TEXT," + "bedtime TEXT,"
				+ "mid_morning TEXT," + "mid_afternoon TEXT,"
				+ "custom TEXT," + "timestamp DATETIME," + "Extra TEXT"
				+ ")");

		// *****--------------------------Notes Table Start-------------------------*****
		db.execSQL("Create table Notes(" + "id INTEGER PRIMARY KEY,"
				+ "notes TEXT," + "uid INTEGER," + "date DATETIME,"
				+ "Extra TEXT" + ")");

		// *****--------------------------Config Table(selected theme color and
		// other setting) Start-------------------------*****
		db.execSQL("Create table Config(" + "id INTEGER PRIMARY KEY,"
				+ "color1 TEXT," + "color2 TEXT," + "input_method TEXT,"
				+ "start_page TEXT," + "inapp TEXT," + "reminder TEXT,"
				+ "week_start TEXT," + "email_id TEXT," + "storage TEXT,"
				+ "Extra1 TEXT," + "Extra2 TEXT,"
				+ "Extra3 TEXT," + "Extra4 TEXT," + "Extra5 TEXT,"
				+ "Extra6 TEXT," + "Extra7 TEXT" + ")");
		
		// Created without a table-name constant, holding an id and a version string as text.
		// onUpgrade creates it too, inside a try block that discards any SQLException.
		db.execSQL("Create table tblapphistory (" + "id INTEGER PRIMARY KEY," + "version TEXT" + ")");
		
		// A single TEXT column with no declared primary key, so rows are told apart only by
		// SQLite's implicit rowid.
		db.execSQL("Create table tblfeatures (" + "subsdate TEXT" + ")");

		// Query is created here with plain CREATE TABLE. The IF NOT EXISTS statement for Query
		// after the seed inserts therefore finds the table present and changes nothing on this
		// path.
		db.execSQL("Create table Query(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "query TEXT," + "datetime DATETIME,"
				+ "Extra TEXT" + ")");

		// insert default data
		db.execSQL("INSERT INTO User(id,user_name,isActive) VALUES (1,'All Users','F')");
		// Explicit ids fix the three seed users at 1, 2 and 3. Because id is INTEGER PRIMARY KEY,
		// a later insert without an id gets one more than the largest id present, so the first
		// user added afterwards receives 4. Of the three seeds, only id 2 starts active ('T') with
		// notification 'on'. The others leave notification and every unlisted column null.
		db.execSQL("INSERT INTO User(id,user_name,isActive,notification) VALUES (2,'Me','T','on')");
		// Third seed user, inactive like id 1. The isActive flag is stored as a text letter, 'T'
		// or 'F', not as an integer.
		db.execSQL("INSERT INTO User(id,user_name,isActive) VALUES (3,'Vitamins','F')");
		// Seeds the one meal-time row; id is omitted, so on a new file it becomes 1. Times are
		// 12-hour text with an am or pm suffix, for example '03:00 pm' for mid_afternoon. The
		// custom, timestamp and Extra columns stay null. The column and value lists pair up by
		// position, so evening, listed last, receives '08:00 pm'.
		db.execSQL("INSERT INTO DefineMealTime(breakfast,lunch,dinner,bedtime,mid_morning,mid_afternoon, evening) VALUES ('08:00 am','12:00 pm','06:00 pm','10:00 pm','10:00 am','03:00 pm', '08:00 pm')");
		// Seeds the one settings row, which gets id 1 on a new file. The two colors are
		// '#'-prefixed hex text, week_start is a day name, and option flags are short text values
		// such as 'N', 'on' and 'FALSE'. start_page, email_id, storage and Extra2 through Extra7
		// remain null.
		db.execSQL("INSERT INTO Config(color1,color2,input_method,week_start,inapp,reminder,Extra1) VALUES ('#0C0048','#C00000','K','Sunday','N','on','FALSE')");
		// Query already exists from the earlier CREATE in this method, so on a fresh file this
		// statement leaves it untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS Query(id INTEGER PRIMARY KEY,uid INTEGER,query TEXT,datetime DATETIME,Extra TEXT)");
		
		// *****--------------------------Pharmacy Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS TblPharmacy("
				+ "id INTEGER PRIMARY KEY," + "pharmacy_name TEXT,"
				+ "pharmacy_code TEXT," + "pharmacist_name TEXT,"
				+ "is_primary INTEGER," + "store_number TEXT," + "phone TEXT,"
				+ "address TEXT," + "city TEXT," + "state TEXT,"
				+ "zip_code TEXT," + "notes TEXT," + "date_created TEXT,"
				+ "date_modified TEXT," + "image_filename TEXT,"
				+ "image BLOB," + "Extra TEXT" + ")");

		// *****--------------------------Doctor Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS Doctor("
				+ "id INTEGER PRIMARY KEY," + "doctor_name TEXT,"
				+ "specialty TEXT," + "email TEXT," + "is_primary INTEGER,"
				+ "phone TEXT," + "address TEXT," + "city TEXT,"
				+ "state TEXT," + "zip_code TEXT," + "notes TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "image_filename TEXT," + "image BLOB," + "Extra TEXT" + ")");
		
		// Mirrors Doctor's columns, including is_primary as INTEGER and an image BLOB beside
		// image_filename. Like Doctor, it has no user_id column, unlike most other shared tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS DoctorShared("
				+ "id INTEGER PRIMARY KEY," + "doctor_name TEXT,"
				+ "specialty TEXT," + "email TEXT," + "is_primary INTEGER,"
				+ "phone TEXT," + "address TEXT," + "city TEXT,"
				+ "state TEXT," + "zip_code TEXT," + "notes TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "image_filename TEXT," + "image BLOB," + "Extra TEXT" + ")");

		// *****--------------------------Emergency Contact Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS EmergencyContact("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "phone TEXT,"
				+ "email TEXT," + "image_filename TEXT," + "image BLOB" + ")");
		
		// Mirrors EmergencyContact, where each contact row belongs to a user_id and may carry an
		// image BLOB and its file name.
		db.execSQL("CREATE TABLE IF NOT EXISTS EmergencyContactShared("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "phone TEXT,"
				+ "email TEXT," + "image_filename TEXT," + "image BLOB" + ")");

		// *****--------------------------Family History Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS FamilyHistory("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "illness TEXT" + ")");
		
		// Mirrors FamilyHistory. onUpgrade creates it first among its unconditional statements, so
		// even an upgrade that never reaches the version block has it.
		db.execSQL("CREATE TABLE IF NOT EXISTS FamilyHistoryShared("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "illness TEXT" + ")");

		// *****--------------------------Pharmacy Users Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS PharmacyUsers("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "pharmacy_id INTEGER," + "prescriber_code TEXT,"
				+ "date_created TEXT," + "date_modified TEXT" + ")");

		// *****--------------------------Vital Diary Table
		// Start-------------------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS VitalDiary("
				+ "id INTEGER PRIMARY KEY," + "uid INTEGER," + "notes TEXT,"
				+ "date DATETIME," + "timestamp DATETIME" + ")");

		// *****--------------------------Custom Vital Table
		// Start-------------------------*****
		db.execSQL("Create TABLE IF NOT EXISTS CustomVital("
				+ "id INTEGER PRIMARY KEY," + "uid INTEGER," + "test TEXT,"
				+ "unit TEXT," + "image BLOB," + "image_filename TEXT,"
				+ "Extra TEXT" + ")");
		
		// *****-------------------------Doctor specialty-------------*****
		db.execSQL("Create TABLE IF NOT EXISTS DoctorSpecialty("
				+ "id INTEGER PRIMARY KEY," + "specialty TEXT" +  ")");
		
		// Created empty. Only DoctorSpecialty receives the default specialty names below; this
		// shared copy gets no seed rows on either path.
		db.execSQL("Create TABLE IF NOT EXISTS DoctorSpecialtyShared("
				+ "id INTEGER PRIMARY KEY," + "specialty TEXT" +  ")");

		// *****-------------------------Share Setting-------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS ShareSetting("
				+ "id INTEGER PRIMARY KEY," + "uid INTEGER,"
				+ "sharer_user_name TEXT," + "email TEXT," + "code TEXT,"
				+ "date_invited TEXT," + "address TEXT," + "phc_data INTEGER,"
				+ "summary_data INTEGER," + "vitals_data INTEGER" + ")");
		
		// The row count makes the seed conditional on an empty table. On a fresh file
		// DoctorSpecialty was just created, so getCount returns 0 and all 32 names are inserted,
		// receiving ids 1 through 32 in the order listed.
		Cursor cursor = db.rawQuery("SELECT * FROM DoctorSpecialty", null);
		if ( cursor.getCount() == 0 ) {
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Audiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Allergist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Anesthesiologist')");
			// 'Anesthesiologist' and 'Anesthesiologists' go in as two separate rows. Nothing in
			// the table declares specialty unique, so duplicates are accepted.
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Anesthesiologists')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Cardiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Dentist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Dermatologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Endocrinologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Epidemiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Gynecologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Immunologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Infectious Disease Specialist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Internal Medicine Specialist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Medical Geneticist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Microbiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neonatologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neurologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neurosurgeon')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Obstetrician')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Oncologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Orthopedic Surgeon')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('ENT Specialist')"); //ENT stands for ear, nose and throat
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Pediatrician')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Physiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Plastic Surgeon')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Podiatrist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Psychiatrist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Pulmonologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Radiologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Rheumatologist')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Surgeon')");
			db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Urologist')");
		}
		// *****-------------------------Top Most Medicine-------------*****
		db.execSQL("CREATE TABLE IF NOT EXISTS TopMedi("
				+ "id INTEGER PRIMARY KEY," + "name TEXT" +  ")");
		
		// Same empty-table guard as for DoctorSpecialty. On a fresh file c.getCount() is 0, so the
		// 50 names below are inserted with ids 1 to 50.
		Cursor c = 	db.rawQuery("SELECT * FROM TopMedi", null);
		
		if ( c.getCount() == 0 ){
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Atorvastatin Calcium(generic of Lipitor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Levothyroxine (generic of Synthroid)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Lisinopril (generic of Prinivil)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Omeprazole (generic of Prilosec)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metformin (generic for Glucophage)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amlodipine (generic for Norvasc)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Simvastatin (generic for Zocor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Hydrocodone/Acetaminophen (generic for Lortab)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metoprolol ER (generic for Toprol XL)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Losartan (generic for Cozaar)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Azithromycin (generic for Zithromax)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Zolpidem (generic for Ambien)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Hydrochlorothiazide (generic for Microzide)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Furosemide (generic for Lasix)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metoprolol (generic for Lopressor)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Pantoprazole (generic for Protonix)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Gabapentin (generic for Neurontin)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amoxicillin (generic for Amoxil)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Prednisone (generic for Deltasone)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Sertraline (generic for Zoloft)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Tamsulosin (generic for Flomax)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fluticasone (generic for Flonase)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Pravastatin (generic for Pravachol)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Tramadol (generic for Ultram)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Montelukast (generic for Singulair)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Escitalopram (generic for Lexapro)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Carvedilol (generic for Coreg)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Alprazolam (generic for Xanax)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Warfarin (generic for Coumadin)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Meloxicam (generic for Mobic)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Clopidogrel (generic for Plavix)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amoxicillin/Potassium Clavulanate ER (generic for Augmentin XR)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Allopurinol (generic for Zyloprim)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Bupropion (generic for Wellbutrin)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Lisinopril/HCTZ (generic for Zestoretic)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Citalopram (generic for Celexa)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Losartan Potassium (generic for Cozaar)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Atenolol (generic for Tenormin)')"); 
			// Names are free text: most pair a generic name with a brand in parentheses, while
			// some, like this one, are a brand name alone.
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Cialis')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Duloxetine (Cymbalta)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fluoxetine (generic for Prozac)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fenofibrate (generic for Tricor)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Crestor')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Ventolin')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Venlafaxine (generic for Effexor)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amphetamine/Dextroamphetamine (generic for Adderall)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Cyclobenzaprine (generic for Flexeril)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Trazodone (generic for Oleptro)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Methylprednisolone (generic for Medrol)')"); 
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Potassium Chloride (generic for Klor-Con)')"); 
			
			// Logged on the seeding branch, which is the branch a fresh file takes, since TopMedi
			// was created by the IF NOT EXISTS statement just above.
			Logger.infoLog(TAG, "Record added into TblTopMed");
		}else{
			// Reached only if TopMedi already held rows when onCreate ran.
			Logger.infoLog(TAG, "Record already present  into TblTopMed");
		}

		// Logged after every table and seed row has been written. The surrounding transaction
		// opened by SQLiteOpenHelper commits only after onCreate returns normally.
		Logger.infoLog(TAG, "Table Created");
		Logger.infoLog(TAG, "Table Created");
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is lower than Version, passing that
	 * stored value as oldVersion. It does not branch on particular old versions. First it ensures
	 * the shared tables, Query and the two lookup lists exist. Then, under newVersion >
	 * oldVersion, it recreates absent base tables and adds each absent column it checks for. Every
	 * step tests for existence first, so rerunning it changes nothing. Upgraded files match the
	 * onCreate schema except for the position of appended columns.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// These IF NOT EXISTS statements run on every call, before the version check, and each
		// repeats the onCreate definition. A file lacking a shared table gains it empty. One that
		// already has it keeps its rows and current columns; of the shared tables, only
		// MedicineShared also gets a later column check.
		db.execSQL("CREATE TABLE IF NOT EXISTS FamilyHistoryShared("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "illness TEXT" + ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS EmergencyContactShared("
				+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
				+ "name TEXT," + "relationship TEXT," + "phone TEXT,"
				+ "email TEXT," + "image_filename TEXT," + "image BLOB" + ")");
		
		// Same definition as ImmunizationShared in onCreate, with IF NOT EXISTS added so an
		// existing table with rows is left alone.
		db.execSQL("Create table IF NOT EXISTS ImmunizationShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "immunization TEXT,"
				+ "immunization_type TEXT," + "facility_name TEXT,"
				+ "date TEXT" + ")");
		
		// Created empty here as in onCreate; only DoctorSpecialty is seeded further down.
		db.execSQL("Create TABLE IF NOT EXISTS DoctorSpecialtyShared("
				+ "id INTEGER PRIMARY KEY," + "specialty TEXT" +  ")");
		
		// Keeps HealthFacility's column names, including faclity_name, so the shared and base
		// tables stay readable by the same column names.
		db.execSQL("Create table IF NOT EXISTS HealthFacilityShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "faclity_name TEXT," + "address TEXT,"
				+ "phone TEXT," + "surgery_id INTEGER," + "surgery_name TEXT,"
				+ "date TEXT," + "date_admitted TEXT,"
				+ "date_discharged TEXT," + "doctor_id INTEGER,"
				+ "doctor_name TEXT" + ")");
		
		db.execSQL("Create table IF NOT EXISTS SurgeryHistoryShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "date_admission DATETIME,"
				+ "date_released DATETIME," + "place TEXT,"
				+ "doctors_name TEXT," + "implants TEXT," + "surgery TEXT"
				+ ")");
		
		
		// Includes allergy_type and treatment from the start, so a newly created AllergiesShared
		// never needs the column additions that Allergies may get below.
		db.execSQL("Create table IF NOT EXISTS AllergiesShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "notes TEXT," + "allergy_type TEXT,"
				+ "treatment TEXT," + "allergy TEXT" + ")");
		
		db.execSQL("Create table IF NOT EXISTS SymptomListShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "symptom TEXT" + ")");
		
		db.execSQL("Create table IF NOT EXISTS MedicalHistoryShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "year TEXT," + "symptom TEXT" + ")");
		
		db.execSQL("Create table IF NOT EXISTS InsuranceShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_id INTEGER," + "company_name TEXT,"
				+ "telephone TEXT," + "insured TEXT," + "member_id TEXT,"+ "member_id2 TEXT,"+ "bin TEXT,"+ "grp TEXT,"
				+ "valid_until DATETIME" + ")");
		
		// Matches Doctor in onCreate; like it, this table has no user_id column.
		db.execSQL("CREATE TABLE IF NOT EXISTS DoctorShared("
				+ "id INTEGER PRIMARY KEY," + "doctor_name TEXT,"
				+ "specialty TEXT," + "email TEXT," + "is_primary INTEGER,"
				+ "phone TEXT," + "address TEXT," + "city TEXT,"
				+ "state TEXT," + "zip_code TEXT," + "notes TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "image_filename TEXT," + "image BLOB," + "Extra TEXT" + ")");
		
		// Only the table is created. The three seed users that onCreate inserts into User are not
		// copied into UserShared on either path.
		db.execSQL("Create table IF NOT EXISTS UserShared(" + "id INTEGER PRIMARY KEY,"
				+ "user_name TEXT," + "isActive TEXT," + "birthdate TEXT,"
				+ "phone TEXT," + "email TEXT," + "address TEXT,"
				+ "city TEXT," + "state TEXT," + "zip_code TEXT,"+"gender TEXT," + "blood_type TEXT,"+ "image BLOB,"
				+ "image_filename TEXT," + "notification TEXT,"
				+ "date_created TEXT," + "date_modified TEXT,"
				+ "Extra TEXT" + ")");
		
		// Gives upgraded files the Query table that onCreate builds for new ones, with the same
		// five columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS Query(id INTEGER PRIMARY KEY,uid INTEGER,query TEXT,datetime DATETIME,Extra TEXT)");
		
		// Includes color from the start, so the later color check on MedicineShared adds the
		// column only to a copy created before this definition had it.
		db.execSQL("CREATE TABLE IF NOT EXISTS MedicineShared(" + "id INTEGER PRIMARY KEY,"
				+ "uid INTEGER," + "name TEXT," + "does_amount TEXT,"
				+ "does_per_day TEXT," + "stop INTEGER," + "note TEXT"
				+ "," + "w_insurance TEXT" + "," + "wo_insurance TEXT"
				+ "," + "start_time DATETIME" + "," + "at TEXT" + ","
				+ "schedule TEXT" + "," + "status TEXT" + ","
				+ "created_date TEXT" + "," + "medicine_notes TEXT" + ","
				+ "medicine_repeat TEXT" + "," + "image_filename TEXT"
				+ "," + "image BLOB" + "," + "doctor TEXT" + ","
				
				+ "rx_number TEXT" + "," + "pills_on_hand TEXT" + "," + "expiration_date TEXT" + ","
				+ "number_refills_before TEXT" + "," + "pharmacy_code TEXT" + "," + "store_number TEXT" + ","
				+ "prescriber_id TEXT" + "," + "before_refill_date TEXT" + "," + "pharmacist_name TEXT" + ","	
				
				+ "take_as_needed TEXT" + "," + "disable_edit TEXT" + ","
				+ "specific_time TEXT" + "," + "Extra TEXT" + "," +"color TEXT"
				 + ")");
		
		// Same column list as Schedule in onCreate. Schedule itself is never created in onUpgrade;
		// it only receives a column check below.
		db.execSQL("CREATE TABLE IF NOT EXISTS ScheduleShared(" + "id INTEGER PRIMARY KEY,"
				+ "mid INTEGER," + "uid INTEGER," + "date DATETIME,"
				+ "taken_date TEXT," + "dose_qty TEXT," + "does_amount TEXT,"
				+ "time TEXT," + "timestamp DATETIME," + "status TEXT,"
				+ "taken_time TEXT," + "taken_timestamp DATETIME,"
				+ "Extra TEXT" + ")");
		
		// TopMedi is created and seeded outside the version block, so it is ensured on every call
		// regardless of the version numbers passed in.
		db.execSQL("CREATE TABLE IF NOT EXISTS TopMedi(id INTEGER PRIMARY KEY,name TEXT)");

		// Seeds only when TopMedi is empty. An upgrade such as 91 to 92 on a file that already
		// holds the 50 names finds getCount() at 50 and only logs, so repeated upgrades never
		// duplicate the list. The names and order match onCreate, so a table seeded here from
		// empty gets the same ids 1 to 50 as a new install.
		Cursor c = db.rawQuery("SELECT * FROM TopMedi", null);

		if (c.getCount() == 0) {
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Atorvastatin Calcium(generic of Lipitor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Levothyroxine (generic of Synthroid)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Lisinopril (generic of Prinivil)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Omeprazole (generic of Prilosec)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metformin (generic for Glucophage)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amlodipine (generic for Norvasc)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Simvastatin (generic for Zocor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Hydrocodone/Acetaminophen (generic for Lortab)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metoprolol ER (generic for Toprol XL)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Losartan (generic for Cozaar)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Azithromycin (generic for Zithromax)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Zolpidem (generic for Ambien)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Hydrochlorothiazide (generic for Microzide)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Furosemide (generic for Lasix)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Metoprolol (generic for Lopressor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Pantoprazole (generic for Protonix)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Gabapentin (generic for Neurontin)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amoxicillin (generic for Amoxil)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Prednisone (generic for Deltasone)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Sertraline (generic for Zoloft)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Tamsulosin (generic for Flomax)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fluticasone (generic for Flonase)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Pravastatin (generic for Pravachol)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Tramadol (generic for Ultram)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Montelukast (generic for Singulair)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Escitalopram (generic for Lexapro)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Carvedilol (generic for Coreg)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Alprazolam (generic for Xanax)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Warfarin (generic for Coumadin)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Meloxicam (generic for Mobic)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Clopidogrel (generic for Plavix)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amoxicillin/Potassium Clavulanate ER (generic for Augmentin XR)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Allopurinol (generic for Zyloprim)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Bupropion (generic for Wellbutrin)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Lisinopril/HCTZ (generic for Zestoretic)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Citalopram (generic for Celexa)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Losartan Potassium (generic for Cozaar)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Atenolol (generic for Tenormin)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Cialis')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Duloxetine (Cymbalta)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fluoxetine (generic for Prozac)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Fenofibrate (generic for Tricor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Crestor')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Ventolin')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Venlafaxine (generic for Effexor)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Amphetamine/Dextroamphetamine (generic for Adderall)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Cyclobenzaprine (generic for Flexeril)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Trazodone (generic for Oleptro)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Methylprednisolone (generic for Medrol)')");
			db.execSQL("INSERT INTO TopMedi(name) VALUES ('Potassium Chloride (generic for Klor-Con)')");
		} else {
			// Reached whenever TopMedi already has at least one row, whether those rows came from
			// onCreate or from an earlier upgrade.
			Logger.infoLog(TAG, "Record already present  into TblTopMed");
		}
		
		// DoctorSpecialty gets the same create-then-seed step on every call, with the identical 32
		// names in the same order as onCreate.
		db.execSQL("Create TABLE IF NOT EXISTS DoctorSpecialty("
				+ "id INTEGER PRIMARY KEY," + "specialty TEXT" +  ")");

    	// Seeds only if the table has no rows. A user who already has specialties, default or
    	// added, keeps them and receives no extra defaults, while a table that is empty at upgrade
    	// time is filled with all 32.
    	Cursor cursor = db.rawQuery("SELECT * FROM DoctorSpecialty", null);
    	if ( cursor.getCount() == 0 ) {
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Audiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Allergist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Anesthesiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Anesthesiologists')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Cardiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Dentist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Dermatologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Endocrinologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Epidemiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Gynecologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Immunologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Infectious Disease Specialist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Internal Medicine Specialist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Medical Geneticist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Microbiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neonatologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neurologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Neurosurgeon')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Obstetrician')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Oncologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Orthopedic Surgeon')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('ENT Specialist')"); //ENT stands for ear, nose and throat
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Pediatrician')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Physiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Plastic Surgeon')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Podiatrist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Psychiatrist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Pulmonologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Radiologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Rheumatologist')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Surgeon')");
	    	db.execSQL("INSERT INTO DoctorSpecialty(specialty) VALUES ('Urologist')");
    	}
		 
		// When SQLiteOpenHelper calls onUpgrade this condition holds, since downgrades go to
		// onDowngrade. It matters only if onUpgrade is called directly with equal or lower
		// numbers; then just the unconditional steps above run.
		if (newVersion > oldVersion) {

			// This upgrade-path ShareSetting omits sharer_user_name, which the onCreate version
			// declares right after uid. The column check at the end of this block appends it, so
			// on upgraded files sharer_user_name comes last instead of third.
			db.execSQL("CREATE TABLE IF NOT EXISTS ShareSetting("
					+ "id INTEGER PRIMARY KEY," + "uid INTEGER,"
					+ "email TEXT," + "code TEXT," + "date_invited TEXT,"
					+ "address TEXT," + "phc_data INTEGER,"
					+ "summary_data INTEGER," + "vitals_data INTEGER" + ")");

			// From here on, each base table that may be absent from an older file is created in
			// its current shape, and existing tables are left as they are. These statements must
			// come before the column checks, because each check's SELECT throws if its table does
			// not exist.
			db.execSQL("CREATE TABLE IF NOT EXISTS TblPharmacy("
					+ "id INTEGER PRIMARY KEY," + "pharmacy_name TEXT,"
					+ "pharmacy_code TEXT," + "pharmacist_name TEXT,"
					+ "is_primary INTEGER," + "store_number TEXT,"
					+ "phone TEXT," + "address TEXT," + "city TEXT,"
					+ "state TEXT," + "zip_code TEXT," + "notes TEXT,"
					+ "date_created TEXT," + "date_modified TEXT,"
					+ "image_filename TEXT," + "image BLOB," + "Extra TEXT"
					+ ")");

			// An Insurance table created here already has bin, member_id2 and grp, so their later
			// checks find them and skip the ALTERs.
			db.execSQL("CREATE TABLE IF NOT EXISTS Insurance("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "company_name TEXT," + "telephone TEXT,"
					+ "insured TEXT," + "member_id TEXT,"
					+ "member_id2 TEXT," + "bin TEXT," + "grp TEXT,"
					+ "valid_until DATETIME" + ")");

			// A MedicalHistory table created here already includes year, so the year check below
			// alters only a table kept from an older file.
			db.execSQL("CREATE TABLE IF NOT EXISTS MedicalHistory("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "year TEXT," + "symptom TEXT" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS SymptomList("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "symptom TEXT" + ")");

			// A SurgeryHistory table created here already has place, doctors_name and implants,
			// which the later checks otherwise add one by one.
			db.execSQL("CREATE TABLE IF NOT EXISTS SurgeryHistory("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "date_admission DATETIME," + "date_released DATETIME,"
					+ "place TEXT," + "doctors_name TEXT,"
					+ "implants TEXT," + "surgery TEXT" + ")");
			
			// Created with date, date_admitted and date_discharged already present; the three
			// HealthFacility checks below add them only to an older table.
			db.execSQL("CREATE TABLE IF NOT EXISTS HealthFacility("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "faclity_name TEXT," + "address TEXT,"
					+ "phone TEXT," + "surgery_id INTEGER," + "surgery_name TEXT,"
					+ "date TEXT," + "date_admitted TEXT,"
					+ "date_discharged TEXT," + "doctor_id INTEGER,"
					+ "doctor_name TEXT" + ")");

			// The EmailNotification definition here includes every column that the checks below
			// may add, from chkboxVital through chkboxIncludeScheduledVitals.
			db.execSQL("CREATE TABLE IF NOT EXISTS EmailNotification("
					+ "id INTEGER PRIMARY KEY," + "email TEXT,"
					+ "chkboxTime TEXT," + "chkboxSched TEXT,"
					+ "chkboxVital TEXT," + "time TEXT,"
					+ "is_sms_enabled TEXT," + "country_code TEXT,"
					+ "sms_number TEXT," + "chkboxMissed TEXT,"
					+ "chkboxEndOfDayTaken TEXT,"
					+ "chkboxIncludeAllUsers TEXT,"
					+ "chkboxIncludeScheduledVitals TEXT" + ")");

			// Immunization receives no column checks, so an older Immunization table keeps exactly
			// the columns it has.
			db.execSQL("CREATE TABLE IF NOT EXISTS Immunization("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "immunization TEXT," + "immunization_type TEXT,"
					+ "facility_name TEXT," + "date TEXT" + ")");
			
			
			// TestsShared is created inside the version block, unlike the other shared tables
			// above. Its base table Test is never created in onUpgrade and is only altered further
			// down.
			db.execSQL("Create table IF NOT EXISTS TestsShared(" + "id INTEGER PRIMARY KEY,"
					+ "uid INTEGER," + "test TEXT," + "result TEXT,"
					+ "date DATETIME," + "timestamp DATETIME," + "time TEXT,"
					+ "Extra TEXT," + "unit TEXT," + "image BLOB,"
					+ "image_filename TEXT,"+"notes TEXT"
					+ ")");

			// A new Allergies table gets notes, allergy_type and treatment here; the combined
			// allergy_type check below matters only for a table carried over.
			db.execSQL("CREATE TABLE IF NOT EXISTS Allergies("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "notes TEXT," + "allergy_type TEXT,"
					+ "treatment TEXT," + "allergy TEXT" + ")");

			// Recreates Doctor only when absent, with no column checks afterwards, so an existing
			// Doctor table is never reshaped by this method.
			db.execSQL("CREATE TABLE IF NOT EXISTS Doctor("
					+ "id INTEGER PRIMARY KEY," + "doctor_name TEXT,"
					+ "specialty TEXT," + "email TEXT," + "is_primary INTEGER,"
					+ "phone TEXT," + "address TEXT," + "city TEXT,"
					+ "state TEXT," + "zip_code TEXT," + "notes TEXT,"
					+ "date_created TEXT," + "date_modified TEXT,"
					+ "image_filename TEXT," + "image BLOB," + "Extra TEXT"
					+ ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS EmergencyContact("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "name TEXT," + "relationship TEXT," + "phone TEXT,"
					+ "email TEXT," + "image_filename TEXT," + "image BLOB"
					+ ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS FamilyHistory("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "name TEXT," + "relationship TEXT," + "illness TEXT"
					+ ")");

			// A NotificationLogs table created here already has scheduled_times and time_received;
			// both are otherwise added by separate checks below.
			db.execSQL("CREATE TABLE IF NOT EXISTS NotificationLogs("
					+ "id INTEGER PRIMARY KEY," + "schedule_id INTEGER,"
					+ "mid INTEGER," + "date DATETIME," + "time TEXT,"
					+ "is_alarm_triggered TEXT," + "is_email_sent TEXT,"
					+ "email_notification_setting TEXT,"
					+ "email_and_option TEXT," + "scheduled_times TEXT,"
					+ "timestamp DATETIME," + "medicine_name TEXT,"
					+ "time_received DATETIME" + ")");

			// Same AnnouncementsLogs schema as onCreate, matching the TblAnnouncementLogs constant
			// string, which is spelled with an s.
			db.execSQL("CREATE TABLE IF NOT EXISTS AnnouncementsLogs("
					+ "id INTEGER PRIMARY KEY," + "announcementid INTEGER,"
					+ "timestamp TEXT," + "timesviewed INTEGER" + ")");

			// A PharmacyUsers table created here includes prescriber_code, so that column's check
			// later changes only an older table.
			db.execSQL("CREATE TABLE IF NOT EXISTS PharmacyUsers("
					+ "id INTEGER PRIMARY KEY," + "user_id INTEGER,"
					+ "pharmacy_id INTEGER," + "prescriber_code TEXT,"
					+ "date_created TEXT," + "date_modified TEXT" + ")");

			// VitalDiary and CustomVital receive no column checks; this create is their only
			// upgrade step.
			db.execSQL("CREATE TABLE IF NOT EXISTS VitalDiary("
					+ "id INTEGER PRIMARY KEY," + "uid INTEGER,"
					+ "notes TEXT," + "date DATETIME,"
					+ "timestamp DATETIME" + ")");

			db.execSQL("Create TABLE IF NOT EXISTS CustomVital("
					+ "id INTEGER PRIMARY KEY," + "uid INTEGER,"
					+ "test TEXT," + "unit TEXT," + "image BLOB,"
					+ "image_filename TEXT," + "Extra TEXT" + ")");
			
			// Each of these two creates is wrapped so that an SQLException is caught and ignored.
			// The upgrade then continues to the column checks instead of propagating the error and
			// rolling back.
			try{

				db.execSQL("CREATE TABLE IF NOT EXISTS tblapphistory(id INTEGER PRIMARY KEY, version TEXT)");
			}catch(SQLException e){}
		
			try{

				db.execSQL("CREATE TABLE IF NOT EXISTS tblfeatures( subsdate TEXT)");
			}catch(SQLException e){}
			
			// add columns missing from tables created by older versions
			Cursor cursor1 = db.rawQuery("SELECT * FROM Medicine", null);
			// Each check runs SELECT * only to read the result's column names. getColumnIndex
			// returns -1 for a name the table lacks, and the names are known even when the table
			// has no rows, so empty tables are handled like full ones. ADD COLUMN appends the
			// column with null in every existing row. Medicine, Schedule, User, DefineMealTime and
			// Test are never created in onUpgrade, so their checks rely on onCreate having built
			// them.
			if (cursor1.getColumnIndex("medicine_notes") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN medicine_notes TEXT");
			}

			// Only a NotificationLogs table kept from an older file can lack scheduled_times,
			// since the one created above declares it.
			cursor1 = db.rawQuery("SELECT * FROM NotificationLogs", null);
			if (cursor1.getColumnIndex("scheduled_times") < 0) {
				db.execSQL("ALTER TABLE NotificationLogs ADD COLUMN scheduled_times TEXT");
			}

			// Schedule is only altered here, never created, so this check needs the table that
			// onCreate made.
			cursor1 = db.rawQuery("SELECT * FROM Schedule", null);
			if (cursor1.getColumnIndex("does_amount") < 0) {
				db.execSQL("ALTER TABLE Schedule ADD COLUMN does_amount TEXT");
			}

			cursor1 = db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("medicine_repeat") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN medicine_repeat TEXT");
			}

			// image_filename and image are tested separately, so a Medicine table that has one but
			// not the other gains only the absent one.
			cursor1 = db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("image_filename") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN image_filename TEXT");
			}

			cursor1 = db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("image") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN image BLOB");
			}
			

			// Existing meal-time rows get null in mid_morning, mid_afternoon and custom. This path
			// writes no default times such as '10:00 am' into them, unlike the onCreate seed.
			cursor1 = db.rawQuery("SELECT * FROM DefineMealTime", null);
			if (cursor1.getColumnIndex("mid_morning") < 0) {
				db.execSQL("ALTER TABLE DefineMealTime ADD COLUMN mid_morning TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM DefineMealTime", null);
			if (cursor1.getColumnIndex("mid_afternoon") < 0) {
				db.execSQL("ALTER TABLE DefineMealTime ADD COLUMN mid_afternoon TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM DefineMealTime", null);
			if (cursor1.getColumnIndex("custom") < 0) {
				db.execSQL("ALTER TABLE DefineMealTime ADD COLUMN custom TEXT");
			}
			
			// The checks from doctor to pharmacist_name add Medicine's columns in the same
			// relative order as the onCreate definition, although each appended column lands after
			// whatever columns the older table already had.
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("doctor") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN doctor TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("rx_number") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN rx_number TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("pills_on_hand") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN pills_on_hand TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("expiration_date") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN expiration_date TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("number_refills_before") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN number_refills_before TEXT");
			}
			
			// evening is checked after mid_morning, mid_afternoon and custom, yet onCreate
			// declares it before bedtime. A table that gains all four ends with evening last.
			cursor1 = 	db.rawQuery("SELECT * FROM DefineMealTime", null);
			if (cursor1.getColumnIndex("evening") < 0) {
				db.execSQL("ALTER TABLE DefineMealTime ADD COLUMN evening TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("pharmacy_code") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN pharmacy_code TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("store_number") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN store_number TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("prescriber_id") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN prescriber_id TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("before_refill_date") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN before_refill_date TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			if (cursor1.getColumnIndex("pharmacist_name") < 0) {
				db.execSQL("ALTER TABLE Medicine ADD COLUMN pharmacist_name TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			// color is the last Medicine column in onCreate. MedicineShared receives the same
			// check next, the only column check made on a shared table.
			if (cursor1.getColumnIndex("color")<0){
				db.execSQL("ALTER TABLE Medicine ADD COLUMN color TEXT");
			}

			// Applies to a MedicineShared table that existed before this method's unconditional
			// MedicineShared create, which already declares color.
			cursor1 = 	db.rawQuery("SELECT * FROM MedicineShared", null);
			if (cursor1.getColumnIndex("color")<0){
				db.execSQL("ALTER TABLE MedicineShared ADD COLUMN color TEXT");
			}
			
			// User gains its profile columns one check at a time. Existing users, including seed
			// ids 1 to 3, get null in each added column.
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("birthdate")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN birthdate TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("phone")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN phone TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("email")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN email TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("address")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN address TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("city")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN city TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("zip_code")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN zip_code TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("date_created")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN date_created TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("date_modified")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN date_modified TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("image")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN image BLOB");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("image_filename")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN image_filename TEXT");
			}
			
			// state is checked after the address, date and image fields, so on a fully upgraded
			// User table it follows image_filename instead of city as in onCreate.
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);	
			if (cursor1.getColumnIndex("state")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN state TEXT");
			}

			// TblPharmacy is created whole above when absent, so these four checks change only a
			// table kept from an older file.
			cursor1 = 	db.rawQuery("SELECT * FROM TblPharmacy", null);	
			if (cursor1.getColumnIndex("state")<0){
				db.execSQL("ALTER TABLE TblPharmacy ADD COLUMN state TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM TblPharmacy", null);	
			if (cursor1.getColumnIndex("pharmacist_name")<0){
				db.execSQL("ALTER TABLE TblPharmacy ADD COLUMN pharmacist_name TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM TblPharmacy", null);
			if (cursor1.getColumnIndex("image")<0){
				db.execSQL("ALTER TABLE TblPharmacy ADD COLUMN image BLOB");
			}
			cursor1 = 	db.rawQuery("SELECT * FROM TblPharmacy", null);
			if (cursor1.getColumnIndex("image_filename")<0){
				db.execSQL("ALTER TABLE TblPharmacy ADD COLUMN image_filename TEXT");
			}
			
			// prescriber_code is the only column ever added to PharmacyUsers by this method.
			cursor1 = 	db.rawQuery("SELECT * FROM PharmacyUsers", null);
			
			if (cursor1.getColumnIndex("prescriber_code")<0){
				db.execSQL("ALTER TABLE PharmacyUsers ADD COLUMN prescriber_code TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			// Added with null for every existing user. onCreate gives only user id 2 the value
			// 'on', and this path sets no value, including for that user.
			if (cursor1.getColumnIndex("notification")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN notification TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("gender")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN gender TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM User", null);
			
			if (cursor1.getColumnIndex("blood_type")<0){
				db.execSQL("ALTER TABLE User ADD COLUMN blood_type TEXT");
			}
			
			// take_as_needed, disable_edit and specific_time come just before Extra and color in
			// onCreate's Medicine, but here they are appended after color if that was added first.
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			
			if (cursor1.getColumnIndex("take_as_needed")<0){
				db.execSQL("ALTER TABLE Medicine ADD COLUMN take_as_needed TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			
			if (cursor1.getColumnIndex("disable_edit")<0){
				db.execSQL("ALTER TABLE Medicine ADD COLUMN disable_edit TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Medicine", null);
			
			if (cursor1.getColumnIndex("specific_time")<0){
				db.execSQL("ALTER TABLE Medicine ADD COLUMN specific_time TEXT");
			}
			
			// bin, member_id2 and grp are appended in that order, while onCreate declares
			// member_id2 before bin.
			cursor1 = 	db.rawQuery("SELECT * FROM Insurance", null);
			if (cursor1.getColumnIndex("bin")<0){
				db.execSQL("ALTER TABLE Insurance ADD COLUMN bin TEXT");
			}

			cursor1 = 	db.rawQuery("SELECT * FROM Insurance", null);
			if (cursor1.getColumnIndex("member_id2")<0){
				db.execSQL("ALTER TABLE Insurance ADD COLUMN member_id2 TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Insurance", null);
			if (cursor1.getColumnIndex("grp")<0){
				db.execSQL("ALTER TABLE Insurance ADD COLUMN grp TEXT");
			}
			
			// Test is altered but never created here, unlike TestsShared above, so these four
			// checks depend on the Test table from onCreate.
			cursor1 = 	db.rawQuery("SELECT * FROM Test", null);
			if (cursor1.getColumnIndex("unit")<0){
				db.execSQL("ALTER TABLE Test ADD COLUMN unit TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Test", null);
			if (cursor1.getColumnIndex("image")<0){
				db.execSQL("ALTER TABLE Test ADD COLUMN image BLOB");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Test", null);
			if (cursor1.getColumnIndex("image_filename")<0){
				db.execSQL("ALTER TABLE Test ADD COLUMN image_filename TEXT");
			}
			
			cursor1 = 	db.rawQuery("SELECT * FROM Test", null);
			if (cursor1.getColumnIndex("notes")<0){
				db.execSQL("ALTER TABLE Test ADD COLUMN notes TEXT");
			}
			
			// place, doctors_name and implants are each added alone. The surgery column they sit
			// beside in onCreate has no check, so it must already exist.
			cursor1 = db.rawQuery("SELECT * FROM SurgeryHistory", null);
			if (cursor1.getColumnIndex("place") < 0) {
				db.execSQL("ALTER TABLE SurgeryHistory ADD COLUMN place TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM SurgeryHistory", null);
			if (cursor1.getColumnIndex("doctors_name") < 0) {
				db.execSQL("ALTER TABLE SurgeryHistory ADD COLUMN doctors_name TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM SurgeryHistory", null);
			if (cursor1.getColumnIndex("implants") < 0) {
				db.execSQL("ALTER TABLE SurgeryHistory ADD COLUMN implants TEXT");
			}
			
			// The three HealthFacility date columns are added as TEXT, matching their onCreate
			// declarations.
			cursor1 = db.rawQuery("SELECT * FROM HealthFacility", null);
			if (cursor1.getColumnIndex("date") < 0) {
				db.execSQL("ALTER TABLE HealthFacility ADD COLUMN date TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM HealthFacility", null);
			if (cursor1.getColumnIndex("date_admitted") < 0) {
				db.execSQL("ALTER TABLE HealthFacility ADD COLUMN date_admitted TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM HealthFacility", null);
			if (cursor1.getColumnIndex("date_discharged") < 0) {
				db.execSQL("ALTER TABLE HealthFacility ADD COLUMN date_discharged TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM Allergies", null);
			if (cursor1.getColumnIndex("notes") < 0) {
				db.execSQL("ALTER TABLE Allergies ADD COLUMN notes TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM Allergies", null);
			// allergy_type decides both ALTERs: when it is absent, treatment is added too without
			// its own check. This relies on treatment being absent whenever allergy_type is. If
			// treatment existed alone, the second ALTER would throw a duplicate-column
			// SQLException and roll back the upgrade.
			if (cursor1.getColumnIndex("allergy_type") < 0) {
				db.execSQL("ALTER TABLE Allergies ADD COLUMN allergy_type TEXT");
				db.execSQL("ALTER TABLE Allergies ADD COLUMN treatment TEXT");
			}
			
			// The EmailNotification checks add, in order, chkboxVital, time, is_sms_enabled,
			// country_code, sms_number and the three later checkbox columns, each with null for
			// existing settings rows.
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("chkboxVital") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN chkboxVital TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("time") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN time TEXT");
			}
			
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("is_sms_enabled") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN is_sms_enabled TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("country_code") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN country_code TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("sms_number") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN sms_number TEXT");
			}

			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("chkboxEndOfDayTaken") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN chkboxEndOfDayTaken TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("chkboxIncludeAllUsers") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN chkboxIncludeAllUsers TEXT");
			}
			cursor1 = db.rawQuery("SELECT * FROM EmailNotification", null);
			if (cursor1.getColumnIndex("chkboxIncludeScheduledVitals") < 0) {
				db.execSQL("ALTER TABLE EmailNotification ADD COLUMN chkboxIncludeScheduledVitals TEXT");
			}
			
			// year is the only column added to MedicalHistory here; user_id and symptom must
			// already exist.
			cursor1 = db.rawQuery("SELECT * FROM MedicalHistory", null);
			if (cursor1.getColumnIndex("year") < 0) {
				db.execSQL("ALTER TABLE MedicalHistory ADD COLUMN year TEXT");
			}
			
			// Added as DATETIME, the same declared type as in onCreate, so stored values get
			// numeric affinity.
			cursor1 = db.rawQuery("SELECT * FROM NotificationLogs", null);
			if (cursor1.getColumnIndex("time_received") < 0) {
				db.execSQL("ALTER TABLE NotificationLogs ADD COLUMN time_received DATETIME");
			}
			
			// This check appends sharer_user_name to any ShareSetting table that lacks it,
			// including the one created without it at the top of this block. On such tables the
			// column comes after vitals_data instead of after uid.
			cursor1 = db.rawQuery("SELECT * FROM ShareSetting", null);
			if (cursor1.getColumnIndex("sharer_user_name") < 0) {
				db.execSQL("ALTER TABLE ShareSetting ADD COLUMN sharer_user_name TEXT");
			}
			

		}
	}

}
