/*
 * Reads and maintains tutor solutions, solution comments and book metadata held in relational
 * tables, reached through a named data source that the constructor resolves once. Each public
 * method borrows a connection from that source and prepares one or two parameterized statements.
 * It turns the rows into a Solution, a BookInfo, a string or a record set, and wraps failures in
 * BelroRiaException. Solution removal and its count share one WHERE builder and one parameter
 * binder, which must stay in step with each other. readSolution and removeSolutions are
 * synchronized on the instance; the other methods are not.
 */
package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.server.SbQuery;
import sb.util.SbException;
import sb.util.SbUtilities;

public class SolutionReaderImplDataBase implements SolutionReader {

	/**
	 * Data source looked up in the constructor; every query method except getPrepStatement obtains
	 * its connection from it.
	 */
	DataSource _source;
	/**
	 * Connection cached by getPrepStatement and replaced whenever it is null, closed, or its
	 * closed state cannot be checked.
	 */
	Connection _connection;
	/**
	 * Lookup statement prepared on _connection; getPrepStatement prepares it again whenever
	 * _connection is replaced, so it stays tied to the current connection.
	 */
	PreparedStatement _psLookup;

	/**
	 * Fetches the solution XML and the book's tutor title in one round trip by joining BOOKTITLE
	 * to TEXTCODE; a problem index whose book has no BOOKINFO row yields no row and is reported as
	 * not found.
	 */
	private static final String GET_SOLUTION_QUERY = "select s.solutionxml, b.tutor_title from SOLUTIONS s, BOOKINFO b where s.problemindex = ?"
			+ " and s.booktitle = b.textcode";
	
	
	/**
	 * Resolves the configured data source name through DataSourceManager; any exception from the
	 * property lookup or the manager is wrapped, so callers see only BelroRiaException.
	 */
	public SolutionReaderImplDataBase() throws BelroRiaException {
		
		try {
			String sSource = BelroRiaProperties.getInstance().getDataSource();
			_source = DataSourceManager.getInstance().getDataSource(sSource);
		}
		catch (Exception e) {
			throw new BelroRiaException(e, "Could not create new SolutionReaderImplDataBase");	
		}
		
	}

	private SbDBConnection getSBConnection() throws SbException {
		return _source.getSbDBConnection();
	}

	/*
	 * Count solutions to be deleted.
	 */
	@Override
	public int countRemoveSolutionCandiates(ProblemID prob) throws BelroRiaException {
		PreparedStatement stmt = null;
		try {
			// Uses the same WHERE text and parameter binding as removeSolutions, so the result is
			// the number of rows a delete with the same ProblemID would remove at that moment;
			// COUNT(*) returns one row, read at row 0, column 0.
			String sSql = "SELECT COUNT(*) FROM SOLUTIONS WHERE ";
			sSql += getSolutionSetWhere(prob);

			Connection conn = _source.getSbDBConnection().getConnection();
			stmt = conn.prepareStatement(sSql);
			setSolutionSetParameters(stmt, prob);
			SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "solution_count");
			int iCnt = SbUtilities.getInt(rs.getRow(0).getColumnValue(0));

			return iCnt;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error counting solutions to delete");
		} finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}

	/**
	 * Return a String addition to a SQL WHERE clause specifying the solutions
	 * to be removed (based on the param passed in)
	 * 
	 * @param prob
	 * @return
	 */
	private String getSolutionSetWhere(ProblemID prob) {
		// Builds five LIKE conditions, plus an exact page test only when the page is positive; the
		// placeholder count must match what setSolutionSetParameters binds. Example: page 0 gives
		// five placeholders, page 12 gives six, the last being PAGENUMBER = ?.
		String sSql = "(BOOKTITLE like ?";
		sSql += " AND CHAPTERTITLE like ?";
		sSql += " AND SECTIONTITLE like ?";
		sSql += " AND PROBLEMSET like ?";
		sSql += " AND PROBLEMNUMBER like ?";
		if (prob.getPage() > 0)
			sSql += " AND PAGENUMBER = ?";
		sSql += ")";
		return sSql;
	}

	private void setSolutionSetParameters(PreparedStatement stmt, ProblemID prob) throws SQLException {
		// Where ifNullOrEmpty yields '%', LIKE matches any non-null value, so that field does not
		// narrow the set of solutions.
		stmt.setString(1, SbUtilities.ifNullOrEmpty("%", prob.getBook()));
		stmt.setString(2, SbUtilities.ifNullOrEmpty("%", prob.getChapter()));
		stmt.setString(3, SbUtilities.ifNullOrEmpty("%", prob.getSection()));
		// The problem set is bound as its string form with no '%' fallback, so it always
		// constrains the match; LIKE then acts as equality unless the value itself contains % or
		// _.
		stmt.setString(4, String.valueOf(prob.getProblemSet()));
		stmt.setString(5, SbUtilities.ifNullOrEmpty("%", prob.getProblemNumber()));
		// Index 6 is bound only under the same page test used when building the WHERE text, which
		// keeps placeholders and bindings aligned.
		if (prob.getPage() > 0)
			stmt.setInt(6, prob.getPage());
	}

	/**
	 * Remove the contents of the SOLUTIONS table matching the given problem.
	 * 
	 * @throws BelroRiaException
	 * 
	 */
	@Override
	synchronized public int removeSolutions(ProblemID prob) throws BelroRiaException {

		try {
			String sSql = "DELETE FROM SOLUTIONS WHERE ";
			sSql += getSolutionSetWhere(prob);

			Connection conn = _source.getSbDBConnection().getConnection();
			PreparedStatement stmt = conn.prepareStatement(sSql);
			setSolutionSetParameters(stmt, prob);
			// executeUpdate returns the number of deleted rows, which is passed back to the
			// caller.
			int iRet = stmt.executeUpdate();
			stmt.close();

			return iRet;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error deleting solutions");
		}
	}

	/**
	 * Prepare the select query used for lookup's
	 * 
	 * @return The prepared statement to use for lookups
	 * @throws Exception
	 */
	private PreparedStatement getPrepStatement() throws Exception {
		boolean isnew = false;

		try {
			// A failing isClosed check is treated as a dead connection, so a fresh one is opened
			// instead of the error propagating.
			isnew = (_connection == null || _connection.isClosed());
		} catch (Exception e) {
			isnew = true;
		}

		if (isnew) {
			_connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			_psLookup = _connection.prepareStatement("select SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
		}
		return _psLookup;
	}

	@Override
	synchronized public Solution readSolution(String sSourceGUID, String sTemplateDir) throws BelroRiaException {
		
		PreparedStatement stmt = null;
		
		try {

			// Binds the problem index (the GUID) to the join query; only the first returned row is
			// used.
			Connection conn = getSBConnection().getConnection();
			stmt = conn.prepareStatement(GET_SOLUTION_QUERY);
			stmt.setString(1, sSourceGUID);
			ResultSet rs = stmt.executeQuery();

			// An empty result is reported as not found, with the problem index as the message.
			if (rs.next() == false)
				throw new BelroRiaExceptionSolutionNotFound(sSourceGUID);

			String sXML = rs.getString(1);

			BelroRiaProperties hmProps = BelroRiaProperties.getInstance();
			ProblemID pid = new ProblemID(sSourceGUID);
			StringBuilder imageDirSb = new StringBuilder();
			// Image directory is the solution image dir, then the solution path, then the GUID.
			// Example: 'img', path 'alg1/ch2' and GUID g give 'img/alg1/ch2/g'; with an empty
			// path, 'img/' already ends in '/', so the result is 'img/g'.
			imageDirSb.append(hmProps.getSoulutionImageDir()).append("/").append(pid.getSolutionPath());
			if (imageDirSb.toString().endsWith("/") == false) {
				imageDirSb.append("/");
			}
			imageDirSb.append(sSourceGUID);
			String imageDir = imageDirSb.toString();
			
			// Only the first parsed solution is returned, and it gets the tutor title from column
			// 2 of the same row; an empty parse result fails with an index error that the generic
			// catch reports as not found.
			Solution[] solutions = SolutionParser.parseXML(sXML, sTemplateDir, imageDir);
			solutions[0].getID().setTutorTitle(rs.getString(2));

			return solutions[0];
		} catch (BelroRiaException se) {
			throw se;
		} catch (Exception e) {
			// Any other failure, such as an SQL or parse error, is reported as not found and
			// carries only the original message.
			throw new BelroRiaExceptionSolutionNotFound(e.getMessage());
		} finally {
			// close the statement
			if (stmt != null) {
				try {
					// Closing errors are only logged, so they do not replace the returned solution
					// or an exception already in flight.
					stmt.close();
				} catch (SQLException se) {
					LoggerFactory.getLogger(getClass()).info("Error closing statement", se);
				}
			}
		}

	}

	@Override
	public String getComments(String sSourceGUID) throws BelroRiaException {
		PreparedStatement stmt = null;
		try {
			String sQuery = "SELECT * FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?";
			Connection conn = getSBConnection().getConnection();
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, sSourceGUID);
			SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "comments");
			// Only the first row's COMMENTS value is returned; when there are no rows the result
			// is an empty string rather than null.
			if (rs.getTotalRowCount() <= 0)
				return "";

			return rs.getRow(0).getString("COMMENTS");
		} catch (Exception e) {
			throw new BelroRiaException(e, "Could not get comments");
		} finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}

	}

	@Override
	public void saveComments(String sSourceGUID, String sComments) throws BelroRiaException {
		Connection conn = null;
		PreparedStatement stmt = null, prep = null;
		try {
			conn = getSBConnection().getConnection();
			// Existing comments for the index are deleted before the insert, so a successful call
			// replaces whatever was stored for that index with this one comment.
			stmt = conn.prepareStatement("DELETE FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?");
			stmt.setString(1, sSourceGUID);
			stmt.executeUpdate();

			String sQuery = "INSERT INTO SOLUTIONCOMMENTS(PROBLEMINDEX, COMMENTS, COMMENTDATE) VALUES(?,?,?)";
			prep = conn.prepareStatement(sQuery);
			prep.setString(1, sSourceGUID);
			prep.setString(2, sComments);
			prep.setDate(3, new java.sql.Date(new java.util.Date().getTime()));
			prep.execute();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Could not save comments: " + e.getMessage());
		} finally {
			// The two statements are released separately, because either may still be null if an
			// earlier step failed.
			SqlUtilities.releaseResources(null, stmt, null);
			SqlUtilities.releaseResources(null, prep, null);
		}

	}

	/** Save a user comment
	 * 
	 */
	@Override
	public void saveCommentsUser(String sSourceGUID,String sUserInfo, String sComments) throws BelroRiaException {
		PreparedStatement prep = null;
		try {
			// Null or empty comments are ignored: nothing is inserted and no error is raised.
			if (sComments == null || sComments.length() == 0)
				return;
			
			Connection conn = getSBConnection().getConnection();

			// Unlike saveComments this only inserts, so each call adds another row for the problem
			// index; COMMENTID is not supplied here.
			String sQuery = "INSERT INTO SOLUTIONCOMMENTS_USER(PROBLEMINDEX, USERINFO, COMMENTS, COMMENTDATE) VALUES(?,?,?,?)";
			prep = conn.prepareStatement(sQuery);
			prep.setString(1, sSourceGUID);
			prep.setString(2, sUserInfo);
			prep.setString(3, sComments);
			prep.setDate(4, new java.sql.Date(new java.util.Date().getTime()));
			prep.execute();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Could not save user comments: " + e.getMessage());
		} finally {
			SqlUtilities.releaseResources(null, prep, null);
		}
	}	
	
	/** Return a recordset of all solution comments entered since a certain date.
	 * 
	 * NOTE: Comments are returned newest first.
	 * 
	 * @param sDate
	 * @return
	 * @throws BelroRiaException
	 */
	@Override
	public SbRecordSet getCommentsSinceDate(String sDate) throws BelroRiaException {

		PreparedStatement stmt = null;
		try {
			String sWhere="";
			// A null or empty date drops the filter and returns every comment; otherwise the date
			// string is bound as text and compared with a strict >, so comments dated exactly at
			// that value are excluded.
			boolean hasDate = sDate != null && sDate.length()>0;
			if(hasDate) {
				sWhere = "WHERE COMMENTDATE > ?";
			}
			
			String sQuery = "SELECT PROBLEMINDEX, COMMENTS, COMMENTDATE FROM SOLUTIONCOMMENTS " + sWhere; 
			// Newest first, with ties on COMMENTDATE ordered by problem index.
			sQuery += " ORDER BY COMMENTDATE DESC, PROBLEMINDEX";
			Connection conn = getSBConnection().getConnection();
			stmt = conn.prepareStatement(sQuery);
			if(hasDate) {
				stmt.setString(1, sDate);
			}
			SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "comments");
			
			return rs;
			
		}
		catch(Exception se) {
			throw new BelroRiaException(se,"Error getting comments from database");
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}
	
	/** Return a recordset of all user solution comments entered since a certain date.
	 * 
	 * 
	 * @param sDate
	 * @return
	 * @throws BelroRiaException
	 */
	@Override
	public SbRecordSet getCommentsUserSinceDate(String sDate) throws BelroRiaException {

		PreparedStatement stmt = null;
		try {
			String sWhere="";
			// Same date rule and ordering as getCommentsSinceDate, applied to the user-comment
			// table, whose rows also carry COMMENTID.
			boolean hasDate = sDate != null && sDate.length()>0;
			if(hasDate) {
				sWhere = "WHERE COMMENTDATE > ?";
			}
			
			String sQuery = "SELECT COMMENTID, PROBLEMINDEX, COMMENTS, COMMENTDATE FROM SOLUTIONCOMMENTS_USER " + sWhere; 
			sQuery += " ORDER BY COMMENTDATE DESC, PROBLEMINDEX";

			Connection conn = getSBConnection().getConnection();
			stmt = conn.prepareStatement(sQuery);
			if(hasDate) {
				stmt.setString(1, sDate);
			}
			ResultSet rs1 = stmt.executeQuery();
			SbRecordSet rs = new SbRecordSetFromResultSet(rs1, "user_comments");
			
			return rs;			
			
		}
		catch(Exception se) {
			throw new BelroRiaException(se,"Error getting user comments from database");
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}	
	
	@Override
	public void deleteComments(String sProblemGUI) throws BelroRiaException {
		try {
			Connection conn = getSBConnection().getConnection();
			// Removes every comment row for the index; when no row matches, nothing happens and no
			// error is raised.
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?");
			stmt.setString(1, sProblemGUI);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error saving comments");
		}
	}

	@Override
	public BookInfo getBookInfo(String sBookKey) throws BelroRiaException {
		PreparedStatement stmt = null;
		try {
			String sSql = "SELECT * FROM BOOKINFO WHERE TEXTCODE = ?";
			Connection conn = _source.getSbDBConnection().getConnection();
			stmt = conn.prepareStatement(sSql);
			stmt.setString(1, sBookKey);
			SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "book_info");

			// A missing book raises an exception instead of returning null; the first catch
			// rethrows it unchanged rather than wrapping it again.
			if (rs.getTotalRowCount() == 0) {
				throw new BelroRiaException("Book not located in database '" + sBookKey + "'");
			}

			SbRecordSetRow row = rs.getRow(0);

			String sAuthor = row.getString("AUTHOR");
			String sPublisher = row.getString("PUBLISHER");
			String sTitle = row.getString("TEXTNAME");
			String sEdition = row.getString("EDITION");
			String sImageFile = row.getString("IMAGEFILE");
			String sThumbNail = row.getString("THUMBNAIL");
			String sCopyRight = row.getString("COPYRIGHT");
			String sComments = row.getString("COMMENTS");
			String sSolutionLink = row.getString("SOLUTION_LINK");
			String sFeatures = row.getString("FEATURES");
			String sIndexType = row.getString("INDEX_TYPE");
			// IS_CONTROLLED and grade_level go through SbUtilities conversions instead of
			// getString because BookInfo takes a boolean and an int for them.
			boolean bIsControlled = SbUtilities.getBoolean(row.getColumnValue("IS_CONTROLLED"));
			String sTutorTemplate = row.getString("TUTOR_TEMPLATE");
			int gradeLevel = SbUtilities.getInt(row.getColumnValue("grade_level"));

			BookInfo info = new BookInfo(sBookKey, sTitle, sAuthor, sPublisher, sEdition, sCopyRight, sImageFile,
					sThumbNail, sIndexType, sComments, bIsControlled, sSolutionLink, sFeatures, sTutorTemplate,
					gradeLevel);

			return info;
		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error getting book information");
		} finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}

	@Override
	public String[] getBooksInCatagory(String sCategory) throws BelroRiaException {
		PreparedStatement stmt = null;
		try {
			// Returns only books with a positive BOOKINFO.loadorder in the given category, ordered
			// by the category table's loadorder; when nothing matches, the result is an empty
			// array.
			String sSql = "select b.TEXTCODE from BOOKINFO b, BOOKINFO_CATEGORIES c where b.textcode = c.textcode and b.loadorder > 0 and c.category = ? "
					+ "order by c.loadorder";
			Connection conn = _source.getSbDBConnection().getConnection();
			stmt = conn.prepareStatement(sSql);
			stmt.setString(1, sCategory);
			SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "book_category");

			List list = new ArrayList();

			for (int i = 0; i < rs.getTotalRowCount(); i++) {
				list.add(rs.getRow(i).getString("TEXTCODE"));
			}

			return (String[]) list.toArray(new String[0]);
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error getting book information for catagory");
		} finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}

	}

}
