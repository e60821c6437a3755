/*
 * Maps a found document's stored type to its Hit class; six types are recognised.
 */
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
        if ("inmh".equals(type))
            return new HitImplInmh(doc);
        if ("activities".equals(type))
            return new HitImplActivity(doc);
        if ("solutions".equals(type))
            return new HitImplSolution(doc);
        if ("book".equals(type))
            return new HitImplBook(doc);
        if ("pages".equals(type))
            return new HitImplPage(doc);
        // A document with no type field, or with a type not listed above, ends here; a missing
        // field shows as 'null' in the message.
        throw new BelroRiaException("No search hit for index type '" + type + "'");
    }
}
