/*
 * Base for progress dialogs whose show is delayed by one second while dismiss takes effect at
 * once, so short operations end without the dialog flashing up. A small state machine records
 * pending and settled states. Subclasses build and tear down the real dialog in mDlg through
 * showInternal and dismissIinternal, which run only from the runnables here.
 */
package com.welrino.template.ui.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;

import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;

public abstract class ProgressDialog<T> {
    /**
     * Dialog built by showInternal; it is null while nothing is shown, and that null check is what
     * keeps ShowRunnable from creating a second dialog.
     */
    protected T mDlg = null;
    protected AbstractInfiniteVideoActivity context;
    protected String title;
    protected String msg;


    private final static int SHOW_DELAY = 1000;
    private ShowRunnable currentShowRunnable = null;
    private STATE state = STATE.DISMISED;

    protected abstract void showInternal();

    protected abstract void dismissIinternal();

    public void show(Activity ctx, String title, String msg) {
        this.context = (AbstractInfiniteVideoActivity) ctx;
        this.title = title;
        this.msg = msg;

        // A call while already SHOWING does nothing. Otherwise each call posts a fresh runnable
        // and records it as current, so only the latest of several quick calls can show the
        // dialog.
        if (state == STATE.DISMISED || state == STATE.SHOWING_PENDING || state == STATE.DISMISED_PENDING) {
            state = STATE.SHOWING_PENDING;

            currentShowRunnable = new ShowRunnable();
            // The Handler is bound to the calling thread's Looper, so show must be called from a
            // thread that has one, normally the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(currentShowRunnable, SHOW_DELAY);
        }
    }

    public void dismiss() {
        if (state == STATE.SHOWING_PENDING || state == STATE.SHOWING) {
            state = STATE.DISMISED_PENDING;
            // Runs synchronously. Dismissing during the one-second delay moves the state to
            // DISMISED, so the still-posted ShowRunnable finds that state later and does nothing.
            DismissRunnable runnable = new DismissRunnable();
            runnable.run();
        }
    }

    public boolean isShowing() {
        return state == STATE.SHOWING_PENDING || state == STATE.SHOWING;
    }

    private enum STATE {
        SHOWING,
        SHOWING_PENDING,
        DISMISED,
        DISMISED_PENDING
    }

    private class DismissRunnable implements Runnable {

        @Override
        @SuppressLint("NewApi")
        public void run() {
            if (state == STATE.DISMISED_PENDING) {
                state = STATE.DISMISED;
                if (mDlg != null && !context.isActivityDestroyed() && !context.isFinishing()) {
                    dismissIinternal();
                    mDlg = null;
                }
            }
        }
    }

    private class ShowRunnable implements Runnable {

        @Override
        public void run() {
            // Stale runnables from earlier show calls, and runnables whose activity is destroyed
            // or finishing, exit without changing state.
            if (currentShowRunnable == this && state != STATE.DISMISED && state != STATE.DISMISED_PENDING
                    && !context.isActivityDestroyed() && !context.isFinishing()) {
                state = STATE.SHOWING;
                if (mDlg == null) {
                    showInternal();
                }
            }
        }
    }
}
