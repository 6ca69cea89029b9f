package com.pritavel.dev.processor;

/**
 * 集群环境下的同步处理
 */
public interface SyncProcessor {

    /**
     * One sync check; the implementation decides whether any work is needed.
     */
    void process();
}
