package tcyl.com.citychatapp.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 大部分界面的基类，子类通过 getSupportFragmentManager() 加载 Fragment
 */

public class BaseActivity extends FragmentActivity {
}
