/*
 * Holds the room's expression assets: five built-in defaults looked up by id, and server-defined
 * expressions whose files are downloaded on init. init starts three downloads per entity; each
 * success records the saved path under its URL and counts up. When the count reaches three times
 * the entity count, complete turns every entity into a LocalExpression with local paths and a
 * loaded sound id. Until then, and for good if any download fails, the local list stays empty.
 */
package com.ralmeren.ui.main.expression;

import com.ralmeren.R;
import com.ralmeren.ui.main.game.model.DefaultExpression;
import com.ralmeren.ui.main.game.model.ExpressionEntity;
import com.ralmeren.ui.main.game.model.LocalExpression;
import com.ralmeren.utils.SoundPoolUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.downloadFile.DownLoadFileTask;
import com.renvaren.base.utils.downloadFile.DownLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressionCache {

    private static ExpressionCache skinCache;

    /**
     * Download URL to local save path; complete looks files up by each entity's URLs.
     */
    private HashMap<String, String> expressionMap = new HashMap<>();

    private List<LocalExpression> localExpressionList = new ArrayList<>();

    /**
     * Entities from the latest init, read again by complete once all downloads succeed.
     */
    private List<ExpressionEntity> data = new ArrayList<>();

    /**
     * Successful downloads since the last init, compared with maxCount after each success.
     */
    private int downloadCount;

    private int maxCount;

    private List<DefaultExpression> defaultExpressionList = new ArrayList<>();

    /**
     * Creates the single instance lazily on first call.
     */
    public static ExpressionCache getInstance() {
        if (skinCache == null) {
            skinCache = new ExpressionCache();
        }
        return skinCache;
    }

    /**
     * Defaults pair ids 1 to 5 with bundled image resources and SoundPoolUtils sound ids, so they
     * need no download.
     */
    private ExpressionCache() {
        {
            DefaultExpression defaultExpression = new DefaultExpression();
            defaultExpression.id = 1;
            defaultExpression.gifPath = R.mipmap.fish;
            defaultExpression.voiceId = SoundPoolUtils.FISH;
            defaultExpressionList.add(defaultExpression);
        }
        {
            DefaultExpression defaultExpression = new DefaultExpression();
            defaultExpression.id = 2;
            defaultExpression.gifPath = R.mipmap.egg;
            defaultExpression.voiceId = SoundPoolUtils.EGG;
            defaultExpressionList.add(defaultExpression);
        }
        {
            DefaultExpression defaultExpression = new DefaultExpression();
            defaultExpression.id = 3;
            defaultExpression.gifPath = R.mipmap.zan;
            defaultExpression.voiceId = SoundPoolUtils.ZAN;
            defaultExpressionList.add(defaultExpression);
        }
        {
            DefaultExpression defaultExpression = new DefaultExpression();
            defaultExpression.id = 4;
            defaultExpression.gifPath = R.mipmap.kiss;
            defaultExpression.voiceId = SoundPoolUtils.KISS;
            defaultExpressionList.add(defaultExpression);
        }
        {
            DefaultExpression defaultExpression = new DefaultExpression();
            defaultExpression.id = 5;
            defaultExpression.gifPath = R.mipmap.gou;
            defaultExpression.voiceId = SoundPoolUtils.GOU;
            defaultExpressionList.add(defaultExpression);
        }

    }

    /**
     * Returns the live list, so holders see entries once complete fills it.
     */
    public List<LocalExpression> getLocalExpressionList() {
        return localExpressionList;
    }

    /**
     * Linear search by id; null when the id is unknown or downloads haven't finished.
     */
    public LocalExpression getLocalExpression(int id) {
        for (LocalExpression localExpression : localExpressionList) {
            if (localExpression.id == id) {
                return localExpression;
            }
        }
        return null;
    }

    public DefaultExpression getDefaultExpression(int id) {
        for (DefaultExpression defaultExpression : defaultExpressionList) {
            if (defaultExpression.id == id) {
                return defaultExpression;
            }
        }
        return null;
    }

    /**
     * Clears map, list and counter first, so a new init replaces the previous set.
     */
    public void init(List<ExpressionEntity> data) {
        this.data = data;
        expressionMap.clear();
        localExpressionList.clear();
        // Example: 4 entities give maxCount 12 and complete runs on the 12th success; an empty
        // list gives 0, no downloads start, and complete never runs.
        maxCount = data.size() * 3;
        downloadCount = 0;
        for (ExpressionEntity entity : data) {
            getInstance().save(entity);
        }

    }

    /**
     * An entity whose URL is missing from the map gets a null path from the lookup.
     */
    private void complete() {
        for (ExpressionEntity expressionEntity : data) {
            LocalExpression localExpression = new LocalExpression();
            localExpression.id = expressionEntity.id;
            localExpression.name = expressionEntity.name;
            localExpression.img2Path = expressionMap.get(expressionEntity.img2Url);
            localExpression.gifPath = expressionMap.get(expressionEntity.gifUrl);
            localExpression.voiceId = SoundPoolUtils.getInstance().loadFile(expressionMap.get(expressionEntity.voiceUrl));
            localExpressionList.add(localExpression);
        }
    }

    private void download(String url, DownLoadListener downLoadListener) {
        DownLoadFileTask task = new DownLoadFileTask();
        task.addListener(downLoadListener);
        task.setUrl(url);
        DownLoadFileManagerImpl.getInstance().addTask(task);
    }

    /**
     * Three files per entity, matching the factor 3 in maxCount.
     */
    public void save(ExpressionEntity item) {
        saveOne(item.img2Url);
        saveOne(item.voiceUrl);
        saveOne(item.gifUrl);
    }

    private void saveOne(String url) {
        download(url, new DownLoadListener() {
            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void downSuccess(DownLoadFileTask task) {
                // Keyed by URL, so entities sharing a URL share one path, while each download
                // still counts.
                expressionMap.put(task.getUrl(), task.getSavePath());
                downloadCount++;
                // Equality rather than >=, so complete runs once per init.
                if (downloadCount == maxCount) {
                    complete();
                }
            }

            // Failures aren't counted, so one failed file keeps complete from running for the
            // whole set.
            @Override
            public void downError(DownLoadFileTask task) {

            }
        });
    }

}
