package com.kaeridcard.client;

/** Stand-in for the Kaer KT8000 SDK's callback (the SDK is not to be had): see BtReaderClient. */
public interface IClientCallBack {
    void onIddataHandle(IdCardItem iddata);

    void onBtState(boolean is_connect);
}
