-- Seed rows for the OA host's module tables (stand-in; the host is not available): one object of each module type
-- that ecode exports and imports (com.module.*). Fixed ids in the 990000 range (uuids 'seed...') so they clash with
-- nothing the code or the tests create. Safe to load again (INSERT IGNORE).

-- ---------------------------------------------------------------- workflow form (workflowChart): bill -990001 (bills have negative ids)
INSERT IGNORE INTO htmllabelindex (id, indexdesc) VALUES (990001, '种子报销单'), (990002, '事由'), (990003, '类别'), (990004, '金额');
INSERT IGNORE INTO htmllabelinfo (indexid, labelname, languageid) VALUES
  (990001, '种子报销单', 7), (990001, 'Seed expense form', 8), (990002, '事由', 7), (990002, 'Reason', 8),
  (990003, '类别', 7), (990003, 'Kind', 8), (990004, '金额', 7), (990004, 'Amount', 8);
INSERT IGNORE INTO workflow_bill (id, uuid, namelabel, tablename, detailkeyfield, formdes, subcompanyid, dsporder) VALUES
  (-990001, 'seedbill990001', 990001, 'formtable_main_990001', 'mainid', 'seed form for module export', 1, 1);
INSERT IGNORE INTO workflow_billdetailtable (id, uuid, billid, tablename, title, orderid) VALUES
  (990001, 'seeddt990001', -990001, 'formtable_main_990001_dt1', 'lines', 1);
INSERT IGNORE INTO workflow_billfield (id, uuid, billid, fieldname, fieldlabel, fielddbtype, fieldhtmltype, type, viewtype, detailtable, dsporder) VALUES
  (990001, 'seedfld990001', -990001, 'reason', 990002, 'varchar(200)', '1', 1, 0, NULL, 1),
  (990002, 'seedfld990002', -990001, 'kind', 990003, 'int', '5', 1, 0, NULL, 2),
  (990003, 'seedfld990003', -990001, 'amount', 990004, 'decimal(15,2)', '1', 3, 1, 'formtable_main_990001_dt1', 3);
INSERT IGNORE INTO workflow_selectitem (id, uuid, fieldid, isbill, selectvalue, selectname, listorder, isdefault, cancel) VALUES
  (990001, 'seedsel990001', 990002, 1, 0, 'travel', 1, 'y', '0'),
  (990002, 'seedsel990002', 990002, 1, 1, 'office', 2, 'n', '0');
INSERT IGNORE INTO workflow_nodehtmllayout (id, workflowid, nodeid, formid, isbill, type, layoutname, syspath, isactive, version, datajson) VALUES
  (990001, 0, -9, -990001, 1, 0, 'seed layout', '', 1, 2, '{"cells":[["reason","kind"]]}');
CREATE TABLE IF NOT EXISTS formtable_main_990001 (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, requestId int, reason varchar(200), kind int);
CREATE TABLE IF NOT EXISTS formtable_main_990001_dt1 (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, mainid int, amount decimal(15,2));

-- ---------------------------------------------------------------- document view template (docViewTemplate): docmould 990001
INSERT IGNORE INTO docmould (id, mouldname, mouldtext, mouldType, lastModTime, subcompanyid) VALUES
  (990001, '种子新闻模板', '<div class="seed-mould"><h1>$DOC_Subject</h1><p>$DOC_Content</p><p>$DOC_CreatedBy $DOC_CreatedDate</p></div>', 0, '2026-01-01', 1);

-- ---------------------------------------------------------------- portal theme page and custom element (portalTheme, portalElementLib):
-- hp_grid_layout 990001 with its share, hpbaseelement 'Custom_seed990001'; their code lives in ecode apps linked through cloudstore_portal_ref
INSERT IGNORE INTO hp_grid_layout (id, layout_type, layout_name, layout_title, layout_custom, layout_config, layout_uuid, layout_setting, layout_delete) VALUES
  (990001, 'theme', '种子门户主题', '种子门户主题', '1', '{}', 'seedlayout990001', '{"preview":"/wui/theme/ecology9/image/ts/themeTsDefaultPreview.png"}', '0');
INSERT IGNORE INTO hpcustomshare (id, layout, sharetype, sharevalue) VALUES (990001, 990001, 1, '1');
INSERT IGNORE INTO hpbaseelement (id, elementtype, title, custitle, perpage, linkmode, moreurl, elementdesc, isuse, loginview, isbase, issystemelement) VALUES
  ('Custom_seed990001', 2, '种子元素', '种子元素', -1, '-1', '', '种子元素', 1, 0, 1, 1);
INSERT IGNORE INTO hpbaseelementcustom (id, ebaseid) VALUES (990001, 'Custom_seed990001');

-- ---------------------------------------------------------------- portal element style (portalElementStyleLib): 'seedstyle_990001'
-- its style file is stubs/webroot/page/elementstyle/seedstyle_990001.xml (page.properties style.conf)
INSERT IGNORE INTO hpmenustyle (styleid, menustylename, menustyledesc, menustyletype, menustylecreater, menustylemodifyid,
  menustylelastdate, menustylelasttime, menustylecite) VALUES
  ('seedstyle_990001', '种子元素样式', 'seed element style for module export', 'element', 1, 1, '2026-01-01', '08:00:00', 'template');

-- ---------------------------------------------------------------- data-centre app (dataCenterApp): edc_app 990001 (MULTI) with
-- its group, path, path version, node, page, page sheet and form (workflow_bill -990002, data table edc_uf_table990002)
INSERT IGNORE INTO htmllabelindex (id, indexdesc) VALUES (990005, '种子填报表'), (990006, '地区');
INSERT IGNORE INTO htmllabelinfo (indexid, labelname, languageid) VALUES
  (990005, '种子填报表', 7), (990005, 'Seed sheet', 8), (990006, '地区', 7), (990006, 'Region', 8);
INSERT IGNORE INTO edc_app_group (id, uuid, groupname, creator, createdate, createtime, showsort, isdefault) VALUES
  (990001, 'seedgroup990001', '种子分组', 1, '2026-01-01', '08:00:00', 1, 0);
INSERT IGNORE INTO edc_path (id, uuid, name, templateid) VALUES (990001, 'seedpath990001', '种子流程', NULL);
INSERT IGNORE INTO edc_pathversions (id, uuid, pathid, name, showorder) VALUES (990001, 'seedpathv990001', 990001, 'v1', 1);
INSERT IGNORE INTO edc_node_v (id, uuid, pathid, versionid, parentid, name, hreflink, sheetIds) VALUES
  (990001, 'seednode990001', 990001, 990001, 0, '填报', '', '990001');
INSERT IGNORE INTO edc_app (id, uuid, name, groupid, pathid, fillintype, description, creator, createdate, createtime) VALUES
  (990001, 'seedapp990001', '种子数据应用', 990001, 990001, 'MULTI', 'seed data-centre app', 1, '2026-01-01', '08:00:00');
INSERT IGNORE INTO edc_page (id, uuid, appid, templateid, name, json) VALUES
  (990001, 'seedpage990001', 990001, NULL, '种子页面', '{"sheets":["seedsheet990001"]}');
INSERT IGNORE INTO workflow_bill (id, uuid, namelabel, tablename, formdes, subcompanyid, dsporder) VALUES
  (-990002, 'seedbill990002', 990005, 'edc_uf_table990002', 'seed data-centre sheet', 1, 2);
INSERT IGNORE INTO workflow_billfield (id, uuid, billid, fieldname, fieldlabel, fielddbtype, fieldhtmltype, type, viewtype, detailtable, dsporder) VALUES
  (990004, 'seedfld990004', -990002, 'region', 990006, 'varchar(100)', '1', 1, 0, NULL, 1);
INSERT IGNORE INTO edc_pagesheet (id, uuid, formid, pageid, name) VALUES (990001, 'seedsheet990001', -990002, 990001, '种子填报表');
CREATE TABLE IF NOT EXISTS edc_uf_table990002 (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, taskid int, uuid varchar(36), region varchar(100));

-- ---------------------------------------------------------------- data-centre report (dataCenterForm): edc_reportsheet 'seedreport990001'
-- with its group, chart, layout, field and data set (table, shown field); reports are keyed by uuid
INSERT IGNORE INTO edc_reportsheetgroup (uuid, name, showorder) VALUES ('seedrgroup990001', '种子报表分组', 1);
INSERT IGNORE INTO edc_reportdsgroup (uuid, name, showorder) VALUES ('seedrgroup990001', '种子报表分组', 1);
INSERT IGNORE INTO edc_reportsheet (uuid, name, creator, createtime, groupid, previewimage) VALUES
  ('seedreport990001', '种子报表', 1, '2026-01-01 08:00:00', 'seedrgroup990001', '');
INSERT IGNORE INTO edc_reportdataset (uuid, name, creator, createtime, groupid, template, templateid) VALUES
  ('seedds990001', '种子数据集', 1, '2026-01-01 08:00:00', 'default', 'CubeForm', -990002);
INSERT IGNORE INTO edc_reportsheetds (uuid, sheetid, datasetid) VALUES ('seedsds990001', 'seedreport990001', 'seedds990001');
INSERT IGNORE INTO edc_reportdstable (uuid, tablename, jointype, name, nameindex, shortindex, datasetid, temptableid) VALUES
  ('seeddst990001', 'edc_uf_table990002', '', '种子填报表', 0, 't0', 'seedds990001', NULL);
INSERT IGNORE INTO edc_reportdsshowfield (uuid, datasetid, fieldname) VALUES ('seeddsf990001', 'seedds990001', 't0.region');
INSERT IGNORE INTO edc_reportsheetfield (uuid, reportSheetId, datasetid, fieldname) VALUES
  ('seedrsf990001', 'seedreport990001', 'seedds990001', 't0.region');
INSERT IGNORE INTO edc_reportsheetchart (uuid, sheetid, options) VALUES ('seedchart990001', 'seedreport990001', '{"type":"bar","x":"t0.region"}');
INSERT INTO edc_reportsheetlayout (boardid, sheetId, layout) SELECT 'seedboard990001', 'seedreport990001', '{"w":12,"h":6}'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM edc_reportsheetlayout WHERE boardid = 'seedboard990001');

-- ---------------------------------------------------------------- mobile mode: skin, template, function and API
-- skin: stubs/webroot/mobilemode/skin/seedskin990001/; template: stubs/webroot/mobilemode/templet/5eed0000000000000000000000990001/;
-- function: seedFn990001 in stubs/webroot/mobilemode/admin/function/function_custom.xml and .../js/api/mobilemode.api.custom_wev8.js;
-- API (INTERNAL, server file stubs/webroot/mobilemode/apiserver/seedapi990002.jsp) and its group:
INSERT IGNORE INTO mobilemode_apigroup (id, name, remark, creator, createtime, modifier, modifytime) VALUES
  ('5eed0000000000000000000000990003', '种子接口分组', 'seed api group', 1, '2026-01-01 08:00:00', 1, '2026-01-01 08:00:00');
INSERT IGNORE INTO mobilemode_api (id, name, remark, groupid, type, isenabled, issys, serverpath, createway, creator, createtime, modifier, modifytime, content) VALUES
  ('5eed0000000000000000000000990002', '种子接口', 'seed gateway api', '5eed0000000000000000000000990003', 'INTERNAL', 1, 0,
   '/mobilemode/apiserver/seedapi990002.jsp', 'CREATE', 1, '2026-01-01 08:00:00', 1, '2026-01-01 08:00:00',
   '{"basic":{"id":"5eed0000000000000000000000990002","name":"种子接口","remark":"seed gateway api","isSys":0,"type":"INTERNAL","isEnabled":1,"group":{"id":"5eed0000000000000000000000990003","name":"种子接口分组","remark":"seed api group"},"front":{"path":"/seed/weather","requestMethod":"GET","requestBodyEnabled":0,"requestBodyDesc":""},"server":{"addr":"","path":"/mobilemode/apiserver/seedapi990002.jsp","requestMethod":"GET","timeout":30,"cachetime":0},"return":{"contentType":"JSON","resultExample":"{\\"weather\\":\\"sunny\\"}"},"creator":1,"createTime":"2026-01-01 08:00:00","modifier":1,"modifyTime":"2026-01-01 08:00:00"},"frontParameter":[{"id":"seedfp1","name":"city","type":"STRING","required":1,"defaultValue":"","remark":"city name"}],"serverParameter":[{"id":"seedsp1","name":"city","position":"QUERY","frontParameterId":"seedfp1"}],"systemParameter":[{"id":"seedsys1","name":"uid","position":"QUERY","systemVariable":"USER_ID"}],"errorCode":[{"id":"seedec1","code":"404","message":"no such city","remark":""}],"resultDefine":[{"id":"seedrd1","name":"weather","aliasName":"","remark":"weather","type":"STRING","valueMapping":""}],"range":[]}');

-- ---------------------------------------------------------------- form-mode scene (formModeScene): mode_scene_graph 'seedscene990001'
-- (form-mode apps and forms, formModeApp/formMode, are exported from a row of mode_impexp_log naming the host's own export
-- file by absolute path; no seed row, as that path depends on where the web root is)
INSERT IGNORE INTO mode_scene_graph (pageid, name, graphXml, diagramCfg, img) VALUES
  ('seedscene990001', '种子场景', '<mxGraphModel><root><mxCell id="0"/><mxCell id="1" parent="0"/><mxCell id="seedcell1" value="订单" style="rounded=1" vertex="1" parent="1"><mxGeometry x="40" y="40" width="120" height="60" as="geometry"/></mxCell></root></mxGraphModel>',
   '{"background":"#ffffff","grid":true}', '');
INSERT IGNORE INTO mode_scene_cellclick (id, pageid, cellid, actiontype, opentype, hreftype, hrefid, hreftarget, jsstr) VALUES
  (990001, 'seedscene990001', 'seedcell1', 1, 1, 2, 990001, '_blank', 'console.log("seed click")');
INSERT IGNORE INTO mode_scene_cellhover (id, pageid, cellid, hoverstyle, downstyle) VALUES
  (990001, 'seedscene990001', 'seedcell1', 'opacity:0.8', 'opacity:0.6');
