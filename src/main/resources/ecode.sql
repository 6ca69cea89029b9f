-- ecode's own schema (MySQL / MariaDB dialect).
-- Every cloudstore_* table and column the code in src/main/java uses.
-- The database is expected to run with lower_case_table_names=1 (the code writes some names in mixed case).
-- Dates are yyyy-MM-dd strings, times HH:mm:ss strings; flags are 'y'/'n'.

-- code folders: apps/projects (parentid = 'root'), sub folders, system folders
CREATE TABLE IF NOT EXISTS cloudstore_codefolder (
    id             varchar(64)   NOT NULL,
    name           varchar(255),
    parentid       varchar(64),
    description    varchar(1000),
    creater        int,
    flownum        int,
    shownum        int,
    deleted        int,
    depth          int,
    status         varchar(20),
    type           int,
    viewattr       int,
    attribute      varchar(20),
    version        int,
    foldertype     varchar(64),
    sharemd        varchar(10),
    islocked       varchar(10),
    grand          varchar(10),
    initialappid   varchar(64),
    debugmode      varchar(10),
    caseversion    varchar(50),
    businessid     varchar(64),
    allowrelease   varchar(10),
    cloudsharing   varchar(20),
    prestateorder  float,
    develop        varchar(10),
    developcode    varchar(2000),
    demoid         int,
    modifiedstatus varchar(10),
    createdate     varchar(10),
    createtime     varchar(8),
    modifydate     varchar(10),
    modifytime     varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_codefolder_parent (parentid, deleted),
    KEY idx_cs_codefolder_type (foldertype)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- code files (js/css/md/json ...); the code itself lives in imagefile attachments
CREATE TABLE IF NOT EXISTS cloudstore_codesegment (
    id            varchar(64)   NOT NULL,
    folderid      varchar(64),
    rootfolder    varchar(64),
    version       int,
    name          varchar(255),
    fileextension varchar(20),
    category      varchar(1000),
    attachmentid  int,
    compiledid    int,
    flownum       int,
    shownum       int,
    mergenum      int,
    creater       int,
    deleted       int,
    status        varchar(20),
    type          int,
    viewattr      int,
    state         varchar(20),
    attribute     varchar(20),
    impmodule     text,
    expmodule     varchar(255),
    createdate    varchar(10),
    createtime    varchar(8),
    modifydate    varchar(10),
    modifytime    varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_codesegment_folder (folderid, deleted),
    KEY idx_cs_codesegment_root (rootfolder, deleted)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- old per-file version history (read and deleted only)
CREATE TABLE IF NOT EXISTS cloudstore_codeversion (
    id            varchar(64)   NOT NULL,
    filecode      varchar(64),
    userid        int,
    name          varchar(255),
    attachmentid  int,
    compiledid    int,
    version       int,
    lastversion   int,
    operatingdate varchar(10),
    operatingtime varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_codeversion_file (filecode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- folder categories (tree, parentid = 'root' at the top)
CREATE TABLE IF NOT EXISTS cloudstore_foldertype (
    id             varchar(64)  NOT NULL,
    name           varchar(255),
    parentid       varchar(64),
    shownum        int,
    flownum        int,
    creater        int,
    deleted        int,
    status         varchar(20),
    businessid     varchar(64),
    businesstype   varchar(20),
    officialplugin varchar(10),
    allowrelease   varchar(10),
    cloudsharing   varchar(20),
    caseversion    varchar(50),
    createdate     varchar(10),
    createtime     varchar(8),
    modifydate     varchar(10),
    modifytime     varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_foldertype_parent (parentid, deleted)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- the default category: apps added or imported without a category get this id (CodeFolderDao/CodeEditDao); no code inserts the row
INSERT IGNORE INTO cloudstore_foldertype (id, name, parentid, shownum, flownum, creater, deleted) VALUES
    ('f7dc85d3db774409b45d82b4f91668c6', '默认分类', 'root', 0, 0, 1, 0);

-- operation / version log per app (undo, revert)
CREATE TABLE IF NOT EXISTS cloudstore_folderversion (
    id            varchar(64)  NOT NULL,
    parentid      varchar(64),
    folderid      varchar(64),
    appid         varchar(64),
    userid        int,
    datakey       varchar(64),
    objecttype    varchar(20),
    operatetype   varchar(20),
    originname    varchar(255),
    newname       varchar(255),
    origincontent longtext,
    newcontent    longtext,
    version       int,
    lastversion   int,
    restored      varchar(10),
    status        varchar(20),
    modifydate    varchar(10),
    modifytime    varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_folderversion_folder (folderid, version),
    KEY idx_cs_folderversion_parent (parentid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- newer operation log (insert only; the code supplies no id)
CREATE TABLE IF NOT EXISTS cloudstore_ecodelog (
    id                int          NOT NULL AUTO_INCREMENT,
    objecttype        varchar(50),
    firstoperatetype  varchar(50),
    secondoperatetype varchar(50),
    userid            int,
    clientip          varchar(100),
    serverip          varchar(100),
    appid             varchar(64),
    datakey           varchar(64),
    origincontent     longtext,
    newcontent        longtext,
    version           int,
    oldversion        int,
    status            varchar(20),
    restored          varchar(20),
    modifydate        varchar(10),
    modifytime        varchar(8),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- release records per server (cluster sync)
CREATE TABLE IF NOT EXISTS cloudstore_releaselog (
    id            varchar(64)  NOT NULL,
    folderid      varchar(64),
    name          varchar(255),
    attachmentid  int,
    category      varchar(1000),
    route         varchar(1000),
    iscluster     int,
    host          varchar(100),
    userid        int,
    needupdate    int,
    deleted       int,
    operatingdate varchar(10),
    operatingtime varchar(8),
    kbversion     varchar(50),
    PRIMARY KEY (id),
    KEY idx_cs_releaselog_folder (folderid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- non-code resource files of an app
CREATE TABLE IF NOT EXISTS cloudstore_resource (
    id         varchar(64)  NOT NULL,
    parentid   varchar(64),
    attachid   int,
    filesize   bigint,
    name       varchar(255),
    extension  varchar(20),
    flownum    int,
    shownum    int,
    category   varchar(1000),
    route      varchar(1000),
    creater    int,
    status     varchar(20),
    originid   varchar(255),
    createdate varchar(10),
    createtime varchar(8),
    modifydate varchar(10),
    modifytime varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_resource_parent (parentid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- database backup of attachment source code; id = imagefile id.
-- Batch backups may insert an id again, so the key is not unique.
CREATE TABLE IF NOT EXISTS cloudstore_sourcecode (
    id        int,
    content   longtext,
    encrypted varchar(10),
    KEY idx_cs_sourcecode_id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- backup copy of cloudstore_sourcecode (same columns)
CREATE TABLE IF NOT EXISTS cloudstore_codebak (
    id        int,
    content   longtext,
    encrypted varchar(10),
    KEY idx_cs_codebak_id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- generated files per host, and one row with the old code backup (datavalue JSON)
CREATE TABLE IF NOT EXISTS cloudstore_ecodefile (
    id         varchar(64)  NOT NULL,
    name       varchar(255),
    host       varchar(100),
    macaddress varchar(100),
    datavalue  longtext,
    modifydate varchar(10),
    modifytime varchar(8),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- deployed plugin jars per host
CREATE TABLE IF NOT EXISTS cloudstore_plugin (
    id            varchar(64)  NOT NULL,
    name          varchar(255),
    category      varchar(1000),
    datakey       varchar(255),
    extension     varchar(20),
    status        varchar(20),
    modifydate    varchar(10),
    modifytime    varchar(8),
    operatingdate varchar(10),
    operatingtime varchar(8),
    host          varchar(100),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- folder / folder-type permissions
CREATE TABLE IF NOT EXISTS cloudstore_permission (
    id         int          NOT NULL AUTO_INCREMENT,
    folderid   varchar(64),
    typeid     varchar(64),
    objectid   varchar(1000),
    objecttype varchar(20),
    permission varchar(20),
    status     varchar(20),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- zip backups per app
CREATE TABLE IF NOT EXISTS cloudstore_appversion (
    id         int          NOT NULL AUTO_INCREMENT,
    appid      varchar(64),
    actiontype varchar(50),
    userid     varchar(50),
    version    int,
    oldversion int,
    fileid     int,
    filepath   varchar(1000),
    content    longtext,
    clientip   varchar(100),
    serverip   varchar(100),
    status     varchar(20),
    restoreid  int,
    modifydate varchar(10),
    modifytime varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_appversion_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- app authorisations (the insert never sets effective; readers filter on effective = 'y')
CREATE TABLE IF NOT EXISTS cloudstore_authorized (
    id           int          NOT NULL AUTO_INCREMENT,
    authappid    varchar(64),
    realappid    text,
    authtype     varchar(50),
    authcode     varchar(2000),
    cloudaccount varchar(255),
    status       varchar(50),
    effective    varchar(10)  DEFAULT 'y',
    createdate   varchar(10),
    createtime   varchar(8),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- authorisation log
CREATE TABLE IF NOT EXISTS cloudstore_authlog (
    id              int          NOT NULL AUTO_INCREMENT,
    userid          int,
    demoid          int,
    ordernumber     varchar(100),
    appid           varchar(64),
    appname         varchar(255),
    realappid       text,
    customerid      varchar(100),
    customername    varchar(255),
    cloudaccount    varchar(255),
    applicantid     varchar(100),
    applicantname   varchar(255),
    applicantdepart varchar(255),
    applicantsub    varchar(255),
    license         text,
    applytype       varchar(50),
    applystatus     varchar(50),
    requestid       varchar(100),
    authcode        varchar(2000),
    description     varchar(1000),
    operatetype     varchar(50),
    createdate      varchar(10),
    createtime      varchar(8),
    modifydate      varchar(10),
    modifytime      varchar(8),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- purchase / apply orders
CREATE TABLE IF NOT EXISTS cloudstore_applylist (
    id               varchar(64)  NOT NULL,
    ordernumber      varchar(100),
    demoid           varchar(64),
    appid            varchar(64),
    realappid        text,
    appname          varchar(255),
    appprice         float,
    customerid       varchar(100),
    customername     varchar(255),
    applicantid      varchar(100),
    applicantaccount varchar(100),
    applicantname    varchar(255),
    applicantdepart  varchar(255),
    applicantsub     varchar(255),
    license          text,
    applytype        varchar(50),
    applystatus      varchar(50),
    expirationdate   varchar(10),
    description      varchar(1000),
    requestid        varchar(100),
    authcode         varchar(2000),
    developcode      varchar(2000),
    userid           int,
    createdate       varchar(10),
    createtime       varchar(8),
    modifydate       varchar(10),
    modifytime       varchar(8),
    PRIMARY KEY (id),
    KEY idx_cs_applylist_order (ordernumber)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- cloud-store token per login id
CREATE TABLE IF NOT EXISTS cloudstore_ecodetoken (
    id      varchar(64)  NOT NULL,
    token   varchar(2000),
    loginid varchar(100),
    PRIMARY KEY (id),
    KEY idx_cs_ecodetoken_login (loginid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- cloud-store public key (one row)
CREATE TABLE IF NOT EXISTS cloudstore_rsakey (
    id         varchar(64)  NOT NULL,
    publickey  text,
    createdate varchar(10),
    createtime varchar(8),
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ecode's settings (com.pritavel.dev.entry.EcodeManager)
CREATE TABLE IF NOT EXISTS cloudstore_ecodeconfig (
    id        int          NOT NULL AUTO_INCREMENT,
    datatype  varchar(100),
    datakey   varchar(100),
    datavalue longtext,
    PRIMARY KEY (id),
    UNIQUE KEY uk_cs_ecodeconfig (datatype, datakey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- GitLab users known to ecode (com.weldelin.bean.user.UserBean, columns = bean properties)
CREATE TABLE IF NOT EXISTS cloudstore_gituser (
    m_id     varchar(64)  NOT NULL,
    username varchar(255),
    PRIMARY KEY (m_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- host module object -> ecode app id. Inserts are not idempotent, so no unique keys.
-- refid holds the host object's id (numeric ids are kept as text too).
CREATE TABLE IF NOT EXISTS cloudstore_wfbill_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_wfbill_ref (refid),
    KEY idx_cs_wfbill_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_docmou_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_docmou_ref (refid),
    KEY idx_cs_docmou_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_portal_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_portal_ref (refid),
    KEY idx_cs_portal_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_portal_rel (
    refid  varchar(64),
    appid  varchar(64),
    KEY idx_cs_portal_rel (refid),
    KEY idx_cs_portal_rel_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_dataapp_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_dataapp_ref (refid),
    KEY idx_cs_dataapp_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_datareport_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_datareport_ref (refid),
    KEY idx_cs_datareport_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_mobileapp_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_mobileapp_ref (refid),
    KEY idx_cs_mobileapp_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_mobileskin_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_mobileskin_ref (refid),
    KEY idx_cs_mobileskin_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_mobiletemp_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_mobiletemp_ref (refid),
    KEY idx_cs_mobiletemp_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_mobilefunc_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_mobilefunc_ref (refid),
    KEY idx_cs_mobilefunc_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_mobileapi_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_mobileapi_ref (refid),
    KEY idx_cs_mobileapi_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_formmode_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_formmode_ref (refid),
    KEY idx_cs_formmode_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_formmodeapp_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_formmodeapp_ref (refid),
    KEY idx_cs_formmodeapp_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_formmodescene_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_formmodescene_ref (refid),
    KEY idx_cs_formmodescene_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cloudstore_elementlib_ref (
    refid  varchar(64),
    appid  varchar(64),
    upload varchar(10),
    KEY idx_cs_elementlib_ref (refid),
    KEY idx_cs_elementlib_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- portal element style library: keyed by element name instead of an id
CREATE TABLE IF NOT EXISTS cloudstore_elestylelib_ref (
    elename varchar(255),
    appid   varchar(64),
    upload  varchar(10),
    KEY idx_cs_elestylelib_ref (elename),
    KEY idx_cs_elestylelib_ref_app (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
