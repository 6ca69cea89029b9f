/*
 * Loads function descriptions from a built-in XML file and a custom XML file, and caches one
 * combined list per language id until the sum of the two files' modification times changes. Custom
 * functions are added or removed by editing the custom XML and a JS file. In that JS file, each
 * function's code sits between two identical marker comments built from its id. convertJS2Fun
 * parses a commented JS function into a Function of custom type. convertFun2JS rebuilds commented
 * JS from a Function's fields plus the code found between its markers.
 */
package com.module.mobilemode.handler;

import com.engine.mobilemode.constant.FunctionType;
import com.weaver.formmodel.mobile.scriptlib.FParam;
import com.weaver.formmodel.mobile.scriptlib.Function;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.mobile.utils.TextUtil;
import com.weaver.formmodel.mobile.utils.XMLDocumentUtils;
import com.weaver.formmodel.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.general.Util;

/**
 * 
 * @说明 获取函数描述信息，管理自定义函数
 */
public class FunctionHandler {
	/**
	 * Each of these paths is resolved through MobileCommonUtil.getFilePath at every use, so
	 * nothing here caches a resolved location.
	 */
	private static final String FILE_PATH = "/mobilemode/admin/function/function.xml";
	private static final String CUSTOM_XML_FILE_PATH = "/mobilemode/admin/function/function_custom.xml";
	private static final String CUSTOM_FUN_FILE_PATH = "/mobilemode/mobile/dist/js/api/mobilemode.api.custom_wev8.js";

	/* 语言id--函数集合 */
	private Map<Integer, List<Function>> functionMap = new HashMap<Integer, List<Function>>();

	/**
	 * Construction is private, so the eagerly created instance returned by getInstance is the only
	 * one and owns functionMap.
	 */
	private FunctionHandler() {
	}

	private static FunctionHandler functionHandler = new FunctionHandler();

	public static FunctionHandler getInstance() {
		return functionHandler;
	}

	/**
	 * Holds the sum of both XML files' modification times from the last load; the starting -1
	 * differs from any such sum, so the first call always loads.
	 */
	private static long lastModified = -1;

	public List<Function> loadFunction(int languageid) {
		File file = new File(MobileCommonUtil.getFilePath(FILE_PATH));
		File customFile = new File(MobileCommonUtil.getFilePath(CUSTOM_XML_FILE_PATH));
		// File.lastModified returns 0 for a missing file, so a missing custom file adds nothing to
		// the sum; for example 1000 + 0 gives 1000.
		long fileLastModified = file.lastModified() + customFile.lastModified();
		List<Function> functions = functionMap.get(languageid);
		// The check runs once without the lock and again inside it, so threads that queued on the
		// lock reuse a list that another thread just stored.
		if (functions == null || lastModified != fileLastModified) {
			synchronized (FunctionHandler.class) {
				functions = functionMap.get(languageid);
				if (functions == null || lastModified != fileLastModified) {
					try {
						// Clearing drops the lists of every language, not just this one; otherwise
						// other languages would keep stale lists, because lastModified is updated
						// below and their next check would pass.
						if (lastModified != fileLastModified) {
							functionMap.clear();
						}
						functions = getFunctionsFormFile(file, languageid);
						// Built-in functions come first and custom ones after, which decides which
						// entry getFunById finds first when ids repeat.
						functions.addAll(getFunctionsFormFile(customFile, languageid));
						// The times are read again after parsing rather than reusing
						// fileLastModified, so a file changed during the parse is still stored
						// with its newer time.
						lastModified = file.lastModified() + customFile.lastModified();
						functionMap.put(languageid, functions);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return functions;
	}

	/**
	 * Builds one Function per function element and one FParam per param element under its params.
	 * External entity expansion is switched off before parsing.
	 */
	private List<Function> getFunctionsFormFile(File file, int languageid) throws Exception {
		List<Function> functions = new ArrayList<Function>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		Document doc = docBuilder.parse(file);
		NodeList nodeList = doc.getElementsByTagName("function");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element elementFunction = (Element) nodeList.item(i);
			Element idElement = (Element) elementFunction.getElementsByTagName("id").item(0);
			Element textElement = (Element) elementFunction.getElementsByTagName("text").item(0);
			Element descElement = (Element) elementFunction.getElementsByTagName("desc").item(0);
			Element signElement = (Element) elementFunction.getElementsByTagName("sign").item(0);
			Element returnElement = (Element) elementFunction.getElementsByTagName("return").item(0);
			Element exampleElement = (Element) elementFunction.getElementsByTagName("example").item(0);
			// getElementsByTagName searches all descendants in document order, so the function's
			// own type element must come before params, or a param's type is taken;
			// createXMLFunctionElement writes it in that order.
			Element typeElement = (Element) elementFunction.getElementsByTagName("type").item(0);
			Element snippetElement = (Element) elementFunction.getElementsByTagName("snippet").item(0);
			Element templateElement = (Element) elementFunction.getElementsByTagName("template").item(0);

			String id = idElement == null ? "" : idElement.getTextContent().trim();
			String text = getEleContent(textElement, languageid);
			String desc = getEleContent(descElement, languageid);
			String sign = signElement == null ? "" : signElement.getTextContent().trim();
			String returnV = getEleContent(returnElement, languageid);
			// The default "1" applies only when no example element exists.
			String example = getEleContent(exampleElement, "1", languageid);
			example = example.replaceAll("\\t", "");
			// Only language id 7 keeps the example's block comments and leading blank lines; every
			// other id has them stripped by TextUtil.
			if (languageid != 7) {
				example = TextUtil.deleteJavaMultiComments(example);
				example = TextUtil.deleteBeginBlankLine(example);
			}
			// A function without a type element is treated as FunctionType.other.
			String fnType = typeElement == null ? FunctionType.other.name() : typeElement.getTextContent().trim();
			String snippet = getEleContent(snippetElement, languageid);
			String template = getEleContent(templateElement, languageid);

			Function function = new Function();
			function.setId(id);
			function.setText(text);
			function.setDesc(desc);
			function.setSign(sign);
			function.setReturnV(returnV);
			function.setExample(example);
			function.setType(fnType);
			function.setSnippet(snippet);
			function.setTemplate(template);

			Element paramsEle = (Element) elementFunction.getElementsByTagName("params").item(0);
			if (paramsEle != null) {
				NodeList paramList = paramsEle.getElementsByTagName("param");
				for (int j = 0; paramList != null && j < paramList.getLength(); j++) {
					Element pEle = (Element) paramList.item(j);
					Element pNameElement = (Element) pEle.getElementsByTagName("name").item(0);
					Element pTypeElement = (Element) pEle.getElementsByTagName("type").item(0);
					Element pExplainElement = (Element) pEle.getElementsByTagName("explain").item(0);
					Element pRequiredElement = (Element) pEle.getElementsByTagName("required").item(0);

					String name = pNameElement == null ? "" : pNameElement.getTextContent().trim();
					String type = pTypeElement == null ? "" : pTypeElement.getTextContent().trim();
					String explain = getEleContent(pExplainElement, languageid);
					String required = pRequiredElement == null ? "" : pRequiredElement.getTextContent().trim();

					FParam fParam = new FParam();
					fParam.setName(name);
					fParam.setType(type);
					fParam.setExplain(explain);
					fParam.setRequired(required);

					function.addParam(fParam);
				}
			}
			functions.add(function);
		}
		return functions;
	}

	private String getEleContent(Element element, int languageid) {
		return getEleContent(element, "", languageid);
	}

	/**
	 * A null element gives defV, and an element with no language children gives its whole trimmed
	 * text. Otherwise the result is the first language child whose id attribute equals languageid
	 * as a decimal string; for example, languageid 8 matches id="8". When no child matches, the
	 * result is null.
	 */
	private String getEleContent(Element element, String defV, int languageid) {
		String result = null;
		if (element == null) {
			result = defV;
		} else {
			NodeList languageNodes = element.getElementsByTagName("language");
			if (languageNodes == null || languageNodes.getLength() <= 0) {
				result = element.getTextContent().trim();
			} else {
				for (int i = 0; i < languageNodes.getLength(); i++) {
					Element e = (Element) languageNodes.item(i);
					if (String.valueOf(languageid).equals(e.getAttribute("id"))) {
						result = e.getTextContent().trim();
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Goes through loadFunction, so a lookup may reload both files; the first equal id wins,
	 * built-in before custom.
	 */
	public Function getFunById(String fid, int languageid) {
		List<Function> functions = loadFunction(languageid);
		for (Function fun : functions) {
			if (fun.getId().equals(fid)) {
				return fun;
			}
		}
		return null;
	}

	/**
	 * Returns "repeat" when a custom function with this id exists and cover is false, and
	 * "success" after writing; empty id or snippet, or an id used by a non-custom function, throws
	 * with a localized message.
	 */
	public String addCustomFunction(Function fun, int languageid, boolean cover) {
		String fid = Util.null2String(fun.getId());
		if (fid.equals("")) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390521, languageid, "id不能为空"));
		}
		String snippet = Util.null2String(fun.getSnippet());
		if (snippet.equals("")) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390522, languageid, "snippet不能为空"));
		}
		// The lookup runs against the combined list, which is how clashes with built-in ids are
		// caught.
		Function fun2 = getFunById(fid, languageid);
		if (fun2 != null) {
			String fType2 = fun2.getType();
			if (!FunctionType.custom.name().equals(fType2)) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390528, languageid, "自定义函数id和系统函数id重复，请更正"));
			}
			if (!cover) {
				return "repeat";
			}
			// Removing the old XML entry and its JS block before appending keeps at most one entry
			// per id when overwriting.
			removeCustomFunction(fid);
		}

		// The XML is saved before the JS file changes; loadFunction sees the new entry on its next
		// call because the custom file's modification time changed.
		Document doc = getCustomXmlDoc();
		Element functionCfg = getXMLFunctionCfgElement(doc);
		Element functionEle = createXMLFunctionElement(doc, fun);
		functionCfg.appendChild(functionEle);
		saveCustomXmlDoc(doc);
		addFunCodeToCustomJSFile(fun);
		return "success";
	}

	/**
	 * The XML is saved only when a matching entry was found, but JS block removal is tried for
	 * every call, since the two files may disagree.
	 */
	public void removeCustomFunction(String fid) {
		Document doc = getCustomXmlDoc();
		Element functionCfg = getXMLFunctionCfgElement(doc);
		Element functionEle = getXMLFunctionElement(functionCfg, fid);
		if (functionEle != null) {
			functionCfg.removeChild(functionEle);
			saveCustomXmlDoc(doc);
		}
		removeFunCodeFormCustomJSFile(fid);
	}

	/**
	 * Wraps any parse failure in a RuntimeException so callers need no checked exception handling.
	 */
	private Document getCustomXmlDoc() {
		String filePath = MobileCommonUtil.getFilePath(CUSTOM_XML_FILE_PATH);
		try {
			Document doc = XMLDocumentUtils.getDocument(filePath);
			return doc;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void saveCustomXmlDoc(Document doc) {
		String filePath = MobileCommonUtil.getFilePath(CUSTOM_XML_FILE_PATH);
		XMLDocumentUtils.saveDocument(filePath, doc);
	}

	/**
	 * Only the first function-config element is used as the parent of custom function entries; a
	 * file without one throws a localized message in the PC language.
	 */
	private Element getXMLFunctionCfgElement(Document doc) {
		NodeList functionCfgList = doc.getElementsByTagName("function-config");
		if (functionCfgList.getLength() <= 0) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390529,
					MobileCommonUtil.getLanguageForPC(), "自定义函数文件内容格式不对，文件可能被修改或损坏"));
		}
		Element functionCfg = (Element) functionCfgList.item(0);
		return functionCfg;
	}

	/**
	 * Compares trimmed id text exactly and case-sensitively, and returns null when no function
	 * element matches.
	 */
	private Element getXMLFunctionElement(Element functionCfg, String fid) {
		Element fEle = null;
		NodeList functionList = functionCfg.getElementsByTagName("function");
		if (functionList != null && functionList.getLength() > 0) {
			int size = functionList.getLength();
			for (int i = 0; i < size; i++) {
				Element functionElement = (Element) functionList.item(i);
				Element idElement = (Element) functionElement.getElementsByTagName("id").item(0);
				if (idElement != null) {
					String fid2 = idElement.getTextContent().trim();
					if (fid.equals(fid2)) {
						fEle = functionElement;
						break;
					}
				}
			}
		}
		return fEle;
	}

	/**
	 * Writes children in the order id, text, desc, sign, type, params, return, example, template,
	 * snippet; params is left out when the list is null or empty. Example, template and snippet go
	 * into CDATA sections so code characters are stored literally.
	 */
	private Element createXMLFunctionElement(Document doc, Function fun) {
		Element functionEle = doc.createElement("function");

		Element idEle = doc.createElement("id");
		idEle.setTextContent(fun.getId());
		functionEle.appendChild(idEle);
		
		Element textEle = doc.createElement("text");
		textEle.setTextContent(Util.null2String(fun.getText()));
		functionEle.appendChild(textEle);

		Element descEle = doc.createElement("desc");
		descEle.setTextContent(Util.null2String(fun.getDesc()));
		functionEle.appendChild(descEle);

		Element signEle = doc.createElement("sign");
		signEle.setTextContent(Util.null2String(fun.getSign()));
		functionEle.appendChild(signEle);

		Element typeEle = doc.createElement("type");
		typeEle.setTextContent(Util.null2String(fun.getType()));
		functionEle.appendChild(typeEle);

		List<FParam> params = fun.getParams();
		if (params != null && !params.isEmpty()) {
			Element paramsEle = doc.createElement("params");
			for (FParam param : params) {
				Element paramEle = doc.createElement("param");
				Element pNameEle = doc.createElement("name");
				pNameEle.setTextContent(Util.null2String(param.getName()));
				paramEle.appendChild(pNameEle);
				Element pTypeEle = doc.createElement("type");
				pTypeEle.setTextContent(Util.null2String(param.getType()));
				paramEle.appendChild(pTypeEle);
				Element pExplainEle = doc.createElement("explain");
				pExplainEle.setTextContent(Util.null2String(param.getExplain()));
				paramEle.appendChild(pExplainEle);
				Element pRequiredEle = doc.createElement("required");
				pRequiredEle.setTextContent(Util.null2String(param.getRequired()));
				paramEle.appendChild(pRequiredEle);

				paramsEle.appendChild(paramEle);
			}

			functionEle.appendChild(paramsEle);
		}

		Element returnEle = doc.createElement("return");
		returnEle.setTextContent(Util.null2String(fun.getReturnV()));
		functionEle.appendChild(returnEle);

		Element exampleEle = doc.createElement("example");
		exampleEle.appendChild(doc.createCDATASection(Util.null2String(fun.getExample())));
		functionEle.appendChild(exampleEle);

		Element templateEle = doc.createElement("template");
		templateEle.appendChild(doc.createCDATASection(Util.null2String(fun.getTemplate())));
		functionEle.appendChild(templateEle);

		Element snippetEle = doc.createElement("snippet");
		snippetEle.appendChild(doc.createCDATASection(Util.null2String(fun.getSnippet())));
		functionEle.appendChild(snippetEle);

		return functionEle;
	}

	private Pattern getCustomFunCodePattern(String fid) {
		Pattern pattern = Pattern.compile("(/\\*\\s###\\s" + Pattern.quote(fid) + "\\s###\\s\\*/)([\\s\\S]*)?\\1",
				Pattern.MULTILINE + Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
		return pattern;
	}

	private void removeFunCodeFormCustomJSFile(String fid) {
		String filePath = MobileCommonUtil.getFilePath(CUSTOM_FUN_FILE_PATH);
		// The loaded text is trimmed, so whitespace at the end of the file is lost whenever it is
		// written back.
		String fileContent = FileHelper.loadFile(filePath, "UTF-8").trim();
		Pattern pattern = getCustomFunCodePattern(fid);
		Matcher matcher = pattern.matcher(fileContent);
		if (matcher.find()) {
			String c = matcher.group();
			// String.replace removes every occurrence of the matched block's exact text, not just
			// the first match.
			fileContent = fileContent.replace(c, "");
			FileHelper.writeFile(filePath, fileContent);
		}
	}

	private void addFunCodeToCustomJSFile(Function fun) {
		String fid = fun.getId();
		String code = fun.getCode();
		String funContent = "\n/* ### " + fid + " ### */\n";
		funContent += fid + " : " + code + ",\n";
		funContent += "/* ### " + fid + " ### */\n";

		String filePath = MobileCommonUtil.getFilePath(CUSTOM_FUN_FILE_PATH);
		String fileContent = FileHelper.loadFile(filePath, "UTF-8").trim();
		// The block is inserted before the trimmed file's last four characters; for a
		// 100-character file, characters 0 to 95 come first, then the block, then characters 96 to
		// 99. A file shorter than four characters makes substring throw.
		fileContent = fileContent.substring(0, fileContent.length() - 4) + funContent
				+ fileContent.substring(fileContent.length() - 4);
		FileHelper.writeFile(filePath, fileContent);
	}

	public Function convertJS2Fun(String jsContent) {
		jsContent = jsContent.trim();

		String fText = "";
		String fReturnV = "";
		String fExample = "";
		List<Map<String, String>> commentParams = new ArrayList<Map<String, String>>();

		if (jsContent.startsWith("/*")) {
			int commentsEnd = jsContent.indexOf("*/");
			if (commentsEnd == -1) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390530,
						MobileCommonUtil.getLanguageForPC(), "函数注释未正确结束"));
			}
			String comments = jsContent.substring("/*".length(), commentsEnd);
			jsContent = jsContent.substring(commentsEnd + "*/".length()).trim();
			String[] cArr = comments.split("\n");
			boolean exampleStart = false;
			for (String signComment : cArr) {
				signComment = signComment.trim();
				if (signComment.startsWith("*")) {
					signComment = signComment.substring(1).trim();
				}
				if (signComment.equals("")) {
					continue;
				} else if (signComment.startsWith("@param")) {
					exampleStart = false;
					// For "@param {String} name - the name [required]", the type becomes String,
					// the name "name", and the explanation "the name" once the dash and tag are
					// dropped; required becomes "true".
					signComment = signComment.substring("@param".length()).trim();
					String pType = "Object";
					int pTypeStart = signComment.indexOf("{");
					if (pTypeStart != -1) {
						int pTypeEnd = signComment.indexOf("}", pTypeStart);
						if (pTypeEnd != -1) {
							pType = signComment.substring(pTypeStart + 1, pTypeEnd);
							signComment = signComment.replace("{" + pType + "}", "").trim();
						}
					}

					String pName = "";
					String[] pArr = signComment.split(" ", 2);
					if (pArr.length > 0) {
						pName = pArr[0];
					}
					String pRequired = String.valueOf(false);
					String pExplain = "";
					if (pArr.length > 1) {
						pExplain = pArr[1].trim();
						if (pExplain.startsWith("-")) {
							pExplain = pExplain.substring(1).trim();
						}
						if (pExplain.indexOf("[required]") != -1) {
							pExplain = pExplain.replace("[required]", "").trim();
							pRequired = String.valueOf(true);
						}
					}

					Map<String, String> pMap = new HashMap<String, String>();
					pMap.put("name", pName);
					pMap.put("type", pType);
					pMap.put("explain", pExplain);
					pMap.put("required", pRequired);
					commentParams.add(pMap);
				} else if (signComment.startsWith("@returns")) {
					exampleStart = false;
					signComment = signComment.substring("@returns".length()).trim();
					if (signComment.startsWith("{")) {
						int rTypeEnd = signComment.indexOf("}");
						if (rTypeEnd != -1) {
							signComment = signComment.substring(rTypeEnd + 1).trim();
						}
					}
					fReturnV = signComment;
				} else if (signComment.startsWith("@example")) {
					exampleStart = true;
					signComment = signComment.substring("@example".length()).trim();
					// Each example line is added with a leading newline, so a non-empty example
					// always starts with "\n".
					fExample += signComment.isEmpty() ? "" : "\n" + signComment;
				} else if (exampleStart) {
					fExample += signComment.isEmpty() ? "" : "\n" + signComment;
				} else {
					fText += signComment;
				}
			}
		}

		if (!jsContent.startsWith("function ")) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390532,
					MobileCommonUtil.getLanguageForPC(), "未正确匹配到function"));
		}
		int bodyStart = jsContent.indexOf("{");
		if (bodyStart == -1) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390533,
					MobileCommonUtil.getLanguageForPC(), "未正确定义function"));
		}
		String functionTitle = jsContent.substring("function ".length(), bodyStart).trim();
		int pramStart = functionTitle.indexOf("(");
		int pramStart2 = functionTitle.lastIndexOf("(");
		int paramEnd = functionTitle.indexOf(")");
		// The title must have text before a single "(" and end with the first ")". For "add(a,
		// b)", "(" is at 3 and ")" at 8, which equals length 9 minus 1, so it passes; "(a)" or
		// "f(a) x" throw.
		if (pramStart <= 0 || pramStart != pramStart2 || paramEnd != functionTitle.length() - 1) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390533,
					MobileCommonUtil.getLanguageForPC(), "未正确定义function"));
		}
		String fid = functionTitle.substring(0, pramStart);
		String fSign = "Mobile_NS." + functionTitle + ";";
		String fSnippet = "Mobile_NS." + fid + "(::focus);";
		// The stored code is anonymous, so "function add(a, b) {return a+b;}" becomes "function(a,
		// b) {return a+b;}", and addFunCodeToCustomJSFile later puts it after "add : ".
		String fCode = "function" + functionTitle.substring(pramStart) + jsContent.substring(bodyStart);
		List<FParam> fParams = new ArrayList<FParam>();
		String paramStr = functionTitle.substring(pramStart + 1, paramEnd).trim();
		if (!paramStr.equals("")) {
			String[] pNameArr = paramStr.split(",");
			for (int i = 0; i < pNameArr.length; i++) {
				String pName = pNameArr[i].trim();
				Map<String, String> pMap = null;
				// A comment entry is matched by name first, then by position; a parameter with
				// neither gets type Object, empty explanation and required false.
				for (Map<String, String> pMapTmp : commentParams) {
					String pNameTmp = pMapTmp.get("name");
					if (pNameTmp.equals(pName)) {
						pMap = pMapTmp;
						break;
					}
				}
				if (pMap == null && commentParams.size() > i) {
					pMap = commentParams.get(i);
				}
				FParam fParam = new FParam();
				fParam.setName(pName);
				if (pMap != null) {
					fParam.setType(pMap.get("type"));
					fParam.setExplain(pMap.get("explain"));
					fParam.setRequired(pMap.get("required"));
				} else {
					fParam.setType("Object");
					fParam.setExplain("");
					fParam.setRequired(String.valueOf(false));
				}
				fParams.add(fParam);
			}
		}
		Function function = new Function();
		function.setId(fid);
		function.setText(fText);
		function.setDesc(fText);
		function.setSign(fSign);
		function.setParams(fParams);
		function.setReturnV(fReturnV);
		function.setExample(fExample.isEmpty()
				? MobileCommonUtil.getHtmlLabelName(390531, MobileCommonUtil.getLanguageForPC(), "暂无示例")
				: fExample);
		function.setType(FunctionType.custom.name());
		// Template and snippet are both the call form "Mobile_NS.<id>(::focus);".
		function.setTemplate(fSnippet);
		function.setSnippet(fSnippet);
		function.setCode(fCode);
		return function;
	}

	/**
	 * Returns "" for null and throws for non-custom types. The comment is built in the same layout
	 * that convertJS2Fun parses, so the output can be read back.
	 */
	public String convertFun2JS(Function function) {
		if (function == null) {
			return "";
		}
		String fType = function.getType();
		if (!FunctionType.custom.name().equals(fType)) {
			throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390536,
					MobileCommonUtil.getLanguageForPC(), "暂只支持自定义函数转js代码"));
		}
		String comments = "/**\n";
		String fText = Util.null2String(function.getText());
		if (!fText.equals("")) {
			comments += " * " + fText + "\n";
		}
		List<FParam> fParams = function.getParams();
		for (int i = 0; fParams != null && i < fParams.size(); i++) {
			FParam fParam = fParams.get(i);
			String pName = fParam.getName();
			String pType = fParam.getType();
			String pExplain = fParam.getExplain();
			String pRequired = fParam.getRequired();

			comments += " * @param";
			if (!pType.equals("")) {
				comments += " {" + pType + "}";
			}
			if (!pName.equals("")) {
				comments += " " + pName;
			}
			if (!pExplain.equals("")) {
				comments += " - " + pExplain;
			}
			if (pRequired.equals("true")) {
				comments += " [required]";
			}
			comments += "\n";
		}
		String fReturnV = function.getReturnV();
		if (!fReturnV.equals("")) {
			comments += " * @returns " + fReturnV + "\n";
		}
		String fExample = function.getExample();
		if (!"".equals(fExample)) {
			// Each later example line gets the " * " prefix, keeping the example inside the
			// comment block.
			fExample = fExample.replace("\n", "\n * ");
			comments += " * @example\n * " + fExample + "\n";
		}
		comments += " */\n";

		String fid = function.getId();
		String filePath = MobileCommonUtil.getFilePath(CUSTOM_FUN_FILE_PATH);
		String fileContent = FileHelper.loadFile(filePath, "UTF-8").trim();
		Pattern pattern = getCustomFunCodePattern(fid);
		Matcher matcher = pattern.matcher(fileContent);
		// The function body comes from the JS file between the markers, not from getCode. Group 2,
		// such as "add : function(a, b) {...},", is cut from its first "(" to its last "}" and
		// prefixed with "function add".
		if (matcher.find()) {
			String c = matcher.group(2).trim();
			if (c.equals("")) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390537,
						MobileCommonUtil.getLanguageForPC(), "匹配的函数代码为空"));
			}
			int pStart = c.indexOf("(");
			int fEnd = c.lastIndexOf("}");
			if (pStart == -1 || fEnd == -1 || fEnd < pStart) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390538,
						MobileCommonUtil.getLanguageForPC(), "函数代码格式异常"));
			}
			c = c.substring(pStart, fEnd + 1);

			String funCode = "function " + fid + c;
			return comments + funCode;
		}
		// Reached when the JS file has no marker pair for this id.
		throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390539,
				MobileCommonUtil.getLanguageForPC(), "未匹配到函数代码"));
	}
}
