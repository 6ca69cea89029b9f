package com.pritavel.dev.processor.impl;

import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.processor.SyncProcessor;
import com.pritavel.dev.service.impl.SyncService;
import com.pritavel.dev.util.EcodeUtil;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 集群同步：其他节点有变更（EcodeManager.updateSync）时，重新生成所有已发布应用
 */
public class ReleaseProcess implements SyncProcessor {

    @Override
    public void process() {
        if (!EcodeUtil.isCluster()) {
            return;
        }
        // Each node stores the last version it synced under its own IP.
        String host = EcodeUtil.serverIp();
        String version = EcodeManager.getValue(EcodeManager.SYNC, EcodeManager.SYNC_VERSION);
        String synced = EcodeManager.getValue(EcodeManager.SYNC, host);
        // A blank version means no change has been announced yet.
        if (StringUtils.isBlank(version) || version.equals(synced)) {
            // 本节点已是最新
            return;
        }
        new SyncService().generate();
        // Recorded only after generate returns. If generate throws, the node stays unsynced and
        // tries again on the next call.
        EcodeManager.setValue(EcodeManager.SYNC, host, version);
        new BaseBean().writeLog("ecode集群同步完成 节点：" + host);
    }
}
