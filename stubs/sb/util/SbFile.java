/* Stand-in for the maker's sb utility library (sb.util.SbFile): reads and writes text files (UTF-8) and copies/deletes files. */
package sb.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SbFile {
	private static final String CHARSET = "UTF-8";

	private File _file;
	private String _contents = "";

	public SbFile(String path) {
		this(new File(path));
	}

	public SbFile(File file) {
		_file = file;
	}

	/** One element per line, line terminators removed. */
	public SbStringList getFileContents() throws SbException {
		SbStringList list = new SbStringList();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(_file), CHARSET));
			String line;
			while ((line = in.readLine()) != null) {
				list.addElement(line);
			}
			return list;
		} catch (IOException e) {
			throw new SbException(e, "Could not read file '" + _file + "'");
		} finally {
			close(in);
		}
	}

	public void setFileContents(String contents) {
		_contents = contents;
	}

	public void setFileContents(SbStringList contents) {
		_contents = contents.toString("\n");
	}

	/** Writes the contents set by setFileContents to the file (created or overwritten). */
	public void writeFileOut() throws SbException {
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(_file), CHARSET);
			out.write(_contents == null ? "" : _contents);
			out.close();
		} catch (IOException e) {
			throw new SbException(e, "Could not write file '" + _file + "'");
		} finally {
			close(out);
		}
	}

	/** Deletes everything inside dir, keeping dir itself. */
	public static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteChildren(child);
			}
			child.delete();
		}
	}

	public static void copyFile(String from, String to) throws SbException {
		try {
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new SbException(e, "Could not copy '" + from + "' to '" + to + "'");
		}
	}

	public static void copyFileNIO(File from, File to) throws SbException {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			FileChannel src = in.getChannel();
			FileChannel dst = out.getChannel();
			long size = src.size();
			long done = 0;
			while (done < size) {
				done += src.transferTo(done, size - done, dst);
			}
			out.close();
		} catch (IOException e) {
			throw new SbException(e, "Could not copy '" + from + "' to '" + to + "'");
		} finally {
			close(in);
			close(out);
		}
	}

	public static byte[] getFileBytes(String path) throws SbException {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new SbException(e, "Could not read file '" + path + "'");
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
