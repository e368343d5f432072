/*
 * Computes a fee from an entered amount and a two-level case-type choice. The constructor fills an
 * ordered list of category keys and a map from each key to its case labels. In onCreate the first
 * spinner shows the keys; picking one loads that key's labels into the second spinner and records
 * the key. Picking a label stores the number before its "-" as currentCaseId. The button then
 * checks that an amount and both selections exist, parses the amount, picks a formula by
 * currentCaseId and writes the raw double result to the result field.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdvancedCalculatorActivity extends Activity {

	private EditText input;
	private EditText resultText;

	/**
	 * Selected category key, set by the first spinner; the second spinner's listener uses it to
	 * look up the label list, so it must be set before that listener runs.
	 */
	private String parentCaseId;
	/**
	 * Number parsed from the chosen label's prefix (for example "9-..." gives 9); it is the switch
	 * key in the click listener and stays null until a label is first selected.
	 */
	private Integer currentCaseId;

	//key为"财产案件"等分类，最后被放入单选框中
	private LinkedList<String> keys;
	//treemap, key为"财产案件"等分类，value为具体案件列表
	private Map<String, List<String>> categoryData;

	/**
	 * Fills the data before onCreate runs. TreeMap orders its keys by string comparison, so the
	 * separate keys list fixes the display order of the first spinner. Each label's numeric prefix
	 * must match a case in the calculate switch, or the result stays 0.0.
	 */
	public AdvancedCalculatorActivity() {
		categoryData = new TreeMap<String, List<String>>();
		keys = new LinkedList<String>();

		List<String> paymentOrderList = new LinkedList<String>();
		paymentOrderList.add("9-支付令案件");
		paymentOrderList.add("22-公示催告案件");
		categoryData.put("支付令、公示催告案件", paymentOrderList);

		List<String> executeList = new LinkedList<String>();
		executeList.add("8-执行案件");
		categoryData.put("执行案件", executeList);

		List<String> applyList = new LinkedList<String>();
		applyList.add("7-申请诉讼保全措施案件");
		categoryData.put("申请诉讼保全措施案件", applyList);

		List<String> caiChan = new LinkedList<String>();
		caiChan.add("0-一般案件");
		caiChan.add("1-破产案件");
		categoryData.put("财产案件", caiChan);

		List<String> feicc = new LinkedList<String>();
		feicc.add("2-离婚案件");
		feicc.add("3-知识产权案件");
		feicc.add("4-侵害姓名权、名称权、肖像权、名誉权、荣誉权的案件");
		feicc.add("5-一般行政案件");
		feicc.add("23-商标、专利、海事行政案件");
		feicc.add("6-劳动争议案件");
		categoryData.put("非财产案件", feicc);

		keys.add("支付令、公示催告案件");
		keys.add("执行案件");
		keys.add("申请诉讼保全措施案件");
		keys.add("财产案件");
		keys.add("非财产案件");
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_calculator);
		input = this.findViewById(R.id.advanced_calculator_input);
		
		resultText = this.findViewById(R.id.advanced_calculator_result);
		
		// Logs only the view reference, as a check that the lookup found the result field.
		Log.i("RESULT_TEXT", "" + resultText);

		// 计算
		View.OnClickListener calculateSimpleButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 隐藏输入法
	              InputMethodManager imm =
	                      (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	              // Hides the keyboard first, so the toast or result is not covered.
	              imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
	                          InputMethodManager.HIDE_NOT_ALWAYS);
				
				if(input.getText()==null || "".equals(input.getText().toString())){
					Toast.makeText(AdvancedCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Both values come only from spinner selections, so this blocks a calculation
				// before any label has been chosen.
				if(parentCaseId==null||currentCaseId==null){
					Toast.makeText(AdvancedCalculatorActivity.this, "请选择案件类型", Toast.LENGTH_SHORT).show();
					return;
				}
				
				double value;
				try {
					// Any text Double accepts passes, including "1e3". A negative amount falls
					// into the lowest band of the tiered formulas, so case 0 gives 50.
					value = Double.parseDouble(input.getText().toString());
				} catch (NumberFormatException e) {
					// A lone decimal point or sign holds no amount.
					Toast.makeText(AdvancedCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// Stays 0.0 when currentCaseId matches no case.
				double resultVal = 0.0;
				
				switch(currentCaseId){
					// Tiered marginal rates: each band adds the full fee of the lower bands plus
					// its own rate on the excess. For example, 150000 gives 50 + 2250 + 50000*0.02
					// = 3300.
					case 0://一般案件
						if(value<=10000){
							resultVal = 50;
						}else if(value<=100000){
							resultVal = 50+(value-10000)*0.025;
						}else if(value<=200000){
							// 2250 is the 10000 to 100000 band at 0.025; the next constant, 4250,
							// adds 100000*0.02 for the following band.
							resultVal = 50+2250+(value-100000)*0.02;
						}else if(value<=500000){
							resultVal = 50+4250+(value-200000)*0.015;
						}else if(value<=1000000){
							resultVal = 50+4250+4500+(value-500000)*0.01;
						}else if(value<=2000000){
							resultVal = 50+4250+4500+5000+(value-1000000)*0.009;
						}else if(value<=5000000){
							resultVal = 50+4250+4500+5000+9000+(value-2000000)*0.008;
						}else if(value<=10000000){
							resultVal = 50+4250+4500+5000+9000+24000+(value-5000000)*0.007;
						}else if(value<=20000000){
							resultVal = 50+4250+4500+5000+9000+24000+35000+(value-10000000)*0.006;
						}else{
							resultVal = 50+4250+4500+5000+9000+24000+35000+60000+(value-20000000)*0.005;
						};
						break;
					// Same tiers as case 0, then halved and capped. For example, 10000 gives 50,
					// then 25.
					case 1://破产
						if(value<=10000){
							resultVal = 50;
						}else if(value<=100000){
							resultVal = 50+(value-10000)*0.025;
						}else if(value<=200000){
							resultVal = 50+2250+(value-100000)*0.02;
						}else if(value<=500000){
							resultVal = 50+4250+(value-200000)*0.015;
						}else if(value<=1000000){
							resultVal = 50+4250+4500+(value-500000)*0.01;
						}else if(value<=2000000){
							resultVal = 50+4250+4500+5000+(value-1000000)*0.009;
						}else if(value<=5000000){
							resultVal = 50+4250+4500+5000+9000+(value-2000000)*0.008;
						}else if(value<=10000000){
							resultVal = 50+4250+4500+5000+9000+24000+(value-5000000)*0.007;
						}else if(value<=20000000){
							resultVal = 50+4250+4500+5000+9000+24000+35000+(value-10000000)*0.006;
						}else{
							resultVal = 50+4250+4500+5000+9000+24000+35000+60000+(value-20000000)*0.005;
						};
						// The cap is checked after halving, so it limits the halved fee.
						resultVal /= 2;
						if(resultVal>300000){
							resultVal = 300000;
						}
						break;
					case 2://离婚案件
						// For example, 300000 gives 50 + 100000*0.005 = 550.
						if(value<=200000){
							resultVal = 50;
						}else{
							resultVal = 50+(value-200000)*0.005;
						};
						break;
					case 3://知识产权案件
						if(value<=10000){
							resultVal = 50;
						}else if(value<=100000){
							resultVal = 50+(value-10000)*0.025;
						}else if(value<=200000){
							resultVal = 50+2250+(value-100000)*0.02;
						}else if(value<=500000){
							resultVal = 50+4250+(value-200000)*0.015;
						}else if(value<=1000000){
							resultVal = 50+4250+4500+(value-500000)*0.01;
						}else if(value<=2000000){
							resultVal = 50+4250+4500+5000+(value-1000000)*0.009;
						}else if(value<=5000000){
							resultVal = 50+4250+4500+5000+9000+(value-2000000)*0.008;
						}else if(value<=10000000){
							resultVal = 50+4250+4500+5000+9000+24000+(value-5000000)*0.007;
						}else if(value<=20000000){
							resultVal = 50+4250+4500+5000+9000+24000+35000+(value-10000000)*0.006;
						}else{
							resultVal = 50+4250+4500+5000+9000+24000+35000+60000+(value-20000000)*0.005;
						};
						// A flat 1000 is added on top of the case 0 tiers.
						resultVal += 1000;
						break;
					case 4://侵害别人名誉权之类的
						// Amounts up to 50000 add nothing. The 500 in the last branch is the 50000
						// to 100000 band at 0.01. For example, 150000 gives 250 + 500 + 100 = 850.
						if(value==0){
							resultVal = 0;
						}else if(value<=50000&&value>0){
							resultVal = 0;
						}else if(value<=100000){
							resultVal = (value-50000)*0.01;
						}else{
							resultVal = (value-100000)*0.005+500;
						};
						resultVal += 100;
						break;
					case 5://一般行政案件
						resultVal = 50;
						break;
					case 6://劳动争议案件
						resultVal = 10;
						break;
					case 7://申请诉讼保全措施案件
						// For example, 50000 gives 20 + 500 = 520. The 5000 cap is reached once
						// 520 + 0.005*value exceeds it, that is above 896000.
						if(value<=1000){
							resultVal = 30;
						}else if(value<=100000){
							resultVal = 20+value*0.01;
						}else if(value>100000){
							resultVal = 520+value*0.005;
						};
						if(resultVal>5000) resultVal = 5000;
						break;
					case 8://执行案件
						// The constants are cumulative: 7400 = 50 + 490000*0.015, 52400 = 7400 +
						// 4500000*0.01, and 77400 = 52400 + 5000000*0.005.
						if(value<=10000){
							resultVal = 50;
						}else if(value<=500000){
							resultVal = 50+(value-10000)*0.015;
						}else if(value<=5000000){
							resultVal = 7400+(value-500000)*0.01;
						}else if(value<=10000000){
							resultVal = 52400+(value-5000000)*0.005;
						}else if(value>10000000){
							resultVal = 77400+(value-10000000)*0.001;
						}
						break;
					case 9://支付令案件
						if(value<=10000){
							resultVal = 50;
						}else if(value<=100000){
							resultVal = 50+(value-10000)*0.025;
						}else if(value<=200000){
							resultVal = 50+2250+(value-100000)*0.02;
						}else if(value<=500000){
							resultVal = 50+4250+(value-200000)*0.015;
						}else if(value<=1000000){
							resultVal = 50+4250+4500+(value-500000)*0.01;
						}else if(value<=2000000){
							resultVal = 50+4250+4500+5000+(value-1000000)*0.009;
						}else if(value<=5000000){
							resultVal = 50+4250+4500+5000+9000+(value-2000000)*0.008;
						}else if(value<=10000000){
							resultVal = 50+4250+4500+5000+9000+24000+(value-5000000)*0.007;
						}else if(value<=20000000){
							resultVal = 50+4250+4500+5000+9000+24000+35000+(value-10000000)*0.006;
						}else{
							resultVal = 50+4250+4500+5000+9000+24000+35000+60000+(value-20000000)*0.005;
						};
						// The case 0 tiers divided by three. For example, 10000 gives 50/3, shown
						// as 16.666666666666668.
						resultVal /= 3;
						break;
					case 22://公示催告案件
						resultVal = 100;
						break;
					case 23://商标、专利、海事行政案件
						resultVal = 100;
						break;
					default:break;
				}
				
				// String.valueOf is applied without rounding, so 3300 shows as "3300.0".
				resultText.setText(String.valueOf(resultVal));
			}
		};

		// 绑定计算计算按钮
		Button calculatorButton = this.findViewById(R.id.advanced_calculator_btn);
		calculatorButton.setOnClickListener(calculateSimpleButtonListener);

		// 双级单选
		Spinner category = this.findViewById(R.id.advance_calculator_parent);
		final Spinner subCat = this.findViewById(R.id.advance_calculator_child);
		
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1, keys);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(categoryAdapter);
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new child adapter is built on each category pick, backed by that category's
				// label list from the map.
				ArrayAdapter<String> childAdapter = 
					new ArrayAdapter<String>(AdvancedCalculatorActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, categoryData.get(keys.get(position)));
				childAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				subCat.setAdapter(childAdapter);
				parentCaseId = keys.get(position);
				
				// The child listener is replaced on every category pick; it reads parentCaseId,
				// which was set just above.
				subCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

			            String caseLabel = categoryData.get(parentCaseId).get(position);
			            // Only the part before the first "-" is used. For example, "23-..." gives
			            // 23.
			            String[] splitedString = caseLabel.split("-");
			            currentCaseId = Integer.valueOf(splitedString[0]);
					}
				});
			}
		});
	}
}
