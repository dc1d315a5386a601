/*
 * An AppCompatActivity subclass that adds no behavior of its own.
 */
package lib.kuaizhan.sohu.com.baselib;

import android.support.v7.app.AppCompatActivity;

public class KuaizhanBaseActivity extends AppCompatActivity {
}
