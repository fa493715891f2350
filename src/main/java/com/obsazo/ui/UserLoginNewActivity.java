package com.obsazo.ui;

public class UserLoginNewActivity extends BaseActivity {

}
