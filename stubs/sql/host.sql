-- Stand-in for the OA host's own tables and seed rows (the host is not available): people, departments,
-- rights, licence row, attachments, labels and schedules that ecode reads. MariaDB / MySQL dialect, safe to load again.

-- ---------------------------------------------------------------- people and organisation
CREATE TABLE IF NOT EXISTS hrmsubcompany (
  id int NOT NULL PRIMARY KEY,
  subcompanyname varchar(200) NOT NULL DEFAULT '',
  subcompanydesc varchar(200) DEFAULT NULL,
  supsubcomid int NOT NULL DEFAULT 0,
  companyid int NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hrmdepartment (
  id int NOT NULL PRIMARY KEY,
  departmentname varchar(200) NOT NULL DEFAULT '',
  departmentmark varchar(200) DEFAULT NULL,
  subcompanyid1 int NOT NULL DEFAULT 0,
  supdepid int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- status: 0-3 are active states; belongto: main account of a secondary account (0 = none)
CREATE TABLE IF NOT EXISTS hrmresource (
  id int NOT NULL PRIMARY KEY,
  loginid varchar(60) DEFAULT NULL,
  password varchar(100) DEFAULT NULL,
  lastname varchar(100) NOT NULL DEFAULT '',
  firstname varchar(100) DEFAULT NULL,
  sex varchar(1) DEFAULT NULL,
  birthday varchar(10) DEFAULT NULL,
  mobile varchar(60) DEFAULT NULL,
  email varchar(100) DEFAULT NULL,
  status int NOT NULL DEFAULT 1,
  departmentid int NOT NULL DEFAULT 0,
  subcompanyid1 int NOT NULL DEFAULT 0,
  seclevel int NOT NULL DEFAULT 10,
  belongto int NOT NULL DEFAULT 0,
  systemlanguage int NOT NULL DEFAULT 7,
  KEY idx_hrmresource_loginid (loginid),
  KEY idx_hrmresource_belongto (belongto)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hrmresourcemanager (
  id int NOT NULL PRIMARY KEY,
  loginid varchar(60) DEFAULT NULL,
  password varchar(100) DEFAULT NULL,
  lastname varchar(100) NOT NULL DEFAULT '',
  departmentid int NOT NULL DEFAULT 0,
  subcompanyid1 int NOT NULL DEFAULT 0,
  systemlanguage int NOT NULL DEFAULT 7,
  KEY idx_hrmresourcemanager_loginid (loginid)
) DEFAULT CHARSET=utf8mb4;

-- belongtoshow = '1': rights of the secondary accounts count for the main account
CREATE TABLE IF NOT EXISTS hrmusersetting (
  resourceid int NOT NULL PRIMARY KEY,
  belongtoshow varchar(10) NOT NULL DEFAULT '0'
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- roles and rights
CREATE TABLE IF NOT EXISTS hrmroles (
  id int NOT NULL PRIMARY KEY,
  rolesmark varchar(200) NOT NULL DEFAULT '',
  rolesname varchar(200) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS hrmrolemembers (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  roleid int NOT NULL,
  resourceid int NOT NULL,
  rolelevel varchar(10) NOT NULL DEFAULT '2',
  UNIQUE KEY uk_hrmrolemembers (roleid, resourceid)
) DEFAULT CHARSET=utf8mb4;

-- a right "X:Y" (rightdetail) belongs to a right id; rights are given to roles
CREATE TABLE IF NOT EXISTS systemrightdetail (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  rightdetailname varchar(200) DEFAULT NULL,
  rightdetail varchar(200) NOT NULL,
  rightid int NOT NULL,
  UNIQUE KEY uk_systemrightdetail (rightdetail)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS systemrightroles (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  rightid int NOT NULL,
  roleid int NOT NULL,
  rolelevel varchar(10) NOT NULL DEFAULT '2',
  UNIQUE KEY uk_systemrightroles (rightid, roleid)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- licence row of the host
CREATE TABLE IF NOT EXISTS license (
  cid varchar(100) NOT NULL PRIMARY KEY,
  companyname varchar(200) DEFAULT NULL,
  license varchar(1000) DEFAULT NULL,
  cversion varchar(100) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- attachments
-- filerealpath: absolute path of the stored file (under <root>/filesystem/)
CREATE TABLE IF NOT EXISTS imagefile (
  imagefileid int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  imagefilename varchar(500) DEFAULT NULL,
  imagefiletype varchar(200) DEFAULT NULL,
  imagefileused int NOT NULL DEFAULT 1,
  filerealpath varchar(1000) DEFAULT NULL,
  iszip int NOT NULL DEFAULT 0,
  isencrypt int NOT NULL DEFAULT 0,
  filesize bigint NOT NULL DEFAULT 0,
  downloads int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS download_check_permission (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  imagefileid int NOT NULL,
  module varchar(100) DEFAULT NULL,
  checkid varchar(100) DEFAULT NULL,
  KEY idx_download_check_permission (imagefileid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS file_download_permission (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  imagefileid int NOT NULL,
  uuid varchar(64) DEFAULT NULL,
  KEY idx_file_download_permission (imagefileid)
) DEFAULT CHARSET=utf8mb4;

-- the host's procedure for an attachment row whose id was allocated before (weaver.conn.RecordSet.executeProc)
DROP PROCEDURE IF EXISTS ImageFile_Insert;
DELIMITER //
CREATE PROCEDURE ImageFile_Insert(IN p_id varchar(20), IN p_name varchar(500), IN p_type varchar(200),
    IN p_used varchar(20), IN p_path varchar(1000), IN p_iszip varchar(20), IN p_isencrypt varchar(20), IN p_size varchar(40))
BEGIN
  REPLACE INTO imagefile (imagefileid, imagefilename, imagefiletype, imagefileused, filerealpath, iszip, isencrypt, filesize)
  VALUES (CAST(p_id AS SIGNED), p_name, p_type, CAST(IFNULL(NULLIF(p_used, ''), '1') AS SIGNED), p_path,
          CAST(IFNULL(NULLIF(p_iszip, ''), '0') AS SIGNED), CAST(IFNULL(NULLIF(p_isencrypt, ''), '0') AS SIGNED),
          CAST(IFNULL(NULLIF(p_size, ''), '0') AS SIGNED));
END //
DELIMITER ;

-- ---------------------------------------------------------------- labels (languageid 7 = Chinese, 8 = English)
CREATE TABLE IF NOT EXISTS htmllabelindex (
  id int NOT NULL PRIMARY KEY,
  indexdesc varchar(400) DEFAULT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS htmllabelinfo (
  indexid int NOT NULL,
  labelname varchar(400) DEFAULT NULL,
  languageid int NOT NULL,
  PRIMARY KEY (indexid, languageid)
) DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- scheduled jobs
-- classpath: a weaver.interfaces.schedule.BaseCronJob subclass; runstatus '0' running, '1' stopped
CREATE TABLE IF NOT EXISTS schedulesetting (
  id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  pointid varchar(100) NOT NULL,
  classpath varchar(400) DEFAULT NULL,
  cronexpr varchar(100) DEFAULT NULL,
  runstatus varchar(10) NOT NULL DEFAULT '1',
  description varchar(400) DEFAULT NULL,
  UNIQUE KEY uk_schedulesetting (pointid)
) DEFAULT CHARSET=utf8mb4;

-- ================================================================ seed rows
INSERT IGNORE INTO hrmsubcompany (id, subcompanyname, subcompanydesc, supsubcomid, companyid) VALUES
  (1, 'Head Office', 'Head Office', 0, 1);

INSERT IGNORE INTO hrmdepartment (id, departmentname, departmentmark, subcompanyid1, supdepid) VALUES
  (1, 'Development', 'Development', 1, 0),
  (2, 'Sales', 'Sales', 1, 0);

-- passwords: upper-case hex MD5 (admin123, dev123, guest123)
INSERT IGNORE INTO hrmresourcemanager (id, loginid, password, lastname, departmentid, subcompanyid1, systemlanguage) VALUES
  (1, 'sysadmin', '0192023A7BBD73250516F069DF18B500', '系统管理员', 1, 1, 7);

INSERT IGNORE INTO hrmresource (id, loginid, password, lastname, firstname, sex, status, departmentid, subcompanyid1, seclevel, systemlanguage) VALUES
  (2, 'dev', '227EDF7C86C02A44D17EEC9AA5B30CD1', 'Developer', 'Dev', '0', 1, 1, 1, 10, 7),
  (3, 'guest', 'FCF41657F02F88137A1BCF068A32C0A3', 'Guest', 'Guest', '1', 1, 2, 1, 10, 7);

INSERT IGNORE INTO hrmroles (id, rolesmark, rolesname) VALUES
  (1, 'ecode developers', 'ecode developers'),
  (2, 'ecode administrators', 'ecode administrators'),
  (3, 'system administrators', 'system administrators');

-- dev is an ecode developer, sysadmin a system administrator; nobody holds the ecode administrator right (2531)
INSERT IGNORE INTO hrmrolemembers (roleid, resourceid, rolelevel) VALUES
  (1, 2, '2'), (3, 1, '2');

-- the rights the code checks; 2398 and 2531 are the ids ecode's own SQL names
INSERT IGNORE INTO systemrightdetail (rightdetailname, rightdetail, rightid) VALUES
  ('ecode development', 'CodingOnline:Front-end', 2398),
  ('ecode administration', 'CodingOnlineAdmin:Front-end', 2531),
  ('App report: view', 'CloudStoreAppReport:find', 3001),
  ('App report: manage', 'CloudStoreAppReport:manage', 3002),
  ('Document templates', 'DocMouldEdit:Edit', 3003),
  ('Forms', 'FormManage:All', 3004),
  ('Mobile mode', 'MobileModeSet:All', 3005),
  ('System templates', 'SystemTemplate:Edit', 3006),
  ('EDC excel settings', 'edc:excelSetting', 3007),
  ('EDC form code settings', 'edc:formEnCodeSetting', 3008),
  ('Portal', 'homepage:Maint', 3009),
  ('Document categories', 'DocSecCategoryAdd:Add', 3010),
  ('Form mode', 'FORMMODEAPP:ALL', 3011);

INSERT IGNORE INTO systemrightroles (rightid, roleid, rolelevel) VALUES
  (2398, 1, '2'),
  (2531, 2, '2');
INSERT IGNORE INTO systemrightroles (rightid, roleid, rolelevel) SELECT rightid, 3, '2' FROM systemrightdetail WHERE rightid <> 2531;

-- the host's licence row: made-up company and licence text, no authorisation code of any app
INSERT IGNORE INTO license (cid, companyname, license, cversion) VALUES
  ('LOCAL-0001', 'Example Trading Co.', 'LOCAL-DEVELOPMENT-LICENCE', '9.00.2301.01');

INSERT IGNORE INTO htmllabelindex (id, indexdesc) VALUES
  (607, '数字'), (19736, '日期'), (32935, '导出'), (84440, '导入失败'), (391241, '操作失败'),
  (391259, '文本'), (502411, '添加字段失败：'), (505959, '已存在'), (512293, '没有导入任何数据'),
  (514269, '导入完成'), (514270, '新增'), (514271, '应用'), (514272, '已存在'), (514273, '新增分组'),
  (514274, '字段'), (514275, '在 edc_app 中不存在，已忽略'), (514277, '在 workflow_bill 中不存在，已忽略'),
  (514278, '在 workflow_billfield 中不存在，已忽略'), (514279, '在 workflow_billdetailtable 中不存在，已忽略'),
  (514292, '应用'), (514293, '表'), (514294, '创建成功'), (514301, '导入完成'), (514883, '小数'),
  (514886, '多行文本'), (10004902, '文件生成失败');

INSERT IGNORE INTO htmllabelinfo (indexid, labelname, languageid) VALUES
  (607, '数字', 7), (607, 'Number', 8),
  (19736, '日期', 7), (19736, 'Date', 8),
  (32935, '导出', 7), (32935, 'export', 8),
  (84440, '导入失败', 7), (84440, 'Import failed', 8),
  (391241, '操作失败', 7), (391241, 'Operation failed', 8),
  (391259, '文本', 7), (391259, 'Text', 8),
  (502411, '添加字段失败：', 7), (502411, 'Adding the field failed: ', 8),
  (505959, '已存在', 7), (505959, 'exists', 8),
  (512293, '没有导入任何数据', 7), (512293, 'Nothing was imported', 8),
  (514269, '导入完成', 7), (514269, ' imported', 8),
  (514270, '新增', 7), (514270, ' added', 8),
  (514271, '应用', 7), (514271, 'App ', 8),
  (514272, '已存在', 7), (514272, ' already exists', 8),
  (514273, '新增分组', 7), (514273, ' group added', 8),
  (514274, '字段', 7), (514274, 'Field ', 8),
  (514275, '在 edc_app 中不存在，已忽略', 7), (514275, ' is not in edc_app, skipped', 8),
  (514277, '在 workflow_bill 中不存在，已忽略', 7), (514277, ' is not in workflow_bill, skipped', 8),
  (514278, '在 workflow_billfield 中不存在，已忽略', 7), (514278, ' is not in workflow_billfield, skipped', 8),
  (514279, '在 workflow_billdetailtable 中不存在，已忽略', 7), (514279, ' is not in workflow_billdetailtable, skipped', 8),
  (514292, '应用', 7), (514292, 'App ', 8),
  (514293, '表', 7), (514293, 'Table ', 8),
  (514294, '创建成功', 7), (514294, ' created', 8),
  (514301, '导入完成', 7), (514301, ' imported', 8),
  (514883, '小数', 7), (514883, 'Decimal', 8),
  (514886, '多行文本', 7), (514886, 'Long text', 8),
  (10004902, '文件生成失败', 7), (10004902, 'The file could not be created', 8);
