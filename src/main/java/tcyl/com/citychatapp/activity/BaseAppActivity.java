package tcyl.com.citychatapp.activity;

import android.app.Activity;

/**
 * 启动页 MainActivity 的基类
 */

public class BaseAppActivity extends Activity {
}
