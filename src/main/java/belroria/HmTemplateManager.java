/*
 * Keeps one shared cache from template path to HmTemplate, checking the file below the web base
 * only when a path is first requested, so a template removed later is still served until flush.
 */
package belroria;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Finds the step templates (hm_*.html) in a template directory below the web base;
 *  no directory means the default tutor template directory. */
public class HmTemplateManager {

	static HmTemplateManager __instance;

	public static synchronized HmTemplateManager getInstance() {
		if (__instance == null)
			__instance = new HmTemplateManager();
		return __instance;
	}

	public static HmTemplate getTemplate(String templateDir, String fileName) throws BelroRiaException {
		return getInstance().getTemplateAux(templateDir, fileName);
	}

	Map<String, HmTemplate> _templates = new HashMap<String, HmTemplate>();

	synchronized HmTemplate getTemplateAux(String templateDir, String fileName) throws BelroRiaException {
		// Substituting the default before building the key makes a null, empty or explicit default
		// directory share one cache entry.
		if (templateDir == null || templateDir.length() == 0)
			templateDir = BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate();
		// For example "tpl" and "hm_step.html" give the key "tpl/hm_step.html".
		String path = templateDir + "/" + fileName;
		HmTemplate template = _templates.get(path);
		if (template == null) {
			if (!new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), path).exists())
				throw new BelroRiaException("Template not found: '" + path + "'");
			template = new HmTemplate(path);
			_templates.put(path, template);
		}
		return template;
	}

	public synchronized void flush() {
		_templates.clear();
	}
}
