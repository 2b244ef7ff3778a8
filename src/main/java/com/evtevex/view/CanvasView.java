/*
 * Loading screen that inflates the init layout into the given activity and runs its own thread to
 * advance a percentage. While state is not 2, the thread adds 1 every 100 ms up to 75; once state
 * is 2, it adds 10, 8 or 5 every 40 ms up to 100. Each step posts a task to the progress text
 * view, which reads the value through the static getters. At 100, if a listener is set, the thread
 * stops and calls onChapterSelected(null, state, true).
 */
package com.evtevex.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtevex.R;

import unnamed.CanvasProgressRefresh;
import unnamed.CanvasProgressTask;
import unnamed.ResultCallback;

/**
 * 进度条绘图
 *
 */
public class CanvasView implements Runnable {

    private TextView progressText;
    private int sleepMillis;
    /**
     * Cleared by stop(); the loop ends after its current sleep.
     */
    private boolean running = true;
    private int progress = 0;
    /**
     * Any value other than 2 keeps the slow crawl.
     */
    public int state; // 加载状态
    public ResultCallback listener;

    public CanvasView(Activity activity) {
        LayoutInflater li = activity.getLayoutInflater();
        View init = li.inflate(R.layout.init, null);
        progressText = (TextView) init.findViewById(R.id.progressText);
        activity.setContentView(init);
        // The thread starts at once, so listener and state may still be unset on its first passes.
        new Thread(this).start();
    }

    public static TextView getProgressText(CanvasView view) {
        return view.progressText;
    }

    public static int getProgress(CanvasView view) {
        return view.progress;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (this.running) {
            if (state != 2) {
                sleepMillis = 100; // 100ms
                if (progress < 75) {
                    progress++;
                    progressText
                            .post(new CanvasProgressTask(CanvasView.this));
                }

            } else {
                // Completion is reported only when a listener is present; without one, the loop
                // keeps running at 100.
                if (progress == 100) {
                    if (listener != null) {
                        stop(); // 线程停止
                        listener.onChapterSelected(null, state, true);
                    }
                }
                // 自动加速进度条
                sleepMillis = 40; // 40ms
                // From 45 the steps go 55, 63, 71, 79, 84, 89, 94, 99, then 104, which is capped
                // at 100 below.
                if (progress < 50) { // 慢进度
                    progress += 10;
                } else if (progress < 75) {
                    progress += 8;
                } else // 快进度
                {
                    progress += 5;
                }
                if (progress > 100) {
                    progress = 100;
                }

                progressText
                        .post(new CanvasProgressRefresh(CanvasView.this));
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
