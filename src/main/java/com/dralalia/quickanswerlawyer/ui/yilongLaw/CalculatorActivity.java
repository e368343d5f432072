/*
 * Shows a three-group expandable menu and opens a screen based on the tapped child's group and
 * position. Group 0 has two children, which open StandardCalculatorActivity and
 * ReverseCalculatorActivity. Group 1 opens AdvancedCalculatorActivity. Group 2 opens
 * WebViewActivity with a file name and a title in its extras. The click listener's positions
 * depend on the order in which onCreate adds the groups and children.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dralalia.quickanswerlawyer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算器
 */
public class CalculatorActivity extends Activity {

	private ExpandableListView expandableListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		expandableListView = findViewById(R.id.calculatorView);

		// The index in groupData is the groupPosition seen by the listener, and childData.get(i)
		// holds the children of group i; the two lists must stay in step.
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		Map<String, String> curGroupMap = new HashMap<String, String>();
		
		curGroupMap.put("group_title", "普通计算");
		groupData.add(curGroupMap);
		
		curGroupMap = new HashMap<String, String>();
		curGroupMap.put("group_title", "高级计算");
		groupData.add(curGroupMap);
		
		curGroupMap = new HashMap<String, String>();
		curGroupMap.put("group_title", "单件计算");
		groupData.add(curGroupMap);

		List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		Map<String, String> curChildMap = new HashMap<String, String>();
		// The map is added before it is filled, but the list holds that same object, so the later
		// put still shows.
		children.add(curChildMap);
		curChildMap.put("sub_title", "费用计算");
		curChildMap = new HashMap<String, String>();
		children.add(curChildMap);
		curChildMap.put("sub_title", "反算费用");
		childData.add(children);

		children = new ArrayList<Map<String, String>>();
		curChildMap = new HashMap<String, String>();
		children.add(curChildMap);
		curChildMap.put("sub_title", "高级计算");
		childData.add(children);
		
		children = new ArrayList<Map<String, String>>();
		curChildMap = new HashMap<String, String>();
		children.add(curChildMap);
		curChildMap.put("sub_title", "单件计算");
		childData.add(children);

		// Both levels show their one key ("group_title" or "sub_title") in text1 of the platform
		// list item layouts.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this, groupData,
				android.R.layout.simple_expandable_list_item_1, new String[] { "group_title" },
				new int[] { android.R.id.text1 }, childData, android.R.layout.simple_expandable_list_item_2,
				new String[] { "sub_title" }, new int[] { android.R.id.text1 });
		expandableListView.setAdapter(adapter);
		
		// clickListener is a field initializer, so it is already assigned when onCreate runs.
		expandableListView.setOnChildClickListener(clickListener);
	}

	/**
	 * ExpandableListView中的列表项被点击
	 */
	private ExpandableListView.OnChildClickListener clickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Returning true marks the click as handled; false lets the list handle it.
			switch (groupPosition) {
			case 0:
				switch (childPosition) {
				// 标准计算
				case 0: {
					Intent standardCalculatorIntent = new Intent();
					standardCalculatorIntent.setClass(CalculatorActivity.this, StandardCalculatorActivity.class);
					startActivity(standardCalculatorIntent);
					return true;
				}
				// 反算
				case 1: {
					Intent reverseCalculatorIntent = new Intent();
					reverseCalculatorIntent.setClass(CalculatorActivity.this, ReverseCalculatorActivity.class);
					startActivity(reverseCalculatorIntent);
					return true;
				}
				}
				// Any other child of group 0 opens nothing.
				return false;
			// childPosition is not checked here, so any child in this group opens the advanced
			// calculator.
			case 1: {
				Intent advancedCalculatorIntent = new Intent();
				advancedCalculatorIntent.setClass(CalculatorActivity.this, AdvancedCalculatorActivity.class);
				startActivity(advancedCalculatorIntent);
				return true;
			}
			case 2:{
				Intent webViewIntent = new Intent();
				Bundle bundle = new Bundle();
				// The page to show and its title travel as string extras under "filename" and
				// "title".
				bundle.putString("filename", "danjianshoufei.html");
				bundle.putString("title", "单件计算");
				webViewIntent.putExtras(bundle);
				webViewIntent.setClass(CalculatorActivity.this, WebViewActivity.class);
				startActivity(webViewIntent);
				return true;
			}
			default:
				break;
			}
			return false;
		}
	};
}
