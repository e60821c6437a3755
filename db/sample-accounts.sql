-- Sample accounts to log in with (not needed by the code; load by hand, see the README).
INSERT INTO SUBSCRIBERS(id, password, type, status, student_email, responsible_name, date_created, check_geo_location) VALUES
 ('encartaOnline', 'encartaOnline', 'ST', 'A', 'school@mail.example', 'Sample school', now(), 0),
 ('ps_demo', 'demo-pass', 'PS', 'A', 'student@mail.example', 'Sample student', now(), 0),
 ('ps_new', 'ps_new', 'PS', 'A', 'new@mail.example', 'Sample new student', now(), 0),
 ('geo_demo', 'geo-pass', 'ST', 'A', 'geo@mail.example', 'Sample geo-restricted school', now(), 1);
INSERT INTO SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_created, date_expire, status) VALUES
 ('encartaOnline', 'solution', now(), '2099-12-31', 'A'),
 ('encartaOnline', 'video_school', now(), '2099-12-31', 'A'),
 ('ps_demo', 'solution', now(), '2099-12-31', 'A'),
 ('ps_new', 'solution', now(), '2099-12-31', 'A');
