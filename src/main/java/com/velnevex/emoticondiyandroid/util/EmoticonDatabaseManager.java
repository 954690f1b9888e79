/*
 * Keeps a local SQLite store of emoticon categories and their image sets, opened through
 * SQLiteAssetHelper, and maps its rows to EmoticonCategory and EmoticonImg objects. Read methods
 * run a query, copy each cursor row into a new object by looking up columns through the two
 * private enums, then close the cursor and the database. Update methods check each id with
 * isExists, then update the existing row or insert a new one through insertData and updateData.
 * The list variants then delete rows whose ids were not in the list. On the normal path, the query
 * and update methods each open their own connection with getReadableDatabase or
 * getWritableDatabase and close it before returning, so no handle is shared across calls.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EmoticonDatabaseManager extends SQLiteAssetHelper {
	private static final String DB_PATH = "databases";
	private static final String DB_NAME = "emoticondiy";
	private static final String DB_TABLE_CAT = "emoticondiy_category";
	private static final String DB_TABLE_IMG = "emoticondiy_img";
	/**
	 * Category column names in the order CatStructure indexes them. Reordering this array changes
	 * which column each enum constant reads: index 12 must stay expired_at.
	 */
	private static final String DB_TABLE_CAT_STRUCTURE[] = { "cat_id",
			"cat_type", "price", "preview_img", "priority", "is_new",
			"name_en", "name_zhhk", "name_cn", "desc_en", "desc_zhhk",
			"desc_cn", "expired_at", "created_at", "last_updated_at" };
	/**
	 * Image column names in the order ImgStructure indexes them. For example, index 2 must stay
	 * suffix for ImgStructure.SUFFIX to read the right column.
	 */
	private static final String DB_TABLE_IMG_STRUCTURE[] = { "gif_id",
			"cat_id", "suffix", "num_of_image", "priority", "created_at" };

	/**
	 * Maps each image column to its position in DB_TABLE_IMG_STRUCTURE, and getName() returns the
	 * column text, so SUFFIX (2) yields suffix. The numbers are set by hand, not taken from
	 * ordinal().
	 */
	private enum ImgStructure {
		GIF_ID(0), CAT_ID(1), SUFFIX(2), NUM_OF_IMAGE(3), PRIORITY(4), CREATED_AT(
				5);
		private final int value;

		ImgStructure(int v) {
			this.value = v;
		}

		private String getName() {
			return DB_TABLE_IMG_STRUCTURE[this.value];
		}
	}

	/**
	 * Same scheme as ImgStructure for the category table: EXPIRED_AT (12) looks up
	 * DB_TABLE_CAT_STRUCTURE[12], which is expired_at.
	 */
	private enum CatStructure {
		CAT_ID(0), CAT_TYPE(1), PRICE(2), PREVIEW_IMG(3), PRIORITY(4), IS_NEW(
				5), NAME_EN(6), NAME_ZHHK(7), NAME_CN(8), DESC_EN(9), DESC_ZHHK(
				10), DESC_CN(11), EXPIRED_AT(12), CREATED_AT(13), LAST_UPDATED_AT(
				14);
		private final int value;

		CatStructure(int v) {
			this.value = v;
		}

		private String getName() {
			return DB_TABLE_CAT_STRUCTURE[this.value];
		}
	}

	/**
	 * Opens the database named emoticondiy in the directory built by appending databases to
	 * Utils.getResLocalPath(context), with the default cursor factory and schema version 1.
	 * SQLiteAssetHelper supplies the file from the copy packaged in the app's assets.
	 */
	public EmoticonDatabaseManager(Context context) {
		super(context, DB_NAME, Utils.getResLocalPath(context) + DB_PATH, null,
				1);
	}

	/**
	 * Inserts one row, then empties contentValue, so the same ContentValues cannot be reused for a
	 * second write. On a null or closed db the insert is skipped and contentValue is left as it
	 * was. The insert result is not returned.
	 */
	public void insertData(SQLiteDatabase db, String tableName,
			ContentValues contentValue) {
		if (db != null && db.isOpen()) {
			db.insert(tableName, null, contentValue);
			contentValue.clear();
		}
	}

	/**
	 * whereClause is used as given with no bound arguments, so callers build it as text such as
	 * cat_id=4. Like insertData, it clears contentValue only when the update ran.
	 */
	public void updateData(SQLiteDatabase db, String tableName,
			ContentValues contentValue, String whereClause) {
		if (db != null && db.isOpen()) {
			db.update(tableName, contentValue, whereClause, null);
			contentValue.clear();
		}
	}

	public void deleteData(SQLiteDatabase db, String tableName,
			String whereClause) {
		if (db != null && db.isOpen()) {
			db.delete(tableName, whereClause, null);
		}
	}

	/**
	 * Overload used by the category cleanups, where the cat_type value is bound through whereArgs
	 * rather than written into the clause.
	 */
	private void deleteData(SQLiteDatabase db, String tableName,
			String whereClause, String[] whereArgs) {
		if (db != null && db.isOpen()) {
			db.delete(tableName, whereClause, whereArgs);
		}
	}

	/**
	 * Returns true when the query yields at least one row, and the cursor is closed before
	 * returning. It does not check db the way the write helpers do, so the caller must pass an
	 * open database.
	 */
	public boolean isExists(SQLiteDatabase db, String sql, String[] whereArgs) {
		boolean result = false;
		Cursor checkCursor = db.rawQuery(sql, whereArgs);
		if (checkCursor.getCount() > 0) {
			result = true;
		}
		checkCursor.close();

		return result;
	}

	/**
	 * Looks up one image by category and gif id, both bound as parameters, and returns null when
	 * no row matches. Only the first matching row is read. type is copied onto the result as
	 * given, not read from the table. The database is closed in finally even if the query throws.
	 */
	public EmoticonImg getEmojiImg(int catId, int gifId, String type) {
		EmoticonImg result = null;
		String sql = "SELECT * FROM emoticondiy_img WHERE cat_id = ? and gif_id = ? ";

		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor rawQueryCursor = db.rawQuery(sql, new String[] {
					Integer.toString(catId), Integer.toString(gifId) });
			if (rawQueryCursor.moveToFirst()) {
				result = new EmoticonImg();
				result.setCatType(type);
				result.setCatId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.CAT_ID.getName())));
				result.setGifId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.GIF_ID.getName())));
				result.setNumOfImage(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.NUM_OF_IMAGE.getName())));
				result.setSuffix(rawQueryCursor.getString(rawQueryCursor
						.getColumnIndex(ImgStructure.SUFFIX.getName())));
				result.setPriority(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.PRIORITY.getName())));
				// created_at is parsed here with SimpleDateFormat in Locale.US, while the list
				// methods use Timestamp.valueOf. If parsing fails, the stack trace is printed and
				// the image is still returned without setCreatedAt being called.
				String dateFormat = "yyyy-MM-dd HH:mm:ss";
				String dateStr = rawQueryCursor
						.getString(rawQueryCursor
								.getColumnIndex(ImgStructure.CREATED_AT
										.getName()));
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
						Locale.US);
				try {
					Date date = sdf.parse(dateStr);
					result.setCreatedAt(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			rawQueryCursor.close();
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Returns the images of one category whose priority is zero or more, highest priority first,
	 * with ties ordered by suffix text. An unknown category gives an empty list. The cat type is
	 * not set on these objects.
	 */
	public List<EmoticonImg> getEmojiCatImgList(int catId) {
		String[] catIdStr = new String[1];
		catIdStr[0] = Integer.toString(catId);
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM emoticondiy_img WHERE cat_id = "
				+ catId
				+ " AND priority >= 0 ORDER BY priority DESC, suffix ASC";
		EmoticonImg tmpImg;
		List<EmoticonImg> resultList = new ArrayList<EmoticonImg>();
		// moveToFirst returns false on an empty result, which skips the loop. Otherwise, each pass
		// reads the current row and then advances until isAfterLast.
		Cursor rawQueryCursor = db.rawQuery(sql, null);
		if (rawQueryCursor.moveToFirst()) {
			while (rawQueryCursor.isAfterLast() == false) {
				tmpImg = new EmoticonImg();
				tmpImg.setCatId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.CAT_ID.getName())));
				tmpImg.setGifId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.GIF_ID.getName())));
				tmpImg.setNumOfImage(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.NUM_OF_IMAGE.getName())));
				tmpImg.setSuffix(rawQueryCursor.getString(rawQueryCursor
						.getColumnIndex(ImgStructure.SUFFIX.getName())));
				tmpImg.setPriority(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.PRIORITY.getName())));
				// Timestamp.valueOf throws IllegalArgumentException unless the text is in
				// yyyy-mm-dd hh:mm:ss[.f...] form. Nothing here catches it, so one badly formatted
				// created_at ends the whole call with that exception.
				tmpImg.setCreatedAt(Timestamp.valueOf(rawQueryCursor
						.getString(rawQueryCursor
								.getColumnIndex(ImgStructure.CREATED_AT
										.getName()))));
				resultList.add(tmpImg);
				rawQueryCursor.moveToNext();
			}

		}
		rawQueryCursor.close();
		db.close();
		return resultList;
	}

	/**
	 * Lists the visible categories of one type. Any exception, such as a Timestamp.valueOf failure
	 * on one row, is caught and printed, and the list is returned holding the rows copied before
	 * it. An empty list therefore means either no match or a failure on the first row.
	 */
	public List<EmoticonCategory> getAllDownloadedEmojiCatList(String type) {
		List<EmoticonCategory> resultList = new ArrayList<EmoticonCategory>();
		EmoticonCategory tmpCategory;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The type is bound as a parameter. Rows with a negative priority or an expiry date
			// already past are excluded, and rows come highest priority first, ties broken by
			// cat_id.
			String sql = "SELECT * FROM emoticondiy_category WHERE cat_type = ?"
					+ " and priority >= 0 and expired_at > datetime('now', 'localtime') ORDER BY priority DESC, cat_id ASC";

			// When db is null or closed, nothing is queried and an empty list is returned.
			if (db != null && db.isOpen()) {
				// a null type is bound as the text "null"
				Cursor rawQueryCursor = db.rawQuery(sql,
						new String[] { String.valueOf(type) });
				if (rawQueryCursor.moveToFirst()) {
					while (rawQueryCursor.isAfterLast() == false) {
						tmpCategory = new EmoticonCategory();
						tmpCategory.setCatId(rawQueryCursor
								.getInt(rawQueryCursor
										.getColumnIndex(CatStructure.CAT_ID
												.getName())));
						tmpCategory.setCatType(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.CAT_TYPE
												.getName())));
						tmpCategory.setPrice(rawQueryCursor
								.getFloat(rawQueryCursor
										.getColumnIndex(CatStructure.PRICE
												.getName())));
						tmpCategory.setPreviewImgName(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.PREVIEW_IMG
												.getName())));

						// is_new is stored as an integer, and any non-zero value becomes true.
						// This matches the 1 that a true boolean put into ContentValues by the
						// update methods is written as.
						tmpCategory
								.setNew(rawQueryCursor
										.getInt(rawQueryCursor
												.getColumnIndex(CatStructure.IS_NEW
														.getName())) != 0);
						tmpCategory.setNameEn(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.NAME_EN
												.getName())));
						tmpCategory.setNameZhhk(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.NAME_ZHHK
												.getName())));
						tmpCategory.setNameCn(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.NAME_CN
												.getName())));
						tmpCategory.setDescEn(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.DESC_EN
												.getName())));
						tmpCategory
								.setDescZhhk(rawQueryCursor.getString(rawQueryCursor
										.getColumnIndex(CatStructure.DESC_ZHHK
												.getName())));
						tmpCategory.setDescCn(rawQueryCursor
								.getString(rawQueryCursor
										.getColumnIndex(CatStructure.DESC_CN
												.getName())));
						// expired_at, created_at and last_updated_at are all read with
						// Timestamp.valueOf, so each stored value must be in yyyy-mm-dd
						// hh:mm:ss[.f...] form.
						tmpCategory
								.setExpiredAt(Timestamp
										.valueOf(rawQueryCursor.getString(rawQueryCursor
												.getColumnIndex(CatStructure.EXPIRED_AT
														.getName()))));

						tmpCategory.setPriority(rawQueryCursor
								.getInt(rawQueryCursor
										.getColumnIndex(CatStructure.PRIORITY
												.getName())));
						tmpCategory
								.setCreatedAt(Timestamp
										.valueOf(rawQueryCursor.getString(rawQueryCursor
												.getColumnIndex(CatStructure.CREATED_AT
														.getName()))));
						tmpCategory
								.setLastUpdatedAt(Timestamp
										.valueOf(rawQueryCursor.getString(rawQueryCursor
												.getColumnIndex(CatStructure.LAST_UPDATED_AT
														.getName()))));

						resultList.add(tmpCategory);
						rawQueryCursor.moveToNext();
					}
				}

				rawQueryCursor.close();
				db.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Returns the images of every category of one type in a single join, as one flat list. A
	 * category with negative priority hides all its images, and an image with negative priority is
	 * hidden on its own; there is no expiry check here. Rows are ordered by category priority
	 * descending, then image priority descending, then gif_id ascending, so all images of the
	 * highest-priority category come first.
	 */
	public List<EmoticonImg> loadStickers(String type) {
		String[] catType = new String[1];
		// a null type is bound as the text "null"
		catType[0] = String.valueOf(type);
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select img.* from emoticondiy_img as img, emoticondiy_category as cat "
				+ "WHERE img.cat_id = cat.cat_id "
				+ "AND cat.cat_type=? "
				+ "AND cat.priority >= 0 "
				+ "AND img.priority >= 0 "
				+ "order by cat.priority desc, img.priority desc, gif_id asc";
		EmoticonImg tmpImg;
		List<EmoticonImg> resultList = new ArrayList<EmoticonImg>();
		Cursor rawQueryCursor = db.rawQuery(sql, catType);
		if (rawQueryCursor.moveToFirst()) {
			while (rawQueryCursor.isAfterLast() == false) {
				tmpImg = new EmoticonImg();
				tmpImg.setCatType(type);
				tmpImg.setCatId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.CAT_ID.getName())));
				tmpImg.setGifId(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.GIF_ID.getName())));
				tmpImg.setNumOfImage(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.NUM_OF_IMAGE.getName())));
				tmpImg.setSuffix(rawQueryCursor.getString(rawQueryCursor
						.getColumnIndex(ImgStructure.SUFFIX.getName())));
				tmpImg.setPriority(rawQueryCursor.getInt(rawQueryCursor
						.getColumnIndex(ImgStructure.PRIORITY.getName())));
				tmpImg.setCreatedAt(Timestamp.valueOf(rawQueryCursor
						.getString(rawQueryCursor
								.getColumnIndex(ImgStructure.CREATED_AT
										.getName()))));
				resultList.add(tmpImg);
				rawQueryCursor.moveToNext();
			}

		}
		rawQueryCursor.close();
		db.close();
		return resultList;
	}

	/**
	 * Brings the image table in line with imgList. Each image is updated when its gif_id already
	 * exists, or inserted and marked new on the list object; afterwards, rows of the category that
	 * are not in the list are deleted.
	 */
	public void updateEmojiImageList(List<EmoticonImg> imgList, String catType) {
		String sql;
		ContentValues cv;
		String gifIdStr = null;
		String catId = null;
		SQLiteDatabase db = getWritableDatabase();
		int listSize;
		boolean exist;
		try {
			if (imgList != null) {
				listSize = imgList.size();

				for (int i = 0; i < listSize; i++) {
					EmoticonImg img = imgList.get(i);

					// Builds the comma-separated id text for the NOT IN clause: gif ids 5, 8 and 9
					// give 5, 8, 9.
					if (gifIdStr == null) {
						gifIdStr = Integer.toString(img.getGifId());
					} else {
						gifIdStr = gifIdStr + ", " + Integer.toString(img.getGifId());
					}
					// catId is overwritten on each pass, so the final delete only touches rows
					// whose cat_id equals the last image's category.
					catId = Integer.toString(img.getCatId());
					sql = "SELECT * FROM emoticondiy_img where gif_id = ?";
					exist = this.isExists(db, sql, new String[]{ Integer.toString(img.getGifId()) });
					// A fresh ContentValues is needed on each pass because insertData and
					// updateData clear it after writing.
					cv = new ContentValues();
					cv.put(ImgStructure.CAT_ID.getName(), img.getCatId());
					cv.put(ImgStructure.SUFFIX.getName(), img.getSuffix());
					cv.put(ImgStructure.NUM_OF_IMAGE.getName(),
							img.getNumOfImage());
					cv.put(ImgStructure.PRIORITY.getName(), img.getPriority());
					cv.put(ImgStructure.CREATED_AT.getName(), img.getCreatedAt()
							.toString());
					// gif_id is put only for inserts. Updates match the row through the where
					// clause instead.
					if (exist) {
						this.updateData(db, DB_TABLE_IMG, cv, "gif_id="
								+ img.getGifId());
					} else {
						cv.put(ImgStructure.GIF_ID.getName(), img.getGifId());
						this.insertData(db, DB_TABLE_IMG, cv);
						imgList.get(i).setNew(true);

					}

				}
			}
			// Skipped for a null or empty list, so an empty list never clears a category. Example:
			// ids 5 and 8 in category 3 give gif_id NOT IN (5, 8) and cat_id = 3, which removes
			// every other image of category 3.
			if (gifIdStr != null) {
				this.deleteData(db, DB_TABLE_IMG, "gif_id NOT IN (" + gifIdStr
						+ ") and cat_id = "+catId);
			}

		} finally {
			db.close();
		}

	}

	/**
	 * Brings emoji categories in line with catList and returns the same objects reordered:
	 * inserted categories, marked new, go to the front and updated ones are appended. For input A
	 * (present), B (new), C (new), the list grows [A], then [B, A], then [C, B, A]. Emoji
	 * categories whose ids are not in catList are then deleted, and categories of other types are
	 * not touched. A null list returns an empty list and deletes nothing.
	 */
	public List<EmoticonCategory> updateEmojiCatList(List<EmoticonCategory> catList) {
		String sql;
		ContentValues cv;
		String catIdStr = null;
		String catType = Constants.EmoticonCatType.EMOJI.getName();
		int listSize;
		boolean isExist;
		List<EmoticonCategory> tmpCatList =  new ArrayList<EmoticonCategory>();
		SQLiteDatabase db = getWritableDatabase();

		try {
			if (catList != null) {
				listSize = catList.size();

				for (int i = 0; i < listSize; i++) {
					EmoticonCategory cat = catList.get(i);
					if (catIdStr == null) {
						catIdStr = Integer.toString(cat.getCatId());
					} else {
						catIdStr = catIdStr + ", " + cat.getCatId();
					}

					sql = "SELECT * FROM emoticondiy_category where cat_id = ?";
					isExist = this.isExists(db, sql, new String[]{ Integer.toString(cat.getCatId()) });
					cv = new ContentValues();
					cv.put(CatStructure.CAT_TYPE.getName(), cat.getCatType());
					cv.put(CatStructure.PRICE.getName(), cat.getPrice());
					cv.put(CatStructure.PREVIEW_IMG.getName(),
							cat.getPreviewImgName());
					cv.put(CatStructure.PRIORITY.getName(), cat.getPriority());
					cv.put(CatStructure.IS_NEW.getName(), cat.isNew());
					cv.put(CatStructure.NAME_EN.getName(), cat.getNameEn());
					cv.put(CatStructure.NAME_ZHHK.getName(), cat.getNameZhhk());
					cv.put(CatStructure.NAME_CN.getName(), cat.getNameCn());
					cv.put(CatStructure.DESC_EN.getName(), cat.getDescEn());
					cv.put(CatStructure.DESC_ZHHK.getName(), cat.getDescZhhk());
					cv.put(CatStructure.DESC_CN.getName(), cat.getDescCn());
					// The three timestamps are written as their toString() text and read back with
					// Timestamp.valueOf in getAllDownloadedEmojiCatList. A null in any of them
					// throws NullPointerException here.
					cv.put(CatStructure.EXPIRED_AT.getName(), cat.getExpiredAt()
							.toString());
					cv.put(CatStructure.CREATED_AT.getName(), cat.getCreatedAt()
							.toString());
					cv.put(CatStructure.LAST_UPDATED_AT.getName(), cat
							.getLastUpdatedAt().toString());
					if (isExist) {
						this.updateData(db, DB_TABLE_CAT, cv, "cat_id="
								+ Integer.toString(cat.getCatId()));
						tmpCatList.add(cat);
					} else {
						cv.put(CatStructure.CAT_ID.getName(), cat.getCatId());
						this.insertData(db, DB_TABLE_CAT, cv);
						cat.setNew(true);
						tmpCatList.add(0, cat);
					}

				}
			}
			// With ids 2 and 4, the clause becomes cat_id NOT IN (2, 4) AND cat_type = ?, with the
			// emoji type name bound to the placeholder.
			if (catIdStr != null) {
				this.deleteData(db, DB_TABLE_CAT, "cat_id NOT IN ("
						+ catIdStr + ") AND cat_type = ? ",
						new String[] { String.valueOf(catType) });
			}

		} finally {
			db.close();
		}
		
		return tmpCatList;
	}

	/**
	 * Runs the same insert-or-update pass as updateEmojiCatList for categories of any type, but
	 * returns nothing and does not reorder. Inserted categories are marked new on the caller's
	 * objects.
	 */
	public void updateNonEmojiCatList(List<EmoticonCategory> catList) {
		String sql;
		ContentValues cv;
		String catIdStr = null;
		String catType = Constants.EmoticonCatType.EMOJI.getName();
		int listSize;
		boolean isExist;
		SQLiteDatabase db = getWritableDatabase();
		try {
			if (catList != null) {
				listSize = catList.size();

				for (int i = 0; i < listSize; i++) {
					EmoticonCategory cat = catList.get(i);
					if (catIdStr == null) {
						catIdStr = Integer.toString(cat.getCatId());
					} else {
						catIdStr = catIdStr + ", " + cat.getCatId();
					}

					sql = "SELECT * FROM emoticondiy_category where cat_id = ?";
					// catType is reassigned on each pass, so the final delete is limited to the
					// cat_type of the last category in the list.
					catType = cat.getCatType();
					isExist = this.isExists(db, sql, new String[] { Integer
							.toString(cat.getCatId()) });
					cv = new ContentValues();
					cv.put(CatStructure.CAT_TYPE.getName(), cat.getCatType());
					cv.put(CatStructure.PRICE.getName(), cat.getPrice());
					cv.put(CatStructure.PREVIEW_IMG.getName(),
							cat.getPreviewImgName());
					cv.put(CatStructure.PRIORITY.getName(), cat.getPriority());
					cv.put(CatStructure.IS_NEW.getName(), cat.isNew());
					cv.put(CatStructure.NAME_EN.getName(), cat.getNameEn());
					cv.put(CatStructure.NAME_ZHHK.getName(), cat.getNameZhhk());
					cv.put(CatStructure.NAME_CN.getName(), cat.getNameCn());
					cv.put(CatStructure.DESC_EN.getName(), cat.getDescEn());
					cv.put(CatStructure.DESC_ZHHK.getName(), cat.getDescZhhk());
					cv.put(CatStructure.DESC_CN.getName(), cat.getDescCn());
					cv.put(CatStructure.EXPIRED_AT.getName(), cat.getExpiredAt()
							.toString());
					cv.put(CatStructure.CREATED_AT.getName(), cat.getCreatedAt()
							.toString());
					cv.put(CatStructure.LAST_UPDATED_AT.getName(), cat
							.getLastUpdatedAt().toString());
					if (isExist) {
						this.updateData(db, DB_TABLE_CAT, cv, "cat_id="
								+ Integer.toString(cat.getCatId()));
					} else {
						cv.put(CatStructure.CAT_ID.getName(), cat.getCatId());
						cat.setNew(true);
						this.insertData(db, DB_TABLE_CAT, cv);
					}

				}
			}
			if (catIdStr != null) {
				this.deleteData(db, DB_TABLE_CAT, "cat_id NOT IN ("
						+ catIdStr + ") AND cat_type = ?",
						new String[] { String.valueOf(catType) });
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts or updates a single category with the same column mapping as updateEmojiCatList, and
	 * deletes no other rows. It returns the same object, marked new when it was inserted. A null
	 * cat throws NullPointerException before any write.
	 */
	public EmoticonCategory updateEmojiCat(EmoticonCategory cat) {
		String sql;
		ContentValues cv;
		String catIdStr = null;
		boolean isExist;
		SQLiteDatabase db = getWritableDatabase();
		List<EmoticonCategory> tmpCatList =  new ArrayList<EmoticonCategory>();

		try {
				if (catIdStr == null) {
					catIdStr = Integer.toString(cat.getCatId());
				} else {
					catIdStr = catIdStr + ", " + cat.getCatId();
				}

				sql = "SELECT * FROM emoticondiy_category where cat_id = ?";
				isExist = this.isExists(db, sql, new String[]{ Integer.toString(cat.getCatId()) });
				cv = new ContentValues();
				cv.put(CatStructure.CAT_TYPE.getName(), cat.getCatType());
				cv.put(CatStructure.PRICE.getName(), cat.getPrice());
				cv.put(CatStructure.PREVIEW_IMG.getName(),
						cat.getPreviewImgName());
				cv.put(CatStructure.PRIORITY.getName(), cat.getPriority());
				cv.put(CatStructure.IS_NEW.getName(), cat.isNew());
				cv.put(CatStructure.NAME_EN.getName(), cat.getNameEn());
				cv.put(CatStructure.NAME_ZHHK.getName(), cat.getNameZhhk());
				cv.put(CatStructure.NAME_CN.getName(), cat.getNameCn());
				cv.put(CatStructure.DESC_EN.getName(), cat.getDescEn());
				cv.put(CatStructure.DESC_ZHHK.getName(), cat.getDescZhhk());
				cv.put(CatStructure.DESC_CN.getName(), cat.getDescCn());
				cv.put(CatStructure.EXPIRED_AT.getName(), cat.getExpiredAt()
						.toString());
				cv.put(CatStructure.CREATED_AT.getName(), cat.getCreatedAt()
						.toString());
				cv.put(CatStructure.LAST_UPDATED_AT.getName(), cat
						.getLastUpdatedAt().toString());
				if (isExist) {
					this.updateData(db, DB_TABLE_CAT, cv, "cat_id="
							+ Integer.toString(cat.getCatId()));
					tmpCatList.add(cat);
				} else {
					cv.put(CatStructure.CAT_ID.getName(), cat.getCatId());
					this.insertData(db, DB_TABLE_CAT, cv);
					cat.setNew(true);
					tmpCatList.add(0, cat);
				}
		} finally {
			db.close();
		}
		return cat;
	}
	
	/**
	 * Inserts or updates a single image keyed by gif_id and deletes no other rows. An inserted
	 * image is not marked new here, as it is in updateEmojiImageList.
	 */
	public void updateEmojiImage(EmoticonImg img) {
		String sql;
		ContentValues cv;
		String gifIdStr = null;
		SQLiteDatabase db = getWritableDatabase();
		boolean exist;
		try {

			if (gifIdStr == null) {
				gifIdStr = Integer.toString(img.getGifId());
			} else {
				gifIdStr = gifIdStr + ", " + img.getGifId();
			}

			sql = "SELECT * FROM emoticondiy_img where gif_id = ?";
			exist = this.isExists(db, sql, new String[]{Integer.toString(img.getGifId()) });
			cv = new ContentValues();
			cv.put(ImgStructure.CAT_ID.getName(), img.getCatId());
			cv.put(ImgStructure.SUFFIX.getName(), img.getSuffix());
			cv.put(ImgStructure.NUM_OF_IMAGE.getName(), img.getNumOfImage());
			cv.put(ImgStructure.PRIORITY.getName(), img.getPriority());
			cv.put(ImgStructure.CREATED_AT.getName(), img.getCreatedAt()
					.toString());

			if (exist) {
				this.updateData(db, DB_TABLE_IMG, cv, "gif_id=" + img.getGifId());
			} else {
				cv.put(ImgStructure.GIF_ID.getName(), img.getGifId());
				this.insertData(db, DB_TABLE_IMG, cv);

			}
		} finally {
			db.close();
		}

	}

}
