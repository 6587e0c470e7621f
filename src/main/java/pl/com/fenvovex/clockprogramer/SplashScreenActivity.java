/*
 * Shows a splash layout for two seconds and then opens the main view, passing on the launching
 * intent's data string when it has one. The delay runs on a java.util.Timer thread, and onPause
 * finishes the activity, so it closes once another screen covers it.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

/**
 * The Class SplashScreenActivity.
 */
public class SplashScreenActivity extends Activity
{

	/** The is time. */
	private boolean isTime;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		isTime=false;
		startTimer();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}

	/**
	 * Start timer.
	 */
	private void startTimer()
	{

		Timer timer=new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run()
			{
				isTime=true;

				goToMainActivityIfCan();
			}
		}, 2000);

	}

	/**
	 * Go to main activity.
	 */
	private void goToMainActivityIfCan()
	{
		// The data string is forwarded only when the intent carries a data URI; a missing intent
		// or missing data passes null.
		Intent intent=getIntent();
		if(intent!=null)
		{
			if(intent.getData()!=null)
			{
				NavigationUtils.goToMainViewActivity(this, intent.getDataString());
			}
			else
			{
				NavigationUtils.goToMainViewActivity(this, null);
			}
		}
		else
		{
			NavigationUtils.goToMainViewActivity(this, null);
		}

	}
}
