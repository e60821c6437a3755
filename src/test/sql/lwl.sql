-- the school account vtest and its LWL tutoring account, read by the first commit's LwlIntegrationManager_Test
INSERT INTO SUBSCRIBERS (id, password, type, status, student_email) VALUES ('vtest', 'vtest', 'ST', 'A', 'vtest@mail.example');
INSERT INTO LWL_TUTORING (subscriber_id, school_id, account_type) VALUES ('vtest', 7, 1);
