/*
 * Converts scene page designs to and from a portable XML form. Both directions first require the
 * FORMMODEAPP:ALL back-end right. Export loads a SceneGraph by page id, writes its graph, clicks
 * and hovers as elements, and embeds every picture referenced in the graph XML as MIME Base64.
 * Import unzips the first entry of an uploaded archive and parses it into a SceneGraph.
 * dealPicture then stores each picture as a new file and points the graph XML at the new ids.
 * Finally everything is inserted under a freshly generated page id, and that id's rows are deleted
 * again if any insert reports failure.
 */
package com.module.formmode.util;

import com.engine.cube.biz.RightHelper;
import com.module.formmode.entity.CellClick;
import com.module.formmode.entity.CellHover;
import com.module.formmode.entity.Graph;
import com.module.formmode.entity.SceneGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.util.Base64;

import weaver.conn.RecordSet;
import weaver.file.ImageFileManager;
import weaver.general.BaseBean;
import weaver.general.GCONST;
import weaver.general.TimeUtil;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.security.util.SecurityMethodUtil;
import weaver.systeminfo.SystemEnv;

/**
 * 页面装饰导入导出工具类
 */
public class SceneDesignUtil {

    /**
     * 导出操作
     * @param params 参数
     * @param user 操作者
     * @return Map<String,Object>
     */
    public Map<String,Object> doExp(Map<String,Object> params, User user) {
        // Without the right, the method returns at once, with no document or filename in the
        // result.
        Map<String,Object> result = new HashMap<>();
        //验证用户权限
        if(!RightHelper.checkBackRight("FORMMODEAPP:ALL", user, result)){
            return result;
        }

        String pageid = Util.null2String(params.get("pageid"));

        SceneGraph sceneGraph = new SceneGraph(pageid);
        Document document = null;
        //默认压缩包文件名为id
        String filename = pageid;
        // The archive name defaults to the page id and switches to the graph name when that is not
        // empty. For example, page "ab12" named "Lobby" yields "Lobby".
        if(!"".equals(sceneGraph.getGraph().getName())) {
            filename = sceneGraph.getGraph().getName();
        }
        try {
            // The element layout here must match what the SceneGraph(Document) constructor reads:
            // graph, clickList/click, hoverList/hover and images/image.
            Element rootElement = DocumentHelper.createElement("root");
            document = DocumentHelper.createDocument(rootElement);

            Element graphElement = rootElement.addElement(SceneGraph.graphElement);
            graphElement.addElement("pageid").setText(sceneGraph.getGraph().getPageid());
            graphElement.addElement("name").setText(sceneGraph.getGraph().getName());
            graphElement.addElement("graphXml").setText(sceneGraph.getGraph().getGraphXml());
            graphElement.addElement("diagramCfg").setText(sceneGraph.getGraph().getDiagramCfg());
            graphElement.addElement("img").setText(sceneGraph.getGraph().getImg());

            Element clickListElement = rootElement.addElement(SceneGraph.clickListElement);
            for(int i=0;i<sceneGraph.getCellClickList().size();i++) {
                CellClick click = sceneGraph.getCellClickList().get(i);
                Element clickElement = clickListElement.addElement(SceneGraph.clickElement);
                clickElement.addElement("cellid").setText(click.getCellid());
                // The int settings are written as text, and the importer turns them back into
                // numbers with Util.getIntValue.
                clickElement.addElement("actiontype").setText(Util.null2String(click.getActiontype()));
                clickElement.addElement("opentype").setText(Util.null2String(click.getOpentype()));
                clickElement.addElement("hreftype").setText(Util.null2String(click.getHreftype()));
                clickElement.addElement("hrefid").setText(Util.null2String(click.getHrefid()));
                clickElement.addElement("hreftarget").setText(click.getHreftarget());
                clickElement.addElement("jsstr").setText(click.getJsstr());
            }

            Element hoverListElement = rootElement.addElement(SceneGraph.hoverListElement);
            for(int i=0;i<sceneGraph.getCellHoverList().size();i++) {
                CellHover hover = sceneGraph.getCellHoverList().get(i);
                Element hoverElement = hoverListElement.addElement(SceneGraph.hoverElement);
                hoverElement.addElement("cellid").setText(hover.getCellid());
                hoverElement.addElement("hoverstyle").setText(hover.getHoverstyle());
                hoverElement.addElement("downstyle").setText(hover.getDownstyle());
            }

            Element imagesElement = rootElement.addElement(SceneGraph.images);

            // The MIME encoder wraps its output into lines. The importer uses the matching MIME
            // decoder, which accepts those line breaks.
            Base64.Encoder encoder = Base64.getMimeEncoder();
            Set<Integer> ids = sceneGraph.getPicIdFromXml();
            //获取图片名称
            Map<Integer,String> nameMap = this.pictureNames(ids);
            // Each referenced picture becomes one image element, with its file id as the id
            // attribute. An id with no ImageFile row gets an empty name.
            for (Integer id : ids) {
                InputStream is = ImageFileManager.getInputStreamById(id);
                String imgStr = encoder.encodeToString(this.convertToByte(is));
                String name = Util.null2String(nameMap.get(id));

                imagesElement.addElement(SceneGraph.image).addAttribute("id",Util.null2String(id)).addAttribute("name",name).setText(imgStr);
            }
        } catch (Exception e) {
            // The document is created before anything that can throw here. A failure therefore
            // returns a partly built document rather than null.
            new BaseBean().writeLog(e);
        }
        result.put("pageid",pageid);
        result.put("document",document);
        result.put("filename",filename);
        return result;
    }

    /**
     * 导入操作
     * @param params 参数
     * @param user 操作者
     * @return Map<String,Object>
     */
    public Map<String,Object> doImp(Map<String,Object> params, User user) {
        Map<String,Object> result = new HashMap<>();
        //验证用户权限
        if(!RightHelper.checkBackRight("FORMMODEAPP:ALL", user, result)){
            return result;
        }

        // A missing or non-numeric fileid becomes 0, which falls through to the relative path, and
        // then to an error if the path is empty too.
        int fileid = Util.getIntValue(Util.null2String(params.get("fileid")),0);
        String path = Util.null2String(params.get("path"));

        InputStream is = null;
        if(fileid>0) {
            is = ImageFileManager.getInputStreamById(fileid);
        }else if(!"".equals(path)) {
            try {
                is = new FileInputStream(GCONST.getRootPath()+path);
            } catch (FileNotFoundException e) {
                new BaseBean().writeLog(e);
            }
        }else {
            // No stream is opened in this case. The null stream makes the unzip step throw, and
            // the catch keeps this message because it uses putIfAbsent.
            result.put("errorCode", "-1");
            result.put("error", ""+ SystemEnv.getHtmlLabelName(391241,user.getLanguage()));
        }

        ByteArrayOutputStream bos = null;
        InputStreamReader isr = null;
        // Every import gets a new 32-character page id with the hyphens removed. An import
        // therefore never overwrites an existing page, and this id scopes the cleanup deletes.
        String uuid = UUID.randomUUID().toString().replaceAll("-","");
        try {
            //文件编码utf-8 防止中文乱码
            ZipInputStream zis = new ZipInputStream(is, Charset.forName("utf-8"));
            ZipEntry entry = null;

            // Only the first zip entry is read. Any further entries are ignored.
            if((entry = zis.getNextEntry()) != null) {
                //内容读到字节输出流中
                byte[] buffer = new byte[2048];
                bos = new ByteArrayOutputStream();
                int size = 0;
                while((size = zis.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, size);
                }
            }

            // An archive with no entries records its own error but keeps going. bos.toByteArray
            // below then throws, and putIfAbsent in the catch keeps this message.
            if(bos == null) {
                result.put("errorCode", "-1");
                result.put("error", ""+ SystemEnv.getHtmlLabelName(10004902,user.getLanguage()));
            }

            //读取xml
            isr = new InputStreamReader(new ByteArrayInputStream(bos.toByteArray()), "UTF-8");
            SAXReader reader = new SAXReader();
            try {
                SecurityMethodUtil.setReaderFeature(reader);
            } catch (Exception e) {
                new BaseBean().writeLog(e);
            }
            Document document = reader.read(isr);

            // dealPicture must run before the inserts, so the graph XML saved to the database
            // already refers to the newly stored picture ids.
            SceneGraph sceneGraph = new SceneGraph(document);
            //处理图片
            this.dealPicture(sceneGraph,user);

            //写入数据库-begin
            RecordSet rs = new RecordSet();

            Graph graph = sceneGraph.getGraph();
            // The imported page's name gets a hyphen and a localized label appended. The variable
            // saved collects the success of all three inserts.
            boolean saved = rs.executeUpdate("insert into mode_scene_graph(pageid,name,graphXml,diagramCfg,img) values(?,?,?,?,?)",new Object[]{
                    uuid,
                    graph.getName()+"-"+SystemEnv.getHtmlLabelName(32935,user.getLanguage())+"",
                    graph.getGraphXml(),
                    graph.getDiagramCfg(),
                    graph.getImg()
            });
            List<CellClick> clickList = sceneGraph.getCellClickList();
            List<List> clickParamList = new ArrayList<>();
            for(int i=0;i<clickList.size();i++) {
                List param = new ArrayList();
                param.add(uuid);
                param.add(clickList.get(i).getCellid());
                param.add(clickList.get(i).getActiontype());
                param.add(clickList.get(i).getOpentype());
                param.add(clickList.get(i).getHreftype());
                param.add(clickList.get(i).getHrefid());
                param.add(clickList.get(i).getHreftarget());
                param.add(clickList.get(i).getJsstr());
                clickParamList.add(param);
            }
            // The batch runs before the && is evaluated. Every insert is therefore attempted even
            // after an earlier one failed, and saved ends false if any of them failed.
            saved = rs.executeBatchSql("insert into mode_scene_cellclick(pageid,cellid,actiontype,opentype,hreftype,hrefid,hreftarget,jsstr) values(?,?,?,?,?,?,?,?)",clickParamList) && saved;
            List<CellHover> hoverList = sceneGraph.getCellHoverList();
            List<List> hoverParamList = new ArrayList<>();
            for(int i=0;i<hoverList.size();i++) {
                List param = new ArrayList();
                param.add(uuid);
                param.add(hoverList.get(i).getCellid());
                param.add(hoverList.get(i).getHoverstyle());
                param.add(hoverList.get(i).getDownstyle());
                hoverParamList.add(param);
            }
            saved = rs.executeBatchSql("insert into mode_scene_cellhover(pageid,cellid,hoverstyle,downstyle) values(?,?,?,?)",hoverParamList) && saved;
            // Throwing here routes a reported insert failure into the same cleanup as an
            // exception.
            if (!saved) {
                throw new Exception("insert failed");
            }
            //写入数据库-end

            result.put("pageid",uuid);
        } catch (Exception e) {
            new BaseBean().writeLog(e);
            // There is no transaction here, so the rows written under the new page id are removed
            // table by table, child tables first.
            RecordSet delRs = new RecordSet();
            delRs.executeUpdate("delete from mode_scene_cellhover where pageid=?",new Object[]{uuid});
            delRs.executeUpdate("delete from mode_scene_cellclick where pageid=?",new Object[]{uuid});
            delRs.executeUpdate("delete from mode_scene_graph where pageid=?",new Object[]{uuid});
            result.put("errorCode", "-1");
            // putIfAbsent keeps a more specific message recorded earlier. Otherwise a general
            // failure label is used.
            result.putIfAbsent("error", SystemEnv.getHtmlLabelName(84440,user.getLanguage()));
        } finally {
            // The streams are closed here whether the import succeeded or not. A failure while
            // closing is only logged.
            try {
                if(is!=null) {
                    is.close();
                }
                if(bos!=null) {
                    bos.flush();
                    bos.close();
                }
                if(isr!=null) {
                    isr.close();
                }
            } catch (IOException e) {
                new BaseBean().writeLog(e);
            }
        }

        return result;
    }

    /**
     * 处理图片
     * @param sceneGraph 页面装饰对象
     * @param user 当前操作者
     */
    private void dealPicture(SceneGraph sceneGraph,User user) {
        // Does nothing when the document carried no images. Otherwise it finds a default picture
        // category, falling back to "1" when the query returns no row.
        if(sceneGraph.getPics().size()>0) {
            Base64.Decoder decoder = Base64.getMimeDecoder();
            RecordSet rs = new RecordSet();
            String defaultCategoryid = "1";
            rs.executeQuery("select min(id) id from Mobilemode_Pic_Category where category_type='custom_default'",new Object[]{});
            if(rs.next()) {
                defaultCategoryid = rs.getString("id");
            }
            for(String id : sceneGraph.getPics().keySet()) {
                Map<String,String> picMap = sceneGraph.getPics().get(id);
                String img64 = picMap.get("data");
                String name = picMap.get("name");
                //保存图片文件
                ImageFileManager manager = new ImageFileManager();
                manager.setImagFileName(name);
                try {
                    // Invalid Base64 is only logged. The file is still saved, and the graph is
                    // still pointed at its new id.
                    manager.setData(decoder.decode(img64));
                } catch (IllegalArgumentException e) {
                    new BaseBean().writeLog(e);
                }
                // After saving, the graph XML is rewritten by a regex that swaps the old id for
                // the new one only where no further digit follows. For example, with old id 4 and
                // new id 118, "fileid=4;" becomes "fileid=118;" but "fileid=42" stays as it is.
                // The picture is then added to the picture library under the default category,
                // with the importing user as creator.
                int newid = manager.saveImageFile();
                //替换装饰图片
                sceneGraph.getGraph().setGraphXml(sceneGraph.getGraph().getGraphXml().replaceAll("image=\\/weaver\\/weaver\\.file\\.FileDownload\\?fileid="+id+"(?!\\d)",SceneGraph.flagStr+newid));
                //装饰使用到的图片插入到图库
                rs.executeUpdate("insert into Mobilemode_Pic_Library(name, path, categoryid, creator, create_time) values(?,?,?,?,?) ",new Object[]{
                    name,
                    "/weaver/weaver.file.FileDownload?fileid="+newid,
                    defaultCategoryid,
                    user.getUID(),
                    TimeUtil.getCurrentTimeString()
                });
            }
        }
    }

    /**
     * 获取图片名称
     * @param ids 图片ID
     * @return Map<Integer,String> key:id value:名称
     */
    private Map<Integer,String> pictureNames(Set<Integer> ids) {
        // Builds a comma-separated id list, for example {3, 7} becomes "3,7", and looks up each
        // file's name in one query. Because the ids are Integers, the list holds only numbers.
        Map<Integer,String> nameMap = new HashMap<>();
        String idstr = "";
        for (Integer id : ids) {
            idstr+=id+",";
        }
        if(idstr.endsWith(",")) {
            idstr = idstr.substring(0,idstr.length()-1);
        }
        // An empty set skips the query and returns an empty map.
        if(!"".equals(idstr)) {
            RecordSet rs = new RecordSet();
            rs.executeQuery("select imagefileid,imagefilename from ImageFile where imagefileid in ("+idstr+")",new Object[]{});
            while (rs.next()) {
                nameMap.put(rs.getInt("imagefileid"),rs.getString("imagefilename"));
            }
        }
        return nameMap;
    }

    /**
     * 输入流转byte[]
     * @param is InputStream
     * @return byte[]
     */
    private byte[] convertToByte(InputStream is) {
        // Reads the stream in 100-byte chunks and always closes it afterwards. Returns null if
        // reading throws an IOException.
        byte[] data = null;
        try {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int rc = 0;
            // The loop also stops on a read of 0 bytes, not only at the end of the stream.
            while ((rc = is.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            data = swapStream.toByteArray();
        } catch (IOException e) {
            new BaseBean().writeLog(e);
        }finally {
            if(is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    new BaseBean().writeLog(e);
                }
            }
        }
        return data;
    }

}
