/*
 * Holds two static registries keyed by command byte: validators, which check a request, and
 * handlers, which produce the response. ClientTask first calls validate and, only when that
 * returns 0, calls dispatch. Registering twice for the same command replaces the earlier entry.
 */
package app.server;

import apdu.Packet;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 业务分发器，用来分发业务和验证
 * 
 */
public final class Dispatcher
{

	/**
	 * 处理器队列
	 */
	private static Map handlers = new HashMap();

	/**
	 * 验证器队列
	 */
	private static Map validators = new HashMap();

	/**
	 * 业务分发
	 * @param request 请求业务
	 * @return 响应业务，没有对应处理器时为null
	 */
	public static Packet dispatch(Packet request)
	{
		if (request == null)
		{
			return null;
		}
		// The lookup uses the packet's command as the key in the same map that registerHandler
		// fills.
		Handler handler = (Handler) handlers.get(request.getCommand());
		if (handler == null)
		{
			// When no handler is registered, the result is null, and ClientTask then sends
			// nothing.
			return null;
		}
		return handler.handle(request);
	}
	
	/**
	 * 注册验证器
	 * @param command 注册业务名称
	 * @param validator 验证器
	 */
	public static void registerValidator(byte command, Validator validator)
	{
		validators.put(command, validator);
	}

	/**
	 * 注册处理器
	 * @param command 命令码
	 * @param handler 处理器对象
	 */
	public static void registerHandler(byte command, Handler handler)
	{
		handlers.put(command, handler);
	}

	/**
	 * 校验今次请求的合法性
	 * @param request 请求业务
	 * @return 0表示通过，-1表示请求为空，其他为错误代码
	 */
	public static int validate(Packet request)
	{
		if (request == null)
		{
			return -1;
		}
		Validator validator = (Validator) validators.get(request.getCommand());
		// A command with no validator always passes.
		return validator == null ? 0 : validator.verify(request);
	}
}
