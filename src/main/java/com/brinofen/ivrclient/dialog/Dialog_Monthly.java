package com.brinofen.ivrclient.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.xlzs03ivrclient.R;

/**
 * Monthly-plan prompt: offers the monthly plan. The right button (refill) finishes with RESULT_OK, upon which
 * the caller starts the monthly payment; the left button (later) and back finish with
 * RESULT_CANCELED.
 */
public class Dialog_Monthly extends Activity implements View.OnClickListener {

	private TextView tv_monthly_price;
	private Button btn_left, btn_right;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_monthly);
		tv_monthly_price = (TextView) findViewById(R.id.tv_monthly_price);
		btn_left = (Button) findViewById(R.id.btn_left_01);
		btn_right = (Button) findViewById(R.id.btn_right_01);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		// The price the server last sent; without one the layout's text stays.
		String priceMonthly = MyApplication.getInstance().getSysCfg().getMonthlyPrice();
		if (priceMonthly != null && !priceMonthly.equals("") && !priceMonthly.equals("0")) {
			tv_monthly_price.setText(getString(R.string.monthly_price) + priceMonthly
					+ getString(R.string.price_unit));
		}
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right_01:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_left_01:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
