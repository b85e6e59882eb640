package com.teltenex.laundry.xiyilan;

import com.teltenex.laundry.R;

/**
 * Pays a one-click order once it has been priced: the same screen as Pay, on its own call.
 */
public class OPay extends Pay {

	@Override
	protected String payUrl() {
		return getResources().getString(R.string.APIone_pay);
	}
}
