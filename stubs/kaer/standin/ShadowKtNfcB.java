package kaer.standin;

import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for the phone's NFC-B channel to a card on the antenna: a Robolectric shadow of NfcB
 * (register it with @Config(shadows=...)). transceive passes the APDU to the StandInIdCard whose
 * tag this is, and throws TagLostException once the card is taken away.
 */
@Implements(NfcB.class)
public class ShadowKtNfcB extends ShadowBasicTagTechnology {
    @RealObject
    private NfcB real;

    /**
     * There is no check that connect() was called; Android throws IllegalStateException in that
     * case.
     */
    @Implementation
    protected byte[] transceive(byte[] data) throws TagLostException {
        StandInIdCard card = StandInIdCard.onAntenna(real.getTag().getId());
        if (card == null || !card.present) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(data);
    }
}
