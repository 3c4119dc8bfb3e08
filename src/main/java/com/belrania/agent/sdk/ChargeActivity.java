package com.belrania.agent.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrania.agent.aidl.MyRemoteService;

/**
 * Stand-in for the in-house charge page (billing is not rebuilt): shows the order and, when the
 * player leaves, reports it unpaid (flag "pay", status "1").
 */
public class ChargeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView order = new TextView(this);
		order.setText(getIntent().getStringExtra("desc") + "\n" + getIntent().getStringExtra("account"));
		setContentView(order);
	}

	@Override
	public void finish() {
		Intent it = new Intent(this, MyRemoteService.class);
		it.putExtra("flag", "pay");
		it.putExtra("msg", getIntent().getStringExtra("desc"));
		it.putExtra("sum", getIntent().getStringExtra("account"));
		it.putExtra("custominfo", getIntent().getStringExtra("callBackData"));
		it.putExtra("customorderid", getIntent().getStringExtra("merchantsOrder"));
		it.putExtra("status", "1");
		startService(it);
		super.finish();
	}
}
