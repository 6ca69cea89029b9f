/* Stand-in for the OA host's com.weaver.formmodel.sysinterface.base.FileHandler (the host is not available): callback for FileHelper.eachFile. */
package com.weaver.formmodel.sysinterface.base;

import java.io.File;

public interface FileHandler {

    void handle(File file);
}
