/*
 * Reports the total and usable bytes of the file system holding a path, and the usable share as a
 * percentage.
 */
package belroria.util;

import java.io.File;

/** Space of the file system holding a path. */
public class DiskSpace {

	File _file;

	public DiskSpace(String path) {
		_file = new File(path);
	}

	public long getTotalSpace() {
		return _file.getTotalSpace();
	}

	public long getUsableSpace() {
		return _file.getUsableSpace();
	}

	public double getPercentRemaining() {
		// 100d forces floating-point math: 25 usable of 100 total gives 25.0. A total of 0
		// (missing path) gives NaN, which the threshold test reports as false.
		return getUsableSpace() * 100d / getTotalSpace();
	}

	public boolean isPercentRemainingLessThanThreshold(float percent) {
		return getPercentRemaining() < percent;
	}
}
