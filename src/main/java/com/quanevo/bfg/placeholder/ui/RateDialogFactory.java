/*
 * Picks the rating implementation for the current store platform once, in the constructor: the
 * activity dialog for Google Play and Amazon, and the broadcast review flow for Galaxy Store.
 */
package com.quanevo.bfg.placeholder.ui;

import com.quanevo.bfg.placeholder.StorePlatform;

public class RateDialogFactory {
    private final RateDialogInterface m_RateDialogInterface;

    public RateDialogFactory(){
        switch (StorePlatform.INSTANCE.getStorePlatformType()) {
            case GOOGLE_PLAY:
            case AMAZON_APPSTORE:
                m_RateDialogInterface =  new RateAppDialog();
                break;
            case GALAXY_STORE:
                m_RateDialogInterface =  new GalaxyStoreReviewDialog();
                break;
            default:
                // Other platforms get no dialog, and StartRateDialogActivity then does nothing.
                m_RateDialogInterface = null;
                break;
        }
    }

    public void StartRateDialogActivity() {
        if(m_RateDialogInterface != null) {
            m_RateDialogInterface.startRateDialog();
        }
    }
}
