/*
 * Shows the bundled agreement text. onCreate reads the whole asset into a byte array sized by
 * available(), decodes it as UTF-8 and puts it in the TextView. Any failure is swallowed, so the
 * view keeps its layout content.
 */
package com.seldator.space.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.seldator.space.GActivity;
import com.seldator.space.R;
import com.seldator.space.utils.RandomFile;

import java.io.InputStream;

import roboguice.inject.InjectView;

/**
 * 服务协议
 * 
 * 
 */
public class Agreement extends GActivity {

	@InjectView(R.id.tvAgreement)
	private TextView tvAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		InputStream ins = null;
		try {
			ins = getAssets().open("agreement.txt");
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);

			tvAgreement.setText(new String(buffer, "UTF-8"));
		} catch (Exception e) {
		} finally {
			// Runs whether or not open succeeded, so ins can still be null when it is passed here.
			RandomFile.closeQuietly(ins);
		}
	}

}
