/*
 * Abstraction over a card link: sends raw command bytes, returns raw reply bytes, powers card on.
 */
package card;

public abstract interface CardChannel
{
	public abstract byte[] transmitCard(byte[] command);
 
	public abstract boolean cardPowerOn();
}
