/*
 * Timer task that calls initDevelop on a new AuthDao each time it runs.
 */
package com.pritavel.dev.task;

import com.pritavel.dev.dao.AuthDao;

import java.util.TimerTask;

public class EcodeDevelopTask extends TimerTask{
    @Override
    public void run() {
        new AuthDao().initDevelop();
    }
}
