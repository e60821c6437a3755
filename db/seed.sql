-- Rows the code cannot run without.
-- the services the factory knows, and the e-mail templates the code sends
INSERT INTO HM_SERVICE(service_name, service_cost, is_metered, unit_size, unit_type, service_label) VALUES
 ('solution', 49, 0, 0, NULL, 'Solutions'),
 ('tutoring', 20, 1, 50, 'minutes', 'Live Tutoring'),
 ('video_all', 29, 0, 0, NULL, 'All Videos'),
 ('video_school', 0, 0, 0, NULL, 'School Videos');
INSERT INTO EMAIL_TEMPLATES(template_name, template_subject, template_text) VALUES
 ('Registration', 'Your Belroria registration', 'Thank you for registering with Belroria.\n\nAccount id: $sub.id\nPassword: $sub.password\n\n$accountStatus\n'),
 ('Registration_Catchup', 'Your Catchup Math registration', 'Thank you for registering with Catchup Math.\n\nAccount id: $sub.id\nPassword: $sub.password\n'),
 ('User Requested Password', 'Your Belroria account information', 'The active Belroria accounts of this e-mail address:\n#foreach($account in $accountList)\nAccount id: $account.id (expires $account.dateExpire)\n#end\n');
