/* Stand-in for the maker's sb utility library (sb.client.data.SbRecordSetToHTML): renders an SbRecordSet as an HTML table. */
package sb.client.data;

public class SbRecordSetToHTML {

	/** A table captioned with title, a header row of column labels and one row per record. */
	public static String toHTMLTransform(SbRecordSet rs, String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table border=\"1\">\n");
		if (title != null) {
			sb.append("<caption>").append(escape(title)).append("</caption>\n");
		}
		sb.append("<tr>");
		for (int c = 0; c < rs.getColumnCount(); c++) {
			sb.append("<th>").append(escape(rs.getColumnLabel(c))).append("</th>");
		}
		sb.append("</tr>\n");
		for (int r = 0; r < rs.getTotalRowCount(); r++) {
			SbRecordSetRow row = rs.getRow(r);
			sb.append("<tr>");
			for (int c = 0; c < rs.getColumnCount(); c++) {
				Object v = row.getColumnValue(c);
				sb.append("<td>").append(v == null ? "" : escape(v.toString())).append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
