package com.yourcompany.yoursetting;

// Object class for the list to read and manipulate
public class MainInfo {
    /**
     * Fields start as empty strings, so unset values show blank text instead of null.
     */
    public String title = "";
    public String description = "";
    public String price = "";

    public String text = "";
    public String uri = "";

}
