package com.teltenex.laundry;

import android.app.Activity;

/**
 * Base of the WebView screens, OPay and log/Registere.
 */
public class SuperActivity extends Activity {
}
