/*
 * A two-column category picker. The left list shows top-level categories from a JSON array, and
 * the right list shows the children of the selected top entry. Both adapters read the shared
 * dataList and topSelected, so a click on the left updates topSelected and then refreshes the
 * lists. Each element is read as a Category object with Id and Name plus a SubCategoryList array.
 * The listener gets a name and an id when either a childless top entry or a child row is clicked.
 */
package com.drameren.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallero.drameren.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMenuView extends LinearLayout {

	public interface OnMenuItemClickListener {
		void onItemClick(String name, long value);
	}

	private BaseAdapter topAdapter, secondAdapter;
	private ListView topCategoryView, secondCategoryView;
	private JSONArray dataList = new JSONArray();
	/**
	 * Position in dataList of the highlighted top entry; SecondAdapter reads its children from
	 * this position. setDataList does not reset it.
	 */
	private int topSelected = 0;
	/**
	 * secondSelected is the id whose child row shows the check mark. selectedValue is the id from
	 * the last reported click and stays 0 until a click happens.
	 */
	private long secondSelected = 0, selectedValue;
	private OnMenuItemClickListener itemClickListener;
	/**
	 * Set this before setDataList, because that call decides whether the 全部 top entry is
	 * prepended. SecondAdapter, however, checks the flag each time it counts or looks up rows.
	 */
	private boolean autoAppendAll = true;

	public long getSecondSelected() {
		return secondSelected;
	}

	public void setSecondSelected(long secondSelected) {
		this.secondSelected = secondSelected;
	}

	public long getSelectedValue() {
		return selectedValue;
	}

	public boolean getAutoAppendAll() {
		return autoAppendAll;
	}

	public void setAutoAppendAll(boolean autoAppend) {
		autoAppendAll = autoAppend;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public MultiMenuView(Context context) {
		super(context);
		initLayout();
	}

	public MultiMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public MultiMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	/**
	 * Builds a horizontal row with weights 1 and 2, so the top list takes one third of the width
	 * and the child list two thirds. Every constructor calls it, so both adapters exist before
	 * setDataList notifies them.
	 */
	private void initLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		// Two thirds of the screen height; for example, a 1920-pixel-tall display gives 1280.
		int height = getResources().getDisplayMetrics().heightPixels * 2 / 3;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(getResources().getColor(R.color.menu_back));
		layout.setLayoutParams(params);

		topCategoryView = new ListView(getContext());
		params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		topCategoryView.setLayoutParams(params);
		topCategoryView.setBackgroundColor(Color.WHITE);
		topAdapter = new TopAdapter();
		topCategoryView.setAdapter(topAdapter);
		topCategoryView.setVerticalScrollBarEnabled(false);
		topCategoryView.setOnItemClickListener(topClickListener);
		layout.addView(topCategoryView);

		secondCategoryView = new ListView(getContext());
		secondCategoryView.setBackgroundColor(getResources().getColor(R.color.menu_back));
		params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
		secondCategoryView.setLayoutParams(params);
		secondAdapter = new SecondAdapter();
		secondCategoryView.setAdapter(secondAdapter);
		secondCategoryView.setVerticalScrollBarEnabled(false);
		secondCategoryView.setOnItemClickListener(secClickListener);
		layout.addView(secondCategoryView);

		addView(layout);
	}

	/**
	 * With autoAppendAll, this fills a new array: index 0 holds 全部 and the given objects go to
	 * 1..n, so the caller's array is left as it was. A null array then throws inside the try, and
	 * only the 全部 entry remains. Without the flag, the caller's array itself becomes dataList.
	 */
	public void setDataList(JSONArray arrayList) {
		if (autoAppendAll) {
			dataList = new JSONArray();
			try {
				// The entry has Id 0 and an empty child list, so clicking it reports (全部, 0)
				// directly.
				dataList.put(0, new JSONObject("{\"Category\": {\"Id\": 0, \"Name\": \"全部\"}, \"SubCategoryList\":[]}"));
				for (int i = 0; i < arrayList.length(); i++) {
					dataList.put(i + 1, arrayList.getJSONObject(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			dataList = arrayList;
		}
		topAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener topClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			topSelected = position;
			// getCount is 0 when SubCategoryList is empty or missing, or the lookup throws.
			if (secondAdapter.getCount() == 0) {
				// A top entry without children is itself the selection, so its id is stored and
				// reported. With children, only the right list is refreshed, and nothing is
				// reported until a child is clicked.
				selectedValue = id;
				if (itemClickListener != null) {
					String name = "全部";
					// An id of 0 or less keeps the label 全部 without reading Name. The ListView
					// supplies id from TopAdapter.getItemId, so the prepended entry gives 0.
					if (id > 0) {
						try {
							name = ((JSONObject) topAdapter.getItem(position)).getString("Name");
						} catch (Exception ex) {
						}
					}
					itemClickListener.onItemClick(name, id);
				}
			} else {
				secondAdapter.notifyDataSetChanged();
			}
			// Redrawing the top list moves the highlight, because TopAdapter.getView compares each
			// position with topSelected.
			topAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener secClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the id rather than the position, and SecondAdapter.getView marks whichever
			// row has that id. The leading 全部 row carries the parent's id, so picking it marks the
			// parent.
			secondSelected = id;
			selectedValue = id;
			if (itemClickListener != null) {
				// '-' is kept only if the row lookup or the Name read fails. For the leading 全部
				// row, the parent's Name is reported, not 全部.
				String name = "-";
				try {
					name = ((JSONObject) secondAdapter.getItem(position)).getString("Name");
				} catch (Exception ex) {
				}

				itemClickListener.onItemClick(name, id);
			}
			secondAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Maps each dataList element to its Category object, taking ids from Category.Id. A failed
	 * lookup gives a null item and id 0.
	 */
	class TopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = dataList.getJSONObject(position).getJSONObject("Category");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			try {
				id = dataList.getJSONObject(position).getJSONObject("Category").getInt("Id");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view = (RelativeLayout) View.inflate(getContext(), R.layout.top_menu_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

			if (topSelected == position) {
				view.setBackgroundColor(getContext().getResources().getColor(R.color.menu_back));
			} else {
				// Unselected rows show the list's white background.
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			try {
				name.setTag(((JSONObject) getItem(position)).getInt("Id"));
				name.setText(((JSONObject) getItem(position)).getString("Name"));
				// The arrow shows only for entries with children, which are the entries where a
				// click opens the right list instead of reporting.
				JSONArray array = dataList.getJSONObject(position).getJSONArray("SubCategoryList");
				if (array.length() > 0) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}
	}

	class SecondAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			try {
				// The +1 is the leading "全部" row, there only with autoAppendAll and children. A
				// bad topSelected, a missing key or no children gives 0 rows.
				count = dataList.getJSONObject(topSelected).getJSONArray("SubCategoryList").length();
				if (autoAppendAll && count > 0) {
					count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return count;
		}

		/**
		 * With autoAppendAll, row 0 is the selected top entry's own Category and child rows shift
		 * by one. For example, children [A, B] give the rows 全部, A, B, and position 2 reads child
		 * index 1.
		 */
		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				if (autoAppendAll) {
					if (position == 0) {
						object = topAdapter.getItem(topSelected);
					} else {
						object = dataList.getJSONObject(topSelected).getJSONArray("SubCategoryList").getJSONObject(position - 1);
					}
				} else {
					object = dataList.getJSONObject(topSelected).getJSONArray("SubCategoryList").getJSONObject(position);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;
			try {
				if (autoAppendAll && position == 0) {
					// Row 0 reuses the parent's id, so selecting it reports the whole top
					// category.
					id = topAdapter.getItemId(topSelected);
				} else {
					id = ((JSONObject) getItem(position)).getInt("Id");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view = (LinearLayout) View.inflate(getContext(), R.layout.second_menu_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView selected = (ImageView) view.findViewById(R.id.selected);

			try {
				int id = ((JSONObject) getItem(position)).getInt("Id");
				// Row 0 under autoAppendAll is labelled 全部, but it keeps the parent's Id as its
				// tag and for the check-mark comparison.
				String nameText = "全部";
				if (!autoAppendAll || position > 0) {
					nameText = ((JSONObject) getItem(position)).getString("Name");
				}
				name.setTag(Integer.valueOf(id));
				name.setText(nameText);

				if (secondSelected == id) {
					selected.setVisibility(View.VISIBLE);
				} else {
					selected.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return view;
		}
	}
}
