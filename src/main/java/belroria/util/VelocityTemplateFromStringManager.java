/*
 * Renders Velocity template text supplied by the caller, with values from a map, through one
 * shared engine. getInstance is synchronized, so concurrent first calls build only one engine.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

/** Manages a shared velocity engine.
 * 
 * Velocity templates are parsed from the passed in string
 * 
 */
public class VelocityTemplateFromStringManager 
{
	private static VelocityTemplateFromStringManager __instance;

	VelocityEngine _velEngine;
	VelocityContext _velContext;

	public static synchronized VelocityTemplateFromStringManager getInstance() throws BelroRiaException
	{
		if (null == __instance) 
		{
			__instance = new VelocityTemplateFromStringManager();
		}
		return __instance;
	}
	
	protected VelocityTemplateFromStringManager()
		throws BelroRiaException
	{
		try
		{
			_velEngine = new VelocityEngine();
			BelroRiaProperties.getInstance().getBelroRiaWebBase();
			// No resource loader is configured, since templates arrive as strings rather than
			// being loaded by name.
			_velEngine.setProperty("directive.foreach.counter.initial.value",new Integer(0));
			_velEngine.init();
		}
		catch (Exception e)
		{
			throw new BelroRiaException(e, "Could not initialize velocity template reader");
		}
	}

	/**
	 * Drops the engine without clearing __instance, so later processTemplate calls on this object
	 * fail.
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

	public String processTemplate(String templateText, Map mapIn) throws Exception
	{
		VelocityContext context = new VelocityContext(mapIn);
		StringWriter writer = new StringWriter();
		// 'LOG' is the name Velocity gives this template in its log and error messages.
		_velEngine.evaluate(context, writer, "LOG", templateText);
		return writer.getBuffer().toString();		
	}

}
