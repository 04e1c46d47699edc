/*
 * Application subclass holding one process-wide static queue of Intents.
 */
package net.zalmevex.android;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Queue;

public class ZalmevexContext extends Application {

    public static final Queue<Intent> intentQueue = new ArrayDeque<>();
}
