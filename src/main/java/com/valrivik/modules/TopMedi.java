package com.valrivik.modules;

/**
 * One row of table TopMedi: a commonly used medicine offered in the medicine picker.
 */
public class TopMedi {
    private int id = 0;
    private String name = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
