// Stand-in for the unserved greenDAO MigrationHelper library (com.github.yuweiguocn:GreenDaoUpgradeHelper): keeps table rows across a drop-and-recreate upgrade.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Copy every existing table aside before the listener drops them.
        List<String> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                String temp = quote(table + "_TEMP");
                db.execSQL("DROP TABLE IF EXISTS " + temp);
                db.execSQL("CREATE TEMP TABLE " + temp + " AS SELECT * FROM " + quote(table));
                copied.add(table);
            }
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (String table : copied) {
            String temp = table + "_TEMP";
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(temp) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }

            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String value;
                    if (oldColumns.contains(name)) {
                        value = quote(name);
                    } else if (cursor.getInt(cursor.getColumnIndex("notnull")) != 0
                            && cursor.isNull(cursor.getColumnIndex("dflt_value"))) {
                        // New NOT NULL column without default: fill in a neutral value.
                        value = fallback(cursor.getString(cursor.getColumnIndex("type")));
                    } else {
                        continue; // new nullable or defaulted column keeps its default
                    }
                    if (into.length() > 0) {
                        into.append(", ");
                        select.append(", ");
                    }
                    into.append(quote(name));
                    select.append(value);
                }
            } finally {
                cursor.close();
            }

            if (into.length() > 0) {
                db.execSQL("INSERT INTO " + quote(table) + " (" + into + ") SELECT " + select
                        + " FROM " + quote(temp));
            }
            db.execSQL("DROP TABLE " + quote(temp));
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String fallback(String type) {
        String upper = type == null ? "" : type.toUpperCase();
        return upper.contains("CHAR") || upper.contains("CLOB") || upper.contains("TEXT") ? "''" : "0";
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
