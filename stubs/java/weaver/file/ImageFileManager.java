/* Stand-in for the OA host's weaver.file.ImageFileManager (the host is not available): attachments are files under <filesystem>/<yyyyMM>/<uuid> (default <root>/filesystem/) plus a row of host table imagefile. */
package weaver.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import weaver.conn.ConnectionPool;
import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.system.SystemComInfo;

public class ImageFileManager {

    private int imageFileId = -1;
    private String imageFileName = "";
    private String imageFileType = "";
    private String fileRealPath = "";
    private long fileSize;
    private int isZip;
    private byte[] data;

    public ImageFileManager() {
    }

    /** Folder the attachments are kept in, ending with a file separator. */
    static String baseDir() {
        String fs = new SystemComInfo().getFilesystem();
        if (fs == null || fs.trim().length() == 0) {
            fs = GCONST.getRootPath() + "filesystem";
        }
        fs = fs.trim();
        return fs.endsWith(File.separator) || fs.endsWith("/") ? fs : fs + File.separator;
    }

    public void setImagFileName(String name) {
        this.imageFileName = name == null ? "" : name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Writes the data to a new file, records it in imagefile and returns the new imagefileid (-1 on failure). */
    public int saveImageFile() {
        if (data == null) {
            data = new byte[0];
        }
        File dir = new File(baseDir() + new SimpleDateFormat("yyyyMM").format(new Date()));
        File file = new File(dir, UUID.randomUUID().toString().replace("-", ""));
        Connection c = null;
        try {
            FileManage.createDir(dir.getPath());
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            String type = URLConnection.guessContentTypeFromName(imageFileName);
            if (type == null) {
                type = "application/octet-stream";
            }
            c = ConnectionPool.getInstance().getConnection();
            PreparedStatement ps = c.prepareStatement("insert into imagefile (imagefilename, imagefiletype, imagefileused,"
                    + " filerealpath, iszip, isencrypt, filesize) values (?, ?, 1, ?, 0, 0, ?)", Statement.RETURN_GENERATED_KEYS);
            try {
                ps.setString(1, imageFileName);
                ps.setString(2, type);
                ps.setString(3, file.getAbsolutePath());
                ps.setLong(4, data.length);
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                try {
                    if (!keys.next()) {
                        throw new IOException("no imagefileid was generated");
                    }
                    imageFileId = keys.getInt(1);
                } finally {
                    keys.close();
                }
            } finally {
                ps.close();
            }
            imageFileType = type;
            fileRealPath = file.getAbsolutePath();
            fileSize = data.length;
            isZip = 0;
            return imageFileId;
        } catch (Exception e) {
            new BaseBean().writeLog(e);
            file.delete();
            return -1;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    /** Loads the imagefile row of id (name, type, path, size); the name stays "" when there is none. */
    public void getImageFileInfoById(int id) {
        imageFileId = -1;
        imageFileName = "";
        imageFileType = "";
        fileRealPath = "";
        fileSize = 0;
        isZip = 0;
        RecordSet rs = new RecordSet();
        rs.executeQuery("select imagefileid,imagefilename,imagefiletype,filerealpath,filesize,iszip from imagefile where imagefileid = ?", id);
        if (rs.next()) {
            imageFileId = rs.getInt("imagefileid");
            imageFileName = rs.getString("imagefilename");
            imageFileType = rs.getString("imagefiletype");
            fileRealPath = rs.getString("filerealpath");
            fileSize = Math.max(0, rs.getInt("filesize"));
            isZip = rs.getInt("iszip") == 1 ? 1 : 0;
        }
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Content of the attachment loaded by getImageFileInfoById, or null when it has no file. */
    public InputStream getInputStream() {
        if (imageFileId <= 0 || fileRealPath == null || fileRealPath.length() == 0) {
            return null;
        }
        File f = new File(fileRealPath);
        if (!f.isAbsolute()) {
            f = new File(GCONST.getRootPath() + fileRealPath);
        }
        if (!f.isFile()) {
            new BaseBean().writeLog("attachment " + imageFileId + ": file missing " + f);
            return null;
        }
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(f));
            if (isZip == 1) {
                ZipInputStream zin = new ZipInputStream(in);
                if (zin.getNextEntry() == null) {
                    zin.close();
                    return null;
                }
                return zin;
            }
            return in;
        } catch (IOException e) {
            new BaseBean().writeLog(e);
            return null;
        }
    }

    /** Content of attachment id, or null when there is no such attachment. */
    public static InputStream getInputStreamById(int id) {
        ImageFileManager m = new ImageFileManager();
        m.getImageFileInfoById(id);
        return m.getInputStream();
    }
}
