package app.server;

import apdu.Packet;

/**
 * <p>
 * 连接验证器
 * 
 */
public interface Validator
{

	/**
	 * 验证操作
	 * @param request 操作请求
	 * @return 0表示通过，其他为错误代码
	 */
	int verify(Packet request);
}
