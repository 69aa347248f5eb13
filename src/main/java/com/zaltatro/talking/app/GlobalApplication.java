/*
 * Empty Application subclass that adds no behaviour; TalkingApplication extends it.
 */
package com.zaltatro.talking.app;

import android.app.Application;

public class GlobalApplication extends Application{
}
