package com.iu.widget;

import android.content.Context;
import android.widget.RadioButton;

/**
 * One option of a CustomRadioGroup; FieldId is the option's key in the field's "value" object.
 */
public class CustomRadioButton extends RadioButton {
	String FieldId;

	/**
	 * There is no AttributeSet constructor, so this button can be created in code but not inflated
	 * from XML.
	 */
	public CustomRadioButton(Context context) {
		super(context);
	}

	public String getFieldId() {
		return FieldId;
	}

	public void setFieldId(String fieldId) {
		FieldId = fieldId;
	}
}
