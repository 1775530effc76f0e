/*
 * Medicine record with dose, cost, schedule, prescription and pharmacy fields. Most strings start
 * empty, but does_per_day has no initializer and starts null, and the image bytes start null.
 * dose_qty is a float quantity, while does_amount is free text.
 */
package com.valrivik.modules;

public class Medicine {
    public int id = 0;
   public String name = "";
  public String does_amount = "";
  public String does_per_day;
  public  float dose_qty = 0f;
  public String note="";
  public String w_insurance = "";
   public String wo_insurance = "";
    public int stop,uid;
   public String start_time = "";
    public String at = "";
  public  String  schedule = "";
  public String status = "";
   public String created_date="", Extra="",medicine_notes="", medicine_repeat="", image_filename="";
   public byte[] image = null;
   public String  doctor="",rx_number="",pills_on_hand="", expiration_date="", number_refills_before="", pharmacy_code="", store_number="", prescriber_id="", pharmacist_name="",take_as_needed="",before_refill_date="",disable_edit="",specific_time="";
    public String color = "";
    }
