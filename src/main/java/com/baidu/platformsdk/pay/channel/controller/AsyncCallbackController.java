/*
 * Lets subclasses report loading state and results from any thread, with the hooks always running
 * on the Android main thread. Each public method checks whether the caller is already on the main
 * looper. If it is, the hook is called directly and finishes before the method returns. Otherwise
 * the arguments are wrapped in a Message for a Handler bound to the main looper, so the hook runs
 * later in queue order. onLoadingShow and onLoadingHide are optional no-op hooks, and onCallback
 * must be implemented.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.platformsdk.pay.result.ResultState;

public abstract class AsyncCallbackController<T> {

    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_CALLBACK = 3;

    /**
     * Bound to the main looper no matter which thread constructs the object. Any exception from a
     * hook is caught and printed, so a failing subclass hook does not crash the main thread, but
     * the error goes no further.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_SHOW_LOADING:
                        onLoadingShow((String) msg.obj);
                        break;
                    case MSG_HIDE_LOADING:
                        onLoadingHide();
                        break;
                    case MSG_CALLBACK:
                        // The layout is set by callback: index 0 is the ResultState and index 1
                        // the item. The cast to T is unchecked, since T is erased at runtime.
                        Object[] params = (Object[]) msg.obj;
                        onCallback((ResultState) (params[0]), (T) (params[1]));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * From the main thread, onLoadingShow runs synchronously. From any other thread, this method
     * returns at once and the hook runs when the main looper reaches the message.
     */
    public void loadingShow(String parameter) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoadingShow(parameter);
        } else {
            Message msg = new Message();
            msg.what = MSG_SHOW_LOADING;
            msg.obj = parameter;
            handler.sendMessage(msg);
        }
    }

    public void loadingHide() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoadingHide();
        } else {
            Message msg = new Message();
            msg.what = MSG_HIDE_LOADING;
            handler.sendMessage(msg);
        }
    }

    public void callback(ResultState result, T item) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onCallback(result, item);
        } else {
            Message msg = new Message();
            msg.what = MSG_CALLBACK;
            // Message.obj holds a single object, so both arguments are packed into one array that
            // handleMessage unpacks by position.
            Object[] params = new Object[2];
            params[0] = result;
            params[1] = item;
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

    /**
     * Default does nothing; subclasses override it only if they show a loading view.
     */
    protected void onLoadingShow(String param) {

    }

    protected void onLoadingHide() {

    }

    protected abstract void onCallback(ResultState result, T item);

}
