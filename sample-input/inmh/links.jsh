// the video links of video.inmh_link into inmh_link, and the assessment file into inmh_assessment
belroria.inmh.link.HelpReferenceLinks.parseXml(new java.io.File("sample-input/inmh/video.inmh_link")).processLinks()
new belroria.upload.InmhAssessmentUpload(new java.io.File("sample-input/inmh/extra_problems.inmh_assessment"))
/exit
