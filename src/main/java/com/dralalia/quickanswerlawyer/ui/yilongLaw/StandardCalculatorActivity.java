/*
 * Computes fees forward from an amount the user types. One click listener serves four buttons
 * whose tags select the fee table. It hides the keyboard, parses the input, runs the tagged table
 * and shows the fee as a double; empty or unparseable input only shows a toast.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dralalia.quickanswerlawyer.R;

/**
 * 正向计算
 */
public class StandardCalculatorActivity extends Activity {
    private EditText resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_calculator);
        final EditText inputText = findViewById(R.id.standard_calculator_input);
        resultText = findViewById(R.id.standard_calculator_result);
        Log.i("RESULT_TEXT", resultText + "");
        View.OnClickListener calculateButtonListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    	    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			if (inputText.getText() != null && !"".equals(inputText.getText().toString())) {
    				Integer amountType = (Integer)v.getTag();
    				Log.i("STANDARD_CALCULATOR", amountType + "");
    				double amount;
    				try {
    					amount = Double.parseDouble(inputText.getText().toString());
    				} catch (NumberFormatException e) {
    					// A lone decimal point holds no amount.
    					Toast.makeText(StandardCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
    					return;
    				}
    				// Stays 0 for an amount of zero or less, which matches no bracket, and for an
    				// unknown tag.
    				double resultValue = 0;
    				switch (amountType.intValue()) {
    				// 受理费
    				case 1:
    					// Independent ifs over disjoint brackets, so at most one assigns. Each
    					// band charges its rate on the part above the band's start and adds the
    					// fee at that start: e.g. 150000 gives (150000 - 100000) * 0.02 + 2300 =
    					// 3300.
    					if (amount > 0 && amount <=10000) resultValue = 50;
    					if (amount > 10000 && amount <=100000) resultValue = (amount - 10000) * 0.025 + 50;
    					if (amount > 100000 && amount <=200000) resultValue = (amount - 100000) * 0.02 + 2300;
    					if (amount > 200000 && amount <=500000) resultValue = (amount - 200000) * 0.015 + 4300;
    					if (amount > 500000 && amount <=1000000) resultValue = (amount - 500000) * 0.01 + 8800;
    					if (amount > 1000000 && amount <=2000000) resultValue = (amount - 1000000) * 0.009 + 13800;
    					if (amount > 2000000 && amount <=5000000) resultValue = (amount - 2000000) * 0.008 + 22800;
    					if (amount > 5000000 && amount <=10000000) resultValue = (amount - 5000000) * 0.007 + 46800;
    					if (amount > 10000000 && amount <=20000000) resultValue = (amount - 10000000) * 0.006 + 81800;
    					if (amount > 20000000) resultValue = (amount - 20000000) * 0.005 + 141800;
    					break;
    				// 保全
    				case 2:
    					// Flat 30 up to 1000, then 1% plus 20, then 0.5% plus 520: e.g. 50000
    					// gives 520.
    					if (amount > 0 && amount <=1000) resultValue = 30;
    					if (amount > 1000 && amount <=100000) resultValue = amount * 0.01 + 20;
    					if (amount > 100000) resultValue = amount * 0.005 + 520;
    					// Cap runs after the brackets: e.g. 2000000 gives 2000000 * 0.005 + 520 =
    					// 10520, shown as 5000.
    					if (resultValue > 5000) resultValue = 5000;
    					break;
    				// 离婚
    				case 3:
    					if (amount > 0 && amount <=200000)resultValue = 50;
    					// E.g. 300000 gives (300000 - 200000) * 0.005 + 50 = 550.
    					if (amount > 200000) resultValue = (amount - 200000) * 0.005 + 50;
    					break;
    				// 执行
    				case 4:
    					if (amount > 0 && amount <= 10000) resultValue = 50;
    					// E.g. 600000 falls in the next band: (600000 - 500000) * 0.01 + 7400 =
    					// 8400.
    					if (amount > 10000 && amount <=500000) resultValue = (amount - 10000) * 0.015 + 50;
    					if (amount > 500000 && amount <=5000000) resultValue = (amount - 500000) * 0.01 + 7400;
    					if (amount > 5000000 && amount <=10000000) resultValue = (amount - 5000000) * 0.005 + 52400;
    					if (amount > 10000000) resultValue = (amount - 10000000) * 0.001 + 77400;
    					break;
    				}
    				// String.valueOf on a double prints at least one decimal, e.g. 50.0.
    				resultText.setText(String.valueOf(resultValue));
    			} else {
    				Toast.makeText(StandardCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
    			}
    		}
    	};
		//按钮触发受理费计算
		Button acceptBtn = findViewById(R.id.standard_calculator_accept_btn);
		acceptBtn.setOnClickListener(calculateButtonListener);
		acceptBtn.setTag(1);
		//按钮触发保全计算
		Button baoquanBtn = findViewById(R.id.standard_calculator_baoquan_btn);
		baoquanBtn.setOnClickListener(calculateButtonListener);
		baoquanBtn.setTag(2);
		//按钮触发执行计算
		Button executeBtn = findViewById(R.id.standard_calculator_execute_btn);
		executeBtn.setOnClickListener(calculateButtonListener);
		// Here enforcement is tag 4 and divorce is tag 3, matching this switch's case labels
		// rather than the reverse calculator's.
		executeBtn.setTag(4);
		//按钮触发离婚计算
		Button divorceBtn = findViewById(R.id.standard_calculator_divorce_btn);
		divorceBtn.setOnClickListener(calculateButtonListener);
		divorceBtn.setTag(3);
    }
}
