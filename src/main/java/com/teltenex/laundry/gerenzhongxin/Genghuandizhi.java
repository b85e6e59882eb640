/*
 * Lets the user edit their saved address and send it to the server. The screen opens with the
 * address passed in by the caller already filled in. When the user taps confirm, the text is
 * checked for length. It is then posted together with the username stored in shared preferences.
 * The reply's status field decides which dialog appears, and on success the screen closes after
 * one second.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class Genghuandizhi extends Activity
{
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuandizhi);

        // Prefills the field from the "address" extra set by the launching screen; if no such
        // extra was supplied, the value is null.
        EditText edit_text2 = (EditText)findViewById(R.id.edit_text2);
        String address = getIntent().getStringExtra("address");
        edit_text2.setText(address);

        TextView linear = (TextView)findViewById(R.id.ok);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is kept under the key "uname" in a private preferences file of the
                // same name; if it is missing, an empty string is sent.
                SharedPreferences sharedPreferences = getSharedPreferences("uname",
                        Activity.MODE_PRIVATE);
                String username=sharedPreferences.getString("uname", "");
                EditText linear = (EditText)findViewById(R.id.edit_text2);
                // Anything shorter than three characters is rejected before any request is made;
                // for example, "ab" shows the error dialog and returns.
                if(linear.getText().length()<3)
                {
                    showMessge("请输入正确的地址");
                    return;
                }

                String url = getResources().getString(R.string.url_Update);
                RequestParams params = new RequestParams();
                params.put("uname", username);
                params.put("address", linear.getText().toString());
                // The progress bar is looked up again on each tap, and the callbacks below use it
                // to hide the spinner.
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressBar.setVisibility(View.GONE);
                        String res = new String(response);
                        try {
                            JSONObject jsonData = new JSONObject(res);
                            // The server reports its result as a numeric string in "start": 1
                            // shows success and closes the screen, 2 shows failure, and any other
                            // number leaves the screen silent.
                            String a = jsonData.getString("start");
                            switch (Integer.parseInt(a)) {
                                case 1:
                                    showMessge("修改成功");
                                    // Waiting 1000 ms before finish() leaves the success dialog
                                    // visible briefly; the Handler is created in a callback that
                                    // AsyncHttpResponseHandler delivers on the main thread.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                    break;
                                case 2:
                                    showMessge("修改失败");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            Log.i("解析错误", "解析错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        String res = errorResponse != null ? new String(errorResponse) : "";
                        showMessge("网络连接失败");
                    }
                });
            }
        });
    }

    public void showMessge(String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }
}
