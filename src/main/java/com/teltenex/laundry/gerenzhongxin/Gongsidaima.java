/*
 * Submits a company code for the current user and closes the screen once the server confirms it.
 * Tapping the confirm view posts the stored username and the entered code, with a progress bar
 * shown meanwhile. An "error" reply shows the server's own text. A "success" reply shows a
 * confirmation and schedules finish() one second later on a Timer thread.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Gongsidaima extends Activity {


    private ProgressBar progressBar;



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gongsidaima);
        // The progress bar is looked up once here, which requires that the layout above has
        // already been set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        View view = findViewById(R.id.haode);
        view.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                jihuo();

            }

        });

    }

    /**

     * Finsh Activity

     */

    public void pop() {


        // One-shot task: each call to pop() creates its own Timer, which calls finish() once after
        // 1000 ms.
        java.util.TimerTask task = new java.util.TimerTask() {


            public void run() {


                finish();


            }


        };


        Timer timer = new Timer();


        timer.schedule(task, 1000);


    }


    /**
     * Sends the code exactly as typed, with no length or format check; an empty field posts an
     * empty string.
     */
    private void jihuo() {



        //Activity is a subclass of Context
        SharedPreferences sharedPreferences = getSharedPreferences("uname",
                Activity.MODE_PRIVATE);

        String username=sharedPreferences.getString("uname", "");


        EditText t = (EditText)findViewById(R.id.edText);


        String url = getResources().getString(R.string.APICompanyCodeURL);
        RequestParams params = new RequestParams();
        params.put("uname", username);
        params.put("code", t.getText().toString());

        progressBar.setVisibility(View.VISIBLE);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressBar.setVisibility(View.GONE);
                String res = new String(response);
                try {
                    JSONObject jsonData = new JSONObject(res);
                    // The value of "error" is shown as the dialog text as it stands; "success" is
                    // checked only for presence, and its value is ignored.
                    if (jsonData.has("error"))
                    {
                        String st =jsonData.getString("error");
                        showMessge(st);
                    }
                    else if(jsonData.has("success"))
                    {
                        showMessge("激活成功");
                        pop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();


                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The error body is not shown; every failure produces the same network-failure
                // dialog.
                progressBar.setVisibility(View.GONE);
                String responsestr = errorResponse != null ? new String(errorResponse) : "";
                showMessge("网络连接失败");
            }
        });

    }




    public void showMessge(String message)

    {


        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).show();

    }

}
