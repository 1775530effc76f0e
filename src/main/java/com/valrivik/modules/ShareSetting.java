/*
 * Sharing invitation record with email, code and invite date, plus three int fields for phc,
 * summary and vitals data, each 0 by default.
 */
package com.valrivik.modules;

public class ShareSetting {
   public int id;
   public  String email="";
   public int uid=0;
   public String sharer_user_name="";
   public String code="";
   public String date_invited="";
   public int  phc_data=0; public int summary_data=0;public int vitals_data=0;

}
