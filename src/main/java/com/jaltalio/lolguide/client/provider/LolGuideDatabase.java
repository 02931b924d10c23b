/*
 * Creates, migrates and exports the app's single SQLite file, lolguide.db, through Android's
 * SQLiteOpenHelper. getInstance hands out one shared helper. onCreate runs every CREATE TABLE
 * builder and then every CREATE INDEX builder, and each statement uses IF NOT EXISTS, so onUpgrade
 * and onDowngrade can call it again after migrateSchema to add only what is missing. migrateSchema
 * rebuilds champion_guide when it still has an old column, empties rune and rune_price when they
 * hold duplicate keys, and clears banner rules from databases older than version 6. Static helpers
 * build the file path, copy the file to external storage and probe for tables and columns.
 */
package com.jaltalio.lolguide.client.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.jaltalio.lolguide.client.support.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LolGuideDatabase extends SQLiteOpenHelper {
	
	/**
	 * Shared helper, created lazily by getInstance. It is volatile so that, under double-checked
	 * locking, a thread that reads it as non-null also sees a fully constructed object.
	 */
	private static volatile LolGuideDatabase instance = null;
	
	/**
	 * Returns the one helper for the process and builds it on the first call. The outer null check
	 * skips the lock once the helper exists. The inner check, made while holding the class lock,
	 * stops two threads that both saw null from each building a helper. Only the first caller's
	 * context is ever used; later contexts are ignored.
	 */
	public static LolGuideDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (LolGuideDatabase.class) {
				if (instance == null) {
					instance = new LolGuideDatabase(context);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Application context captured in the constructor. removeDuplicateRunes and
	 * removeDuplicateRunePrices run only while it is non-null.
	 */
	private Context appContext = null;
	
	/**
	 * Private, so getInstance is the only way to get a helper. Passes the file name lolguide.db, a
	 * null cursor factory (the default) and schema version 10. SQLiteOpenHelper compares 10 with
	 * the version stored in the file and calls onCreate, onUpgrade or onDowngrade to match. The
	 * name must stay equal to the one getDatabasePath appends.
	 */
	private LolGuideDatabase(Context context) {
		super(context, "lolguide.db", null, 10);
		
		// Keeps the application context rather than the context passed in, so the long-lived
		// singleton holds no reference to an Activity or Service a caller hands it.
		appContext = context.getApplicationContext();
	}

	/**
	 * Builds the full schema. onUpgrade and onDowngrade also call it after migration. Because
	 * every statement uses IF NOT EXISTS, running it on an existing file adds only the missing
	 * tables and indexes and leaves stored rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables come first because each index below needs its table to exist. sale_info and
		// champion_voice get no index from this method; their INTEGER PRIMARY KEY column already
		// gives rowid lookups.
		createTimestampsTable(db);
		
		createChampionTable(db);
		createChampionSkinTable(db);
		createChampionSkinPriceTable(db);
		
		createItemTable(db);
		
		createSummonerSpellTable(db);
		createMasteryTable(db);
		createMasteryTreeTable(db);
		
		createRuneTable(db);
		createRunePriceTable(db);
		
		createRotationTable(db);
		createResourceTable(db);
		
		createSaleInfoTable(db);
		createSaleChampionTable(db);
		createSaleSkinTable(db);

		createBannerRuleTable(db);
		
		createAliasTable(db);
		createChampionGuideTable(db);
		
		createSaleAlarmTable(db);
		
		createChampionVoiceTable(db);
		
		createHotChampionTable(db);
		createHotChampionItemTable(db);
		
		createChampionStatisticsUrlTable(db);
		
		createCounterTable(db);
		createCounterItemTable(db);
		
		createBookmarkTable(db);
		
		// Indexes are built after all tables. A unique index fails to build when its table already
		// holds two rows with the same key, and that failure would abort onCreate. This is why
		// migrateSchema clears duplicate rune and rune_price rows before this point during an
		// upgrade.
		createTimestampsIndex(db);
		
		createChampionIndex(db);
		createChampionSkinIndex(db);
		createChampionSkinPriceIndex(db);
		
		createItemIndex(db);
		
		createSummonerSpellIndex(db);
		createMasteryIndex(db);
		createMasteryTreeIndex(db);
		
		createRuneIndex(db);
		createRunePriceIndex(db);
		
		createRotationIndex(db);
		createResourceIndex(db);
		
		createSaleChampionIndex(db);
		createSaleSkinIndex(db);
		
		createBannerRuleIndex(db);
		
		createAliasIndex(db);
		createChampionGuideIndex(db);
		
		createSaleAlarmIndex(db);
		
		createHotChampionIndex(db);
		createHotChampionItemIndex(db);
		
		createChampionStatisticsUrlIndex(db);
		
		createCounterIndex(db);
		createCounterItemIndex(db);
		
		createBookmarkIndex(db);
	}

	/**
	 * Treats a move to a lower version like an upgrade: migrate, then recreate anything missing.
	 * SQLiteOpenHelper's default onDowngrade throws, so without this override opening a file
	 * stamped with a higher version would fail.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			migrateSchema(db, oldVersion, newVersion);
			
			onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs a banner under the tag PerfectLolGuide at debug level before migrating.
		Logger.debug("PerfectLolGuide", "-----------------------------");
		Logger.debug("PerfectLolGuide", "Database Upgrade");
		Logger.debug("PerfectLolGuide", "-----------------------------");
		
		if (oldVersion != newVersion) {
			// Order matters: migrateSchema must run first. That way champion_guide is already
			// rebuilt and duplicate rune rows are gone before onCreate creates the unique indexes.
			// For example, an upgrade from version 5 to 10 runs all four repairs and then adds
			// every table and index that is still absent.
			migrateSchema(db, oldVersion, newVersion);
			
			onCreate(db);
		}
	}
	
	/**
	 * Runs four repairs in a fixed order. The first three inspect the data before changing
	 * anything and catch and log their own exceptions. migrateBannerRules checks only oldVersion
	 * and has no catch, so an error there propagates out of onUpgrade or onDowngrade.
	 */
	private void migrateSchema(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		migrateChampionGuideTimestamp(db);
		removeDuplicateRunes(db);
		removeDuplicateRunePrices(db);
		migrateBannerRules(db, oldVersion, newVersion);
	}

	// Rebuilds champion_guide when its timestamp column was created as alias_timestamp
	private void migrateChampionGuideTimestamp(final SQLiteDatabase db) {
		// The trigger is a champion_guide table that still has alias_timestamp. columnExists also
		// returns false when the table itself is absent, so a database with no champion_guide
		// skips the rebuild entirely.
		boolean columnExists = columnExists(db, "champion_guide", "alias_timestamp");
		
		if (columnExists) {
			// Rename, recreate, copy and drop form one unit. If any step throws, the catch logs it
			// and endTransaction runs without setTransactionSuccessful, which rolls back every
			// step and leaves the original table in place.
			db.beginTransaction();
			
			try {
				final String RENAME_TEMP = "RENAME_TEMP";
				
				// Moves the old table aside so the name champion_guide is free for the new
				// definition.
				db.execSQL("ALTER TABLE " + "champion_guide" + " RENAME TO " + RENAME_TEMP);
				
				// Creates champion_guide with champion_guide_timestamp in place of
				// alias_timestamp. IF NOT EXISTS does not skip it, because the old table was just
				// renamed away.
				createChampionGuideTable(db);
				createChampionGuideIndex(db);
				
				StringBuilder sb = new StringBuilder();
				// Copies the rows into the new table by explicit column lists, so column order
				// does not matter. The old alias_timestamp values land in
				// champion_guide_timestamp. champion_guide_seq is copied as well, so each row
				// keeps its INTEGER PRIMARY KEY value.
				sb.append("INSERT OR REPLACE INTO ").append("champion_guide").append("(");
				sb.append("champion_guide_seq").append(", ");
				sb.append("champion_guide_region").append(", ");
				sb.append("champion_guide_locale").append(", ");
				sb.append("champion_guide_id").append(", ");
				sb.append("champion_guide_key").append(", ");
				sb.append("champion_guide_title").append(", ");
				sb.append("champion_guide_url").append(", ");
				sb.append("champion_guide_timestamp").append(")").append(" ");
				sb.append("SELECT ");
				sb.append("champion_guide_seq").append(", ");
				sb.append("champion_guide_region").append(", ");
				sb.append("champion_guide_locale").append(", ");
				sb.append("champion_guide_id").append(", ");
				sb.append("champion_guide_key").append(", ");
				sb.append("champion_guide_title").append(", ");
				sb.append("champion_guide_url").append(", ");
				sb.append("alias_timestamp");
				sb.append(" FROM ").append(RENAME_TEMP);
				
				db.execSQL(sb.toString());
				
				// The temporary table is dropped only after the copy has run, inside the same
				// transaction, so a failed copy never loses the old rows.
				db.execSQL("DROP TABLE " + RENAME_TEMP);
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
			finally {
				db.endTransaction();
			}
		}
	}

	// Clears the rune table and its timestamp when duplicate rows exist
	private void removeDuplicateRunes(final SQLiteDatabase db) {
		if (appContext != null) {
			try {
				String query;
				boolean hasDuplicates = false;
				Cursor cursor = null;
				
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT CNT FROM ");
				sb.append("(");
				// Groups rows by the same key the rune unique index uses (region, locale, id), and
				// the outer query keeps only groups with more than one row. For example, rows (r,
				// l, 1), (r, l, 1) and (r, l, 2) form groups of 2 and 1, so one row comes back and
				// hasDuplicates becomes true.
				sb.append("SELECT COUNT(*) CNT FROM ").append("rune").append(" GROUP BY ").append("rune_region").append(", ").append("rune_locale").append(", ").append("rune_id");
				sb.append(")");
				sb.append(" WHERE CNT>1");
				
				query = sb.toString();
				// If the rune table does not exist yet, rawQuery throws. The catch logs it and the
				// upgrade goes on to the next repair.
				cursor = db.rawQuery(query, null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						hasDuplicates = true;	
					}
					
					cursor.close();	
				}
				
				// Deletes every rune row, not just the extra copies, and removes the type-6
				// timestamps row for every region and locale, because the selection filters on
				// type alone. The empty table then lets createRuneIndex succeed in onCreate.
				if (hasDuplicates) {
					db.delete("rune", null, null);
					
					String selection = "timestamps_type=?";
					String[] selectionArgs = { 
							// timestamp type of the rune data
							String.valueOf(6)
					};
					
					db.delete("timestamps", selection, selectionArgs);
				}
			}
			catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
		}
	}

	// Clears the rune_price table and its timestamp when duplicate rows exist
	private void removeDuplicateRunePrices(final SQLiteDatabase db) {
		if (appContext != null) {
			try {
				String query;
				boolean hasDuplicates = false;
				Cursor cursor = null;
				
				StringBuilder sb = new StringBuilder();
				// Same check and clearing as removeDuplicateRunes, applied to rune_price: the key
				// is rune_price_region, rune_price_locale and rune_price_id, and the timestamps
				// rows removed are type 7.
				sb.append("SELECT CNT FROM ");
				sb.append("(");
				sb.append("SELECT COUNT(*) CNT FROM ").append("rune_price").append(" GROUP BY ").append("rune_price_region").append(", ").append("rune_price_locale").append(", ").append("rune_price_id");
				sb.append(")");
				sb.append(" WHERE CNT>1");
				
				query = sb.toString();
				cursor = db.rawQuery(query, null);
				
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						hasDuplicates = true;	
					}
					
					cursor.close();	
				}
				
				if (hasDuplicates) {
					// Empties the whole rune_price table before removing the type-7 timestamps
					// across all regions and locales.
					db.delete("rune_price", null, null);
					
					String selection = "timestamps_type=?";
					String[] selectionArgs = { 
							// timestamp type of the rune price data
							String.valueOf(7)
					};
					
					db.delete("timestamps", selection, selectionArgs);
				}
			}
			catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
		}
	}
	
	// Databases older than version 6 drop their banner rules and the matching timestamp
	private void migrateBannerRules(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Applies only when the stored version is below 6. A file at version 5 upgraded to 10
		// loses all banner_rule rows and every type-12 timestamps row. A file at version 6 or
		// later keeps them. newVersion plays no part in the decision.
		if (oldVersion < 6) {
			db.delete("banner_rule", null, null);
			
			String selection = "timestamps_type=?";
			String[] selectionArgs = { 
					// timestamp type of the banner rule data
					String.valueOf(12)
			};
			
			db.delete("timestamps", selection, selectionArgs);
		}
	}
	

	// Utility
	
	public static String getDatabasePath(Context context) {
		final StringBuilder sb = new StringBuilder();
		
		// API 17 and later read the data directory from ApplicationInfo. Older releases derive it
		// as the parent of getFilesDir(). Either way the result is the data directory followed by
		// /databases/lolguide.db, the default location SQLiteOpenHelper uses for the name given in
		// the constructor.
		if (Build.VERSION.SDK_INT >= 17) {
			sb.append(context.getApplicationInfo().dataDir).append("/databases/");
		}
		else {
			sb.append(context.getFilesDir().getParent()).append("/databases/");
		}
		
		sb.append("lolguide.db");
		
		return sb.toString();
	}
	
	/**
	 * Copies the raw database file to the root of external storage under the given file name, then
	 * stamps the copy's schema version. Failures while opening or copying files reach the caller
	 * as IOException. Failures while stamping the copy are logged and swallowed, so the method can
	 * return normally with an unstamped copy.
	 */
	public static void exportDatabase(final Context context, final String filename) throws IOException {
		SQLiteDatabase db = null;
		
		String path = getDatabasePath(context);
		
		File dbFile = new File(path);
		FileInputStream fis = new FileInputStream(dbFile);
		
		String outputFilePath = Environment.getExternalStorageDirectory() + File.separator + filename;
		
		File outputFile = new File(outputFilePath);
		// Removes any earlier export with the same name before the new copy is written.
		if (outputFile.exists()) {
			outputFile.delete();	
		}
		
		OutputStream output = new FileOutputStream(outputFilePath);

        byte[] buffer = new byte[1024];
        int length;
        
        // read returns -1 at end of file, which ends the loop. Each pass writes only the bytes
        // actually read, so a final partial chunk of, say, 300 bytes is written as 300, not 1024.
        while ((length = fis.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        
        fis.close();
        
        try {

	        int openFlags = SQLiteDatabase.OPEN_READWRITE;
	        
	        db = SQLiteDatabase.openDatabase(outputFilePath, null, openFlags);
	        
	        // Sets user_version on the copy to 1; SQLiteOpenHelper reads this value as the schema
	        // version. A helper built at version 10 that opened this copy would therefore see 1
	        // and run onUpgrade from 1 to 10.
	        db.execSQL("PRAGMA user_version=1");        
        }
        catch (SQLiteException e) {
        	Logger.error("PerfectLolGuide", e);
        }
        finally {
        	// Closes the database only if it was actually opened. If openDatabase threw, db is
        	// still null.
        	if ((db != null) && (db.isOpen())) {
        		db.close();
        	}
        }
	}
	
	/**
	 * Reports whether sqlite_master lists tableName, using the shared helper. getReadableDatabase
	 * may create or migrate the file on first use. Index entries in sqlite_master carry their
	 * table's name in tbl_name, so one table can match several rows; DISTINCT collapses them, and
	 * any match means the table exists. The name is bound as an argument and compared exactly,
	 * case included.
	 */
	public static boolean tableExists(final Context context, final String tableName) {
		boolean ret = false;
		
		SQLiteDatabase db = getInstance(context).getReadableDatabase();
		
		String query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name=?";
		String[] selectionArgs = new String[] {tableName};
		
		Cursor cursor = db.rawQuery(query, selectionArgs);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ret = true;	
			}
			
			cursor.close();	
		}
		
		return ret;
	}
	
	/**
	 * Asks for zero rows, so only the column list comes back; getColumnIndex returns -1 for an
	 * absent name. The table name is concatenated because SQL identifiers cannot be bound as
	 * arguments, so callers must pass a real table name. Any exception, for example from a missing
	 * table, yields false.
	 */
	public static boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName) {
		boolean ret = false;
		
		try {
			String query = "SELECT * FROM " + tableName + " LIMIT 0";
			
			Cursor cursor = db.rawQuery(query, null);
			
			int index = cursor.getColumnIndex(columnName);
			cursor.close();
			
			if (index != -1) {
				ret = true;
			}
		}
		catch (Exception e) {
			// a failing query counts as a missing column
		}
		
		return ret;
	}
	
	
	// DDL
	
	private void createTimestampsTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Holds one last-update time per region, locale and data type. The types used in this
		// class are 6 for runes, 7 for rune prices and 12 for banner rules, as the comments beside
		// those values state.
		sb.append("CREATE TABLE IF NOT EXISTS ").append("timestamps").append(" (");
		
		sb.append("timestamps_region").append(" TEXT, ");
		sb.append("timestamps_locale").append(" TEXT, ");
		sb.append("timestamps_type").append(" INTEGER, ");
		sb.append("timestamps_timestamp").append(" INTEGER");
		
		sb.append(");");
		
		db.execSQL(sb.toString());
	}
	
	private void createTimestampsIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over (region, locale, type), so each data type has at most one timestamp for each
		// region and locale. The migrations delete by type alone, which removes that type's
		// timestamps for all regions at once.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_timestamps_unique").append(" ON ");
		sb.append("timestamps");
	    sb.append(" (");
	    sb.append("timestamps_region").append(" ASC, ");
	    sb.append("timestamps_locale").append(" ASC, ");
	    sb.append("timestamps_type").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//1. Champion
	private void createChampionTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion").append(" (");
		
		sb.append("champion_region").append(" TEXT, ");
		sb.append("champion_locale").append(" TEXT, ");
		sb.append("champion_id").append(" TEXT, ");
		sb.append("champion_key").append(" INTEGER, ");
		sb.append("champion_name").append(" TEXT, ");
		sb.append("champion_title").append(" TEXT, ");
		sb.append("champion_price_rp").append(" INTEGER, ");
		sb.append("champion_price_ip").append(" INTEGER, ");
		sb.append("champion_image").append(" TEXT, ");
		sb.append("champion_tag").append(" TEXT, ");
		sb.append("champion_json").append(" TEXT, ");
		sb.append("champion_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createChampionIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region, locale and id. Inserting the same champion id twice for one region
		// and locale conflicts instead of adding a second row. The same id under another locale is
		// a separate row.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_champion_unique").append(" ON ");
		sb.append("champion");
	    sb.append(" (");
	    sb.append("champion_region").append(" ASC, ");
	    sb.append("champion_locale").append(" ASC, ");
	    sb.append("champion_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//2.1 Champion Skin
	private void createChampionSkinTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion_skin").append(" (");
		
		sb.append("champion_skin_region").append(" TEXT, ");
		sb.append("champion_skin_locale").append(" TEXT, ");
		sb.append("champion_skin_champion_id").append(" TEXT, ");
		sb.append("champion_skin_id").append(" TEXT, ");
		sb.append("champion_skin_name").append(" TEXT, ");
		sb.append("champion_skin_num").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createChampionSkinIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// The key is region, locale and skin id. champion_skin_champion_id is not part of it, so
		// one skin id cannot sit under two different champion ids in the same region and locale.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_champion_skin_unique").append(" ON ");
		sb.append("champion_skin");
	    sb.append(" (");
	    sb.append("champion_skin_region").append(" ASC, ");
	    sb.append("champion_skin_locale").append(" ASC, ");
	    sb.append("champion_skin_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}

	//2.2 ChampionSkinPrice
	private void createChampionSkinPriceTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion_skin_price").append(" (");
		
		// Unlike most tables here, it has no locale column.
		sb.append("champion_skin_price_region").append(" TEXT, ");
		sb.append("champion_skin_price_skin_id").append(" TEXT, ");
		sb.append("champion_skin_price_price_rp").append(" INTEGER, ");
		sb.append("champion_skin_price_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createChampionSkinPriceIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Keyed by region and skin id only, so there is one price row per skin in each region,
		// whatever the locale.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_champion_skin_price_unique").append(" ON ");
		sb.append("champion_skin_price");
	    sb.append(" (");
	    sb.append("champion_skin_price_region").append(" ASC, ");
	    sb.append("champion_skin_price_skin_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//3. Item
	private void createItemTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("item").append(" (");
		
		sb.append("item_region").append(" TEXT, ");
		sb.append("item_locale").append(" TEXT, ");
		sb.append("item_id").append(" TEXT, ");
		sb.append("item_name").append(" TEXT, ");
		sb.append("item_plaintext").append(" TEXT, ");
		sb.append("item_gold_total").append(" INTEGER, ");
		sb.append("item_in_store").append(" INTEGER, ");
		sb.append("item_image").append(" TEXT, ");
		sb.append("item_unusable_map").append(" TEXT, ");
		sb.append("item_tag").append(" TEXT, ");
		sb.append("item_colloq").append(" TEXT, ");
		sb.append("item_fromItem").append(" TEXT, ");
		sb.append("item_json").append(" TEXT, ");
		sb.append("item_timestamp").append(" INTEGER");

		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createItemIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region, locale and id, the same pattern as champion. Other item columns such
		// as item_fromItem are not indexed.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_item_unique").append(" ON ");
		sb.append("item");
	    sb.append(" (");
	    sb.append("item_region").append(" ASC, ");
	    sb.append("item_locale").append(" ASC, ");
	    sb.append("item_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//4. Summoner Spell
	private void createSummonerSpellTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("summoner_spell").append(" (");
		
		// The columns use the prefix summoner_, not summoner_spell_; createSummonerSpellIndex must
		// name them the same way.
		sb.append("summoner_region").append(" TEXT, ");
		sb.append("summoner_locale").append(" TEXT, ");
		sb.append("summoner_id").append(" TEXT, ");
		sb.append("summoner_key").append(" TEXT, ");
		sb.append("summoner_name").append(" TEXT, ");
		sb.append("summoner_image").append(" TEXT, ");
		sb.append("summoner_description").append(" TEXT, ");
		sb.append("summoner_summoner_level").append(" INTEGER, ");
		sb.append("summoner_cooldown").append(" TEXT, ");
		sb.append("summoner_range").append(" TEXT, ");
		sb.append("summoner_modes").append(" TEXT, ");
		sb.append("summoner_json").append(" TEXT, ");
		sb.append("summoner_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createSummonerSpellIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_summoner_spell_unique").append(" ON ");
		sb.append("summoner_spell");
	    sb.append(" (");
	    sb.append("summoner_region").append(" ASC, ");
	    sb.append("summoner_locale").append(" ASC, ");
	    sb.append("summoner_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	
	//5.1 Mastery
	private void createMasteryTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("mastery").append(" (");
		
		sb.append("mastery_region").append(" TEXT, ");
		sb.append("mastery_locale").append(" TEXT, ");
		sb.append("mastery_id").append(" TEXT, ");
		sb.append("mastery_name").append(" TEXT, ");
		sb.append("mastery_rank").append(" INTEGER, ");
		sb.append("mastery_prereq").append(" TEXT, ");
		sb.append("mastery_image").append(" TEXT, ");
		sb.append("mastery_description").append(" TEXT, ");
		sb.append("mastery_json").append(" TEXT, ");
		sb.append("mastery_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createMasteryIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_mastery_unique").append(" ON ");
		sb.append("mastery");
	    sb.append(" (");
	    sb.append("mastery_region").append(" ASC, ");
	    sb.append("mastery_locale").append(" ASC, ");
	    sb.append("mastery_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	//5.2 Mastery Tree
	private void createMasteryTreeTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Stores each mastery's prereq and an integer type. The unique index allows one row per
		// mastery id in each region and locale.
		sb.append("CREATE TABLE IF NOT EXISTS ").append("mastery_tree").append(" (");
		
		sb.append("mastery_tree_region").append(" TEXT, ");
		sb.append("mastery_tree_locale").append(" TEXT, ");
		sb.append("mastery_tree_mastery_id").append(" TEXT, ");
		sb.append("mastery_tree_prereq").append(" TEXT, ");
		sb.append("mastery_tree_type").append(" INTEGER, ");
		sb.append("mastery_tree_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createMasteryTreeIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_mastery_tree_unique").append(" ON ");
		sb.append("mastery_tree");
	    sb.append(" (");
	    sb.append("mastery_tree_region").append(" ASC, ");
	    sb.append("mastery_tree_locale").append(" ASC, ");
	    sb.append("mastery_tree_mastery_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}
	

	//6.1 Rune
	private void createRuneTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("rune").append(" (");
		
		sb.append("rune_region").append(" TEXT, ");
		sb.append("rune_locale").append(" TEXT, ");
		sb.append("rune_id").append(" TEXT, ");
		sb.append("rune_name").append(" TEXT, ");
		sb.append("rune_tier").append(" TEXT, ");
		sb.append("rune_type").append(" TEXT, ");
		sb.append("rune_description").append(" TEXT, ");
		sb.append("rune_tag").append(" TEXT, ");
		sb.append("rune_stats").append(" TEXT, ");
		sb.append("rune_image").append(" TEXT, ");
		sb.append("rune_json").append(" TEXT, ");
		sb.append("rune_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createRuneIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// This region, locale and id key is exactly the grouping removeDuplicateRunes checks.
		// Changing the key here without changing that query would let rows it considers unique
		// still block this index.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_rune_unique").append(" ON ");
		sb.append("rune");
	    sb.append(" (");
	    sb.append("rune_region").append(" ASC, ");
	    sb.append("rune_locale").append(" ASC, ");
	    sb.append("rune_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}

	//6.2 Rune Price
	private void createRunePriceTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("rune_price").append(" (");
		
		sb.append("rune_price_region").append(" TEXT, ");
		sb.append("rune_price_locale").append(" TEXT, ");
		sb.append("rune_price_id").append(" TEXT, ");
		sb.append("rune_price_price_ip").append(" INTEGER, ");
		sb.append("rune_price_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createRunePriceIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_rune_price_unique").append(" ON ");
		sb.append("rune_price");
	    sb.append(" (");
	    sb.append("rune_price_region").append(" ASC, ");
	    sb.append("rune_price_locale").append(" ASC, ");
	    sb.append("rune_price_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	//7. Rotation
	private void createRotationTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// No timestamp column. The unique index lets a champion id appear at most once per region
		// and locale.
		sb.append("CREATE TABLE IF NOT EXISTS ").append("rotation").append(" (");
		
		sb.append("rotation_region").append(" TEXT, ");
		sb.append("rotation_locale").append(" TEXT, ");
		sb.append("rotation_champion_id").append(" TEXT");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createRotationIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_rotation_unique").append(" ON ");
		sb.append("rotation");
	    sb.append(" (");
	    sb.append("rotation_region").append(" ASC, ");
	    sb.append("rotation_locale").append(" ASC, ");
	    sb.append("rotation_champion_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//8. Resource
	private void createResourceTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("resource").append(" (");
		
		// resource_seq is an INTEGER PRIMARY KEY and therefore aliases the rowid; SQLite assigns
		// it when an insert omits it.
		sb.append("resource_seq").append(" INTEGER PRIMARY KEY, ");
		sb.append("resource_resource_type").append(" TEXT, ");
		sb.append("resource_resource_key").append(" TEXT, ");
		sb.append("resource_type").append(" TEXT, ");
		sb.append("resource_url").append(" TEXT, ");
		sb.append("resource_filename").append(" TEXT, ");
		sb.append("resource_t_url").append(" TEXT, ");
		sb.append("resource_t_filename").append(" TEXT, ");
		sb.append("resource_order_index").append(" INTEGER, ");
		sb.append("resource_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createResourceIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// A plain index, so several resources may share a resource type and key.
		// resource_order_index is stored but is not part of the index.
		sb.append("CREATE INDEX IF NOT EXISTS ").append("idx_resource").append(" ON ");
		sb.append("resource");
	    sb.append(" (");
	    sb.append("resource_resource_type").append(" ASC, ");
	    sb.append("resource_resource_key").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//9.1 Sale Info
	private void createSaleInfoTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("sale_info").append(" (");
		
		sb.append("sale_info_seq").append(" INTEGER PRIMARY KEY, ");
		sb.append("sale_info_region").append(" TEXT, ");
		sb.append("sale_info_title").append(" TEXT, ");
		// This column is named plain url, without the sale_info_ prefix the other columns carry,
		// and queries must use that name.
		sb.append("url").append(" TEXT, ");
		sb.append("sale_info_start_timestamp").append(" INTEGER, ");
		sb.append("sale_info_end_timestamp").append(" INTEGER, ");
		sb.append("sale_info_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//9.2 Sale Champion
	private void createSaleChampionTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("sale_champion").append(" (");
		
		sb.append("sale_champion_sale_seq").append(" INTEGER , ");
		sb.append("sale_champion_champion_id").append(" TEXT, ");
		sb.append("sale_champion_price_rp").append(" INTEGER");

		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createSaleChampionIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over sale sequence and champion id: a champion appears at most once within one
		// sale sequence, but may appear in several sequences.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_sale_champion_unique").append(" ON ");
		sb.append("sale_champion");
	    sb.append(" (");
	    sb.append("sale_champion_sale_seq").append(" ASC, ");
	    sb.append("sale_champion_champion_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}

	//9.3 Sale Skin
	private void createSaleSkinTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("sale_skin").append(" (");
		
		sb.append("sale_skin_sale_seq").append(" INTEGER , ");
		sb.append("sale_skin_skin_id").append(" TEXT, ");
		sb.append("sale_skin_price_rp").append(" INTEGER");

		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createSaleSkinIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over sale sequence and skin id, mirroring sale_champion.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_sale_skin_unique").append(" ON ");
		sb.append("sale_skin");
	    sb.append(" (");
	    sb.append("sale_skin_sale_seq").append(" ASC, ");
	    sb.append("sale_skin_skin_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//10 Banner Rule
	private void createBannerRuleTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("banner_rule").append(" (");
		
		sb.append("banner_rule_country").append(" TEXT , ");
		sb.append("banner_rule_id").append(" TEXT, ");
		sb.append("banner_rule_type").append(" TEXT, ");
		sb.append("banner_rule_key").append(" TEXT, ");
		sb.append("banner_rule_key_sub").append(" TEXT, ");
		sb.append("banner_rule_rate").append(" INTEGER, ");
		sb.append("banner_rule_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createBannerRuleIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Keyed by country and id. There is no region or locale in this table or its index.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_banner_rule_unique").append(" ON ");
		sb.append("banner_rule");
	    sb.append(" (");
	    sb.append("banner_rule_country").append(" ASC, ");
	    sb.append("banner_rule_id").append(" ASC");
	    sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	//11.1 Alias
	private void createAliasTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("alias").append(" (");
		
		sb.append("alias_seq").append(" INTEGER PRIMARY KEY, ");
		sb.append("alias_region").append(" TEXT, ");
		sb.append("alias_locale").append(" TEXT, ");
		sb.append("alias_type").append(" TEXT, ");
		sb.append("alias_key").append(" TEXT, ");
		sb.append("alias_field").append(" TEXT, ");
		sb.append("alias_value").append(" TEXT, ");
		sb.append("alias_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createAliasIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Despite the _unique ending in its name, this is a plain CREATE INDEX. Rows may repeat
		// region, locale, type and key while differing in field or value.
		sb.append("CREATE INDEX IF NOT EXISTS ").append("idx_alias_unique").append(" ON ");
		sb.append("alias");
	    sb.append(" (");
	    sb.append("alias_region").append(" ASC, ");
	    sb.append("alias_locale").append(" ASC, ");
	    sb.append("alias_type").append(" ASC, ");
	    sb.append("alias_key").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//11.2 Champion Guide
	private void createChampionGuideTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// migrateChampionGuideTimestamp copies into exactly these eight columns by name. Renaming
		// or removing one here breaks that INSERT … SELECT.
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion_guide").append(" (");
		
		sb.append("champion_guide_seq").append(" INTEGER PRIMARY KEY, ");
		sb.append("champion_guide_region").append(" TEXT, ");
		sb.append("champion_guide_locale").append(" TEXT, ");
		sb.append("champion_guide_id").append(" TEXT, ");
		sb.append("champion_guide_key").append(" TEXT, ");
		sb.append("champion_guide_title").append(" TEXT, ");
		sb.append("champion_guide_url").append(" TEXT, ");
		sb.append("champion_guide_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createChampionGuideIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// A plain index, so several guides may share region, locale and champion guide id.
		sb.append("CREATE INDEX IF NOT EXISTS ").append("idx_champion_guide").append(" ON ");
		sb.append("champion_guide");
	    sb.append(" (");
	    sb.append("champion_guide_region").append(" ASC, ");
	    sb.append("champion_guide_locale").append(" ASC, ");
	    sb.append("champion_guide_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//12. Sale Alarm
	private void createSaleAlarmTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("sale_alarm").append(" (");
		
		sb.append("sale_alarm_region").append(" TEXT, ");
		sb.append("sale_alarm_type").append(" INTEGER, ");
		sb.append("sale_alarm_id").append(" TEXT, ");
		sb.append("sale_alarm_gcm_reg_id").append(" TEXT, ");
		sb.append("sale_alarm_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createSaleAlarmIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region, type and id with no locale. sale_alarm_type is an INTEGER and is
		// part of the key.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_sale_alarm").append(" ON ");
		sb.append("sale_alarm");
	    sb.append(" (");
	    sb.append("sale_alarm_region").append(" ASC, ");
	    sb.append("sale_alarm_type").append(" ASC, ");
	    sb.append("sale_alarm_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}

	// Champion Voice
	private void createChampionVoiceTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion_voice").append(" (");
		
		sb.append("champion_voice_region").append(" TEXT, ");
		sb.append("champion_voice_locale").append(" TEXT, ");
		// The INTEGER PRIMARY KEY sits third in the column list but still aliases the rowid.
		// onCreate builds no other index for this table.
		sb.append("champion_voice_seq").append(" INTEGER PRIMARY KEY, ");
		sb.append("champion_voice_champion_id").append(" TEXT, ");
		sb.append("champion_voice_skin_id").append(" TEXT, ");
		sb.append("champion_voice_title").append(" TEXT, ");
		sb.append("champion_voice_url").append(" TEXT, ");
		sb.append("champion_voice_order_idx").append(" INTEGER, ");
		sb.append("champion_voice_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}

	//13.1 Hot Champion
	private void createHotChampionTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("hot_champion").append(" (");
		
		sb.append("hot_champion_region").append(" TEXT, ");
		sb.append("hot_champion_locale").append(" TEXT, ");
		sb.append("hot_champion_pop_url").append(" TEXT, ");
		sb.append("hot_champion_win_url").append(" TEXT, ");
		sb.append("hot_champion_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createHotChampionIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region and locale, so each pair holds one row with its two URLs.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_hot_champion_unique").append(" ON ");
		sb.append("hot_champion");
	    sb.append(" (");
	    sb.append("hot_champion_region").append(" ASC, ");
	    sb.append("hot_champion_locale").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//13.2 Hot Champion Item
	private void createHotChampionItemTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("hot_champion_item").append(" (");
		
		sb.append("hot_champion_item_region").append(" TEXT, ");
		sb.append("hot_champion_item_locale").append(" TEXT, ");
		sb.append("hot_champion_item_type").append(" TEXT, ");
		sb.append("hot_champion_item_champion_id").append(" TEXT, ");
		sb.append("hot_champion_item_order_idx").append(" INTEGER");

		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createHotChampionItemIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// The key is region, locale, type and order_idx, not champion id. Each position in a list
		// holds one champion, and the same champion may fill positions in several lists. For
		// example, (r, l, A, 1) and (r, l, B, 1) can both name the same champion.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_hot_champion_item_unique").append(" ON ");
		sb.append("hot_champion_item");
	    sb.append(" (");
	    sb.append("hot_champion_item_region").append(" ASC, ");
	    sb.append("hot_champion_item_locale").append(" ASC, ");
	    sb.append("hot_champion_item_type").append(" ASC, ");
	    sb.append("hot_champion_item_order_idx").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//14 Champion Statistics Url
	private void createChampionStatisticsUrlTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("champion_statistics_url").append(" (");
		
		sb.append("champion_statistics_url_region").append(" TEXT, ");
		sb.append("champion_statistics_url_locale").append(" TEXT, ");
		sb.append("champion_statistics_url_champion_id").append(" TEXT, ");
		sb.append("champion_statistics_url_url").append(" TEXT, ");
		sb.append("champion_statistics_url_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createChampionStatisticsUrlIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region, locale and champion id: one statistics URL per champion for each
		// region and locale.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_champion_statistics_url_unique").append(" ON ");
		sb.append("champion_statistics_url");
	    sb.append(" (");
	    sb.append("champion_statistics_url_region").append(" ASC, ");
	    sb.append("champion_statistics_url_locale").append(" ASC, ");
	    sb.append("champion_statistics_url_champion_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}

	//15.1 Counter
	private void createCounterTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("counter").append(" (");
		
		sb.append("counter_region").append(" TEXT, ");
		sb.append("counter_locale").append(" TEXT, ");
		sb.append("counter_champion_id").append(" TEXT, ");
		sb.append("counter_url").append(" TEXT, ");
		sb.append("counter_timestamp").append(" INTEGER");
		
		sb.append(");");
	
		db.execSQL(sb.toString());
	}
	
	private void createCounterIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Unique over region, locale and champion id: one counter URL per champion for each region
		// and locale.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_counter_unique").append(" ON ");
		sb.append("counter");
	    sb.append(" (");
	    sb.append("counter_region").append(" ASC, ");
	    sb.append("counter_locale").append(" ASC, ");
	    sb.append("counter_champion_id").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	//15.2 Counter Item
	private void createCounterItemTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("counter_item").append(" (");
		
		sb.append("counter_item_region").append(" TEXT, ");
		sb.append("counter_item_locale").append(" TEXT, ");
		sb.append("counter_item_champion_id").append(" TEXT, ");
		sb.append("counter_item_type").append(" TEXT, ");
		sb.append("counter_item_order_idx").append(" INTEGER, ");
		sb.append("counter_item_counter_id").append(" TEXT");

		sb.append(");");

		db.execSQL(sb.toString());
	}
	
	private void createCounterItemIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Adds type and order_idx to the champion in the key, so each of a champion's lists holds
		// one entry per position. counter_item_counter_id is outside the key, so the same counter
		// id may fill several positions.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_counter_item_unique").append(" ON ");
		sb.append("counter_item");
	    sb.append(" (");
	    sb.append("counter_item_region").append(" ASC, ");
	    sb.append("counter_item_locale").append(" ASC, ");
	    sb.append("counter_item_champion_id").append(" ASC, ");
	    sb.append("counter_item_type").append(" ASC, ");
	    sb.append("counter_item_order_idx").append(" ASC");
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	
	
	//16 Bookmark
	private void createBookmarkTable(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE IF NOT EXISTS ").append("bookmark").append(" (");
		
		sb.append("bookmark_type").append(" TEXT, ");
		sb.append("bookmark_id").append(" TEXT, ");
		sb.append("bookmark_timestamp").append(" INTEGER");
		
		sb.append(");");

		db.execSQL(sb.toString());
	}

	
	private void createBookmarkIndex(final SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// Bookmarks have no region or locale. Each type and id pair can be bookmarked once.
		sb.append("CREATE UNIQUE INDEX IF NOT EXISTS ").append("idx_bookmark_unique").append(" ON ");
		sb.append("bookmark");
	    sb.append(" (");
	    sb.append("bookmark_type").append(" ASC, ");
	    sb.append("bookmark_id").append(" ASC");	    
	    sb.append(");");

		db.execSQL(sb.toString());
	}
	

}
