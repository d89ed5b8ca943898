/*
 * Fetches settings pages and guide images for the guide screen. The two page methods request a
 * settings page by id and open LoadWebActivity with a fixed title and the page's "content" field,
 * toasting any error. Each checks getView() before the request and again in both callbacks, so
 * nothing opens once the view is detached. getGuideImgList hands each returned image entity to
 * GuideImgUtils, queues a PNG download for it, and stores the comma-joined ids as a key.
 */
package com.ralmeren.ui.guide;

import android.content.Intent;

import com.elvatra.mvpframework.activity.base.BasePresenter;
import com.elvatra.mvpframework.http.BaseApi;
import com.elvatra.mvpframework.http.ObserverPack;
import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.GuideImgEntity;
import com.ralmeren.utils.GuideImgUtils;
import com.ralmeren.utils.YToastUtils;
import com.renvaren.base.ui.loadWeb.LoadWebActivity;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.HashMapUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.downloadFile.DownLoadFileTask;
import com.renvaren.base.utils.downloadFile.DownLoadListener;

import java.util.HashMap;
import java.util.List;

public class GuidePresenter extends BasePresenter<GuideView> {

    /**
     * Same flow as getYinshiXieyi, differing only in page id "3" and the title; a wait dialog from
     * DialogUtils accompanies the request.
     */
    public void getRegisterpager(){
        if (getView() != null) {
            BaseApi.request(BaseApi.createApi_1(Api.class).getSettingPages("3"), new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
                @Override
                public void onNext(CommonJEntity<HashMap<String, Object>> entity) {
                    if (getView() != null) {
                        // The "content" value is taken from the response map and passed on
                        // unchanged as an Intent extra.
                        String content = HashMapUtils.getString(entity.getData(), "content");
                        mContext.startActivity(new Intent(mContext, LoadWebActivity.class)
                                .putExtra("title","用户规范")
                                .putExtra("content",content));
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getView() != null) {
                        YToastUtils.showError(ex.getMessage());
                    }
                }
            }, DialogUtils.getWait(mContext));
        }
    }

    /**
     * Requests settings page "2" and shows it under the privacy-agreement title.
     */
    public void getYinshiXieyi(){
        if (getView() != null) {
            BaseApi.request(BaseApi.createApi_1(Api.class).getSettingPages("2"), new ObserverPack<CommonJEntity<HashMap<String, Object>>>() {
                @Override
                public void onNext(CommonJEntity<HashMap<String, Object>> entity) {
                    if (getView() != null) {
                        String content = HashMapUtils.getString(entity.getData(), "content");
                        mContext.startActivity(new Intent(mContext, LoadWebActivity.class)
                                .putExtra("title","隐私协议")
                                .putExtra("content",content));
                    }
                }

                @Override
                public void onError(Throwable ex) {
                    if (getView() != null) {
                        YToastUtils.showError(ex.getMessage());
                    }
                }
            }, DialogUtils.getWait(mContext));
        }
    }

    /**
     * Runs without a wait dialog, and errors are ignored, so a failed request leaves GuideImgUtils
     * as it was.
     */
    public void getGuideImgList(){
        if (getView() != null) {
            BaseApi.request(BaseApi.createApi_1(Api.class).getGuideImgList("1"), new ObserverPack<CommonJEntity<List<GuideImgEntity>>>() {
                @Override
                public void onNext(CommonJEntity<List<GuideImgEntity>> entity) {
                    // The key is cleared first, so an empty or null list leaves it as an empty
                    // string.
                    GuideImgUtils.getInstance().setKey("");

                    List<GuideImgEntity> list = entity.getData();
                    if(!EmptyUtils.isEmpty(list)){
                        StringBuilder sb = new StringBuilder();
                        for(GuideImgEntity e:list){
                            // Each id is followed by a comma; for ids 4 and 7 the builder holds
                            // "4,7," after the loop.
                            sb.append(e.getId()).append(",");

                            // Entities reach GuideImgUtils one at a time in list order, each
                            // before its download is queued.
                            GuideImgUtils.getInstance().setGuideImgEntity(e);
                            // The entity's image URL becomes a task saved with a .png extension;
                            // the empty listener means progress and failures are not reported
                            // anywhere.
                            DownLoadFileTask task = new DownLoadFileTask()
                                    .setUrl(e.getImgs(), ".png");

                            task.addListener(new DownLoadListener() {
                                @Override
                                public void onProgress(int curr, int total) {
                                }

                                @Override
                                public void downError(DownLoadFileTask task) {

                                }

                                @Override
                                public void downSuccess(DownLoadFileTask task) {
                                }
                            });

                            // Downloads are only queued, so the key below is set without waiting
                            // for any of them to finish.
                            DownLoadFileManagerImpl.getInstance().addTask(task);
                        }

                        if(sb.length() > 0) {
                            // Drops the trailing comma, turning "4,7," into "4,7".
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        GuideImgUtils.getInstance().setKey(sb.toString());
                    }
                }

                @Override
                public void onError(Throwable ex) {
                }
            });
        }
    }


}
