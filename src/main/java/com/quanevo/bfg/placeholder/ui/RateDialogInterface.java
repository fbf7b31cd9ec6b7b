/*
 * Common entry point the factory calls to begin a platform's rating flow.
 */
package com.quanevo.bfg.placeholder.ui;

public interface RateDialogInterface {
    void startRateDialog();
}
