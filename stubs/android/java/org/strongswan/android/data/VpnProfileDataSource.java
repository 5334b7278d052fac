// Stand-in for strongSwan's profile database: a table of profiles in "strongswan.db".
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class VpnProfileDataSource {
    private static final String TABLE = "vpnprofile";
    private static final String[] COLUMNS = {"_id", "_uuid", "name", "gateway", "vpn_type", "username", "password"};
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public VpnProfileDataSource(Context context) {
        helper = new SQLiteOpenHelper(context, "strongswan.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _uuid TEXT UNIQUE, "
                        + "name TEXT, gateway TEXT, vpn_type TEXT, username TEXT, password TEXT)");
            }

            // This upgrade hook does nothing and the schema stays at version 1, unlike
            // strongSwan's helper, which migrates older profile tables.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public VpnProfileDataSource open() {
        if (db == null) db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
        db = null;
    }

    /** Stores the profile and sets its row id; null when the insert fails. */
    public VpnProfile insertProfile(VpnProfile profile) {
        ContentValues v = new ContentValues();
        v.put("_uuid", profile.getUUID().toString());
        v.put("name", profile.getName());
        v.put("gateway", profile.getGateway());
        v.put("vpn_type", profile.getVpnType() == null ? null : profile.getVpnType().name());
        v.put("username", profile.getUsername());
        v.put("password", profile.getPassword());
        long id = db.insert(TABLE, null, v);
        if (id < 0) return null;
        profile.setId(id);
        return profile;
    }

    public VpnProfile getVpnProfile(UUID uuid) {
        try (Cursor c = db.query(TABLE, COLUMNS, "_uuid = ?", new String[]{uuid.toString()}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            VpnProfile p = new VpnProfile();
            p.setId(c.getLong(0));
            p.setUUID(UUID.fromString(c.getString(1)));
            p.setName(c.getString(2));
            p.setGateway(c.getString(3));
            p.setVpnType(c.isNull(4) ? null : VpnType.valueOf(c.getString(4)));
            p.setUsername(c.getString(5));
            p.setPassword(c.getString(6));
            return p;
        }
    }
}
