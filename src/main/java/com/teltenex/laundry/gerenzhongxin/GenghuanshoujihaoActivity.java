/*
 * Changes the phone number bound to the user's account in two steps: request a verification code,
 * then confirm it. The code request validates the number and posts it with the stored username. On
 * a "sent" reply it starts a 60-second countdown on the code button. A Timer thread ticks once a
 * second and posts messages to a main-thread Handler, which updates the button. On confirmation
 * the server's reply is either an "error" code or a "success" code. On success the new number
 * replaces the stored username before the screen closes.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class GenghuanshoujihaoActivity extends Activity {

    /**
     * Seconds left in the countdown; it is shared between the handler, which decrements it, and
     * the send-success path, which resets it to 60.
     */
    int	recLen=60;
    Timer timer;
    TextView getVerif;
    /**
     * A no-argument Handler binds to the looper of the thread that builds it; activity fields are
     * initialised on the main thread, so the view updates below run there.
     */
    final Handler	handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 1:
                    // The value is shown before it is decremented, so the button reads 60, 59, …
                    // 1. After the tick that shows 1, recLen reaches 0 and the button is restored,
                    // which makes 60 ticks in about 60 seconds.
                    getVerif.setText(recLen+"");
                    getVerif.setBackgroundColor(Color.GRAY);
                    recLen--;
                    if(recLen==0)
                    {
                        getVerif.setEnabled(true);
                        getVerif.setText("获取验证码");
                        getVerif.setBackgroundColor(0xff4CDA64);
                        timer.cancel();
                        // Reset so the next successful send starts counting from 60 again.
                        recLen=60;

                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuanshoujihao);
        getVerif = (TextView)findViewById(R.id.getCAPTCHAN);
        getVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("uname",
                        Activity.MODE_PRIVATE);
                String username=sharedPreferences.getString("uname", "");
                EditText linear = (EditText)findViewById(R.id.edit_text);
                String s = linear.getText().toString();
                // The number must pass the mobile-number pattern before a code is requested;
                // otherwise a dialog appears and no request is sent.
                if(!isMobileNO(s))
                {
                    showMessge("请输入正确的手机号");
                    return;
                }
                String url = getResources().getString(R.string.url_Verifs);
                RequestParams params = new RequestParams();
                params.put("uname", username);

                params.put("phone", linear.getText().toString());
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressBar.setVisibility(View.GONE);
                        String res = new String(response);
                        try {
                            JSONObject jsonData = new JSONObject(res);
                            // "start" values: 1 means the account was not found, 2 means sending
                            // failed, and 3 means the code was sent, which is the only case that
                            // starts the countdown.
                            String a = jsonData.getString("start");
                            switch (Integer.parseInt(a))
                            {
                                case 1:
                                    showMessge("账户不存在");
                                    break;
                                case 2:
                                    showMessge("发送失败");
                                    break;

                                case 3:
                                    showMessge("发送成功");


                                    // If a countdown is already running from an earlier send, its
                                    // task and timer are cancelled and the count is reset, so the
                                    // new countdown starts from 60.
                                    if(task!=null) {
                                        task.cancel();
                                        timer.cancel();
                                        recLen=60;
                                    }
                                    // The button stays disabled until the handler re-enables it
                                    // when the count reaches zero.
                                    getVerif.setEnabled(false);
                                    task = new MyTimerTask();
                                    // Timer(true) runs its thread as a daemon, so it does not keep
                                    // the process alive by itself.
                                    timer= new Timer(true);
                                    // The first tick fires after 1000 ms and then once every 1000
                                    // ms.
                                    timer.schedule(task, 1000, 1000); //延时1000ms后执行，1000ms执行一次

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

        TextView linear= (TextView)findViewById(R.id.ok);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("uname",
                        Activity.MODE_PRIVATE);
                String username=sharedPreferences.getString("uname", "");
                EditText linear = (EditText)findViewById(R.id.edit_text);
                EditText linear2 = (EditText)findViewById(R.id.edit_text2);
                String sre = linear.getText().toString();
                // Checks run in order: an empty code field is reported first, and only then is the
                // phone number validated.
                if(linear2.getText().length()==0)
                {
                    showMessge("请输入验证码");
                }
                else if(!isMobileNO(sre))
                {
                    showMessge("请输入您的真实手机号");
                }
                else
                {
                    String url = getResources().getString(R.string.url_PhoneNum);
                    RequestParams params = new RequestParams();
                    params.put("uname", username);
                    params.put("phone", linear.getText().toString());
                    // The verification code is sent under the parameter name "varfy".
                    params.put("varfy", linear2.getText().toString());
                    progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            progressBar.setVisibility(View.GONE);
                            String res = new String(response);
                            try {
                                JSONObject jsonData = new JSONObject(res);
                                // An "error" key takes precedence over "success". Error codes 1–4
                                // each map to a dialog, and the only success code handled is 1. A
                                // reply with neither key does nothing.
                                if(jsonData.has("error"))
                                {
                                    String a = jsonData.getString("error");
                                    switch (Integer.parseInt(a))
                                    {
                                        case 1:
                                            showMessge("账户不存在");
                                            break;
                                        case 2:
                                            showMessge("验证码不正确");
                                            break;
                                        case 3:
                                            showMessge("新号码不能跟原号码一样");
                                            break;
                                        case 4:
                                            showMessge("该手机号已注册过");
                                            break;
                                    }
                                }
                                else if(jsonData.has("success"))
                                {
                                    String a = jsonData.getString("success");
                                    switch (Integer.parseInt(a))
                                    {
                                        case 1:
                                            // The stored username is replaced with the new number
                                            // before the dialog and the delayed finish, so later
                                            // requests from other screens send the new value.
                                            setUserNmae();
                                            showMessge("绑定成功");
                                            new Handler().postDelayed(new Runnable(){
                                                public void run() {
                                                    finish();
                                                }
                                            }, 1000);
                                            break;
                                    }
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
            }
        });

    }
    /**
     * Clears every entry in the "uname" preferences file and then stores the phone field's text as
     * the new "uname". commit() writes synchronously before returning.
     */
    public void setUserNmae()
    {
        EditText linear = (EditText)findViewById(R.id.edit_text);
        String uname = linear.getText().toString();


        SharedPreferences sharedPreferences = getSharedPreferences("uname",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString("uname", uname);
        editor.commit();
    }
    /**
     * Has the same body and pattern as isMobileNO.
     */
    public static boolean isMobileeNO(String mobiles) {
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    public static boolean isMobileNO(String mobiles) {
        // The pattern requires exactly 11 digits, with a first digit of 1 and a second digit from
        // 3 to 9, because matches() tests the whole string. For example, "13812345678" passes and
        // "12812345678" fails. Null or empty input returns false.
        String telRegex = "[1][3456789]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
    public void showMessge(String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }


    /**
     * Holds the countdown task currently scheduled, so a new send can cancel it.
     */
    MyTimerTask task;
    /**
     * Runs on the Timer thread and only posts a what=1 message, leaving all view changes to the
     * handler on the main thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what=1;
            handler.sendMessage(message);

        }

    }
}
