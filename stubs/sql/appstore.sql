-- Stand-in for the remote cloud app store's own records (the store is not available): the tables in which
-- the app-store replacement (stubs/java/standin/appstore) keeps what ecode sends it. MariaDB / MySQL dialect,
-- safe to load again. Dates are yyyy-MM-dd, times HH:mm:ss.

-- the store's RSA key pair (X.509 / PKCS#8, base64); handed out (public part) by /v5/ecode/pickey
CREATE TABLE IF NOT EXISTS appstore_key (
  id int NOT NULL PRIMARY KEY,
  publickey text,
  privatekey text
) DEFAULT CHARSET=utf8mb4;

-- store accounts, registered by their first bindToken; password is the SHA-256 hex of what was sent
CREATE TABLE IF NOT EXISTS appstore_account (
  id int NOT NULL PRIMARY KEY,
  account varchar(255) NOT NULL,
  password varchar(64) NOT NULL,
  createdate varchar(10),
  createtime varchar(8),
  UNIQUE KEY appstore_account_name (account)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS appstore_token (
  token varchar(64) NOT NULL PRIMARY KEY,
  accountid int NOT NULL,
  createdate varchar(10),
  createtime varchar(8)
) DEFAULT CHARSET=utf8mb4;

-- submitted apps (businesstype app), projects (project) and shared modules (module, with demotype);
-- filedata: the submitted code zip, base64, and sign: the store's signature of it, made when it was received;
-- status: applying until an admin sets its case type (approved)
CREATE TABLE IF NOT EXISTS appstore_app (
  id int NOT NULL PRIMARY KEY,
  folderid varchar(64) NOT NULL,
  businesstype varchar(20) NOT NULL,
  demotype varchar(64) DEFAULT '',
  title varchar(255),
  introduction text,
  description text,
  readme mediumtext,
  releasenotes text,
  logmd mediumtext,
  mdcontent mediumtext,
  labelids varchar(1000) DEFAULT '',
  casetype varchar(20) DEFAULT '',
  version varchar(20),
  status varchar(20),
  isshare varchar(1) DEFAULT 'y',
  accountid int NOT NULL,
  cid varchar(64),
  companyname varchar(255),
  userid varchar(20),
  username varchar(255),
  department varchar(255),
  subcompany varchar(255),
  serverip varchar(64),
  ecodeversion varchar(20),
  filename varchar(255),
  filedata longtext,
  sign text,
  imageonline varchar(1000) DEFAULT '',
  views int NOT NULL DEFAULT 0,
  rewards varchar(255) DEFAULT '',
  previewimg int NOT NULL DEFAULT 0,
  createdate varchar(10),
  createtime varchar(8),
  modifydate varchar(10),
  modifytime varchar(8),
  KEY appstore_app_folder (folderid)
) DEFAULT CHARSET=utf8mb4;

-- the images sent with an app (base64)
CREATE TABLE IF NOT EXISTS appstore_image (
  id int NOT NULL PRIMARY KEY,
  appid int NOT NULL,
  name varchar(255),
  data longtext,
  KEY appstore_image_app (appid)
) DEFAULT CHARSET=utf8mb4;

-- labels: the custom labels sent with apps
CREATE TABLE IF NOT EXISTS appstore_tag (
  id int NOT NULL PRIMARY KEY,
  name varchar(255) NOT NULL,
  typename varchar(255),
  UNIQUE KEY appstore_tag_name (name)
) DEFAULT CHARSET=utf8mb4;

-- likes (kind thumbsup) and stars (kind star), one per store account name
CREATE TABLE IF NOT EXISTS appstore_mark (
  appid int NOT NULL,
  account varchar(255) NOT NULL,
  kind varchar(10) NOT NULL,
  PRIMARY KEY (appid, account, kind)
) DEFAULT CHARSET=utf8mb4;

-- every download of an app or module
CREATE TABLE IF NOT EXISTS appstore_download (
  id int NOT NULL PRIMARY KEY,
  appid int NOT NULL,
  cid varchar(64),
  companyname varchar(255),
  userid varchar(20),
  accountid int NOT NULL DEFAULT 0,
  createdate varchar(10),
  createtime varchar(8),
  KEY appstore_download_app (appid)
) DEFAULT CHARSET=utf8mb4;

-- authorisation requests (applyForApp); status applying, or paid when a test marks it so. The store
-- issues no authorisation code.
CREATE TABLE IF NOT EXISTS appstore_apply (
  id int NOT NULL PRIMARY KEY,
  appid int NOT NULL,
  folderid varchar(64),
  applytype varchar(20),
  cid varchar(64),
  companyname varchar(255),
  license varchar(1000),
  accountid int NOT NULL,
  status varchar(20) NOT NULL DEFAULT 'applying',
  createdate varchar(10),
  createtime varchar(8)
) DEFAULT CHARSET=utf8mb4;
