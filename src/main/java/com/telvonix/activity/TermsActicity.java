package com.telvonix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.telvonix.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the terms and conditions text from the raw resource terms_content.
 */
public class TermsActicity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_terms);
		updateTitle(getString(R.string.terms));
		TextView termsText = (TextView) findViewById(R.id.txtTerms);
		termsText.setText(readTerms(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the whole of R.raw.terms_content as UTF-8 text.
	 */
	static String readTerms(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.terms_content);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
