/*
 * Specialty id and name pair.
 */
package com.valrivik.modules;

public class DoctorSpecialty {

    public int id;
    public String specialty;
}
