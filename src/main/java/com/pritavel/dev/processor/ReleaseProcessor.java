package com.pritavel.dev.processor;

/**
 * 发布处理
 */
public interface ReleaseProcessor {

    /**
     * Takes no arguments and returns nothing, so each implementation handles its own failures.
     */
    void releaseAll();
}
