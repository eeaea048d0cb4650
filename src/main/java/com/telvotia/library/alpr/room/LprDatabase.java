/*
 * Declares a Room database that holds only LprCacheEntity, at schema version 1 and with no
 * exported schema. LprDatabase_Impl supplies lprDao and the table setup, and the Companion exposes
 * the file name lpr_db.
 */
package com.telvotia.library.alpr.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.LprDao;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Database(entities = {LprCacheEntity.class}, version = 1, exportSchema = false)
public abstract class LprDatabase extends RoomDatabase {
   public static final LprDatabase.Companion Companion = new LprDatabase.Companion(null);

   private static final String DATABASE_NAME = "lpr_db";

   public abstract LprDao lprDao();

   public LprDatabase() {
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The marker argument is ignored, and the static Companion field passes null for it.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final String getDATABASE_NAME() {
         return LprDatabase.DATABASE_NAME;
      }
   }
}
