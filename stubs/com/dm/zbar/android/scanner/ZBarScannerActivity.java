// Stand-in for the ZBar camera scanner screen (com.dm.zbar.android.scanner.ZBarScannerActivity),
// which is not part of this build. There is no camera: the code the camera would have read is
// typed in. "Scan" returns it as RESULT_OK with the extra "SCAN_RESULT"; back returns
// RESULT_CANCELED. The "SCAN_MODES" extra is not read, as any typed code is taken.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Reads a barcode and returns it to the caller.
 */
public class ZBarScannerActivity extends Activity {
	private EditText mCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCodeText = new EditText(this);
		mCodeText.setHint("Barcode");
		mCodeText.setSingleLine(true);
		layout.addView(mCodeText);
		Button scanButton = new Button(this);
		scanButton.setText("Scan");
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeText.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					Intent data = new Intent();
					// Only SCAN_RESULT is set in this stub; the library's scanner also puts the
					// symbol type under SCAN_RESULT_TYPE.
					data.putExtra("SCAN_RESULT", code);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		layout.addView(scanButton);
		setContentView(layout);
	}
}
