/*
 * Hosts four tab activities and switches between them with a radio group, mapping each checked
 * button to a tab by its position in the BUTTONS array.
 */
package com.drameren.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.jallero.drameren.R;

/**
 * 主界面：底部四个单选按钮切换首页、分类、我的、更多；extra "tab" 指定打开的页
 */
public class UxbBarActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * TAGS, TABS and BUTTONS are parallel arrays: the same index names a tab, gives its activity
	 * and gives its radio button.
	 */
	private static final String[] TAGS = { "home", "category", "mine", "more" };
	private static final Class<?>[] TABS = { MainActivity.class, CategoryActivity.class,
			MineActivity.class, MoreActivity.class };
	private static final int[] BUTTONS = { R.id.radio_button0, R.id.radio_button1,
			R.id.radio_button2, R.id.radio_button3 };

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uxb_bar);
		tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TAGS[i]).setIndicator(TAGS[i])
					.setContent(new Intent(this, TABS[i])));
		}
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);
		// The tab extra must be 0 to 3, a valid index into BUTTONS.
		int tab = getIntent().getIntExtra("tab", 0);
		((RadioButton) findViewById(BUTTONS[tab])).setChecked(true);
		tabHost.setCurrentTab(tab);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checked id not in BUTTONS leaves the current tab unchanged.
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == checkedId) {
				tabHost.setCurrentTab(i);
			}
		}
	}
}
