/*
 * Two-way byte transform applied by Connection: encrypt in send, decrypt in receiveMessage.
 */
package app.crypto;

/**
 * <p>
 * 数据加密器：Connection 发送前加密、接收后解密数据内容
 */
public interface Encryptor
{
	byte[] decrypt(byte[] data);

	byte[] encrypt(byte[] data);
}
