package com.telvonix.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvonix.fragment.AboutAppFragment;
import com.telvonix.lib.R;
import com.telvonix.util.Constants;

/**
 * Shows one entry of the More screen, chosen by the extra "select_more_option": 4 (about the app)
 * shows AboutAppFragment and 6 (terms and conditions) shows the terms text.
 */
public class FeedbackInformationActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_information);
		int option = getIntent().getIntExtra("select_more_option", 0);
		switch (option) {
			case Constants.MORE_OPTION_ABOUT_APP:
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.container, new AboutAppFragment()).commit();
				}
				break;
			case Constants.MORE_OPTION_TERMS_CONDITIONS: {
				updateTitle(getString(R.string.terms_conditions));
				ViewGroup container = (ViewGroup) findViewById(R.id.container);
				View termsView = getLayoutInflater().inflate(R.layout.fragment_terms, container, true);
				TextView termsText = (TextView) termsView.findViewById(R.id.txtTerms);
				termsText.setText(TermsActicity.readTerms(this));
			}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
