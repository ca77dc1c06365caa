/*
 * Maps Folders entities to the SQLite table "folders" for greenDAO: it creates and drops the
 * table, binds entity fields to statement parameters, reads rows back from cursors and writes
 * insert row ids back into entities. The ordinals 0–7 in Properties, the column order in CREATE
 * TABLE, the bind indexes (ordinal plus one) and the cursor offsets must all stay in step.
 * Wrapper-typed fields may be null and are stored as SQL NULL, while name and account are declared
 * NOT NULL.
 */
package cn.evledex.mygreendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.richapm.agent.android.instrumentation.SQLiteInstrumentation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "folders".
*/
public class FoldersDao extends AbstractDao<Folders, Long> {

    /**
     * Must match the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "folders";

    /**
     * Properties of entity Folders.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property UnreadCount = new Property(3, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property Fid = new Property(4, Integer.class, "fid", false, "FID");
        public final static Property FolderType = new Property(5, Integer.class, "folderType", false, "FOLDER_TYPE");
        /**
         * Stored as an INTEGER column holding 1 or 0, since SQLite has no boolean type.
         */
        public final static Property IsShow = new Property(6, Boolean.class, "isShow", false, "IS_SHOW");
        public final static Property FolderColor = new Property(7, Integer.class, "folderColor", false, "FOLDER_COLOR");
    };

    public FoldersDao(DaoConfig config) {
        super(config);
    }
    
    public FoldersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement succeeds even when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        SQLiteInstrumentation.execSQL(db, "CREATE TABLE " + constraint + "\"folders\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"ACCOUNT\" TEXT NOT NULL ," + // 2: account
                "\"UNREAD_COUNT\" INTEGER," + // 3: unreadCount
                "\"FID\" INTEGER," + // 4: fid
                "\"FOLDER_TYPE\" INTEGER," + // 5: folderType
                "\"IS_SHOW\" INTEGER," + // 6: isShow
                "\"FOLDER_COLOR\" INTEGER);"); // 7: folderColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"folders\"";
        SQLiteInstrumentation.execSQL(db, sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Folders entity) {
        // Every parameter is reset to NULL first. Null fields are never bound below, so a reused
        // statement would otherwise keep values from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL, so SQLite assigns the rowid for the INTEGER PRIMARY KEY, and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString throws IllegalArgumentException on null, so name and account must
        // be set before an insert, which matches their NOT NULL columns.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getAccount());
 
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(4, unreadCount);
        }
 
        Integer fid = entity.getFid();
        if (fid != null) {
            stmt.bindLong(5, fid);
        }
 
        Integer folderType = entity.getFolderType();
        if (folderType != null) {
            stmt.bindLong(6, folderType);
        }
 
        Boolean isShow = entity.getIsShow();
        if (isShow != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(7, isShow ? 1l: 0l);
        }
 
        Integer folderColor = entity.getFolderColor();
        if (folderColor != null) {
            stmt.bindLong(8, folderColor);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is read from
        // offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Folders readEntity(Cursor cursor, int offset) {
        Folders entity = new Folders( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unreadCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // fid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // folderType
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isShow
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // folderColor
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folders entity, int offset) {
        // Fills an existing entity in place using the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setAccount(cursor.getString(offset + 2));
        entity.setUnreadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFolderType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsShow(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFolderColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Folders entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so a later update or delete
        // by key reaches that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Folders entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows greenDAO to update stored rows by key.
        return true;
    }

}
