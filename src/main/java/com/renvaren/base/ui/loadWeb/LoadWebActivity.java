package com.renvaren.base.ui.loadWeb;

import com.renvaren.base.ui.loadWebTitle.LoadWebTitleActivity;

/**
 * The web page with a title: extras "title" and "content" (or "url"), as LoadWebTitleActivity reads them.
 */
public class LoadWebActivity extends LoadWebTitleActivity {
}
