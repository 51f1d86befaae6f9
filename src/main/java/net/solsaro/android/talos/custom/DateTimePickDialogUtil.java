/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from an initial string, and
 * writes the chosen value into an EditText when the confirm button is pressed. dateTimePicKDialog
 * creates the pickers, so it must run before updateDateTime or either change listener, since those
 * read the picker fields. Every picker change rebuilds the dateTime string and shows it as the
 * dialog title. Each call replaces the picker and dialog fields, so the instance tracks only the
 * last dialog it built.
 */
package net.solsaro.android.talos.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框
 * 初始值格式如"2017-3-5 9:8"，选择后以"yyyy-MM-dd HH:mm"写入输入框
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private Activity activity;

    /**
     * Read only by getInitCalendar; null or empty means the current time is used.
     */
    private String initDateTime;

    private DatePicker datePicker;

    private TimePicker timePicker;

    private AlertDialog ad;

    /**
     * Latest formatted selection, written by updateDateTime and used both as the dialog title and
     * as the text put into the EditText.
     */
    private String dateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * 解析初始时间，失败时使用当前时间
     */
    private Calendar getInitCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                // Single-letter pattern fields accept one or two digits, so "2017-3-5 9:8" and
                // "2017-03-05 09:08" both parse; any parse failure falls back to the current time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m", Locale.US);
                calendar.setTime(format.parse(initDateTime));
            } catch (Exception ex) {
                calendar = Calendar.getInstance();
            }
        }
        return calendar;
    }

    /**
     * 弹出日期时间选择框
     *
     * @param inputDate 需要设置日期时间的输入框
     */
    @SuppressWarnings("deprecation")
    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        Calendar calendar = getInitCalendar();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(activity);
        datePicker.setCalendarViewShown(false);
        // Calendar months are zero-based, as DatePicker's are, so the month is passed through
        // without an offset.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        layout.addView(datePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
        layout.addView(timePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);

        // Fills dateTime for the initial title; ad is still null at this point, which is why the
        // change listeners check it before setting the title.
        updateDateTime();

        ad = new AlertDialog.Builder(activity)
                .setTitle(dateTime)
                .setView(scrollView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //确定前先清除焦点，保证手动输入的值生效
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        // Reads the pickers again after clearFocus so dateTime reflects the
                        // committed values rather than those seen by the last listener call.
                        updateDateTime();
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // The dialog has already been shown by this point; it is returned so the caller can keep
        // or dismiss it.
        return ad;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The listener arguments are ignored; updateDateTime reads both pickers, so a date change
        // keeps the chosen time and a time change keeps the chosen date.
        updateDateTime();
        if (ad != null)
            ad.setTitle(dateTime);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateDateTime();
        if (ad != null)
            ad.setTitle(dateTime);
    }

    /**
     * 根据选择器的值生成"yyyy-MM-dd HH:mm"
     */
    @SuppressWarnings("deprecation")
    private void updateDateTime() {
        // Seconds are set to 0 while milliseconds keep the current value, which the format does
        // not print; e.g. year 2017, month index 2, day 5, 9:08 gives "2017-03-05 09:08".
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        dateTime = format.format(calendar.getTime());
    }
}
