package com.mellemex.cloud.common;

/**
 * Declares a codec that encrypts a command, subcommand and payload, and decrypts the reverse.
 */
public interface IAsiaInfoEncoder {
	byte[] encrypt(int cmd, int sub, byte[] toData);
	byte[] decrypt(byte[] fromData);
}
