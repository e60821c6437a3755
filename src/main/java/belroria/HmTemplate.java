package belroria;

import belroria.util.VelocityTemplateFilePathManager;

import java.util.Hashtable;

/** One hm_*.html step template: a Velocity template below the web base ($problemtext, $stepnumber, $steptext). */
public class HmTemplate {

	String _path;

	public HmTemplate(String path) {
		_path = path;
	}

	/**
	 * Processes the template on every call; repl supplies the Velocity variables.
	 */
	public String getProcessedText(Hashtable repl) throws Exception {
		return VelocityTemplateFilePathManager.getInstance().processTemplate(_path, repl);
	}
}
