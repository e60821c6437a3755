/*
 * Holds one BOOKINFO row as the caller supplies it, and reads or writes per-book database state
 * keyed by the text code, taking a fresh connection from the data source for each query. The
 * default category is queried once and then cached for the object's life, while the index
 * timestamp is written on every call.
 */
package belroria;

import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** A row of BOOKINFO. */
public class BookInfo {

	String _textCode, _title, _author, _publisher, _edition, _copyright, _imageFile, _thumbnail, _indexType,
			_solutionLink, _features, _tutorTemplate;
	boolean _isControlled;
	int _gradeLevel;
	String _defaultCategory;

	public BookInfo(String textCode, String title, String author, String publisher, String edition, String copyright,
			String imageFile, String thumbnail, String indexType, String comments, boolean isControlled,
			String solutionLink, String features, String tutorTemplate, int gradeLevel) {
		_textCode = textCode;
		_title = title;
		_author = author;
		_publisher = publisher;
		_edition = edition;
		_copyright = copyright;
		_imageFile = imageFile;
		_thumbnail = thumbnail;
		_indexType = indexType;
		_isControlled = isControlled;
		_solutionLink = solutionLink;
		_features = features;
		_tutorTemplate = tutorTemplate;
		_gradeLevel = gradeLevel;
	}

	/** The book's first category in BOOKINFO_CATEGORIES, "" when it has none. */
	public synchronized String getDefaultCategory() throws Exception {
		// Null means not yet read; an empty result is cached as "", so a book without categories
		// is queried only once.
		if (_defaultCategory == null) {
			Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			PreparedStatement ps = null;
			try {
				// LOADORDER sorts the categories, so the first row read is the book's first
				// category in load order.
				ps = conn.prepareStatement("SELECT CATEGORY FROM BOOKINFO_CATEGORIES WHERE TEXTCODE = ? ORDER BY LOADORDER");
				ps.setString(1, _textCode);
				ResultSet rs = ps.executeQuery();
				_defaultCategory = rs.next() ? rs.getString(1) : "";
			} finally {
				// Runs even when the query throws, so the statement and connection are handed back
				// for release.
				SqlUtilities.releaseResources(null, ps, conn);
			}
		}
		return _defaultCategory;
	}

	public String getTextCode() {
		return _textCode;
	}

	public String getTitle() {
		return _title;
	}

	public String getAuthor() {
		return _author;
	}

	public String getPublisher() {
		return _publisher;
	}

	public String getImageFile() {
		return _imageFile;
	}

	public String getCopyright() {
		return _copyright;
	}

	public String getIndexType() {
		return _indexType;
	}

	public boolean isControlled() {
		return _isControlled;
	}

	public String getSolutionLink() {
		return _solutionLink;
	}

	public String getTutorTemplate() {
		return _tutorTemplate;
	}

	/** Marks the book's static indexes as written now (BOOKINFO.STATIC_INDEX_WRITTEN). */
	public void setStaticIndexesWritten() throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		PreparedStatement ps = null;
		try {
			// now() is evaluated by the database, so the stamp uses the database's clock, not the
			// application's.
			ps = conn.prepareStatement("UPDATE BOOKINFO SET STATIC_INDEX_WRITTEN = now() WHERE TEXTCODE = ?");
			ps.setString(1, _textCode);
			ps.executeUpdate();
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
}
