package cn.teltaren.qfd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.teltaren.android.qtapplib.ui.base.BaseActivity;

/**
 * The pad's main screen, opened once login is complete.
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
