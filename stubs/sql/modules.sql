-- Stand-in for the OA host's module tables (the host is not available): document templates, portal, mobile mode,
-- form mode, workflow forms and the data centre (EDC), as the com.module.* code and the module-engine stand-ins in
-- stubs/java use them. MariaDB / MySQL dialect; safe to load again. Seed rows: modules-seed.sql.
-- Columns are the ones the code names; "id" is AUTO_INCREMENT where the code inserts without one.
-- Runtime tables not created here: edc_uf_table<N>[_dt<k>] (UploadAppUtil) and formtable_main_<n>[_dt<k>] (FormDataInsert).

-- ================================================================ 2.2 document, portal, mobile and form mode

-- document view templates; new rows are found again by mouldname + lastModTime
CREATE TABLE IF NOT EXISTS docmould (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mouldname varchar(200) DEFAULT NULL,
  mouldtext longtext,
  mouldType int DEFAULT 0,
  lastModTime varchar(10) DEFAULT NULL,
  subcompanyid int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- portal themes; id = max(id)+1 (PortalTsUtils)
CREATE TABLE IF NOT EXISTS hp_grid_layout (
  id int NOT NULL PRIMARY KEY,
  layout_type varchar(50) DEFAULT NULL,
  layout_name varchar(200) DEFAULT NULL,
  layout_title varchar(200) DEFAULT NULL,
  layout_custom varchar(10) DEFAULT NULL,
  layout_config text,
  layout_uuid varchar(64) DEFAULT NULL,
  layout_setting text,
  layout_delete varchar(10) DEFAULT NULL,
  KEY idx_hp_grid_layout_layout_uuid (layout_uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hpcustomshare (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  layout int DEFAULT NULL,
  sharetype int DEFAULT NULL,
  sharevalue varchar(1000) DEFAULT NULL,
  KEY idx_hpcustomshare_layout (layout)
) DEFAULT CHARSET=utf8mb4;

-- portal elements; id is the imported ebaseid
CREATE TABLE IF NOT EXISTS hpbaseelement (
  id varchar(100) NOT NULL PRIMARY KEY,
  elementtype int DEFAULT NULL,
  title varchar(200) DEFAULT NULL,
  custitle varchar(200) DEFAULT NULL,
  perpage int DEFAULT NULL,
  linkmode varchar(50) DEFAULT NULL,
  moreurl varchar(500) DEFAULT NULL,
  elementdesc varchar(1000) DEFAULT NULL,
  isuse int DEFAULT NULL,
  loginview int DEFAULT NULL,
  isbase int DEFAULT NULL,
  issystemelement int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hpbaseelementcustom (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ebaseid varchar(100) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- portal element styles (the style itself is <style.conf folder>/<styleid>.xml)
CREATE TABLE IF NOT EXISTS hpmenustyle (
  styleid varchar(100) NOT NULL PRIMARY KEY,
  menustylename varchar(200) DEFAULT NULL,
  menustyledesc varchar(1000) DEFAULT NULL,
  menustyletype varchar(50) DEFAULT NULL,
  menustylecreater int DEFAULT NULL,
  menustylemodifyid int DEFAULT NULL,
  menustylelastdate varchar(10) DEFAULT NULL,
  menustylelasttime varchar(8) DEFAULT NULL,
  menustylecite varchar(50) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- mobile-mode gateway APIs (ApiManager); content = the whole API as JSON (the api.json layout)
CREATE TABLE IF NOT EXISTS mobilemode_api (
  id varchar(64) NOT NULL PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  remark varchar(1000) DEFAULT NULL,
  groupid varchar(64) DEFAULT NULL,
  type varchar(20) DEFAULT NULL,
  isenabled int DEFAULT 1,
  issys int DEFAULT 0,
  serverpath varchar(500) DEFAULT NULL,
  createway varchar(20) DEFAULT NULL,
  creator int DEFAULT NULL,
  createtime varchar(19) DEFAULT NULL,
  modifier int DEFAULT NULL,
  modifytime varchar(19) DEFAULT NULL,
  content longtext
) DEFAULT CHARSET=utf8mb4;

-- groups of gateway APIs (ApiGroupManager)
CREATE TABLE IF NOT EXISTS mobilemode_apigroup (
  id varchar(64) NOT NULL PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  remark varchar(1000) DEFAULT NULL,
  creator int DEFAULT NULL,
  createtime varchar(19) DEFAULT NULL,
  modifier int DEFAULT NULL,
  modifytime varchar(19) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- mobile-mode apps (MobileAppDataService / MobileAppDataManager / StaticPageManager)
CREATE TABLE IF NOT EXISTS mobileappbaseinfo (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  appname varchar(200) DEFAULT NULL,
  descriptions varchar(1000) DEFAULT NULL,
  picpath varchar(500) DEFAULT NULL,
  subcompanyid int DEFAULT NULL,
  ispublish int DEFAULT 0,
  isdelete int DEFAULT 0,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mobilemode_pic_category (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  category_type varchar(50) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mobilemode_pic_library (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name varchar(500) DEFAULT NULL,
  path varchar(1000) DEFAULT NULL,
  categoryid int DEFAULT NULL,
  creator int DEFAULT NULL,
  create_time varchar(19) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- form-mode scene designs
CREATE TABLE IF NOT EXISTS mode_scene_graph (
  pageid varchar(32) NOT NULL PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  graphXml longtext,
  diagramCfg text,
  img longtext
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mode_scene_cellclick (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  pageid varchar(32) DEFAULT NULL,
  cellid varchar(100) DEFAULT NULL,
  actiontype int DEFAULT NULL,
  opentype int DEFAULT NULL,
  hreftype int DEFAULT NULL,
  hrefid int DEFAULT NULL,
  hreftarget varchar(500) DEFAULT NULL,
  jsstr text,
  KEY idx_mode_scene_cellclick_pageid (pageid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mode_scene_cellhover (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  pageid varchar(32) DEFAULT NULL,
  cellid varchar(100) DEFAULT NULL,
  hoverstyle text,
  downstyle text,
  KEY idx_mode_scene_cellhover_pageid (pageid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mode_impexp_log (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  filename varchar(500) DEFAULT NULL,
  filepath varchar(1000) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- public select items (rows copied whole by the EDC export/import)
CREATE TABLE IF NOT EXISTS mode_selectitempage (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  selectitemname varchar(200) DEFAULT NULL,
  subcompanyid int DEFAULT NULL,
  KEY idx_mode_selectitempage_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mode_selectitempagedetail (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  mainid int DEFAULT NULL,
  pid int DEFAULT NULL,
  name varchar(500) DEFAULT NULL,
  disorder decimal(15,2) DEFAULT NULL,
  cancel varchar(10) DEFAULT NULL,
  KEY idx_mode_selectitempagedetail_uuid (uuid),
  KEY idx_mode_selectitempagedetail_mainid (mainid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS modeinfo (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  modecode varchar(64) DEFAULT NULL,
  modename varchar(200) DEFAULT NULL,
  formid int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- ================================================================ 2.3 workflow forms

-- bills (forms); new ids come from weaver.workflow.form.FormManager.getNewFormId() and are negative
CREATE TABLE IF NOT EXISTS workflow_bill (
  id int NOT NULL PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  namelabel int DEFAULT NULL,
  tablename varchar(100) DEFAULT NULL,
  detailkeyfield varchar(60) DEFAULT NULL,
  formdes varchar(500) DEFAULT NULL,
  subcompanyid int DEFAULT NULL,
  subcompanyid3 int DEFAULT NULL,
  dsporder decimal(15,2) DEFAULT NULL,
  KEY idx_workflow_bill_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_billfield (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  billid int DEFAULT NULL,
  fieldname varchar(60) DEFAULT NULL,
  fieldlabel int DEFAULT NULL,
  fielddbtype varchar(100) DEFAULT NULL,
  fieldhtmltype varchar(20) DEFAULT NULL,
  type int DEFAULT NULL,
  viewtype int DEFAULT 0,
  detailtable varchar(100) DEFAULT NULL,
  dsporder decimal(15,2) DEFAULT NULL,
  pubchoiceid int DEFAULT NULL,
  pubchilchoiceid int DEFAULT NULL,
  childfieldid int DEFAULT NULL,
  textheight int DEFAULT NULL,
  imgheight int DEFAULT NULL,
  imgwidth int DEFAULT NULL,
  qfws int DEFAULT NULL,
  KEY idx_workflow_billfield_billid (billid),
  KEY idx_workflow_billfield_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_billdetailtable (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  billid int DEFAULT NULL,
  tablename varchar(100) DEFAULT NULL,
  title varchar(200) DEFAULT NULL,
  orderid int DEFAULT NULL,
  KEY idx_workflow_billdetailtable_billid (billid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_selectitem (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  fieldid int DEFAULT NULL,
  isbill int DEFAULT 1,
  selectvalue int DEFAULT NULL,
  selectname varchar(500) DEFAULT NULL,
  listorder decimal(15,2) DEFAULT NULL,
  isdefault varchar(10) DEFAULT NULL,
  cancel varchar(10) DEFAULT NULL,
  pubid int DEFAULT NULL,
  KEY idx_workflow_selectitem_fieldid (fieldid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_specialfield (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  fieldid int DEFAULT NULL,
  isform int DEFAULT NULL,
  isbill int DEFAULT NULL,
  displayname varchar(500) DEFAULT NULL,
  linkaddress varchar(1000) DEFAULT NULL,
  descriptivetext text,
  KEY idx_workflow_specialfield_fieldid (fieldid)
) DEFAULT CHARSET=utf8mb4;

-- old-style forms (read by the export only)
CREATE TABLE IF NOT EXISTS workflow_formbase (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  formname varchar(200) DEFAULT NULL,
  formdesc varchar(500) DEFAULT NULL,
  subcompanyid int DEFAULT NULL,
  subcompanyid3 int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_formfield (
  formid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  isdetail varchar(10) DEFAULT NULL,
  groupid int DEFAULT NULL,
  fieldorder decimal(15,2) DEFAULT NULL,
  KEY idx_workflow_formfield_formid (formid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_formdict (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  fieldname varchar(60) DEFAULT NULL,
  fielddbtype varchar(100) DEFAULT NULL,
  fieldhtmltype varchar(20) DEFAULT NULL,
  type int DEFAULT NULL,
  textheight int DEFAULT NULL,
  childfieldid int DEFAULT NULL,
  imgheight int DEFAULT NULL,
  imgwidth int DEFAULT NULL,
  qfws int DEFAULT NULL,
  textheight_2 int DEFAULT NULL,
  fieldshowtypes int DEFAULT NULL,
  locatetype int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_formdictdetail (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  fieldname varchar(60) DEFAULT NULL,
  fielddbtype varchar(100) DEFAULT NULL,
  fieldhtmltype varchar(20) DEFAULT NULL,
  type int DEFAULT NULL,
  textheight int DEFAULT NULL,
  childfieldid int DEFAULT NULL,
  imgheight int DEFAULT NULL,
  imgwidth int DEFAULT NULL,
  qfws int DEFAULT NULL,
  textheight_2 int DEFAULT NULL,
  fieldshowtypes int DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_fieldlable (
  formid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  fieldlable varchar(500) DEFAULT NULL,
  langurageid int DEFAULT NULL,
  isdefault varchar(10) DEFAULT NULL,
  KEY idx_workflow_fieldlable_formid (formid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_formdetailinfo (
  formid int DEFAULT NULL,
  rowcalstr text,
  colcalstr text,
  maincalstr text,
  KEY idx_workflow_formdetailinfo_formid (formid)
) DEFAULT CHARSET=utf8mb4;

-- layouts; nodeid -9 = the form's own layouts (FormTemplateManager.getFORMVIRTUALNODEID)
CREATE TABLE IF NOT EXISTS workflow_nodehtmllayout (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  workflowid int DEFAULT NULL,
  nodeid int DEFAULT NULL,
  formid int DEFAULT NULL,
  isbill int DEFAULT NULL,
  type int DEFAULT NULL,
  layoutname varchar(200) DEFAULT NULL,
  syspath varchar(500) DEFAULT NULL,
  isactive int DEFAULT NULL,
  version int DEFAULT NULL,
  datajson longtext,
  KEY idx_workflow_nodehtmllayout_formid (formid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_nodeform_form (
  formid int DEFAULT NULL,
  isbill int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  isview varchar(10) DEFAULT NULL,
  isedit varchar(10) DEFAULT NULL,
  ismandatory varchar(10) DEFAULT NULL,
  KEY idx_workflow_nodeform_form_formid (formid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS workflow_nodeformgroup_form (
  formid int DEFAULT NULL,
  isbill int DEFAULT NULL,
  groupid int DEFAULT NULL,
  isadd varchar(10) DEFAULT NULL,
  isedit varchar(10) DEFAULT NULL,
  isdelete varchar(10) DEFAULT NULL,
  KEY idx_workflow_nodeformgroup_form_formid (formid)
) DEFAULT CHARSET=utf8mb4;

-- ================================================================ 2.4 data centre (EDC)

-- Import finds rows by uuid, inserts missing ones with uuid only and copies every exported key that is a column.

CREATE TABLE IF NOT EXISTS edc_app (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  groupid int DEFAULT NULL,
  pathid int DEFAULT NULL,
  fillintype varchar(20) DEFAULT NULL,
  description varchar(1000) DEFAULT NULL,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL,
  KEY idx_edc_app_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_app_group (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  groupname varchar(200) DEFAULT NULL,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL,
  showsort int DEFAULT -1,
  isdefault int DEFAULT 0,
  KEY idx_edc_app_group_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_path (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  templateid int DEFAULT NULL,
  KEY idx_edc_path_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pathversions (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pathid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  showorder decimal(15,2) DEFAULT NULL,
  KEY idx_edc_pathversions_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pathtemplate (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  name varchar(200) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pathtemplatenode (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  templateid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_pathtemplatenode_templateid (templateid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pathtemplatenode_v (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  templateid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_pathtemplatenode_v_templateid (templateid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pathtemplateversions (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  templateid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_pathtemplateversions_templateid (templateid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_page (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  appid int DEFAULT NULL,
  templateid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  json longtext,
  KEY idx_edc_page_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pagesheet (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  formid int DEFAULT NULL,
  pageid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_pagesheet_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pagedata (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  json longtext,
  KEY idx_edc_pagedata_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pagedatas (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  formid int DEFAULT NULL,
  pageid int DEFAULT NULL,
  pagedataid int DEFAULT NULL,
  dataid int DEFAULT NULL,
  KEY idx_edc_pagedatas_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_pageformula (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  formula text,
  KEY idx_edc_pageformula_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_task (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  appid int DEFAULT NULL,
  pathid int DEFAULT NULL,
  versionid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL,
  KEY idx_edc_task_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_tasknode (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  parentid int DEFAULT NULL,
  pathid int DEFAULT NULL,
  versionid int DEFAULT NULL,
  versionnodeid int DEFAULT NULL,
  taskid int DEFAULT NULL,
  hreflink varchar(1000) DEFAULT NULL,
  formdata longtext,
  sheetIds varchar(1000) DEFAULT NULL,
  KEY idx_edc_tasknode_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_taskstep (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  taskid int DEFAULT NULL,
  nodeid int DEFAULT NULL,
  KEY idx_edc_taskstep_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_tasklog (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  taskid int DEFAULT NULL,
  stepid int DEFAULT NULL,
  nodeid int DEFAULT NULL,
  targetnodeid int DEFAULT NULL,
  KEY idx_edc_tasklog_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_taskoperator (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  stepid int DEFAULT NULL,
  nodeid int DEFAULT NULL,
  taskid int DEFAULT NULL,
  operatorid int DEFAULT NULL,
  KEY idx_edc_taskoperator_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_node_v (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pathid int DEFAULT NULL,
  versionid int DEFAULT NULL,
  parentid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  hreflink varchar(1000) DEFAULT NULL,
  sheetIds varchar(1000) DEFAULT NULL,
  KEY idx_edc_node_v_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_nodeoperator (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  nodeid int DEFAULT NULL,
  operatortype int DEFAULT NULL,
  operatorvalue varchar(1000) DEFAULT NULL,
  KEY idx_edc_nodeoperator_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_nodeoperator_v (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  nodeid int DEFAULT NULL,
  operatortype int DEFAULT NULL,
  operatorvalue varchar(1000) DEFAULT NULL,
  KEY idx_edc_nodeoperator_v_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_nodeoperatemenu_v (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nodeid int DEFAULT NULL,
  menus text,
  KEY idx_edc_nodeoperatemenu_v_nodeid (nodeid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_operatorrule (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  nodeid int DEFAULT NULL,
  taskid int DEFAULT NULL,
  rule text,
  KEY idx_edc_operatorrule_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_excelcolstyle (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  appid int DEFAULT NULL,
  formid int DEFAULT NULL,
  style text,
  KEY idx_edc_excelcolstyle_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_formdetailprops (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  formid int DEFAULT NULL,
  bindingpath varchar(200) DEFAULT NULL,
  rowcount int DEFAULT NULL,
  KEY idx_edc_formdetailprops_formid (formid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_formfieldprop (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  mainid int DEFAULT NULL,
  pathid int DEFAULT NULL,
  nodeid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  isview varchar(10) DEFAULT NULL,
  isedit varchar(10) DEFAULT NULL,
  ismandatory varchar(10) DEFAULT NULL,
  KEY idx_edc_formfieldprop_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_fixedparse (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  formid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  parse text,
  KEY idx_edc_form_fixedparse_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_selrelate (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  formid int DEFAULT NULL,
  parentfieldid int DEFAULT NULL,
  childfieldid int DEFAULT NULL,
  tablename varchar(100) DEFAULT NULL,
  KEY idx_edc_form_selrelate_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_formcombine (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  formid int DEFAULT NULL,
  pathid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_formcombine_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_formcombinedetail (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  mainid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  combinetype varchar(20) DEFAULT NULL,
  KEY idx_edc_formcombinedetail_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_formcombinetable (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  mainid int DEFAULT NULL,
  detailtable varchar(100) DEFAULT NULL,
  groupfield varchar(200) DEFAULT NULL,
  KEY idx_edc_formcombinetable_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_field (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  fieldname varchar(60) DEFAULT NULL,
  props text,
  KEY idx_edc_form_field_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_custable (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  billid int DEFAULT NULL,
  tablename varchar(100) DEFAULT NULL,
  fillintype varchar(20) DEFAULT NULL,
  KEY idx_edc_form_custable_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_page (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  appid int DEFAULT NULL,
  formid int DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  json longtext,
  KEY idx_edc_form_page_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_component (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  fieldid int DEFAULT NULL,
  json longtext,
  KEY idx_edc_form_component_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_wxshare (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  title varchar(200) DEFAULT NULL,
  description varchar(1000) DEFAULT NULL,
  imgurl varchar(500) DEFAULT NULL,
  KEY idx_edc_form_wxshare_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_page_setting (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  setting longtext,
  KEY idx_edc_form_page_setting_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_page_rules (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  rules longtext,
  KEY idx_edc_form_page_rules_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_form_page_extendattr (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  pageid int DEFAULT NULL,
  attrs longtext,
  KEY idx_edc_form_page_extendattr_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

-- import/export log of EDC apps (appid: comma list)
CREATE TABLE IF NOT EXISTS edc_impexp_log (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  appid varchar(1000) DEFAULT NULL,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL,
  fileid int DEFAULT NULL,
  type int DEFAULT NULL,
  filename varchar(500) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_impexp_logdetail (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  logid int DEFAULT NULL,
  tablename varchar(100) DEFAULT NULL,
  logtype varchar(10) DEFAULT NULL,
  message text,
  appid varchar(1000) DEFAULT NULL,
  KEY idx_edc_impexp_logdetail_logid (logid)
) DEFAULT CHARSET=utf8mb4;

-- EDC reports (ReportSheetImpExpUtil): the natural key is a Java uuid; foreign keys hold uuids too.
-- No numeric id: the import copies every exported column but the key into the new row (sheetid keys the workbook
-- rows, edc_reportdsinfparams is keyed by its id; layouts keep their boardid on import, so boardid is not unique).

CREATE TABLE IF NOT EXISTS edc_reportsheet (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  name varchar(300) DEFAULT NULL,
  creator varchar(64) DEFAULT NULL,
  createtime varchar(19) DEFAULT NULL,
  groupid varchar(64) DEFAULT NULL,
  previewimage longtext,
  KEY idx_edc_reportsheet_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetgroup (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  showorder decimal(15,2) DEFAULT NULL,
  KEY idx_edc_reportsheetgroup_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetchart (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  sheetid varchar(64) DEFAULT NULL,
  options text,
  KEY idx_edc_reportsheetchart_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportqueryfield (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  sheetid varchar(64) DEFAULT NULL,
  datasetid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  KEY idx_edc_reportqueryfield_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetds (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  sheetid varchar(64) DEFAULT NULL,
  datasetid varchar(64) DEFAULT NULL,
  KEY idx_edc_reportsheetds_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetprops (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  sheetid varchar(64) DEFAULT NULL,
  props longtext,
  KEY idx_edc_reportsheetprops_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportstchartseries (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  sheetid varchar(64) DEFAULT NULL,
  series text,
  KEY idx_edc_reportstchartseries_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetfield (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  reportSheetId varchar(64) DEFAULT NULL,
  datasetid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  KEY idx_edc_reportsheetfield_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportsheetlayout (
  boardid varchar(64) DEFAULT NULL,
  sheetId varchar(64) DEFAULT NULL,
  layout longtext,
  KEY idx_edc_reportsheetlayout_boardid (boardid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportworkbookprops (
  sheetid varchar(64) NOT NULL PRIMARY KEY,
  props longtext,
  KEY idx_edc_reportworkbookprops_sheetid (sheetid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdataset (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  name varchar(300) DEFAULT NULL,
  creator varchar(64) DEFAULT NULL,
  createtime varchar(19) DEFAULT NULL,
  groupid varchar(64) DEFAULT NULL,
  template varchar(50) DEFAULT NULL,
  templateid varchar(64) DEFAULT NULL,
  KEY idx_edc_reportdataset_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdstable (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  tablename varchar(200) DEFAULT NULL,
  jointype varchar(20) DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  nameindex varchar(50) DEFAULT NULL,
  shortindex varchar(50) DEFAULT NULL,
  datasetid varchar(64) DEFAULT NULL,
  temptableid varchar(64) DEFAULT NULL,
  KEY idx_edc_reportdstable_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdstemptable (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  sqltext longtext,
  KEY idx_edc_reportdstemptable_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsinffield (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  tableid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  KEY idx_edc_reportdsinffield_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsinfparams (
  id varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  tableid varchar(64) DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  value text
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsinftable (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  name varchar(200) DEFAULT NULL,
  KEY idx_edc_reportdsinftable_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsorderby (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  ordertype varchar(10) DEFAULT NULL,
  KEY idx_edc_reportdsorderby_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsshowfield (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  KEY idx_edc_reportdsshowfield_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsfilter (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  datasetid varchar(64) DEFAULT NULL,
  parentid varchar(64) DEFAULT NULL,
  fieldname varchar(200) DEFAULT NULL,
  value text,
  KEY idx_edc_reportdsfilter_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsfield (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  field1 varchar(200) DEFAULT NULL,
  field2 varchar(200) DEFAULT NULL,
  tableid varchar(64) DEFAULT NULL,
  KEY idx_edc_reportdsfield_tableid (tableid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_reportdsgroup (
  uuid varchar(64) NOT NULL PRIMARY KEY,
  name varchar(200) DEFAULT NULL,
  showorder decimal(15,2) DEFAULT NULL,
  KEY idx_edc_reportdsgroup_uuid (uuid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS edc_impexp_report_log (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uuid varchar(64) DEFAULT NULL,
  appid varchar(1000) DEFAULT NULL,
  creator int DEFAULT NULL,
  createdate varchar(10) DEFAULT NULL,
  createtime varchar(8) DEFAULT NULL,
  FILEID int DEFAULT NULL,
  TYPE int DEFAULT NULL,
  FILENAME varchar(500) DEFAULT NULL,
  filepath varchar(1000) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;
