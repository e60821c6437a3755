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
-- issue 12
CREATE TABLE RT_SESSION_RESOURCE (
  resource_id int AUTO_INCREMENT PRIMARY KEY,
  resource_html text,
  resource_image longblob,
  resource_source varchar(64),
  resource_time timestamp NULL
);
-- issue 10
CREATE TABLE IF NOT EXISTS SOLUTION_TEXTCODE_STATS (
  subscriber_id varchar(64) NOT NULL,
  textcode varchar(64) NOT NULL,
  entry_date date NOT NULL,
  count int NOT NULL DEFAULT 0,
  KEY (subscriber_id, entry_date)
);
CREATE TABLE IF NOT EXISTS HOTMATHLOG (TYPE VARCHAR(25), MESSAGE VARCHAR(100), USERNAME VARCHAR(25), MESSAGEDATE DATETIME);
-- issue 9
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
