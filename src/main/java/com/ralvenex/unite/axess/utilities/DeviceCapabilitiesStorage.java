/*
 * Stores device capabilities in a private SharedPreferences file named "capabilities", one entry
 * per capability, keyed by its name and holding its Gson JSON. add writes one entry, list reads
 * every entry back and deserialises it, and clear empties the file. Writes use commit, so they are
 * finished before the method returns.
 */
package com.ralvenex.unite.axess.utilities;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvenex.unite.dm.DeviceCapabilityObject;
import com.ralvenex.unite.utilities.MyLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DeviceCapabilitiesStorage {
    private static final String CAPABILITIES = "capabilities";
    private final static String TAG = DeviceCapabilitiesStorage.class.getSimpleName();

    private DeviceCapabilitiesStorage() {
    }

    public static void clear(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CAPABILITIES, MODE_PRIVATE);
        // commit writes synchronously, so a list call made right after this returns an empty list.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Add a capability to storage
     *
     * @param context            Context
     * @param capabilityToStore  DeviceCapabilityObject
     */
    public static void add(@NonNull Context context, @Nullable DeviceCapabilityObject capabilityToStore) {
        if (capabilityToStore == null)
            return;

        SharedPreferences sharedPreferences = context.getSharedPreferences(CAPABILITIES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(capabilityToStore);
        // The capability name is the key, so adding a capability whose name is already stored
        // replaces the earlier JSON; the store holds at most one entry per name.
        editor.putString(capabilityToStore.getName(), json);

        //commit to confirm the persistence of the key
        editor.commit();
    }

    /**
     * Get list of capabilities from storage
     *
     * @param context Context
     * @return List DeviceCapabilityObject
     */
    @NonNull
    public static List<DeviceCapabilityObject> list(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CAPABILITIES, MODE_PRIVATE);
        // getAll gives no ordering guarantee, so the returned list does not follow the order in
        // which capabilities were added.
        Map<String, ?> storedMap = sharedPreferences.getAll();
        List<DeviceCapabilityObject> deviceCapabilityObjects = new ArrayList<>();
        for (Map.Entry<String, ?> entry : storedMap.entrySet()) {
            try {
                Gson gson = new Gson();
                DeviceCapabilityObject capabilityObj = gson.fromJson((String) entry.getValue(), DeviceCapabilityObject.class);
                deviceCapabilityObjects.add(capabilityObj);
            } catch (ClassCastException ce) {
                MyLog.e(TAG, "Found value that is not string!", ce);
            }
        }

        return deviceCapabilityObjects;
    }
}
