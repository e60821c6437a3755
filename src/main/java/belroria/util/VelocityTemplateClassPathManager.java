/*
 * Builds one shared Velocity engine that looks templates up on the classpath, and renders named
 * templates with values from a map. getInstance creates it on first use, and close drops the
 * engine.
 */
package belroria.util;

import belroria.BelroRiaException;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

/** Manages a shared velocity engine.
 * 
 * Velocity templates are found in the classpath.
 * 
 */
public class VelocityTemplateClassPathManager 
{
	private static VelocityTemplateClassPathManager __instance;

	VelocityEngine _velEngine;
	VelocityContext _velContext;

	public static VelocityTemplateClassPathManager getInstance() throws BelroRiaException
	{
		if (null == __instance) 
		{
			__instance = new VelocityTemplateClassPathManager();
		}
		return __instance;
	}
	
	protected VelocityTemplateClassPathManager()
		throws BelroRiaException
	{
		try
		{
			_velEngine = new VelocityEngine();
			// Replacing the class of the default 'file' loader makes plain template names resolve
			// as classpath resources.
			_velEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			// Loop counters in templates start at 0.
			_velEngine.setProperty("directive.foreach.counter.initial.value",new Integer(0));
			_velEngine.init();
		}
		catch (Exception e)
		{
			throw new BelroRiaException(e, "Could not initialize velocity template reader");
		}
	}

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
	 * Map keys become template variables. The engine must still be set, so this fails once close
	 * has run on this instance.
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
