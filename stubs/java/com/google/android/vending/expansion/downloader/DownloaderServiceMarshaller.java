// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Messages from the client to the service. */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    public static final String PARAM_MESSENGER = "client_messenger";

    /**
     * This proxy can only send client updates, while the library's proxy also sends pause,
     * continue, abort and status requests.
     */
    public static IDownloaderService CreateProxy(Messenger service) {
        return clientMessenger -> {
            Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            Bundle data = new Bundle();
            data.putParcelable(PARAM_MESSENGER, clientMessenger);
            message.setData(data);
            try {
                service.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
