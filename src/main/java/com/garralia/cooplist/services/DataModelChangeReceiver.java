/*
 * Receives the data-model-change broadcast and passes it on by calling onDataModelChange, but only
 * when the receiving context implements the nested callback interface.
 */
package com.garralia.cooplist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataModelChangeReceiver extends BroadcastReceiver {
    public DataModelChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof DataModelChangeReceiverInterface) {
            ((DataModelChangeReceiverInterface) context).onDataModelChange();
        }
    }

    /**
     * This is the action string SyncService broadcasts when a download step altered local data.
     */
    public static final String INTENT_NAME = "DATAMODEL_CHANGE_EVENT";

    public interface DataModelChangeReceiverInterface {
        public void onDataModelChange();
    }
}
