/*
 * Callbacks a choice list uses to report an update by id and type, and edit or delete taps.
 */
package com.telvonix.callback;

import com.telvonix.model.ChoiceTypeModel;

public abstract interface ChoiceListener {
	void updateChoice(int choiceId, int choiceType);
	void onChoiceEditClicked(ChoiceTypeModel typeModel);
	void onChoiceDeleteClicked(ChoiceTypeModel typeModel);
}
