package com.valrivik.utils;

public class Const {
    /**
     * Every endpoint except REGISTRATION ends in '?', so a query string can be appended straight
     * after it.
     */
    public static final String GET_QUERY = "https://www.appbackend.example/MST1/admin/wsgetquery.php?";
    public static final String UPLOAD_QUERY = "https://www.appbackend.example/MST1/admin/wsupdatequery.php?";
    public static final String SMS_NOTIFICATION = "https://www.appbackend.example/MST1/sms/send.php?";
    public static final String EMAIL_NOTIFICATION = "https://www.appbackend.example/MST1/admin/emailnotification.php?";
    public static final String EMAIL_NOTIFICATION_TAKEN = "https://www.appbackend.example/MST1/admin/emailnotification_taken.php?";
    public static final String LOGIN = "https://www.appbackend.example/MST1/admin/wslogin.php?";
    public static final String REGISTRATION = "https://www.appbackend.example/MST1/admin/wsregistration.php";
    public static final String GET_MED_ID = "https://www.appbackend.example/MST1/admin/wsaddeditmedicin.php?";
    public static final String CHECK_VERSION = "https://www.appbackend.example/MST1/admin/check_version.php?";
    public static final String GET_RESEND_VERIFICATION = "https://www.appbackend.example/MST1/admin/wsresendverification.php?";
    public static final String UPLOAD_FILE = "https://www.appbackend.example/MST1/admin/uploadandrodfile.php?";
    public static final String UPLOAD_FILE2 = "https://www.appbackend.example/MST1/admin/newuploadandrodfile.php?";
    public static final String FIRST_TIME_UPLOAD_FILE = "https://www.appbackend.example/MST1/admin/wsuploadfile.php?";
    public static final String GET_FILE = "https://www.appbackend.example/MST1/admin/wsgetfilelist.php?";
    public static final String GET_USER_DATA = "https://www.appbackend.example/MST1/admin/wsgetuserdata.php?";
    public static final String TEST_EMAIL_NOTIFICATION = "https://www.appbackend.example/MST1/admin/testemailnotification.php?";
    /**
     * This base ends in '/', so a stored file name is appended to it with no separator.
     */
    public static final String DISPLAY_FILE_BASE_URL = "https://www.appbackend.example/MST1/userFile/";
}
