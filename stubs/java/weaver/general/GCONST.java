/* Stand-in for the OA host's weaver.general.GCONST (the host is not available): locates the web root and, on first use, fills in what it lacks from the template stubs/webroot/. */
package weaver.general;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class GCONST {

    private static volatile String rootPath;

    /** The web root folder, ending with a file separator. */
    public static String getRootPath() {
        String root = rootPath;
        if (root != null) {
            return root;
        }
        synchronized (GCONST.class) {
            if (rootPath == null) {
                String configured = System.getProperty("ecology.root");
                File dir;
                if (configured != null && configured.trim().length() > 0) {
                    dir = new File(configured.trim());
                } else {
                    dir = new File(System.getProperty("user.dir"), "target" + File.separator + "ecology-root");
                }
                dir = dir.getAbsoluteFile();
                dir.mkdirs();
                File template = new File(System.getProperty("user.dir"), "stubs" + File.separator + "webroot");
                if (template.isDirectory()) {
                    copyMissing(template.toPath(), dir.toPath());
                }
                String path = dir.getPath();
                if (!path.endsWith(File.separator)) {
                    path += File.separator;
                }
                rootPath = path;
            }
            return rootPath;
        }
    }

    /** Copies every file of the template that the root lacks; files already in the root are kept. */
    private static void copyMissing(final Path from, final Path to) {
        try {
            Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) throws IOException {
                    Files.createDirectories(to.resolve(from.relativize(d).toString()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
                    Path target = to.resolve(from.relativize(f).toString());
                    if (!Files.exists(target)) {
                        Files.copy(f, target);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("cannot lay out web root " + to + " from " + from, e);
        }
    }
}
