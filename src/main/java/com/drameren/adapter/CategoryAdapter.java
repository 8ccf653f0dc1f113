/*
 * Feeds a two-level expandable list from a JSON array in which each element holds a "Category"
 * object for the group header and a "SubCategoryList" array of entries. Each child row shows two
 * entries side by side, so child row k maps to entries 2k and 2k+1, and the child count is the
 * entry count halved and rounded up. Tapping an entry opens a classification page with its id and
 * name when type is 1, and otherwise an exam detail page with its id. Row views come from the
 * shared ViewHolder helper, and each view method returns its getConvertView result.
 */
package com.drameren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.drameren.R;
import com.drameren.control.ViewHolder;
import com.drameren.view.ClassificationActivity;
import com.drameren.view.ExamAalDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  考试和分类中的分类信息
 *
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
	JSONArray categoryArray;
	Context context;
	/**
	 * 1 sends taps to the classification screen; any other value sends them to the exam detail
	 * screen.
	 */
	private int type;
	/**
	 * In getGroupView this only changes the header's focusability and the arrow icon.
	 */
	private boolean groupClickable = true;
	
	public boolean isGroupClickable() {
		return groupClickable;
	}

	public void setGroupClickable(boolean groupClickable) {
		this.groupClickable = groupClickable;
	}
	
	public CategoryAdapter(Context context, JSONArray array, int type) {
		this.context = context;
		this.categoryArray = array;
		this.type = type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 每个大分类下的子分类项
		JSONObject subCategory = null;

		try {
			// childPosition * 2 gives the left-hand entry of the row. On any error the trace is
			// printed and null is returned.
			subCategory = categoryArray.getJSONObject(groupPosition)
					.getJSONArray("SubCategoryList")
					.getJSONObject(childPosition * 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return subCategory;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long id = 0;

		try {
			// A null child from getChild throws inside the try, so the id falls back to 0.
			id = ((JSONObject) getChild(groupPosition, childPosition))
					.getLong("Id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// Rounds up, so 5 entries give 5 / 2 + 1 = 3 rows and 4 entries give 2; a missing group or
		// list leaves the count at 0.
		try {
			// child数量 判断是否是2的倍数
			count = categoryArray.getJSONObject(groupPosition)
					.getJSONArray("SubCategoryList").length() % 2 == 0 ? categoryArray
					.getJSONObject(groupPosition)
					.getJSONArray("SubCategoryList").length() / 2
					: categoryArray.getJSONObject(groupPosition)
							.getJSONArray("SubCategoryList").length() / 2 + 1;
		} catch (Exception e) {
		}

		return count;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView,
			ViewGroup parent) {

		// The helper supplies the row for this group and child from the show_content layout, and
		// both cells' views are looked up through it.
		final ViewHolder viewHolder = ViewHolder.getChild(context,
				convertView, parent, R.layout.show_content, groupPosition,
				childPosition);

		TextView tv_child1 = (TextView) viewHolder.getView(R.id.tv_child1);
		TextView tv_child2 = (TextView) viewHolder.getView(R.id.tv_child2);

		try {

			JSONArray array = categoryArray.getJSONObject(groupPosition)
					.getJSONArray("SubCategoryList");

			// The left cell always holds entry childPosition * 2, which exists for every row
			// counted by getChildrenCount.
			final String name1 = array.getJSONObject(childPosition * 2)
					.getString("Name");
			final long id1 = array.getJSONObject(childPosition * 2)
					.getLong("Id");
			tv_child1.setText(name1);

			View rl_content1 = viewHolder.getView(R.id.rl_content1);
			rl_content1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The name and id are captured in final locals so the listener opens the entry
					// it was bound to. Classification screens get a Bundle with id and title,
					// while exam screens get only the id, narrowed to int.
					Intent intent = null;
					//分类页面处理 
					if(type == 1) {
						intent = new Intent(context, ClassificationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("id", id1);
						bundle.putString("title", name1);
						intent.putExtras(bundle);
						
					}
					//考试页面处理
					else {
						intent = new Intent(context, ExamAalDetailActivity.class);
						intent.putExtra("id", (int) id1);
					}
					context.startActivity(intent);
				}
			});

			final View rl_content2 = viewHolder.getView(R.id.rl_content2);

			// The right cell exists only when the count is even or this is not the last row. With
			// 5 entries, row 2 would need index 5, which is out of range, so the cell is set
			// INVISIBLE and still takes up its space.
			if (childPosition * 2 + 1 < array.length()) {
				rl_content2.setVisibility(View.VISIBLE);

				final String name2 = array.getJSONObject(childPosition * 2 + 1)
						.getString("Name");
				final long id2 = array.getJSONObject(childPosition * 2 + 1)
						.getLong("Id");
				tv_child2.setText(name2);

				rl_content2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						if(type == 1) {
							intent = new Intent(context, ClassificationActivity.class);
							Bundle bundle = new Bundle();
							bundle.putLong("id", id2);
							bundle.putString("title", name2);
							intent.putExtras(bundle);
						} else {
							intent = new Intent(context, ExamAalDetailActivity.class);
							intent.putExtra("id", (int) id2);
						}
						context.startActivity(intent);
					}
				});
			} else {
				rl_content2.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		View show_view = viewHolder.getView(R.id.show_view);

		// show_view appears only on the first child row of each group.
		if (childPosition == 0) {
			show_view.setVisibility(View.VISIBLE);
		} else {
			show_view.setVisibility(View.GONE);
		}

		return viewHolder.getConvertView();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// 分类
		JSONObject obj = null;

		try {
			obj = categoryArray.getJSONObject(groupPosition).getJSONObject(
					"Category");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public int getGroupCount() {
		return categoryArray.length();
	}

	@Override
	public long getGroupId(int groupPosition) {

		long id = 0L;
		try {
			id = ((JSONObject) getGroup(groupPosition)).getLong("Id");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.getGroup(context, convertView,
				parent, R.layout.show_title, groupPosition);

		ImageView iv_show = (ImageView) viewHolder.getView(R.id.iv_show);
		
		// A focusable row view can take focus and clicks away from the list, so clickable headers
		// are made non-focusable and the list handles their taps. INVISIBLE hides the arrow but
		// keeps its space.
		if(groupClickable) {
			viewHolder.getConvertView().setFocusable(false);
			iv_show.setVisibility(View.VISIBLE);
		} else {
			viewHolder.getConvertView().setFocusable(true);
			iv_show.setVisibility(View.INVISIBLE);
		}
		
		TextView tv_group_title = (TextView) viewHolder
				.getView(R.id.tv_group_title);

		// 设置一级标题
		try {
			tv_group_title.setText(((JSONObject) getGroup(groupPosition))
					.getString("Name"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置分类状态变化（展开和合并）
		if (isExpanded) {
			// Icon and title colour are set in both branches so a reused header never keeps
			// another group's look.
			iv_show.setBackgroundResource(R.drawable.fenlei_ico_top);
			tv_group_title.setTextColor(Color.parseColor("#2BA397"));
		} else {
			iv_show.setBackgroundResource(R.drawable.fenlei_ico_bottom);
			tv_group_title.setTextColor(Color.parseColor("#282828"));
		}
		return viewHolder.getConvertView();
	}

	@Override
	public boolean hasStableIds() {
		// Ids fall back to 0 on any lookup error, so several rows can share one id.
		return false;
	}
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row counts as selectable, though the taps themselves are handled by the
		// listeners on each cell.
		return true;
	}
}
