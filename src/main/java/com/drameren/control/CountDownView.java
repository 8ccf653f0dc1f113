/*
 * A TextView that shows where the current clock stands against a time window. Before the window it
 * shows the formatted start time, inside it a live countdown to the end, and after it the ended
 * label. setDateRange chooses the case once per call, and only the running case starts a
 * TimeCounter, whose ticks rewrite the text until onFinish.
 */
package com.drameren.control;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drameren.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CountDownView extends TextView {

	/** The running countdown, cancelled when the view gets a new range (a recycled row). */
	private TimeCounter timeCounter;

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDateRange(Date beginTime, Date endTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
		if (timeCounter != null) {
			timeCounter.cancel();
		}
		// The start label is a fixed text and no timer is started here. The view therefore does
		// not switch to a countdown on its own when the begin time arrives; another setDateRange
		// call is needed.
		if (beginTime.getTime() - new Date().getTime() > 0) {
			this.setText(dateFormat.format(beginTime) + " " + "开始");
		} else {
			long millionSeconds = endTime.getTime() - new Date().getTime(); // 时间差
			if (millionSeconds > 0) {
				// Ticks every 1000 ms, so about 90000 ms left gives roughly 90 text updates before
				// onFinish.
				timeCounter = new TimeCounter(millionSeconds, 1000);
				timeCounter.start();
			} else {
				setText("已结束");
			}
		}
	}

	class TimeCounter extends CountDownTimer {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setText("已结束");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setText(Utils.formatDate(millisUntilFinished));
		}
	}
}
