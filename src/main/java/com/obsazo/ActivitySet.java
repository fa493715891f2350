/*
 * Keeps a static registry of live BaseActivity instances, keyed by their runtime class, and sends
 * app-wide signals to them. The network signal toggles each registered title bar's error label.
 * The login and order signals finish selected screens, and some first set RESULT_OK. Each activity
 * is handled inside its own try/catch, so a failure on one screen is logged and the loop goes on
 * to the rest.
 */
package com.obsazo;

import android.app.Activity;
import android.view.View;

import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.BindChecksumActivity;
import com.obsazo.ui.FillChecksumActivity;
import com.obsazo.ui.FillPhoneNumActivity;
import com.obsazo.ui.FillUserInfoActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.OrderFillinActivity;
import com.obsazo.ui.OrderRemarkActivity;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.UstarActivity;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.WishPublishActivity;
import com.obsazo.ui.activity.RegisterFillInfoActivity;
import com.obsazo.ui.fragment.FollowingFragment;
import com.obsazo.widget.TitleBar;

import java.util.Collection;
import java.util.Hashtable;

import mobi.melviria.common.util.Logggz;

public class ActivitySet {

    /**
     * Keyed by class, so at most one instance per class is held; Hashtable is synchronized but
     * gives no ordering, so activities are visited in no set order.
     */
    private static Hashtable<Class, BaseActivity> sHashtable = new Hashtable<Class, BaseActivity>();

    /**
     * A second instance of the same class replaces the first, and only the newest one then
     * receives broadcasts.
     */
    public static void put(BaseActivity activity) {
        sHashtable.put(activity.getClass(), activity);
    }

    /**
     * Removal goes by class alone: it drops whatever instance is stored under that class, not
     * necessarily the one passed in.
     */
    public static void remove(BaseActivity activity) {
        sHashtable.remove(activity.getClass());
    }

    /**
     * Screens without a title bar are skipped, so only activities that return a TitleBar are
     * affected.
     */
    public static void setNetworkStateToActivitys(boolean isConnected) {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                TitleBar titlebar = activity.getTitleBar();
                if (titlebar != null) {
                    // Hidden (GONE, taking no space) when connected and shown when disconnected;
                    // for example, false makes the label VISIBLE on every registered title bar.
                    titlebar.getNeterrLabel().setVisibility(isConnected ? View.GONE : View.VISIBLE);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Finishes the listed screens without setting a result, so whatever started them gets the
     * default result.
     */
    public static void starLoginSuccess() {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                // Matching uses exact class equality, so subclasses of the listed screens are not
                // finished.
                Class cls = activity.getClass();
                if (cls == FollowingFragment.class) {
                    activity.finish();
                } else if (cls == OrderFillinActivity.class) {
                    activity.finish();
                } else if (cls == OrderRemarkActivity.class) {
                    activity.finish();
                } else if (cls == UstarActivity.class) {
                    activity.finish();
                } else if (cls == UstarDetailsActivity.class) {
                    activity.finish();
                } else if (cls == WishPublishActivity.class) {
                    activity.finish();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * After an order is created, closes the order form and the goods details screen so neither
     * stays on the back stack.
     */
    public static void orderCreateSuccess() {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                Class cls = activity.getClass();
                if (cls == OrderFillinActivity.class) {
                    activity.finish();
                } else if (cls == GoodsDetailsActivity.class) {
                    activity.finish();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Closes the phone-number, register-info and login screens with RESULT_OK, so callers waiting
     * in onActivityResult see success.
     */
    public static void userChecksumLoginSuccess() {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                Class cls = activity.getClass();
                if (cls == FillPhoneNumActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == RegisterFillInfoActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == UserLoginNewActivity.class) {
                    reslutOKFinish(activity);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Same as the checksum login signal, except that it closes the bind screen instead of the
     * register-info screen.
     */
    public static void userbindChecksumLoginSuccess() {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                Class cls = activity.getClass();
                if (cls == FillPhoneNumActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == BindChecksumActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == UserLoginNewActivity.class) {
                    reslutOKFinish(activity);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Closes all four screens of the fill-info sign-up flow with RESULT_OK.
     */
    public static void userFillInfoLoginSuccess() {
        Collection<BaseActivity> collection = sHashtable.values();
        for (BaseActivity activity : collection) {
            try {
                Class cls = activity.getClass();
                if (cls == FillPhoneNumActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == FillChecksumActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == FillUserInfoActivity.class) {
                    reslutOKFinish(activity);
                } else if (cls == UserLoginNewActivity.class) {
                    reslutOKFinish(activity);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * The result must be set before finish(), or the caller would not receive RESULT_OK.
     */
    private static void reslutOKFinish(BaseActivity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
