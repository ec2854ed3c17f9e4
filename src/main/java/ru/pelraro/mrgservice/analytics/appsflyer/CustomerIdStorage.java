/*
 * Stores one customer user id string in a private SharedPreferences file and reads it back. The
 * getter returns null until an id is set, and each call reopens the preferences from the stored
 * context.
 */
package ru.pelraro.mrgservice.analytics.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomerIdStorage {
    private Context context;

    public CustomerIdStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("mrgs.analytics.appsflyer", Context.MODE_PRIVATE);
    }

    public String getCustomerUserId() {
        return getSharedPreferences().getString("customerUserId", null);
    }

    public void setCustomerUserId(String id) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate read already sees the new id.
        getSharedPreferences().edit().putString("customerUserId", id).apply();
    }
}
