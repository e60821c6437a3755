-- a personal account with an LWL tutoring account, for trying LWLIntegrationManager (sample-input/lwl/try-session.jsh)
DELETE FROM SUBSCRIBERS WHERE id = 'lwl_demo';
DELETE FROM LWL_TUTORING WHERE subscriber_id = 'lwl_demo';
INSERT INTO SUBSCRIBERS (id, password, type, status, student_email) VALUES ('lwl_demo', 'lwl_demo', 'PS', 'A', 'lwl-demo@mail.example');
INSERT INTO LWL_TUTORING (subscriber_id, school_id, account_type) VALUES ('lwl_demo', 0, 0);
