/*
 * The card operations that can be requested: read the number, read the info, write, or erase.
 */
package com.mellemex.cloud.common.enumerate;

public enum OperateType {
	ReadCardNo, ReadCardInfo, WriteCard, EraseCard
}
