// Stand-in for the me.bestapp.opt ad SDK's menu screen base (not served by any registry).
package me.bestapp.opt;

import android.support.v7.app.AppCompatActivity;

public class MenuActivity extends AppCompatActivity {
}
