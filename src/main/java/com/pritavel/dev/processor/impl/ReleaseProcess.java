package com.pritavel.dev.processor.impl;

import com.pritavel.dev.bean.ReleaseLog;
import com.pritavel.dev.dao.ReleaseLogDao;
import com.pritavel.dev.entry.EcodeManager;
import com.pritavel.dev.processor.SyncProcessor;
import com.pritavel.dev.service.impl.SyncService;
import com.pritavel.dev.util.EcodeUtil;
import com.pritavel.dev.util.FileUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import weaver.general.BaseBean;

/**
 * 集群同步：其他节点有变更（EcodeManager.updateSync）时，
 * 按 cloudstore_releaselog 从附件重写发布文件，并重新生成所有已发布应用
 */
public class ReleaseProcess implements SyncProcessor {

    @Override
    public void process() {
        if (!EcodeUtil.isCluster()) {
            return;
        }
        String host = EcodeUtil.serverIp();
        String version = EcodeManager.getValue(EcodeManager.SYNC, EcodeManager.SYNC_VERSION);
        String synced = EcodeManager.getValue(EcodeManager.SYNC, host);
        if (StringUtils.isBlank(version) || version.equals(synced)) {
            // 本节点已是最新
            return;
        }
        long start = System.currentTimeMillis();
        int count = rewriteReleaseFiles(host);

        SyncService service = new SyncService();
        service.generate();

        EcodeManager.setValue(EcodeManager.SYNC, host, version);
        new BaseBean().writeLog("ecode集群同步完成 节点：" + host + " 发布记录：" + count + " 耗时：" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 把其他节点发布的文件按发布记录从附件写到本节点
     */
    private int rewriteReleaseFiles(String host) {
        int count = 0;
        List<ReleaseLog> logs = new ReleaseLogDao().releaseList();
        String rootPath = EcodeUtil.getRootPath();
        for (ReleaseLog log : logs) {
            try {
                if (StringUtils.equals(host, log.getHost())) {
                    continue;
                }
                File file = releaseFile(rootPath, log.getRoute());
                if (file == null || log.getAttachmentId() <= 0) {
                    continue;
                }
                FileUtils.touch(log.getAttachmentId(), file);
                count++;
            } catch (Exception e) {
                new BaseBean().writeLog("ecode集群同步发布文件失败：" + log.getRoute());
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 发布记录中的相对路径转为本节点的文件，越出 web 根目录的路径不处理
     */
    private File releaseFile(String rootPath, String route) throws Exception {
        if (StringUtils.isBlank(route)) {
            return null;
        }
        String relative = route.replace('\\', '/');
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        File root = new File(rootPath).getCanonicalFile();
        File file = new File(root, relative.replace('/', File.separatorChar)).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }
}
