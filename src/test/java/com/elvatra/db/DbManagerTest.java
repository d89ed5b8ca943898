package com.elvatra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmeren.AppTestBase;
import com.renvaren.base.utils.cache.dataBaseCache.DataBaseCacheEntity;
import com.renvaren.base.utils.dataBase.DataBaseManager;

import org.junit.Test;

import java.io.File;

/**
 * com.elvatra.db as DataBaseManager (and DBFileCacheManager, the same calls) drive it: open with a DaoConfig, create
 * the entity's table when missing, save, find, replace and delete a row by its id.
 */
public class DbManagerTest extends AppTestBase {

    @Test
    public void tableCreatedAndRowSavedFoundDeleted() throws DbException {
        File dir = DataBaseManager.getInstance().getNoCacheDir();
        String name = "DbManagerTest" + System.nanoTime();
        DbManager db = DataBaseManager.getInstance().getDbManager(dir, name, DataBaseCacheEntity.class);
        assertNotNull(db);
        assertTrue(new File(dir, name).isFile());
        assertTrue(db.getTable(DataBaseCacheEntity.class).tableIsExist());
        assertTrue(db.getDatabase().isWriteAheadLoggingEnabled());

        DataBaseCacheEntity row = new DataBaseCacheEntity();
        row.setKey("ids");
        row.setValue("1,2");
        db.saveOrUpdate(row);
        assertEquals("1,2", db.findById(DataBaseCacheEntity.class, "ids").getValue());
        row.setValue("3");
        db.saveOrUpdate(row);
        assertEquals("3", db.findById(DataBaseCacheEntity.class, "ids").getValue());
        assertNull(db.findById(DataBaseCacheEntity.class, "other"));

        db.deleteById(DataBaseCacheEntity.class, "ids");
        assertNull(db.findById(DataBaseCacheEntity.class, "ids"));
    }
}
