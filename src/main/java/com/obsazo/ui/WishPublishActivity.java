package com.obsazo.ui;

public class WishPublishActivity extends BaseActivity {

}
