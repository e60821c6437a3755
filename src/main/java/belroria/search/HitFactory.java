package belroria.search;

import belroria.BelroRiaException;

import org.apache.lucene.document.Document;

/**
 * Makes the Hit for a found document, by the document's stored 'type'.
 */
public class HitFactory {

    public static Hit getHit(Document doc) throws Exception {
        String type = doc.get("type");
        if ("video".equals(type))
            return new HitImplVideo(doc);
        throw new BelroRiaException("No search hit for index type '" + type + "'");
    }
}
