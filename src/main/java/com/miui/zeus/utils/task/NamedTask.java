package com.miui.zeus.utils.task;

import com.miui.zeus.log.Logger;

/**
 * A task that logs its description with the exception when it fails.
 */
public abstract class NamedTask implements Runnable {
    private final String tag;
    private final String description;

    public NamedTask(String tag, String description) {
        this.tag = tag;
        this.description = description;
    }

    @Override
    public void run() {
        // Only Exception is caught, so Errors still propagate. After a failure, run returns
        // normally and the executor sees no failure.
        try {
            execute();
        } catch (Exception e) {
            Logger.e(tag, description, e);
        }
    }

    protected abstract void execute();
}
