/*
 * Shows the user's profile and acts as a hub for the screens that edit it. Each time the screen
 * resumes, it posts the stored username to the profile endpoint. It then writes the returned tel,
 * name and address into their text views. Four tappable areas open the phone, name, address and
 * password screens. The address screen receives the address currently shown.
 */
package com.teltenex.laundry.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltenex.laundry.HTTPHelper;
import com.teltenex.laundry.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class GerenzhongxinActivity extends Activity {


    /**
     * Loads the user's profile and fills in phone, name and address.
     */
    public void getData() {

        //Activity is a subclass of Context
        SharedPreferences sharedPreferences = getSharedPreferences("uname",
                Activity.MODE_PRIVATE);


        // Reads the same "uname" preference that the phone-change screen overwrites, so after a
        // number change the profile is requested with the new value.
        String username=sharedPreferences.getString("uname", "");
        String url = getResources().getString(R.string.url_UserData);
        RequestParams params = new RequestParams();
        params.put("uname", username);

        HTTPHelper.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);

                try {
                    JSONObject jsonData = new JSONObject(res);



                    // Fields are filled in order: tel, then name, then address. If a later key is
                    // missing, getString throws and the earlier fields keep their new text while
                    // the rest keep their old text.
                    TextView linear = (TextView)findViewById(R.id.tel);
                    linear.setText(  jsonData.getString("tel"));

                    TextView name = (TextView)findViewById(R.id.name);
                    name.setText(  jsonData.getString("name"));

                    TextView address = (TextView)findViewById(R.id.address);
                    address.setText(  jsonData.getString("address"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("解析错误", "解析错误");

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // Whatever the status code or body, the user sees only the generic network-failure
                // dialog.
                String res = errorResponse != null ? new String(errorResponse) : "";
                showMessge("网络连接失败");

            }
        });
    }
    /**
     * Reloading in onResume rather than onCreate refreshes the fields each time an edit screen
     * closes and this one returns to the front.
     */
    @Override
    public void onResume(){
        super.onResume();
        getData();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenzhongxin);
        // Opens the phone-number change flow; its result reaches this screen only through the next
        // onResume reload.
        FrameLayout linear =(FrameLayout)findViewById(R.id.btn);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GerenzhongxinActivity.this,GenghuanshoujihaoActivity.class);
                startActivity(intent);
            }
        });
        FrameLayout linear1 =(FrameLayout)findViewById(R.id.btn1);
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GerenzhongxinActivity.this,Genghuanchenghu.class);
                startActivity(intent);
            }
        });
        //更换地址
        FrameLayout linear2 =(FrameLayout)findViewById(R.id.btn2);
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address currently displayed is passed as the "address" extra, which the
                // address screen uses to prefill its input. Before the first load completes, it is
                // whatever the layout shows.
                TextView view = (TextView)findViewById(R.id.address);
                Intent intent = new Intent(GerenzhongxinActivity.this, Genghuandizhi.class);
                intent.putExtra("address",view.getText().toString());
                startActivity(intent);
            }
        });

        // Each of these four click areas starts its target screen with no extras and does not wait
        // for a result.
        FrameLayout l1 =(FrameLayout)findViewById(R.id.btn3);
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GerenzhongxinActivity.this, Genggaimima.class);
                startActivity(intent);
            }
        });
    }

    public void showMessge(String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).show();
    }
}
