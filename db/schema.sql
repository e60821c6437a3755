-- Tables of the belroria database, with the names and case the code's SQL uses.
CREATE TABLE IF NOT EXISTS BOOKINFO (
  TEXTCODE varchar(64) NOT NULL PRIMARY KEY,
  TEXTNAME varchar(255),
  AUTHOR varchar(255),
  PUBLISHER varchar(255),
  EDITION varchar(64),
  IMAGEFILE varchar(255),
  THUMBNAIL varchar(255),
  COPYRIGHT varchar(64),
  COMMENTS text,
  SOLUTION_LINK varchar(255),
  FEATURES varchar(255),
  INDEX_TYPE varchar(64),
  IS_CONTROLLED int DEFAULT 0,
  TUTOR_TEMPLATE varchar(64),
  GRADE_LEVEL int DEFAULT 0,
  TUTOR_TITLE varchar(64),
  LOADORDER int DEFAULT 0,
  STATIC_INDEX_WRITTEN datetime,
  SOLUTIONS_HAVE_STATEMENT int DEFAULT 0
);
CREATE TABLE RT_SESSION_RESOURCE (
  resource_id int AUTO_INCREMENT PRIMARY KEY,
  resource_html text,
  resource_image longblob,
  resource_source varchar(64),
  resource_time timestamp NULL
);
CREATE TABLE IF NOT EXISTS SOLUTION_TEXTCODE_STATS (
  subscriber_id varchar(64) NOT NULL,
  textcode varchar(64) NOT NULL,
  entry_date date NOT NULL,
  count int NOT NULL DEFAULT 0,
  KEY (subscriber_id, entry_date)
);
CREATE TABLE IF NOT EXISTS HOTMATHLOG (TYPE VARCHAR(25), MESSAGE VARCHAR(100), USERNAME VARCHAR(25), MESSAGEDATE DATETIME);
CREATE TABLE IF NOT EXISTS SUBSCRIBERS (
  id varchar(128) NOT NULL PRIMARY KEY,
  password varchar(128),
  type varchar(2),
  status char(1),
  student_email varchar(255),
  responsible_email varchar(255),
  responsible_name varchar(255),
  student_zip varchar(32),
  school_type varchar(255),
  comments text,
  linked_account varchar(128),
  time_zone_code varchar(32),
  check_geo_location int DEFAULT 0,
  payment_method varchar(8),
  date_created datetime,
  date_expire date,
  verified_date datetime,
  KEY (student_email),
  KEY (password)
);
CREATE TABLE IF NOT EXISTS SUBSCRIBERS_SERVICES (
  subscriber_id varchar(128) NOT NULL,
  service_name varchar(64) NOT NULL,
  date_created date,
  date_expire date NOT NULL,
  status char(1),
  referrer varchar(255),
  usage_count int DEFAULT 0,
  payment_method varchar(8),
  KEY (subscriber_id)
);
CREATE TABLE IF NOT EXISTS SUBSCRIBERS_SERVICES_PLAN (
  subscriber_id varchar(128),
  plan_name varchar(64),
  date_created date,
  amount int
);
CREATE TABLE IF NOT EXISTS HM_SERVICE (
  service_name varchar(64) NOT NULL PRIMARY KEY,
  service_cost double,
  is_metered int DEFAULT 0,
  unit_size int DEFAULT 0,
  unit_type varchar(32),
  service_label varchar(255)
);
CREATE TABLE IF NOT EXISTS TRANSACTIONS (
  trans_id int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  email varchar(255),
  order_id varchar(128),
  subscriber_id varchar(128),
  comments text,
  trans_date date
);
CREATE TABLE IF NOT EXISTS EMAIL_TEMPLATES (
  template_name varchar(64) NOT NULL PRIMARY KEY,
  template_subject varchar(255),
  template_text text
);
CREATE TABLE IF NOT EXISTS SOLUTIONS (
  PROBLEMINDEX varchar(128) NOT NULL PRIMARY KEY,
  SOLUTIONXML mediumtext,
  BOOKTITLE varchar(64),
  CHAPTERTITLE varchar(64),
  SECTIONTITLE varchar(64),
  PROBLEMSET varchar(64),
  PROBLEMNUMBER varchar(64),
  PAGENUMBER int,
  INPUTTER varchar(64),
  LOADORDER int,
  CREATEDATE datetime,
  ACTIVE int DEFAULT 1,
  STATIC_WRITTEN datetime,
  KEY SOLUTIONS_BOOK (BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER)
);
CREATE TABLE IF NOT EXISTS BOOKINFO_CATEGORIES (
  TEXTCODE varchar(64) NOT NULL,
  CATEGORY varchar(64) NOT NULL,
  LOADORDER int DEFAULT 0
);
CREATE TABLE IF NOT EXISTS SOLUTIONCOMMENTS (
  PROBLEMINDEX varchar(128) NOT NULL,
  COMMENTS text,
  COMMENTDATE date
);
CREATE TABLE IF NOT EXISTS SOLUTIONCOMMENTS_USER (
  COMMENTID int AUTO_INCREMENT PRIMARY KEY,
  PROBLEMINDEX varchar(128) NOT NULL,
  USERINFO varchar(255),
  COMMENTS text,
  COMMENTDATE date
);
CREATE TABLE IF NOT EXISTS SOLUTIONIMAGES (
  PROBLEMINDEX varchar(128) NOT NULL,
  IMAGENAME varchar(255) NOT NULL,
  IMAGE mediumblob
);
CREATE TABLE IF NOT EXISTS ADVERTISEMENTS (
  ADINDEX varchar(64) NOT NULL PRIMARY KEY,
  ADHTML text,
  ADSIZE varchar(32)
);
CREATE TABLE IF NOT EXISTS CATAGORIES (
  CATAGORY varchar(64) NOT NULL,
  LABEL varchar(255),
  AVAILABLE int DEFAULT 1,
  USERTYPE varchar(32),
  LOADORDER int DEFAULT 0
);
CREATE TABLE IF NOT EXISTS inmh_map (
  file varchar(255) NOT NULL,
  title varchar(255),
  guid varchar(128) NOT NULL,
  `range` varchar(255)
);
CREATE TABLE IF NOT EXISTS inmh_link (
  file varchar(255) NOT NULL,
  link_type varchar(32) NOT NULL,
  link_key varchar(255),
  link_title varchar(255)
);
CREATE TABLE IF NOT EXISTS GT_CONFIG (
  TEXTCODE varchar(64) NOT NULL,
  NAME varchar(64) NOT NULL,
  TITLE varchar(255),
  TEMPLATE varchar(64),
  IS_ACTIVE int DEFAULT 1
);
CREATE TABLE IF NOT EXISTS BOOK_TOC (
  ID int AUTO_INCREMENT PRIMARY KEY,
  TEXTCODE varchar(64) NOT NULL,
  LEVEL int NOT NULL,
  PARENT int,
  TITLE_NUMBER varchar(32)
);
CREATE TABLE IF NOT EXISTS SOLUTIONSTATS (
  PROBLEMINDEX varchar(128) NOT NULL,
  IMAGES int,
  FIGURES int,
  STEPUNITS int,
  TOTALSIZE int
);

-- the video tables: a TW_TOC tree of subject (level 1), section and group; videos hang on a group
CREATE TABLE IF NOT EXISTS TW_TOC (
  id INT PRIMARY KEY,
  parent_id INT,
  subject VARCHAR(100),
  title VARCHAR(255),
  level INT,
  hm_subject VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS TW_VIDEOS (
  video_number INT PRIMARY KEY,
  title VARCHAR(255),
  parent_id INT,
  set_number INT,
  online INT DEFAULT 1,
  runtime VARCHAR(10),
  vkey INT
);
CREATE TABLE IF NOT EXISTS TW_SAMPLES (sid INT PRIMARY KEY, vkey INT);
CREATE TABLE IF NOT EXISTS CATEGORIES (category VARCHAR(100) PRIMARY KEY);
-- a subscriber's LWL tutoring account; lwl_id is the LWL student number
CREATE TABLE IF NOT EXISTS LWL_TUTORING (
  lwl_id INT AUTO_INCREMENT PRIMARY KEY,
  subscriber_id VARCHAR(128) NOT NULL UNIQUE,
  school_id INT NOT NULL DEFAULT 0,
  account_type INT NOT NULL DEFAULT 0
);
-- INMH ranges and the files mapped to them, the assessment file, the titles of GT book sections,
-- the category of a book (the DWR book search)
CREATE TABLE IF NOT EXISTS inmh_range (
  `range` varchar(255) NOT NULL,
  textcode varchar(64)
);
CREATE TABLE IF NOT EXISTS inmh_range_map (
  `range` varchar(255) NOT NULL,
  file varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS inmh_assessment (
  file varchar(255),
  `range` varchar(255)
);
ALTER TABLE BOOK_TOC ADD COLUMN TITLE varchar(255);
ALTER TABLE BOOKINFO ADD COLUMN CATEGORY varchar(64);
