/*
 * Turns each CountDownTimer tick into an IN_RUNNING message carrying the remaining seconds as
 * text, and the finish into END_RUNNING, both sent to the handler. With a null handler it counts
 * silently.
 */
package com.drameren.util;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 验证码重发倒计时：每秒向 handler 发送 IN_RUNNING 和剩余秒数，结束时发送 END_RUNNING
 */
public class RegisterCodeTimer extends CountDownTimer {

	public static final int IN_RUNNING = 1001;
	public static final int END_RUNNING = 1002;

	private final Handler handler;

	public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (handler != null) {
			// Integer division truncates, so 59,400 ms left shows as 59.
			handler.obtainMessage(IN_RUNNING, (millisUntilFinished / 1000) + "秒后重发").sendToTarget();
		}
	}

	@Override
	public void onFinish() {
		if (handler != null) {
			handler.obtainMessage(END_RUNNING, "重新获取").sendToTarget();
		}
	}
}
