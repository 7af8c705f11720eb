/*
 * Stand-in for Umeng's FeedbackAgent (its feedback screen), whose SDK no registry serves. It logs
 * that feedback was asked for and opens nothing.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback asked for from " + context.getClass().getSimpleName());
	}
}
