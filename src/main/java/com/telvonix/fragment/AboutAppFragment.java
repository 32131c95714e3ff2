/*
 * Builds the about screen. onCreateView inflates the layout, sets the activity title through
 * BaseFragmentActivity, and loads an HTML string resource into a WebView so its markup renders
 * formatted. onViewCreated then builds the version line from a label resource plus the installed
 * package's versionName, both drawn in the version_number color. The menu and drawer hooks that
 * BaseFragment requires do nothing here.
 */
package com.telvonix.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvonix.activity.BaseFragmentActivity;
import com.telvonix.lib.R;
import com.telvonix.view.IListTextView;

/**
 * About IList app
 * 
 */
public class AboutAppFragment extends BaseFragment {

	private IListTextView versionTitleTxt;
	private WebView aboutAppText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_app, container,
				false);
		((BaseFragmentActivity)getActivity()).updateTitle(getString(R.string.abount_app));
		versionTitleTxt = (IListTextView)view.findViewById(R.id.versionNumber);
		aboutAppText = (WebView) view.findViewById(R.id.txtAboutApp);
		/* Load the html data into webview to display the formatted data */
		aboutAppText.loadData(getString(R.string.about_app_content), "text/html", "utf-8");
		return view;
	}

	@Override
	public int getMenuResourceId() {
		// Zero is returned in place of a menu resource id for this screen.
		return 0;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SpannableString versionTxt = new SpannableString(getString(R.string.version_name));
		try {
			// Reads the version of this same package. A NameNotFoundException is only logged, and
			// versionTitleTxt then keeps whatever text it already had.
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			SpannableString nameText = new SpannableString(versionName);
			versionTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.version_number)),0,versionTxt.length(),0);
			// The span's click does nothing. Through updateDrawState it keeps the version number
			// in the version color, with no link underline.
			nameText.setSpan(new MyClickableSpan(), 0,nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			versionTitleTxt.setText(TextUtils.concat(versionTxt, " ", nameText));
			// LinkMovementMethod is what lets ClickableSpan text in a TextView receive touches.
			versionTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void reload() {
		
	}
	@Override
	public void onMenuInflated(Menu menu) {
		
	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	public void onDrawerVisibilyChanged(Menu menu, boolean isDrawerOpen) {
		
	}
	
	class  MyClickableSpan extends ClickableSpan {
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setColor(getResources().getColor(R.color.version_number));
	        ds.setUnderlineText(false);
	    }
	    @Override
	    public void onClick(View widget) {
	           
	    }
	}
}
