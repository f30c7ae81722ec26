package com.melrevel.posonline.baidu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrevel.posonline.baidu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog (layout common_datetime) that writes the chosen time into a text
 * view as "yyyy-MM-dd HH:mm".
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;
	/**
	 * parse reads only from the start of the text. Anything after the minutes, such as seconds, is
	 * ignored.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * @param activity     the screen the dialog belongs to
	 * @param initDateTime the time shown first, "yyyy-MM-dd HH:mm" (now if it does not parse)
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Shows the dialog; on confirm the chosen time is written into inputDate.
	 */
	public AlertDialog dateTimePickDialog(final TextView inputDate) {
		View layout = View.inflate(activity, R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// A null initDateTime throws NullPointerException inside parse. Like text that does
			// not parse, it leaves the current time.
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException | NullPointerException e) {
			// now
		}
		// Calendar and DatePicker both count months from 0, so the month is passed unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The 24-hour view matches the HH in the format.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		return new AlertDialog.Builder(activity)
				.setTitle(R.string.choose_time)
				.setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						// Seconds are set to 0. The milliseconds of now remain, but the format
						// drops them.
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						inputDate.setText(format.format(chosen.getTime()));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
