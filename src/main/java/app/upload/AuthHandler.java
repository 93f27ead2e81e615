/*
 * Checks that a JSON request carries the expected check code. Subclasses supply a plain text and
 * the two halves of a key. The plain text is encrypted with DES under that key, the ciphertext is
 * hashed with MD5, and the result must equal the packet's key value. verify returns 0 on a match,
 * 1 for a malformed request and 2 for a wrong or uncomputable code.
 */
package app.upload;

import apdu.JsonPacket;
import apdu.Packet;
import app.server.Validator;
import com.renletro.foundation.utils.MD5Encryptor;
import com.renletro.idcardreader.util.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * <p>
 * 该抽象类实现了验证器接口，完成服务器身份注册时识别连接合法性
 * 
 */
public abstract class AuthHandler implements Validator
{

	/**
	 * 获取摘要串
	 * @return 摘要，失败时为null
	 */
	private String computeDigest(Packet request)
	{
		try
		{
			//读取转换的密文
			SecureRandom sr = new SecureRandom();
			// The key is the prefix and suffix joined together. DESKeySpec reads the first 8 bytes
			// of the result and throws InvalidKeyException if there are fewer than 8.
			DESKeySpec dks = new DESKeySpec((getKeyPrefix() + getKeySuffix()).getBytes());
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			byte checkMessage[] = getPlainText().getBytes();
			//业务数据
			byte data[] = cipher.doFinal(checkMessage);
			// The ciphertext is turned into a String with the platform charset before hashing, so
			// the expected code depends on the same conversion being used on the other side.
			return MD5Encryptor.encrypt(new String(data));
		}
		catch (InvalidKeyException e)
		{
			Logger.error("", e);
		}
		catch (NoSuchPaddingException e)
		{
			Logger.error("", e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger.error("", e);
		}
		catch (InvalidKeySpecException e)
		{
			Logger.error("", e);
		}
		catch (IllegalBlockSizeException e)
		{
			Logger.error("", e);
		}
		catch (BadPaddingException e)
		{
			Logger.error("", e);
		}
		// Every checked crypto failure is only logged and ends here. verify treats the resulting
		// null as a mismatch and returns 2.
		return null;
	}

	public final int verify(Packet request)
	{
		// A request without a target connection, or one that is not a JsonPacket, is rejected with
		// 1 before any cryptography runs.
		if (request.getTarget() == null)
		{
			return 1;
		}

		if (!(request instanceof JsonPacket))
		{
			return 1;
		}

		JsonPacket bm = (JsonPacket) request;
		//没有校验码的包视为非法
		String code = bm.getKey();
		if (code == null || code.isEmpty())
		{
			return 1;
		}

		// The digest is built only from the subclass strings, so its value is the same for every
		// request handled by a given subclass.
		String digest = computeDigest(request);
		if (digest == null || !digest.equals(code))
		{
			return 2;
		}

		return 0;
	}

	/**
	 * 将要被加密的明文
	 * @return 明文
	 */
	abstract String getPlainText();

	/**
	 * 获取密钥前半组
	 * @return 密钥前半部分
	 */
	abstract String getKeyPrefix();

	/**
	 * 获取密钥后半组
	 * @return 密钥后半部分
	 */
	abstract String getKeySuffix();

}
