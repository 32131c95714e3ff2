/*
 * Static helpers for screens: OK and OK/Cancel alert dialogs, long toasts, turning a Drawable into
 * a Bitmap, hiding the soft keyboard, grouping a list of DBObjects into titled sections, and
 * looking up a drawable by its resource name. None of them keeps state. Each call builds and shows
 * its own dialog or toast, or returns a new result.
 */
package com.telvonix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telvonix.adapter.Sectionizer;
import com.telvonix.lib.R;
import com.telvonix.model.DBObject;

import java.util.ArrayList;
import java.util.HashMap;

public class UIUtils {

	public static void showAlertWithOk(Context context, String msg) {
		// Passes a null dismiss listener, so closing the dialog triggers nothing.
		showAlertWithOk(context, msg, null);
	}

	public static void showAlertWithOk(Context context, String msg, DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(context);
		alertMsg.setMessage(msg);
		// A null button listener still closes the dialog, because AlertDialog buttons dismiss it
		// by default.
		alertMsg.setPositiveButton(context.getResources().getString(R.string.ok), null);
		AlertDialog alertDialog = alertMsg.create();
		// Fires however the dialog closes, whether by OK, the back key or a touch outside.
		alertDialog.setOnDismissListener(onDismissListener);
		alertDialog.show();
	}

	/**
	 * The listener runs only for OK; Cancel has no listener and just closes the dialog.
	 */
	public static void showAlertWithOkCancel(Context context, String msg, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(context);
		alertMsg.setMessage(msg);
		alertMsg.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
		alertMsg.setNegativeButton(R.string.cancel, null);
		AlertDialog alertDialog = alertMsg.create();
		alertDialog.show();
	}
	/**
	 * Same as the untitled variant, with a title line added above the message.
	 */
	public static void showAlertWithOkCancel(Context context, String msg, String title,DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alertMsg = new AlertDialog.Builder(context);
		alertMsg.setTitle(title);
		alertMsg.setMessage(msg);
		alertMsg.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
		alertMsg.setNegativeButton(R.string.cancel, null);
		AlertDialog alertDialog = alertMsg.create();
		alertDialog.show();
	}

	public static void showToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap ;
		// Bitmap-backed drawables hand back the bitmap they hold; other kinds are drawn into a new
		// one.
		if (drawable instanceof BitmapDrawable) {
			bitmap  = ((BitmapDrawable) drawable).getBitmap();
		}else{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			// The bounds must cover the whole canvas, or the drawable would draw at its old bounds
			// and could leave the bitmap partly blank.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Hides Current opened soft-keyboard
	 * @param activity
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager)
		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		// With no focused view there is no window token to use, so the keyboard is left as it is.
		if (currentFocus != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static HashMap<String, ArrayList<DBObject>> orderSection(Object object,Sectionizer<DBObject> sectionizer){
		// The argument must really be an ArrayList of DBObject, or the cast fails at runtime.
		ArrayList<DBObject> data = (ArrayList<DBObject>) object;
		HashMap<String, ArrayList<DBObject>> sections = new HashMap<String, ArrayList<DBObject>>();
		ArrayList<DBObject> sectionItems;
		String sectionTitle;
		// Items keep their input order within each section. Section keys come back in HashMap
		// order, not input order.
		for (int i = 0; i < data.size(); i++) {
			sectionTitle = sectionizer.getSectionTitleForItem(data.get(i));
			sectionItems = sections.get(sectionTitle);
			if (sectionItems == null)
				sectionItems = new ArrayList<DBObject>();

			sectionItems.add(data.get(i));
			// Needed on a title's first item to register the new list; for later items it just
			// re-puts the same list.
			sections.put(sectionTitle, sectionItems);
		}
		return sections;
	}
	
	  
	/**
	 * This method will return drawable with given name if it exist
	 * else will return null
	 * @param pDrawableName
	 * @return
	 */
	public static Drawable getDrawable(Context context, String pDrawableName) {
		int drawableId;
		// Searches the drawable resources of the package named in IListProperties; 0 means no
		// resource has that name.
		drawableId = context.getResources().getIdentifier(pDrawableName, "drawable", IListProperties.packagename);
        if(drawableId==0) return null;
        return context.getResources().getDrawable(drawableId);
	}
}
