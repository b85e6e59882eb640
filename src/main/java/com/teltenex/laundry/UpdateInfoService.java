/*
 * Downloads a text file and splits it on "&" into version, description and download URL for an
 * UpdateInfo.
 */
package com.teltenex.laundry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateInfoService {
    Context context;
    
    public UpdateInfoService(Context context){
    }
    
    
    /**
     * The response lines are joined with no separator, because readLine drops line endings. The
     * reader is closed in every case, and network errors are rethrown to the caller.
     */
    public UpdateInfo getUpDateInfo() throws Exception {
        String path = "https://www.app-updates.example/m/worker.apk";
        StringBuffer sb = new StringBuffer();
        BufferedReader xmlReader = null;
        try {
            URL url = new URL(path);
            HttpURLConnection httpUrl = (HttpURLConnection) url
                    .openConnection();
            xmlReader = new BufferedReader(new InputStreamReader(
                    httpUrl.getInputStream()));
            String result = null;
            while ((result = xmlReader.readLine()) != null)
                sb.append(result);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (xmlReader != null) {
                try {
                    xmlReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String temp = sb.toString();
        UpdateInfo info = new UpdateInfo();
        info.setVersion(temp.split("&")[1]);
        info.setDescription(temp.split("&")[2]);
        info.setUrl(temp.split("&")[3]);

        return info;
    }

}
