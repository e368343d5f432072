package com.dralalia.xldutils.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A DatePickerDialog in the given theme; monthOfYear is 0-based.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }
}
