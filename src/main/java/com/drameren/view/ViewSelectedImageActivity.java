/*
 * Shows the image paths passed in the "paths" intent extra in a swipeable gallery, starting at the
 * "selection" extra, with a navigation title of the form position/total. onCreate builds the
 * adapter and the selection listener, and onStart binds the navigation views and sets the first
 * title. The delete button opens next(), whose confirm dialog removes the current path from
 * imgList, notifies the adapter and refreshes the title. back() returns imgList as the "paths"
 * result.
 */
package com.drameren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.drameren.R;
import com.drameren.adapter.ImageAdapter;
import com.drameren.control.DGallery;

import java.util.ArrayList;

public class ViewSelectedImageActivity extends Activity {

	/** 顶部导航栏 */
	public View navigationBar;
	public TextView mTitle;
	public Button mRightButton;
	public ImageButton mBackButton;
	private DGallery gallery;
	private ImageAdapter adapter;
	/**
	 * Index of the image shown first, read from the "selection" extra, default 0.
	 */
	private int selection;
	/**
	 * Shrinks on each confirmed delete and is returned to the caller by back().
	 */
	public ArrayList<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_selected_image_list);

		gallery = (DGallery) findViewById(R.id.listview);
		imgList = getIntent().getStringArrayListExtra("paths");
		selection = getIntent().getIntExtra("selection", 0);
		adapter = new ImageAdapter(this, imgList);
		gallery.setAdapter(adapter);
		gallery.setSelection(selection);
		
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The title is 1-based, so position 2 of 5 shows "3/5".
				setTitle((position + 1) + "/" + imgList.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	
	@Override
	protected void onStart() {
		super.onStart();

		navigationBar = findViewById(R.id.navigation);
		mBackButton = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.nav_title);
		mRightButton = (Button) findViewById(R.id.nav_btn_right);

		// mTitle is only assigned in onStart, so the title is set here from the image shown now,
		// 1-based, e.g. selection 0 of 5 shows "1/5"; with none left it reads "0/0".
		setTitle((gallery.getSelectedItemPosition() + 1) + "/" + imgList.size());
		
		mRightButton.setText("删除");
		// The delete button starts disabled when the incoming list is empty.
		mRightButton.setEnabled(imgList.size() > 0);
		
		
	}


	/**
	 * Needs onStart to have run first, since mTitle is null before that.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		Intent intent = new Intent();
		// Uses the same "paths" key, so the caller can read back the list without the deleted
		// images.
		intent.putStringArrayListExtra("paths", imgList);
		setResult(RESULT_OK, intent);
		
		finish();
		// Runs after finish() so the closing uses the fade animation pair.
		overridePendingTransition(R.anim.alpha_in_1, R.anim.alpha_out_1);
	}

	/**
	 * 删除图片
	 * 
	 * @param v
	 */
	public void next(View v) {
		// Despite its name, this is the delete action: it shows a confirm dialog with a custom
		// layout and removes the image only on confirm.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_end, null);
		((TextView) layout.findViewById(R.id.dlg_title)).setText("确定删除该图片？");

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		// The custom layout is set only after show(), once the dialog window has been set up.
		window.setContentView(layout);

		Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 释放提示框
				dlg.dismiss();

				// 删除当前选中的图片
				imgList.remove(gallery.getSelectedItemPosition());
				adapter.notifyDataSetChanged();
				// The title is rebuilt from the new size, so deleting one of 3 images leaves a
				// total of 2.
				int selection = gallery.getSelectedItemPosition() + 1;
				// With no images left the title reads "0/0" and the navigation delete button is
				// disabled.
				if (imgList.size() == 0) {
					selection = 0;
					mRightButton.setEnabled(false);
				}
				setTitle(selection + "/" + imgList.size());

			}
		});
		Button btn_cancle = (Button) window.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the dialog without changing the list.
				dlg.cancel();
			}
		});

	}

	
}
