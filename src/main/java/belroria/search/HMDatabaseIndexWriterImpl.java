package belroria.search;

import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * Writes an index of the rows of a query, a document of the given type per row. The columns
 * 'content' and 'group_title' are searched and not stored; every other column is stored (by
 * its label) and not searched. A null value is left out.
 */
public class HMDatabaseIndexWriterImpl implements HMIndexWriter {

	/** the online videos, the fields HitImplVideo reads; found by title, subject and group title */
	public static final String VIDEOS = "select concat('/VideoNavigatorServlet?type=view&video=', v.video_number) name, v.title, t.subject,"
			+ " v.set_number, v.parent_id, v.runtime, concat(t.subject, ': ', t.title) summary, t.title group_title,"
			+ " concat_ws(' ', v.title, t.subject) content from TW_VIDEOS v, TW_TOC t where t.id = v.parent_id and v.online = 1";

	/** the books, linked to their static index; found by title, author, publisher, textcode and category */
	public static String getBooksSql() {
		// Read on every call. A directory "/books" and textcode "samples" give
		// "/books/samples/index.html".
		return "select concat('" + BelroRiaProperties.getInstance().getStaticBookIndexesDir() + "/', TEXTCODE, '/index.html') name,"
				+ " TEXTNAME title, concat_ws(', ', AUTHOR, PUBLISHER) summary,"
				+ " concat_ws(' ', TEXTNAME, AUTHOR, PUBLISHER, TEXTCODE, CATEGORY) content from BOOKINFO";
	}

	String type;
	String sql;
	IndexWriter indexWriter;

	public HMDatabaseIndexWriterImpl(String type, String sql) {
		this.type = type;
		this.sql = sql;
	}

	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

	public void writeIndex() throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Document doc = new Document();
				// Stored but not indexed. HitFactory picks the Hit class by it.
				doc.add(new Field("type", type, Field.Store.YES, Field.Index.NO));
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// The label, not the name, so SQL aliases such as summary and content become
					// the field names.
					String name = md.getColumnLabel(i), value = rs.getString(i);
					boolean searched = name.equals("content") || name.equals("group_title");
					// A null column leaves its field absent, so hits must allow a missing field.
					if (value != null)
						doc.add(new Field(name, value, searched ? Field.Store.NO : Field.Store.YES, searched ? Field.Index.TOKENIZED : Field.Index.NO));
				}
				indexWriter.addDocument(doc);
			}
		} finally {
			// The connection is released before optimize, which needs no database.
			SqlUtilities.releaseResources(null, st, conn);
		}
		indexWriter.optimize();
		// Closes the writer, so a new IndexWriter must be set before another writeIndex.
		indexWriter.close();
	}
}
