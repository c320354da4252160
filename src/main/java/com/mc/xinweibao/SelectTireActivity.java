/*
 * Lets the user set a tire spec from three NumberPickers over fixed string lists, and a quantity
 * from 1 to 4 with minus and add buttons. tv_change and tv_change_back switch between two layouts,
 * ll1 and ll2. Each picker's listener stores the chosen index in its own field, and the quantity
 * is kept in count and shown in tv_count. The back icon closes the screen.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mc.view.MyGridView;

public class SelectTireActivity extends Activity implements View.OnClickListener {
	private ImageView main_left;
	private TextView main_title;
	private TextView main_right;
	private MyGridView gv_select;
	private TextView tv_minus;
	private TextView tv_count;
	private TextView tv_add;
	private TextView tv_change;
	private TextView tv_change_back;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private NumberPicker np_one;
	private NumberPicker np_two;
	private NumberPicker np_three;
	/**
	 * Quantity. It is overwritten from tv_count's text on each step and kept between 1 and 4 by
	 * the stepper.
	 */
	private int count = 4;
	/**
	 * These hold indexes into oneArray, twoArray and threeArray, not the strings. For example,
	 * picking "R14" sets threeValue to 1.
	 */
	private int oneValue = 0;
	private int twoValue = 0;
	private int threeValue = 0;
	private String[] oneArray = { "211", "212", "213" };
	private String[] twoArray = { "55", "56", "57" };
	private String[] threeArray = { "R13", "R14", "R17" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_tire_layout);
		initTopBar();
		initView();
	}

	private void initTopBar() {
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		main_right = (TextView) findViewById(R.id.main_right);

		main_title.setText("选择轮胎规格");
		main_right.setText("确定");
		main_left.setOnClickListener(this);
		main_right.setOnClickListener(this);
	}

	private void initView() {
		gv_select = (MyGridView) findViewById(R.id.gv_select);
		tv_minus = (TextView) findViewById(R.id.tv_minus);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_change_back = (TextView) findViewById(R.id.tv_change_back);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		np_one = (NumberPicker) findViewById(R.id.np_one);
		np_two = (NumberPicker) findViewById(R.id.np_two);
		np_three = (NumberPicker) findViewById(R.id.np_three);

		tv_minus.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		tv_change_back.setOnClickListener(this);

		initNPOne();
		initNPTwo();
		initNPThree();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_minus:
			// The text is re-parsed rather than read from count, so tv_count's text decides the
			// value. At 1 the minus step does nothing: "2" becomes "1" and then stays at "1".
			count = Integer.parseInt(tv_count.getText().toString().trim());
			if (count != 1) {
				count--;
				tv_count.setText(count + "");
			}
			break;
		case R.id.tv_add:
			count = Integer.parseInt(tv_count.getText().toString().trim());
			// The upper bound is 4: "3" becomes "4", after which add has no effect.
			if (count != 4) {
				count++;
				tv_count.setText(count + "");
			}
			break;
		// Each of these two cases shows one of ll1 and ll2 and hides the other.
		case R.id.tv_change:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_change_back:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			break;
		case R.id.main_left:
			finish();
			break;
		}

	}

	private void initNPOne() {
		// The range runs from 0 to length - 1, so each value is an index into oneArray and the
		// range matches the number of displayed strings, which NumberPicker requires. initNPTwo
		// and initNPThree follow the same pattern.
		np_one.setMaxValue(oneArray.length - 1);
		np_one.setMinValue(0);
		// 设置显示的字符串
		np_one.setDisplayedValues(oneArray);
		np_one.setValue(oneValue);
		// 设置值变化监听器
		np_one
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Reads the picker rather than newVal; both give the new index.
						oneValue = np_one.getValue();
					}
				});
	}

	private void initNPTwo() {
		np_two.setMaxValue(twoArray.length - 1);
		np_two.setMinValue(0);
		// 设置显示的字符串
		np_two.setDisplayedValues(twoArray);
		np_two.setValue(twoValue);
		// 设置值变化监听器
		np_two
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						twoValue = np_two.getValue();
					}
				});
	}

	private void initNPThree() {
		np_three.setMaxValue(threeArray.length - 1);
		np_three.setMinValue(0);
		// 设置显示的字符串
		np_three.setDisplayedValues(threeArray);
		np_three.setValue(threeValue);
		// 设置值变化监听器
		np_three
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						threeValue = np_three.getValue();
					}
				});
	}
}
