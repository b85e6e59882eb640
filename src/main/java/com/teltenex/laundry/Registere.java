/*
 * Runs a sign-up screen. The code button checks the phone number and asks the server to text a
 * verification code. The register button posts the phone, password, code and a fixed device value,
 * and a successful registration logs in with the same phone and password and stores the user. Each
 * of the first two requests shows its own progress bar until its reply or failure arrives. A
 * successful code send starts a Timer that posts a message each second to the handler, which
 * counts the button label down from 60 and re-enables it at zero.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

// 注册页面
public class Registere extends Activity {
    TextView getVerif;//获取验证码
    /**
     * Seconds left on the countdown. The handler shows the value, then decrements it, and sets it
     * back to 60 once it hits 0.
     */
    int recLen = 60;//定义倒计时
    /**
     * Replaced on every successful code send and cancelled by the handler when the countdown ends.
     */
    Timer timer;//定义定时器
    /**
     * Held so that a later send can cancel the earlier task before it schedules a new one.
     */
    MyTimerTask task;//定义定时任务
    /**
     * Looked up only when a code is requested, and hidden again by either callback of that
     * request.
     */
    private ProgressBar progressBar;
    /**
     * Same role as progressBar, but for the registration request.
     */
    private ProgressBar progressBar2;
    /**
     * Created with the activity, so view updates run on that thread rather than on the Timer
     * thread that sends the ticks.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The value is shown before the decrement. Tick one shows 60, and tick sixty
                    // shows 1, drops recLen to 0, restores the button and ends the countdown.
                    getVerif.setText(recLen + "");
                    getVerif.setBackgroundColor(Color.GRAY);
                    recLen--;
                    if (recLen == 0) {
                        getVerif.setEnabled(true);
                        getVerif.setText("获取验证码");
                        getVerif.setBackgroundColor(0xff4cda64);
                        // Ends the ticking for this timer; recLen is then reset so the next send
                        // counts from 60 again.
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
        setContentView(R.layout.frag_registere);

        getVerif = (TextView) findViewById(R.id.getVerif);
        getVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code request is gated by the phone-number check; the register button
                // below has no such check.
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
        // Registration reads the phone, password and code fields when tapped and sends them as
        // they are.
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
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();
        // The phone number is read again here, so the request carries the field's text at the
        // moment of the call.
        String url = getResources().getString(R.string.url_Verif);
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shown before the post and hidden in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hidden first, so the bar goes away even if parsing the reply later throws.
                progressBar.setVisibility(View.GONE);
                //将字节数组转化为字符串
                String res = new String(responseBody);
                try {
                    //将字符串转化为JSON对象
                    JSONObject jsonData = new JSONObject(res);
                    //访问json中的start字段。
                    String str = jsonData.getString("start");
                    // The 'start' field must parse as an integer. A missing field or non-numeric
                    // text throws and is only logged, and values other than 1 to 3 fall through
                    // with no message.
                    switch (Integer.parseInt(str)) {
                        case 1:
                            // Code 1 stops here with a dialog, and no countdown starts.
                            showMessge("账户已存在");
                            break;
                        case 2:
                            showMessge("发送失败");
                            break;
                        case 3:
                            showMessge("发送成功");
                            if (task != null) {
                                task.cancel();//将原任务从队列中移除
                            }
                            // Disabling the button keeps new taps from sending another code
                            // request while the countdown is running.
                            getVerif.setEnabled(false);
                            task = new MyTimerTask();
                            // The daemon flag lets the process exit without waiting for this
                            // timer.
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
                // On network or HTTP failure, the bar is hidden and a dialog is shown, and no
                // countdown starts.
                progressBar.setVisibility(View.GONE);
                showMessge("网络连接失败");
            }
        });
    }

    //注册并登录
    public void Regiser() {
        // Posts the phone, password and code to the registration endpoint with no local
        // validation.
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();

        EditText linea2 = (EditText) findViewById(R.id.passwrod);
        final String pwd = linea2.getText().toString();
        EditText linea3 = (EditText) findViewById(R.id.Verif);
        final String varfy = linea3.getText().toString();

        String url = getResources().getString(R.string.url_Register);
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("pwd", pwd);
        params.put("varfy", varfy);
        // Every registration request carries the same fixed device value.
        params.put("device", "2");
        // Progress bar
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        // Looked up and shown on each registration attempt, then hidden by whichever callback
        // runs.
        progressBar2.setVisibility(View.VISIBLE);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar2.setVisibility(View.GONE);
                try {
                    String res = new String(responseBody);
                    JSONObject jsonData = new JSONObject(res);
                    String str = jsonData.getString("check");
                    // The result comes from 'check': codes 1 to 4 show an error, only 5 continues
                    // to Login, and any other value does nothing.
                    switch (Integer.parseInt(str)) {
                        case 1:
                            showMessge("验证码不正确");
                            break;
                        case 2:
                            showMessge("手机号错误");
                            break;
                        case 3:
                            showMessge("账户已经存在");
                            break;
                        case 4:
                            showMessge("注册失败");
                            break;
                        case 5:
                            showMessge("注册成功");
                            // Login reads the phone and password fields again, so the automatic
                            // login uses whatever they hold when it runs.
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
                progressBar2.setVisibility(View.GONE);
                showMessge("网络连接失败");
            }
        });
    }

    //登录并保存用户信息
    public void Login() {
        // No progress bar is shown for this request.
        EditText linea = (EditText) findViewById(R.id.phonenum);
        final String phoneNum = linea.getText().toString();
        EditText linea2 = (EditText) findViewById(R.id.passwrod);
        final String pwd = linea2.getText().toString();
        String url = getResources().getString(R.string.url_LogIn);
        RequestParams params = new RequestParams();
        // The phone number goes under the key 'name' alongside the password.
        params.put("name", phoneNum);
        params.put("pwd", pwd);
        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String res = new String(responseBody);
                    JSONObject jsonData = new JSONObject(res);
                    String str = jsonData.getString("start");
                    // Codes 1 to 3 only show a dialog; code 4 saves the user and closes the
                    // screen.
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
                            // 'array' is read as text and parsed as its own JSON object. A missing
                            // 'uname' or 'level' throws, and nothing is saved.
                            String res1 = new String(jsonData.getString("array"));
                            JSONObject Data = new JSONObject(res1);
                            String re = new String(Data.getString("uname"));
                            String grade = new String(Data.getString("level"));
                            editor.putString("uname", re);
                            editor.putString("level", grade);
                            // commit writes synchronously, so both values are stored before finish
                            // runs.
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
     * Runs on the Timer's background thread and only hands message code 1 to the handler.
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
        // Requires exactly eleven digits, starting with 1 and then 3, 5 or 8. For example,
        // '15912345678' passes, while '14912345678' and a ten-digit number fail.
        String telRegex = "[1][358]\\d{9}";
        // Null or empty input returns false without running the regex.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    public void showMessge(String message) {
        // Every call opens another dialog with an empty title, so quick successive replies stack
        // up.
        new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }
}
