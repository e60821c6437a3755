/*
 * Handles a multipart POST parsed with commons-fileupload, keeping the "kind" form field (default
 * solutions) and the last file part. It writes the file into a new directory under the configured
 * temp directory, named by the current time, and unpacks it there when kind is solutions. It then
 * starts an UploadThread with the file, the directory, the response writer and one flag per kind,
 * and ends the page without waiting for the thread.
 */
package belroria.upload;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

/**
 * Takes one uploaded file and its kind (solutions, concordance, inmh, inmh_link,
 * inmh_assessment) from web/upload.html, puts it under BelroRiaTemp/<id>/ (a solutions
 * zip is unpacked there) and runs an UploadThread on it, whose log is /temp/<id>/log.txt.
 */
public class UploadServlet extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String kind = "solutions";
			FileItem upload = null;
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
				if (item.isFormField() && item.getFieldName().equals("kind"))
					kind = item.getString();
				else if (!item.isFormField())
					upload = item;
			}
			// A file field left empty arrives with a zero-length name, so both cases count as no
			// upload.
			if (upload == null || upload.getName().length() == 0)
				throw new ServletException("No file was uploaded");

			File tempDir = new File(BelroRiaProperties.getInstance().getTempDirectory(), "" + System.currentTimeMillis());
			tempDir.mkdirs();
			// Wrapping in new File(...).getName() keeps only the last path element of the client's
			// file name, so the file lands directly in tempDir.
			File file = new File(tempDir, new File(upload.getName()).getName());
			upload.write(file);
			if (kind.equals("solutions"))
				unzip(file, tempDir);

			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println("<html><body>Uploaded '" + file.getName() + "' (" + kind + ")");
			// For each kind other than solutions exactly one flag is true; for solutions all four
			// are false.
			new UploadThread(file, tempDir.getPath(), out, kind.equals("concordance"), kind.equals("inmh"),
					kind.equals("inmh_link"), kind.equals("inmh_assessment")).start();
			out.println("</body></html>");
		} catch (ServletException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/** unpack the zip file into dir, keeping its folders */
	static void unzip(File zip, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File f = new File(dir, entry.getName());
				// Each entry must resolve inside dir: a name such as ../x canonicalizes outside it
				// and aborts the whole unzip. Appending the separator keeps a sibling such as dir2
				// from passing the prefix test.
				if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
					throw new IOException("Zip entry '" + entry.getName() + "' is outside the upload directory");
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent folders are created for each file because a zip need not list directory
				// entries before the files in them.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					// Copies only the current entry, since ZipInputStream reports end of stream at
					// the entry boundary.
					IOUtils.copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
