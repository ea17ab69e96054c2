/*
 * Decides on each call whether to show a dialog asking the user to rate the app, keeping its
 * counters in the SharedPreferences file named by SummaryFragment.prefsName. Each call counts one
 * launch and records the first-launch time. The dialog appears only after at least 4 launches, 2
 * days since the first launch, more than a day since it was last shown, with a network connection
 * and more than 4 expenses. The rate and decline buttons set a flag that ends all later prompts,
 * while the later button stores nothing.
 */
package com.obdelia.light;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RatePrompt
{
    /**
     * Static, so it keeps the activity from the latest call; the dialog's button listeners read
     * it.
     */
    static Activity activity;
    private static String appName = "Kalkulator Spalania";

    public static void showRatingPrompt(Activity source, int expenseCount)
    {
        activity = source;

        final SharedPreferences pref = activity.getSharedPreferences(
                SummaryFragment.prefsName, 0);
        // Once the flag is set, the method returns before counting, so the launch count stops
        // growing.
        if (pref.getBoolean("dontshowagain", false))
        {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();

        // Stored together with the other changes by the commit at the end of the method.
        long launch_count = pref.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = pref.getLong("date_firstlaunch", 0);
        // Zero means no first launch was stored yet, so the first call records the current time.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        long not_today_date = pref.getLong("not_today", 0);
        if (not_today_date == 0)
        {
            // On the first call the value is backdated by one day, 86,400,000 ms, so the daily
            // check below starts out satisfied.
            not_today_date = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 1;
            editor.putLong("not_today", not_today_date);
        }

        // Wait for at least 4 launches and 2 days since the first launch, at most once a day
        if (launch_count >= 4)
        {
            // For a first launch at time T the prompt can appear from T + 172,800,000 ms, the 2
            // days in milliseconds; the product fits in an int.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (1000 * 60 * 60 * 24 * 2))
            {
                // More than 86,400,000 ms must have passed since the last prompt or the backdated
                // start.
                if (System.currentTimeMillis() - not_today_date > 1000 * 60 * 60 * 24 * 1)
                {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when there is no active network, which
                    // counts as not connected.
                    boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                    if (isConnected)
                    {
                        // That is, 5 or more expenses.
                        if (expenseCount > 4)
                        {
                            if (editor != null)
                            {
                                // Stamping the time now starts the next one-day wait; show does
                                // not block, so the commit at the end stores it.
                                editor.putLong("not_today", System.currentTimeMillis());
                            }
                            appName = activity.getString(R.string.app_name);

                            final Dialog dialog = new Dialog(activity);

                            LinearLayout ll = new LinearLayout(activity);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            TextView tv = new TextView(activity);
                            tv.setText(activity.getString(R.string.rate_text_0) + appName + activity.getString(R.string.rate_text_1));
                            tv.setPadding(20, 5, 20, 5);
                            ll.addView(tv);

                            Button b1 = new Button(activity);
                            b1.setText(activity.getString(R.string.rate_program) + appName);
                            b1.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    try {
                                        // If no app can open the market link the exception is
                                        // ignored and the prompt is still switched off.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obdelia.light")));
                                    } catch (ActivityNotFoundException e) {
                                    }
                                    if (editor != null)
                                    {
                                        editor.putBoolean("dontshowagain", true);
                                        // The outer commit has already run by the time a button is
                                        // tapped, so this commit writes the flag on its own.
                                        editor.commit();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            ll.addView(b1);

                            Button b2 = new Button(activity);
                            b2.setText(activity.getString(R.string.remind_me_later));
                            b2.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    // Stores nothing, so the prompt can return after another day.
                                    dialog.dismiss();
                                }
                            });
                            ll.addView(b2);

                            Button b3 = new Button(activity);
                            b3.setText(activity.getString(R.string.no_thanks));
                            b3.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    if (editor != null)
                                    {
                                        editor.putBoolean("dontshowagain", true);
                                        editor.commit();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            ll.addView(b3);

                            // The window feature is requested before setContentView, as Android
                            // requires; the icon is set once the content is in place.
                            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                            dialog.setContentView(ll);
                            dialog.setTitle(activity.getString(R.string.rate_program) + appName);
                            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_laucherstacjeb);
                            dialog.show();
                        }
                    }
                }
            }
        }
        // Runs on every path past the early return, saving the launch count and any first-launch,
        // backdated or shown times.
        editor.commit();
    }
}
