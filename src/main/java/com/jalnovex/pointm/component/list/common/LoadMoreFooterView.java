/*
 * Footer view for a swipe-to-load list. It inflates the shared loading layout into itself, and the
 * swipe layout library's trigger callbacks only change the text of one TextView. The text reads
 * "MORE" in the idle or still-pulling state. It switches to "... MORE ..." once loading starts,
 * and on release, on completion and on any automatic or completing move.
 */
package com.jalnovex.pointm.component.list.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.jalnovex.pointm.R;

public class LoadMoreFooterView extends RelativeLayout implements SwipeTrigger, SwipeLoadMoreTrigger {
    private AnimationDrawable frameAnimation;
    TextView textView;

    public LoadMoreFooterView(Context context) {
        super(context);

        // Inflation must come before findViewById, or textView stays null and the first callback
        // throws NullPointerException.
        inflate(context, R.layout.loading_layout, this);
        textView = (TextView) findViewById(R.id.tvAnimation);
        // Only the footer built in code starts blank; the XML constructor keeps whatever text the
        // layout declares.
        textView.setText("");
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.loading_layout, this);
        textView = (TextView) findViewById(R.id.tvAnimation);
    }

    @Override
    public void onLoadMore() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onRefresh");
    }

    @Override
    public void onPrepare() {
        textView.setText("MORE");
        Log.d("REFRESH", "onPrepare");
    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // Only a manual, unfinished drag can show the idle label, and only while yScrolled is
        // negative, e.g. -40 while pulling up; a value of 0 or 12 shows the loading text.
        if(!isComplete && !automatic) {
            if(yScrolled < 0) textView.setText("MORE");
            else textView.setText("... MORE ...");
        } else {
            textView.setText("... MORE ...");
        }
    }

    @Override
    public void onRelease() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onRelease");
    }

    @Override
    public void onComplete() {
        textView.setText("... MORE ...");
        Log.d("REFRESH", "onComplete");
    }

    @Override
    public void onReset() {
        // Restores the idle label so the next drag starts from "MORE" even if the last state was
        // loading.
        textView.setText("MORE");
        Log.d("REFRESH", "onReset");
    }
}
