/*
 * OTG reader with a single operation, which reads the card.
 */
package sunrise.otg;

/**
 * OTG读卡器
 */
public interface ISRotgCardReader {

	void readCard();
}
