// Stand-in for the me.bestapp.opt ad SDK's base screen (not served by any registry).
package me.bestapp.opt;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
