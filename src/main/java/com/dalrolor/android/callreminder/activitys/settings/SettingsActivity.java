/*
 * Loads the settings map once in onCreate and hands that same map to every custom component in the
 * layout, so each component's choices are written straight into it. The map is written back to
 * persistence only in onBackPressed.
 */
package com.dalrolor.android.callreminder.activitys.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.activitys.settings.components.ButtonACW;
import com.dalrolor.android.callreminder.activitys.settings.components.ButtonACWCloseTime;
import com.dalrolor.android.callreminder.persistence.PersistenceController;

import java.util.Map;

public class SettingsActivity extends Activity {

    private Map<String, String> settingsHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsHolder = PersistenceController.loadValuesOfSettings(getApplicationContext());
        configureActivityLayout();
    }

    private void configureActivityLayout() {
        // Each layer view must implement CustomUIComponent, or the cast fails.
        setContentView(R.layout.settings_activity);

        ((CustomUIComponent) findViewById(R.id.layer_02)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_12)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_03)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_04)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_05)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_06)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_07)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_08)).setSettingsHolder(settingsHolder);
        ((CustomUIComponent) findViewById(R.id.layer_09)).setSettingsHolder(settingsHolder);

        // layer_11 is looked up by its concrete type because layer_10 needs a reference to it, so
        // it can enable or disable it when its own choice changes.
        ButtonACWCloseTime layer11 = (ButtonACWCloseTime) findViewById(R.id.layer_11);
        layer11.setSettingsHolder(settingsHolder);

        ButtonACW layer10 = (ButtonACW) findViewById(R.id.layer_10);
        layer10.setSettingsHolder(settingsHolder);
        // This link must be in place before any selection reaches layer_10, because its
        // onNewSelection calls the close button directly.
        layer10.setACWCloseButton(layer11);
    }

    @Override
    public void onBackPressed() {
        // Saving runs before super because the default back handling finishes the activity.
        PersistenceController.saveSettingsValues(this, settingsHolder);
        super.onBackPressed();
    }
}
