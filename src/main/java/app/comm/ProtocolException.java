/*
 * Checked exception whose message is always the fixed text 请求被拒绝.
 */
package app.comm;

/**
 * <p>
 * 协议异常：对方拒绝了请求（回应指令 -2，状态为验证器的错误代码）
 */
public class ProtocolException extends Exception
{
	public ProtocolException()
	{
		super("请求被拒绝");
	}
}
