/*
 * Runs a 60-second resend countdown as a started service: each start cancels the current timer and
 * starts a new one that reports to the handler given to setHandler. That handler is read at start
 * time, so it has to be set before starting. stop ends whichever instance started last.
 */
package com.dosion.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drameren.util.RegisterCodeTimer;

/**
 * 验证码重发倒计时服务：每次启动重新计时 60 秒，进度发给 setHandler 设置的 handler
 */
public class RegisterCodeTimerService extends Service {

	private static final long COUNT_DOWN_MILLIS = 60 * 1000;

	private static Handler handler;
	private static RegisterCodeTimerService running;
	private RegisterCodeTimer timer;

	public static void setHandler(Handler codeHandler) {
		handler = codeHandler;
	}

	public static void stop() {
		if (running != null) {
			running.stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = this;
		if (timer != null) {
			timer.cancel();
		}
		timer = new RegisterCodeTimer(COUNT_DOWN_MILLIS, 1000, handler);
		timer.start();
		// The system does not recreate the service after the process is killed, so a countdown
		// ended that way is simply lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		running = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
