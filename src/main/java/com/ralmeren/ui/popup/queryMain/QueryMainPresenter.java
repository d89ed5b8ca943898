/*
 * Presenter for the query page, typed to QueryMainView and adding nothing beyond BasePresenter.
 */
package com.ralmeren.ui.popup.queryMain;

import com.elvatra.mvpframework.activity.base.BasePresenter;

public class QueryMainPresenter extends BasePresenter<QueryMainView> {


    public QueryMainPresenter(){
    }
}
