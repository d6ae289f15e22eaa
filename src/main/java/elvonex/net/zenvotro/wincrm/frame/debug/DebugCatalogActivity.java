/*
 * Shows a menu of debug screens: a title bar whose back button closes the activity, and six
 * entries that each open one detail screen. Every entry builds an explicit Intent naming its
 * target activity and hands it to NaviEngine.doJumpForward rather than starting the activity
 * itself, so all forward jumps from this menu go through that one call.
 */
package elvonex.net.zenvotro.wincrm.frame.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class DebugCatalogActivity extends WinStatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the title bar and listeners are wired, because both look
        // their views up by id in it.
        setContentView(R.layout.acvt_debug_catalog_layout);
        initTitleBar();
        fillListeners();
    }

    /**
     * Back finishes only this activity, returning to whatever screen lies beneath it; the title
     * text comes from a string resource.
     */
    private void initTitleBar() {
        Button btnBack = (Button)findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getString(R.string.dbg_title_info));
    }

    /**
     * The six handlers differ only in their view id and target class, so adding an entry means a
     * new view id in the layout plus one more block of the same shape here.
     */
    private void fillListeners() {

        // 应用信息
        setOnClickListener(R.id.debug_appinfo, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Intent carries no extras, so each target screen has to start without any
                // data from this menu.
                Intent intent = new Intent(DebugCatalogActivity.this, DebugAppInfoActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

        // 功能列表
        setOnClickListener(R.id.debug_boxinfo, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugCatalogActivity.this, DebugBoxInfoActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

        // 硬件信息
        setOnClickListener(R.id.debug_hardware_info, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugCatalogActivity.this, DebugDeviceInfoActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

        // 软件下载
        setOnClickListener(R.id.debug_download_manager, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugCatalogActivity.this, DebugAppDownloadActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

        // 缓存管理
        setOnClickListener(R.id.debug_cache_manager, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugCatalogActivity.this, DebugAppCacheActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

        // 诊断
        setOnClickListener(R.id.debug_diagnose_manager, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugCatalogActivity.this, DebugDiagnoseActivity.class);
                NaviEngine.doJumpForward(DebugCatalogActivity.this, intent);
            }
        });

    }

}
