/*
 * Holds the launcher screen back until the hub's nodes and settings are stored, then adds the
 * full-screen history once. onCreate runs the readiness check itself after connecting. The store
 * may already be filled by an earlier socket that is still open, and then connect sends nothing
 * and no new 'all' answer arrives. Each later broadcast reruns the same check.
 */
package com.torvevan.homee.smartphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.torvevan.homee.smartphone.fragments.EnergyManagement.History;
import com.torvevan.homee.smartphone.fragments.EnergyManagement.HistoryFullScreen;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Defines;

/**
 * The launcher activity. It connects to the hub and, once the hub's nodes and settings are stored,
 * shows HistoryFullScreen for the day in the "from" extra (epoch seconds), in the view that the
 * "view" extra names: production unless it says consumption.
 */
public class StartActivity extends FragmentActivity {
    /**
     * Set when the fragment is added; it blocks a second add and a second unregisterReceiver,
     * which throws for a receiver that is no longer registered.
     */
    private boolean historyShown;

    private final BroadcastReceiver hubDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showHistoryOnceHubDataStored();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or any other 'view' extra yields production; only the exact text consumption
        // selects the other view.
        History.setProductionBoolean(!"consumption".equals(getIntent().getStringExtra("view")));
        registerReceiver(hubDataReceiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER));
        APICoreCommunication.getAPIReference(this).connect();
        showHistoryOnceHubDataStored();
    }

    private void showHistoryOnceHubDataStored() {
        APILocalData localData = APILocalData.getAPILocalDataReference(this);
        if (!historyShown && localData.getNodes() != null && localData.getHomeeSettings() != null) {
            historyShown = true;
            unregisterReceiver(hubDataReceiver);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFullScreen()).commit();
        }
    }
}
