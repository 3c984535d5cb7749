package com.rennelix.androidapp;

/**
 * One country of the country-code picker: its flag image, its name and its dialling code (by).
 */
public class CountryCodes {

    String image;
    String name;
    String by;
}
