/*
 * Holds one mutable static string, empty until something assigns it.
 */
package com.obsazo.image;

public class ImageConstant {

    public static String PB_IAMGE_URL = "";

}
