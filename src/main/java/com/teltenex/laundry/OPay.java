/*
 * Starts a WeChat payment from a Base64-encoded JSON order passed in the intent, with helpers for
 * opening a web payment page and closing the screen after a delay. onCreate decodes the "reswx"
 * extra, registers with the WeChat API, checks the installed app and then sends a PayReq built
 * from the JSON fields. ZhiFuBaoPay strips byte-order marks from a JSON reply and opens its "url"
 * in PayWeb through pushWeb.
 */
package com.teltenex.laundry;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltenex.laundry.wxapi.PayWeb;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OPay extends SuperActivity {

    private ProgressBar progressBar;
    IWXAPI api;
    int topUpFangShi = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opay);

        // The intent must carry a "reswx" extra; it is Base64 text whose decoded bytes form the
        // JSON order.
        Bundle bundle = this.getIntent().getExtras();
        String res_old = bundle.getString("reswx");
        String res = new String(Base64.decode(res_old, Base64.DEFAULT));
        Log.i("s---", res);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        api.registerApp("YOUR_WECHAT_APP_ID");
        try {
            // The JSON is parsed before the WeChat checks, so malformed input shows the "!" dialog
            // even when WeChat is missing.
            JSONObject jsonData = new JSONObject(res);

            PayReq req = new PayReq();

            // Checks run in order: app installed, API supported, then API level at least
            // PAY_SUPPORTED_SDK_INT. The first failure shows a long toast, and no request is sent.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(OPay.this, "请安装微信手机版", Toast.LENGTH_LONG).show();
            } else if (!api.isWXAppSupportAPI()) {
                Toast.makeText(OPay.this, "您的微信版本过低，请升级", Toast.LENGTH_LONG).show();
            } else if (api.getWXAppSupportAPI() < com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                Toast.makeText(OPay.this, "请升级您的微信版本", Toast.LENGTH_LONG).show();
            } else {

                // Every field is required; one missing key throws JSONException before sendReq, so
                // a partial request is never sent.
                req.appId = jsonData.getString("appid");
                req.partnerId = jsonData.getString("partnerid");
                req.prepayId = jsonData.getString("prepayid");
                req.nonceStr = jsonData.getString("noncestr");
                req.sign = jsonData.getString("sign");
                req.timeStamp = jsonData.getString("timestamp");
                req.packageValue = jsonData.getString("package");
                api.sendReq(req);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            showMessge("!");
        }
    }


    String oid = "";
    String money = "";


    public void showMessge(String str) {
        new AlertDialog.Builder(this).setTitle("").setMessage(str).show();
    }

    /**
     * Removes every U+FEFF byte-order mark, wherever it appears, because JSONObject would
     * otherwise reject text that begins with one. Null is passed through unchanged.
     */
    public static String formatString(String orig) {
        if (orig != null) {
            return orig.replaceAll("\ufeff", "");
        }
        return orig;
    }

    protected void pushWeb(String mainUrl) {
        Intent in = new Intent(OPay.this, PayWeb.class);
        in.putExtra("url", mainUrl);
        startActivity(in);
    }

    protected void ZhiFuBaoPay(String res) {
        res = formatString(res);
        String body = formatString(res);
        try {
            JSONObject jsonData = new JSONObject(body);
            String turl = jsonData.getString("url");

            pushWeb(turl);

        } catch (JSONException e) {
            e.printStackTrace();
            showMessge("!");
        }
    }


    protected void WeiXinPay(String res) {

    }

    float zongjia;
    float yuE;
    float jfn;
    String addressStr;
    String uNameStr;
    float jfDiKou;
    float jfDuiHuan;
    float youhuiquanNum = 0;
    float lipinkaNum = 0;
    String yhqID = "no";
    String lpkID = "no";
    String jf;

    String DataStar;
    String takeTime;//纪录取衣时间

    /**
     * Finishes the activity about one second later. The task runs on the Timer's own thread and
     * cancels the timer itself, so that thread stops after this one run.
     */
    public void pop() {

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                finish();
                timer.cancel();
            }
        };

        timer.schedule(task, 1000);

    }

}
