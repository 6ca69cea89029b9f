/*
 * Exports one form or bill definition as a single XML document, either as a GBK string or as a
 * stored file with a download URL. buildElementMap asks an XmlNodeBeanFactory for each part of the
 * definition in turn, and appendElement either registers the part as a trunk in trunkNodeMap or
 * attaches its elements beneath a trunk that is already registered. madeXml then puts every
 * top-level trunk under one root element. trunkNodeMap belongs to the instance and is not cleared
 * between calls, so trunks from an earlier export on the same instance stay in it.
 */
package com.module.workflow.form.service;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

import weaver.conn.RecordSet;
import weaver.docs.docs.ImageFileIdUpdate;
import weaver.file.FileManage;
import weaver.file.FileUpload;
import weaver.general.BaseBean;
import weaver.general.Util;
import weaver.system.SystemComInfo;
import weaver.workflow.formexport.XmlNodeBean;

/**
 * 核心原理：
 * 1：将表单、流程表单的各个表涉及到的东西进行统一xml化。（将表缩小为Element）
 * 2：然后根据文件基础表和详细表之间的对应关系形成树状结构。（方便找到Element的父亲）
 * 3：最后形成一份xml文档返回。（将Element结构再次放大）
 * 重点难点在于形成层次（父子或者说同辈）关系。
 * */
public class FormExportServices extends BaseBean{
	/**
	 * Static, so all instances share it; saveAsFile draws each new file id from it.
	 */
	private static ImageFileIdUpdate imageFileIdUpdate = new ImageFileIdUpdate();
	/**
	 * Trunks keyed by eid. A later node finds its trunk here by trunkid, so that trunk must
	 * already have been appended, and a repeated eid replaces the earlier trunk.
	 */
	private Map<String, XmlNodeBean> trunkNodeMap = new HashMap<String, XmlNodeBean>();
	/**
	 * Stays -1 unless the int constructor sets it; it is passed to getFormOrBillBase.
	 */
	private int namelabelid = -1;
	public FormExportServices() {
		super();
	}
	public FormExportServices(int namelabelid) {
		super();
		this.namelabelid = namelabelid;
	}
	/**
	 * If saving fails, the exception is printed and the URL is still returned, with fileid=0.
	 */
	public String exportFormReturnLoadUrl(int formid,int isbill ){
		String xmlstr = exportFormReturnXmlStr(formid, isbill);
		String loadUrl = null;
		loadUrl = saveAsFile(xmlstr);
		return loadUrl;
	}
	/**
	 * GBK is declared in the XML header and also used to decode the bytes, so the string matches
	 * its declaration; on any failure it stays empty.
	 */
	public String exportFormReturnXmlStr(int formid,int isbill ){
		buildElementMap(formid, isbill);
		Document xml = madeXml();
		String xmlstr = "";
		try{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Format format = Format.getRawFormat();//原始格式
			format.setEncoding("GBK");//设置编码格式
			XMLOutputter xmlout = new XMLOutputter(format);//创建输出器，并设置格式与编码格式
			xmlout.output(xml, os);
			xmlstr = os.toString("GBK");
			os.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return xmlstr;
	}
	/**
	 * 实现“父亲”与“儿子”关系的形成。
	 * */
	private void buildElementMap(int formid,int isbill){//"trunk"是"树干"的意思。树干节点是树统一的入口处。
		// The call order matters: appendElement dereferences the trunk without a null check, so a
		// node whose trunk was not appended earlier throws NullPointerException.
		XmlNodeBeanFactory xf = new XmlNodeBeanFactory(formid, isbill);
		XmlNodeBean xb = new XmlNodeBean();
		xb = xf.getFormOrBillBase(namelabelid);
		appendElement(xb);
		xb = xf.getFormOrBillDetailTable();
		appendElement(xb);
		// Field labels are fetched only for forms (isbill 0), not for bills.
		if(isbill ==0){
			xb = xf.getFormFieldLable();
			appendElement(xb);
		}
		xb = xf.getFormOrBillField();
		appendElement(xb);
		xb = xf.getSelectItem();
		appendElement(xb);
		xb = xf.getSpecialField();
		appendElement(xb);
		xb = xf.getFormDetailInfo();
		appendElement(xb);
		xb = xf.getFormHtmlLayout();
		appendElement(xb);
		xb = xf.getFormFieldAttr();
		appendElement(xb);
		xb = xf.getFormDetailGroupAttr();
		appendElement(xb);
		xb = xf.getHtmlLabelIndex();
		appendElement(xb);
		xb = xf.getHtmlLabelInfo();
		appendElement(xb);
	}
	private void appendElement(XmlNodeBean xb){//add完子元素后才能 add到父元素
		if(xb == null) return ;
		String eid = xb.getEid();//实现“父亲”与“儿子”关系的核心要素
		String trunkid = xb.getTrunkid();
		String parentid = xb.getParentid();
		Element element = xb.getElement();
		// A node with both ids empty becomes a trunk and is not nested anywhere.
		if("".equals(trunkid) && "".equals(parentid)){
			trunkNodeMap.put(eid, xb);
		}else{
			XmlNodeBean trunkxb = trunkNodeMap.get(trunkid);
			Element trunkelement = trunkxb.getElement();
			//有元素的直接把元素加到元素的结构里
			if(xb.isNeedelement()){
				if(trunkelement != null){
					trunkelement.addContent(element);
				}
			}else{//没有元素的序列化xml。//需要父亲与儿子id相等，父亲与主表外键相等。
				// Each child is placed under the trunk descendant named parentid whose id equals
				// parentid and whose primarykeyvalue equals the child's foreignekeyvalue; for
				// example, parentid "field" with value "12" selects
				// descendant::field[@id="field"][@primarykeyvalue="12"]. Unmatched children are
				// dropped, and a JDOMException silently skips the rest.
				try{
					List<Element> childs = xb.getChilds();
					for(int i=0;i<childs.size();i++){
						Element subelement = childs.get(i);
						String foreignekeyvalue = subelement.getAttributeValue("foreignekeyvalue");//从儿子序列化成的xml里面获取关系字段的值
						Element parentelement=(Element)XPath.selectSingleNode(trunkelement, "descendant::"+parentid+"[@id=\""+parentid+"\"][@primarykeyvalue=\""+foreignekeyvalue+"\"]");
	            	     if(parentelement!=null) {
	            	    	 parentelement.addContent(subelement);
	            	     }
					}
				}catch (JDOMException e) {
				}
			}
		}
	}
	/**
	 * Only trunks with an empty parentid reach the root; HashMap iteration fixes no order among
	 * them.
	 */
	private Document madeXml() {
		Element root = new Element("root");
		Collection<XmlNodeBean> cs = trunkNodeMap.values();
		for (XmlNodeBean xb:cs) {
			if("".equals(xb.getParentid())){
				root.addContent(xb.getElement());
			}
		}
		Document xml = new Document();
		xml.addContent(root);
		return xml;
	}
	/**
	 * The XML is written as form.xml under the file system's create directory, then registered
	 * through the ImageFile_Insert procedure with separator-joined parameters, including the new
	 * id, the name and the full path.
	 */
	private String saveAsFile(String xmlstr){
		int imageid = 0;
		try {
			SystemComInfo syscominfo = new SystemComInfo();
			String createdir = FileUpload.getCreateDir(syscominfo.getFilesystem());
			if(createdir != null){
				FileManage.createDir(createdir);
			}
			String filename = "form.xml";
			createdir +=  filename;
			OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(createdir), "GBK");
			fw.write(xmlstr);
			fw.close();
			char separator = Util.getSeparator();
			// The id is taken only after the write succeeds, so a write failure leaves imageid at
			// 0.
			imageid = imageFileIdUpdate.getImageFileNewId() ;
			String para = "" + imageid + separator + filename + separator + "" + separator
					+ "1" + separator + createdir + separator + "0" + separator + "0" +separator+"1000";
			RecordSet rs = new RecordSet();
			rs.executeProc("ImageFile_Insert", para);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "/weaver/weaver.file.FileDownload?fileid=" + imageid + "&download=1";
	}
}
