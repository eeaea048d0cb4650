package com.telvotia.library.alpr.room;

import androidx.room.g0_2;

import dao.LprDao;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Room database with a single DAO. Companion exposes the file name "lpr_db".
 */
public abstract class LprDatabase extends g0_2 {
   public static final LprDatabase.Companion Companion = new LprDatabase.Companion(null);

   private static final String DATABASE_NAME = "lpr_db";

   public abstract LprDao lprDao();

   public LprDatabase() {
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The argument is ignored. This constructor only delegates to the private one.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final String getDATABASE_NAME() {
         return LprDatabase.DATABASE_NAME;
      }
   }
}
