/*
 * Handler whose only case shows a long Toast for TOAST_SHOW messages, using msg.obj as the text
 * and TalkingApplication's static context.
 */
package com.zaltatro.talking.app;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MainHandler extends Handler {

    static final int TOAST_SHOW = 1;

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case TOAST_SHOW:
                Toast.makeText(TalkingApplication.context, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
