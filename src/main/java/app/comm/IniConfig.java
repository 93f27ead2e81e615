/*
 * Reads settings from a single INI file, service.ini, which is loaded from the working directory
 * once when the class is first used. Callers then look up values by section and key, and get a
 * default back when a value is absent or cannot be used.
 */
package app.comm;

import com.renletro.foundation.utils.IniFile;
import com.renletro.foundation.utils.StringUtil;
import com.renletro.idcardreader.util.Logger;

import java.io.File;

/**
 * <p>
 * INI文件访问
 * 
 */
public final class IniConfig
{

	/**
	 * 配置文件
	 */
	private static final IniFile iniConfig = new IniFile(false);
	
	/**
	 * The load runs once, during class initialisation. If the file is missing or unreadable, the
	 * error is only logged and the class stays usable.
	 */
	static
	{
		try
		{
			iniConfig.load(new File("service.ini"));
		}
		catch (Exception e)
		{
			Logger.error("", e);
		}
	}
	
	/**
	 * 读取整数配置
	 * @param session	小节名称
	 * @param key		键名称
	 * @param defaultValue 无法解析时的默认值
	 * @return 配置值
	 */
	public static Integer getInt(String session, String key, int defaultValue)
	{
		// An empty default is passed so that a missing key falls through to the integer
		// conversion.
		final String value = getString(session, key, "");
		final Integer intValue = StringUtil.toInteger(value);
		// If the conversion gives null, for example because the key is missing, the caller's
		// default is returned instead.
		return intValue != null ? intValue : defaultValue;
	}

	/**
	 * 读取字符串配置
	 * @param session	小节名称
	 * @param key		键名称
	 * @param defaultValue 默认值
	 * @return 配置值
	 */
	public static String getString(String session, String key, String defaultValue)
	{
		return iniConfig.getValue(session, key, defaultValue);
	}
}
