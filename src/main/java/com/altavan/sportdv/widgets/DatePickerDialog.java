/*
 * Shows year, month and day wheels at the bottom of the screen and reports the chosen date to a
 * listener. The caller sets the starting date with setDate before the view is created.
 * onViewCreated finds the views, wires the buttons and wheel listeners, and calls initPickers,
 * which fills the year and month wheels and then the day wheel through updateDays. When the year
 * or month wheel settles on an item, updateDays rebuilds the day list for that month and keeps the
 * chosen day inside it. Confirm parses the three selected strings back into numbers.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DatePickerDialog extends DialogFragment {

        public TextView tvTitle;
        public LoopView loopYear;
        public LoopView loopMonth;
        public LoopView loopDay;
        public TextView tvCancel;
        public TextView tvConfirm;
        public OnDatePickerListener datePickerListener;
        /**
         * Starting date from setDate, with month counted from 1; these values are read only while
         * the wheels are set up, and later choices live in the wheels.
         */
        public int year, month, day;


        /**
         * Years are the 101 values from 100 below the current year up to the current year, so a
         * year 40 below the current one lands at index 60.
         */
        public final void initPickers() {
                //获取当前系统的年份
                Calendar calendar = Calendar.getInstance();
                int endYear = calendar.get(Calendar.YEAR);
                int startYear = endYear - 100;
                //year
                LogUtil.logDebugWithTag("DatePicker", "endYear " + endYear);
                LogUtil.logDebugWithTag("DatePicker", "startYear " + startYear);
                List<String> years = new ArrayList<>();
                for (int i = 0; i <= 100; i++) {
                        years.add(String.valueOf(startYear + i));
                }
                loopYear.setNotLoop();
                loopYear.setItems(years);
                // Position is the offset from startYear, so setDate's year must fall within the
                // 101-year range to match an entry.
                loopYear.setInitPosition(year - startYear);
                loopYear.setCurrentPosition(year - startYear);

                List<String> months = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                        months.add(String.valueOf(i + 1));
                }
                loopMonth.setNotLoop();
                loopMonth.setItems(months);
                // Months are shown as 1 to 12 but positions start at 0, hence the minus one.
                loopMonth.setInitPosition(month - 1);
                loopMonth.setCurrentPosition(month - 1);
                // The day list depends on the year and month just selected, so it is built last;
                // true makes it select the day from setDate.
                updateDays(true);
        }

        /**
         * Rebuilds the day wheel for the selected year and month. During setup it selects the
         * setDate day; on later changes it keeps the previous day index, capped at the new month's
         * last day, e.g. day 31 in March becomes 30 after moving to April and 29 or 28 in
         * February.
         */
        public final void updateDays(boolean isInit) {
                String selectMonth = loopMonth.getSelectItemContent();
                String selectYear = loopYear.getSelectItemContent();
                // These locals hide the fields, so the day count follows the wheels, not setDate.
                int month = Integer.parseInt(selectMonth);
                int year = Integer.parseInt(selectYear);
                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                int days;
                switch (month) {
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                                days = 30;
                                break;
                        case 2:
                                // isLeapYear applies the Gregorian rule to the wheel's year: a
                                // year divisible by 400 is leap, one divisible by 100 but not 400
                                // is not.
                                if (calendar.isLeapYear(year)) {
                                        days = 29;
                                } else {
                                        days = 28;
                                }
                                break;
                        default:
                                days = 31;
                }
                List<String> dayList = new ArrayList<>();
                for (int i = 0; i < days; i++) {
                        dayList.add(String.valueOf(i + 1));
                }
                // Read before setItems replaces the list so the old selection index survives the
                // rebuild.
                int selectedItem = loopDay.getSelectedItem();
                loopDay.setNotLoop();
                loopDay.setItems(dayList);
                if (isInit) {
                        loopDay.setInitPosition(day - 1);
                        loopDay.setCurrentPosition(this.day - 1);
                } else {
                        // For example, index 30 (day 31) against a 30-day list becomes 29, the
                        // last day.
                        if (selectedItem >= dayList.size()) {
                                selectedItem = dayList.size() - 1;
                        }
                        loopDay.setInitPosition(selectedItem);
                        loopDay.setCurrentPosition(selectedItem);
                }
        }

        public void setDate(int year, int month, int day) {
                this.year = year;
                this.month = month;
                this.day = day;
                LogUtil.logDebugWithTag("DatePicker", "year " + year + " month " + month + " day  " + day);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                return inflater.inflate(R.layout.dialog_date_picker, container, false);
        }

        @Override
        public void onStart() {
                super.onStart();
                Dialog dialog = getDialog();
                if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // The dialog takes 93.6% of the screen width, e.g. 1000 px becomes
                                // 936 px, on a transparent background so only the layout's own
                                // shape shows.
                                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.936F);
                                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.BOTTOM);
                        }
                }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                //初始化控件
                tvTitle = view.findViewById(R.id.tv_title);
                loopYear = view.findViewById(R.id.loop_year);
                loopMonth = view.findViewById(R.id.loop_month);
                loopDay = view.findViewById(R.id.loop_day);
                tvCancel = view.findViewById(R.id.tv_cancel);
                tvConfirm = view.findViewById(R.id.tv_comfirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                dismiss();
                        }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // With no listener, confirm does nothing and the dialog stays
                                // open; with one, it parses the wheels' current texts, which are
                                // always plain numbers, and dismisses after reporting.
                                if (datePickerListener != null) {
                                        int year = Integer.parseInt(loopYear.getSelectItemContent());
                                        int month = Integer.parseInt(loopMonth.getSelectItemContent());
                                        int day = Integer.parseInt(loopDay.getSelectItemContent());
                                        datePickerListener.onDateSet(year, month, day);
                                        dismiss();
                                }
                        }
                });

                // Both month and year changes rebuild the days, since either can change the
                // month's length, as February does in leap years.
                loopMonth.setListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                                updateDays(false);
                        }
                });
                loopYear.setListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                                updateDays(false);
                        }
                });
                // Runs after the listeners are attached and uses the setDate values, so setDate
                // must be called before the dialog is shown.
                initPickers();
        }

        public void setOnDatePickerListener(OnDatePickerListener datePickerListener) {
                this.datePickerListener = datePickerListener;
        }

        public interface OnDatePickerListener {
                void onDateSet(int year, int month, int day);
        }
}
