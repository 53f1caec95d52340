/*
 * Test screen for the SDK's views. onCreate adds a button that opens FloatContents, a button that
 * places the back-button ad area on the content root, and a red MarkeeView, and onResume prepares
 * that ad area on each resume. finish() is overridden empty, so finish calls made on this activity
 * do not close it.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AppCTest extends FragmentActivity {
	LinearLayout linearLayout;
	private Button button_option;
	private Button button_option2;
	

	private Intent it = null;
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AgreementDialogHelper(this);

		mContext = this;

		setContentView(R.layout.main);

		LinearLayout ll = (LinearLayout) findViewById(R.id.main_layout);

		it = new Intent(this, FloatContents.class);

		button_option2 = new Button(this);
		button_option2.setText("ダイアログ起動");
		button_option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent is built once in onCreate and reused for every tap.
				mContext.startActivity(it);
			}
		});

		button_option = new Button(this);
		button_option.setText("Cut In スタート！");
		button_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppClient ac = AppClient.getInstance(mContext);
				ViewGroup contentRoot = (ViewGroup) ((Activity) mContext)
						.findViewById(android.R.id.content);
				// Passes the activity's content root, so the ad area is attached within this
				// screen's view tree.
				ac.callBackBtnAdAreaAnywhere(contentRoot);
			}
		});

		ll.addView(button_option2);
		ll.addView(button_option);

		MarkeeView mv = new MarkeeView(this);
		
		mv.setTextColor("#ffff0000");

		View mvv = mv.getView();

		ll.addView(mvv);
	}


	@Override
	public void finish() {
	}
	
	@Override
	public void onResume() {
		super.onResume();

		AppClient ac = AppClient.getInstance(this);
		ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
		// Runs on every resume, not only the first, so the ad area is set up again after returning
		// from FloatContents.
		ac.callBackBtnAdAreaInit(contentRoot);
	}
	
	
}
