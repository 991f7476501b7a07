package com.solnelin.internbird.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 年月选择框：隐藏日期的 DatePickerDialog
 */
public class MonPickerDialog extends DatePickerDialog {

    /**
     * A date dialog in the Holo light dialog theme whose day column is hidden, so only year and
     * month are chosen.
     */
    public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
        // The day column is found through the platform's internal id name; when no such view is
        // found, the day simply stays visible.
        View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
