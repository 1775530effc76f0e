/*
 * Insurance record for a user; only member_id has no initializer and starts null.
 */
package com.valrivik.modules;

public class Insurance {

    public int id, user_id;
    public String company_name="", member_id, insured="", valid_until="", telephone="",bin="",grp="";

}
