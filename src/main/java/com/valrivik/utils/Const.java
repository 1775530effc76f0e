package com.valrivik.utils;

public class Const {
    /**
     * The server every URL below lives on (scheme and host, no trailing '/'). It is read once from
     * the system property "valrivik.server", so a run or a test can point the whole app at another
     * server, e.g. -Dvalrivik.server=http://localhost:8080
     */
    public static final String SERVER = System.getProperty("valrivik.server", "https://www.appbackend.example");
    /**
     * Base URL of the Retrofit clients; the paths in services.Api start with '/'.
     */
    public static final String BASE_URL = SERVER + "/";
    /**
     * Every .php endpoint except REGISTRATION and the report endpoints below ends in '?', so a
     * query string can be appended straight after it; the addresses of files take none.
     */
    public static final String GET_QUERY = SERVER + "/MST1/admin/wsgetquery.php?";
    public static final String UPLOAD_QUERY = SERVER + "/MST1/admin/wsupdatequery.php?";
    public static final String SMS_NOTIFICATION = SERVER + "/MST1/sms/send.php?";
    public static final String EMAIL_NOTIFICATION = SERVER + "/MST1/admin/emailnotification.php?";
    public static final String EMAIL_NOTIFICATION_TAKEN = SERVER + "/MST1/admin/emailnotification_taken.php?";
    public static final String LOGIN = SERVER + "/MST1/admin/wslogin.php?";
    public static final String REGISTRATION = SERVER + "/MST1/admin/wsregistration.php";
    public static final String FORGOT_PASSWORD = SERVER + "/MST1/admin/wsforgotpassword.php?";
    public static final String GET_MED_ID = SERVER + "/MST1/admin/wsaddeditmedicin.php?";
    public static final String CHECK_VERSION = SERVER + "/MST1/admin/check_version.php?";
    public static final String GET_RESEND_VERIFICATION = SERVER + "/MST1/admin/wsresendverification.php?";
    public static final String UPLOAD_FILE = SERVER + "/MST1/admin/uploadandrodfile.php?";
    public static final String UPLOAD_FILE2 = SERVER + "/MST1/admin/newuploadandrodfile.php?";
    public static final String FIRST_TIME_UPLOAD_FILE = SERVER + "/MST1/admin/wsuploadfile.php?";
    public static final String GET_FILE = SERVER + "/MST1/admin/wsgetfilelist.php?";
    public static final String GET_USER_DATA = SERVER + "/MST1/admin/wsgetuserdata.php?";
    public static final String TEST_EMAIL_NOTIFICATION = SERVER + "/MST1/admin/testemailnotification.php?";
    public static final String SMS_START_VERIFICATION = SERVER + "/MST1/sms/start_verification.php?";
    public static final String SMS_VERIFY_CODE = SERVER + "/MST1/sms/verify_code.php?";
    public static final String SHARE_INVITATION = SERVER + "/MST1/admin/process_share_invitation.php?";
    public static final String REMOVE_SHARING_ACCESS = SERVER + "/MST1/admin/remove_sharing_access.php?";
    public static final String GET_SHARED_CATEGORY = SERVER + "/MST1/admin/get_shared_category.php?";
    public static final String PRINT_PHC = SERVER + "/MST1/admin/TCPDF/examples/generate_print_phc.php?";
    public static final String PRINT_PHC_FILE = SERVER + "/MST1/admin/TCPDF/examples/userPrint/printPHC.pdf";
    /**
     * The report endpoints take a JSON body and have no '?'.
     */
    public static final String REPORT_PDF = SERVER + "/MST1/admin/TCPDF/examples/generate_pdf.php";
    public static final String REPORT_EXCEL = SERVER + "/MST1/admin/generate_excel.php";
    public static final String VERSION_FILE = SERVER + "/apk/mst_version.json";
    public static final String EXCEL_TEMPLATE = SERVER + "/MST1/template/import_old_meds.xls";
    public static final String BILLING_VALIDATE = SERVER + "/scripts/validate.php?";
    public static final String PHARMACY_TEMPLATE_TEST = SERVER + "/MST1/pharmacy_files/PharmacyTemplate_test.csv";
    /**
     * This base ends in '/', so a stored file name is appended to it with no separator.
     */
    public static final String DISPLAY_FILE_BASE_URL = SERVER + "/MST1/userFile/";
    /**
     * These bases end in '/' as well; a file name is appended to them.
     */
    public static final String REPORT_PDF_BASE_URL = SERVER + "/MST1/admin/TCPDF/examples/reports/";
    public static final String REPORT_EXCEL_BASE_URL = SERVER + "/MST1/admin/reports/";
    public static final String PHARMACY_FILES_BASE_URL = SERVER + "/MST1/pharmacy_files/";
    public static final String PHARMACY_IMAGES_BASE_URL = SERVER + "/MST1/pharmacy_files/default_images/";
}
