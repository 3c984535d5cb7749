package com.rennelix.androidapp;

/**
 * One country of the country-code picker: its flag image, its name and its dialling code.
 */
public class CountryCodes {

    String image;
    String name;
    String code;
}
