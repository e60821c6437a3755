package belroria.generic;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A book of the GT (generic textbook) pages: its GT_CONFIG row and the chapters and sections of its BOOK_TOC. */
public class Book {

	String _textCode;
	String _name;
	String _title;
	String _template;
	/**
	 * Keeps chapters in the order the query returns them.
	 */
	Map<String, List<String>> _toc = new LinkedHashMap<String, List<String>>();

	public Book(String textcode) throws BelroRiaException {
		_textCode = textcode;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			ps = conn.prepareStatement("SELECT NAME, TITLE, TEMPLATE FROM GT_CONFIG WHERE TEXTCODE = ?");
			ps.setString(1, textcode);
			rs = ps.executeQuery();
			// A textcode with no GT_CONFIG row fails construction.
			if (!rs.next())
				throw new BelroRiaException("Generic textbook not found: " + textcode);
			_name = rs.getString("NAME");
			_title = rs.getString("TITLE");
			_template = rs.getString("TEMPLATE");
			// Frees the first result and statement but keeps the connection for the next query.
			SqlUtilities.releaseResources(rs, ps, null);

			// Pairs each level-3 entry with its parent's number as the chapter. Chapters come in
			// parent-id order, and sections in title-number order.
			ps = conn.prepareStatement("SELECT DISTINCT B2.TITLE_NUMBER AS CHAPTER, B1.TITLE_NUMBER AS SECTION "
					+ "FROM BOOK_TOC B1, BOOK_TOC B2 WHERE B1.TEXTCODE = ? AND B1.LEVEL = 3 AND B2.ID = B1.PARENT "
					+ "ORDER BY B1.PARENT, B1.TITLE_NUMBER");
			ps.setString(1, textcode);
			rs = ps.executeQuery();
			while (rs.next()) {
				List<String> sections = _toc.get(rs.getString("CHAPTER"));
				if (sections == null) {
					sections = new ArrayList<String>();
					_toc.put(rs.getString("CHAPTER"), sections);
				}
				sections.add(rs.getString("SECTION"));
			}
		} catch (BelroRiaException e) {
			// Rethrown as is, so "not found" is not wrapped as a read error.
			throw e;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error reading generic textbook: " + textcode);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

	public String getTextCode() {
		return _textCode;
	}

	public String getName() {
		return _name;
	}

	public String getTitle() {
		return _title;
	}

	public String getTemplate() {
		return _template;
	}

	/** chapter title number to its section title numbers, in book order */
	public Map<String, List<String>> getToc() {
		return _toc;
	}
}
