/*
 * Keeps one shared Velocity engine that loads templates from files under the configured web base
 * directory and renders them with values from a map. getInstance builds it on first use.
 * Construction failures, including an unreadable base setting, surface as BelroRiaException.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

/** Manages a shared velocity engine.
 * 
 * Velocity templates are loaded from the file system,
 * below the belroria web base directory.
 * 
 */
public class VelocityTemplateFilePathManager 
{
	private static VelocityTemplateFilePathManager __instance;

	VelocityEngine _velEngine;
	VelocityContext _velContext;

	public static VelocityTemplateFilePathManager getInstance() throws BelroRiaException
	{
		if (null == __instance) 
		{
			__instance = new VelocityTemplateFilePathManager();
		}
		return __instance;
	}
	
	protected VelocityTemplateFilePathManager()
		throws BelroRiaException
	{
		try
		{
			_velEngine = new VelocityEngine();
			String velocityLoadDir = 
				BelroRiaProperties.getInstance().getBelroRiaWebBase();
			SbLogger.postMessage("Using '" + velocityLoadDir + "' for velocity templates", "velocity");
			_velEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.FileResourceLoader");
			// Names passed to processTemplate resolve relative to this directory, e.g.
			// 'mail/note.vm' under the web base.
			_velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
			// Loop counters in templates start at 0, matching the other Velocity managers.
			_velEngine.setProperty("directive.foreach.counter.initial.value",new Integer(0));
			_velEngine.init();
		}
		catch (Exception e)
		{
			throw new BelroRiaException(e, "Could not initialize velocity template reader");
		}
	}

	/**
	 * Only drops the engine; __instance still refers to this object.
	 */
	public void close()
	{
		try
		{
			_velEngine = null;
		}
		catch (Exception e)
		{
			SbLogger.postMessage(e);
		}
	}

	/**
	 * Map keys become template variables. The engine must still be set, so calls after close fail.
	 */
	public String processTemplate(String templateName, Map mapIn) throws Exception
	{
		VelocityContext context = new VelocityContext(mapIn);

		Template template = _velEngine.getTemplate(templateName);
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		String templateString = writer.toString();
		return templateString;
		
	}

}
