/*
 * Starts a Timer that runs EcodeDevelopTask every five minutes, with the first run after five
 * minutes, and cancels it on end.
 */
package com.pritavel.dev.task;

import java.util.Timer;

public class EcodeDevelopTaskSchedule {
    private static Timer timer;

    public static void start() {
        timer = new Timer();
        timer.schedule(new EcodeDevelopTask(), 300000L, 300000L);
    }

    public static void end() {
        timer.cancel();
    }
}
