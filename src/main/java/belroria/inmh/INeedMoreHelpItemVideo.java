/*
 * A video help item that turns its file key into a VideoSet when constructed. getFile then reports
 * the set's video parts instead of the raw key, and returns an empty string if that fails.
 */
package belroria.inmh;

import belroria.thinkwell.VideoSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class INeedMoreHelpItemVideo extends INeedMoreHelpItem {
	VideoSet videoSet;
	Logger _logger = LoggerFactory.getLogger(INeedMoreHelpItemVideo.class);

	public INeedMoreHelpItemVideo() {
	}
	
	public INeedMoreHelpItemVideo(String file, String title) {
		super("video", file, title);
		try {
		    // On failure videoSet stays null, so getFile later catches the resulting exception and
		    // returns "".
		    videoSet = VideoSet.createVideoSetFrom(file);
		} catch (Exception e) {
			_logger.info("Could not create new INMH video object",e);
		}
	}
	
	@Override
	public String getTitle() {
		return super.getTitle();
	}
	
	/**
	 * get description of Video parts in INMH format
	 */
	@Override
	public String getFile() {
		try {
			return videoSet.getVideoParts();
		} catch (Exception e) {
			_logger.info("Error getting Video INMH information",e);
			return "";
		}
	}

}
