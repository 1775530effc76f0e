/*
 * Medical history line for a user: a symptom and a year, both strings.
 */
package com.valrivik.modules;

public class MedicalHistory {

    public int id, user_id;
    public String symptom, year;
  }
