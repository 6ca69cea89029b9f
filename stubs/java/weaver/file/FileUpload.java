/* Stand-in for the OA host's weaver.file.FileUpload (the host is not available): a request's multipart form (commons-fileupload), its files saved as attachments (ImageFileManager), and the host's work folder. */
package weaver.file;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import weaver.general.BaseBean;
import weaver.general.GCONST;

public class FileUpload {

    private final HttpServletRequest request;
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<FileItem>> files = new LinkedHashMap<String, List<FileItem>>();
    private String fileName = "";
    private long fileSize;

    /** Reads the request's multipart form; for other requests the ordinary parameters are used. */
    public FileUpload(HttpServletRequest request) {
        this.request = request;
        if (request == null || !ServletFileUpload.isMultipartContent(request)) {
            return;
        }
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
            ServletFileUpload upload = new ServletFileUpload(factory);
            upload.setHeaderEncoding("UTF-8");
            List<FileItem> items = upload.parseRequest(request);
            for (FileItem item : items) {
                if (item.isFormField()) {
                    add(fields, item.getFieldName(), item.getString("UTF-8"));
                } else {
                    add(files, item.getFieldName(), item);
                }
            }
        } catch (Exception e) {
            new BaseBean().writeLog(e);
        }
    }

    private static <T> void add(Map<String, List<T>> map, String key, T value) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(key, list);
        }
        list.add(value);
    }

    /** A form field (multipart) or request parameter; null when absent. */
    public String getParameter(String name) {
        List<String> v = fields.get(name);
        if (v != null && !v.isEmpty()) {
            return v.get(0);
        }
        return request == null ? null : request.getParameter(name);
    }

    public String[] getParameterValues(String name) {
        List<String> v = fields.get(name);
        if (v != null) {
            return v.toArray(new String[v.size()]);
        }
        return request == null ? null : request.getParameterValues(name);
    }

    /**
     * Saves the first file of field name as an attachment and returns its imagefileid as text
     * ("" when the field holds no file or saving failed); getFileName() then gives its name.
     */
    public String uploadFiles(String name) {
        List<FileItem> list = files.get(name);
        if (list == null) {
            return "";
        }
        for (FileItem item : list) {
            String n = baseName(item.getName());
            if (n.length() == 0) {
                continue;
            }
            ImageFileManager m = new ImageFileManager();
            m.setImagFileName(n);
            m.setData(item.get());
            int id = m.saveImageFile();
            if (id > 0) {
                fileName = n;
                fileSize = item.getSize();
                return String.valueOf(id);
            }
            return "";
        }
        return "";
    }

    /** uploadFiles for each field name. */
    public String[] uploadFiles(String[] names) {
        String[] ids = new String[names == null ? 0 : names.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = uploadFiles(names[i]);
        }
        return ids;
    }

    /** Name of the file saved by the last uploadFiles call. */
    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    private static String baseName(String name) {
        if (name == null) {
            return "";
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1).trim();
    }

    /**
     * The host's work folder of this month, ending with a file separator:
     * <filesystem>/<yyyyMM>/, where an empty filesystem means <root>/filesystem. The folder is created.
     */
    public static String getCreateDir(String filesystem) {
        String base = filesystem;
        if (base == null || base.trim().length() == 0) {
            base = GCONST.getRootPath() + "filesystem";
        }
        base = base.trim();
        if (!base.endsWith(File.separator) && !base.endsWith("/")) {
            base += File.separator;
        }
        String dir = base + new SimpleDateFormat("yyyyMM").format(new Date()) + File.separator;
        new File(dir).mkdirs();
        return dir;
    }
}
