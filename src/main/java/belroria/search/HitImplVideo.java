package belroria.search;

import org.apache.lucene.document.Document;

import sb.util.SbUtilities;

/**
 * A hit in the 'video' index: a video whose document stores, besides
 * type ("video") and title, its subject, set_number, parent_id and runtime.
 */
public class HitImplVideo extends HitImplBase {

    String subject;
    int setNumber;
    int parentId;
    String runTime;

    public HitImplVideo(Document doc) {
        super(doc);
        // subject and runtime stay as stored text; only set_number and parent_id are read as
        // numbers through SbUtilities.getInt.
        this.subject = doc.get("subject");
        this.setNumber = SbUtilities.getInt(doc.get("set_number"));
        this.parentId = SbUtilities.getInt(doc.get("parent_id"));
        this.runTime = doc.get("runtime");
    }

    public String getSubject() {
        return subject;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public int getParentId() {
        return parentId;
    }

    public String getRunTime() {
        return runTime;
    }
}
