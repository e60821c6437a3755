/*
 * Builds a plain-text health report for the server and says whether it passed. getStatus runs the
 * checks in a fixed order, and each helper appends its lines to one shared StringBuilder and
 * returns a pass flag. The checks are free space on each monitored file system, sizes of files in
 * the mail directory, the database connection pool state, and an HTTP GET of the local search
 * page. Any failed check turns the leading verdict to "Not OK". Thread pool figures read from a
 * JMX MBean are appended afterwards and never affect that verdict; setCheckThreadPool turns that
 * section on or off.
 */
package belroria.system;

import belroria.util.DiskSpace;
import belroria.util.HMConnectionPool;
import belroria.util.HttpClientUtil;
import belroria.util.MailServerCheck;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get System Check status which returns a status string indicating system
 * status. Performs a disk space check and a check to determine if the mail box
 * is getting too big.
 */
public class SystemCheck {

	private static final Logger logger = LoggerFactory.getLogger(SystemCheck.class);
	public static final String LINE_SEP = System.getProperty("line.separator");
	
	/**
	 * File system paths checked by getFileSystemStatus, one report block each; only the root is
	 * listed.
	 */
	private static final String[] monitoredFileSystems = new String[] {"/"};
	
	/**
	 * Cached ObjectName of the thread pool MBean; null until the first getThreadPoolInfo call that
	 * reaches an MBean server, then reused by every later call.
	 */
	private static ObjectName threadPoolObjectName = null;
	private static java.util.Hashtable<String, String> threadPoolMBeanID = new Hashtable<String, String>();
	
	private static final String MAIL_BOX_DIR = "/var/mail";
	private static final String SEARCH_PG_URL = "http://localhost:8080/search/belroria-search.jsp?search_page_term=test&x=0&y=0&type=textsearch";

	/**
	 * Size the mailbox percentage is measured against: 10*5120*1000 = 51,200,000 bytes.
	 */
	private static final long MAIL_BOX_SIZE_LIMIT = 10*5120*1000;
	private static final long MAIL_BOX_FILE_PERCENT = 90;
	/**
	 * Per-file failure limit: 51,200,000 * 90 / 100 = 46,080,000 bytes, computed in long because
	 * the limit is a long.
	 */
	private static final long MAIL_BOX_SIZE_THRESHOLD = (MAIL_BOX_SIZE_LIMIT*MAIL_BOX_FILE_PERCENT)/100;

	private static final String THREAD_POOL_CURR_BUSY_ATTRIBUTE = "currentThreadsBusy";
	private static final String THREAD_POOL_CURR_COUNT_ATTRIBUTE = "currentThreadCount";
	
	/**
	 * Switch read by getThreadPoolInfo; it is static, so a change through setCheckThreadPool
	 * applies to every later report from any caller.
	 */
	private static boolean checkThreadPool = true;
	
	/** Minimum free space percent allowed on any file system. */
	private static final float  MIN_FILESYSTEM_AVAIL_PERCENT = 7f;
	

	
	
	/** Get the status of the system
	 * 
	 *  - returns disk space Information
	 *  - mail folder size info
	 *  - Belroria Connection Pool Info
	 *  - Search page check
	 *  - Thread pool info
	 */
	static public String getStatus( ) {
		
		boolean isOk=true;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(LINE_SEP);
		
		// [1] Disk Information
		isOk = getFileSystemStatus(sb);
 	    	    	
    	// [2] Mailbox Files
    	try {
    		// mailboxFilesOK catches its own errors; this catch also marks the report failed if
    		// anything still escapes.
    		if(!mailboxFilesOK(sb))
    			isOk = false;
    	}
    	catch( Exception e ) {
    		e.printStackTrace();
			isOk=false;
    	}
		
    	// [3] DB Connection Pool
    	boolean dbPoolOK = checkHMConnectionPool(sb);
    	if(!dbPoolOK)
    		isOk=false;
           	
    	// [4] Check HTTP search page
    	boolean searchPageOK = getSearchPageStatus(sb);
    	if(!searchPageOK)
    		isOk = false;
    	
    	// [5] Prepend 'All OK' or 'Not OK' header to message
    		sb.insert(0, isOk?"All OK":"Not OK");

    	// [6] Current Thread Information
		String threadPoolInfo = getThreadPoolInfo();    	    		
		sb.append(threadPoolInfo);
		
		// A new formatter is made per call, so no formatter instance is shared between concurrent
		// callers.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		logger.info(String.format("%s +++ SystemCheck.getStatus(): ", fmt.format(new Date()).toString()) + sb.toString()); 

		return sb.toString();
	}
	
	
	private static boolean checkHMConnectionPool(StringBuilder sb) {
		// Status text and OK flag come from the pool singleton in two separate calls; the text is
		// appended with no leading separator, right after the mailbox section.
		String dbPoolStatus = HMConnectionPool.getInstance().getStatus();
		boolean dbPoolOK = HMConnectionPool.getInstance().getIsOK();
		sb.append(dbPoolStatus).append((dbPoolOK?" OK":" *** AT LIMIT ***"));
		return dbPoolOK;
	}

	
	private static boolean getSearchPageStatus(StringBuilder sb) {
		// The check result is fetched before anything is appended, then three separators set the
		// search page line apart.
		boolean searchPageOK = HttpClientUtil.checkHttpGetForUrl(SEARCH_PG_URL);
		 sb.append(LINE_SEP).append(LINE_SEP).append(LINE_SEP);
		 sb.append("Search page URL: '").append(SEARCH_PG_URL).append("'");
		 sb.append(searchPageOK?" OK":" *** NOT OK ***");
		return searchPageOK;
	}


	/** Get status info for all file systems defined by monitoredFileSystems
	 * 
	 * returns 'false' if any file system is below the minimum available percent
	 */
	private static boolean getFileSystemStatus(StringBuilder sb) {
		boolean isOk=true;
		// Holds the file system being checked so the catch block can name the one that failed.
		String mfs = null;
		try {
			for(String fs: monitoredFileSystems) {			
				mfs = fs;
				DiskSpace ds = new DiskSpace(fs);
				
				// A true flag from this call (remaining percent under the 7 percent minimum) marks
				// this file system over limit and fails the whole check.
				boolean overThreshold  = ds.isPercentRemainingLessThanThreshold(MIN_FILESYSTEM_AVAIL_PERCENT);
				 			
				sb.append(LINE_SEP);
				sb.append("File System: ").append(fs).append(LINE_SEP);
				sb.append("Capacity   : ").append(ds.getTotalSpace()).append(" bytes").append(LINE_SEP);
				sb.append("Available  : ").append(ds.getUsableSpace()).append(" bytes").append(LINE_SEP);	
				
				// Remaining percent is shown with two decimals, e.g. 12.3456 becomes "12.35".
				String percentRemaining = String.format("%.2f", ds.getPercentRemaining());
				sb.append("Avail (%)  : ").append(percentRemaining).append(" %")
					.append(overThreshold ? " *** OVER LIMIT ***"  : " OK");
				sb.append(LINE_SEP).append(LINE_SEP);
				
				if(overThreshold)
					isOk = false;
				
				if(logger.isDebugEnabled())
					logger.debug("+++ getStatus(): fs, isOk: " + fs + ", " + ds.isPercentRemainingLessThanThreshold(MIN_FILESYSTEM_AVAIL_PERCENT));
			}
		}
		catch (Throwable t) {
			// Any error, including one from the DiskSpace constructor, ends the loop: later file
			// systems are not reported and the check fails.
			logger.error(String.format("*** Problem checking file system: %s", mfs), t);
			sb.append(String.format("Problem checking file system: %s", mfs));
			isOk = false;
		}
		return isOk;
	}


	private static boolean mailboxFilesOK(StringBuilder sb) {

		boolean isOK = true;
		
		try {
			File mboxDir = new File(MAIL_BOX_DIR);
			boolean isDir = mboxDir.isDirectory();
			// When the mail path is missing or not a directory, only a warning is logged; nothing
			// is appended and the check passes.
			if (isDir) {
				sb.append(LINE_SEP).append("Mail box dir: ").append(MAIL_BOX_DIR);
				sb.append(" [threshold: ").append(MAIL_BOX_SIZE_THRESHOLD).append("]")
					.append(LINE_SEP).append(LINE_SEP);
				// Each regular, non-gzipped file is treated as one mailbox and judged on its own
				// size.
				for(File f: mboxDir.listFiles()) {
					
					// don't check dir sizes
					if(f.isDirectory())
						continue;
					
					// don't include gzipped files
					String fname = f.getName();
					if(fname.endsWith(".gz"))
						continue;
					
					// Strict less-than: a file of exactly 46,080,000 bytes already counts as over
					// limit.
					boolean ok = (f.length() < MAIL_BOX_SIZE_THRESHOLD);
					// Percent is of the full 51,200,000-byte limit, not the threshold, so a file
					// at the threshold shows 90.00% and one of 25,600,000 bytes shows 50.00%.
					String percentUsed = String.format("%.2f", getMailboxPercentUsed(f.length()));					
					sb.append("mailbox     : ").append(fname).append(", size: ").append(f.length());
					sb.append(" (").append(percentUsed).append("%) ").append(ok?" OK": " *** OVER LIMIT ***")
							.append(LINE_SEP);
					// One oversized file fails the check, but the loop still lists the remaining
					// files.
					if(!ok)
						isOK = false;
				}
				sb.append(LINE_SEP).append(LINE_SEP);
			}
			else {
				logger.warn("*** Mailbox Dir: " + MAIL_BOX_DIR + " is not a directory ***");
			}
		}
		catch (Throwable t) {
			logger.error(String.format("*** Problem checking Mailbox Dir: %s", MAIL_BOX_DIR), t);
			sb.append(String.format("Problem checking Mailbox Dir: %s", MAIL_BOX_DIR));
			isOK = false;
		}
		
		return isOK;
	}

	
	/**
	 * Holds the mail server checker singleton once checkMailServer has run.
	 */
	private static MailServerCheck msc = null;
	private static boolean checkMailServer(StringBuilder sb) {
		msc = MailServerCheck.getInstance();
		// Both directions run before the result is tested, so the second still appends its output
		// when the first fails; the method passes only if both pass.
		boolean glIsOK = msc.checkGMailToLocalhost(sb);
		boolean lgIsOK = msc.checkLocalhostToGMail(sb);
		if(!glIsOK || !lgIsOK)
			return false;
		return true;
	}

	
	private static double getMailboxPercentUsed(long usedSpace) {
		double used = usedSpace;
		double total = MAIL_BOX_SIZE_LIMIT;
		return ((used/total) * 100d);
	}



	public static void setCheckThreadPool(boolean val){
		checkThreadPool = val;
	}
	

	public static String getThreadPoolInfo() {
		// JMX domain combined with the name and type keys below to address the thread pool MBean.
		String domain = "Catalina";

		StringBuilder sb = new StringBuilder();
		sb.append(LINE_SEP).append(LINE_SEP).append("ThreadPool Info (jk-8009):").append(LINE_SEP);
		
		// When deactivated, the heading is still returned, followed by a notice, and no MBean
		// server is queried.
		if(!checkThreadPool){
			sb.append("*** ThreadPool Info Deactivated ***")
			  .append(LINE_SEP);
			return sb.toString();
		}

		try {
			MBeanInfo mBeanInfo=null;
		
			// With no MBean server the section reports the info as unavailable and returns before
			// the ObjectName is built.
			MBeanServer mbs = BelroriaMBeanUtil.getMBeanServer(); if (mbs==null) {
				sb.append("*** ThreadPool Info currently not available ***").append(LINE_SEP);
				return sb.toString();
			}
			// The key table and ObjectName are built once, giving domain Catalina with keys
			// name=jk-8009 and type=ThreadPool.
			if (threadPoolObjectName == null) {
				threadPoolMBeanID.put("name", "jk-8009");
				threadPoolMBeanID.put("type", "ThreadPool");				
				threadPoolObjectName = ObjectName.getInstance(domain, threadPoolMBeanID);
			}
			
			if(logger.isDebugEnabled())
				logger.debug("+++ getThreadPoolInfo(): ThreadPoolObjectName: " + threadPoolObjectName);
			
	 		// If no such MBean is registered this call throws; the catch below logs it and appends
	 		// a problem line in place of the figures.
	 		mBeanInfo = mbs.getMBeanInfo(threadPoolObjectName);
	 				 		
	 		// Only the two named attributes are read, in the order the MBean lists them; if
	 		// neither exists the section is just the heading.
	 		for(MBeanAttributeInfo ai: mBeanInfo.getAttributes()) {		 					 			
	 			if (ai.getName().equals(THREAD_POOL_CURR_BUSY_ATTRIBUTE)) {
	 				String threadsBusyCount = mbs.getAttribute(threadPoolObjectName, ai.getName()).toString();
	 				sb.append(ai.getName()).append(": ").append(threadsBusyCount).append(LINE_SEP);
	 			}
	 			if (ai.getName().equals(THREAD_POOL_CURR_COUNT_ATTRIBUTE)) {
		 			String threadsCurrentCount = mbs.getAttribute(threadPoolObjectName, ai.getName()).toString();
	 				sb.append(ai.getName()).append(": ").append(threadsCurrentCount).append(LINE_SEP);		 				
	 			}
	 		}
		}
		catch (Throwable t) {
			logger.error("Problem encountered accessing ThreadPool MBean", t);
			sb.append("Problem encountered accessing ThreadPool MBean");
		}
    	
    	return sb.toString();	    		
	}

	
	
}
