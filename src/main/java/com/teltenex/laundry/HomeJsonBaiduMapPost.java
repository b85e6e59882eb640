/*
 * Turns a JSON response into a list of HomeBaiduMapPost entries, each holding a city, country and
 * province.
 */
package com.teltenex.laundry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonBaiduMapPost {
    /**
     * Reads the "result" object, then its "addressComponent" array, building one entry per array
     * element in order. An empty array gives an empty list. A missing key, a wrong type or
     * malformed text returns null rather than a partial list, so callers must check for null.
     */
    public static List<HomeBaiduMapPost> parseJson(String json) {
        List<HomeBaiduMapPost> listbmap = new ArrayList<HomeBaiduMapPost>();
        HomeBaiduMapPost bmap;
        try {
            JSONObject jsonData = new JSONObject(json);
            JSONObject jsonData2 = jsonData.getJSONObject("result");
            JSONArray jayaddress = jsonData2.getJSONArray("addressComponent");
            for (int i = 0; i < jayaddress.length(); i++) {
                bmap = new HomeBaiduMapPost();
                JSONObject jobbmap = jayaddress.getJSONObject(i);
                bmap.setCity(jobbmap.getString("city"));
                bmap.setCountry(jobbmap.getString("country"));
                bmap.setProvince(jobbmap.getString("province"));
                listbmap.add(bmap);
            }
            return listbmap;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return null;
    }
}
