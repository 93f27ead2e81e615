package app.comm;

import app.env.ReaderParams;

/**
 * <p>
 * 交换密钥信息
 * 
 */
public class ClientContext
{

	/**
	 * @param keyInfo　加密器参数
	 */
	public ClientContext(ReaderParams keyInfo)
	{
	}
}
