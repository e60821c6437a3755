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
