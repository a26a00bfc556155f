/*
 * Shows one of two panels, chosen by the ABOUT_MARK extra that AboutAct sends. about_update
 * reveals the update panel; app_about sets an image chosen by package name and reveals the about
 * panel. The back bar is the only view registered for clicks, and clicking it closes the screen.
 */
package com.telvelio.vellator.index.v2;

import abe.vrice.GlobalApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

public class AboutActJump extends BaseActivity {
	private String getMark;
	private View about_app_jump;
	private View about_update_jump;
	private ImageView img_aboutact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_jump);
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		about_app_jump = findViewById(R.id.about_app_jump);
		about_update_jump = findViewById(R.id.about_update_jump);
		img_aboutact = (ImageView) findViewById(R.id.img_aboutact);
		getMark = getIntent().getStringExtra("ABOUT_MARK");
		// The extra must be present, because equals is called on it. A value other than the two
		// checked leaves both panels as the layout declares them.
		if (getMark.equals("about_update")) {
			about_update_jump.setVisibility(View.VISIBLE);
		} else if (getMark.equals("app_about")) {
			if (GlobalApp.getInstance().getPackageName()
					.equals("com.telvelio.vellator")) {
				img_aboutact.setBackgroundResource(R.drawable.about_app_bima);
			} else if (GlobalApp.getInstance().getPackageName()
					.equals("com.vellator.bima.uj")) {
				img_aboutact.setBackgroundResource(R.drawable.about_app_uj);
			} else if (GlobalApp.getInstance().getPackageName()
					.equals("com.vellator.bima.zhyl")) {
				img_aboutact.setBackgroundResource(R.drawable.about_app_zhyl);
			}
			about_app_jump.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
