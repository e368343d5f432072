/*
 * Works fee tables backwards: from a fee the user types, it finds the claim amount that would
 * produce it. One click listener serves four buttons whose tags 1 to 4 pick acceptance fee,
 * preservation, enforcement or divorce. It hides the keyboard, parses the input and writes either
 * an amount or a text naming the flat-fee range into the result field; empty or unparseable input
 * only shows a toast.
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

import java.text.DecimalFormat;

/**
 * 反向计算
 */
public class ReverseCalculatorActivity extends Activity {
    private EditText resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reverse_calculator);
        final EditText inputText = findViewById(R.id.reverse_calculator_input);
        resultText = findViewById(R.id.reverse_calculator_result);
        Log.i("RESULT_TEXT", resultText + "");
        View.OnClickListener calculateButtonListener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    	    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    			if (inputText.getText() != null && !"".equals(inputText.getText().toString())) {
    				// Tag set in onCreate below; here 3 is enforcement and 4 is divorce.
    				Integer amountType = (Integer)v.getTag();
    				Log.i("REVERSE_CALCULATOR", amountType + "");
    				double amount;
    				try {
    					amount = Double.parseDouble(inputText.getText().toString());
    				} catch (NumberFormatException e) {
    					// A lone decimal point holds no amount.
    					Toast.makeText(ReverseCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
    					return;
    				}
    				// Stays empty if the tag matches no case, which clears the result field.
    				String resultValue="";
    				switch (amountType.intValue()) {
    				// 受理费
    				case 1:
    					// Each bracket inverts one band of the forward table: subtract the fee at
    					// the band's lower amount, divide by the band rate and add that lower
    					// amount back. E.g. a fee of 2800 falls in (2300, 4300], giving (2800 -
    					// 2300) / 0.02 + 100000 = 125000. A fee of 50 or less gives the text for
    					// amounts up to 10000, because that fee is flat.
    					if (amount > 141800) resultValue = (((amount - 141800) / 0.005) + 20000000) + "";
        				else if (amount > 81800 && amount <=141800) resultValue = (((amount - 81800) / 0.006) + 10000000) + "";
        				else if (amount > 46800 && amount <=81800) resultValue = (((amount - 46800) / 0.007) + 5000000) + "";
        				else if (amount > 22800 && amount <=46800) resultValue = (((amount - 22800) / 0.008) + 2000000) + "";
        				else if (amount > 13800 && amount <=22800) resultValue = (((amount - 13800) / 0.009) + 1000000) + "";
        				else if (amount > 8800 && amount <=13800) resultValue = (((amount - 8800) / 0.01) + 500000) + "";
        				else if (amount > 4300 && amount <=8800) resultValue = (((amount - 4300) / 0.015) + 200000) + "";
        				else if (amount > 2300 && amount <=4300) resultValue = (((amount - 2300) / 0.02) + 100000) + "";
        				else if (amount > 50 && amount <=2300) resultValue = (((amount - 50) / 0.025) + 10000) + "";
    					else resultValue = "诉讼标的<=10000元";
    					break;
    				// 保全
    				case 2:
    					// Fees above 1020 invert the 0.5% band: e.g. 1520 gives (1520 - 520) /
    					// 0.005 = 200000, printed through DecimalFormat("0") with no decimals.
    					// Fees in (30, 1020] invert the 1% band, e.g. 520 gives (520 - 20) / 0.01
    					// = 50000. Fees of 30 or less give the text for amounts up to 1000.
    					if (amount > 1020) {
    						resultValue = (amount - 520) / 0.005 + "";
    						DecimalFormat df = new DecimalFormat("0");
    						resultValue = df.format(Double.parseDouble(resultValue));
    					} 
        				else if (amount > 30 && amount <=1020) resultValue = (amount - 20) / 0.01 + "";
    					else resultValue = "保全标的<=1000元";
    					break;
    				// 执行
    				case 3:
    					// E.g. a fee of 10000 falls in (7400, 52400], giving (10000 - 7400) / 0.01
    					// + 500000 = 760000; 50 or less is the flat fee for amounts up to 10000.
    					if (amount > 77400) resultValue = (((amount - 77400) / 0.001) + 10000000) + "";
        				else if (amount > 52400 && amount <=77400) resultValue = (((amount - 52400) / 0.005) + 5000000) + "";
        				else if (amount > 7400 && amount <=52400) resultValue = (((amount - 7400) / 0.01) + 500000) + "";
        				else if (amount > 50 && amount <=7400) resultValue = (((amount - 50) / 0.015) + 10000) + "";
    					else resultValue = "执行标的<=10000元";
    					break;
    				// 离婚
    				case 4:
    					// E.g. a fee of 100 gives (100 - 50) / 0.005 + 200000 = 210000, rounded to
    					// a whole number; 50 or less is the flat fee for assets up to 200000.
    					if (amount > 50) {
    						resultValue = (((amount - 50) / 0.005) + 200000) + "";
    						DecimalFormat df = new DecimalFormat("0");
    						resultValue = df.format(Double.parseDouble(resultValue));
    					}
        				else resultValue = "财产总额不超过20万元";
    					break;
    				}
    				resultText.setText(resultValue);
    			} else {
    				Toast.makeText(ReverseCalculatorActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
    			}
    		}
    	};
		//按钮触发受理费计算
		Button acceptBtn = findViewById(R.id.reverse_calculator_accept_btn);
		acceptBtn.setOnClickListener(calculateButtonListener);
		// Tags must match the switch cases above; the same listener reads them on each click.
		acceptBtn.setTag(1);
		//按钮触发保全计算
		Button baoquanBtn = findViewById(R.id.reverse_calculator_baoquan_btn);
		baoquanBtn.setOnClickListener(calculateButtonListener);
		baoquanBtn.setTag(2);
		//按钮触发执行计算
		Button executeBtn = findViewById(R.id.reverse_calculator_execute_btn);
		executeBtn.setOnClickListener(calculateButtonListener);
		executeBtn.setTag(3);
		//按钮触发离婚计算
		Button divorceBtn = findViewById(R.id.reverse_calculator_divorce_btn);
		divorceBtn.setOnClickListener(calculateButtonListener);
		divorceBtn.setTag(4);
    }
}
