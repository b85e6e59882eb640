/*
 * Holds one static URL string that package code can reassign; it starts empty.
 */
package com.teltenex.laundry;

public class GetServerUrl {
    static String url = "";
    public static String getUrl() {
        return url;
    }

}
