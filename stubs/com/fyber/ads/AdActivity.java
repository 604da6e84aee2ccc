// Stand-in for the Fyber SDK (an ad service, not rebuilt): the screen that plays an offered ad. The ad plays to
// its end at once: a rewarded video's virtual currency (REWARD coins) goes to the currency callback of its request,
// and the screen finishes with ENGAGEMENT_STATUS CLOSE_FINISHED; a back press before then gives CLOSE_ABORTED.
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fyber.requesters.VirtualCurrencyRequester;

public class AdActivity extends Activity {

    public static final int REWARD = 10;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            VirtualCurrencyRequester currency = VirtualCurrencyRequester.forAd(getIntent());
            if (currency != null) currency.earned(REWARD);
            finishWith("CLOSE_FINISHED");
        }
    };
    private TextView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new TextView(this);
        view.setText(getIntent().getStringExtra("format"));
        setContentView(view);
        view.post(end);
    }

    @Override
    public void onBackPressed() {
        view.removeCallbacks(end);
        finishWith("CLOSE_ABORTED");
    }

    private void finishWith(String status) {
        setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", status));
        finish();
    }
}
