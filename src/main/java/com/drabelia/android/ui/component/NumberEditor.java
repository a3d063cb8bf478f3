/*
 * Lays out a minus button, a number field and a plus button with weights 1, 2 and 1, and keeps a
 * Number value in step with the field's text. Typing parses the text into value, as an Integer or,
 * when decimal is set, a Double. Each button press adds or subtracts step and writes the result
 * back to the field, which runs the same parser again. The input type is set once at construction
 * from the default flags, so setDecimal later changes parsing and stepping but not the keyboard.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabelia.android.util.VWLog;

public class NumberEditor extends LinearLayout {

	EditText valueField;
	Button addButton;
	Button subtractButton;

	/**
	 * Both defaults are boxed Integers; stepBy and the text listener may later replace value with
	 * a Long, Integer or Double.
	 */
	Number step = new Integer(1);
	Number value = new Integer(0);

	boolean decimal = false;
	boolean signed = false;
	boolean buttonPressed = false;

	Context context;

	public NumberEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		initFields();

	}

	private void initFields() {

		addButton = new Button(context);
		addButton.setText("+");

		addButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1f));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBy(1);
			}
		});

		subtractButton = new Button(context);
		subtractButton.setText("-");
		subtractButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1f));
		subtractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBy(-1);
			}
		});


		valueField = new EditText(context);
		valueField.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,2f));
		setValueFieldMode(valueField, decimal, signed);

		valueField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				VWLog.i("vwork.NumberEditor", "onTextChanged: %s", s);
				try {
					// Checked on every text change, so changing decimal takes effect on the next
					// edit.
					if(decimal) {
						value = Double.parseDouble(String.valueOf(s));
					} else {
						value = Integer.parseInt(String.valueOf(s));
					}
				} catch (NumberFormatException e) {
					// An empty field or a lone minus sign is no number yet, and keeps the last value.
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addView(subtractButton);
		addView(valueField);
		addView(addButton);
	}

	/**
	 * Adds one step (sign 1) or takes one away (sign -1) and shows the result. The sum is a Double
	 * when decimal is set, and a Long otherwise, whichever boxed types value and step hold.
	 */
	private void stepBy(int sign) {
		if(decimal) {
			value = value.doubleValue() + sign * step.doubleValue();
		} else {
			value = value.longValue() + sign * step.longValue();
		}
		// setText runs onTextChanged, which parses the text back. Value 5 with step 1 becomes Long
		// 6, shows "6", and is stored as Integer 6. With decimal set, 1.5 plus 0.5 shows "2.0" and
		// is stored as Double 2.0.
		valueField.setText(String.valueOf(value));
	}

	private void setValueFieldMode(EditText field, boolean decimal, boolean signed) {
		int inputType;
		if(decimal) {
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		} else {
			inputType = InputType.TYPE_CLASS_NUMBER;
		}

		if(signed) {
			inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
		}

		field.setInputType(inputType);

	}

	public Boolean getDecimal() {
		return decimal;
	}

	public void setDecimal(Boolean val) {
		this.decimal = val;
	}

	public Number getStep() {
		return step;
	}
	public void setStep(Number val) {
		this.step = val;
	}

	public Number getValue() {
		return value;
	}
	/**
	 * Stores the number only; the field keeps its text until the next step or edit.
	 */
	public void setValue(Number val) {
		this.value = val;
	}
}
