/*
 * Runs a password-reset screen in three network steps. A tap on the code button checks the phone
 * number and asks the server to text a verification code. A tap on the reset button posts the
 * phone, new password and code, and a successful reset logs in at once with the same phone and
 * password. After a code is sent, a Timer ticks once a second and posts a message to the handler,
 * which counts the button label down from 60 and re-enables it at zero. recLen, timer and task are
 * shared between the callback that starts the countdown and the handler that ends it.
 */
package com.teltenex.laundry;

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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

//忘记密码页面
public class ForgotPassword extends Activity {
    TextView getVerif;//定义获取验证码

    /**
     * Seconds left on the countdown. The handler shows it, decrements it, and sets it back to 60
     * once it reaches 0, so the next countdown starts fresh.
     */
    int recLen = 60;//定义倒计时
    /**
     * A new timer is created on each successful send, and the handler cancels it when the
     * countdown ends.
     */
    Timer timer;//定义定时器
    /**
     * Kept so that a later successful send can cancel the previous task before it schedules a new
     * one.
     */
    MyTimerTask task;//定义定时任务
    /**
     * Built on the thread that creates the activity, so label and colour changes happen there and
     * not on the Timer's own thread, which only posts messages.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The value is shown before it is decremented. The first tick shows 60, and
                    // the sixtieth tick shows 1, drops recLen to 0 and ends the countdown about 60
                    // seconds after the send.
                    getVerif.setText(recLen + "");
                    getVerif.setBackgroundColor(Color.GRAY);
                    recLen--;
                    if (recLen == 0) {
                        getVerif.setEnabled(true);
                        getVerif.setText("获取验证码");
                        getVerif.setBackgroundColor(0xff4cda64);
                        // Stops further ticks from this timer; recLen is then reset for the next
                        // send.
                        timer.cancel();
                        recLen = 60;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_forgot_password);
        getVerif = (TextView) findViewById(R.id.getVerif);
        getVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is checked here before any request is made; the reset button
                // below sends the fields without this check.
                EditText linea = (EditText) findViewById(R.id.phonenum);
                String sre = linea.getText().toString();
                boolean is_permit=isMobileNO(sre);
                if(is_permit)
                {
                    getCAPTCHAN();
                }
                else {
                    showMessge("请输入您的真实手机号码");
                }
            }
        });
        TextView linea = (TextView) findViewById(R.id.Regiser);
        linea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Regiser();
            }
        });
    }

    //获取验证码
    public void getCAPTCHAN() {
        // The number is read again at request time, so the value sent is the field's current text.
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();
        String url = getResources().getString(R.string.url_Verift);
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {
                    JSONObject jsonData = new JSONObject(res);
                    // The reply must carry a numeric 'start' field. If the field is missing or
                    // holds non-numeric text, an exception is thrown and only logged. Any number
                    // other than 1 to 3 falls through the switch with no message.
                    String str = jsonData.getString("start");
                    switch (Integer.parseInt(str)) {
                        case 1:
                            showMessge("账户不存在");
                            break;
                        case 2:
                            showMessge("发送失败");
                            break;
                        case 3:
                            showMessge("发送成功");
                            if (task != null) {
                                task.cancel();//将原任务从队列中移除
                            }
                            // Disabling the button keeps taps from requesting another code while
                            // the countdown runs.
                            getVerif.setEnabled(false);
                            task = new MyTimerTask();
                            // A daemon timer does not keep the process alive on its own.
                            timer = new Timer(true);
                            /**
                             *schedule(TimerTask task, long delay, long period)
                             * 这个方法用来在指定的日期后开始进行重复的任务。带三个参数：第一个参数(TimerTask task)是你的TimerTask任务。第二个参数(long delay)在调用TimerTask之前等待的时间传递参数（毫秒为单位）,
                             * 第三个参数（long period）两次重复执行TimerTask任务的时间间隔参数（毫秒为单位）
                             */
                            timer.schedule(task, 1000, 1000);
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("解析错误", "解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure only shows a dialog, and no countdown starts.
                showMessge("网络连接失败");
            }
        });
    }

    //重置密码
    public void Regiser() {
        // Posts the phone, new password and code to the reset endpoint; none of the fields is
        // checked locally first.
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();
        EditText linea2 = (EditText) findViewById(R.id.passwrod);
        final String pwd = linea2.getText().toString();
        EditText linea3 = (EditText) findViewById(R.id.Verif);
        final String varfy = linea3.getText().toString();
        String url = getResources().getString(R.string.url_Registert);
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("pwd", pwd);
        params.put("varfy", varfy);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String res = new String(responseBody);
                    JSONObject jsonData = new JSONObject(res);
                    // The status is read from 'check', not 'start'. Only 4 leads on to Login, and
                    // any value outside 1 to 4 is ignored.
                    String str = jsonData.getString("check");
                    switch (Integer.parseInt(str)) {
                        case 1:
                            showMessge("验证码不正确");
                            break;
                        case 2:
                            showMessge("手机号错误");
                            break;
                        case 3:
                            showMessge("修改失败");
                            break;
                        case 4:
                            showMessge("修改成功");
                            // Login reads the phone and password fields again, so they must still
                            // hold the values just sent for the automatic login to use the new
                            // password.
                            Login();
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("解析错误", "解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessge("网络连接失败");
            }
        });

    }

    //登录并保存用户信息
    public void Login() {
        // The phone number is posted under the key 'name', together with the password.
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();
        EditText linea2 = (EditText) findViewById(R.id.passwrod);
        final String pwd = linea2.getText().toString();
        String url = getResources().getString(R.string.url_LogIn);
        RequestParams params = new RequestParams();
        params.put("name", phoneNum);
        params.put("pwd", pwd);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String res = new String(responseBody);
                    JSONObject jsonData = new JSONObject(res);
                    // Codes 1 to 3 only show an error; code 4 stores the user and closes this
                    // screen.
                    String str = jsonData.getString("start");
                    switch (Integer.parseInt(str)) {
                        case 1:
                            showMessge("登陆账户不能为空！");
                            break;
                        case 2:
                            showMessge("登陆密码不能为空！");
                            break;
                        case 3:
                            showMessge("登陆账户或密码错误");
                            break;
                        case 4:
                            // 存储用户信息
                            SharedPreferences sharedPreferences = getSharedPreferences("uname", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The 'array' value is taken as text and parsed as a second JSON
                            // object. It must contain both 'uname' and 'level', or the catch skips
                            // saving.
                            String res1 = new String(jsonData.getString("array"));
                            JSONObject Data = new JSONObject(res1);
                            String re = new String(Data.getString("uname"));
                            String grade = new String(Data.getString("level"));
                            editor.putString("uname", re);
                            editor.putString("level", grade);
                            // commit writes synchronously, so the stored name and level are saved
                            // before finish runs.
                            editor.commit();
                            showMessge("登陆成功");
                            finish();
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i("解析错误", "解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessge("网络连接失败");
            }
        });

    }
    /**
     * Runs on the Timer's background thread, so it only sends message code 1 to the handler
     * instead of touching views.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return 返回类型：boolean
     */
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: a 1, then 3, 5 or 8, then nine more digits. matches() needs the whole
        // string to fit, so '13812345678' passes, while '12812345678' or a number with spaces
        // fails.
        String telRegex = "[1][358]\\d{9}";
        // Null or empty input returns false before the regex runs.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    public void showMessge(String message) {
        // Each call builds a new dialog with an empty title, so several replies in a row stack
        // several dialogs.
        new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }
}
