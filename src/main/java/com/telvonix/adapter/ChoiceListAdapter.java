/*
 * Shows choice options in one of two modes fixed at construction. In pick mode rows use
 * choice_item with a radio button. Tapping the row or the radio reports the choice's id and type
 * to the ChoiceListener, then goes back when the hosting activity is a NavigationController. In
 * edit mode rows use choice_item_two, the radio is hidden and taps on the row do nothing. Where
 * the layout provides edit and delete buttons, they forward to the listener, delete only through a
 * confirmation dialog. Choices of the default user get neither button.
 */
package com.telvonix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telvonix.callback.ChoiceListener;
import com.telvonix.callback.NavigationController;
import com.telvonix.lib.R;
import com.telvonix.model.ChoiceTypeModel;
import com.telvonix.model.User;
import com.telvonix.util.FontManager;
import com.telvonix.util.UIUtils;
import com.telvonix.view.IListTextView;

import java.util.ArrayList;

public class ChoiceListAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	private ArrayList<ChoiceTypeModel> objects;
	/**
	 * Kept to build the delete dialog and to read its message string.
	 */
	private Activity activty;
	/**
	 * Also picks the row layout; it never changes after construction, so recycled views always
	 * come from the current layout.
	 */
	private boolean isChoiceEditable;
	private ChoiceListener choiceListener = null;
	/**
	 * Set only when the activity implements NavigationController; otherwise picking a choice does
	 * not navigate.
	 */
	private NavigationController navigationController = null;

	public ChoiceListAdapter(Activity activity,
			ArrayList<ChoiceTypeModel> objects, boolean isChoiceEditable,
			ChoiceListener choiceListener) {
		this.objects = objects;
		this.activty = activity;
		inflator = LayoutInflater.from(activity);
		this.isChoiceEditable = isChoiceEditable;
		this.choiceListener = choiceListener;
		if (activity instanceof NavigationController) {
			navigationController = (NavigationController) activity;
		}
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChoiceTypeModel; callers wanting the model must read it
		// from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChoiceHolder holder;
		if (convertView == null) {
			if (isChoiceEditable) {
				convertView = inflator.inflate(R.layout.choice_item_two,
						null);
			} else {
				convertView = inflator.inflate(R.layout.choice_item,
						null);
			}
			holder = new ChoiceHolder();
			holder.title = (IListTextView) convertView
					.findViewById(R.id.optionText);
			holder.title.setTypeface(FontManager.getIListTypeface4());
			holder.option = (RadioButton) convertView.findViewById(R.id.optionSelect);
			// Both buttons are null when the inflated layout lacks them; the later null check on
			// editButton guards their use.
			holder.editButton = (ImageButton) convertView.findViewById(R.id.editChoice);
			convertView.setTag(holder);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteChoice);
			holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.item_container);
			convertView.setTag(holder);

		} else {
			holder = (ChoiceHolder) convertView.getTag();
		}
		// Final so each listener below acts on this row's choice. Listeners are replaced on every
		// bind because the view may be recycled from another position.
		final ChoiceTypeModel choice = objects.get(position);
		if (choice.getValue() != null) {
			holder.title.setText(choice.getValue());
		} else {
			holder.title.setText("");
		}
		if (isChoiceEditable) {
			// Disabled and INVISIBLE, so the radio keeps its space but cannot be tapped in edit
			// mode.
			holder.option.setEnabled(false);
			holder.option.setVisibility(View.INVISIBLE);
		} else {
		    holder.option.setVisibility(View.VISIBLE);
			holder.option.setEnabled(true);
		}
		
		// Row and radio get identical handlers, so a tap anywhere on the row picks the choice.
		holder.itemContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isChoiceEditable) {
					if (choiceListener != null) {
						// The listener is called before loadPrevious, while this screen is still
						// current.
						choiceListener.updateChoice(choice.getId(),
								choice.getType());
					}
					if (navigationController != null) {
						navigationController.loadPrevious();
					}

				}
			}
		});

		holder.option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isChoiceEditable) {
					if (choiceListener != null) {
						choiceListener.updateChoice(choice.getId(),
								choice.getType());
					}
					if (navigationController != null) {
						navigationController.loadPrevious();
					}

				}
			}
		});
		// Only click listeners are attached and setChecked fires no click, so binding never
		// reports a selection.
		holder.option.setChecked(choice.isSelected());

		if (holder.editButton != null) {
			// Reset to visible first because a recycled row may have hidden them for a default
			// choice.
			holder.editButton.setVisibility(View.VISIBLE);
			// deleteButton is used whenever editButton exists, so both must be in the same layout.
			holder.deleteButton.setVisibility(View.VISIBLE);
			// Choices owned by user id 1 cannot be edited or deleted
			if (choice.getUserId() == User.DEFAULT_USER_LIST) {
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}

			holder.editButton.setTag(choice);
			holder.editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (choiceListener != null) {
						choiceListener.onChoiceEditClicked(choice);
					}
				}
			});

			// The delete handler reads the choice back from this tag, which holds the same choice
			// captured for this row.
			holder.deleteButton.setTag(choice);
			holder.deleteButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ChoiceTypeModel choiceType = (ChoiceTypeModel) v
									.getTag();
							showDeleteDialog(choiceType);
						}
					});

		}
		return convertView;
	}

	class ChoiceHolder {

		IListTextView title;
		ImageButton editButton, deleteButton;
		RadioButton option;
		LinearLayout itemContainer;
	}

	/**
	 * onChoiceDeleteClicked runs only from the click handler passed to the dialog, so nothing
	 * reaches the listener until the user answers. The message is the confirmation string, a space
	 * and the choice value.
	 */
	private void showDeleteDialog(final ChoiceTypeModel model) {
		UIUtils.showAlertWithOkCancel(activty,
				activty.getString(R.string.delete_attribute_confirmation) + " " + model.getValue(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (choiceListener != null) {
							choiceListener.onChoiceDeleteClicked(model);
						}
					}
				});
	}
}
