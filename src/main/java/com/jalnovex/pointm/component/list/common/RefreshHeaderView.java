/*
 * Header view for pull-to-refresh that reuses the footer's loading layout and shows black text.
 * The swipe layout library's trigger callbacks switch that text between "REFRESH" and "... REFRESH
 * ...". The idle and pull states show the short label, while refreshing, release, completion and
 * automatic moves show the dotted one.
 */
package com.jalnovex.pointm.component.list.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.jalnovex.pointm.R;

public class RefreshHeaderView extends RelativeLayout implements SwipeRefreshTrigger, SwipeTrigger {
    TextView textView;

    public RefreshHeaderView(Context context) {
        super(context);

        inflate(context, R.layout.loading_layout, this);
        textView = (TextView) findViewById(R.id.tvAnimation);
        // Black text is set in both constructors, so the header looks the same whether it is built
        // in code or from XML.
        textView.setTextColor(Color.BLACK);
        textView.setText("");

    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.loading_layout, this);
        textView = (TextView) findViewById(R.id.tvAnimation);
        textView.setTextColor(Color.BLACK);
    }

    @Override
    public void onRefresh() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onRefresh");
    }

    @Override
    public void onPrepare() {
        textView.setText("REFRESH");
        Log.d("REFRESH", "onPrepare");
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // This mirrors the footer with the sign flipped: a positive yScrolled, e.g. 30 while
        // pulling down, shows the idle label, while 0 or a negative value on a manual drag shows
        // the dotted text.
        if(!isComplete && !automatic) {
            if(yScrolled > 0) textView.setText("REFRESH");
            else textView.setText("... REFRESH ...");
        } else {
            textView.setText("... REFRESH ...");
        }

    }

    @Override
    public void onRelease() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onRelease");
    }

    @Override
    public void onComplete() {
        textView.setText("... REFRESH ...");
        Log.d("REFRESH", "onComplete");
    }

    @Override
    public void onReset() {
        textView.setText("REFRESH");
        Log.d("REFRESH", "onReset");

    }

}
