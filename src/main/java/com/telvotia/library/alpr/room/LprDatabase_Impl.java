/*
 * Implements LprDatabase for a single lpr_records table. Method h wraps a callback that creates,
 * drops, opens and checks that table, together with two hash strings, and returns what config.a
 * produces from it. The other overrides declare empty shadow-table, view, converter-spec and
 * migration collections, apart from LprDao's converters. lprDao builds at most one LprDao_Impl per
 * database object.
 */
package com.telvotia.library.alpr.room;

import androidx.room.g0_2;
import androidx.room.h0_2;
import androidx.room.i_2;
import androidx.room.o_2;

import dao.LprDao;
import dao.LprDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m1.j_2;
import m1.k;

public final class LprDatabase_Impl extends LprDatabase {
   private volatile LprDao daoInstance;

   @Override
   protected k h(i_2 config) {
      // The first hash passed after this callback is the same string the create step writes into
      // room_master_table.
      h0_2 openHelperCallback = new h0_2(config, new h0_2.a_2(1) {
         @Override
         public void a(j_2 db) {
            // IF NOT EXISTS makes this a no-op on a file that already has the table; id is the
            // primary key, and all five columns are NOT NULL TEXT.
            db.z("CREATE TABLE IF NOT EXISTS `lpr_records` (`id` TEXT NOT NULL, `vehicle_image` TEXT NOT NULL, `selected_data` TEXT NOT NULL, `output_value` TEXT NOT NULL, `ocr_value` TEXT NOT NULL, PRIMARY KEY(`id`))");
            db.z("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The row with id 42 holds the identity hash, and INSERT OR REPLACE overwrites any
            // earlier row with that id.
            db.z("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3fd1e358e1c23d27be1aaff86948af80')");
         }

         @Override
         public void b(j_2 db) {
            // The table is dropped before db is handed to each h_4 entry, so those entries see it
            // already gone.
            db.z("DROP TABLE IF EXISTS `lpr_records`");
            if (LprDatabase_Impl.this.h_4 != null) {
               int _size = LprDatabase_Impl.this.h_4.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((g0_2.b_2)LprDatabase_Impl.this.h_4.get(_i)).b(db);
               }
            }

         }

         @Override
         protected void c(j_2 db) {
            if (LprDatabase_Impl.this.h_4 != null) {
               int _size = LprDatabase_Impl.this.h_4.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((g0_2.b_2)LprDatabase_Impl.this.h_4.get(_i)).a(db);
               }
            }

         }

         @Override
         public void d(j_2 db) {
            // db is stored in field a before v(db) and the h_4 loop run.
            LprDatabase_Impl.this.a = db;
            LprDatabase_Impl.this.v(db);
            if (LprDatabase_Impl.this.h_4 != null) {
               int _size = LprDatabase_Impl.this.h_4.size();

               for(int _i = 0; _i < _size; ++_i) {
                  ((g0_2.b_2)LprDatabase_Impl.this.h_4.get(_i)).c(db);
               }
            }

         }

         @Override
         public void e(j_2 db) {
         }

         @Override
         public void f(j_2 db) {
            k1.c_2.b(db);
         }

         @Override
         protected h0_2.b_2 g(j_2 db) {
            HashMap<String, k1.f_2.a_2> _columnsLprRecords = new HashMap<>(5);
            // id differs from the other four columns only in the fourth argument, 1 against 0,
            // which matches PRIMARY KEY(`id`) in the create statement.
            _columnsLprRecords.put("id", new k1.f_2.a_2("id", "TEXT", true, 1, null, 1));
            _columnsLprRecords.put("vehicle_image", new k1.f_2.a_2("vehicle_image", "TEXT", true, 0, null, 1));
            _columnsLprRecords.put("selected_data", new k1.f_2.a_2("selected_data", "TEXT", true, 0, null, 1));
            _columnsLprRecords.put("output_value", new k1.f_2.a_2("output_value", "TEXT", true, 0, null, 1));
            _columnsLprRecords.put("ocr_value", new k1.f_2.a_2("ocr_value", "TEXT", true, 0, null, 1));
            HashSet<k1.f_2.b_2> _foreignKeysLprRecords = new HashSet<>(0);
            HashSet<k1.f_2.d_2> _indicesLprRecords = new HashSet<>(0);
            k1.f_2 _infoLprRecords = new k1.f_2("lpr_records", _columnsLprRecords, _foreignKeysLprRecords, _indicesLprRecords);
            k1.f_2 _existingLprRecords = k1.f_2.a(db, "lpr_records");
            // A mismatch returns false with a message naming the table and entity class and
            // listing the Expected and Found descriptions; a match returns true with no message.
            if (!_infoLprRecords.equals(_existingLprRecords)) {
               return new h0_2.b_2(false, "lpr_records(com.telvotia.library.alpr.room.LprCacheEntity).\n Expected:\n" + _infoLprRecords + "\n" + " Found:\n" + _existingLprRecords);
            } else {
               return new h0_2.b_2(true, null);
            }
         }
      }, "3fd1e358e1c23d27be1aaff86948af80", "44ca4b198b846e334090f3e0243f9ccf");
      k.b_2 _sqliteConfig = k.b_2.a(config.b).c(config.c).b(openHelperCallback).a();
      return config.a.a(_sqliteConfig);
   }

   @Override
   protected o_2 g() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // Both maps are empty, and lpr_records is the only table named.
      return new o_2(this, _shadowTablesMap, _viewTables, "lpr_records");
   }

   @Override
   public Set<Class<? extends j1.a_2>> o() {
      return new HashSet<>();
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> p() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      // Only LprDao is registered, mapped to the converter classes that LprDao_Impl reports.
      _typeConvertersMap.put(LprDao.class, LprDao_Impl.getRequiredConverters());
      return _typeConvertersMap;
   }

   @Override
   public LprDao lprDao() {
      // The volatile read lets calls skip the lock once the DAO exists. The second check under the
      // lock stops two threads that both saw null from each building an instance.
      if (this.daoInstance != null) {
         return this.daoInstance;
      } else {
         synchronized (this) {
            if (this.daoInstance == null) {
               this.daoInstance = new LprDao_Impl(this);
            }
            return this.daoInstance;
         }
      }
   }

   @Override
   public List<j1.b_2> j(Map<Class<? extends j1.a_2>, j1.a_2> autoMigrationSpecsMap) {
      return Arrays.asList(new j1.b_2[0]);
   }
}
