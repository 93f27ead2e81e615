package app.server;

import apdu.Packet;

/**
 * <p>
 * 命令处理器
 * 
 */
public interface Handler
{

	/**
	 * 处理一条消息
	 * @param request 消息请求
	 * @return 消息相应
	 */
	Packet handle(Packet request);
}
